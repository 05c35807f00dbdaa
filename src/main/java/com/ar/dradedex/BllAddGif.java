/*
 * Posts the caller's request string to UriConfig.addGifUrl() and records the outcome from the JSON
 * reply. After the base StartDocument runs, an "error" object supplies errorCode; otherwise a
 * "data" key sets isSuccess. getSize reports zero.
 */
package com.ar.dradedex;

import android.content.Context;

import com.ar.beltavex.UriConfig;
import com.net.frame.bll.BllObject;

import java.io.Serializable;

public class BllAddGif extends BllObject implements Serializable {


    private static final long serialVersionUID = 1985211781334657901L;
    public boolean isSuccess;
    public String errorCode;


    public BllAddGif GetData(Context context, String str) {
        setJSONPull();
        post(context, UriConfig.addGifUrl(), str, null);
        return this;
    }


    @Override
    public void StartDocument() throws Exception {
        super.StartDocument();

        // The "error" check comes first, so a reply carrying both keys counts as a failure and
        // isSuccess stays false. jsonObject is replaced by the error child, so later readers of
        // that field see only the error object.
        if (jsonObject.has("error")) {

            jsonObject = jsonObject.getJSONObject("error");

            jsonObject.getString("msg");

            jsonObject.getString("type");

            errorCode = jsonObject.getString("code");

            return;
        }

        if (jsonObject.has("data")) {

            jsonObject.getString("data");

            isSuccess = true;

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
