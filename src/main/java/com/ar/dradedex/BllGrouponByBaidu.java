/*
 * Fetches group-buy offers near the device via UriConfig.getGrouponByBaidu() and parses them with
 * the same event-based tag callbacks as the per-store request. StartTag creates a GrouponBean on
 * each "event" tag and fills its fields from the child tags. EndTag on "event" moves the bean into
 * Beans. getSize counts the collected beans. The request depends on the App singleton's city and
 * location being set before GetData is called.
 */
package com.ar.dradedex;

import android.content.Context;

import com.ar.beltavex.App;
import com.ar.beltavex.UriConfig;
import com.net.frame.bll.BllObject;

import java.io.Serializable;
import java.util.ArrayList;

public class BllGrouponByBaidu extends BllObject implements Serializable {


    private static final long serialVersionUID = 1985211781334657901L;
    public ArrayList<GrouponBean> Beans = new ArrayList();
    private GrouponBean bean = null;


    /**
     * The city is appended without encoding. A null city turns into the text "null" through string
     * concatenation, for example "&region=null&location=39.9,116.4".
     */
    public BllGrouponByBaidu GetData(Context context) {
        // Builds "&region=<city>&location=<lat>,<lng>", with latitude first. This needs
        // App.getInstance().location to be non-null.
        String str = "&region=" + App.getInstance().city + "&location=" + App.getInstance().location.getLatitude() + "," + App.getInstance().location.getLongitude();
        get(context, UriConfig.getGrouponByBaidu(), str, null);

        return this;
    }


    /**
     * Nine child tag names map onto GrouponBean setters. Each stores the raw text as given,
     * including the start and end dates, which are not reformatted here. Any other name is passed
     * to super.StartTag().
     */
    public void StartTag() throws Exception {

        // Every "event" tag starts a new bean. An earlier unfinished bean is discarded if its
        // closing tag never came.
        if (isName("event")) {
            bean = new GrouponBean();

        } else if (isName("cn_name")) {
            bean.setCn_name(getText());

        } else if (isName("groupon_end")) {
            bean.setGroupon_end(getText());

        } else if (isName("groupon_id")) {
            bean.setGroupon_id(getText());

        } else if (isName("groupon_image")) {
            bean.setGroupon_image(getText());

        } else if (isName("groupon_start")) {
            bean.setGroupon_start(getText());

        } else if (isName("groupon_title")) {
            bean.setGroupon_title(getText());

        } else if (isName("groupon_url_mobile")) {
            bean.setGroupon_url_mobile(getText());

        } else if (isName("groupon_price")) {
            bean.setGroupon_price(getText());

        } else if (isName("regular_price")) {
            bean.setRegular_price(getText());

        } else {
            super.StartTag();

        }

    }

    public void EndTag() {
        // Only the closing "event" tag commits a bean, so a reply without event elements leaves
        // Beans empty and getSize at zero.
        if (isName("event")) {

            if (bean != null) {
                Beans.add(bean);
                bean = null;
            }

        }
    }

    public int getSize() {
        return Beans.size();
    }

}
