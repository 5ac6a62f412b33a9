/*
 * Starts the game through TestGame with a plain PlatformCallAdapter and walks the first-start flow
 * on screen. It waits for the language screen, checks that a nonzero player id is stored, picks
 * German, and then continues past the privacy policy to the main menu. Game-side values are read
 * through call(), and the last check reads the preferences again through Gdx to see that the
 * player id outlived the first start unchanged.
 */
package com.belnenex.factorycontrolinc.screens;

import static com.belnenex.factorycontrolinc.TestGame.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.belnenex.factorycontrolinc.handlers.Handler;

import org.junit.Test;

/** The first start loads, asks for a language, shows the privacy policy once, then the menu. */
public class FirstStartGameTest {

    @Test
    public void firstStartChoosesLanguageAcceptsPolicyAndKeepsPlayerId() throws Exception {
        start(true, new com.belnenex.factorycontrolinc.handlers.PlatformCallAdapter());
        Handler handler = com.belnenex.factorycontrolinc.TestGame.handler;
        // The language screen is created some time after start, so its field is polled with a
        // longer limit before it is read.
        waitFor(() -> field(launcher.getScreen(), "languageSelectScreen") != null, 120);
        Object languageScreen = call(() -> field(launcher.getScreen(), "languageSelectScreen"));
        Stage languageStage = field(languageScreen, "stage");

        // Zero is the default passed to getInteger, so a nonzero result shows that an id was
        // generated and stored, and the handler must hold the same one.
        int playerId = call(() -> handler.preferences.getInteger("player_id", 0));
        assertNotEquals(0, playerId);
        assertEquals(playerId, handler.playerId);

        tap(findText(languageStage.getRoot(), "Deutsch"));
        tap(findText(languageStage.getRoot(), "Select"));
        waitFor(() -> launcher.getScreen() instanceof PrivacyPolicyScreen, 60);
        assertEquals("German", call(() -> handler.preferences.getString("language_name")));
        // Index 2 is the German entry, the same index the settings test selects for Deutsch.
        assertEquals(2, handler.langIndex);
        assertEquals("de", handler.local.getLocale().getLanguage());

        Stage policyStage = call(() -> field(launcher.getScreen(), "stage"));
        // Once the locale has switched, the policy button shows the German text.
        tap(findText(policyStage.getRoot(), "Weiter")); // the German bundle's continue
        waitFor(() -> launcher.getScreen() == handler.screens.mainMenu);
        assertFalse(call(() -> handler.preferences.getBoolean("first_open", true)));
        // The id is read through Gdx under the name "game" to check that it was kept after the
        // policy was accepted.
        assertEquals(playerId, (int) call(() -> Gdx.app.getPreferences("game").getInteger("player_id")));
    }
}
