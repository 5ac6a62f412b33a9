package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads' InitializationStatus, which no registry here serves. Its
 * callers read nothing from it.
 */
public interface InitializationStatus {
}
