/*
 * Queues the game's atlases, sounds and one shader program on a new AssetManager when constructed.
 * Nothing is read from disk until the manager is polled with update, which Handler.loadAssets does
 * each frame. The public path constants double as the keys later passed to the manager's get to
 * fetch each loaded asset.
 */
package com.belnenex.factorycontrolinc.handlers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.ShaderProgramLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class AssetsLoader{

    public static final String gameUi = "atlas/game_ui.atlas";
    public static final String gameSrc = "atlas/game_src.atlas";
    public static final String lightSrc = "atlas/light_src.atlas";

    public static final String click = "sounds/tap_2.mp3";
    public static final String close = "sounds/tap_1.mp3";
    public static final String place = "sounds/place_1.mp3";
    public static final String switchSound = "sounds/switch.mp3";
    public static final String errorBeep = "sounds/error_beep.mp3";
    public static final String beep = "sounds/beep_1.mp3";
    public static final String slideIn = "sounds/slide_in.mp3";

    /**
     * Asset key for the shader, not a file path; the real vertex and fragment files are supplied
     * through the loader parameters in loadShader.
     */
    public static final String noColorShade = "noColorShader";

    public AssetManager manager;


    AssetsLoader(){
        manager = new AssetManager();
        loadAtlas(gameUi);
        loadAtlas(gameSrc);
        loadAtlas(lightSrc);
        loadSound(click);
        loadSound(close);
        loadSound(place);
        loadSound(switchSound);
        loadSound(errorBeep);
        loadSound(beep);
        loadSound(slideIn);
        loadShader();

    }

    private void loadAtlas(String fileName){
        manager.load(fileName, TextureAtlas.class);

    }

    private void loadSound(String fileName){
            manager.load(fileName, Sound.class);

    }
    private void loadShader(){
        ShaderProgramLoader.ShaderProgramParameter params = new ShaderProgramLoader.ShaderProgramParameter();
        params.vertexFile = "shaders/default.vert";
        params.fragmentFile = "shaders/default.frag";
        // Registered under noColorShade, so it must be fetched by that key rather than by either
        // shader file name.
        manager.load(noColorShade, ShaderProgram.class,params);
    }

}
