package com.android.lbs.util;

/**
 * A point by longitude (经度) and latitude (纬度) in degrees.
 */
public class JWD {

	double m_Longitude;
	double m_Latitude;

	public JWD(double longitude, double latitude) {
		m_Longitude = longitude;
		m_Latitude = latitude;
	}

	/**
	 * Bearing from one point to another in degrees, 0-360 clockwise from north (90 is due east),
	 * taken on the local plane at the first point, which is close enough for nearby points.
	 */
	public static double angle(JWD from, JWD to) {
		// East–west degrees shrink with cos(latitude). At 60° one degree of longitude counts as
		// half a degree of latitude.
		double dx = (to.m_Longitude - from.m_Longitude) * Math.cos(Math.toRadians(from.m_Latitude));
		double dy = to.m_Latitude - from.m_Latitude;
		// With east as the first argument, atan2 measures from north and clockwise. Due east gives
		// dx > 0 and dy = 0, so 90.
		double angle = Math.toDegrees(Math.atan2(dx, dy));
		// atan2 returns −180 to 180, and this moves the result into 0 to 360.
		if (angle < 0) {
			angle += 360;
		}
		return angle;
	}
}
