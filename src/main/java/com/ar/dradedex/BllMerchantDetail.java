/*
 * Requests merchant details from the merchant-detail URI with the caller's URL parameters, then
 * fills a single StoreBean field by field as each start tag of the response arrives.
 */
package com.ar.dradedex;

import android.content.Context;

import com.ar.beltavex.UriConfig;
import com.net.frame.bll.BllObject;

import java.io.Serializable;

public class BllMerchantDetail extends BllObject implements Serializable {
	private static final long serialVersionUID = 1985211781334657901L;
	
	public StoreBean bean = null;
	
	public BllMerchantDetail GetData(Context ctx, String url_param){
		get(ctx, UriConfig.getMerchantDetail(), url_param, null);
		// Returns this object so the caller can read bean from it.
		return this;
	}

	@Override
	public void StartTag() throws Exception {
		if(isName("result")) {
			// Each "result" tag starts a fresh bean, and the field tags that follow write into it,
			// since bean stays null until then.
			bean = new StoreBean();
		} else if(isName("uid")) {
			bean.setUid(getText());
		} else if(isName("name")) {
			bean.setName(getText());
		} else if(isName("telephone")) {
			bean.setPhone_number(getText());
		} else if(isName("address")){
			bean.setAddress(getText());
		} else if(isName("lng")){
			// Non-numeric coordinate text makes parseDouble throw NumberFormatException, which
			// StartTag passes on to its caller.
			bean.setLongitude(Double.parseDouble(getText()));
		} else if(isName("lat")){
			bean.setLatitude(Double.parseDouble(getText()));
		} else if(isName("detail_url")){
			bean.setWebUrl(getText());
		} else{
			// Tags not matched here go to the base class handling.
			super.StartTag();
		}
	}

	@Override
	public void EndTag() {
		if(isName("result")) {
		}
	}
	
	@Override
	public int getSize(){
		return 0;
	}
}
