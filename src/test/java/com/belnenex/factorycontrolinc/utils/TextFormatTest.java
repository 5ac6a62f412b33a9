/*
 * Checks TextFormat's number grouping, clock and seconds text, power text and the filter on typed
 * characters. The grouping separator is static state taken from the default locale when
 * setSeparator runs, so tests that change the locale call it afterward, and the @After step
 * restores both.
 */
package com.belnenex.factorycontrolinc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

public class TextFormatTest {
    /**
     * JUnit builds a new instance for each test, so this holds the locale in force before that
     * test changed it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
        TextFormat.setSeparator();
    }

    @Test
    public void groupsDigitsAndKeepsTheMinusSign() {
        Locale.setDefault(Locale.ENGLISH);
        TextFormat.setSeparator();
        assertEquals("0", TextFormat.addComa(0).toString());
        assertEquals("999", TextFormat.addComa(999).toString());
        // Groups of three count from the right: 9820 becomes 9,820 and 1234567 becomes 1,234,567;
        // three digits or fewer, negative or not, get no separator.
        assertEquals("9,820", TextFormat.addComa(9820).toString());
        assertEquals("1,234,567", TextFormat.addComa(1234567).toString());
        assertEquals("-100,000", TextFormat.addComa(-100000).toString());
        assertEquals("-999", TextFormat.addComa(-999).toString());
    }

    @Test
    public void separatorFollowsTheLocaleAndStaysDrawable() {
        Locale.setDefault(Locale.GERMAN);
        TextFormat.setSeparator();
        assertEquals("9.820", TextFormat.addComa(9820).toString());
        Locale.setDefault(Locale.FRENCH); // a narrow no-break space, which the fonts lack
        TextFormat.setSeparator();
        assertEquals("9 820", TextFormat.addComa(9820).toString());
    }

    @Test
    public void scratchBuilderIsNotTheNumberBuffer() {
        // Had addComa written into pSb, the slash put there first would be lost; the result shows
        // the two buffers are separate.
        assertEquals("/1,500", TextFormat.pSb.clearAppend("/").append(TextFormat.addComa(1500)).toString());
    }

    @Test
    public void clockWithAndWithoutHours() {
        // Times are in frames at 60 per second: (3600 + 61) * 60 is one hour, one minute and one
        // second, and 72000 is 1200 seconds, or 20 minutes.
        assertEquals("0:00:00", TextFormat.formatTime(0, true).toString());
        assertEquals("1:01:01", TextFormat.formatTime((3600 + 61) * 60, true).toString());
        assertEquals("0:20:00", TextFormat.formatTime(72000, true).toString());
        // Without hours the minutes run past 59, so 75 minutes and 9 seconds read 75:09.
        assertEquals("75:09", TextFormat.formatTime((75 * 60 + 9) * 60, false).toString());
        // getTime shows only hours and minutes, dropping the 59 seconds instead of rounding up.
        assertEquals("02 : 05", TextFormat.getTime((2 * 3600 + 5 * 60 + 59) * 60).toString());
    }

    @Test
    public void secondsKeepUpToTwoDecimals() {
        // 128 frames are 2.1333 seconds, shown to two decimals as 2.13; trailing zeros go, so 120
        // gives 2s and 90 gives 1.5s.
        assertEquals("2.13s", TextFormat.getSecond(128).toString());
        assertEquals("2s", TextFormat.getSecond(120).toString());
        assertEquals("0.25s", TextFormat.getSecond(15).toString());
        assertEquals("1.5s", TextFormat.getSecond(90).toString());
    }

    @Test
    public void powerIsShownPerSecond() {
        Locale.setDefault(Locale.ENGLISH);
        TextFormat.setSeparator();
        assertEquals("0 [ORANGE]U[SKY]/s[]", TextFormat.getPower(0).toString());
        // getPowerSecond scales by 60, so 20 shows as 1,200; the bracketed tags are libGDX colour
        // markup.
        assertEquals("1,200 [ORANGE]U[SKY]/s[]", TextFormat.getPowerSecond(20).toString());
    }

    @Test
    public void typedTextRefusesFormSeparatorsAndUnknownGlyphs() {
        assertTrue(TextFormat.checkCharAllowed('a'));
        assertTrue(TextFormat.checkCharAllowed('ł'));
        assertTrue(TextFormat.checkCharAllowed(' '));
        // Characters used in form encoding, such as & = % +, are refused, and so is a CJK
        // character the fonts cannot draw.
        assertFalse(TextFormat.checkCharAllowed('&'));
        assertFalse(TextFormat.checkCharAllowed('='));
        assertFalse(TextFormat.checkCharAllowed('%'));
        assertFalse(TextFormat.checkCharAllowed('+'));
        assertFalse(TextFormat.checkCharAllowed('\u4e2d'));
    }
}
