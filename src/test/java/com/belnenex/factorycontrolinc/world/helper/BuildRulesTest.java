/*
 * Checks, at difficulty level 2, what ItemHandler charges to upgrade a building and how
 * PowerHandler's fixed power total moves as blocks are added, upgraded, switched off and removed.
 * Before each test, hardGame gives ItemHandler fresh default data and makes a new power handler.
 * The tests then open building modules through the unlock helper and assert the results.
 */
package com.belnenex.factorycontrolinc.world.helper;

import static org.junit.Assert.*;

import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.entities.buildings.Assembler;
import com.belnenex.factorycontrolinc.world.entities.buildings.Belt;
import com.belnenex.factorycontrolinc.world.entities.buildings.Furnace;
import com.belnenex.factorycontrolinc.world.entities.buildings.PowerGenerator;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBeltIn;
import com.belnenex.factorycontrolinc.world.values.Directions;

import org.junit.Before;
import org.junit.Test;

/** Upgrade prices and the power that placed, upgraded and removed blocks use. */
public class BuildRulesTest {
    private PowerHandler power;

    @Before
    public void hardGame() {
        WorldData data = new WorldData();
        data.difficultyLevel = 2;
        ItemHandler.getDefaultDataMap(data);
        ItemHandler.setData(data);
        // Built with a null world, because these tests read only its counters and usage table.
        power = new PowerHandler(null);
    }

    /**
     * Opens both the building type and one of its modules. Per the asserts, getUpgradeCost returns
     * -1 while the next module is still closed.
     */
    private static void unlock(int type, int module) {
        ItemHandler.buildings.get(type).available = true;
        ItemHandler.getBuildingModule(type, module).available = true;
    }

    @Test
    public void anUpgradeCostsTheModuleDifferenceAndUndergroundTilesAddBelts() {
        Belt belt = new Belt();
        belt.set(0, 0, Directions.forward, 0);
        assertEquals("belt1 is locked", -1, ItemHandler.getUpgradeCost(belt));
        unlock(4, 1);
        // 3,000 is the next module's price (4,000) minus the current module's price (1,000).
        assertEquals(4_000 - 1_000, ItemHandler.getUpgradeCost(belt));
        belt.upgrade(1);
        assertEquals("belt2 is locked", -1, ItemHandler.getUpgradeCost(belt));
        unlock(4, 2);
        belt.upgrade(2);
        // -1 also marks a belt that has no higher module left.
        assertEquals("the top module", -1, ItemHandler.getUpgradeCost(belt));

        UnderGroundBeltIn tunnel = new UnderGroundBeltIn();
        tunnel.set(0, 0, Directions.forward, 0, 3);
        unlock(8, 0);
        unlock(8, 1);
        // The tunnel's last set argument, 3, adds three belt upgrades to its own module
        // difference: 18,000 + 3 × 3,000 = 27,000.
        assertEquals(24_000 - 6_000 + 3 * (4_000 - 1_000), ItemHandler.getUpgradeCost(tunnel));

        // an easy game pays four fifths of it
        WorldData easy = new WorldData();
        // A WorldData left at its default difficulty, with the unlocks made again on the new data;
        // 27,000 × 8 / 10 = 21,600.
        ItemHandler.getDefaultDataMap(easy);
        ItemHandler.setData(easy);
        unlock(8, 0);
        unlock(8, 1);
        assertEquals((24_000 - 6_000 + 3 * (4_000 - 1_000)) * 8 / 10, ItemHandler.getUpgradeCost(tunnel));
    }

    @Test
    public void fixedPowerFollowsPlacingUpgradingAndRemoving() {
        Belt belt = new Belt();
        belt.set(0, 0, Directions.forward, 0);
        power.addFixedPowerUsage(belt);
        UnderGroundBeltIn tunnel = new UnderGroundBeltIn();
        tunnel.set(0, 1, Directions.forward, 0, 2);
        power.addFixedPowerUsage(tunnel);
        // Belt 2, plus tunnel 16, plus 2 for each of its 2 tiles: 22.
        assertEquals(2 + 16 + 2 * 2, power.totalFixedPowerUsage);

        belt.upgrade(1);
        power.upgradeFixedPowerUsage(belt);
        // The upgrade swaps the belt's 2 for its new module's 4, giving 24.
        assertEquals(4 + 16 + 2 * 2, power.totalFixedPowerUsage);

        Furnace smelter = new Furnace();
        smelter.set(1, 0, 0);
        power.addFixedPowerUsage(smelter);
        smelter.setOnStat(false);
        // Switching the furnace off already takes its share out of the total.
        assertEquals(4 + 16 + 2 * 2, power.totalFixedPowerUsage);
        power.removeFixedPowerUsage(smelter);
        power.removeFixedPowerUsage(tunnel);
        power.removeFixedPowerUsage(belt);
        // Because of that, removing the furnace subtracts nothing more, and the total ends at
        // exactly 0.
        assertEquals("a switched-off smelter had already given its power back", 0, power.totalFixedPowerUsage);
    }

    @Test
    public void anUpgradedAssemblerDrawsThePowerOfItsNewModule() {
        power.generatorBuilt(2);
        // Stores enough power for generator type 2 to cover maxTickAllowed ticks of output.
        power.storePower(PowerGenerator.powerProduced[2] * PowerHandler.maxTickAllowed);
        Assembler assembler = new Assembler();
        assembler.set(0, 0, 0);
        assembler.setOutPutItem(102);
        assembler.upgrade(1);
        assembler.placeItem(51, 0);
        assembler.update(true, true);
        assembler.update(false, true);
        // Expects 80 per tick, the draw of module 1 after the upgrade, over maxTickAllowed ticks.
        assertEquals(80 * PowerHandler.maxTickAllowed, power.usageTable[PowerHandler.ASSEMBLER_KEY]);
    }
}
