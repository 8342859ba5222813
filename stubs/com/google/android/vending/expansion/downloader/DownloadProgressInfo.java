/* Replacement for the expansion downloader's DownloadProgressInfo. */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
	public long mOverallTotal;
	public long mOverallProgress;
}
