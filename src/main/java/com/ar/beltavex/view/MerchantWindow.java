package com.ar.beltavex.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ar.beltavex.R;
import com.ar.dradedex.StoreBean;
import com.net.frame.utils.Util;

/**
 * Window shown on a store tap: the store's name, address and distance, and three buttons whose
 * clicks the caller sets (store page, navigation, group buys).
 */
public class MerchantWindow extends DialogExtendable {

	/** 商家详情 */
	public Button button01;
	/** 导航 */
	public Button button02;
	/** 团购 */
	public Button button03;
	private TextView name;
	private TextView address;
	private TextView distance;

	/**
	 * The views are looked up once. The buttons are public so the caller can set their clicks
	 * before showing the window.
	 */
	public MerchantWindow(Context context) {
		super(context);
		View view = View.inflate(context, R.layout.merchant_window, null);
		name = (TextView) view.findViewById(R.id.name);
		address = (TextView) view.findViewById(R.id.address);
		distance = (TextView) view.findViewById(R.id.distance);
		button01 = (Button) view.findViewById(R.id.button01);
		button02 = (Button) view.findViewById(R.id.button02);
		button03 = (Button) view.findViewById(R.id.button03);
		setView(view);
	}

	/**
	 * Distance goes through Util.distanceToString: 850 shows as "850m" and 1234 as "1.2km".
	 */
	public void setData(StoreBean bean) {
		name.setText(bean.getName());
		address.setText(bean.getAddress());
		distance.setText(Util.distanceToString(bean.getDistance()));
	}
}
