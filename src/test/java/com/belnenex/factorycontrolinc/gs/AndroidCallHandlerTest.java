package com.belnenex.factorycontrolinc.gs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.belnenex.factorycontrolinc.AndroidLauncher;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * The ad rules. The ads stand-in answers on the main looper, which runs here only when a test
 * lets it.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidCallHandlerTest {
	private AndroidCallHandler ads;

	@Before
	public void start() {
		InterstitialAd.loads = InterstitialAd.shows = 0;
		ads = new AndroidCallHandler(Robolectric.buildActivity(AndroidLauncher.class).setup().get());
	}

	/**
	 * Runs the main looper's tasks one at a time until the answer to initialisation, which the
	 * SDK's worker thread posts, has started the load asked for meanwhile.
	 */
	private void endInitialisation() throws InterruptedException {
		ShadowLooper main = shadowOf(getMainLooper());
		for (int i = 0; i < 500 && InterstitialAd.loads == 0; i++) {
			if (main.isIdle())
				Thread.sleep(10);
			else
				main.runOneTask();
		}
	}

	@Test
	public void nothingHappensWhileAdsAreOff() {
		ads.setup(false);
		ads.loadAd();
		ads.showAd();
		shadowOf(getMainLooper()).idle();

		assertEquals(0, InterstitialAd.loads);
		assertEquals(0, InterstitialAd.shows);
	}

	@Test
	public void aLoadAskedForDuringInitialisationRunsOnceItEnds() throws InterruptedException {
		ads.setup(true);
		ads.loadAd();
		assertEquals(0, InterstitialAd.loads);

		endInitialisation();
		assertEquals(1, InterstitialAd.loads);
	}

	@Test
	public void loadsDoNotOverlap() throws InterruptedException {
		ads.setup(true);
		ads.loadAd();
		endInitialisation();
		ads.loadAd();
		ads.showAd();

		assertEquals(1, InterstitialAd.loads);
		assertEquals(0, InterstitialAd.shows);
	}

	@Test
	public void aShownAdIsDroppedAndTheNextOneLoaded() throws InterruptedException {
		ads.setup(true);
		ads.loadAd();
		endInitialisation();
		shadowOf(getMainLooper()).idle();
		ads.showAd();
		ads.showAd();

		assertEquals(1, InterstitialAd.shows);
		assertEquals(2, InterstitialAd.loads);
	}
}
