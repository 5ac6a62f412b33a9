/*
 * Drives a new Easy game through the whole tutorial as a player would, then checks what the
 * tutorial leaves behind. The test starts the game with an adapter that counts ad calls and waits
 * for the welcome text. It then calls step() until the world drops its tutorialUi, and fails if
 * 300 seconds of wall time pass first. step() reads the tutorial UI's private fields to pick the
 * next visible target: it taps it, passes a drag step to dragAsShown(), or lets the stage's
 * actions run. Afterwards the saved world file is read back and compared with the live data.
 */
package com.belnenex.factorycontrolinc.world;

import static com.belnenex.factorycontrolinc.TestGame.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.DataInput;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.handlers.PlatformCallAdapter;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.ui.TutorialUi;

import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

/**
 * A first game runs the guided tutorial (Tut_Local) through every step a player is shown, to
 * its end; no autosave comes while it runs.
 */
public class TutorialGameTest {
    /**
     * Counts of showAd and loadAd calls made through the adapter over the whole run; the test
     * expects none shown and exactly one loaded.
     */
    private static int adsShown, adsLoaded;
    /**
     * Set by step() when the skip button is on the stage and visible; the test requires this to
     * happen at least once.
     */
    private static boolean skipOffered;

    @Test
    public void firstGameRunsTutorialToItsEnd() throws Exception {
        // Only the two ad calls are overridden, so every other platform call keeps the adapter's
        // own behaviour.
        start(false, new PlatformCallAdapter() {
            @Override
            public void showAd() {
                adsShown++;
            }

            @Override
            public void loadAd() {
                adsLoaded++;
            }
        });
        GameWorld world = handler.screens.gameWorld;
        NewGame.start("Easy");
        assertTrue(world.tutorialOn);
        I18NBundle tutLocal = call(() -> I18NBundle.createBundle(Gdx.files.internal("i18n/Tut_Local"), Locale.ENGLISH));
        // The first private label holds the step text; waiting for the wel_1 entry of the English
        // bundle makes sure the tutorial has begun before any step is taken.
        Label welcome = call(() -> ((Label[]) field(world.ui.tutorialUi, "labels"))[0]);
        waitFor(() -> tutLocal.get("wel_1").contentEquals(welcome.getText()));

        // When the 300,000 ms limit passes, the assertion message names the tutorial's
        // secondIndex, the step where progress stopped.
        long end = System.currentTimeMillis() + 300_000;
        TutorialUi tut;
        while ((tut = call(() -> world.ui.tutorialUi)) != null) {
            assertTrue("the tutorial stopped at step " + field(tut, "secondIndex"), System.currentTimeMillis() < end);
            step(world, tut);
        }
        assertFalse(world.tutorialOn);
        assertTrue(skipOffered);
        // The default of true in getBoolean means a key that was never written also fails this
        // check.
        assertFalse(call(() -> handler.preferences.getBoolean("first_time", true)));
        assertEquals(0, adsShown);
        assertEquals(1, adsLoaded);

        // the end of the tutorial saves the factory it built
        waitFor(() -> world.running);
        // The file named by the live world's fileName is read back with DataReader into a fresh
        // WorldData.
        WorldData saved = new WorldData();
        try (FileInputStream in = new FileInputStream(new File(gameData, world.data.fileName))) {
            new DataReader().init(saved, new DataInput(in));
        }
        // The block count must match the live world. The other checks set floors: more than 20
        // blocks, exactly one research done, and game time past 21600, which step() passes while
        // research runs.
        assertEquals(world.data.blocks.size, saved.blocks.size);
        assertTrue(saved.blocks.size > 20);
        assertEquals(1, saved.rcData.researchesDoneIndex.length);
        assertTrue(saved.gameTime > 21600);
    }

    /** Does what the tutorial asks next as a player would, or lets its time pass. */
    private static void step(GameWorld world, TutorialUi tut) {
        // All private fields are read inside one call; it returns the actor to act on, or null
        // after letting time pass.
        Actor next = call(() -> {
            // only the build-tools part at the end can be skipped
            Actor skip = field(tut, "skipBtn");
            if (skip.hasParent() && skip.isVisible()) {
                assertTrue(field(tut, "activeEditMode"));
                skipOffered = true;
            }
            // A drag step has edit mode set, edit index 0 and the hand indicator visible; the
            // indicator itself is returned as a marker for dragAsShown.
            if ((int) field(tut, "editMode") != 0 && (int) field(tut, "editModeIndex") == 0
                    && ((Actor) field(tut, "tapIndicator")).isVisible())
                return field(tut, "tapIndicator");
            if (field(tut, "watchForResearchCompletion")) {
                // the research runs on the factory's output while time passes, past the autosave time
                int until = Math.max(world.data.gameTime + 1200, 21660);
                while (world.data.gameTime < until)
                    world.update();
            }
            Actor selected = field(tut, "selected"), btn = field(tut, "btn"), dir = field(tut, "dirImg");
            // Targets are tried in order: the direction image, then the selected actor unless it
            // is named "0" or its alpha is below 1, then the button. Each needs tut.clickable.
            if (tut.clickable && dir.isVisible())
                return dir;
            if (tut.clickable && selected.isVisible() && !"0".equals(selected.getName()) && selected.getColor().a >= 1)
                return selected;
            if (tut.clickable && btn.isVisible() && btn.getColor().a >= 1)
                return btn;
            // nothing to do yet: the tutorial's own delays pass
            for (int i = 0; i < 10; i++)
                world.ui.stage.act(1 / 30f);
            return null;
        });
        if (next == null)
            return;
        // The indicator is matched by identity, since it is the marker returned above.
        if (next == call(() -> field(tut, "tapIndicator"))) {
            dragAsShown(tut);
            return;
        }
        String name = call(next::getName);
        tap(next);
        // the building popups and the module picker open on a double tap
        if (name.equals("103") || name.equals("105"))
            tap(next);
    }

    /** Long-presses where the tutorial's hand points, drags as far as it shows and lets go. */
    private static void dragAsShown(TutorialUi tut) {
        Actor selected = call(() -> field(tut, "selected"));
        Object hand = call(() -> field(tut, "tapIndicator"));
        // Both points start from the selected actor's centre in screen coordinates; the end is
        // shifted by the indicator's dragX and dragY.
        Vector2 from = call(() -> selected.getStage().stageToScreenCoordinates(
                new Vector2(selected.getX(Align.center), selected.getY(Align.center))));
        Vector2 to = call(() -> selected.getStage().stageToScreenCoordinates(
                new Vector2(selected.getX(Align.center) + (float) field(hand, "dragX"),
                        selected.getY(Align.center) + (float) field(hand, "dragY"))));
        run(() -> Gdx.input.getInputProcessor().touchDown((int) from.x, (int) from.y, 0, Input.Buttons.LEFT));
        // Holding the press for 700 ms before any movement makes it a long press, not a tap.
        sleep(700);
        for (int i = 1; i <= 10; i++) {
            // The drag moves in ten equal steps, t = 0.1 to 1.0, so the last touchDragged lands on
            // the point where touchUp is sent; from x 100 to x 300 it gives 120, 140 and so on up
            // to 300.
            float t = i / 10f;
            run(() -> Gdx.input.getInputProcessor().touchDragged((int) (from.x + (to.x - from.x) * t),
                    (int) (from.y + (to.y - from.y) * t), 0));
        }
        run(() -> Gdx.input.getInputProcessor().touchUp((int) to.x, (int) to.y, 0, Input.Buttons.LEFT));
    }
}
