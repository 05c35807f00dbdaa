/*
 * Holds static helpers for the per-install id, distance labels and screen metrics that read the
 * context's display metrics.
 */
package com.net.frame.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;
import java.util.UUID;

public class Util
{

    /**
     * An id for this install: made once and kept in the preferences.
     */
    public static synchronized String getAccount(Context context)
    {
        // The id lives under the key "account" in the private preferences file "ar".
        SharedPreferences sp = context.getSharedPreferences("ar", Context.MODE_PRIVATE);
        String account = sp.getString("account", null);
        if (account == null)
        {
            // A random UUID, made again only if the preferences are cleared.
            account = UUID.randomUUID().toString();
            sp.edit().putString("account", account).commit();
        }
        return account;
    }

    /**
     * Metres below 1000 as "850m", farther as kilometres with one decimal, "1.2km".
     */
    public static String distanceToString(int metres)
    {
        if (metres < 1000)
            return metres + "m";
        // Locale.US keeps "." as the decimal mark, so 1249 gives "1.2km" and 999 gives "999m".
        return String.format(Locale.US, "%.1fkm", metres / 1000.0);
    }

    public static int getWidthPixels(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeightPixels(Context context)
    {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dipTopx(Context context, float dip)
    {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

}
