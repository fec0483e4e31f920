/*
 * Stand-in for Google Play's APK expansion downloader library, which no registry reached here
 * serves: only the members that the app calls. What the app may ask of the download service.
 */
package com.google.android.vending.expansion.downloader;

public interface IDownloaderService {
    void requestContinueDownload();
}
