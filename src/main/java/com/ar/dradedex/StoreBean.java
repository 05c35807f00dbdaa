package com.ar.dradedex;

import java.io.Serializable;

/**
 * One store as the Bll parsers fill it; distance, angle and angleY are worked out by the screens
 * from the current location.
 */
public class StoreBean implements Serializable {

	/**
	 * Changing this makes earlier serialized stores unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Longest name the AR label shows before it is cut.
	 */
	private static final int SHORT_NAME_LENGTH = 7;
	private String uid;
	private String name;
	private String phone_number;
	private String address;
	private double longitude;
	private double latitude;
	private int groupon_num;
	/**
	 * The category the store was fetched for (BllMerchant's type).
	 */
	private int type;
	/**
	 * Metres from the current location.
	 */
	private int distance;
	/**
	 * Bearing from the current location, 0-360 clockwise from north.
	 */
	private double angle;
	/**
	 * Vertical place of the label in the AR view.
	 */
	private float angleY;
	private String webUrl;
	private boolean isPromotion;
	private boolean isVip;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The name cut to 7 characters, with "..." when cut, for the AR label.
	 */
	public String getShortName() {
		// A store without a name gets an empty label, never null.
		if (name == null)
			return "";
		// A 9-character name gives its first 7 plus "...", 10 characters in all. A name of exactly
		// 7 is kept whole.
		if (name.length() > SHORT_NAME_LENGTH)
			return name.substring(0, SHORT_NAME_LENGTH) + "...";
		return name;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public int getGroupon_num() {
		return groupon_num;
	}

	public void setGroupon_num(int groupon_num) {
		this.groupon_num = groupon_num;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public float getAngleY() {
		return angleY;
	}

	public void setAngleY(float angleY) {
		this.angleY = angleY;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	/**
	 * There is no setter, so the flag stays false unless the field is filled directly, as by a
	 * JSON parser or deserialization.
	 */
	public boolean isPromotion() {
		return isPromotion;
	}

	public boolean isVip() {
		return isVip;
	}
}
