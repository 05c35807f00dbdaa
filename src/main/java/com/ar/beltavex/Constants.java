/*
 * Shared constants: seven place categories given as labels, search keywords and map icons in three
 * arrays matched by index, so all three keep the same order. Also request codes for the album,
 * camera and crop steps.
 */
package com.ar.beltavex;

public class Constants {

	public final static String BAIDU_KEY = "YOUR_BAIDU_KEY";
	
	public final static String[] TYPE_STRING = new String[]{"美食餐饮", "酒店住宿", "休闲娱乐", "生活便利", "旅游景点", "公共企业", "附近综合"};
	public final static String[] TYPE_KEY = new String[] { "美食", "酒店", "娱乐", "购物$生活", "旅游", "政府$单位", "生活" };
	public final static int[] TYPE_RES = new int[]{R.drawable.ar_map_icon01,R.drawable.ar_map_icon02,R.drawable.ar_map_icon03,R.drawable.ar_map_icon04,
			R.drawable.ar_map_icon05,R.drawable.ar_map_icon06,R.drawable.ar_map_icon01};

	/** 相册 **/
	public static final int PHOTO_PICKED_WITH_DATA = 3021;
	/** 拍照 **/
	public static final int TAKE_PHOTO_WITH_DATA = 3022;
	/** 裁剪 **/
	public static final int REQUEST_CROP_IMAGE = 3023;
}
