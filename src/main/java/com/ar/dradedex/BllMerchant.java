/*
 * Requests store listings for a region from UriConfig.getMerchantUrl() and builds StoreBean
 * entries from the reply's tags. GetData records the caller's type first, so that each "result"
 * tag in StartTag creates a bean stamped with it. The child tags then fill uid, name, phone,
 * address, coordinates and group-buy count. EndTag on "result" appends the bean to Beans, and
 * getSize returns their number.
 */
package com.ar.dradedex;

import android.content.Context;

import com.ar.beltavex.UriConfig;
import com.net.frame.bll.BllObject;

import java.io.Serializable;
import java.util.ArrayList;

public class BllMerchant extends BllObject implements Serializable {


    private static final long serialVersionUID = 1985211781334657901L;
    public ArrayList<StoreBean> Beans = new ArrayList();
    private StoreBean bean = null;
    /**
     * Copied onto every bean of this parse. It must be set by GetData before the reply is read.
     */
    private int type;


    public BllMerchant GetData(Context context, int type, String region) {
        this.type = type;
        get(context, UriConfig.getMerchantUrl(), region, null);

        return this;
    }


    public void StartTag() throws Exception {

        if (isName("result")) {
            bean = new StoreBean();
            bean.setType(type);

        } else if (isName("uid")) {
            bean.setUid(getText());

        } else if (isName("name")) {
            bean.setName(getText());

        } else if (isName("telephone")) {
            bean.setPhone_number(getText());

        } else if (isName("address")) {
            bean.setAddress(getText());

        } else if (isName("lng")) {
            // Coordinates are parsed from text with Double.parseDouble, so "116.4" becomes 116.4.
            // Empty or non-numeric text throws NumberFormatException and aborts the parse.
            bean.setLongitude(Double.parseDouble(getText()));

        } else if (isName("lat")) {
            bean.setLatitude(Double.parseDouble(getText()));

        } else if (isName("groupon_num")) {
            // The group-buy count is stored as an int here, for example "3" becomes 3, whereas
            // GrouponBean keeps its count as a string.
            bean.setGroupon_num(Integer.parseInt(getText()));

        } else {
            super.StartTag();

        }

    }

    public void EndTag() {
        // Only a closing "result" tag commits the bean; bean is then nulled so a repeated closing
        // tag adds nothing.
        if (isName("result")) {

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
