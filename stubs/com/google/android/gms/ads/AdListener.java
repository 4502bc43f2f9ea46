// Stand-in for the ad service's AdListener: the ad service can't be had here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
