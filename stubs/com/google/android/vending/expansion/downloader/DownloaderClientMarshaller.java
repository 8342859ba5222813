/* Replacement for the expansion downloader's client side. */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;
import android.util.Log;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	public static final int MSG_STATE = 1;
	public static final int MSG_PROGRESS = 2;

	/**
	 * This stub always starts the service and returns LVL_CHECK_REQUIRED, whereas the library
	 * first checks whether a download is needed and can return NO_DOWNLOAD_REQUIRED without
	 * starting anything.
	 */
	public static int startDownloadServiceIfRequired(Context c, PendingIntent notification, Class<?> serviceClass) throws NameNotFoundException {
		c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
		c.startService(new Intent(c, serviceClass).putExtra("notification", notification));
		return LVL_CHECK_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
		final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), m -> {
			if (m.what == MSG_PROGRESS)
				client.onDownloadProgress((DownloadProgressInfo) m.obj);
			else {
				Log.d("DownloaderClient", "state " + m.arg1);
				client.onDownloadStateChanged(m.arg1);
			}
			return true;
		}));
		final ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				client.onServiceConnected(new Messenger(service));
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		};
		return new IStub() {
			public Messenger getMessenger() {
				return messenger;
			}

			public void connect(Context c) {
				c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
			}

			public void disconnect(Context c) {
				c.unbindService(connection);
			}
		};
	}
}
