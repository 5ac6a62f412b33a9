/*
 * log writes a message under the "FCI" tag and to UiHandler; cLog only writes the tagged message.
 */
package com.belnenex.factorycontrolinc.utils;

import com.badlogic.gdx.Gdx;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;

public final class Log {
    public static void log(String text) {
        Gdx.app.log("FCI", text);
        UiHandler.log(text);
    }

    public static void cLog(String text) {
        Gdx.app.log("FCI", text);
    }
}
