/*
 * Shows a modal loading indicator: a rotating icon beside a message text, in an untitled dialog
 * with a dimmed backdrop. While it is shown, the views registered as back views are hidden.
 * Dismissing makes them visible again and stops the icon. Views are registered before show through
 * addBackView or addBackViewAfterClear, and clearBackViewList empties the list.
 */
package com.net.frame.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.net.frame.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class WaittingDialog extends Dialog{
	private List<View> mBackViewList = new ArrayList<View>(3);
	private Context mContext;
	private TextView msg;
	private RotateIcon mRotatingIcon;
	public WaittingDialog(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	public void initView(){
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
		
		mRotatingIcon = new RotateIcon(getContext());
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(lp);
        layout.setGravity(Gravity.CENTER);
        layout.addView(mRotatingIcon);
		
		msg = new TextView(getContext());
        msg.setPadding(Util.dipTopx(getContext(), 8), 0, 0, 0);
        msg.setTextColor(0xffcdcdcd);
        msg.setShadowLayer(2, 0, 0, 0XFF000000);
        msg.setTextSize(14.67f);
        msg.setText("正在加载...");
        layout.addView(msg);
        
		// Must run before setContentView, as Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A BitmapDrawable with no bitmap draws nothing, so only the layout appears over the
		// dimmed screen.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		setContentView(layout);

		WindowManager.LayoutParams lp2 = getWindow().getAttributes();
        // Takes effect only because FLAG_DIM_BEHIND is added below.
        lp2.dimAmount = 0.6f;
        getWindow().setAttributes(lp2);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);	
	}
	@Override
	public void show() {
		super.show();
		// Back views are hidden only after the dialog window is shown.
		inVisibleBackView();
		mRotatingIcon.startRotate();
	}
	public void show(String message) {
		// The text is never reset, so a later plain show() keeps this message.
		msg.setText(message);
		show();
    }
	@Override
	public void dismiss() {
		// Back views are restored and the icon stopped before the window is removed.
		visibleBackView();
		mRotatingIcon.stopRotate();
		mRotatingIcon.setVisibility(View.INVISIBLE);
		super.dismiss();
	}
	private void inVisibleBackView(){
		for (View view : mBackViewList) {
			view.setVisibility(View.INVISIBLE);
		}
	}
	private void visibleBackView(){
		for (View view : mBackViewList) {
			view.setVisibility(View.VISIBLE);
			view.invalidate();
		}
	}
	public void clearBackViewList(){
		mBackViewList.clear();
	}
	public void addBackView(View view){
		mBackViewList.add(view);
	}
	public void addBackViewAfterClear(View view){
		// Replaces any earlier back views, so only this view is hidden on the next show.
		mBackViewList.clear();
		mBackViewList.add(view);
	}
}
