/*
 * Stand-in for Google Play's APK expansion downloader library, which no registry reached here
 * serves: only the members that the app calls. The app's end of the connection to the service.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public interface IStub {
    void connect(Context c);
}
