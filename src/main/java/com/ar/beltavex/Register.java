/*
 * Sign-up screen that takes a phone number, password and verification code and sends them to the
 * server with xUtils POST requests. The click listener reads all three fields and then closes the
 * screen, opens Login, sends the sign-up request or asks the server to send a code. Each request
 * reads the result field of the JSON reply and shows a message for each known value. On sign-up
 * success it logs in with the same phone and password.
 */
package com.ar.beltavex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ar.beldelix.CMessage;
import com.ar.beldelix.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class Register extends BaseActivity {
	//返回
	private RelativeLayout back;
	//登录跳转
	private RelativeLayout login;
	//注册
	private Button button;
	//获取验证码
	private Button button_code;
	//电话号码
	private EditText phone;
	//密码
	private EditText password;
	//验证码
	private EditText code;
	String phoneText;
	String passwordText;
	String codeText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reigster);
		InitView();
	}

	private void InitView() {
		back = (RelativeLayout) findViewById(R.id.back);
		login=(RelativeLayout) findViewById(R.id.login);
		phone = (EditText) findViewById(R.id.edit_phone);
		password = (EditText) findViewById(R.id.edit_password);
		code = (EditText) findViewById(R.id.edit_code);
		button = (Button) findViewById(R.id.button);
		button_code = (Button) findViewById(R.id.button_code);
		back.setOnClickListener(clickListener);
		login.setOnClickListener(clickListener);
		button.setOnClickListener(clickListener);
		button_code.setOnClickListener(clickListener);
	}
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			 // All three fields are read on every click, including back and login, so each branch
			 // below sees the current text.
			 phoneText = phone.getText().toString();
			 passwordText = password.getText().toString();
			 codeText = code.getText().toString();
			if (v == back) {
				finish();
				return;
			}
			if (v == login) {
				Intent intent=new Intent(mSelfAct,Login.class);
				mSelfAct.startActivity(intent);
				finish();
				return;
			}
			if (v == button) {
				// Sign-up needs all three fields to be non-empty, while requesting a code needs
				// only the phone number.
				if (Utils.isEmpty(phoneText) || Utils.isEmpty(passwordText) || Utils.isEmpty(codeText)) {
					CMessage.Show(mSelfAct, "账号密码或验证码不能为空");
				} else {
					register(phoneText, passwordText, codeText);
				}
			}
			if (v == button_code) {
				if (Utils.isEmpty(phoneText)) {
					CMessage.Show(mSelfAct, "手机号不能为空");
				} else {
					getCode(phoneText);
				}
			}
		}
	};

	/**
	 * The parameters shadow the EditText fields of the same name. phone and password are final
	 * because the callback passes them to the login after a successful sign-up.
	 */
	private void register(final String phone,final String password,String code) {
		RequestParams params = new RequestParams(UriConfig.getUserregist());
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("password", password);
		params.addBodyParameter("code", code);
		x.http().post(params, new Callback.CacheCallback<String>() {
			@Override
			public void onSuccess(String result) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					// A result of 0 means success and 1 to 4 map to the messages below. Any other
					// value shows nothing, and a reply that is not JSON or has no result field is
					// only printed to the log.
					String js=json.getString("result");
					if (js.equals("0")) {
						// This is a new Login instance made with new, not one started by the
						// system, so it is given this screen to show toasts and start MainActivity.
						Login login=new Login();
						// Login's toasts and its start of the next screen go through mSelfAct, so
						// it must be set before login is called.
						login.mSelfAct = mSelfAct;
						login.login(phone, password);
					} else if(js.equals("1")){
						CMessage.ShowTask(mSelfAct, "注册异常");
					} else if(js.equals("2")){
						CMessage.ShowTask(mSelfAct, "手机号或密码不能为空");
					} else if(js.equals("3")){
						CMessage.ShowTask(mSelfAct, "该手机号已经被注册了");
					} else if(js.equals("4")){
						CMessage.ShowTask(mSelfAct, "验证码错误");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Any request failure shows a connection-failed message, and the cancel and finish
				// callbacks do nothing.
				CMessage.ShowTask(mSelfAct, "连接失败");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {

			}

			@Override
			public boolean onCache(String result) {

				return false;
			}

		});
	}
	
	
	
	public void getCode(String phone){
		RequestParams params = new RequestParams(UriConfig.getUsersendcode());
		params.addBodyParameter("phone", phone);
		x.http().post(params, new Callback.CacheCallback<String>() {
			@Override
			public void onSuccess(String result) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					// The reply follows the same pattern as register: 0 means the code was sent, 1
					// a sending error, 2 an invalid phone number, and other values show nothing.
					String js =json.getString("result");
					if (js.equals("0")) {
						CMessage.ShowTask(mSelfAct, "验证码发送成功");
					} else if(js.equals("1")){
						CMessage.ShowTask(mSelfAct, "发送验证码异常");
					} else if(js.equals("2")){
						CMessage.ShowTask(mSelfAct, "请输入正确的手机号");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				CMessage.ShowTask(mSelfAct, "连接失败");
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}
			@Override
			public void onFinished() {

			}
			@Override
			public boolean onCache(String result) {
				return false;
			}

		});
	}
}
