/*
 * Shows the logged-in user's profile screen: name, avatar, counts of gifts, favourites and
 * records, and menu rows that open other screens, share by SMS or check for updates. onCreate
 * binds the views first, then InitData fills them from App.getInstance().userBean. Editing the
 * name or picking an avatar from the camera or gallery goes through setInfo, which posts the
 * change in a background task. On success InitUserData logs in again, stores the fresh bean and
 * calls InitData to redraw. The one waittingDialog is shared by the update check and setInfo, and
 * each restyles it before showing.
 */
package com.ar.beltavex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ar.dradedex.BllCheckUpdate;
import com.ar.dradedex.BllLogin;
import com.ar.dradedex.BllSetInfo;
import com.ar.beldelix.AsyncLoadImage;
import com.ar.beldelix.CMessage;
import com.ar.beldelix.ImageUtils;
import com.ar.beldelix.Utils;
import com.net.frame.utils.Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SetUp extends BaseActivity {
	private ImageView head;
	private TextView name;
	private ProgressDialog waittingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_up);
		// InitView must run before InitData, because InitData writes into name and head, which
		// InitView assigns.
		InitView();
		InitData();
	}

	/**
	 * 初始化数据(登录后设置生效)
	 */
	private void InitData() {
		// With no user bean the views keep their layout defaults and no avatar is loaded.
		if(App.getInstance().userBean != null)
		{
			//名称
			if(Utils.isEmpty(App.getInstance().userBean.getUsername()))
			{
				name.setText("点击编辑名称");
			}
			else
			{
				name.setText(App.getInstance().userBean.getUsername());
			}
			//头像
			AsyncLoadImage.getInstance(mSelfAct).destroy();
			if(!Utils.isEmpty(App.getInstance().userBean.getAvatar_path()))
			{
				// The cache name is the hash of the avatar path plus .bat under the image save
				// dir, the same name passed to the loader below. Deleting an existing copy first
				// means the loader finds no cached file under that name, so a changed avatar is
				// fetched again.
				File avatarFile = new File(UriConfig.getImageSavePath() + App.getInstance().userBean.getAvatar_path().hashCode() + ".bat");
				if(avatarFile.isFile())
				{
					avatarFile.delete();
				}
				// Loads from the server base URL plus the avatar path, sized square to 72 dp
				// converted to pixels.
				AsyncLoadImage.getInstance(mSelfAct).loadImageSquare(head, UriConfig.getHttpUrl() + App.getInstance().userBean.getAvatar_path(), 
						UriConfig.getImageSavePath() + App.getInstance().userBean.getAvatar_path().hashCode() + ".bat",Utils.dipTopx(mSelfAct, 72));
			}
		}
	}

	/**
	 * Count labels, refreshed in onResume from the sizes of the shared gift, record and collect
	 * lists.
	 */
	private TextView giftsText;
	private TextView collectText;
	private TextView recordText;
	/**
	 * 初始化视图
	 */
	private void InitView() {
		
		giftsText = (TextView)findViewById(R.id.item_text01);
		collectText = (TextView)findViewById(R.id.item_text02);
		recordText = (TextView)findViewById(R.id.item_text03);
		
		name = (TextView)findViewById(R.id.name);
		
		head = (ImageView)findViewById(R.id.head);
		// onClickListener is a field initialiser, so it already exists when onCreate calls
		// InitView.
		head.setOnClickListener(onClickListener);
		name.setOnClickListener(onClickListener);
		
		findViewById(R.id.item01).setOnClickListener(onClickListener);
		findViewById(R.id.item02).setOnClickListener(onClickListener);
		findViewById(R.id.item03).setOnClickListener(onClickListener);
		findViewById(R.id.item04).setOnClickListener(onClickListener);
		findViewById(R.id.item05).setOnClickListener(onClickListener);
		findViewById(R.id.item06).setOnClickListener(onClickListener);
		findViewById(R.id.item07).setOnClickListener(onClickListener);
		findViewById(R.id.item08).setOnClickListener(onClickListener);
		
		findViewById(R.id.back).setOnClickListener(onClickListener);
		
		waittingDialog = new ProgressDialog(this);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The back row and the menu rows are found again with findViewById on each click and
			// compared by identity, while head and name are compared against the stored fields.
			if(v == findViewById(R.id.back))
			{
				finish();
			}
			else if(v == head)
			{
				// Two-item chooser: index 0 starts the camera and index 1 the gallery picker, and
				// each result comes back to onActivityResult under the matching request code.
				new AlertDialog.Builder(mSelfAct) 
		        .setTitle("请选择操作")  
		        .setItems(new String[] { "摄像头", "相册" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();//拍照
						if(which == 0)
						{
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes its photo to this fixed path, and onActivityResult
							// reads the same path back for TAKE_PHOTO_WITH_DATA. The two strings must
							// stay identical.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file:///sdcard/TEMPIMG"));
							mSelfAct.startActivityForResult(intent, Constants.TAKE_PHOTO_WITH_DATA);
						}//相册
						else if(which == 1)
						{

							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
							intent.setType("image/jpeg"); 
							intent.putExtra("return-data", true);  
							mSelfAct.startActivityForResult(intent, Constants.PHOTO_PICKED_WITH_DATA);  
						}
					}}
				)
		           .setNegativeButton("取消", null)
		           .show();
			}
			else if(v == name)
			{
				final EditText input = new EditText(mSelfAct);
				AlertDialog.Builder builder = new AlertDialog.Builder(mSelfAct);
				builder.setTitle("请输入姓名");
				builder.setView(input);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// An empty entry is ignored. A non-empty name is sent with a null avatar, so
					// setInfo adds no avatar_file field.
					if(input.getText().toString().length() > 0)
					{
						setInfo(input.getText().toString(),null);
					}
				}});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
				}});
				builder.show();
			}
			else if(v == findViewById(R.id.item01))
			{
				//礼包
				Intent intent = new Intent(mSelfAct, GiftAct.class);
				mSelfAct.startActivity(intent);
			}
			else if(v == findViewById(R.id.item02))
			{
				//收藏
				Intent intent = new Intent(mSelfAct, CollectAct.class);
				mSelfAct.startActivity(intent);
			}
			else if(v == findViewById(R.id.item03))
			{
				//足迹
				Intent intent = new Intent(mSelfAct, RecordAct.class);
				mSelfAct.startActivity(intent);
			}
			else if(v == findViewById(R.id.item04))
			{
				//短信推荐
				Uri smsToUri = Uri.parse("smsto:");    
				Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
				mIntent.putExtra("sms_body", "亲：推荐你一款非常神奇好玩实用的“视景生活”应用软件，你只需打开手机镜头，软件都会告诉你前方有哪些你想要的任何信息（景点、餐饮、住宿、娱乐、购物）;赶快下载吧"+" http://www.app-download.example");   
				mSelfAct.startActivity(mIntent);  
				// Applies the slide animation to the switch into the SMS app.
				mSelfAct.overridePendingTransition(R.anim.slide_left, R.anim.slide_left_out);     
			}
			else if(v == findViewById(R.id.item05))
			{
				//意见反馈
				Intent intent = new Intent(mSelfAct, FeedbackAct.class);
				mSelfAct.startActivity(intent);
			}
			else if(v == findViewById(R.id.item06))
			{
				//我要推广
				if(App.getInstance().userBean == null)
				{
					CMessage.Show(mSelfAct, "正在登陆...");
				}
				else
				{
					// Only a user whose type equals merchant opens AddGifAct; any other type gets
					// a message telling them to contact support.
					if(App.getInstance().userBean.getType().equals("merchant"))
					{
						Intent intent = new Intent(mSelfAct, AddGifAct.class);
						mSelfAct.startActivity(intent);
					}
					else
					{
						CMessage.Show(mSelfAct, "请您联系客服,申请为商家");
					}
				}
			}
			else if(v == findViewById(R.id.item07))
			{
				//关于
				Intent intent = new Intent(mSelfAct, AboutAct.class);
				mSelfAct.startActivity(intent);
			}
			else if(v == findViewById(R.id.item08))
			{
				//检测更新
				waittingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				waittingDialog.setIndeterminate(false);
				waittingDialog.setCancelable(true);
				waittingDialog.setMessage("正在检查更新");
				waittingDialog.show();
				new AsyncTask<Object, Object, BllCheckUpdate>()
				{
					protected void onPreExecute() 
					{
						super.onPreExecute();
						waittingDialog.show();
					};
					@Override
					protected BllCheckUpdate doInBackground(Object... params) 
					{
						// The request sends the fixed version 1.1, and onPostExecute compares the
						// reply against the same literal, so the two must change together.
						StringBuffer data = new StringBuffer().append("version=1.1").append("&platform=android");
						BllCheckUpdate bll = new BllCheckUpdate();
						return bll.GetData(mSelfAct, data.toString());
					}
					
			        @Override
			        protected void onPostExecute(BllCheckUpdate result) 
			        {
			        	super.onPostExecute(result);
			        	// If the user cancels the dialog, the result is dropped silently.
			        	// Otherwise a version other than the one sent is offered for download.
			        	if(waittingDialog.isShowing()) 
				        {
				        	waittingDialog.dismiss(); 
				        	// Example: a reply version of 1.2 offers a dialog that opens
				        	// result.url, while 1.1 or a null version shows the no-update message.
				        	if(result.version != null && !result.version.equals("1.1"))
				        	{
				        		final Uri url = Uri.parse(result.url);
				        		new AlertDialog.Builder(mSelfAct)
				        		.setTitle("发现新版本 " + result.version)
				        		.setPositiveButton("更新", new DialogInterface.OnClickListener() {
				        			public void onClick(DialogInterface dialog, int which) {
				        				mSelfAct.startActivity(new Intent(Intent.ACTION_VIEW, url));
				        			}})
				        		.setNegativeButton("取消", null)
				        		.show();
				        	}
				        	else
				        	{
				        		CMessage.Show(mSelfAct, "没有新版本");
				        	}
				        }
			        	
			        }
				}.execute("");
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnIntent);
		// A cancelled or failed pick returns early, leaving the avatar unchanged.
		if (resultCode != RESULT_OK)
			return;
		Uri uri = null;
		switch (requestCode) {
		case Constants.PHOTO_PICKED_WITH_DATA:
			// The gallery and camera request codes are those passed to startActivityForResult
			// above. Any other code leaves uri null, so nothing happens.
			uri = imageReturnIntent.getData();
			break;
		case Constants.TAKE_PHOTO_WITH_DATA:
			uri = Uri.parse("file:///sdcard/TEMPIMG");
			break;

		default:
			break;
		}
		if (uri != null)
		{
			
			// Decodes the picked image with 128 dp in pixels times 1024 as its limit, then saves
			// it as head.jpg with a 40 * 1024 limit. The avatar is posted only if the save reports
			// success.
			Bitmap bitmap = ImageUtils.getBitmapUri(mSelfAct, uri, Utils.dipTopx(mSelfAct, 128) * 1024);
			if(ImageUtils.saveBitmap(bitmap, UriConfig.getImageSavePath() + "head.jpg", 40 * 1024))
			{
				// Passes the local file path with a null username, so only the avatar_file field
				// is sent.
				setInfo(null,UriConfig.getImageSavePath() + "head.jpg");
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so list changes made elsewhere, such as collecting
		// or visiting in ShopAct, show in the counts.
		giftsText.setText(String.valueOf(App.getInstance().giftsBeans.size()));
		recordText.setText(String.valueOf(App.getInstance().recordBeans.size()));
		collectText.setText(String.valueOf(App.getInstance().collectBeans.size()));
	}
	
	

	/**
	 * 设置个人信息
	 */
	public void setInfo(final String username,final String avatar_file)
	{
		// Does nothing when no user is logged in. The task builds its body from &key=value pairs,
		// and access_token and user_id are included on every call.
		if(App.getInstance().userBean != null)
		{
			new AsyncTask<Object, Object, BllSetInfo>() {
				protected void onPreExecute() {
					super.onPreExecute();
					waittingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					waittingDialog.setIndeterminate(false);
					waittingDialog.setCancelable(true);
					waittingDialog.setMessage("正在提交...");
					waittingDialog.show();
				};

				@Override
				protected BllSetInfo doInBackground(Object... params) 
				{
					StringBuffer data = new StringBuffer();
					// The username is URL-encoded, so an "&" or "=" in it stays inside its field.
					data.append("&access_token=" + App.getInstance().userBean.getAccess_token());
					if(avatar_file != null)
					{
						data.append("&avatar_file=" +avatar_file);
					}
					// Example for a name change to a&b: &access_token=T&user_id=5&username=a%26b.
					data.append("&user_id=" +App.getInstance().userBean.getId());
					if(username != null)
					{
						try {
							data.append("&username=" + URLEncoder.encode(username, "utf-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					BllSetInfo bll = new BllSetInfo();
					return bll.GetData(mSelfAct, data.toString());
				}

				@Override
				protected void onPostExecute(BllSetInfo result) {
					super.onPostExecute(result);
					waittingDialog.dismiss(); 
					// An empty errorCode counts as success, and only then is the user fetched
					// again. Otherwise the dialog just closes.
					if(Utils.isEmpty(result.errorCode))
					{
						InitUserData();
					}
				}

			}.execute("");
		}
	}
	/**
	 * 登陆初始化
	 */
	private void InitUserData()
	{
		new AsyncTask<Object, Object, BllLogin>() {
			protected void onPreExecute() {
				super.onPreExecute();
			};

			@Override
			protected BllLogin doInBackground(Object... params) {
				// Logs in by the device account uuid with an empty token and from=udid.
				StringBuffer stringBuffer = new StringBuffer()
				.append("&uuid=" + Util.getAccount(mSelfAct))
				.append("&token=")
				.append("&from=udid");
				BllLogin bllLogin = new BllLogin();
				return bllLogin.GetData(mSelfAct, stringBuffer.toString());
			}

			@Override
			protected void onPostExecute(BllLogin result) {
				super.onPostExecute(result);
				// Replacing the shared userBean and rerunning InitData redraws the name and avatar
				// from the server's copy. A null bean leaves the old one in place.
				if (result.bean != null)
				{
					App.getInstance().userBean = result.bean;
					InitData();
				}
			}

		}.execute("");
	}
}
