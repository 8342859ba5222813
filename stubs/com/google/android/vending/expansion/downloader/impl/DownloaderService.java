/* Replacement for the expansion downloader's service: checks the licence, tells clients the state. */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.LicenseChecker;

public abstract class DownloaderService extends Service {
	private int state = IDownloaderClient.STATE_IDLE;
	private Messenger client;
	private Messenger messenger;

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public void onCreate() {
		super.onCreate();
		messenger = new Messenger(new Handler(Looper.getMainLooper(), m -> {
			client = m.replyTo;
			tellClient();
			return true;
		}));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only the licence check changes the state. Unlike the library's service, this one never
		// downloads or sends progress.
		if (!new LicenseChecker(this, getPublicKey(), getSALT()).allow()) {
			state = IDownloaderClient.STATE_FAILED_UNLICENSED;
			tellClient();
		}
		return START_NOT_STICKY;
	}

	private void tellClient() {
		if (client == null)
			return;
		try {
			client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_STATE, state, 0));
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
