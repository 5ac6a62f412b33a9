/*
 * Root libGDX Game. It keeps the platform listener handed over by the launcher, and in create
 * wraps itself and that listener into one Handler, which is given to the first screen, a
 * SplashScreen.
 */
package com.belnenex.factorycontrolinc;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.belnenex.factorycontrolinc.handlers.Handler;
import com.belnenex.factorycontrolinc.handlers.PlatformCallListener;
import com.belnenex.factorycontrolinc.screens.SplashScreen;

public final class GameLauncher extends Game {
	public static final int version = 1;
	private final PlatformCallListener platformCallListener;

	public GameLauncher(PlatformCallListener platformCallListener) {
		this.platformCallListener = platformCallListener;
	}

	@Override
	public void create() {
		// With BACK caught, the key reaches the game's input handling instead of closing the
		// activity.
		Gdx.input.setCatchKey(Input.Keys.BACK,true);//Avoid exit on Back key pressed (only in Android)

		Handler handler = new Handler(this, platformCallListener);
		setScreen(new SplashScreen(handler));
	}

	@Override
	public void dispose() {

	}
}
