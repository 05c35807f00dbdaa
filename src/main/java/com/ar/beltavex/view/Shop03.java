/*
 * Shows a store's group-buy deals as a scrolling list. getGroupon, run once from the constructor,
 * fetches the deals in an AsyncTask when App has a location. On the UI thread it then builds one
 * inflated row per deal with title, prices, source, end date and image, and each row's button
 * opens that deal's mobile URL.
 */
package com.ar.beltavex.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ar.beltavex.App;
import com.ar.beltavex.R;
import com.ar.beltavex.UriConfig;
import com.ar.dradedex.BllGroupon;
import com.ar.dradedex.GrouponBean;
import com.ar.dradedex.StoreBean;
import com.ar.beldelix.AsyncLoadImage;

public class Shop03 extends ScrollView
{

	private StoreBean bean;

	public Shop03(Context context, StoreBean bean)
	{
		super(context);
		this.bean = bean;
		InitView();
	}

	private void InitView()
	{
     getGroupon();
	}

	public void getGroupon()
	{
		// Without a known location no request is made, and the view stays empty.
		if (App.getInstance().location == null)
		{
			return;
		}

		new AsyncTask<Object, Object, BllGroupon>()
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
			}

			@Override
			protected BllGroupon doInBackground(Object... params)
			{
				BllGroupon bll = new BllGroupon();
				// GetData runs on a background thread, and its result reaches onPostExecute on the
				// UI thread.
				return bll.GetData(getContext(), bean);
			}

			@Override
			protected void onPostExecute(BllGroupon result)
			{
				super.onPostExecute(result);
				// A null or empty result leaves the view as it was.
				if (result != null && result.Beans.size() > 0)
				{
					// A ScrollView holds one direct child, so old content is removed before the
					// vertical LinearLayout that holds every row is added.
					removeAllViews();
					LinearLayout content = new LinearLayout(getContext());
					content.setOrientation(LinearLayout.VERTICAL);
					content.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
					addView(content);
					for (GrouponBean model : result.Beans)
					{
						View item = View.inflate(getContext(), R.layout.groupon_item, null);

						TextView title = (TextView) item.findViewById(R.id.title);

						TextView groupon_price = (TextView) item.findViewById(R.id.groupon_price);

						TextView regular_price = (TextView) item.findViewById(R.id.regular_price);

						TextView come = (TextView) item.findViewById(R.id.come);

						TextView time = (TextView) item.findViewById(R.id.time);
						
						TextView text = (TextView) item.findViewById(R.id.text);
						
						Button add_btn = (Button) item.findViewById(R.id.add);
						
						ImageView img = (ImageView) item.findViewById(R.id.img);

						title.setText(model.getGroupon_title());

						groupon_price.setText(model.getGroupon_price());

						regular_price.setText("原价：" + model.getRegular_price() + "元");

						come.setText("来自：" + model.getCn_name());

						time.setText("结束日期：" + model.getGroupon_end());
						
						text.setText(model.getGroupon_title());
						
						// The image is loaded asynchronously by name, with a local path under the
						// image save directory.
						AsyncLoadImage.getInstance(getContext()).loadImage(img, model.getGroupon_image(), UriConfig.getImageSavePath() + model.getGroupon_image());
						
						// Copied into a final local so that each row's listener opens its own
						// deal's URL.
						final String goUrl = model.getGroupon_url_mobile();
						
						add_btn.setOnClickListener(new OnClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								// A VIEW intent with the URL lets the system open it in a matching
								// app, such as a browser.
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(goUrl);
								intent.setData(content_url);
								getContext().startActivity(intent);
							}
						});

						content.addView(item);
					}
				}
			}
		}.execute("");
	}

}
