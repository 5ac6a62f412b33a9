/*
 * Holds the world's tile grid and drives each tick's block updates. setData must run first: it
 * stores the WorldData, fills mapArray from the block list and the power generators, sizes the
 * world rectangle, and then hands the finished grid to every block. update ticks all blocks on
 * every call. When item counting is on, every 600 game-time units it also steps a 30-slot count
 * index, which saveData writes back to storage.
 */
package com.belnenex.factorycontrolinc.world.helper;

import com.badlogic.gdx.math.Rectangle;
import com.belnenex.factorycontrolinc.world.GameUtils;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.entities.buildings.Building;
import com.belnenex.factorycontrolinc.world.entities.buildings.PowerGenerator;

public final class WorldDataHandler extends GameUtils {

    public Block[][] mapArray;
    public Rectangle worldArea = new Rectangle();

    private boolean updated;
    public int countIndex;
    WorldData data;

    public WorldDataHandler(GameWorld world) {
        super(world);
    }

    @Override
    public void setData(WorldData data) {
        this.data = data;
        updated = false;
        countIndex = data.storageData.countIndex;
        mapArray = new Block[data.row][data.column];
        // Relies on data being assigned above, since the area is sized from its row and column
        // counts.
        calculateWorldArea(data.cameraZoom);
        int i, len;
        Block b;
        int y, x;
        Block[] array = data.blocks.list;
        for(i = 0, len = data.blocks.size; i < len; i++) {
            b = array[i];
            mapArray[b.row][b.column] = b;
            y = b.row;
            x = b.column;
            // A Building covers a 2x2 square with (row, column) as its top-left cell, and all four
            // cells point at the same object.
            if(b instanceof Building) {
                mapArray[y][x + 1] = b;
                mapArray[y + 1][x] = b;
                mapArray[y + 1][x + 1] = b;
            }
        }
        PowerGenerator gen;
        // Generators are placed in their own pass and also fill a 2x2 square.
        for(i = 0, len = data.powerData.generators.size; i < len; i++) {
            gen = data.powerData.generators.get(i);
            gen.setData(null);
            y = gen.row;
            x = gen.column;
            mapArray[y][x] = gen;
            mapArray[y][x + 1] = gen;
            mapArray[y + 1][x] = gen;
            mapArray[y + 1][x + 1] = gen;
        }

        // Runs only after the grid is complete, so every block sees all of its neighbours.
        for(i = 0, len = data.blocks.size; i < len; i++) {
            array[i].setData(mapArray);
        }
    }

    @Override
    public void saveData() {
        data.storageData.countIndex = countIndex;
    }

    public void calculateWorldArea(float cameraZoom) {
        // Grid size in pixels (64 per tile) plus a zoom-scaled margin of 384 on each side: 10
        // columns at zoom 1 give width 640 + 768 = 1408 and x = -384.
        worldArea.width = data.column * 64 + 768 * cameraZoom;
        worldArea.height = data.row * 64  + 768 * cameraZoom;
        worldArea.x = -384 * cameraZoom;
        // The area extends into negative y: 10 rows at zoom 1 give height 1408 and y = -(1408 -
        // 384) = -1024.
        worldArea.y = -(worldArea.height - 384 * cameraZoom) ;
    }

    @Override
    public void update(boolean countItems) {
        // Flips on every call, so blocks receive a flag that alternates from tick to tick.
        updated = !updated;
        Block[] block = data.blocks.list;
        int size, i;
        boolean power = world.powerHandler.powerAvailable();
        for(i = 0, size = data.blocks.size; i < size; i++) {
            block[i].update(updated, power);
        }

        // countIndex steps 29, 28, ... 0 and then wraps back to 29, and every item's count is set
        // at that slot.
        if(countItems  && data.gameTime % 600 == 0) {
            if(--countIndex < 0) {
                countIndex = 29;
            }
            for(i = 0; i < ItemHandler.items.size; i++) {
                ItemHandler.items.getValueAt(i).data.setCount(countIndex);
            }
            world.ui.storageUi.updateDetailCount();
        }
    }

    public boolean isInsideArea(int row, int column) {
        // True for cells within 0..row-1 and 0..column-1 of the world handler's data.
        return (row >= 0 && row < world.dataHandler.data.row) && (column >= 0 && column < world.dataHandler.data.column);
    }

    public boolean isOutsideArea(int row, int column) {
        return (row < 0 || row >= world.dataHandler.data.row) || (column < 0 || column >= world.dataHandler.data.column);
    }
}
