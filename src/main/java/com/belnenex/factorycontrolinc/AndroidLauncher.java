/*
 * Boots the game on Android. onCreate builds a libGDX configuration with immersive mode, a
 * wakelock and motion sensors off, then starts GameLauncher with an AndroidCallHandler bound to
 * this activity for ads and billing. After that it obtains the Firebase Analytics instance.
 * createAudio replaces the backend's default audio with an Oboe-based implementation.
 */
package com.belnenex.factorycontrolinc;

import android.content.Context;
import android.os.Bundle;

import barsoosayque.libgdxoboe.OboeAudio;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belnenex.factorycontrolinc.gs.AndroidCallHandler;

public class AndroidLauncher extends AndroidApplication {
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useImmersiveMode = true;
		config.useWakelock = true;
		config.useAccelerometer = false;
		config.useCompass = false;
		config.useGyroscope = false;
		config.useRotationVectorSensor = false;
		initialize(new GameLauncher(new AndroidCallHandler(this)), config);

		// Initializing Firebase
		FirebaseAnalytics.getInstance(this);
	}

	@Override
	public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration config) {
		// Sound files are opened through the AssetManager of the context the backend passes in.
		return new OboeAudio(context.getAssets());
	}
}
