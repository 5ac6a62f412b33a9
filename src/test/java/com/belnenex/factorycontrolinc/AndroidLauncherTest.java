package com.belnenex.factorycontrolinc;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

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
		AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();

		GameLauncher game = (GameLauncher)launcher.getApplicationListener();
		Field listener = GameLauncher.class.getDeclaredField("platformCallListener");
		listener.setAccessible(true);
		assertTrue(listener.get(game) instanceof AndroidCallHandler);
		assertTrue(launcher.getAudio() instanceof OboeAudio);
	}
}
