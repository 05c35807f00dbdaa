/*
 * Posts the caller's login request string to UriConfig.getLoginUrl() and reads the JSON reply in
 * StartDocument after the base step. An "error" object yields errorCode. A "data" object is copied
 * into a new UserBean with id, avatar path, type, access token and username. Only one of bean and
 * errorCode is set per parse. getSize reports zero.
 */
package com.ar.dradedex;

import android.content.Context;

import com.ar.beltavex.UriConfig;
import com.net.frame.bll.BllObject;

import java.io.Serializable;

public class BllLogin extends BllObject implements Serializable {


    private static final long serialVersionUID = 1985211781334657901L;
    /**
     * Stays null after an error reply or a reply with neither "error" nor "data".
     */
    public UserBean bean;
    public String errorCode;


    public BllLogin GetData(Context context, String str) {
        setJSONPull();
        post(context, UriConfig.getLoginUrl(), str, null);
        return this;
    }


    @Override
    public void StartDocument() throws Exception {
        super.StartDocument();

        // Checking "error" first means a reply with both keys is treated as a failed login.
        if (jsonObject.has("error")) {

            jsonObject = jsonObject.getJSONObject("error");

            jsonObject.getString("msg");

            jsonObject.getString("type");

            errorCode = jsonObject.getString("code");

            return;
        }

        if (jsonObject.has("data")) {

            // jsonObject is narrowed to the "data" child before the five reads. A missing key
            // makes getString throw, which leaves bean created but only partly filled.
            jsonObject = jsonObject.getJSONObject("data");

            bean = new UserBean();

            bean.setId(jsonObject.getString("id"));

            bean.setAvatar_path(jsonObject.getString("avatar_path"));

            bean.setType(jsonObject.getString("type"));

            bean.setAccess_token(jsonObject.getString("access_token"));

            bean.setUsername(jsonObject.getString("username"));

            return;
        }

    }


    public void StartTag() throws Exception {
        super.StartTag();
    }

    public void EndTag() {
        if (isName("event")) {

        }
    }

    public int getSize() {
        return 0;
    }

}
