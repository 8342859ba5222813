/* Stand-in for the market pop-up SDK: calls only log. */
package com.muzhiwan.embed.sdk;

import android.app.Activity;
import android.util.Log;

public class PopUtils {
	public static void xiaozemaliya(Activity a) {
		Log.d("PopUtils", "pop-up set up for " + a.getPackageName());
	}

	public static void showWindow(Activity a) {
		Log.d("PopUtils", "pop-up window shown");
	}

	public static void hideWindow(Activity a) {
		Log.d("PopUtils", "pop-up window hidden");
	}
}
