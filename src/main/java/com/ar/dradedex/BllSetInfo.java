/*
 * Posts the caller's profile-update string to UriConfig.getSetInfo() and reads only failure from
 * the JSON reply. StartDocument runs the base step and then copies an "error" object's "code" into
 * errorCode. Any other reply leaves errorCode null. getSize reports zero.
 */
package com.ar.dradedex;

import android.content.Context;

import com.ar.beltavex.UriConfig;
import com.net.frame.bll.BllObject;

import java.io.Serializable;

public class BllSetInfo extends BllObject implements Serializable {


    private static final long serialVersionUID = 1985211781334657901L;

    /**
     * Null after a parse means the reply had no "error" key.
     */
    public String errorCode;


    public BllSetInfo GetData(Context context, String str) {
        setJSONPull();
        post(context, UriConfig.getSetInfo(), str, null);
        return this;
    }


    @Override
    public void StartDocument() throws Exception {
        super.StartDocument();

        // jsonObject is replaced by the error child, so later readers of that field see only the
        // error object.
        if (jsonObject.has("error")) {

            jsonObject = jsonObject.getJSONObject("error");

            jsonObject.getString("msg");

            jsonObject.getString("type");

            errorCode = jsonObject.getString("code");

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
