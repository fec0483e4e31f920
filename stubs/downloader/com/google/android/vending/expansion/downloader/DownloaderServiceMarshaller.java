/*
 * Stand-in for Google Play's APK expansion downloader library, which no registry reached here
 * serves: only the members that the app calls. Turns the service's Messenger into the
 * IDownloaderService that the app calls.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
    static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 1;

    public static IDownloaderService CreateProxy(final Messenger msg) {
        return new IDownloaderService() {
            @Override
            public void requestContinueDownload() {
                try {
                    msg.send(Message.obtain(null, MSG_REQUEST_CONTINUE_DOWNLOAD));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
