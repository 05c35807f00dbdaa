package com.ar.dradedex;

import android.content.Context;

import com.ar.beltavex.UriConfig;
import com.net.frame.bll.BllObject;

import java.io.Serializable;

/**
 * Posts the update-check request and reads the latest version and its download url from the
 * reply's "data". getSize always reports zero.
 */
public class BllCheckUpdate extends BllObject implements Serializable {


    private static final long serialVersionUID = 1985211781334657901L;
    public String version;
    public String url;


    public BllCheckUpdate GetData(Context context, String str) {
        setJSONPull();
        post(context, UriConfig.getCheckUpdate(), str, null);
        return this;
    }


    @Override
    public void StartDocument() throws Exception {
        super.StartDocument();
        jsonObject = jsonObject.getJSONObject("data");
        version = jsonObject.getString("version");
        url = jsonObject.optString("url");
    }


    public void StartTag() throws Exception {
        super.StartTag();
    }

    /**
     * Empty body, so the "event" tag is matched but nothing is done with it.
     */
    public void EndTag() {
        if (isName("event")) {

        }
    }

    public int getSize() {
        return 0;
    }

}
