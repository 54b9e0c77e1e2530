/*
 * Stand-in for Google Mobile Ads (an ad service, not served here): the called members only.
 * It serves no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
