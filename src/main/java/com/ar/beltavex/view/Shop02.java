package com.ar.beltavex.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ar.beldelix.AsyncLoadImage;
import com.ar.beldelix.Utils;
import com.ar.beltavex.App;
import com.ar.beltavex.R;
import com.ar.beltavex.UriConfig;
import com.ar.dradedex.GrouponBean;
import com.ar.dradedex.StoreBean;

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
		ScrollView scrollView = new ScrollView(getContext());
		scrollView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(scrollView);
		LinearLayout vv = new LinearLayout(getContext());
		vv.setOrientation(LinearLayout.VERTICAL);
		vv.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		scrollView.addView(vv);
		for (final GrouponBean grouponBean : App.getInstance().grouponBeans) {
			if (Utils.isEmpty(grouponBean.getUid()) || !grouponBean.getUid().equals(bean.getUid())) {
				continue;
			}
			View v = inflate(getContext(), R.layout.groupon_item, null);
			TextView title = (TextView) v.findViewById(R.id.title);
			TextView groupon_price = (TextView) v
					.findViewById(R.id.groupon_price);
			TextView regular_price = (TextView) v
					.findViewById(R.id.regular_price);
			TextView come = (TextView) v.findViewById(R.id.come);
			TextView time = (TextView) v.findViewById(R.id.time);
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
			logo.setVisibility(View.GONE);
			String image;
			if (!Utils.isEmpty(grouponBean.getGroupon_image())) {
				image = grouponBean.getGroupon_image();
				if (!image.startsWith("http")) {
					image = UriConfig.getHttpUrl()
							+ image;
				}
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
			vv.addView(v);
		}
	}

}
