/*
 * Shows a MerchantWindow for a store and wires its three buttons. Each button dismisses the window
 * and opens an activity with the StoreBean under "BEAN". Any exception while building the window
 * is swallowed, so nothing is shown. The class also declares a callback interface for data loads.
 */
package com.ar.beldelix;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ar.beltavex.NavigationAct;
import com.ar.beltavex.ShopAct;
import com.ar.beltavex.view.MerchantWindow;
import com.ar.dradedex.StoreBean;

/**
 * 显示商家信息
 * 
 */
public class MerchantInfo {
	/**
	 * 显示商家信息
	 * 
	 * @param context
	 * @param bean
	 *            商家信息Bean
	 */
	public static void showMerchant(final Context context,
			final StoreBean bean) {
		try {
			final MerchantWindow mWindow = new MerchantWindow(
					context);
			mWindow.setData(bean);
			mWindow.show();
			mWindow.button01.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mWindow.dismiss();
					Intent it = new Intent(context, ShopAct.class);
					it.putExtra("BEAN", bean);
					context.startActivity(it);
				} 
			});
			mWindow.button02.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mWindow.dismiss();
					Intent it = new Intent(context, NavigationAct.class);
					it.putExtra("BEAN", bean);
					context.startActivity(it);
				}
			});
			mWindow.button03.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mWindow.dismiss();
					Intent it = new Intent(context, ShopAct.class);
					// This button differs from button01 only by this INDEX extra of 2.
					it.putExtra("INDEX", 2);
					it.putExtra("BEAN", bean);
					context.startActivity(it);
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * success receives an untyped Object that the caller must cast. failure receives a message
	 * string.
	 */
	public static abstract interface LoadDataInterface {
		public abstract void success(Object merchanArrayList);

		public abstract void failure(String content);
	}
}
