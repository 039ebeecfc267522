// Stand-in for Google Mobile Ads' request; Builder.c() builds it.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public AdRequest c() {
            return new AdRequest();
        }
    }
}
