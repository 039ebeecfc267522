// Stand-in for Google Mobile Ads (not served by Maven Central), under the names the app calls.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public interface OnInitializationCompleteListener {
        void a(Object initializationStatus);
    }

    /** Initialisation: there is nothing to set up, so the listener is told at once. */
    public static void a(Context context, OnInitializationCompleteListener listener) {
        listener.a(null);
    }
}
