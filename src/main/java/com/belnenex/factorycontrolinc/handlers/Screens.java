/*
 * Owns the main menu and game world screens. The constructor needs the handler's skin and builds
 * the menu. loadGameScreen must run before postLoad, because postLoad uses the game world.
 */
package com.belnenex.factorycontrolinc.handlers;

import com.belnenex.factorycontrolinc.screens.MainMenu;
import com.belnenex.factorycontrolinc.world.GameWorld;

public class Screens{
    public MainMenu mainMenu;
    public GameWorld gameWorld;

    Handler handler;

    Screens(Handler handler){
        this.handler = handler;
        // Gives the digits equal widths so changing numbers don't shift the surrounding text.
        handler.skin.getFont("font_32").setFixedWidthGlyphs("01234567890");
        handler.skin.getFont("font_shadow").setFixedWidthGlyphs("01234567890");
        mainMenu = new MainMenu(handler);

    }
    void loadGameScreen(){
        gameWorld = new GameWorld(handler);

    }
    void postLoad(){
        gameWorld.postLoad();
    }
}
