/*
 * Launches HamsterDrop under Robolectric with a real MyDownloaderService behind it. start creates
 * the service and registers its binder, launches the activity through the package's launch intent,
 * replays each distinct recorded service start as onStartCommand, and then drains the main looper
 * so posted callbacks finish. The launch test prints Robolectric's log to standard output.
 */
package com.pelnenix.hamsterdrop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.*;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** Android's part: starts the app (`mvn -q test -Dtest=LaunchApp`) for the tests too. */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
	static HamsterDrop start() {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<MyDownloaderService> service = Robolectric.buildService(MyDownloaderService.class).create();
		// The binder is registered before the activity is built, so any bindService the activity
		// makes connects to this service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyDownloaderService.class), service.get().onBind(null));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		HamsterDrop activity = Robolectric.buildActivity(HamsterDrop.class, launch).create().start().resume().get();
		// Robolectric records a bindService as a start too
		Set<Intent.FilterComparison> starts = new HashSet<Intent.FilterComparison>();
		// Each distinct intent runs onStartCommand once, so a bind and a start of the same intent
		// count as one; the start id is the number of distinct intents so far.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; )
			if (starts.add(new Intent.FilterComparison(started)))
				service.withIntent(started).startCommand(0, starts.size());
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void launch() {
		ShadowLog.stream = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
		start();
	}
}
