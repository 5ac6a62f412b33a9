/*
 * Drives one Easy game, started past the tutorial, through research, objectives, the company
 * ranking and the final task to its completed end, tapping the real UI as a player would. JUnit
 * runs the methods in name order, so each step from a_ to e_ builds on the world, money, rewards
 * and research left by the step before. The static world, ui and stage are set once in newGame and
 * shared by every test. Game state is read or changed through call and run, while waitFor and
 * frames give animations time. The helpers at the bottom wrap research through the panel, bulk
 * research, opening the final task panel and answering its confirm dialog.
 */
package com.belnenex.factorycontrolinc.world;

import static com.belnenex.factorycontrolinc.TestGame.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.belnenex.factorycontrolinc.screens.data.HighScoreList;
import com.belnenex.factorycontrolinc.screens.data.SavedGameList;
import com.belnenex.factorycontrolinc.world.data.ItemData;
import com.belnenex.factorycontrolinc.world.data.RewardData;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.entities.items.ItemType;
import com.belnenex.factorycontrolinc.world.helper.CompanyNames;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.research.Research;
import com.belnenex.factorycontrolinc.world.research.ResearchData;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.RankSlot;
import com.belnenex.factorycontrolinc.world.values.DifficultiesValues;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;

/**
 * The item-unlocked popup, objectives and their rewards, the company ranking, the start and stop
 * of the final task and its end with the task-end screen and the high score, on one game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FinalTaskGameTest {
    /**
     * Set once by newGame and never reassigned; the name-ordered tests depend on it keeping its
     * state from one test to the next.
     */
    private static GameWorld world;
    private static UiHandler ui;
    private static Stage stage;

    @BeforeClass
    public static void newGame() throws Exception {
        // The final task values checked later are read at index 0 of the difficulty arrays, which
        // matches this Easy game.
        world = NewGame.pastTutorial("Easy");
        ui = world.ui;
        stage = ui.stage;
    }

    @Test
    public void a_researchedItemShowsUnlockedPopupUntilOk() {
        // Opens the research centre and waits until its panel takes taps, because research() taps
        // icons inside it.
        tap(ui.overlay.researchMenu);
        waitFor(() -> ui.researchCenterUi.clickable);
        research(Research.tradingResearch);
        assertTrue(world.data.tradingData.available);
        // This research unlocks item 52, which the popup then has to name.
        research(3);
        // The popup group is a private field, so it is fetched on the game thread through call.
        Group popup = call(() -> field(ui.infoUi, "itemUnlockedGroup"));
        // Both conditions are needed: the group is on the stage and the info panel takes taps,
        // otherwise the taps below could land while it still animates in.
        waitFor(() -> popup.getStage() != null && ui.infoUi.clickable);
        assertEquals(ItemHandler.getItemTypeNotNull(52).name.toUpperCase(),
                call(() -> ((Label) field(ui.infoUi, "unlockedItemLabel")).getText().toString()));
        // a tap on the popup itself does not close it
        tap(popup.getChildren().first());
        // Ten frames give a tap that wrongly closed the popup time to take effect before the
        // check.
        frames(10);
        assertNotNull(popup.getStage());
        // Only the localized OK button closes the popup.
        tap(findText(popup, handler.local.get("ok")));
        waitFor(() -> popup.getStage() == null);

        // 1011 is researched without a popup check; 102 then brings the popup back, and it is
        // checked against item 102.
        research(1011);
        research(102);
        waitFor(() -> popup.getStage() != null && ui.infoUi.clickable);
        assertEquals(ItemHandler.getItemTypeNotNull(102).name.toUpperCase(),
                call(() -> ((Label) field(ui.infoUi, "unlockedItemLabel")).getText().toString()));
        tap(findText(popup, handler.local.get("ok")));
        waitFor(() -> popup.getStage() == null);
        // A second tap on the research menu closes the panel and leaves the screen clear for the
        // next test.
        tap(ui.overlay.researchMenu);
        frames(20);
    }

    @Test
    public void b_completedObjectivesPayTheirRewardOnCollect() {
        // trading and the items researched above each brought an objective
        assertEquals(4, world.data.rewardsData.size);
        // objective() finds each one by type and item code and fails the test if it is absent.
        RewardData plates = objective(RewardData.sellObj, 51);
        RewardData copper = objective(RewardData.sellObj, 52);
        RewardData gears = objective(RewardData.sellObj, 102);
        // two of them reach their target by sales
        run(() -> {
            // Exactly on target, five over target and one short: the first two must complete and
            // the third must not, so completion is reached at soldUnit equal to target.
            ItemHandler.getItemData(51).soldUnit = plates.target;
            ItemHandler.getItemData(52).soldUnit = copper.target + 5;
            ItemHandler.getItemData(102).soldUnit = gears.target - 1;
            // Runs at least one update and stops on the next gameTime divisible by 60; the
            // assertions expect the objectives to be judged by then.
            do
                world.update();
            while (world.data.gameTime % 60 != 0);
        });
        assertTrue(plates.completed && copper.completed);
        assertFalse(gears.completed);

        // The overlay actor named "7" opens the reward panel, as the wait on rewardUi that follows
        // shows.
        tap(find(ui.overlay.groupEx, a -> "7".equals(a.getName())));
        waitFor(() -> ui.rewardUi.clickable);
        int money = call(() -> world.data.money);
        Group list = call(() -> field(ui.rewardUi, "scrollGroup"));
        // The list is rebuilt after each collect, so the second button is looked up again rather
        // than reused.
        Actor collect = findText(list, handler.local.get("collect"));
        tap(collect);
        frames(5);
        Actor second = findText(list, handler.local.get("collect"));
        tap(second);
        frames(5);
        // No collect button remains, because the gears objective, one unit short, offers none.
        assertNull(findText(list, handler.local.get("collect")));
        // Money grows by exactly the two rewards: with 1000 before and rewards of 200 and 300 it
        // must read 1500.
        assertEquals(money + plates.rewardMoney + copper.rewardMoney, (int) call(() -> world.data.money));
        // Collected objectives leave the list, and only the unfinished gears objective, matched by
        // identity, stays.
        assertEquals(2, world.data.rewardsData.size);
        assertTrue(world.data.rewardsData.contains(gears, true));
        // A tap near the corner, outside the panel, closes it.
        tap(stage, 40, 40);
        waitFor(() -> !ui.rewardUi.visible);
    }

    @Test
    public void c_rankingListsCompaniesByTradePoints() {
        // this factory has earned the most trade points of all
        run(() -> {
            // The factory's trading data and companies[0] both get 5,000,000 points, which the
            // assertions then expect to rank first.
            world.data.tradingData.tradePoints = 5_000_000;
            CompanyNames.companies[0].data.tradePoint = 5_000_000;
            // 600 updates let the ranking be recomputed before the panel is opened.
            for (int i = 0; i < 600; i++)
                world.update();
        });
        // The trade-points background in the overlay opens the ranking.
        tap(ui.overlay.tpBg);
        waitFor(() -> ui.rankUi.clickable);
        assertTrue(ui.rankUi.visible);
        assertEquals(1, CompanyNames.companies[0].data.rank);
        assertEquals(1, world.data.tradingData.topRank);
        // The first slot holds the top company: it must show the factory's game name and the rank
        // text "1.".
        RankSlot slot = call(() -> ((RankSlot[]) field(ui.rankUi, "rankSlots"))[0]);
        assertNotNull(findText(slot, world.data.gameName));
        assertEquals("1.", call(() -> slot.rank.getText().toString()));
        // the list can only be looked at: a tap on it changes nothing
        tap(slot);
        frames(5);
        // The panel is still visible five frames after the tap on the slot.
        assertTrue(ui.rankUi.visible);
        tap(stage, 40, 40);
        waitFor(() -> !ui.rankUi.visible);
    }

    @Test
    public void d_finalTaskStartsOnlyOnYesAndStopRestoresSelling() {
        // Every research is finished first; the 600 updates that follow let the world set
        // finalTaskAvailable.
        completeAllResearch();
        run(() -> {
            for (int i = 0; i < 600; i++)
                world.update();
        });
        assertTrue(world.data.finalTaskAvailable);
        ItemData plates = ItemHandler.getItemData(51);
        run(() -> {
            // 200 plates are stored and not on sale, so the start can be seen to sell them off and
            // switch selling on.
            plates.storedUnit = 200;
            plates.selling = false;
        });
        openFinalTask();
        // answering no starts nothing
        tap(NewGame.waitText(ui.finalTaskUi.groupEx, handler.local.get("start")));
        answer("noBtn");
        assertFalse(world.data.tradingData.finalTaskOn);
        // The stock is untouched after answering no.
        assertEquals(200, plates.storedUnit);

        tap(NewGame.waitText(ui.finalTaskUi.groupEx, handler.local.get("start")));
        int money = call(() -> world.data.money);
        answer("yesBtn");
        assertTrue(world.data.tradingData.finalTaskOn);
        // Yes sells the whole stock: 200 plates leave storage, selling turns on with a limit of
        // 10, and money rises by at least 200 times the plate price (>= because other sales may
        // add more).
        assertEquals(0, plates.storedUnit);
        assertTrue(plates.selling);
        assertEquals(10, plates.storageLimit);
        assertTrue(world.data.money >= money + 200 * ItemHandler.getItemTypeNotNull(51).price);
        // its timer has started from the full task time
        assertTrue(DifficultiesValues.finalTaskTime[0] - world.data.tradingData.finalTaskTimer < 600);

        // Stop goes through the same panel and confirm dialog, and plate selling falls back to
        // off.
        openFinalTask();
        tap(NewGame.waitText(ui.finalTaskUi.groupEx, handler.local.get("stop")));
        answer("yesBtn");
        assertFalse(world.data.tradingData.finalTaskOn);
        assertFalse(plates.selling);
    }

    @Test
    public void e_lastFinalTaskOrderEndsTheGameWithItsHighScore() throws Exception {
        // Starts the task again, since d_ ended by stopping it.
        openFinalTask();
        tap(NewGame.waitText(ui.finalTaskUi.groupEx, handler.local.get("start")));
        answer("yesBtn");
        // With autoAccept set, the loop below taps nothing and only stocks goods and runs updates.
        run(() -> world.data.tradingData.autoAccept = true);
        // Gives the task at most two minutes of wall-clock time before the test fails.
        long end = System.currentTimeMillis() + 120_000;
        while (call(() -> ui.taskEndUi == null || ui.taskEndUi.groupEx.getStage() == null)) {
            assertTrue("final task not finished", System.currentTimeMillis() < end);
            // Between rounds, either the task is still on or the game is already completed; both
            // false would mean it ended without completing.
            assertTrue(world.data.tradingData.finalTaskOn || world.data.gameCompleted);
            run(() -> {
                // the factory keeps producing what the orders ask for
                for (int i = 0; i < ItemHandler.items.size; i++) {
                    ItemType item = ItemHandler.items.getValueAt(i);
                    // Tops every dealable item up to 600 stored units: an item holding 450 gets
                    // 150 more.
                    if (item.dealable)
                        ItemHandler.storeItem(item.id, 600 - item.data.storedUnit);
                }
                // 300 updates per round, stopping early as soon as the world stops running.
                for (int i = 0; i < 300 && world.running; i++)
                    world.update();
            });
        }
        assertTrue(world.data.gameCompleted);
        // At least the Easy total of final-task orders was dealt.
        assertTrue(world.data.tradingData.completedDeals >= DifficultiesValues.finalTaskTotalOrders[0]);
        assertFalse(world.data.finalTaskAvailable);
        assertEquals("1st", call(() -> ((Label) field(ui.taskEndUi, "highScoreLbl")).getText().toString()));

        // The save file, read back from disk, must mark the game completed as well.
        WorldData saved = NewGame.readWorld(world);
        assertTrue(saved.gameCompleted);
        File file = new File(gameData, HighScoreList.fileName);
        // Waits until the high score file has content before parsing it.
        waitFor(() -> file.length() > 0);
        HighScoreList scores = new HighScoreList();
        NewGame.read(scores, file);
        // The first entry of the first score list holds this factory and the saved game time.
        assertEquals(world.data.gameName, scores.scores[0].first().factoryName);
        assertEquals(saved.gameTime, scores.scores[0].first().time);
        SavedGameList games = new SavedGameList();
        NewGame.read(games, new File(gameData, "gamelist"));
        assertTrue(games.games.first().completed);

        // EXIT on the end screen leads back to the main menu.
        tap(findText(ui.taskEndUi.groupEx, "EXIT"));
        waitFor(() -> launcher.getScreen() == handler.screens.mainMenu);
    }

    /** Opens the research, starts it and pays to skip its steps, through the research panel. */
    private static void research(int id) {
        // The icon is looked up by research id, and still() waits until it stops moving so the tap
        // lands on it.
        Actor icon = call(() -> ui.researchCenterUi.researchesIcons.get(id));
        NewGame.still(icon);
        tap(icon);
        waitFor(() -> ui.researchCenterUi.startBtn.isVisible());
        NewGame.still(ui.researchCenterUi.startBtn);
        tap(ui.researchCenterUi.startBtn);
        // Each tap on skip pays for one step; the loop keeps tapping until data.done and waits for
        // the button each time, since it may hide between steps.
        Actor skip = call(() -> field(ui.researchCenterUi, "skipStepButton"));
        ResearchData data = Research.get(id);
        while (!call(() -> data.done)) {
            waitFor(skip::isVisible);
            tap(skip);
        }
    }

    /** Every other research, done by the rules of the research centre with money to skip steps. */
    private static void completeAllResearch() {
        // Makes repeated passes over all research until a pass finishes none, because finishing
        // one can make others available.
        run(() -> {
            boolean started = true;
            while (started) {
                started = false;
                for (int i = 0; i < Research.researches.size; i++) {
                    ResearchData rd = Research.researches.getValueAt(i);
                    if (rd.done || !rd.available)
                        continue;
                    world.researchHandler.startResearch(rd.id);
                    // The started research may sit in either of the two slots, so both are driven
                    // until it is done.
                    for (int slot = 0; slot < 2; slot++)
                        while (world.data.rcData.researchSlotsData[slot].researchId == rd.id && !rd.done) {
                            // The skip cost is added as money first, so each skip is paid for.
                            world.addMoney(rd.stepSkipCost, false);
                            world.researchHandler.skipStep(slot);
                        }
                    // Records whether this pass finished anything, which keeps the outer loop
                    // going.
                    started |= rd.done;
                }
            }
        });
        assertTrue(world.researchHandler.allResearchCompleted);
        // Finishing every research leaves one unlocked-item popup, which has to be closed with OK.
        Group popup = call(() -> field(ui.infoUi, "itemUnlockedGroup"));
        waitFor(() -> ui.infoUi.clickable);
        tap(findText(popup, handler.local.get("ok")));
        waitFor(() -> popup.getStage() == null);
    }

    private static void openFinalTask() {
        Actor button = call(() -> ui.overlay.finalTaskGroup.getChildren().first());
        // the button slides down into the top bar, and notifications slide over it for a while
        NewGame.still(button);
        // Waits until a hit test at the button's centre returns the button itself, which means
        // nothing lies over it.
        waitFor(() -> {
            Vector2 p = button.localToStageCoordinates(new Vector2(button.getWidth() / 2, button.getHeight() / 2));
            return stage.hit(p.x, p.y, true) == button;
        });
        tap(button);
        waitFor(() -> ui.finalTaskUi.clickable);
    }

    /**
     * Taps the confirm dialog button for the localized key and waits until the dialog has left the
     * stage.
     */
    private static void answer(String key) {
        tap(NewGame.waitText(ui.confirmUi.groupEx, handler.local.get(key)));
        waitFor(() -> !ui.confirmUi.groupEx.hasParent());
    }

    /**
     * Returns the first objective with this type and item code, or fails with a message naming the
     * item.
     */
    private static RewardData objective(int type, int item) {
        for (RewardData r : world.data.rewardsData)
            if (r.type == type && r.itemCode == item)
                return r;
        throw new AssertionError("no objective for " + item);
    }
}
