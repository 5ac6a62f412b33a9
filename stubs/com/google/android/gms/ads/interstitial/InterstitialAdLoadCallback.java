package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for Google Mobile Ads' InterstitialAdLoadCallback, which no registry here serves.
 */
public abstract class InterstitialAdLoadCallback {
	public abstract void onAdLoaded(InterstitialAd interstitialAd);

	public abstract void onAdFailedToLoad(LoadAdError loadAdError);
}
