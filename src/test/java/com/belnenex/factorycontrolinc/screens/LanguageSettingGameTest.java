package com.belnenex.factorycontrolinc.screens;

import static com.belnenex.factorycontrolinc.TestGame.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.handlers.Handler;
import com.belnenex.factorycontrolinc.handlers.LocalSupport;
import com.belnenex.factorycontrolinc.world.ui.popups.ConfirmUi;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * B7: the language chosen later in the main menu's settings. "No" keeps it; "Yes" stores the new
 * name, which the next start reads, and closing the message ends the app.
 */
public class LanguageSettingGameTest {

    @Test
    public void settingsStoreTheChosenLanguageAndCloseTheGame() throws Exception {
        start();
        Handler handler = com.belnenex.factorycontrolinc.TestGame.handler;
        MainMenu main = handler.screens.mainMenu;
        ConfirmUi confirm = handler.screens.gameWorld.ui.confirmUi;
        waitFor(() -> field(main.menuUi, "clickable"));
        tap(findText(main.stage.getRoot(), "Settings"));
        waitFor(() -> main.settingUi.getStage() != null);
        @SuppressWarnings("unchecked")
        SelectBox<String> box = (SelectBox<String>) find(main.stage.getRoot(), a -> a instanceof SelectBox);

        choose(box, "Français");
        waitFor(() -> confirm.clickable);
        assertNotNull(findText(main.stage.getRoot(), "Change the language to Français?"));
        tap(findText(main.stage.getRoot(), "No"));
        assertEquals(0, (int) call(box::getSelectedIndex));
        assertEquals(0, handler.langIndex);

        choose(box, "Polski");
        waitFor(() -> confirm.clickable);
        tap(findText(main.stage.getRoot(), "Yes"));
        assertEquals(4, handler.langIndex);
        // The running game keeps its English bundle; the message asks for a restart.
        waitFor(() -> confirm.clickable);
        assertNotNull(findText(main.stage.getRoot(), handler.local.get("langChangeMsg")));
        // The next start reads the flushed name and loads the Polish bundle for it.
        Properties stored = new Properties();
        try (InputStream in = new FileInputStream(new File(prefsDir, "game"))) {
            stored.loadFromXML(in);
        }
        assertEquals("Polish", stored.getProperty("language_name"));
        I18NBundle next = I18NBundle.createBundle(Gdx.files.internal("i18n/Local"),
                LocalSupport.locales[LocalSupport.getIndex(stored.getProperty("language_name"))]);
        assertEquals("Dalej", next.get("continue"));

        tap(findText(main.stage.getRoot(), "OK"));
        for (int i = 0; i < 100 && (boolean) field(Gdx.app, "running"); i++)
            sleep(50);
        assertFalse("closing the message ends the game", field(Gdx.app, "running"));
    }

    /** Opens the box's list and taps the named entry, as a player does. */
    private static void choose(SelectBox<String> box, String name) {
        tap(box);
        Vector2 p = call(() -> {
            List<String> list = box.getList();
            int index = list.getItems().indexOf(name, false);
            return list.localToStageCoordinates(new Vector2(list.getWidth() / 2, list.getHeight() - (index + 0.5f) * list.getItemHeight()));
        });
        Stage stage = box.getStage();
        tap(stage, p.x, p.y);
    }
}
