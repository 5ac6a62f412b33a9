package com.belnenex.factorycontrolinc.world.helper;

import static org.junit.Assert.*;

import com.belnenex.factorycontrolinc.world.data.BuildingData;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.entities.buildings.Belt;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBeltIn;

import org.junit.Test;

/** F6's upgrade cost of each selected block: the next module's cost less this one's, if unlocked. */
public class UpgradeCostTest {

    /** A world of this difficulty (HARD: costs at full price) with these modules unlocked. */
    private static void world(int difficulty, int type, boolean... unlocked) {
        WorldData data = new WorldData();
        data.difficultyLevel = difficulty;
        ItemHandler.getDefaultDataMap(data);
        for (BuildingData bd : data.buildingData)
            if (bd.type == type)
                bd.unlocked = unlocked;
        ItemHandler.setData(data);
    }

    @Test
    public void theNextModuleMustBeUnlockedAndExist() {
        world(2, 4, true, false, true);
        Belt belt = new Belt();
        assertEquals(-1, ItemHandler.getUpgradeCost(belt));
        belt.module = 1;
        assertEquals(8_000 - 4_000, ItemHandler.getUpgradeCost(belt));
        belt.module = 2;
        assertEquals(-1, ItemHandler.getUpgradeCost(belt));
    }

    @Test
    public void costsFollowTheDifficultyAndUndergroundBeltsPayTheirTunnel() {
        world(2, 8, true, true, false);
        UnderGroundBeltIn ug = new UnderGroundBeltIn();
        ug.ugBlocks = 3;
        // 24,000 - 6,000 for the ends, (4,000 - 1,000) for each of the 3 tunnelled tiles.
        assertEquals(18_000 + 3 * 3_000, ItemHandler.getUpgradeCost(ug));

        world(0, 8, true, true, false);
        assertEquals((18_000 + 3 * 3_000) * 8 / 10, ItemHandler.getUpgradeCost(ug));
    }
}
