/*
 * Drives the main menu's remaining features on one game started for the class: high scores per
 * difficulty, the remove-ads result, feedback, rating, the developer page, and settings. The tests
 * run in name order and share the menu, the world and the recorded lists. A proxy installed over
 * Gdx.net adds every openURI argument to opened and every sendHttpRequest argument to sent, and
 * does nothing else; the overriding PlatformCallAdapter adds each purchaseRemoveAds flag to
 * purchases. The lists are synchronized because they are written from the game and callback
 * threads and read on the test thread. Dialog texts and labels are read on the game thread, and
 * preferences are read from the flushed file.
 */
package com.belnenex.factorycontrolinc.screens;

import static com.belnenex.factorycontrolinc.TestGame.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextArea;
import com.badlogic.gdx.utils.TimeUtils;
import com.belnenex.factorycontrolinc.handlers.PlatformCallAdapter;
import com.belnenex.factorycontrolinc.utils.ui.SliderBarX;
import com.belnenex.factorycontrolinc.world.GameWorld;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * The menu's extras, with the settings last (their language change ends the game). The desktop Net is swapped for one that
 * records what the menu opens or sends, and the platform bridge records purchase requests.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuExtrasGameTest {
    /**
     * These are millisecond spans for the rating schedule: 48 hours is 172800000 and 15 days is
     * 1296000000.
     */
    private static final long hours48 = 48 * 3600 * 1000L, days15 = 15 * 24 * 3600 * 1000L;
    /**
     * This is the address both rating paths are expected to open.
     */
    private static final String storeLink = "https://play.google.com/store/apps/details?id=YOUR_PACKAGE_NAME";
    private static final List<String> opened = Collections.synchronizedList(new ArrayList<>());
    private static final List<Object> sent = Collections.synchronizedList(new ArrayList<>());
    private static final List<Boolean> purchases = Collections.synchronizedList(new ArrayList<>());
    private static MainMenu menu;
    private static GameWorld world;
    /**
     * startedFrom and startedTo bracket the game start, so the first scheduled rating time can be
     * checked against a range instead of an exact value.
     */
    private static long startedFrom, startedTo, firstRatingTime;

    @BeforeClass
    public static void startGame() throws Exception {
        startedFrom = TimeUtils.millis();
        start(false, new PlatformCallAdapter() {
            @Override
            public void purchaseRemoveAds(boolean restorePurchase) {
                purchases.add(restorePurchase);
            }
        });
        startedTo = TimeUtils.millis();
        menu = handler.screens.mainMenu;
        world = handler.screens.gameWorld;
        // This is read once, right after start and before any test changes next_rating_time.
        firstRatingTime = call(() -> handler.preferences.getLong("next_rating_time", 0));
        // The proxy is installed after start, so only links opened from here on are recorded;
        // openURI returns the result of the add, true, and every other method answers false or
        // null.
        run(() -> Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class}, (proxy, method, args) -> {
            if (method.getName().equals("openURI"))
                return opened.add((String) args[0]);
            if (method.getName().equals("sendHttpRequest"))
                sent.add(args[0]);
            return method.getReturnType() == boolean.class ? false : null;
        }));
    }

    @Test
    public void a_highScoresPerDifficulty() {
        // Entered as the game end enters them.
        run(() -> {
            // The expected texts follow value / 3600 split into two-digit parts: 450000 gives 125,
            // shown as "02 : 05", and 2160000 gives 600, shown as "10 : 00".
            handler.highScoreList.addScore(0, "Slow Works", 972000, 0, 0, 0);
            handler.highScoreList.addScore(0, "Quick Works", 450000, 0, 0, 0);
            handler.highScoreList.addScore(0, "Mid Works", 648000, 0, 0, 0);
            handler.highScoreList.addScore(2, "Hard Works", 2160000, 0, 0, 0);
        });
        // The high-score file appears some time after addScore, so the panel is opened only once
        // it exists.
        waitFor(() -> new File(gameData, "highScore").isFile());

        tapText(handler.local.get("highScores"));
        waitFor(() -> flag(menu.highScoreUI, "clickable"));
        Label[] names = field(menu.highScoreUI, "names"), times = field(menu.highScoreUI, "times");
        Label[] tabs = field(menu.highScoreUI, "tabBtns");
        // Each tab shows five rows with the lowest time first, and "--" fills the empty rows.
        assertEquals(Arrays.asList("Quick Works", "Mid Works", "Slow Works", "--", "--"), texts(names));
        assertEquals(Arrays.asList("02 : 05", "03 : 00", "04 : 30", "-- : --", "-- : --"), texts(times));
        // The tabs are indexed by difficulty; tab 1 has no scores, so every row is empty.
        tap(tabs[2]);
        assertEquals(Arrays.asList("Hard Works", "--", "--", "--", "--"), texts(names));
        assertEquals("10 : 00", texts(times).get(0));
        tap(tabs[1]);
        assertEquals(Arrays.asList("--", "--", "--", "--", "--"), texts(names));
        Group panel = field(menu.highScoreUI, "groupEx");
        // The point 100,100 lies off the panel, and tapping it closes the panel.
        tap(handler.menuStage, 100, 100);
        waitFor(() -> panel.getStage() == null);
    }

    @Test
    public void b_purchaseResultReachesTheMenu() throws Exception {
        Actor removeAds = field(menu.menuUi, "removeAdBtn");
        Group spinner = field(menu.loadingScreen, "groupX");
        tap(removeAds);
        // The tap shows the spinner and reaches the adapter with restore false.
        waitFor(() -> spinner.getStage() != null && purchases.size() == 1);
        assertEquals(false, purchases.get(0));
        // Play Billing answers on the app's main thread, not on the render thread.
        billing(() -> handler.appCallBackHandler.purchaseState(false, "[ORANGE]Error:[] User canceled.", false));
        // The result is shown only once the spinner is gone and the confirm dialog takes taps.
        waitFor(() -> spinner.getStage() == null && world.ui.confirmUi.clickable);
        assertEquals("Failed To Purchase!\n[ORANGE]Error:[] User canceled.", message());
        // A failed purchase leaves ads on, both in the stored preference and in the handler.
        assertEquals("true", stored("show_ads"));
        assertTrue(handler.showAds);
        assertTrue(call(removeAds::hasParent));
        tapConfirm("ok");

        tap(removeAds);
        waitFor(() -> spinner.getStage() != null && purchases.size() == 2);
        billing(() -> handler.appCallBackHandler.purchaseState(true, null, false));
        // On success the remove-ads button is also taken out of the menu.
        waitFor(() -> spinner.getStage() == null && world.ui.confirmUi.clickable && !removeAds.hasParent());
        assertEquals(handler.local.get("purSuc") + "\n" + handler.local.get("purMSg"), message());
        assertEquals("false", stored("show_ads"));
        assertFalse(handler.showAds);
        tapConfirm("ok");
    }

    @Test
    public void c_feedbackTooShortIsRefusedAndDesktopSendsNothing() {
        tapText(handler.local.get("sendFeedback"));
        // feedbackUi is created when it is first used, so its field is polled for.
        waitFor(() -> field(menu.menuUi, "feedbackUi") != null);
        Object feedback = call(() -> field(menu.menuUi, "feedbackUi"));
        Group panel = field(feedback, "groupEx");
        TextArea area = field(feedback, "textArea");
        waitFor(() -> panel.getStage() != null);
        type("  too short ");
        tap(findText(panel, handler.local.get("send")));
        waitFor(() -> world.ui.confirmUi.clickable);
        assertEquals(handler.local.get("longFeedback"), message());
        tapConfirm("ok");
        waitFor(() -> flag(feedback, "clickable"));

        // The '&' does not reach the field: the area ends up holding the earlier text followed by
        // "  more", three spaces in all after "short".
        type(" & more");
        tap(findText(panel, handler.local.get("send")));
        Group spinner = field(menu.loadingScreen, "groupX");
        // Sending ends in feedbackError, and sent stays empty, so no HTTP request went through
        // Gdx.net.
        waitFor(() -> world.ui.confirmUi.clickable && spinner.getStage() == null);
        assertEquals(handler.local.get("feedbackError"), message());
        assertEquals("  too short   more", call(area::getText));
        assertTrue(sent.isEmpty());
        tapConfirm("ok");
        tap(findText(panel, handler.local.get("cancel")));
        waitFor(() -> panel.getStage() == null);
    }

    @Test
    public void d_rateButtonOpensStoreAndGoesAway() {
        Actor rate = field(menu.menuUi, "rateBtn");
        assertTrue(call(rate::isVisible));
        // from is taken before the tap, so the stored next time must fall between from plus 15
        // days and now plus 15 days.
        long from = TimeUtils.millis();
        tap(rate);
        waitFor(() -> opened.contains(storeLink));
        assertEquals("false", stored("show_rate_btn"));
        assertBetween(from + days15, TimeUtils.millis() + days15, Long.parseLong(stored("next_rating_time")));
        assertFalse(call(rate::isVisible));
    }

    @Test
    public void e_ratingPromptComesWhenDue() {
        // The first menu only scheduled it 48 hours ahead; a menu shown before then asks nothing.
        assertBetween(startedFrom + hours48, startedTo + hours48, firstRatingTime);
        // This dialog group is off the stage while no prompt is shown.
        Group dialog = field(world.ui.confirmUi, "groupEx");
        showMenuAgain();
        assertNull(call(dialog::getStage));

        Actor rate = field(menu.menuUi, "rateBtn");
        // ratingDue moves the due time into the past and shows the menu again, which brings up the
        // ask-rate prompt.
        ratingDue();
        assertEquals(handler.local.get("askRate"), message());
        tapConfirm("yesBtn");
        waitFor(() -> world.ui.confirmUi.clickable);
        // A yes to the first question leads to the question about rating on the Play Store.
        assertEquals(handler.local.format("rateOnStore", "Play Store"), message());
        long from = TimeUtils.millis();
        // Answering no here pushes the prompt 48 hours out and keeps the rate button visible, even
        // though show_rate_btn is stored as false.
        tapConfirm("noBtn");
        assertBetween(from + hours48, TimeUtils.millis() + hours48, Long.parseLong(stored("next_rating_time")));
        assertEquals("false", stored("show_rate_btn"));
        assertTrue(call(rate::isVisible));

        // Counts the links opened so far, so the one the next answers open can be picked out by
        // index.
        int links = opened.size();
        ratingDue();
        tapConfirm("yesBtn");
        waitFor(() -> world.ui.confirmUi.clickable);
        // Two yes answers open the store link, hide the button and push the next time at least 15
        // days out; the check allows one minute, 60000 ms, of slack.
        tapConfirm("yesBtn");
        waitFor(() -> opened.size() == links + 1);
        assertEquals(storeLink, opened.get(links));
        assertFalse(call(rate::isVisible));
        assertTrue(Long.parseLong(stored("next_rating_time")) > TimeUtils.millis() + days15 - 60000);
    }

    @Test
    public void f_moreGamesOpensDeveloperPage() {
        tapText(handler.local.get("moreGames"));
        waitFor(() -> opened.contains("https://playstore.example/store/apps/developer?id=Sample+Studio"));
        // The menu takes taps again once the link has been handled.
        waitFor(() -> flag(menu.menuUi, "clickable"));
    }

    @Test
    public void g_settingsAreStoredAndApplied() throws Exception {
        tapText(handler.local.get("setting"));
        waitFor(() -> flag(menu.settingUi, "clickable"));
        SliderBarX slider = field(menu.settingUi, "soundSlider");
        // The stored 0.5 lights 8 of the 16 blocks.
        assertEquals(7, (int) field(slider, "activeStep"));
        // Tapping at x = 11 + 3.5 blocks lands in the fourth block, and 4 lit out of 16 is the
        // 0.25 expected.
        float block = field(slider, "blockSize");
        tap(handler.menuStage, stageX(slider, 11 + block * 3.5f), stageY(slider));
        assertEquals(0.25f, call(handler.sound::getVolume), 0.0001f);
        assertEquals("0.25", stored("volume"));
        // Dragged off its left end the bar mutes every sound.
        drag(slider, 11 + block / 2, -40);
        // Muting also clears soundOn, and the stored value is written as "0.0".
        assertEquals(0f, call(handler.sound::getVolume), 0f);
        assertFalse(flag(handler.sound, "soundOn"));
        assertEquals("0.0", stored("volume"));

        tap(field(menu.settingUi, "vibrationToggle"));
        assertFalse(handler.sound.vibrationOn);
        assertEquals("false", stored("vibration"));
        tap(field(menu.settingUi, "fpsToggle"));
        assertTrue(handler.showFps);
        // Show-FPS reaches the world and its overlay counter, not only the handler.
        assertTrue(world.showFps);
        assertTrue(call(world.ui.overlay.fpsCounter::isVisible));
        assertEquals("true", stored("show_fps"));

        SelectBox<String> languages = field(menu.settingUi, "langSelectBox");
        // Index 2 is Deutsch, as the confirm message names it.
        chooseLanguage(languages, 2);
        assertEquals(handler.local.format("langChangeConfirm", "Deutsch"), message());
        tapConfirm("noBtn");
        // Answering no puts the select box back to index 0 and leaves the stored language
        // unchanged.
        assertEquals(0, (int) call(languages::getSelectedIndex));
        assertEquals("English", stored("language_name"));
        chooseLanguage(languages, 2);
        tapConfirm("yesBtn");
        waitFor(() -> world.ui.confirmUi.clickable);
        assertEquals(handler.local.format("langChangeMsg", "Deutsch"), message());
        assertEquals("German", stored("language_name"));
        assertEquals(2, handler.langIndex);
        // The game runs on the thread named "game", which is found before the last tap so the test
        // can join it afterwards.
        Thread game = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("game")).findFirst().get();
        tapText(handler.local.get("ok"));
        // The wait allows up to 30 seconds for the game to close after the message is
        // acknowledged.
        game.join(30000);
        assertFalse("the game closes after the language message", game.isAlive());
    }

    private static void tapText(String text) {
        tap(findText(handler.menuStage.getRoot(), text));
    }

    /**
     * Taps a confirm button only once the dialog takes taps; after ok or noBtn the wait ends when
     * the dialog leaves the stage or, if another prompt follows, takes taps again.
     */
    private static void tapConfirm(String key) {
        waitFor(() -> world.ui.confirmUi.clickable);
        tap(findText(handler.menuStage.getRoot(), handler.local.get(key)));
        if (key.equals("ok") || key.equals("noBtn"))
            waitFor(() -> ((Group) field(world.ui.confirmUi, "groupEx")).getStage() == null || world.ui.confirmUi.clickable);
    }

    private static String message() {
        return call(() -> ((Label) field(world.ui.confirmUi, "msgLabel")).getText().toString());
    }

    /**
     * Calls the handler from a separate thread and waits up to 10 seconds for it, so the result
     * arrives off the render thread as it does from Play Billing.
     */
    private static void billing(Runnable callback) throws InterruptedException {
        Thread thread = new Thread(callback, "billing callback");
        thread.start();
        thread.join(10000);
    }

    /** Back in the menu, as after a game: its show() checks the rating time. */
    private static void showMenuAgain() {
        // The menu is set on the game thread, and two frames let its show() run and check the
        // rating time.
        run(() -> handler.setScreen(menu));
        frames(2);
    }

    private static void ratingDue() {
        // One millisecond in the past makes the rating due on the next show.
        run(() -> handler.preferences.putLong("next_rating_time", TimeUtils.millis() - 1).flush());
        showMenuAgain();
        waitFor(() -> world.ui.confirmUi.clickable);
    }

    private static void type(String text) {
        // The characters are sent through the current input processor on the game thread, so the
        // focused field receives them.
        run(() -> {
            for (char c : text.toCharArray())
                Gdx.input.getInputProcessor().keyTyped(c);
        });
    }

    /**
     * Opens the list and taps the centre of the given row, counting down from the list's top edge
     * because y grows upward; for index 2 that is height - itemHeight * 2.5.
     */
    private static void chooseLanguage(SelectBox<String> box, int index) {
        tap(box);
        waitFor(() -> box.getScrollPane().getStage() != null);
        com.badlogic.gdx.scenes.scene2d.ui.List<String> list = box.getScrollPane().getList();
        tap(handler.menuStage, stageX(list, list.getWidth() / 2),
                call(() -> list.localToStageCoordinates(new Vector2(0, list.getHeight() - list.getItemHeight() * (index + 0.5f))).y));
        waitFor(() -> world.ui.confirmUi.clickable);
    }

    /** Presses on the slider, drags along it and lets go, all in the slider's own coordinates. */
    private static void drag(Actor actor, float fromX, float toX) {
        run(() -> {
            // Both points are a quarter of the height up, the same height stageY uses, and are
            // converted to screen coordinates because the input processor takes screen positions.
            Vector2 from = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(fromX, actor.getHeight() / 4)));
            Vector2 to = actor.getStage().stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(toX, actor.getHeight() / 4)));
            Gdx.input.getInputProcessor().touchDown((int) from.x, (int) from.y, 0, Input.Buttons.LEFT);
            Gdx.input.getInputProcessor().touchDragged((int) to.x, (int) to.y, 0);
            Gdx.input.getInputProcessor().touchUp((int) to.x, (int) to.y, 0, Input.Buttons.LEFT);
        });
    }

    private static float stageX(Actor actor, float x) {
        return call(() -> actor.localToStageCoordinates(new Vector2(x, 0)).x);
    }

    private static float stageY(Actor actor) {
        return call(() -> actor.localToStageCoordinates(new Vector2(0, actor.getHeight() / 4)).y);
    }

    private static List<String> texts(Label[] labels) {
        return call(() -> {
            List<String> texts = new ArrayList<>();
            for (Label label : labels)
                texts.add(label.getText().toString());
            return texts;
        });
    }

    private static boolean flag(Object object, String name) {
        Boolean value = field(object, name);
        return value;
    }

    /** The preference as flushed to the preferences file. */
    private static String stored(String key) {
        Properties properties = new Properties();
        // Reads the preferences file itself as properties XML, so only values already flushed are
        // seen.
        try (InputStream in = new FileInputStream(new File(prefsDir, "game"))) {
            properties.loadFromXML(in);
        } catch (Exception e) {
            // Any read failure fails the test at once instead of returning null.
            throw new AssertionError(e);
        }
        return properties.getProperty(key);
    }

    private static void assertBetween(long from, long to, long value) {
        // Both ends are inclusive, so a value equal to either bound passes.
        assertTrue(value + " not in " + from + ".." + to, value >= from && value <= to);
    }
}
