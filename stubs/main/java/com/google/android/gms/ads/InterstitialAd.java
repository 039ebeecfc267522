// Stand-in for Google Mobile Ads' interstitial, as MainActivity names it (never created there).
package com.google.android.gms.ads;

public class InterstitialAd {
    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
