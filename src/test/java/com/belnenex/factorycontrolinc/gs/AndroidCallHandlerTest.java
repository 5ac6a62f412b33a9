package com.belnenex.factorycontrolinc.gs;

import static android.os.Looper.getMainLooper;
import static com.belnenex.factorycontrolinc.TestGame.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.belnenex.factorycontrolinc.AndroidLauncher;

/**
 * The ad rules, read from the handler's own state: its loaded ad and whether a load runs. The ads
 * stand-in answers on the main looper, which runs here only when a test lets it.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidCallHandlerTest {
	private AndroidCallHandler ads;

	@Before
	public void start() {
		ads = new AndroidCallHandler(Robolectric.buildActivity(AndroidLauncher.class).setup().get());
	}

	/**
	 * Runs the main looper's tasks one at a time until the answer to initialisation, which the
	 * SDK's worker thread posts, has started the load asked for meanwhile.
	 */
	private void endInitialisation() throws Exception {
		ShadowLooper main = shadowOf(getMainLooper());
		for (int i = 0; i < 500 && !(boolean) field(ads, "loading"); i++) {
			if (main.isIdle())
				Thread.sleep(10);
			else
				main.runOneTask();
		}
	}

	@Test
	public void nothingHappensWhileAdsAreOff() throws Exception {
		ads.setup(false);
		ads.loadAd();
		ads.showAd();
		shadowOf(getMainLooper()).idle();

		assertEquals(false, field(ads, "initializing"));
		assertEquals(false, field(ads, "loading"));
		assertNull(field(ads, "mInterstitialAd"));
	}

	@Test
	public void aLoadAskedForDuringInitialisationRunsOnceItEnds() throws Exception {
		ads.setup(true);
		ads.loadAd();
		assertEquals(true, field(ads, "loadAd"));
		assertEquals(false, field(ads, "loading"));

		endInitialisation();
		assertEquals(true, field(ads, "loading"));
		assertEquals(false, field(ads, "loadAd"));
	}

	@Test
	public void loadsDoNotOverlap() throws Exception {
		ads.setup(true);
		ads.loadAd();
		endInitialisation();
		ads.loadAd();
		ads.showAd();
		ShadowLooper main = shadowOf(getMainLooper());
		main.runOneTask();

		assertNotNull(field(ads, "mInterstitialAd"));
		assertTrue("a second load answered", main.isIdle());
	}

	@Test
	public void aShownAdIsDroppedAndTheNextOneLoaded() throws Exception {
		ads.setup(true);
		ads.loadAd();
		endInitialisation();
		shadowOf(getMainLooper()).idle();
		ads.showAd();

		assertNull(field(ads, "mInterstitialAd"));
		assertEquals(true, field(ads, "loading"));
		shadowOf(getMainLooper()).idle();
		assertNotNull(field(ads, "mInterstitialAd"));
	}

	@Test
	public void twoShowsFromTheGameThreadShowTheAdOnce() throws Exception {
		ads.setup(true);
		ads.loadAd();
		endInitialisation();
		shadowOf(getMainLooper()).idle();
		Thread game = new Thread(() -> {
			ads.showAd();
			ads.showAd();
		});
		game.start();
		game.join();
		shadowOf(getMainLooper()).idle();
		assertNotNull(field(ads, "mInterstitialAd"));
	}
}
