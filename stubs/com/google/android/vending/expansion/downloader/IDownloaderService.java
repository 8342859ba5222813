/* Replacement for the expansion downloader's IDownloaderService. */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
	void onClientUpdated(Messenger clientMessenger);
}
