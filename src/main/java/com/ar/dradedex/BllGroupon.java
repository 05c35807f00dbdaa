/*
 * Requests the group-buy list for one store via get, keyed by the store's uid, and builds
 * GrouponBean entries from the reply. The tag callbacks drive the parse. StartTag opens a new bean
 * on an "event" tag and fills it from the child tags that follow. EndTag on "event" appends the
 * finished bean to Beans. Any other tag name goes to the base StartTag. getSize returns the number
 * of collected beans.
 */
package com.ar.dradedex;

import android.content.Context;

import com.ar.beltavex.UriConfig;
import com.net.frame.bll.BllObject;

import java.io.Serializable;
import java.util.ArrayList;

public class BllGroupon extends BllObject implements Serializable {


    private static final long serialVersionUID = 1985211781334657901L;
    public ArrayList<GrouponBean> Beans = new ArrayList();
    private GrouponBean bean = null;
    private StoreBean storeBean = null;


    /**
     * bean must be non-null, since its uid is read to build the request.
     */
    public BllGroupon GetData(Context context, StoreBean bean) {
        storeBean = bean;
        get(context, UriConfig.getGroupon(), bean.getUid(), null);

        return this;
    }


    /**
     * Field tags rely on an "event" tag having opened a bean first. Outside an event element, bean
     * is null.
     */
    public void StartTag() throws Exception {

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
        // bean is reset to null after each append, so a second closing "event" tag with no new
        // opening adds nothing.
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
