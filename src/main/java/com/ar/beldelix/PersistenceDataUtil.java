/*
 * Keeps small pieces of app state. The keyword list is serialized to a file under the pack path
 * through ObjectIO. The guide flag and a two-part user certificate are stored in the "ar"
 * SharedPreferences.
 */
package com.ar.beldelix;

import android.content.Context;
import android.content.SharedPreferences;

import com.ar.beltavex.UriConfig;
import com.net.frame.utils.ObjectIO;

import java.util.ArrayList;

public class PersistenceDataUtil {

	public static ArrayList<String> getKeywords(Context context) {
		Object object = ObjectIO.readObject(UriConfig.getPackPath()
				+ "/keywords");
		// Any non-null object read from the file is cast to ArrayList<String> without checking its
		// element type.
		if (object != null)
			return (ArrayList<String>) object;
		else
			return null;
	}

	public static void setKeywords(ArrayList<String> list) {
		// A null list is ignored, so the saved file stays as it was.
		if (list != null)
			ObjectIO
					.saveObject(list, UriConfig.getPackPath() + "/keywords");
	}

	public static boolean getGuide(Context context) {
		SharedPreferences sp = context.getSharedPreferences("ar",
				Context.MODE_PRIVATE);
		int value = sp.getInt("Guide", 0);
		// The default 0 means the guide was never marked and gives true. After setGuide writes 1,
		// this returns false.
		return value == 0;
	}

	public static void setGuide(Context context) {
		SharedPreferences sp = context.getSharedPreferences("ar",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putInt("Guide", 1);
		// commit writes synchronously before returning.
		ed.commit();
	}

	public static String[] getUserCertificate(Context context) {
		SharedPreferences sp = context.getSharedPreferences("ar",
				Context.MODE_PRIVATE);
		String c = sp.getString("certificate", null);
		// Requires exactly two comma-separated parts. For example, "a,b" gives ["a","b"], while
		// "a", "a,b,c" and "a," give null, because split drops trailing empty strings.
		if (c != null && c.split(",").length == 2) {
			return c.split(",");
		} else
			return null;
	}

	public static void setUserCertificate(Context context, String[] c) {
		SharedPreferences sp = context.getSharedPreferences("ar",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		// c needs at least two elements. A comma inside either element splits into more than two
		// parts, and getUserCertificate then returns null.
		ed.putString("certificate", c[0] + "," + c[1]);
		ed.commit();
	}
}
