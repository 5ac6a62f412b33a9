package com.belnenex.factorycontrolinc.screens.data;

import com.badlogic.gdx.utils.Array;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;

import java.io.IOException;
import java.util.Comparator;

/**
 * High Score Data holder
 * contains 3 array of ScoreData. where in every array , every element is sorted by time (less to more)
 **/
public class HighScoreList implements FileLoader.Serializable {
    public static String fileName = "highScore";
    private static final int fileVersion = 0;

    public final Array<ScoreData>[] scores = new Array[]{
            new Array<>(5), new Array<>(5), new Array<>(5)
    }; //< sorted in time [less to more] > every list can hold 5 items only .if more items adds than the one with most time will be drop.
    Comparator<ScoreData> comparator = (s1, s2) -> s1.time - s2.time;

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.opt(fileVersion);
        for (Array<ScoreData> score : scores) {
            writer.write(score);
        }
    }

    @Override
    public void read(DataReader reader) throws IOException {
        reader.version = reader.opt();
        for (Array<ScoreData> score : scores) {
            reader.fillArray(score, ScoreData.class);
        }
    }

    /**
     * @return rank , if 0 then sorry your game was not able to enter high score list
     */
    public int addScore(int difficultyLevel, String factoryName, int time, int totalImport, int production, int totalSales) {
        ScoreData sData = new ScoreData();
        sData.factoryName = factoryName;
        sData.time = time;
        sData.totalImport = totalImport;
        sData.production = production;
        sData.totalSell = totalSales;

        Array<ScoreData> scores = this.scores[difficultyLevel];
        scores.add(sData);
        scores.sort(comparator);
        if (scores.size > 5) scores.removeIndex(5);

        FileLoader.saveFile(this, fileName, null, 0, 0); //< direct save on high score update
        for (int i = 0; i < scores.size; i++) {
            if (scores.get(i) == sData) return i + 1;
        }
        return 0;
    }
}
