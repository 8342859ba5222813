/* Stand-in for the market pop-up SDK: calls only log. */
package com.muzhiwan.embed.utils;

import android.content.Context;
import android.util.Log;

public class SDKUtils {
	public static void setUnCaughtHandler(Context c) {
		Log.d("SDKUtils", "crash handler asked for " + c.getPackageName());
	}
}
