/*
 * Collects a promotion from five text fields and posts it with the user's token and id and the
 * current coordinates. A click first checks that every field is filled and a location is known. It
 * then shows a progress dialog and sends the form in a background task. Back on the main thread it
 * closes the dialog and either finishes or shows the error.
 */
package com.ar.beltavex;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ar.beldelix.CMessage;
import com.ar.beldelix.Utils;
import com.ar.dradedex.BllAddGif;

/**
 * A merchant posts a promotion (title, detail, price, full price, count) at the current location.
 */
public class AddGifAct extends BaseActivity {
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The view ids are looked up on each click and compared by identity with the clicked
			// view.
			if (v == findViewById(R.id.back)) {
				finish();
			} else if (v == findViewById(R.id.button)) {
				// The texts are read here on the main thread and captured as finals, so the
				// background task never touches the views.
				final String titleText = title.getText().toString();
				final String detailText = detail.getText().toString();
				final String priceText = price.getText().toString();
				final String fullPriceText = full_price.getText().toString();
				final String countText = count.getText().toString();
				if (Utils.isEmpty(titleText) || Utils.isEmpty(detailText)
						|| Utils.isEmpty(priceText) || Utils.isEmpty(fullPriceText)
						|| Utils.isEmpty(countText)) {
					CMessage.Show(mSelfAct, "请填写完整");
				} else if (App.getInstance().location == null) {
					CMessage.Show(mSelfAct, "正在获取位置,稍等");
				} else {
					waittingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					waittingDialog.setIndeterminate(false);
					// Cancelling the dialog only hides it; the task still runs and onPostExecute
					// still acts on its result.
					waittingDialog.setCancelable(true);
					waittingDialog.setMessage("正在提交");
					waittingDialog.show();

					new AsyncTask<Object, Object, BllAddGif>() {
						// Runs off the main thread; App's userBean must be set by now, since its
						// token and id are read here.
						protected BllAddGif doInBackground(
								Object... params) {
							// The values are appended as raw query fragments without URL
							// encoding, like the other forms.
							StringBuffer buffer = new StringBuffer()
									.append("&access_token=" + App.getInstance().userBean.getAccess_token())
									.append("&user_id=" + App.getInstance().userBean.getId())
									.append("&title=" + titleText)
									.append("&detail=" + detailText)
									.append("&price=" + priceText)
									.append("&full_price=" + fullPriceText)
									.append("&count=" + countText)
									.append("&longitude=" + App.getInstance().location.getLongitude())
									.append("&latitude=" + App.getInstance().location.getLatitude());
							return new BllAddGif().GetData(mSelfAct, buffer.toString());
						};

						protected void onPostExecute(
								BllAddGif result) {
							super.onPostExecute(result);
							waittingDialog.dismiss();
							if (result.isSuccess) {
								CMessage.Show(mSelfAct, "发布成功");
								finish();
							} else if (Utils.isEmpty(result.errorCode)) {
								CMessage.Show(mSelfAct, "发布失败");
							} else {
								CMessage.Show(mSelfAct, "发布失败:" + result.errorCode);
							}
						};
					}.execute("");
				}
			}
		}
	};
	private EditText title;
	private EditText detail;
	private EditText price;
	private EditText full_price;
	private EditText count;
	private ProgressDialog waittingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_gif);
		InitView();
	}

	private void InitView() {
		findViewById(R.id.back).setOnClickListener(onClickListener);
		findViewById(R.id.button).setOnClickListener(onClickListener);

		title = (EditText) findViewById(R.id.title);
		detail = (EditText) findViewById(R.id.detail);
		price = (EditText) findViewById(R.id.price);
		full_price = (EditText) findViewById(R.id.full_price);
		count = (EditText) findViewById(R.id.count);
		waittingDialog = new ProgressDialog(this);
	}

}
