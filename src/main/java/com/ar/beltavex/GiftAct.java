/*
 * Shows the gifts held in App's giftsBeans list. The Gifts scroll view builds one row per bean
 * from the groupon_item layout, filling in title, prices, source and end date. It loads the
 * picture in the background and lets a button open the gift's mobile page through a VIEW intent.
 * The activity itself only wires the back button and adds one Gifts view to its main layout.
 */
package com.ar.beltavex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ar.dradedex.GrouponBean;
import com.ar.beldelix.AsyncLoadImage;
import com.ar.beldelix.Utils;

import java.util.ArrayList;

public class GiftAct extends BaseActivity{
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == findViewById(R.id.back)) {
				finish();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift);
		InitView();
	}
	private void InitView() {
		findViewById(R.id.back).setOnClickListener(onClickListener);
		((LinearLayout)findViewById(R.id.main)).addView(new Gifts(mSelfAct, App.getInstance().giftsBeans));
	}
	/** The rows of a list of gifts; the store page (Shop02) shows the store's gifts with it too. */
	public static class Gifts extends ScrollView {

		private ArrayList<GrouponBean> beans;

		public Gifts(Context context, ArrayList<GrouponBean> beans) {
			super(context);
			this.beans = beans;
			InitView();
		}
		private void InitView() {
			getGroupon();
		}

		// 获取团购信息
		public void getGroupon() {
			// A ScrollView takes only one direct child, so the earlier column is removed before
			// the new one is added; this lets getGroupon be called again to rebuild.
			removeAllViews();
			LinearLayout content = new LinearLayout(getContext());
			content.setOrientation(LinearLayout.VERTICAL);
			content.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			addView(content);
			// An empty list leaves an empty column.
			for (final GrouponBean grouponBean : beans) {
				View v = inflate(getContext(), R.layout.groupon_item, null);
				TextView title = (TextView) v.findViewById(R.id.title);
				TextView groupon_price = (TextView) v
						.findViewById(R.id.groupon_price);
				TextView regular_price = (TextView) v
						.findViewById(R.id.regular_price);
				TextView come = (TextView) v.findViewById(R.id.come);
				TextView
				time = (TextView) v.findViewById(R.id.time);
				TextView text = (TextView) v.findViewById(R.id.text);
				Button add = (Button) v.findViewById(R.id.add);
				ImageView img = (ImageView) v.findViewById(R.id.img);
				ImageView logo = (ImageView) v.findViewById(R.id.logo);
				title.setText(grouponBean.getGroupon_title());
				groupon_price.setText(grouponBean.getGroupon_price());
				regular_price.setText("原价：" + grouponBean.getRegular_price()
						+ "元");
				come.setText("来自：" + grouponBean.getCn_name());
				time.setText("结束日期：" + grouponBean.getGroupon_end());
				text.setText(grouponBean.getGroupon_title());
				// The logo image is hidden on every row.
				logo.setVisibility(View.GONE);
				String image;
				if (!Utils.isEmpty(grouponBean.getGroupon_image())) {
					image = grouponBean.getGroupon_image();
					// A path not starting with "http" is joined to UriConfig's base address.
					if (!image.startsWith("http")) {
						image = UriConfig.getHttpUrl()
								+ image;
					}
					// The cache file name is the full URL's hash plus ".bat", so the same URL
					// always maps to the same file.
					AsyncLoadImage.getInstance(getContext()).loadImage(
							img,
							image,
							UriConfig.getImageSavePath()
									+ image.hashCode() + ".bat");
				} else {
					img.setVisibility(View.GONE);
				}
				final String url = grouponBean
						.getGroupon_url_mobile();
				if (Utils.isEmpty(url)) {
					// With no URL the button is disabled, so the click handler below never parses
					// an empty address.
					add.setEnabled(false);
				}
				add.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						getContext().startActivity(intent);
					}
				});
				content.addView(v);
			}

		}

	}

}
