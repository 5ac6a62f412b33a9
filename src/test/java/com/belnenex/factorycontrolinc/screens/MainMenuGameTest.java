/*
 * Runs one game session for the whole class and checks the main menu's handling of saves end to
 * end: creating two games, continuing, listing, loading, deleting, and loading a slot whose file
 * is gone. The tests share static fields and the save folder, so name ordering runs them in
 * sequence, and each one relies on what the earlier ones left behind: two saves, with the hard
 * game listed first. The helpers drive the UI by tapping found text or fields read by reflection,
 * and they wait on the screens' clickable flags before each next step.
 */
package com.belnenex.factorycontrolinc.screens;

import static com.belnenex.factorycontrolinc.TestGame.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DataInput;
import com.belnenex.factorycontrolinc.screens.data.SavedGameList;
import com.belnenex.factorycontrolinc.screens.ui.LoadGameUi;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.research.Research;
import com.belnenex.factorycontrolinc.world.values.DifficultiesValues;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

/** One world and one save folder: new games, continue, the saved-games list, load and delete. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuGameTest {
    /**
     * These are kept between tests; hardMoney and hardTime are recorded when the first game is
     * saved and checked again when it is loaded in d.
     */
    private static MainMenu menu;
    private static GameWorld world;
    private static int hardMoney, hardTime;

    @BeforeClass
    public static void startGame() throws Exception {
        start();
        menu = handler.screens.mainMenu;
        world = handler.screens.gameWorld;
        // A player who has done the tutorial (tested on its own): the worlds open without it.
        run(() -> handler.preferences.putBoolean("first_time", false).flush());
    }

    @Test
    public void a_newGamesAreSavedIntoTheList() throws Exception {
        // No save exists yet, so the menu hides Continue.
        assertFalse(call(MainMenuGameTest::continueShown));
        // '&' and '=' are refused and typing stops at 16 characters.
        newGame("Iron&Mill=Number Seven", 2);
        WorldData data = world.data;
        // Without '&' and '=' the name is "IronMillNumber Seven"; its first 16 characters are
        // "IronMillNumber S".
        assertEquals("IronMillNumber S", data.gameName);
        assertEquals(2, data.difficultyLevel);
        assertEquals(DifficultiesValues.startMoney[2], data.money);
        // The map width in columns starts at the area set for the chosen difficulty.
        assertEquals(DifficultiesValues.startingMapArea[2], data.column);
        assertTrue(new File(gameData, data.fileName).isFile());
        assertTrue(data.fileName.startsWith("ss_1_"));
        saveAndQuit();
        // These are read after the quit, so they hold the money and play time as saved.
        hardMoney = world.data.money;
        hardTime = handler.savedGameList.games.get(0).playTime;
        assertTrue(hardTime > 0);

        // An empty name skips the typing, so the default name is kept; as the second game it
        // becomes "Factory - 2".
        newGame("", 0);
        assertEquals("Factory - 2", world.data.gameName);
        assertEquals(DifficultiesValues.startMoney[0], world.data.money);
        saveAndQuit();
        // This reads the gamelist file on disk rather than memory, to check that both saves were
        // written with the hard game first.
        SavedGameList saved = readList();
        assertEquals(2, saved.games.size);
        assertEquals("IronMillNumber S", saved.games.get(0).factoryName);
        assertEquals(2, saved.games.get(0).difficultyLevel);
        // The play time on disk still matches the value recorded after the first save, so saving
        // the second game did not change the first entry.
        assertEquals(hardTime, saved.games.get(0).playTime);
        assertEquals("Factory - 2", saved.games.get(1).factoryName);
        assertEquals(0, saved.games.get(1).difficultyLevel);
    }

    @Test
    public void b_continueResumesTheOpenGame() {
        WorldData open = world.data;
        // Continue reopens the second game, which is still loaded, so the same WorldData object
        // must come back rather than a fresh load.
        tap(findText(handler.menuStage.getRoot(), handler.local.get("continue")));
        waitFor(() -> launcher.getScreen() == world && world.running);
        assertSame(open, world.data);
        assertEquals("Factory - 2", world.data.gameName);
        saveAndQuit();
    }

    @Test
    public void c_savedGamesPanelListsEverySave() {
        openPlay();
        // layoutList holds one slot actor per save, in the order of savedGameList.games.
        Array<Actor> slots = field(menu.loadGameUi, "layoutList");
        Array<SavedGameList.SavedGameInfo> games = handler.savedGameList.games;
        assertEquals(2, games.size);
        for (int i = 0; i < games.size; i++) {
            SavedGameList.SavedGameInfo info = games.get(i);
            Actor slot = slots.get(i);
            assertNotNull(call(slot::getStage));
            assertEquals(info.factoryName, text(slot, "gameNameLbl"));
            assertEquals(DifficultiesValues.difficultyNames[info.difficultyLevel], text(slot, "difficulty"));
            // No research is done in these short games, so every slot shows 0 out of the full
            // research count.
            assertEquals("0", text(slot, "completedResearch"));
            assertEquals("/" + Research.researches.size, text(slot, "totalResearchCount"));
            assertTrue(info.playTime > 0);
            // The expected time is formatted on the game thread through call(), just as the
            // label's own text is.
            assertEquals(call(() -> TextFormat.formatTime(info.playTime, true).toString()), text(slot, "timePlayedLbl"));
        }
        assertEquals("Hard", text(slots.get(0), "difficulty"));
        assertEquals("Easy", text(slots.get(1), "difficulty"));
        // A tap on the dark backdrop closes the panel.
        Group panel = field(menu.loadGameUi, "groupEx");
        tap(handler.menuStage, 1850, 540);
        waitFor(() -> panel.getStage() == null);
    }

    @Test
    public void d_loadedGameComesBackAsSaved() {
        // The second game is open, so loading the first must replace world.data with a new object.
        WorldData open = world.data;
        openPlay();
        Array<Actor> slots = field(menu.loadGameUi, "layoutList");
        tap(slots.get(0));
        Group panel = field(menu.loadGameUi, "groupEx");
        tap(findText(panel, handler.local.get("loadGame")));
        waitFor(() -> launcher.getScreen() == world && world.loaded && world.running, 60);
        assertNotSame(open, world.data);
        assertEquals("IronMillNumber S", world.data.gameName);
        assertEquals(2, world.data.difficultyLevel);
        assertEquals(hardMoney, world.data.money);
        // The loaded game runs while the test checks it, so its time can only be equal to or
        // greater than the saved play time.
        assertTrue(world.data.gameTime >= hardTime);
        saveAndQuit();
    }

    @Test
    public void e_deletedGameLeavesListAndDisk() throws Exception {
        String open = world.data.fileName;
        openPlay();
        // After its save the open game is the last of the list.
        assertEquals(open, handler.savedGameList.games.get(1).fileName);
        Array<Actor> slots = field(menu.loadGameUi, "layoutList");
        Group panel = field(menu.loadGameUi, "groupEx");
        // Slot 1 is the hard game loaded in d, which its save moved to the end; deleting the open
        // game also closes it, so world.data becomes null.
        tap(slots.get(1));
        tap(findText(panel, handler.local.get("delete")));
        // Answering no leaves both the list and the file untouched; the same delete is then asked
        // again and confirmed.
        confirm("noBtn");
        assertEquals(2, handler.savedGameList.games.size);
        assertTrue(new File(gameData, open).isFile());

        tap(findText(panel, handler.local.get("delete")));
        confirm("yesBtn");
        assertEquals(1, handler.savedGameList.games.size);
        assertEquals("Factory - 2", handler.savedGameList.games.get(0).factoryName);
        assertNull(world.data);
        assertFalse(call(MainMenuGameTest::continueShown));
        // The file removal and the gamelist rewrite finish after the tap, so both are polled;
        // readList gives an empty list while the file is still being written.
        waitFor(() -> !new File(gameData, open).exists());
        waitFor(() -> readList().games.size == 1);
        // The remaining slot stays on the stage and the deleted one is taken off.
        assertNotNull(call(() -> slots.get(0).getStage()));
        assertNull(call(() -> slots.get(1).getStage()));
        tap(handler.menuStage, 1850, 540);
        waitFor(() -> panel.getStage() == null);
    }

    @Test
    public void f_missingSaveFileReturnsToMenu() {
        // Slot 0 is now "Factory - 2", the only save left; its file is removed by hand so that the
        // list still names it.
        String lost = handler.savedGameList.games.get(0).fileName;
        assertTrue(new File(gameData, lost).delete());
        // Load the slot whose file is gone.
        openPlay();
        Array<Actor> slots = field(menu.loadGameUi, "layoutList");
        tap(slots.get(0));
        tap(findText((Group) field(menu.loadGameUi, "groupEx"), handler.local.get("loadGame")));
        // Waiting first for the menu to stop taking taps keeps waitForMenu from accepting the
        // state it was in before the load attempt.
        waitFor(() -> !flag(menu.menuUi, "clickable"));
        waitForMenu();
        assertNull(world.data);
        assertFalse(world.loaded);
        // With no game open, Continue reads the last save of the list.
        assertTrue(call(MainMenuGameTest::continueShown));
        tap(findText(handler.menuStage.getRoot(), handler.local.get("continue")));
        waitForMenu();
        assertNull(world.data);
        // Neither failed load removes the entry from the list.
        assertEquals(1, handler.savedGameList.games.size);
    }

    /** Play, New Game, the name typed after the default one is erased (empty keeps it), a difficulty, Start. */
    private static void newGame(String name, int level) {
        // Each new game starts from the Play panel's New Game button, and typing waits until the
        // dialog is visible and takes taps.
        openPlay();
        LoadGameUi ui = menu.loadGameUi;
        Group dialog = field(ui, "newGameGroup");
        tap(findText(field(ui, "groupEx"), handler.local.get("newGame")));
        waitFor(() -> dialog.isVisible() && flag(ui, "clickable"));
        if (!name.isEmpty())
            run(() -> {
                // Twenty backspaces, more than the 16 characters a name can hold, clear whatever
                // text the field starts with.
                for (int i = 0; i < 20; i++)
                    Gdx.input.getInputProcessor().keyTyped('\b');
                for (char c : name.toCharArray())
                    Gdx.input.getInputProcessor().keyTyped(c);
            });
        // difLabels is indexed by difficulty level; the slot checks show that 0 is Easy and 2 is
        // Hard.
        tap(((Label[]) field(ui, "difLabels"))[level]);
        tap(findText(dialog, handler.local.get("start")));
        // The game counts as started only once the world screen is current and has both loaded and
        // begun running.
        waitFor(() -> launcher.getScreen() == world && world.loaded && world.running, 60);
    }

    private static void saveAndQuit() {
        // A resumed game first fades out the covers of its last save and quit.
        waitFor(() -> !((Actor) field(world.ui, "savingUi")).hasParent()
                && !((Actor) field(world.ui.pauseMenu, "exitBg")).isVisible());
        // Save & Quit is tapped only after the pause menu reports clickable.
        tap(world.ui.pauseBtn);
        waitFor(() -> world.ui.pauseMenu.clickable);
        tap(findText(world.ui.stage.getRoot(), handler.local.get("saveQuit")));
        waitForMenu();
    }

    /** The menu is back once it takes taps again: tapping a menu button stops them until then. */
    private static void waitForMenu() {
        waitFor(() -> launcher.getScreen() == menu && flag(menu.menuUi, "clickable"), 60);
    }

    private static void openPlay() {
        tap(findText(handler.menuStage.getRoot(), handler.local.get("play")));
        // The panel has to be on the stage and take taps before its buttons are tapped.
        waitFor(() -> ((Group) field(menu.loadGameUi, "groupEx")).getStage() != null && flag(menu.loadGameUi, "clickable"));
    }

    private static void confirm(String button) {
        // The confirm dialog belongs to the world's UI, but while the menu is showing its buttons
        // are found on the menu stage.
        waitFor(() -> world.ui.confirmUi.clickable);
        tap(findText(handler.menuStage.getRoot(), handler.local.get(button)));
        // After either answer, the load-game panel takes taps again.
        waitFor(() -> flag(menu.loadGameUi, "clickable"));
    }

    /**
     * Unboxes a Boolean field read by reflection; a null field would throw here.
     */
    private static boolean flag(Object object, String name) {
        Boolean value = field(object, name);
        return value;
    }

    private static boolean continueShown() {
        return ((Actor) field(menu.menuUi, "continueBtn")).isVisible();
    }

    private static String text(Actor slot, String label) {
        return call(() -> ((Label) field(slot, label)).getText().toString());
    }

    private static SavedGameList readList() {
        SavedGameList list = new SavedGameList();
        try {
            new DataReader().init(list, new DataInput(new ByteArrayInputStream(Files.readAllBytes(new File(gameData, "gamelist").toPath()))));
        } catch (Exception e) {
            // written in the background: read again
            list.games.clear();
        }
        // An empty list on failure lets waitFor keep polling until the file reads whole.
        return list;
    }
}
