package com.ar.beltavex.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ar.dradedex.StoreBean;

/**
 * Holds a store bean; InitView adds no children, so the layout stays empty.
 */
public class Shop02 extends RelativeLayout
{

	private StoreBean bean;

	public Shop02(Context context, StoreBean bean)
	{
		super(context);
		this.bean = bean;
		InitView();
	}

	private void InitView()
	{

	}

}
