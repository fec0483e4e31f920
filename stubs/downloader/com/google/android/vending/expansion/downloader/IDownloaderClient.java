/*
 * Stand-in for Google Play's APK expansion downloader library, which no registry reached here
 * serves: only the members that the app calls. The download service's callbacks to the app.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    int STATE_COMPLETED = 5;
    int STATE_FAILED_UNLICENSED = 15;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);
}
