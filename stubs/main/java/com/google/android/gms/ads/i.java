// Stand-in for Google Mobile Ads' interstitial, as MainActivity names it (never created there).
package com.google.android.gms.ads;

public class i {
    /** destroy */
    public void a() {
    }

    /** pause */
    public void c() {
    }

    /** resume */
    public void d() {
    }
}
