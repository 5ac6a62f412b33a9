/*
 * Holds the saved game entries, the selected difficulty and an id counter, all persisted through
 * FileLoader serialization in a fixed field order. updateGameData refreshes or inserts the entry
 * for a world, and getNextId hands out ids whose counter is saved with the list.
 */
package com.belnenex.factorycontrolinc.screens.data;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;
import com.belnenex.factorycontrolinc.world.data.WorldData;

import java.io.IOException;

/**
 * Contains the Saved Game list along with Difficulty level
 **/
public class SavedGameList implements FileLoader.Serializable {
    /**
     * Written first and stored on the reader during read, so the nested SavedGameInfo reads can
     * tell whether the completed flag is present.
     */
    private static final int fileVersion = 1;
    public final Array<SavedGameInfo> games = new Array<>();
    public int difficultyLevel, cId = 0;

    public SavedGameList() {
    }

    public int getNextId() {
        // Pre-increment, so a fresh list with cId 0 issues 1 first.
        return ++cId;
    }

    public SavedGameList updateGameData(WorldData data) {
        SavedGameInfo info = null;
        // A matching entry is removed and reused, and the loop breaks right after the removal.
        // Either way the entry is re-added at the end, so the most recently updated game is last.
        for (SavedGameInfo g : games) {
            if (g.id == data.id) {
                info = g;
                games.removeValue(info, true);
                break;
            }
        }
        if (info == null) {
            info = new SavedGameInfo();
            info.id = data.id;
            info.fileName = data.fileName;
            info.factoryName = data.gameName;
            info.difficultyLevel = data.difficultyLevel;
        }
        info.playTime = data.gameTime;
        info.savedTime = TimeUtils.millis();
        // Stores only the count of finished researches.
        info.researchedDone = data.rcData.researchesDoneIndex.length;
        info.completed = data.gameCompleted;
        games.add(info);
        return this;
    }

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.opt(fileVersion).opt(cId).opt(difficultyLevel)
                .write(games);
    }

    @Override
    public void read(DataReader reader) throws IOException {
        reader.version = reader.opt();
        cId = reader.opt();
        difficultyLevel = reader.opt();
        reader.fillArray(games, SavedGameInfo.class);
    }

    //inner class for saved game others data
    public static class SavedGameInfo implements FileLoader.Serializable {
        public boolean completed;
        public int id, difficultyLevel, playTime, researchedDone;
        public String factoryName, fileName;
        public long savedTime;

        @Override
        public void write(DataWriter writer) throws IOException {
            writer.opt(id).write(fileName).write(factoryName).opt(difficultyLevel).opt(playTime).write(savedTime).opt(researchedDone).write(completed);
        }

        @Override
        public void read(DataReader reader) throws IOException {
            id = reader.opt();
            fileName = reader.getString();
            factoryName = reader.getString();
            difficultyLevel = reader.opt();
            playTime = reader.opt();
            savedTime = reader.getLong();
            researchedDone = reader.opt();
            // Files written at version 0 have no flag here, which leaves completed false.
            if (reader.version >= 1)
                completed = reader.getBoolean();
        }

    }
}
