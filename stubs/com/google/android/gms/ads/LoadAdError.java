package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' LoadAdError, which no registry here serves. Its callers read
 * nothing from it.
 */
public class LoadAdError {
}
