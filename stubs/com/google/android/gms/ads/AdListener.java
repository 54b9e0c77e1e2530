/*
 * Stand-in for Google Mobile Ads (an ad service, not served here): the called members only.
 * The stand-in AdView loads no ad, so onAdLoaded is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
