package com.belnenex.factorycontrolinc.screens.data;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.DataInput;
import com.belnenex.factorycontrolinc.utils.data.DataReader;

import org.junit.Test;

import java.io.ByteArrayInputStream;

/** H2's high-score entry: the place a finishing time earns, per difficulty, and the saved list. */
public class HighScoreListTest {

    @Test
    public void fasterGameTakesItsPlaceAmongFiveAndSlowerOneIsLeftOut() throws Exception {
        Gdx.app = mock(Application.class);
        Gdx.files = new Lwjgl3Files();
        FileHandle file = Gdx.files.local("gamedata/" + HighScoreList.fileName);
        file.delete();

        HighScoreList list = new HighScoreList();
        for (int i = 1; i <= 5; i++)
            list.scores[1].add(score("F" + i, i * 1000));
        assertEquals(2, list.addScore(1, "Quick", 1500, 10, 20, 30));

        // the entry is saved at once to gamedata/highScore
        HighScoreList saved = new HighScoreList();
        long end = System.currentTimeMillis() + 10_000;
        while (saved.scores[1].size < 5 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            if (file.exists() && file.length() > 0) {
                saved = new HighScoreList();
                new DataReader().init(saved, new DataInput(new ByteArrayInputStream(file.readBytes())));
            }
        }
        assertEquals("Quick", saved.scores[1].get(1).factoryName);
        assertEquals(20, saved.scores[1].get(1).production);
        assertEquals("F4", saved.scores[1].get(4).factoryName);

        assertEquals(0, list.addScore(1, "Slow", 9000, 1, 1, 1));
        assertEquals(5, list.scores[1].size);
        assertEquals("F4", list.scores[1].peek().factoryName);
        assertEquals(1, list.addScore(2, "Other", 9000, 1, 1, 1));
        assertEquals(0, list.scores[0].size);
    }

    private static ScoreData score(String name, int time) {
        ScoreData score = new ScoreData();
        score.factoryName = name;
        score.time = time;
        return score;
    }
}
