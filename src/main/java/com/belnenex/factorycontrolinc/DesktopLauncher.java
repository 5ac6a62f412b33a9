/*
 * Starts the game in a 1280 by 720 window on the LWJGL3 desktop backend, with a
 * PlatformCallAdapter as the game's platform hook.
 */
package com.belnenex.factorycontrolinc;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.belnenex.factorycontrolinc.handlers.PlatformCallAdapter;

/**
 * Starts the game on desktop, without ads or purchases.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Factory");
		config.setWindowedMode(1280, 720);
		// The Lwjgl3Application constructor runs the game loop on this thread and returns only
		// once the window closes.
		new Lwjgl3Application(new GameLauncher(new PlatformCallAdapter()), config);
	}
}
