/*
 * Restarts the expansion-file download when its broadcast arrives. It wraps an intent that opens
 * HamsterDrop in a PendingIntent and passes it, with MyDownloaderService, to
 * DownloaderClientMarshaller, which starts the service if needed. If the app cannot find its own
 * package, the NameNotFoundException is only logged.
 */
package com.pelnenix.hamsterdrop;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class MyAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, HamsterDrop.class), PendingIntent.FLAG_UPDATE_CURRENT);
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent, MyDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("hdrop", "Cannot find own package! MAYDAY!");
			e.printStackTrace();
		}
	}
}
