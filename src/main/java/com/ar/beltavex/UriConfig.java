/*
 * Builds file paths and server URLs from a few base locations. Local data files sit in the app's
 * internal files directory, which is looked up through App.getInstance, so those getters work only
 * after App.onCreate has run. Image paths sit under external storage. Each server URL is a base
 * plus an endpoint, and the base can be overridden through a system property that has a built-in
 * default. The Baidu place queries carry fixed query parameters, and the merchant search also
 * appends the current location.
 */
package com.ar.beltavex;

import android.os.Environment;

public class UriConfig {

    /*
     * sd卡缓存路径
     */
    public static String getPreviewImageSavePath() {
        // Each getter appends to the one before it: save path, then "image/", then "interim/",
        // then "preview.dat".
        return getInterimImageSavePath() + "preview.dat";
    }

    public static String getImageSavePath() {
        return getSavePath() + "image/";
    }

    public static String getInterimImageSavePath() {
        return getImageSavePath() + "interim/";
    }

    public static String getSavePath() {
        StringBuffer sb = new StringBuffer();
        // The result is external storage root + "/ar/", and all image paths are built under it.
        sb.append(getExternalStoragePath());
        sb.append("/ar/");
        return sb.toString();
    }

    /*
     * 手机缓存路径
     */
    /*
     * 记录文件名
     */
    public static String getRecordPath() {
        // Each list has one fixed file name in the files directory. App.onCreate reads the record,
        // collect and gifts files through these getters.
        return getPackPath() + "/" + "record.dat";
    }

    /*
     * 收藏列表保存地址
     */
    public static String getCollectPath() {
        return getPackPath() + "/" + "collec.dat";
    }

    /*
     * 推荐礼品保存地址
     */
    public static String getGiftsPath() {
        return getPackPath() + "/" + "gifts.dat";
    }

    /*
     * 用户数据保存地址
     */
    public static String getUsersPath(String accname) {
        // The account name goes straight into the file name, so each account gets its own file.
        // For example, accname "abc" gives files dir + "/abc_users.dat".
        return getPackPath() + "/" + accname +"_users.dat";
    }

    /*
     * 个人信息保存地址
     */
    public static String getMyInformationPath() {
        return getPackPath() + "/" + "information.dat";
    }

    /*
     * Internal/External Storage
     */
    /* 包文件地址 */
    public static String getPackPath() {
        // This needs App.onCreate to have set the singleton first.
        return App.getInstance().getFilesDir().toString();
    }

    public static String getExternalStoragePath() {
        // Both tests are needed: storage must be mounted and its root must be writable, otherwise
        // the result is null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().canWrite()) {
            return Environment.getExternalStorageDirectory().getPath();
        } else {
            return null;
        }
    }

    public static String getMerchantUrl() {
        // The location is sent as latitude then longitude. A fix at 39.9, 116.4 gives
        // "location=39.9,116.4". With no fix yet, the parameter is left empty.
        return getBaiduUrl() + "place/v2/search?" + "&radius=3000&page_size=20&scope=2&filter=discount:0"
                + "&output=xml&ak=YOUR_BAIDU_AK&location="
                + ((App.getInstance().location != null) ? (App.getInstance().location.getLatitude() + "," + App
                .getInstance().location.getLongitude()) : "");
    }

    public static String addGifUrl() {
        return getHttpUrl() + "merchant/addPromotion";
    }

    public static String deleteGifUrl() {
        return getHttpUrl() + "merchant/delPromotion";
    }
    public static String getGifUrl() {
        return getHttpUrl() + "promotion/getNearby";
    }

    public static String getLoginUrl() {
        return getHttpUrl() + "user/login";
    }

    public static String getSetInfo() {
        return getHttpUrl() + "user/setInfo";
    }

    public static String getUserFeedback() {
        return getHttpUrl() + "other/userFeedback";
    }

    public static String getCheckUpdate() {
        return getHttpUrl() + "other/checkUpdate";
    }

    public static String getGroupon() {
        return getBaiduUrl() + "place/v2/eventdetail?ak=YOUR_BAIDU_AK&output=xml&scope=2&uid=";
    }

    public static String getGrouponByBaidu() {
        return getBaiduUrl() + "place/v2/eventsearch?query=美食&event=groupon&output=xml&page_size=1&radius=2000&page_size=5&ak=YOUR_BAIDU_AK";
    }

    public static String getHttpUrl() {
        // The system property wins over the built-in base when it is set, and every getHttpUrl
        // endpoint below follows it.
        return System.getProperty("ar.http.url", "http://203.0.113.10/scene/");
    }

    /** Setting ar.baidu.url: the Baidu web API (place, weather) the app calls. */
    public static String getBaiduUrl() {
        return System.getProperty("ar.baidu.url", "http://api.map.baidu.com/");
    }

    /** Setting ar.user.url: the phone-account server. */
    public static String getUserUrl() {
        return System.getProperty("ar.user.url", "http://192.168.0.127:8080/View/");
    }

    /**
     * The caller appends the place uid, since the URL ends with "uid=". getGroupon works the same
     * way.
     */
    public static String getMerchantDetail() {
        return getBaiduUrl() + "place/v2/detail?ak=YOUR_BAIDU_AK&output=xml&scope=2&uid=";
    }

    /**
     * All four account endpoints share the getUserUrl base.
     */
    public static String getUserLogin() {
        return getUserUrl() + "userlogin";
    }

    public static String getUserfindpwd() {
        return getUserUrl() + "userfindpwd";
    }

    public static String getUserregist() {
        return getUserUrl() + "userregist";
    }

    public static String getUsersendcode() {
        return getUserUrl() + "usersendcode";
    }
}
