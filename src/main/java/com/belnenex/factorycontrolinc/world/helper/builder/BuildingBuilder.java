/*
 * Places and removes multi-cell buildings on the world's map grid. addBuilding checks that the
 * footprint from ItemHandler.getBuildingModule is inside the area and empty, creates the building
 * for its code, links robotic arms up to two cells away through builder.roboticArmBuilder, records
 * it in the generator list or the block list, and fills its footprint in mapArray. deleteBuilding
 * reverses this: it returns stored items through ItemHandler, empties the footprint, unlinks
 * neighbouring arms and drops the building from its list.
 */
package com.belnenex.factorycontrolinc.world.helper.builder;

import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.entities.buildings.ArmCallHandler;
import com.belnenex.factorycontrolinc.world.entities.buildings.Assembler;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.entities.buildings.Building;
import com.belnenex.factorycontrolinc.world.entities.buildings.ChemicalPlant;
import com.belnenex.factorycontrolinc.world.entities.buildings.ElectronicsPlant;
import com.belnenex.factorycontrolinc.world.entities.buildings.Furnace;
import com.belnenex.factorycontrolinc.world.entities.buildings.PowerGenerator;
import com.belnenex.factorycontrolinc.world.entities.buildings.RoboticArm;
import com.belnenex.factorycontrolinc.world.entities.items.BuildingType;
import com.belnenex.factorycontrolinc.world.helper.Builder;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;

public final class BuildingBuilder {
    private final GameWorld world;
    private final Builder builder;

    public BuildingBuilder(GameWorld world, Builder builder) {
        this.world = world;
        this.builder = builder;
    }

    /**
     * Same as the five-argument form with outItem 0, which leaves an Assembler's output item
     * unset.
     */
    public Block addBuilding(int row, int column, int building, int module) {
        return addBuilding(row, column, building, module, 0);
    }

    /**
     * Returns null when checkArea reports the footprint blocked or the code is none of 128, 256,
     * 512, 1024 or 2048; a nonzero outItem is applied only to an Assembler, after it is on the
     * map.
     */
    public Block addBuilding(int row, int column, int building, int module, int outItem) {
        if (checkArea(row, column, building, module)) {
            return null;
        }
        Building b = null;
        switch (building) {
            case 128:
                b = new Furnace();
                break;
            case 256:
                b = new Assembler();
                break;
            case 512:
                b = new ChemicalPlant();
                break;
            case 1024:
                b = new ElectronicsPlant();
                break;
            case 2048:
                b = new PowerGenerator();
                world.powerHandler.generatorBuilt(module);
                break;
        }
        if (b == null) return null;
        // set must run before the connection scan and addToBlockList, since both read row, column,
        // rCount and cCount from the building.
        b.set(row, column, module);
        setBuildingConnections(b, true);
        // Generators go to powerData.generators instead of the block list, and deleteBuilding
        // removes them from there.
        if (building == 2048)
            builder.data.powerData.generators.add((PowerGenerator) b);
        else
            builder.data.blocks.add(b);

        addToBlockList(b);
        if (outItem != 0 && b instanceof Assembler) {
            ((Assembler) b).setOutPutItem(outItem);
        }
        return b;
    }

    /**
     * Returns true when the area is blocked, not when it is free: the first footprint cell that is
     * outside the map or already holds a block ends the scan. row and column are advanced in
     * place, and column is wound back by cCount after each row. Example: a 2 by 2 module at (3, 5)
     * checks (3,5), (3,6), (4,5), (4,6).
     */
    private boolean checkArea(int row, int column, int building, int module) {
        Block[][] mArray = world.dataHandler.mapArray;
        BuildingType.BuildingModule buildingModule = ItemHandler.getBuildingModule(building, module);
        final int rCount = buildingModule.rCount + row;
        final int cCount = buildingModule.cCount + column;

        for (; row < rCount; row++) {
            for (; column < cCount; column++) {
                if (world.dataHandler.isOutsideArea(row, column)) return true;

                if (mArray[row][column] != null) return true;
            }
            column -= buildingModule.cCount;
        }
        return false;
    }

    /**
     * Stores the same building reference in each cell of its rectangle, so a lookup at any covered
     * cell finds the whole building; there is no bounds check, so the rectangle is expected to
     * have passed checkArea.
     */
    private void addToBlockList(Building b) {
        Block[][] mArray = world.dataHandler.mapArray;
        final int rCount = b.row + b.rCount;
        final int cCount = b.column + b.cCount;
        for (int row = b.row; row < rCount; row++) {
            for (int column = b.column; column < cCount; column++) {
                mArray[row][column] = b;
            }
        }
    }

    /**
     * Scans up to two rows or columns beyond each side of the footprint for robotic arms and gives
     * each the cell it reaches toward the building, with setOut telling setConnection to link or
     * unlink. An arm one cell away always counts, one two cells away only when its type is 64, and
     * a type 64 arm reaches one cell further. Example: with a top row of 5, a plain arm in row 4
     * and a type 64 arm in row 3 both pass row 5.
     */
    private void setBuildingConnections(Building b, boolean setOut) {
        Block[][] mArray = world.dataHandler.mapArray;
        if (b.row > 0) {
            for (int d = 1; d <= 2; d++) {
                int row = b.row - d;

                // The outer guard only ensures row 0 is above; when b.row is 1 the second row out
                // would be -1.
                if (row < 0) continue;

                for (int i = b.column; i < b.column + b.cCount; i++) {
                    Block block = mArray[row][i];
                    if (block instanceof RoboticArm && (d != 2 || block.type == 64)) {
                        int armRow = row + 1;
                        if (block.type == 64) armRow++;
                        builder.roboticArmBuilder.setConnection((RoboticArm) block, setOut, armRow, i, (ArmCallHandler) b);
                    }
                }
            }
        }
        // Bounds here come from builder.data.row and builder.data.column, and each distance is
        // checked again because d 2 can overrun when d 1 does not.
        if (b.row + b.rCount < builder.data.row) {
            for (int d = 1; d <= 2; d++) {
                int row = b.row + b.rCount - 1 + d;
                if (row >= builder.data.row) continue;

                for (int i = b.column; i < b.column + b.cCount; i++) {
                    Block block = mArray[row][i];
                    if (block instanceof RoboticArm && (d != 2 || block.type == 64)) {
                        int armRow = row - 1;
                        if (block.type == 64) armRow--;
                        builder.roboticArmBuilder.setConnection((RoboticArm) block, setOut, armRow, i, (ArmCallHandler) b);
                    }
                }
            }
        }
        if (b.column > 0) {
            for (int d = 1; d <= 2; d++) {
                int column = b.column - d;

                if (column < 0) continue;

                for (int i = b.row; i < b.row + b.rCount; i++) {
                    Block block = mArray[i][column];
                    if (block instanceof RoboticArm && (d != 2 || block.type == 64)) {
                        int armColumn = column + 1;
                        if (block.type == 64) armColumn++;
                        builder.roboticArmBuilder.setConnection((RoboticArm) block, setOut, i, armColumn, (ArmCallHandler) b);
                    }
                }
            }
        }
        if (b.column + b.cCount < builder.data.column) {
            for (int d = 1; d <= 2; d++) {
                int column = b.column + b.cCount - 1 + d;
                if (column >= builder.data.column) continue;

                for (int i = b.row; i < b.row + b.rCount; i++) {
                    Block block = mArray[i][column];
                    if (block instanceof RoboticArm && (d != 2 || block.type == 64)) {
                        int armColumn = column - 1;
                        if (block.type == 64) armColumn--;
                        builder.roboticArmBuilder.setConnection((RoboticArm) block, setOut, i, armColumn, (ArmCallHandler) b);
                    }
                }
            }
        }
    }

    /**
     * Returns held items to storage before the cells are freed. With a nonzero outputItem an
     * Assembler gives back its output stock and each ingredient count, and a Furnace its output,
     * input, fuel and, at stat 4, another inputItemRequiredCount of input. The generator branch,
     * which also reports the removal to the power handler, is reached only when outputItem is 0.
     */
    public void deleteBuilding(Building b) {
        Block[][] mArray = world.dataHandler.mapArray;
        if (b.outputItem != 0) {
            if (b instanceof Assembler) {
                Assembler assembler = (Assembler) b;
                if (assembler.outputItemCount > 0)
                    ItemHandler.storeItem(assembler.outputItem, assembler.outputItemCount);

                // Row i of itemRequired holds the item in column 0 and pairs by index with
                // itemsCount[i].
                for (int i = 0; i < assembler.itemRequired.length; i++) {
                    ItemHandler.storeItem(assembler.itemRequired[i][0], assembler.itemsCount[i]);
                }
            } else if (b instanceof Furnace) {
                Furnace furnace = (Furnace) b;
                if (furnace.stat == 4) {
                    ItemHandler.storeItem(furnace.inputItem, furnace.inputItemRequiredCount);
                }
                if (furnace.outputItemCount > 0)
                    ItemHandler.storeItem(furnace.outputItem, furnace.outputItemCount);

                if (furnace.inputItem != 0 && furnace.inputItemsCount > 0) {
                    ItemHandler.storeItem(furnace.inputItem, furnace.inputItemsCount);
                }
                if (furnace.fuelRequire && furnace.fuelCount > 0)
                    ItemHandler.storeItem(Furnace.fuelName, furnace.fuelCount);
            }
        } else if (b instanceof Furnace) {
            Furnace furnace = (Furnace) b;
            if (furnace.fuelRequire && furnace.fuelCount > 0)
                ItemHandler.storeItem(Furnace.fuelName, furnace.fuelCount);
        } else if (b instanceof PowerGenerator) {
            world.powerHandler.generatorDeleted(b.onStat, b.module);
            ItemHandler.storeItem(Furnace.fuelName, ((PowerGenerator) b).fuelCount);
        }

        final int rCount = b.row + b.rCount;
        final int cCount = b.column + b.cCount;
        for (int row = b.row; row < rCount; row++) {
            for (int column = b.column; column < cCount; column++) {
                mArray[row][column] = null;
            }
        }
        setBuildingConnections(b, false);
        if (b instanceof PowerGenerator)
            builder.data.powerData.generators.removeValue((PowerGenerator) b, true);
        else
            builder.data.blocks.remove(b);
    }
}
