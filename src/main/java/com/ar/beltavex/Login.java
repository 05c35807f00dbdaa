/*
 * Shows the sign-in form, posts the typed phone number and password to the login address from
 * UriConfig, and acts on the result code in the JSON reply. InitView binds the views and gives the
 * back, register, sign-in and forgot-password controls one shared click listener, which picks its
 * branch by comparing the clicked view. The parsed reply is stored in App's shared loginBean, and
 * code 0 opens MainActivity.
 */
package com.ar.beltavex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ar.dradedex.LoginBean;
import com.ar.beldelix.CMessage;
import com.ar.beldelix.Utils;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Login extends BaseActivity {
	private RelativeLayout back, register;
	private EditText phone, password;
	private Button button;
	private TextView change;
	String phoneText;
	String passwordText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		InitView();

	}

	/**
	 * Must run after setContentView in onCreate, because findViewById only finds views of the
	 * inflated layout.
	 */
	private void InitView() {
		back = (RelativeLayout) findViewById(R.id.back);
		register = (RelativeLayout) findViewById(R.id.register);
		phone = (EditText) findViewById(R.id.edit_phone);
		password = (EditText) findViewById(R.id.edit_password);
		button = (Button) findViewById(R.id.button);
		change = (TextView) findViewById(R.id.change);
		back.setOnClickListener(clickListener);
		register.setOnClickListener(clickListener);
		button.setOnClickListener(clickListener);
		change.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both fields are read on every click, including back and register, so phoneText and
			// passwordText always hold the text as of the last click.
			phoneText = phone.getText().toString();
			passwordText = password.getText().toString();

			// Back and register both close this screen; register first starts Register so the user
			// lands there instead of the previous screen.
			if (v == back) {
				finish();
			} else if (v == register) {
				Intent intent = new Intent(mSelfAct, Register.class);
				mSelfAct.startActivity(intent);
				finish();

			} else if (v == button) {
				// The empty-field message shows only when both fields are empty; with one field
				// filled the request is still sent and the server's result code picks the message.
				if (Utils.isEmpty(phoneText) && Utils.isEmpty(passwordText)) {
					CMessage.Show(mSelfAct, "账号密码为空");
				} else {
					login(phoneText, passwordText);
				}

			}
			// A separate if rather than another else branch; the views differ, so at most one
			// branch runs per click.
			if (v == change) {
				Intent intent = new Intent(mSelfAct, Forgot.class);
				mSelfAct.startActivity(intent);
			}

		}
	};

	public void login(String account, String pwd) {
		// xUtils sends the request asynchronously; the outcome reaches this screen only through
		// the callback methods below.
		RequestParams params = new RequestParams(UriConfig.getUserLogin());
		params.addBodyParameter("phone", account);
		params.addBodyParameter("password", pwd);
		x.http().post(params, new Callback.CacheCallback<String>() {
			@Override
			public boolean onCache(String result) {
				return false;
			}

			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				// The reply replaces App's loginBean before its code is checked, so a failed
				// attempt still overwrites any earlier bean.
				App.getInstance().loginBean = gson.fromJson(result,
						LoginBean.class);
				// Codes 0 to 3 each show a message, and only 0 opens MainActivity and closes this
				// screen; any other code shows nothing.
				if (App.getInstance().loginBean.getResult().equals("0")) {
					CMessage.ShowTask(mSelfAct, "登录成功");
					Intent intent = new Intent(mSelfAct, MainActivity.class);
					mSelfAct.startActivity(intent);
					mSelfAct.finish();
				} else if (App.getInstance().loginBean.getResult().equals("1")) {
					CMessage.ShowTask(mSelfAct, "手机号或密码不能为空");
				} else if (App.getInstance().loginBean.getResult().equals("2")) {
					CMessage.ShowTask(mSelfAct, "登录失败,密码或账户有误");
				} else if (App.getInstance().loginBean.getResult().equals("3")) {
					CMessage.ShowTask(mSelfAct, "登录异常");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Every transport failure shows one generic message; neither ex nor isOnCallback
				// is inspected.
				CMessage.ShowTask(mSelfAct, "连接失败");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
