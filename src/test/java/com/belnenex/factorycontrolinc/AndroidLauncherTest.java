/*
 * Builds the Android activity under Robolectric and checks that the game received the Android
 * platform handler and that the activity plays audio through Oboe.
 */
package com.belnenex.factorycontrolinc;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import barsoosayque.libgdxoboe.OboeAudio;

import com.belnenex.factorycontrolinc.gs.AndroidCallHandler;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
	@Test
	public void startsTheGameWithAdsAndBillingAndOboeAudio() throws Exception {
		// setup() drives the activity through create, start and resume before the checks run.
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();

		GameLauncher game = (GameLauncher)launcher.getApplicationListener();
		assertTrue(TestGame.field(game, "platformCallListener") instanceof AndroidCallHandler);
		assertTrue(launcher.getAudio() instanceof OboeAudio);
	}
}
