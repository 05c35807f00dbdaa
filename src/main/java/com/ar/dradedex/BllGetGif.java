/*
 * Posts the caller's request string to UriConfig.getGifUrl() and turns the JSON reply into
 * GrouponBean entries in Beans. StartDocument runs the base step and then reads jsonObject. An
 * "error" object yields errorCode and no beans. Otherwise each element of the "data" array is
 * mapped field by field onto a new GrouponBean. getSize reports zero, so callers read Beans
 * directly.
 */
package com.ar.dradedex;

import android.content.Context;

import com.ar.beltavex.UriConfig;
import com.ar.beldelix.Utils;
import com.net.frame.bll.BllObject;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BllGetGif extends BllObject implements Serializable {


    private static final long serialVersionUID = 1985211781334657901L;
    /**
     * Entries are appended on each parse and the list is never cleared, so parsing twice with the
     * same instance accumulates results.
     */
    public ArrayList<GrouponBean> Beans = new ArrayList();
    /**
     * Holds only the bean being built inside the loop; each pass replaces it with a fresh
     * GrouponBean.
     */
    private GrouponBean bean = null;
    public String errorCode;


    public BllGetGif GetData(Context context, String str) {
        setJSONPull();
        post(context, UriConfig.getGifUrl(), str, null);
        return this;
    }


    @Override
    public void StartDocument() throws Exception {
        super.StartDocument();

        // An "error" reply returns before any bean is built, leaving Beans as it was.
        if (jsonObject.has("error")) {

            jsonObject = jsonObject.getJSONObject("error");

            jsonObject.getString("msg");

            jsonObject.getString("type");

            errorCode = jsonObject.getString("code");

            return;
        }

        if (jsonObject.has("data")) {

            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = (JSONObject) jsonArray.get(i);

                bean = new GrouponBean();

                bean.setId(object.getString("id"));

                // The reply's "poi_id" is stored as uid, and its "title" goes to cn_name.
                bean.setUid(object.getString("poi_id"));

                bean.setCn_name(object.getString("title"));

                bean.setDetail(object.getString("detail"));

                //团购标题title


                bean.setGroupon_title(bean.getDetail());

                // The bean's title copies detail, because the reply's "title" has already been
                // used for cn_name.
                bean.setGroupon_image(object.getString("image_path"));

                // start_time is given in seconds and multiplied by 1000 to get milliseconds; for
                // example "90" becomes 90000 before formatting as yyyy-MM-dd. A non-numeric value
                // throws NumberFormatException and stops the whole parse.
                bean.setGroupon_start(Utils.timeToString(Long.parseLong(object.getString("start_time")) * 1000, "yyyy-MM-dd", false));

                bean.setGroupon_end(Utils.timeToString(Long.parseLong(object.getString("end_time")) * 1000, "yyyy-MM-dd", false));

                bean.setGroupon_price(object.getString("price"));

                bean.setRegular_price(object.getString("full_price"));

                bean.setGroupon_num(object.getString("count"));

                // Coordinates are optional. If either read fails, the exception is swallowed and
                // the missing value keeps its default of 0.0. If longitude succeeds and latitude
                // fails, the longitude is kept.
                try {
                    bean.setLongitude(object.getDouble("longitude"));
                    bean.setLatitude(object.getDouble("latitude"));
                } catch (Exception e) {}

                // category has no such guard, so a bad value aborts the loop. Beans already added
                // stay in the list and the current one is dropped.
                bean.setCategory(object.getInt("category"));
                Beans.add(bean);
            }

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
