package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads), which cannot be had here: the two
 * banner sizes MainActivity names.
 */
public class AdSize {
    public static final AdSize c = new AdSize();
    public static final AdSize g = new AdSize();
}
