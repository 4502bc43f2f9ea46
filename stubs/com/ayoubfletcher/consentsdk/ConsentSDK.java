// Stand-in for the ad consent helper ConsentSDK: the ad service it asks for can't be had here.
package com.ayoubfletcher.consentsdk;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {
    public static AdRequest getAdRequest(Activity activity) {
        return new AdRequest();
    }
}
