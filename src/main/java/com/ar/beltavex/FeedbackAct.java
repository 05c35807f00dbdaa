/*
 * Collects feedback text and sends it to the server. Submitting needs at least five characters. It
 * then shows a cancellable spinner and posts the URL-encoded text in the background through
 * BllUserFeedback. Back on the main thread, it reports success and closes the screen, or reports
 * failure.
 */
package com.ar.beltavex;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ar.dradedex.BllUserFeedback;
import com.ar.beldelix.CMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FeedbackAct extends BaseActivity {
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == findViewById(R.id.back)) {
				finish();
			} else if (v == findViewById(R.id.action)) {
				// The length counts every character, spaces included, so five spaces pass.
				if (editText.getText().toString().length() < 5) {
					CMessage.Show(mSelfAct, "您输入的字符太少");
				} else {
					
					// The same dialog, built once in InitView, is configured and shown again on
					// each submit.
					waittingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					waittingDialog.setIndeterminate(false);
					waittingDialog.setCancelable(true);
					waittingDialog.setMessage("正在提交");
					waittingDialog.show();

					new AsyncTask<Object, Object, BllUserFeedback>() {
						protected void onPreExecute() {
							super.onPreExecute();
							// The dialog is already showing from the click handler, so this second
							// show changes nothing visible.
							waittingDialog.show();
						};
						protected BllUserFeedback doInBackground(
								Object... params) {

							// The content is URL-encoded, so "&", "=" or "%" in it stay text.
							StringBuffer buffer = new StringBuffer();
							try {
								// UTF-8 is always supported in Java, so the catch is not expected
								// to run; if it did, an empty body would be posted.
								buffer.append("&content="
										+ URLEncoder.encode(editText.getText().toString(), "utf-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							return new BllUserFeedback().GetData(mSelfAct, buffer.toString());
						};

						protected void onPostExecute(
								BllUserFeedback result) {
							super.onPostExecute(result);
							// The outcome is shown only if the dialog is still showing. If the user
							// cancels the dialog, the result is dropped silently and the activity
							// stays open; a failed post keeps it open with the text.
							if(waittingDialog.isShowing()){
								waittingDialog.dismiss();
								if(result.Result.IsError){
									CMessage.Show(mSelfAct, "提交失败");
									return;
								}
								CMessage.Show(mSelfAct, "提交成功");
								finish();
							}
						};
					}.execute("");
				}
			}
		}
	};
	private EditText editText;
	private ProgressDialog waittingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		InitView();
	}

	private void InitView() {
		findViewById(R.id.back).setOnClickListener(onClickListener);
		findViewById(R.id.action).setOnClickListener(onClickListener);

		editText = (EditText) findViewById(R.id.edit);
		waittingDialog = new ProgressDialog(this);

	}

}
