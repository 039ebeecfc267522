// Stand-in for Google Mobile Ads' listener; i() is "loaded".
package com.google.android.gms.ads;

public abstract class AdListener {
    public void i() {
    }
}
