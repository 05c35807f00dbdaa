package com.ar.dradedex;

import android.content.Context;

import com.ar.beltavex.UriConfig;
import com.net.frame.bll.BllObject;

import java.io.Serializable;

/**
 * Posts the update-check request. No reply fields are read here, and getSize always reports zero.
 */
public class BllCheckUpdate extends BllObject implements Serializable {


    private static final long serialVersionUID = 1985211781334657901L;


    public BllCheckUpdate GetData(Context context, String str) {
        setJSONPull();
        post(context, UriConfig.getCheckUpdate(), str, null);
        return this;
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
