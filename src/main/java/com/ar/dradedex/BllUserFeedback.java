/*
 * Posts the caller's feedback string to UriConfig.getUserFeedback() in JSON mode. It adds no reply
 * handling beyond the base StartTag, and getSize reports zero.
 */
package com.ar.dradedex;

import android.content.Context;

import com.ar.beltavex.UriConfig;
import com.net.frame.bll.BllObject;

import java.io.Serializable;

public class BllUserFeedback extends BllObject implements Serializable {


    private static final long serialVersionUID = 1985211781334657901L;


    /**
     * Returns this so the call can be chained, but it exposes no result fields.
     */
    public BllUserFeedback GetData(Context context, String str) {
        setJSONPull();
        post(context, UriConfig.getUserFeedback(), str, null);
        return this;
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
