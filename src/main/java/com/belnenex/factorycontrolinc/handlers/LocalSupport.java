/*
 * Keeps three parallel arrays indexed by language: the name stored in preferences, the name shown
 * to players, and the Locale used to load the bundle. getIndex returns the index of a stored name,
 * or -1 for null or an unknown name.
 */
package com.belnenex.factorycontrolinc.handlers;

import java.util.Locale;

public class LocalSupport{

    public static final String[] languages = {"English", "French","German","Italian","Polish","Portuguese","Spanish"};
    public static final String[] langNames = {"English","Français","Deutsch","Italiano","Polski","Português","Español"};

    public static final Locale[] locales = {Locale.ENGLISH, Locale.FRENCH, Locale.GERMAN, Locale.ITALIAN, new Locale("pl"), new Locale("pt_br"), new Locale("es")};



    public static int getIndex(String name){
        if(name == null) return -1;

        for(int i=0; i < languages.length; i++){
            if(name.equals(languages[i])) return i;
        }
        return -1;
    }
}
