/*
 * Lists the recorded stores with each one's distance and a direction arrow that turns with the
 * device. On creation it takes the shared list from App and fills each StoreBean's distance,
 * bearing and tilt from the last known location. It then builds the pull-refresh list and starts
 * the sensor, whose callback keeps the heading in degree and redraws the list. Tapping a row opens
 * that store's merchant screen, and the back view closes the screen.
 */
package com.ar.beltavex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.lbs.util.GeoUtils;
import com.android.lbs.util.JWD;
import com.ar.dradedex.StoreBean;
import com.ar.beldelix.MerchantInfo;
import com.baidu.location.BDLocation;
import com.net.frame.utils.Util;
import com.net.frame.view.PullRefreshListView;
import com.net.frame.view.RotateImageView;

import java.util.ArrayList;

public class RecordAct extends BaseActivity{
	private ArrayList<StoreBean> storeBeans;
	private PullRefreshListView listView;
	private ListAdapter listAdapter;
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == findViewById(R.id.back)) {
				finish();
				return;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		// The list is the one App holds, not a copy, so the values set in InitData are written
		// onto App's own StoreBean objects.
		storeBeans=App.getInstance().recordBeans;
		InitData();
		InitView();
		// InitView must run first, because the sensor callback calls
		// listAdapter.notifyDataSetChanged and listAdapter is only assigned in InitView.
		InitSensor();
	}
	private void InitData() {
		BDLocation location = App.getInstance().location;
		// With no location or no stores, nothing is computed; the empty check also keeps the
		// average below from dividing by zero.
		if(location==null)return;
		if(storeBeans.size()==0)return;
		int sum=0;
		for (int i = 0; i < storeBeans.size(); i++) {
			StoreBean storeBean = storeBeans.get(i);
			double distance = GeoUtils.DistanceOfTwoPoints(storeBean.getLongitude(),
					storeBean.getLatitude(), location.getLongitude(),
					location.getLatitude(), GeoUtils.GaussSphere.Beijing54);
			storeBean.setAngle(JWD.angle(new JWD(location.getLongitude(), location.getLatitude()), new JWD(storeBean.getLongitude(), storeBean
					.getLatitude())));
			// The stored distance is the uncapped value, because the 3000 cap below changes only
			// the local copy that goes into the sum.
			storeBean.setDistance((int) distance);
			// far-away stores count as 3000 in the average
			if (distance>=10000) {
				distance=3000;
			}
			sum+=(int)distance;
		}
		// This average caps far stores at 3000. For example, distances 1000, 2000 and 15000 give
		// (1000+2000+3000)/3 = 2000. If every store is at distance 0, avg is 0 and every store
		// gets no tilt.
		int avg=sum/storeBeans.size();
		for (int i = 0; i < storeBeans.size(); i++) {
			StoreBean storeBean = storeBeans.get(i);
			// Stores nearer than average get a positive tilt, reaching 20 at distance 0, and
			// farther ones get a negative tilt. With avg 2000, a store at 1000 gets
			// (2000-1000)*20/2000 = 10, halved to 5. A store at 15000 gets -130 and is not halved.
			float angleY=avg==0?0:(avg-storeBean.getDistance())*20f/avg;
			if(angleY>0){
				angleY/=2;
			}
			storeBean.setAngleY(angleY);
		
		}
	}
	/**
	 * Last heading used for the arrows, in degrees.
	 */
	float degree=361;
	private void InitSensor() {
		onStartSensor(new SensorListener(){
			@Override
			@SuppressLint("NewApi")
			public void XAngle(float x) {
				// The list is redrawn only when the heading moves more than 2 from the last value
				// used, so small jitter does not rebind every row.
				if(Math.abs(x-degree)>2){
					degree=x;
					listAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void YAngle(float y) {
			}
			@Override
			public void ZAngle(float z) {
			}
			@Override
			public void landscapeLeft() {
			}
			@Override
			public void landscapeRight() {
			}
			@Override
			public void portrait() {
			}
			@Override
			public void horizontal() {
			}
		});
	}
	private void InitView() {
		findViewById(R.id.back).setOnClickListener(onClickListener);
		listAdapter = new ListAdapter(this);
		listView = new PullRefreshListView(this);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		listView.setDividerHeight(1);
		listView.setCacheColorHint(0);
		listView.setSelector(R.drawable.transblock);
		listView.setFocusableInTouchMode(true);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is used directly as an index into storeBeans, so this assumes the
				// pull-refresh list adds no header rows before the items.
				MerchantInfo.showMerchant(mSelfAct, storeBeans.get(position));
			}
		});
		((LinearLayout) findViewById(R.id.layou02)).addView(listView);
	}
	class ListAdapter extends BaseAdapter {
		Context context;

		public ListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return storeBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		@SuppressLint("NewApi")
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout layout;
			// Rows are recycled, so every view is set again for the current store, and the else
			// branch clears the icon so a reused row does not keep another store's icon.
			if (convertView == null) {
				layout = (LinearLayout) LayoutInflater.from(mSelfAct).inflate(
						R.layout.phantoscope_item, null);
			}else {
				layout = (LinearLayout) convertView;
			}
			RotateImageView img =(RotateImageView) layout.findViewById(R.id.img);
			TextView name = (TextView) layout.findViewById(R.id.name);
			TextView distance = (TextView) layout.findViewById(R.id.distance);
			name.setText(storeBeans.get(position).getName() + "");
			if (storeBeans.get(position).isPromotion()&&storeBeans.get(position).isVip()) {
				Drawable drawable= getResources().getDrawable(R.drawable.icon_group_buying);
				// setCompoundDrawables draws with the drawable's own bounds, so bounds must be set
				// first or the icon has no size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				name.setCompoundDrawables(drawable, null, null, null);
			}else{
				name.setCompoundDrawables(null, null, null, null);
			}
			// A longitude of 0 is treated like a missing location, and the row shows N instead of
			// a distance.
			if (App.getInstance().location!= null
					&& storeBeans.get(position).getLongitude() != 0) {
				distance.setText(Util.distanceToString(storeBeans.get(position).getDistance()));
			} else {
				distance.setText("N");
			}
			// 361 means no sensor reading yet
			if (degree!=361) {
				// The arrow turns by bearing minus heading: a store at bearing 90 with heading 30
				// is drawn at 60.
				img.setRotation((float) storeBeans.get(position).getAngle()-degree);
			}
			return layout;
		}
	}
}
