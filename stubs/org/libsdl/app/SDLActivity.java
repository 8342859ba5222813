/* Stand-in for SDL's activity: keeps the running activity, loads the game's native code. */
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class SDLActivity extends Activity {
	static {
		System.loadLibrary("main");
	}

	protected static SDLActivity mSingleton;

	public static Context getContext() {
		return mSingleton;
	}

	/**
	 * This stub only stores the activity, whereas SDL's own onCreate also builds its surface and
	 * layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSingleton = this;
	}
}
