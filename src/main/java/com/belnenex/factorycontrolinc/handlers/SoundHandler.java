/*
 * Plays the game's UI sounds from already loaded assets, each at the current volume times its own
 * factor, and vibrates the device for some of them. Volume and vibration are read from preferences
 * at construction, so assets must be loaded and preferences open first. The setters change them
 * only in memory.
 */
package com.belnenex.factorycontrolinc.handlers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.TimeUtils;

public class SoundHandler{

    private final Sound click;
    private final Sound closeSound;
    private final Sound place;
    private final Sound switchSound;
    private final Sound errorBeep;
    private final Sound beep;
    private final Sound slideIn;
    public boolean vibrationOn;
    private float volume;
    /**
     * True only when volume is above zero; each play call checks it first.
     */
    private boolean soundOn;

    /**
     * Earliest time in milliseconds at which slider may play again.
     */
    private long sliderTime;


    public SoundHandler(Handler handler){
        AssetManager assets = handler.assets;

        setVolume(handler.preferences.getFloat(PrefsNames.volume, 0.5f));
        vibrationOn = handler.preferences.getBoolean(PrefsNames.vibration,true);

        // Fetched by the same keys AssetsLoader queued them under.
        click = assets.get(AssetsLoader.click);
        closeSound = assets.get(AssetsLoader.close);
        place = assets.get(AssetsLoader.place);
        switchSound = assets.get(AssetsLoader.switchSound);
        errorBeep = assets.get(AssetsLoader.errorBeep);
        beep = assets.get(AssetsLoader.beep);
        slideIn = assets.get(AssetsLoader.slideIn);


    }
    public void setVibrationOn(boolean vibrationOn){
        this.vibrationOn = vibrationOn;
    }

    /**
     * No clamping is applied: any positive value turns sound on, and 0 or less mutes it.
     */
    public void setVolume(float volume){
        this.volume = volume;
        soundOn = volume>0;
    }
    public float getVolume(){
        return volume;
    }

    public void click(){
        if(soundOn){
            click.play(volume);
        }
        if(vibrationOn)Gdx.input.vibrate(Input.VibrationType.MEDIUM);

    }
    /**
     * Reuses the click sound at half volume.
     */
    public void open(){
        if(soundOn){
            click.play(volume * 0.5f);
        }

        if(vibrationOn) Gdx.input.vibrate(Input.VibrationType.MEDIUM);

    }
    public void close(){
        if(soundOn){
            closeSound.play(volume);
        }
        if(vibrationOn)Gdx.input.vibrate(Input.VibrationType.MEDIUM);

    }
    public void place(){
        if(soundOn){
            place.play(volume * 0.5f);
        }
        if(vibrationOn)Gdx.input.vibrate(Input.VibrationType.MEDIUM);

    }

    /**
     * switchSound, errorBeep and slideIn play with no vibration.
     */
    public void switchSound(){
        if(soundOn){
            switchSound.play(volume * 0.5f);
        }
    }
    public void errorBeep(){
        if(soundOn){
            errorBeep.play(volume * 0.3f);
        }
    }
    /**
     * The only effect that uses heavy vibration.
     */
    public void beep(){
        if(soundOn){
            beep.play(volume);
        }
        if(vibrationOn)Gdx.input.vibrate(Input.VibrationType.HEAVY);

    }
    public void slideIn(){
        if(soundOn){
            slideIn.play(volume * 0.7f);
        }
    }

    /**
     * Limits slider feedback to once per 50 ms; calls at 0, 30 and 60 ms play only at 0 and 60.
     * Vibration sits inside the sound check, so nothing vibrates here while sound is off.
     */
    public void slider(){
        long now = TimeUtils.millis();
        if(soundOn && now>=sliderTime){
            sliderTime = now + 50;
            click.play(volume * 0.5f);
            if(vibrationOn)Gdx.input.vibrate(Input.VibrationType.MEDIUM);

        }
    }

}
