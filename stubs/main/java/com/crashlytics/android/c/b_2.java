// Stand-in for Crashlytics Answers: x() is the instance, z(event) records an event; here it logs.
package com.crashlytics.android.c;

import android.util.Log;

public class b_2 {
    private static final b_2 instance = new b_2();

    public static b_2 x() {
        return instance;
    }

    public void z(m event) {
        Log.i("Answers", event.toString());
    }
}
