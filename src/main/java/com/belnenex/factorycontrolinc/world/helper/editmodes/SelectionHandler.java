/*
 * Tracks a rectangular tile selection on the world map and the blocks inside it, and applies bulk
 * actions to those blocks. handleInput drives it: one input type calls startSelectMode to anchor a
 * corner, another repeatedly calls extendSelection, which recomputes the pixel rectangle and
 * rebuilds selectedBlocks, and a last one clears extending and calls finalizeBLockSelection to
 * total cost, power use, upgrade cost and shared assembler data for the selection UI. The anchor
 * r, c and the signed counts rCount, cCount are shared by block collection, hit testing, corner
 * grabbing and drawing. Delete, switch, upgrade and output-item actions then work on
 * selectedBlocks.
 */
package com.belnenex.factorycontrolinc.world.helper.editmodes;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.entities.buildings.Assembler;
import com.belnenex.factorycontrolinc.world.entities.buildings.BeltBalancer;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.entities.buildings.Building;
import com.belnenex.factorycontrolinc.world.entities.buildings.Switchable;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBelt;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBeltOut;
import com.belnenex.factorycontrolinc.world.entities.items.BuildingType;
import com.belnenex.factorycontrolinc.world.helper.EditModeBuilder;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;

public final class SelectionHandler
{
    private final GameWorld world;
    private final EditModeBuilder editHandler;

    public Array<Block> selectedBlocks;
    /**
     * r, c is the anchor tile; rCount and cCount are signed tile counts that include the anchor
     * and go negative when the selection extends to lower rows or columns; x, y, w, h are the same
     * rectangle in pixels, 64 per tile, with rows mapped to negative y.
     */
    public int r, c, x, y, w, h, rCount, cCount;
    public boolean extending;

    public boolean hasSwitchable, activeStat;
    /**
     * Filled by finalizeBLockSelection; sameType is 0 until an Assembler is seen and -1 once
     * Assemblers of different types are selected, and sameItemType drops to 0 when their output
     * items differ.
     */
    public int upgradeCost, value, sameModule, sameType, sameItemType;

    public SelectionHandler(GameWorld world, EditModeBuilder editHandler)
    {
        this.world = world;
        this.editHandler = editHandler;
        this.selectedBlocks = new Array<Block>();
    }

    public void startSelectMode(int r, int c)
    {
        selectedBlocks.clear();
        this.r = r;
        this.c = c;

        rCount = 1;
        cCount = 1;
        x = c * 64;
        // Row r spans y from -r*64-64 up to -r*64, so row 0 covers -64 to 0.
        y = -r * 64 - 64;
        w = 64;
        h = 64;
        extending = true;
        editHandler.setMode(EditModeBuilder.selectionMode);
    }

    public void extendSelection(int row, int column)
    {
        // Counts include both the anchor and the given tile. Example: anchor row 5 and row 3 give
        // -2, then -3, covering rows 3 to 5.
        rCount = row - this.r;
        rCount += rCount >= 0 ? 1 : -1;
        cCount = column - this.c;
        cCount += cCount < 0 ? -1 : 1;

        x = Math.min(column, this.c) * 64;
        // y is the bottom edge, taken from the larger of the two rows, since larger rows lie lower
        // on screen.
        y = ((row > this.r) ? -row : -this.r) * 64 - 64;
        w = Math.abs(cCount) * 64;
        h = Math.abs(rCount) * 64;
        selectBlocks();
    }

    private void selectBlocks()
    {
        int r = this.r;
        int c = this.c;
        int rCount = this.rCount;
        int cCount = this.cCount;
        // Normalize to a start at the smaller row and column with positive counts; the -3 example
        // above starts at 5 - 3 + 1 = 3 with 3 rows.
        if (rCount < 0)
        {
            r = r + rCount + 1;
            rCount = rCount * -1;
        }
        if (cCount < 0)
        {
            c = c + cCount + 1;
            cCount = cCount * -1;
        }
        selectedBlocks.clear();
        Block[][] map = world.dataHandler.mapArray;
        // The counts become exclusive end bounds for the loops.
        rCount += r;
        cCount += c;
        for (; r < rCount; r++)
        {
            for (int myCol = c; myCol < cCount; myCol++)
            {
                Block data = map[r][myCol];
                if (data == null) continue;
                // Don't check again if building is already in the array
                if (data instanceof Building && selectedBlocks.contains(data, true))
                {
                    continue;
                }
                else if (data instanceof BeltBalancer)
                {
                    // Both halves of a balancer are selected together, so the secondary is added
                    // even when its own tile lies outside the rectangle.
                    if (!selectedBlocks.contains(((BeltBalancer) data).secondary, true))
                    {
                        selectedBlocks.add(((BeltBalancer) data).secondary);
                    }
                    if (selectedBlocks.contains(data, true)) continue;
                }
                else if (data instanceof UnderGroundBelt) {
                    // An exit tile is swapped for its connectedBlock, so the belt appears in the
                    // list once through that block, even when only the exit lies in the rectangle.
                    if (data instanceof UnderGroundBeltOut) {
                        data = ((UnderGroundBeltOut)data).connectedBlock;
                    }
                    if (selectedBlocks.contains(data, true)) continue;
                }
                selectedBlocks.add(data);
            }
        }
    }

    private void finalizeBLockSelection()
    {
        sameType = sameModule = sameItemType = 0;
        hasSwitchable = activeStat = false;
        value = 0;
        int energyCost = 0;
        BuildingType.BuildingModule module;
        Block data;
        for (int i = 0; i < selectedBlocks.size; i++)
        {
            data = selectedBlocks.get(i);
            module = ItemHandler.getBuildingModule(data.type, data.module);
            if (data instanceof UnderGroundBelt)
            {
                // Calculate ug block costs separately here
                final BuildingType.BuildingModule ugModule = ItemHandler.getBuildingModule(4, data.module);
                value += module.cost;
                // Example: a module cost of 10, a type-4 module cost of 2 and 3 ugBlocks add 10 +
                // 2 * 3 = 16.
                value += ugModule.cost * ((UnderGroundBelt) data).ugBlocks;
                energyCost += module.fixedPowerUsage;
                energyCost += ugModule.fixedPowerUsage * ((UnderGroundBelt) data).ugBlocks;
            }
            else if (data instanceof BeltBalancer)
            {
                // Skip secondary balancer block, add the cost only once
                if (((BeltBalancer) data).beltIndex == 0)
                {
                    value += module.cost;
                    energyCost += module.fixedPowerUsage;
                }
            }
            else
            {
                value += module.cost;
                energyCost += module.fixedPowerUsage;
            }
            if (data instanceof Switchable)
            {
                hasSwitchable = true;
                // activeStat ends true when any selected switchable is on.
                if (!activeStat && ((Switchable) data).getOnStat()) activeStat = true;
            }
            if (sameType != -1 && data instanceof Assembler)
            {
                if (sameType == 0)
                {
                    // If it's the first bulding type, set type & modules
                    sameType = data.type;
                    sameModule = data.module;
                    sameItemType = ((Assembler) data).outputItem;
                }
                else if (sameType != data.type)
                {
                    sameType = -1;
                }
                else {
                    // Among Assemblers of one type, sameModule keeps the lowest module.
                    if (data.module < sameModule) sameModule = data.module;
                    if (sameItemType != ((Assembler) data).outputItem) sameItemType = 0;
                }
            }
        }
        int maxModule = updateUpgradeCost();
        // The totals are reset even for an empty selection, but the UI is only shown when blocks
        // were selected.
        if (selectedBlocks.size > 0) world.ui.editModeUi.showSelectionUi(hasSwitchable, activeStat, upgradeCost, maxModule, value, energyCost, sameType, sameItemType);
    }

    /**
     * Sums upgrade costs of upgradeable blocks and returns the module level to show: the lowest
     * module among upgradeable blocks when anything costs more than 0, else the highest module in
     * the selection. Example: upgradeable modules 1 and 0 return 0; with no upgradeable block and
     * a highest module of 2, it returns 2.
     */
    private int updateUpgradeCost()
    {
        upgradeCost = 0;
        int cost, lowestModule = 2, highestModule = 0;
        Block data;
        for (int i = 0; i < selectedBlocks.size; i++)
        {
            data = selectedBlocks.get(i);
            // Taken before the balancer skip, so secondary halves also count toward the highest
            // module.
            if (data.module > highestModule) highestModule = data.module;
            // Skip secondary balancer block, it is upgraded and paid with the first
            if (data instanceof BeltBalancer && ((BeltBalancer) data).beltIndex != 0) continue;
            cost = ItemHandler.getUpgradeCost(data);
            if (cost != -1) // Returns -1 if the building isn't Upgradeable
            {
                if (data.module < lowestModule) lowestModule = data.module;
                upgradeCost += cost;
            }
        }
        return (upgradeCost > 0) ? lowestModule : highestModule;
    }

    /**
     * Inclusive hit test against the rectangle, normalized the same way as in selectBlocks.
     */
    private boolean inside(int r, int c)
    {
        int rStart = this.r;
        int cStart = this.c;
        int rCount = this.rCount;
        int cCount = this.cCount;
        if (rCount < 0)
        {
            rStart = rStart + rCount + 1;
            rCount = rCount * -1;
        }
        if (cCount < 0)
        {
            cStart = cStart + cCount + 1;
            cCount = cCount * -1;
        }
        return ((r >= rStart && r <= rStart + rCount - 1) && (c >= cStart && c <= cStart + cCount - 1));
    }

    public void drawOutLine(CustomSpriteBatch batch)
    {
        if (selectedBlocks.size > 0)
        {
            batch.setColor(1f, 0f, 0f, 0.2f);
            Block data;
            for (int i = 0; i < selectedBlocks.size; i++)
            {
                data = selectedBlocks.get(i);
                if (data instanceof Building)
                    batch.rect(data.x, data.y, ((Building) data).cCount * 64, ((Building) data).rCount * 64);
                else
                    batch.rect(data.x, data.y, 64f, 64f);
            }
        }

        // Both counts are 0 only before any selection has been started, because startSelectMode
        // sets them to 1 and extendSelection never yields 0.
        if (rCount == 0 && cCount == 0) return;
        // Green while the selection is still extending, yellow once it is finalized.
        if (extending) batch.setColor(0f, 1f, 0f, 1f);
        else batch.setColor(1f, 1f, 0f, 1f);
        batch.borderWithHandle(x, y, w, h);
    }

    public void deleteSelection()
    {
        // Outside selection mode nothing is deleted and the mode stays unchanged.
        if (editHandler.mode != EditModeBuilder.selectionMode) return;
        if (selectedBlocks.size > 0)
        {
            world.builder.deleteBlocks(selectedBlocks);
        }
        editHandler.setMode(0);
    }

    public void changeOnStat(boolean SetOn)
    {
        for (Block block : selectedBlocks)
        {
            if (block instanceof Switchable)
            {
                ((Switchable) block).setOnStat(SetOn);
            }
        }
    }

    public boolean upgradeSelectedBlocks()
    {
        if (upgradeCost <= 0) return false;
        // After a successful upgrade the totals and UI are recomputed; true is returned whenever
        // there was a cost, whatever the builder reports.
        if (world.builder.upgradeSelectedBlock(selectedBlocks, upgradeCost)) finalizeBLockSelection();
        return true;
    }

    private void cancel()
    {
        editHandler.setMode(0);
        selectedBlocks.clear();
    }

    /**
     * Lets a finalized selection be resized from one of its corner tiles: the anchor moves to the
     * opposite corner, and extendSelection to the grabbed tile rebuilds the same rectangle with
     * extending back on. Example: rows 2 to 4 and columns 1 to 3, grabbing (2, 1) anchors at (4,
     * 3), and extending to (2, 1) gives counts -3 and -3, the same area. Edge and inner tiles are
     * not handles.
     */
    private boolean checkHandleGrab(int r, int c)
    {
        if (extending) return false;
        if (!inside(r, c))
        {
            return false;
        }

        boolean grabbed = true;
        int rStart = this.r;
        int cStart = this.c;
        int rCount = this.rCount;
        int cCount = this.cCount;
        if (rCount < 0)
        {
            rStart = rStart + rCount + 1;
            rCount = rCount * -1;
        }
        if (cCount < 0)
        {
            cStart = cStart + cCount + 1;
            cCount = cCount * -1;
        }
        int rEnd = rStart + rCount - 1;
        int cEnd = cStart + cCount - 1;
        // A grabbed corner restarts the selection from the opposite corner
        if (r == rStart && c == cStart)
        {
            startSelectMode(rEnd, cEnd);
        }
        else if (r == rStart && c == cEnd)
        {
            startSelectMode(rEnd, cStart);
        }
        else if (r == rEnd && c == cStart)
        {
            startSelectMode(rStart, cEnd);
        }
        else if (r == rEnd && c == cEnd)
        {
            startSelectMode(rStart, cStart);
        }
        else
        {
            grabbed = false;
        }
        if (grabbed)
        {
            extendSelection(r, c);
        }
        return grabbed;
    }

    public boolean handleInput(short type, int r, int c)
    {
        switch (type)
        {
            case 1:
                return checkHandleGrab(r, c);
            case 2:
                // Extension only happens while extending in selection mode; the tile is clamped to
                // the map bounds so the rectangle never leaves the map.
                if (editHandler.mode != EditModeBuilder.selectionMode || !extending) return false;
                extendSelection(MathUtils.clamp(r, 0, world.data.row - 1), MathUtils.clamp(c, 0, world.data.column - 1));
                return true;
            case 3:
                // This input is always consumed: outside the rectangle it cancels the selection
                // with a close sound, inside it only clicks.
                if (!inside(r, c))
                {
                    cancel();
                    world.handler.sound.close();
                }
                else
                {
                    world.handler.sound.click();
                }
                return true;
            case 4:
                return inside(r, c);
            case 5:
                // A selection that is still extending swallows this input. When a building is
                // chosen for placement, an empty tile returns false instead of starting a
                // selection.
                if (editHandler.mode == EditModeBuilder.selectionMode && extending) return true;
                if (world.builder.currentBuilding != 0 && world.dataHandler.mapArray[r][c] == null)
                    return false;
                startSelectMode(r, c);
                world.handler.sound.beep();
                return true;
            case 6:
                // Finalizing happens once per extension; totals are computed only here and after
                // an upgrade.
                if (!extending) return false;
                extending = false;
                finalizeBLockSelection();
                return true;
            default:
                return false;
        }
    }

    public void changeItemType(int type)
    {
        for (Block block : selectedBlocks)
        {
            // sameType is taken only from Assembler blocks in finalizeBLockSelection, and every
            // selected block of that type gets the new output item.
            if (block.type == sameType)
            {
                ((Assembler) block).setOutPutItem(type);
            }
        }
    }

    public void reset()
    {
        // The rectangle fields are kept; only the block list and the extending flag are cleared.
        selectedBlocks.clear();
        extending = false;
    }
}
