/*
 * Android side of PlatformCallListener: it shows interstitial ads through Google Mobile Ads and
 * hands the ad-removal purchase to BillingService. setup must come first, since it records whether
 * ads are enabled and starts the SDK on a worker thread. A loadAd that arrives during that start
 * is remembered and replayed from the init callback once an AdRequest exists. At most one
 * interstitial is held at a time; showAd displays it, drops it and requests the next one.
 */
package com.belnenex.factorycontrolinc.gs;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.belnenex.factorycontrolinc.AndroidLauncher;
import com.belnenex.factorycontrolinc.handlers.AppCallBackHandler;
import com.belnenex.factorycontrolinc.handlers.PlatformCallListener;

public class AndroidCallHandler implements PlatformCallListener {
	private final AndroidLauncher androidLauncher;
	private InterstitialAd mInterstitialAd;
	/**
	 * initializing covers the SDK start, loading marks a request in flight, loadAd marks a
	 * deferred request, and showAd is the on/off switch checked by every ad method.
	 */
	private boolean initializing, loading, loadAd, showAd;
	private AppCallBackHandler callBackHandler;
	private AdRequest adRequest;

	public AndroidCallHandler(AndroidLauncher androidLauncher) {
		this.androidLauncher = androidLauncher;
	}

	@Override
	public void setCallListener(AppCallBackHandler callBackHandler) {
		this.callBackHandler = callBackHandler;
	}

	@Override
	public void setup(boolean showAd) {
		// The assignment and the test happen together, so passing false skips SDK init and makes
		// later ad calls return early.
		if ((this.showAd = showAd) == false)
			return;

		initializing = true;
		new Thread() {
			@Override
			public void run() {
				MobileAds.initialize(androidLauncher, initializationStatus -> {
					initializing = false;

					// load the very first Ad
					adRequest = new AdRequest.Builder().build();
					if (loadAd) {
						loadAd = false;
						loadAd();
					}
				});
			}
		}.start();
	}

	@Override
	public void setShowAd(boolean showAd) {
		this.showAd = showAd;
	}

	@Override
	public void loadAd() {
		if (!showAd)
			return;

		if (initializing) {
			loadAd = true;
			return;
		}

		// Two loadAd calls before the load callback fires start only one request, because loading
		// stays true until that callback clears it.
		if (!loading && mInterstitialAd == null) {
			loading = true;
			androidLauncher.runOnUiThread(() -> InterstitialAd.load(androidLauncher,
					"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
					adRequest, interstitialAdLoadCallback));
		}
	}

	@Override
	public void showAd() {
		if (!showAd)
			return;
		if (mInterstitialAd == null) {
			loadAd();
			return;
		}
		androidLauncher.runOnUiThread(() -> {
			if (mInterstitialAd == null)
				return;
			mInterstitialAd.show(androidLauncher);
			// Cleared right after showing so the following loadAd passes its null check and
			// fetches a fresh ad.
			mInterstitialAd = null;
			loadAd();
		});
	}

	@Override
	public void purchaseRemoveAds(boolean restore) {
		// Each call builds a new BillingService, so its billing client and product details are not
		// reused by the next purchase.
		BillingService billingService = new BillingService(androidLauncher, callBackHandler);
		billingService.initiatePurchase(restore);
	}

	final InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
		@Override
		public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
			mInterstitialAd = null;
			loading = false;
		}

		@Override
		public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
			mInterstitialAd = interstitialAd;
			loading = false;
		}
	};
}
