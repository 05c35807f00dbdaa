package com.ar.beltavex.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ar.beldelix.Utils;
import com.ar.beltavex.App;
import com.ar.beltavex.GiftAct;
import com.ar.dradedex.GrouponBean;
import com.ar.dradedex.StoreBean;

import java.util.ArrayList;

/**
 * Holds a store bean; InitView lists the gifts of App.grouponBeans whose uid is the store's, with
 * rows as the gifts screen builds them.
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
		ArrayList<GrouponBean> gifts = new ArrayList<GrouponBean>();
		for (GrouponBean gift : App.getInstance().grouponBeans)
		{
			if (!Utils.isEmpty(gift.getUid()) && gift.getUid().equals(bean.getUid()))
			{
				gifts.add(gift);
			}
		}
		GiftAct.Gifts list = new GiftAct.Gifts(getContext(), gifts);
		list.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(list);
	}

}
