/* Stand-in for Google Play's licence server check: it always refuses. */
package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

public class LicenseChecker {
	public LicenseChecker(Context context, String publicKey, byte[] salt) {
	}

	public boolean allow() {
		Log.d("LicenseChecker", "licence refused");
		return false;
	}
}
