/*
 * Stand-in for Google Play's APK expansion downloader library, which no registry reached here
 * serves: only the members that the app calls. Connecting starts the download service, which
 * fetches the expansion file only after Google Play's licence check. That check is not rebuilt:
 * here it always refuses, so the start and every continue request end as
 * STATE_FAILED_UNLICENSED.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {

    public static IStub CreateStub(final IDownloaderClient client) {
        return new IStub() {
            @Override
            public void connect(Context c) {
                final Handler service = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (!isLicensed()) {
                            client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
                        }
                    }
                };
                service.post(new Runnable() {
                    @Override
                    public void run() {
                        client.onServiceConnected(new Messenger(service));
                    }
                });
                service.sendEmptyMessage(DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD);
            }
        };
    }

    // Google Play's licence server is not rebuilt: the check always refuses.
    private static boolean isLicensed() {
        return false;
    }
}
