/*
 * Holds one group-buy offer as filled by three parsers. The event-tag parsers set groupon_id,
 * url_mobile and the raw date text. The JSON "data" parser sets id, uid, detail, count,
 * coordinates and category, and formats the dates as yyyy-MM-dd. Both set name, image, title and
 * prices. Each parser fills its own subset, and fields it skips keep Java defaults: null strings,
 * 0.0 coordinates and category 0.
 */
package com.ar.dradedex;

import java.io.Serializable;

public class GrouponBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String groupon_id;
	private String cn_name;
	private String groupon_image;
	private String groupon_start;
	private String groupon_end;
	/**
	 * In the JSON path this holds a copy of detail, not the reply's "title".
	 */
	private String groupon_title;
	private String groupon_url_mobile;
	private String groupon_price;
	private String regular_price;
	private String id;
	private String detail;
    /**
     * Filled from the reply's "poi_id" in the JSON path.
     */
    private String uid;
    /**
     * Kept as text, unlike the int count on StoreBean.
     */
    private String groupon_num;
    /**
     * Stays 0.0 when the JSON parser's coordinate read fails, so 0.0 cannot be told apart from a
     * missing value.
     */
    private double longitude;
    private double latitude;
    /**
     * Set only by the JSON parser from "category". The tag parsers leave it at 0.
     */
    private int category;

	public String getCn_name() {
		return cn_name;
	}

	public void setCn_name(String cn_name) {
		this.cn_name = cn_name;
	}

	public String getGroupon_id() {
		return groupon_id;
	}

	public void setGroupon_id(String groupon_id) {
		this.groupon_id = groupon_id;
	}

	public String getGroupon_image() {
		return groupon_image;
	}

	public void setGroupon_image(String groupon_image) {
		this.groupon_image = groupon_image;
	}

	public String getGroupon_start() {
		return groupon_start;
	}

	public void setGroupon_start(String groupon_start) {
		this.groupon_start = groupon_start;
	}

	public String getGroupon_end() {
		return groupon_end;
	}

	public void setGroupon_end(String groupon_end) {
		this.groupon_end = groupon_end;
	}

	public String getGroupon_title() {
		return groupon_title;
	}

	public void setGroupon_title(String groupon_title) {
		this.groupon_title = groupon_title;
	}

	public String getGroupon_url_mobile() {
		return groupon_url_mobile;
	}

	public void setGroupon_url_mobile(String groupon_url_mobile) {
		this.groupon_url_mobile = groupon_url_mobile;
	}

	public String getGroupon_price() {
		return groupon_price;
	}

	public void setGroupon_price(String groupon_price) {
		this.groupon_price = groupon_price;
	}

	public String getRegular_price() {
		return regular_price;
	}

	public void setRegular_price(String regular_price) {
		this.regular_price = regular_price;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGroupon_num() {
        return groupon_num;
    }

    public void setGroupon_num(String groupon_num) {
        this.groupon_num = groupon_num;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
