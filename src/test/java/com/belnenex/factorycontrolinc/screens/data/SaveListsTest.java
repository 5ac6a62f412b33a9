/*
 * Round-trips the saved-game list and the high-score list through FileLoader's save and load on
 * the desktop file backend. A static setup installs Gdx.files and a proxy Gdx.app before any test
 * runs: the proxy answers getType with Desktop and runs any posted Runnable on the calling thread.
 * Each save or load hands FileLoader a Result, whose future completes on the first callback and is
 * awaited for up to ten seconds, so a test reads back only after the write has reported. Lists are
 * compared through describe and names, which flatten them into strings.
 */
package com.belnenex.factorycontrolinc.screens.data;

import static org.junit.Assert.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;
import com.belnenex.factorycontrolinc.world.data.WorldData;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The saved-game list and the high-score list as FileLoader keeps them on desktop, without a
 * window: Gdx.app only answers its type and runs posted callbacks at once.
 */
public class SaveListsTest {
    @BeforeClass
    public static void desktopFiles() {
        // Lwjgl3Files resolves file handles on the desktop file system without starting an
        // application.
        Gdx.files = new Lwjgl3Files();
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getType"))
                        return Application.ApplicationType.Desktop;
                    // Running the Runnable at once makes callbacks that libGDX would run on the
                    // render thread fire on the caller's thread instead.
                    if (method.getName().equals("postRunnable"))
                        ((Runnable) args[0]).run();
                    // Any other method answers null.
                    return null;
                });
    }

    @Test
    public void savedGameListKeepsItsGamesThroughSaveAndLoad() throws Exception {
        SavedGameList list = new SavedGameList();
        // Ids come from the list's own counter, and world() derives the file name ss_<id>_1 from
        // it, so the first game is id 1 with file ss_1_1; the accented and Polish letters check
        // that names survive the write and read unchanged.
        WorldData first = world(list.getNextId(), "Fábrica Łódź", 2);
        WorldData second = world(list.getNextId(), "Factory - 2", 0);
        list.updateGameData(first).updateGameData(second);
        // These changes come after the first update, so the next updateGameData must carry them
        // into the list: play time 7200, researchedDone 3 (the array's length) and completed true,
        // as the last assert expects.
        first.gameTime = 7200;
        first.rcData.researchesDoneIndex = new int[]{4, 9, 11};
        first.gameCompleted = true;
        // A game saved again moves to the end of the list, updated, and is not listed twice.
        list.updateGameData(first);
        list.difficultyLevel = 1;
        assertEquals(2, list.games.size);
        // With first moved to the end, second now leads at index 0 and the list still holds two
        // games.
        assertEquals(second.id, list.games.get(0).id);

        assertEquals("saved", save(list, "gamelist_test"));
        Result loaded = new Result();
        SavedGameList read = FileLoader.loadData("gamelist_test", SavedGameList.class, loaded, 0, 0, false);
        assertEquals("loaded", loaded.get());
        // describe covers cId, difficultyLevel and every listed field of every game, so equal
        // strings mean the loaded list matches in all of them and in the same order.
        assertEquals(describe(list), describe(read));
        // The updated first game is read back as the last entry; its savedTime is taken from the
        // list in memory rather than fixed by the test.
        assertTrue(describe(read).endsWith("| 1 ss_1_1 Fábrica Łódź 2 7200 " + list.games.get(1).savedTime + " 3 true"));
    }

    @Test
    public void firstVersionListWithoutCompletedFlagStillLoads() throws Exception {
        // Version 0 wrote no completed flag after each game.
        assertEquals("saved", save(new FileLoader.Serializable() {
            @Override
            public void write(DataWriter writer) throws IOException {
                // The leading values are read as the list's header; read() stays empty because
                // this object is only ever saved.
                writer.opt(0).opt(3).opt(2).opt(1);
                // The game's fields follow in the order describe lists them: id 3, file name,
                // factory name, difficulty 2, play time 600, saved time 123 as a long and 5
                // researches done, with no flag after them.
                writer.opt(3).write("ss_3_1").write("Old Mill").opt(2).opt(600).write(123L).opt(5);
            }

            @Override
            public void read(DataReader reader) {
            }
        }, "gamelist_v0"));
        Result loaded = new Result();
        SavedGameList read = FileLoader.loadData("gamelist_v0", SavedGameList.class, loaded, 0, 0, false);
        assertEquals("loaded", loaded.get());
        assertEquals(1, read.games.size);
        assertEquals("Old Mill", read.games.get(0).factoryName);
        assertEquals(5, read.games.get(0).researchedDone);
        // With no flag in the data, completed is false.
        assertFalse(read.games.get(0).completed);
    }

    @Test
    public void highScoresKeepTheFiveFastestOfEachDifficulty() throws Exception {
        HighScoreList scores = new HighScoreList();
        // Ranks are 1-based positions after insertion: C alone is 1, A goes ahead of it at 1, B
        // lands between them at 2, D and E join at 4 and 5.
        assertEquals(1, scores.addScore(1, "C", 3000, 0, 0, 0));
        assertEquals(1, scores.addScore(1, "A", 1000, 0, 0, 0));
        assertEquals(2, scores.addScore(1, "B", 2000, 0, 0, 0));
        assertEquals(4, scores.addScore(1, "D", 4000, 0, 0, 0));
        assertEquals(5, scores.addScore(1, "E", 5000, 0, 0, 0));
        // A sixth entry drops the slowest; one slower than all five does not enter.
        assertEquals(3, scores.addScore(1, "B2", 2500, 0, 0, 0));
        assertEquals(0, scores.addScore(1, "Late", 9000, 0, 0, 0));
        // An equal time ranks after the entry that holds it.
        assertEquals(3, scores.addScore(1, "B3", 2000, 0, 0, 0));
        // B3 is placed behind B, and D is the one pushed out, leaving A B B3 B2 C.
        assertEquals("A B B3 B2 C", names(scores, 1));
        // Each difficulty keeps its own list: H leads difficulty 2 while difficulty 0 stays empty
        // and difficulty 1 keeps its five.
        assertEquals(1, scores.addScore(2, "H", 8000, 0, 0, 0));
        assertEquals(0, scores.scores[0].size);
        assertEquals(5, scores.scores[1].size);

        // addScore saves on threads of its own, with writers from a shared pool: let them end first.
        Thread.sleep(500);
        assertEquals("saved", save(scores, "highScore_test"));
        Result loaded = new Result();
        HighScoreList read = FileLoader.loadData("highScore_test", HighScoreList.class, loaded, 0, 0, false);
        assertEquals("loaded", loaded.get());
        assertEquals("A B B3 B2 C", names(read, 1));
        // The time 2500 at index 3 shows B2 kept its own time, not only its place.
        assertEquals(2500, read.scores[1].get(3).time);
        assertEquals("H", names(read, 2));
        assertEquals(0, read.scores[0].size);
    }

    /**
     * researchedDone follows the length of researchesDoneIndex, so an empty array gives 0 unless a
     * test replaces it.
     */
    private static WorldData world(int id, String name, int difficulty) {
        WorldData data = new WorldData();
        data.id = id;
        data.fileName = "ss_" + id + "_1";
        data.gameName = name;
        data.difficultyLevel = difficulty;
        data.gameTime = 60 * id;
        data.rcData.researchesDoneIndex = new int[0];
        return data;
    }

    private static String describe(SavedGameList list) {
        StringBuilder sb = new StringBuilder().append(list.cId).append(' ').append(list.difficultyLevel);
        for (SavedGameList.SavedGameInfo g : list.games)
            sb.append(" | ").append(g.id).append(' ').append(g.fileName).append(' ').append(g.factoryName).append(' ')
                    .append(g.difficultyLevel).append(' ').append(g.playTime).append(' ').append(g.savedTime).append(' ')
                    .append(g.researchedDone).append(' ').append(g.completed);
        return sb.toString();
    }

    /**
     * Blocks until FileLoader reports through the handler, returning saved, loaded or failed.
     */
    private static String save(FileLoader.Serializable data, String name) throws Exception {
        Result saved = new Result();
        FileLoader.saveFile(data, name, saved, 0, 0);
        return saved.get();
    }

    /**
     * Space-joined factory names of one difficulty's list, in rank order.
     */
    private static String names(HighScoreList list, int difficulty) {
        StringBuilder sb = new StringBuilder();
        for (ScoreData score : list.scores[difficulty])
            sb.append(sb.length() > 0 ? " " : "").append(score.factoryName);
        return sb.toString();
    }

    /**
     * Keeps the first callback FileLoader makes for one operation; later calls leave it unchanged,
     * since a completed future ignores further complete calls.
     */
    private static final class Result implements FileLoader.DataLoadHandler {
        private final CompletableFuture<String> result = new CompletableFuture<>();

        @Override
        public void gameDataLoaded(int id) {
            result.complete("loaded");
        }

        @Override
        public void gameDataSaved(int id) {
            result.complete("saved");
        }

        @Override
        public void failedToLoad(int id) {
            result.complete("failed");
        }

        String get() throws Exception {
            // A missing callback ends in a TimeoutException instead of a test that never finishes.
            return result.get(10, TimeUnit.SECONDS);
        }
    }
}
