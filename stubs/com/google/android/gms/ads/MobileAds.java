/* Stand-in for the Google Mobile Ads service, which cannot be had here: no ad is ever served. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
