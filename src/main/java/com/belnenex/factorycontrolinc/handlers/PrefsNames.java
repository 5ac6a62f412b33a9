/*
 * Key strings for the game's Preferences store, kept in one place so readers and writers use the
 * same names. Handler reads showAds, firstOpen, showFps, playerId and languageName, and
 * SoundHandler reads volume and vibration.
 */
package com.belnenex.factorycontrolinc.handlers;

public class PrefsNames{
    public static final String firstOpen = "first_open";
    public static final String volume = "volume";
    public static final String firstTime = "first_time";

    public static final String showRateBtn = "show_rate_btn";
    public static final String nextRatingTime = "next_rating_time";
    public static final String showAds = "show_ads";
    public static final String floorColor_r = "floor_color_r";
    public static final String floorColor_g = "floor_color_g";
    public static final String floorColor_b = "floor_color_b";
    public static final String floorType = "floor_draw_type";
    public static final String floorLight = "floor_light_intensity";
    public static final String lightOverlay = "light_overlay";
    public static final String languageName = "language_name";
    public static final String vibration = "vibration";
    /**
     * Stored as an int; 0 means no id yet, and Handler then generates and saves one.
     */
    public static final String playerId = "player_id";
    public static final String showFps = "show_fps";
}
