/*
 * Computes the geodesic distance between two points on a reference ellipsoid. The enum gives the
 * semi-major axis and the flattening. DistanceOfTwoPoints iterates the longitude difference on the
 * auxiliary sphere until it settles, then applies a series correction to turn the angular distance
 * into metres.
 */
package com.android.lbs.util;

/**
 * Distances on an ellipsoid (Vincenty's inverse formula).
 */
public class GeoUtils {

	/**
	 * Reference ellipsoids: semi-major axis a in metres and flattening f.
	 */
	public enum GaussSphere {
		/** Krassovsky 1940 */
		Beijing54(6378245.0, 1 / 298.3),
		/** IAG 1975 */
		Xian80(6378140.0, 1 / 298.257),
		WGS84(6378137.0, 1 / 298.257223563);

		final double a;
		final double f;

		GaussSphere(double a, double f) {
			this.a = a;
			this.f = f;
		}
	}

	/**
	 * Distance in metres between two points given in degrees, on the given ellipsoid.
	 */
	public static double DistanceOfTwoPoints(double lng1, double lat1, double lng2, double lat2,
			GaussSphere gs) {
		double a = gs.a;
		double f = gs.f;
		// Semi-minor axis, which is about 6356752.3 m for WGS84.
		double b = a * (1 - f);

		double L = Math.toRadians(lng2 - lng1);
		double U1 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat1)));
		double U2 = Math.atan((1 - f) * Math.tan(Math.toRadians(lat2)));
		double sinU1 = Math.sin(U1), cosU1 = Math.cos(U1);
		double sinU2 = Math.sin(U2), cosU2 = Math.cos(U2);

		double lambda = L;
		double sinSigma, cosSigma, sigma, cosSqAlpha, cos2SigmaM;
		// Caps the loop at 100 passes; if lambda has not settled by then, its last value is used
		// as is.
		int iter = 100;
		double lambdaP;
		do {
			double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
			sinSigma = Math.sqrt((cosU2 * sinLambda) * (cosU2 * sinLambda)
					+ (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda) * (cosU1 * sinU2 - sinU1 * cosU2 * cosLambda));
			// Returning here also keeps the later division by sinSigma from dividing by zero.
			if (sinSigma == 0)
				return 0; // the same point
			cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
			sigma = Math.atan2(sinSigma, cosSigma);
			double sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
			cosSqAlpha = 1 - sinAlpha * sinAlpha;
			// on the equator cosSqAlpha is 0
			cos2SigmaM = cosSqAlpha != 0 ? cosSigma - 2 * sinU1 * sinU2 / cosSqAlpha : 0;
			double C = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
			lambdaP = lambda;
			// Example on the equator: sinAlpha is 1, C is 0 and sigma equals lambda, so lambda
			// becomes L + f*lambda and settles at L/(1-f). Then uSq is 0, A is 1 and B is 0, so
			// the result is b*L/(1-f) = a*L, about 111319.5 m for one degree on WGS84.
			lambda = L + (1 - C) * f * sinAlpha
					* (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
		} while (Math.abs(lambda - lambdaP) > 1e-12 && --iter > 0);

		double uSq = cosSqAlpha * (a * a - b * b) / (b * b);
		double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
		double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
		double deltaSigma = B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
				- B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
		return b * A * (sigma - deltaSigma);
	}
}
