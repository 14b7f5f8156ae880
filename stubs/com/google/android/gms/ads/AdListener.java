/*
 * Stand-in: the ad service's listener; a() is called when an ad loads.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** onAdLoaded */
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
