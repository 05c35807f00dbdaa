/*
 * Shows a full-screen, five-page swipeable guide inside the given MainActivity and hides itself
 * when the user is done. Init inflates R.layout.guide, wires the skip button and a page-change
 * listener, and attaches an ImageAdapter that builds each page on demand. On each page change,
 * show lights the matching indicator dot. The guide ends in three ways: the skip button, a tap on
 * page 3, or a swipe onto the blank page 4. Each calls invisible, which calls act.ShowAnimation
 * and then fades this view out.
 */
package com.ar.beltavex.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ar.beltavex.MainActivity;
import com.ar.beltavex.R;
import com.ar.beldelix.AnimationUtil;

import java.util.ArrayList;

public class GuideView extends RelativeLayout {
	ViewPager viewPager;
	MainActivity act;
	ImageAdapter imageAdapter;
	public GuideView(MainActivity activity) {
		super(activity);
		act = activity;
		Init();
	}

	private void Init() {
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		

		View guideview = inflate(getContext(), R.layout.guide, null);

		viewPager = (ViewPager) guideview.findViewById(R.id.viewPager);

		guideview.findViewById(R.id.guide_skip).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						invisible();
					}
				});
		// The adapter's constructor body is empty, so mContext stays null; pages are built with
		// the outer view's getContext instead.
		imageAdapter = new ImageAdapter(this);
		// The listener is set before the adapter, so it is in place when the pager starts showing
		// pages.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				show(position);
				// Page 4 is the last, transparent page, so swiping past the fourth picture ends
				// the guide; show(4) matches no case and leaves every dot dim.
				if (position == 4) {
					invisible();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		viewPager.setAdapter(imageAdapter);

		addView(guideview);

	}

	public void invisible() {
		// The activity is called before this view hides and fades out over 300 ms, alpha 1 to 0.
		act.ShowAnimation();
		setVisibility(View.INVISIBLE);
		startAnimation(AnimationUtil.getAlphaAnimation(300, 1, 0));
	}

	public void show(int index) {

		ImageView img01 = (ImageView) findViewById(R.id.img01);
		ImageView img02 = (ImageView) findViewById(R.id.img02);
		ImageView img03 = (ImageView) findViewById(R.id.img03);
		ImageView img04 = (ImageView) findViewById(R.id.img04);

		// Every dot is dimmed first, so only one dot is ever active; an index outside 0 to 3
		// leaves all four dim. For example, show(2) dims all four, then lights img03.
		img01.setImageResource(R.drawable.guide_point_dim);
		img02.setImageResource(R.drawable.guide_point_dim);
		img03.setImageResource(R.drawable.guide_point_dim);
		img04.setImageResource(R.drawable.guide_point_dim);

		switch (index) {
		case 0:
			img01.setImageResource(R.drawable.guide_point_active);
			break;

		case 1:
			img02.setImageResource(R.drawable.guide_point_active);
			break;

		case 2:
			img03.setImageResource(R.drawable.guide_point_active);
			break;

		case 3:
			img04.setImageResource(R.drawable.guide_point_active);
			break;
		}

	}

	public class ImageAdapter extends PagerAdapter {
		private Context mContext;
		/**
		 * Indexed by page position; its five entries must match getCount, or instantiateItem reads
		 * past the end.
		 */
		int[] resource = new int[]{R.drawable.guide_pic01,R.drawable.guide_pic02,R.drawable.guide_pic03,R.drawable.guide_pic04,R.drawable.transblock};
		public ImageAdapter(Context c, ArrayList<String> uris) {
			mContext = c;
		}

		public ImageAdapter(GuideView guideView) {

		}

		public int getCount() {
			return 5;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page key returned by instantiateItem is the page view itself, so identity
			// comparison suffices.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			RelativeLayout imageView = new RelativeLayout(getContext());
			imageView.setGravity(Gravity.CENTER);
			
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(resource[position]);

			imageView.addView(image);
			// Position 3 is the last picture, so tapping it also ends the guide.
			if (position == 3) {
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						invisible();
					}
				});
			}
			((ViewPager) container).addView(imageView);
			return imageView;
		}

		public int getItemPosition(Object object) {

			// POSITION_NONE makes the pager treat every page as changed, so pages are rebuilt when
			// the adapter is notified.
			return POSITION_NONE;
		}

		public void finishUpdate(View container) {

		}

		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		public android.os.Parcelable saveState() {
			// Null means the adapter keeps no state across a save and restore.
			return null;
		}

		public void startUpdate(View container) {

		}
	}

}
