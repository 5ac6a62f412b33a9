package com.belnenex.factorycontrolinc.utils;

import java.text.DecimalFormatSymbols;

/**
 * Number, time and power texts of the UI. Game time is counted in ticks, 60 per second. The
 * returned builders are reused by the next call of the same kind, so callers copy them at once.
 */
public final class TextFormat {
    /** Scratch builder for callers; addComa never writes into it. */
    public static final StringBuilderX pSb = new StringBuilderX(32);

    /** The characters the game fonts draw: Latin letters with the accents of the seven languages. */
    public static final char[] fontChars = (" !\"#$%&'()*+,-./0123456789:;<=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\]^_`abcdefghijklmnopqrstuvwxyz{|}~"
            + "¡ª«º»¿ÀÁÂÃÄÇÈÉÊËÌÍÎÏÑÒÓÔÕÖÙÚÛÜàáâãäçèéêëìíîïñòóôõöùúûüÿŒœŸÆæĄąĆćĘęŁłŃńŚśŹźŻż€").toCharArray();

    private static final StringBuilderX numberSb = new StringBuilderX(16);
    private static final StringBuilderX timeSb = new StringBuilderX(16);
    private static final StringBuilderX powerSb = new StringBuilderX(32);
    private static char separator = ',';

    /** Takes the grouping separator of the device's locale; one the fonts lack becomes a space. */
    public static void setSeparator(){
        separator = DecimalFormatSymbols.getInstance().getGroupingSeparator();
        if(!isFontChar(separator))
            separator = ' ';
    }

    /** The value with its digits grouped in threes: 1234567 gives "1,234,567", -9820 gives "-9,820". */
    public static StringBuilderX addComa(int v){
        numberSb.clearAppend(v);
        int end = numberSb.length();
        int start = v < 0 ? 1 : 0;
        for(int i = end - 3; i > start; i -= 3)
            numberSb.insert(i, separator);
        return numberSb;
    }

    /** A clock of ticks / 60 seconds: "H:MM:SS", or "MM:SS" without hours. */
    public static StringBuilderX formatTime(int ticks, boolean drawHour){
        int seconds = ticks / 60;
        int minutes = seconds / 60;
        timeSb.setLength(0);
        if(drawHour){
            timeSb.append(minutes / 60).append(':');
            minutes %= 60;
        }
        appendTwoDigits(timeSb, minutes).append(':');
        return appendTwoDigits(timeSb, seconds % 60);
    }

    /** Total play time in hours and minutes: "HH : MM". */
    public static StringBuilderX getTime(int ticks){
        int minutes = ticks / 3600;
        timeSb.setLength(0);
        appendTwoDigits(timeSb, minutes / 60).append(" : ");
        return appendTwoDigits(timeSb, minutes % 60);
    }

    /** Seconds with up to two decimals: 128 ticks give "2.13s", 120 give "2s". */
    public static StringBuilderX getSecond(int ticks){
        int hundredths = Math.round(ticks * 100 / 60f);
        timeSb.clearAppend(hundredths / 100);
        int fraction = hundredths % 100;
        if(fraction != 0){
            timeSb.append('.').append(fraction / 10);
            if(fraction % 10 != 0)
                timeSb.append(fraction % 10);
        }
        timeSb.append('s');
        return timeSb;
    }

    /** Power units per second. */
    public static StringBuilderX getPower(int perSecond){
        powerSb.clearAppend(addComa(perSecond)).append(" [ORANGE]U[SKY]/s[]");
        return powerSb;
    }

    /** Power units per tick, shown per second. */
    public static StringBuilderX getPowerSecond(int perTick){
        return getPower(perTick * 60);
    }

    /** Whether a typed character may go into a name or a feedback text, which are sent unencoded. */
    public static boolean checkCharAllowed(char c){
        return c != '&' && c != '=' && c != '%' && c != '+' && isFontChar(c);
    }

    private static boolean isFontChar(char c){
        for(char f : fontChars){
            if(f == c)
                return true;
        }
        return false;
    }

    private static StringBuilderX appendTwoDigits(StringBuilderX sb, int v){
        if(v < 10)
            sb.append('0');
        sb.append(v);
        return sb;
    }
}
