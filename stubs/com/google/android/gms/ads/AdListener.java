package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which cannot be had here: no ad is
 * ever loaded, so no callback is ever made. Only the member MainActivity calls.
 */
public class AdListener {
    public void c() {
    }
}
