/*
 * Shows one store, passed as the BEAN extra, across four flipper pages: Shop01, which loads a
 * detail URL keyed by the store uid, Shop02, Shop03 and a map. A bottom bar switches the pages,
 * and the header text follows the page. On open, a worker thread moves the store to the front of
 * the shared record list and saves it, and the collect icon toggles the store in the shared
 * collect list and saves that list. A heading sensor rotates the navigation icon toward the store,
 * and while resumed a handler refreshes the map overlay every five seconds once a location exists.
 */
package com.ar.beltavex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ar.beltavex.view.MapNavigationView;
import com.ar.beltavex.view.Shop01;
import com.ar.beltavex.view.Shop02;
import com.ar.beltavex.view.Shop03;
import com.ar.dradedex.StoreBean;
import com.ar.beldelix.CMessage;
import com.net.frame.utils.ObjectIO;
import com.ar.beldelix.Utils;
import com.net.frame.utils.Util;
import com.net.frame.view.LinearBar;
import com.net.frame.view.RotateImageView;

import java.util.ArrayList;

public class ShopAct extends BaseActivity {

	private MapNavigationView bMapView;
	private LinearLayout bottomLayout;
	private LinearBar mLinearBar;
	private ViewFlipper mViewFlipper;
	private StoreBean bean;
	private Shop01 shop01;
	private Shop02 shop02;
	private Shop03 shop03;
	private ImageView collect;
	private RotateImageView rotateImageView;
	private TextView distance;
	private TextView name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop);
		Intent intent = getIntent();
		// Closes at once without an intent or before a location is known. InitView then never
		// runs, so the view fields stay null.
		if(intent == null)
		{
			finish();
			return;
		}
		if(App.getInstance().location == null)
		{
			finish();
			return;
		}
		bean = (StoreBean)intent.getSerializableExtra("BEAN");
		// Runs off the UI thread: it removes an earlier entry with the same uid, trims the list,
		// puts this store first and saves the list to the record path.
		new Thread()
		{
			public void run() {
				ArrayList<StoreBean> beans= App.getInstance().recordBeans;
				for(StoreBean record:beans)
				{
					if(!Utils.isEmpty(record.getUid()))
					{
						if(record.getUid().equals(bean.getUid()))
						{
							beans.remove(record);
							break;
						}
					}
				}
				//足迹超过120条时截断到100条
				if(beans.size() > 120)
				{
					// Example: 121 entries give size 21, so 21 are removed from the end to leave
					// 100, and adding the new store makes 101.
					int size = beans.size() - 100;
					for(int i = 0;i < size;i ++)
					{
						beans.remove(beans.size() - 1);
					}
				}
				beans.add(0, bean);
				ObjectIO.saveObject(beans, UriConfig.getRecordPath());
			};
		}.start();
		
		InitView();
	}
	
	private void InitView() {
		mViewFlipper=(ViewFlipper)findViewById(R.id.viewflipper);
		
		collect = (ImageView)findViewById(R.id.collect);
		// The icon starts as collected if any entry shares this store's uid. Otherwise the
		// layout's icon stays.
		ArrayList<StoreBean> beans = App.getInstance().collectBeans;
		for(StoreBean record:beans)
		{
			if(!Utils.isEmpty(record.getUid()))
			{
				if(record.getUid().equals(bean.getUid()))
				{
					collect.setImageResource(R.drawable.icon_collected);
					break;
				}
			}
		}
		collect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggle: a matching uid removes that entry and saves, and no match inserts the
				// store at the front and saves.
				ArrayList<StoreBean> beans = App.getInstance().collectBeans;
				for(StoreBean record:beans)
				{
					if(!Utils.isEmpty(record.getUid()))
					{
						if(record.getUid().equals(bean.getUid()))
						{
							collect.setImageResource(R.drawable.icon_collect);
							CMessage.Show(mSelfAct, "取消收藏");
							beans.remove(record);
							ObjectIO.saveObject(beans, UriConfig.getCollectPath());
							return;
						}
					}
				}
				CMessage.Show(mSelfAct, "已收藏");
				collect.setImageResource(R.drawable.icon_collected);
				beans.add(0, bean);
				ObjectIO.saveObject(beans, UriConfig.getCollectPath());
				
			}
		});
		
		mLinearBar = new LinearBar(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLinearBar.setLayoutParams(params);
		mLinearBar.setBackgroundResource(R.drawable.footer_bg);
		// INDEX picks the bar item that starts disabled, and the same INDEX is shown at the end of
		// InitView.
		mLinearBar.setDefaultDisable(getIntent().getIntExtra("INDEX", 0));
		mLinearBar.setTextColors(0xffa6a6a6,0xffffffff);
		// The four labels map to positions 0 to 3 and match the four flipper children added below
		// in the same order.
		mLinearBar.setAdapter(-1, new int[]{R.drawable.footer_icon_01_select,R.drawable.footer_icon_02_select,R.drawable.footer_icon_03_select,R.drawable.footer_icon_04_select}, new String[]{"商家","礼包","团购","导航"});
		mLinearBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				show(position);
				switch (position)
				{
				case 0:
					
					break;
				case 1:
					
					break;
				}
			}
		
		});
		
		shop01 = new Shop01(mSelfAct);
		shop01.loadUrl(UriConfig.getBaiduUrl() + "place/detail?output=html&source=placeapi_v2&uid="+ bean.getUid());
		shop02 = new Shop02(mSelfAct,bean);
		shop03 = new Shop03(mSelfAct,bean);
		bMapView = new MapNavigationView(mSelfAct);
		bMapView.resetOverlay(bean);
		
		mViewFlipper.addView(shop01);
		mViewFlipper.addView(shop02);
		mViewFlipper.addView(shop03);
		mViewFlipper.addView(bMapView);
		
		
		bottomLayout = (LinearLayout)findViewById(R.id.bottomLayout);
		bottomLayout.addView(mLinearBar);
		name = (TextView)findViewById(R.id.name);
		distance = (TextView)findViewById(R.id.distance);
		// A longitude of 0 counts as no position and shows N instead of the formatted distance.
		if(App.getInstance().location == null || bean.getLongitude() == 0)
		{
			distance.setText("N");
		}
		else
		{
			distance.setText(Util.distanceToString(bean.getDistance()));
		}
		rotateImageView= (RotateImageView) findViewById(R.id.img);
		rotateImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.top_icon_04));
		rotateImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mSelfAct, NavigationAct.class);
				intent.putExtra("BEAN", bean);
				mSelfAct.startActivity(intent);
			}
		});
		InitSensor();
		// show(0) runs before show(INDEX), so page 0's header is set first and is replaced when
		// INDEX differs.
		show(0);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		show(getIntent().getIntExtra("INDEX", 0));
	}
	
	/****
	 * 动态旋转图片
	 */
	float degree = 361;
	private void InitSensor() {
		this.onStartSensor(new SensorListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void XAngle(float angle) {
				// Changes of 2 degrees or less are ignored. The icon turns by the store's angle
				// minus the heading, so angle 90 with heading 30 gives 60.
				if(Math.abs(angle - degree) > 2)
				{
					degree = angle;
					rotateImageView.setRotation((float) bean.getAngle() - degree);
				}
			}
			
			@Override
			public void ZAngle(float angle) {
				
			}
			
			@Override
			public void YAngle(float angle) {
				
			}
			
			@Override
			public void portrait() {
				
			}
			
			@Override
			public void landscapeRight() {
				
			}
			
			@Override
			public void landscapeLeft() {
				
			}
			
			@Override
			public void horizontal() {
				
			}
		});
	}
	
	public void show(final int position)
	{
		// Cases 0 and 3 set the store name and show the distance, and cases 1 and 2 set fixed
		// labels and hide it. Any other position leaves the header unchanged.
		mViewFlipper.setDisplayedChild(position);
		switch(position)
		{
		case 0:
			name.setText(bean.getName());
			distance.setVisibility(View.VISIBLE);
			break;
		case 1:
			name.setText("礼包");
			distance.setVisibility(View.GONE);
			break;
		case 2:
			name.setText("团购");
			distance.setVisibility(View.GONE);
			break;
		case 3:
			name.setText(bean.getName());
			distance.setVisibility(View.VISIBLE);
			break;
		}
	}
	private Handler mHandler = new Handler();
	/**
	 * Reposts itself every 5000 ms whether or not a location exists. onPause removes it, and
	 * onResume removes any pending copy before posting, so only one loop runs.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			//如果获取地址成功
			if(App.getInstance().location != null)
			{
				resultData();
			}
		
			//等待后递归
			mHandler.postDelayed(mPollTask, 5000);
		}
	};
	
	private void resultData()
	{
		//刷新地图覆盖物
		bMapView.resetOverlay(bean);
	}
	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mPollTask);
		
		bMapView.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mHandler.removeCallbacks(mPollTask);
		mHandler.postDelayed(mPollTask, 5000);
		
		bMapView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both are null when onCreate finished before InitView.
		if(bMapView != null)
		bMapView.onDestroy();
		if(shop01 != null)
		shop01.stopLoading();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(bMapView != null)
		bMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void finish() {
		if(shop01 != null)
		{
			// When shop01.goBack() returns true, finish stops there and the activity stays open.
			if(shop01.goBack())
				return;
		}
		super.finish();
	}
}
