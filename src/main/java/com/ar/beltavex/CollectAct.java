/*
 * Lists the stores in App's shared collectBeans list, each row showing the store's name, its
 * distance and an arrow that turns from the current heading toward the store. On create, InitData
 * writes each store's distance and bearing from the last known location into the shared beans in
 * place. It also writes a vertical offset based on the average distance. The azimuth from
 * BaseActivity's listener drives the arrows: a change of more than 2 degrees stores the new
 * heading and redraws the rows. Tapping a row opens that store's merchant page.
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

public class CollectAct extends BaseActivity{

	private ArrayList<StoreBean> storeBeans;
	private ListAdapter listAdapter;
	private PullRefreshListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		storeBeans = App.getInstance().collectBeans;
		InitData();
		InitView();
		InitSensor();
	}
	private void InitData() {
		BDLocation location = App.getInstance().location;
		// With no location or no stores, the beans keep whatever distance, angle and offset they
		// had; the empty check also keeps the average below from dividing by zero.
		if(location == null){
			return;
		}
		if(storeBeans.size() == 0){
			return;
		}
		//获得的间距大于10公里替换为单位距离3公里
		//通过间距重新定位显示
		int countd = 0;
		for (int i = 0; i < storeBeans.size(); i++) {
			StoreBean storeBean = storeBeans.get(i);
			double dis = GeoUtils.DistanceOfTwoPoints(storeBean.getLongitude(), storeBean.getLatitude(), location.getLongitude(), location.getLatitude(), GeoUtils.GaussSphere.Beijing54);
			storeBean.setAngle(JWD.angle(new JWD(location.getLongitude(),location.getLatitude()), new JWD(storeBean.getLongitude(),storeBean.getLatitude())));
			storeBean.setDistance((int)dis);
			// The cap changes only the sum for the average; the stored distance keeps the full
			// value.
			if(dis >= 10000){
				dis = 3000;
			}
			countd += (int) dis;
		}
		// The average is in metres, rounded down. If every store sits at the current location the
		// average is 0, and every store gets no offset.
		countd = countd / storeBeans.size();
		for (int i = 0; i < storeBeans.size(); i++) {
			StoreBean storeBean = storeBeans.get(i);
			// Example: distances of 1000, 2000 and 15000 count as 1000, 2000 and 3000, averaging
			// 2000. The first store gets 20*(2000-1000)/2000 = 10, halved to 5, and the second
			// gets 0. The third gets 20*(2000-15000)/2000 = -130, because its stored distance is
			// uncapped. Nearer stores get a positive offset of at most 10, and farther ones a
			// negative offset.
			float c = countd == 0 ? 0 : 20f *(countd-storeBean.getDistance())/countd;
			if(c > 0){
				c = c/2;
			}
			storeBean.setAngleY(c);
		}
	}
	/**
	 * 361 lies outside the 0 to 360 azimuth range and means no heading yet, so getView leaves the
	 * arrows unrotated until XAngle replaces it.
	 */
	float degree = 361;
	private void InitSensor() {
		onStartSensor(new BaseActivity.SensorListener() {
			
			@Override
			public void horizontal() {
				
			}
			
			@Override
			public void portrait() {
			
			}
			
			@Override
			public void landscapeLeft() {
				
			}
			
			@Override
			public void landscapeRight() {
				
			}
			
			@Override
			public void ZAngle(float angle) {
				
			}
			
			@Override
			public void YAngle(float angle) {
				
			}
			
			@Override
			@SuppressLint("NewApi")
			public void XAngle(float angle) {
				// Changes of 2 degrees or less are ignored, so small jitter does not redraw the
				// list on every sample.
				if(Math.abs(angle - degree ) > 2){
					CollectAct.this.degree = angle;
					listAdapter.notifyDataSetChanged();
				}
				
			}
		});

	}
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == findViewById(R.id.back)) {
				finish();
			}
		}
	};

	private void InitView() {
		findViewById(R.id.back).setOnClickListener(onClickListener);
		((TextView) findViewById(R.id.title)).setText("收藏");

		// The adapter must exist before onResume registers the sensors, since XAngle notifies it.
		listAdapter = new ListAdapter(this);
		listView = new PullRefreshListView(this);
		 listView.setLayoutParams(new LinearLayout.LayoutParams(  
	                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));  
	        //设置分隔条  
	        listView.setDividerHeight(1);  
	        //设置缓存  
	        listView.setCacheColorHint(0);  
	        //设置选择器  
	        listView.setSelector(R.drawable.transblock);  
	       
	        listView.setFocusableInTouchMode(true);  
	        listView.setAdapter(listAdapter);
	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					MerchantInfo.showMerchant(mSelfAct,storeBeans.get(position));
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
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout view;
			if (convertView == null) {
				view = (LinearLayout) LayoutInflater.from(mSelfAct).inflate(R.layout.phantoscope_item, null);
			} else {
				view = (LinearLayout) convertView;
			}
			RotateImageView img = (RotateImageView) view.findViewById(R.id.img);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView distance = (TextView) view.findViewById(R.id.distance);
			name.setText(storeBeans.get(position).getName() + "");
			if(storeBeans.get(position).isPromotion() && storeBeans.get(position).isVip()){
			    Drawable icon = getResources().getDrawable(R.drawable.icon_group_buying);
			    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
			    name.setCompoundDrawables(icon, null, null, null);
			}else{
				// The icon is cleared here because a recycled row may still carry it from another
				// store.
				name.setCompoundDrawables(null, null, null, null);
			}
			// A longitude of exactly 0 is treated as a store without coordinates.
			if(App.getInstance().location == null || storeBeans.get(position).getLongitude() == 0){
				distance.setText("N");
			}else{
				distance.setText(Util.distanceToString(storeBeans.get(position).getDistance()));
			}
	
			if(degree != 361){
				// The arrow angle is the store's bearing minus the heading: a bearing of 90 with a
				// heading of 30 turns it by 60 degrees.
				img.setRotation((float) storeBeans.get(position).getAngle() - degree);
			}
 
			return view;
		}
	}
	protected void onResume() {
		super.onResume();
		// super.onResume has registered the sensors by now, and the rows are redrawn from the
		// shared list's current contents.
		listAdapter.notifyDataSetChanged();
	}

}
