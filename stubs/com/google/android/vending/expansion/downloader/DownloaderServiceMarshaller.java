/* Replacement for the expansion downloader's service proxy. */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
	public static IDownloaderService CreateProxy(final Messenger service) {
		// The client travels in replyTo with no message code, whereas the library's proxy sends it
		// inside a bundle under a request code.
		return client -> {
			Message m = Message.obtain();
			m.replyTo = client;
			try {
				service.send(m);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		};
	}
}
