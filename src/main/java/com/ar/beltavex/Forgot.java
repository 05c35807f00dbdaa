/*
 * Password reset screen. One click listener serves all three buttons: back closes the screen, and
 * the code button requests a verification code for the entered phone through Register's getCode.
 * The submit button posts phone, code and new password to the reset address with the xUtils HTTP
 * client. The server's result field then picks the message: 0 means success and closes the screen,
 * while 1 and 2 show errors.
 */
package com.ar.beltavex;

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

//忘记密码
public class Forgot extends BaseActivity{
	private RelativeLayout back;
	private EditText phone;
	private EditText password;
	private EditText code;
	private Button button,button_code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot);
        InitView();
	}
	private void InitView() {
		back = (RelativeLayout) findViewById(R.id.back);
		phone = (EditText) findViewById(R.id.edit_phone);
		password = (EditText) findViewById(R.id.edit_password);
		code = (EditText) findViewById(R.id.edit_code);
		button = (Button) findViewById(R.id.button);
		button_code = (Button) findViewById(R.id.button_code);
		back.setOnClickListener(clickListener);
		button.setOnClickListener(clickListener);
		button_code.setOnClickListener(clickListener);
	}
	String phoneText;
	String passwordText;
	String codeText;
    View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// All three fields are read on every click, whichever button was pressed.
			phoneText = phone.getText().toString();
			passwordText = password.getText().toString();
			codeText = code.getText().toString();
			if(v == back){
				finish();
			}
			if(v ==button){
				// Any empty field blocks the request.
				if(Utils.isEmpty(phoneText) ||Utils.isEmpty(passwordText) || Utils.isEmpty(codeText) ){
					CMessage.Show(mSelfAct, "账号密码或验证码不能为空");
				}else{
					// The arguments are reordered here to match getForgot's phone, code, password
					// signature.
					getForgot(phoneText,codeText,passwordText);
				}
			}
			if(v == button_code){
				if(Utils.isEmpty(phoneText)){
					CMessage.Show(mSelfAct, "手机号不能为空");
				}else{
					// This reuses Register's code request by creating the activity object
					// directly, outside its normal lifecycle, on this screen.
					Register register = new Register();
					register.mSelfAct = mSelfAct;
					register.getCode(phoneText);
				}
			}
		}
	};
	private void getForgot(String phone, String code, String password) {
		RequestParams params = new RequestParams(UriConfig.getUserfindpwd());
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("code", code);
		params.addBodyParameter("password", password);
		x.http().post(params, new Callback.CacheCallback<String>() {

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A network or server error only shows a connection-failed message, and the screen
				// stays open.
				CMessage.ShowTask(mSelfAct, "连接失败");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String code=json.getString("result");
					// A result other than 0, 1 or 2 shows nothing. A reply that is not JSON or
					// lacks result is only printed.
					if(code.equals("0")){
						CMessage.ShowTask(mSelfAct, "找回密码成功");
						finish();		
					}else if(code.equals("1")){
						CMessage.ShowTask(mSelfAct, "找回密码异常");
					}else if(code.equals("2")){
						CMessage.ShowTask(mSelfAct, "验证码不对,请重试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public boolean onCache(String result) {
				return false;
			}

		});
		
	}
	
}
