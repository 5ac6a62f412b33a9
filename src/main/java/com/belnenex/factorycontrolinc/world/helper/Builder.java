/*
 * Turns player input into changes on the map: taps select a block or place the current building,
 * double taps open a block's menu, direction presses rotate a selection or extend a belt, and
 * delete or upgrade calls refund or charge money. Placement runs through build, which picks the
 * belt, building or robotic arm sub-builder by type code and charges only when that sub-builder
 * returns a block. Selection state (selectedBlock, currentBuilding, currentModule, currentDir,
 * insideView) is shared by every method, and setSelectedBlock and setBuilding keep the overlay's
 * delete and direction controls and the underground-belt editor in step with it. Bulk paths show
 * one money change and call the renderer's validate once at the end.
 */
package com.belnenex.factorycontrolinc.world.helper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;
import com.belnenex.factorycontrolinc.world.GameUtils;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.entities.buildings.AngledBelt;
import com.belnenex.factorycontrolinc.world.entities.buildings.Assembler;
import com.belnenex.factorycontrolinc.world.entities.buildings.Belt;
import com.belnenex.factorycontrolinc.world.entities.buildings.BeltBalancer;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.entities.buildings.Building;
import com.belnenex.factorycontrolinc.world.entities.buildings.ConnectedBlock;
import com.belnenex.factorycontrolinc.world.entities.buildings.Furnace;
import com.belnenex.factorycontrolinc.world.entities.buildings.PowerGenerator;
import com.belnenex.factorycontrolinc.world.entities.buildings.RoboticArm;
import com.belnenex.factorycontrolinc.world.entities.buildings.Supplier;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBelt;
import com.belnenex.factorycontrolinc.world.entities.buildings.UnderGroundBeltOut;
import com.belnenex.factorycontrolinc.world.helper.builder.BeltBuilder;
import com.belnenex.factorycontrolinc.world.helper.builder.BuildingBuilder;
import com.belnenex.factorycontrolinc.world.helper.builder.RoboticArmBuilder;
import com.belnenex.factorycontrolinc.world.helper.editmodes.BlockInfo;
import com.belnenex.factorycontrolinc.world.helper.editmodes.LineDrawHandler;
import com.belnenex.factorycontrolinc.world.values.Directions;

/**
 * world and data come from GameUtils; setData supplies the WorldData whose money every cost check
 * reads.
 */
public final class Builder extends GameUtils {

    /**
     * Each sub-builder is handed this builder as well as the world.
     */
    public BeltBuilder beltBuilder;
    public BuildingBuilder buildingBuilder;
    public RoboticArmBuilder roboticArmBuilder;
    /**
     * Null means placement mode; a two-cell belt balancer is always held by the cell at its sR/sC.
     */
    public Block selectedBlock;
    /**
     * currentDir is used for placing and for direction presses; selectedDir is the direction of a
     * selected connected block, the out direction for an angled belt.
     */
    public Directions.Direction currentDir, selectedDir;
    /**
     * Whether the selected block is on screen; kept true while nothing is selected, and direction
     * presses on a selection are refused when false.
     */
    private boolean insideView;
    /**
     * currentBuilding is a type code, 0 for none, and is bit-tested against Block.directionBlocks;
     * currentModule indexes that type's modules array.
     */
    public int currentBuilding, currentModule;

    public Builder(GameWorld world) {
        super(world);
        beltBuilder = new BeltBuilder(world, this);
        roboticArmBuilder = new RoboticArmBuilder(world, this);
        buildingBuilder = new BuildingBuilder(world, this);
        this.currentDir = Directions.forward;
    }

    public void update() {

    }

    /**
     * Returns whether a building stays chosen. Choosing the same id and module again toggles: with
     * a block selected it only drops the selection and keeps the building, otherwise it clears to
     * 0. For example, picking type 4 module 0 twice with nothing selected returns true and then
     * false.
     */
    public boolean selectBuilding(int id, int module) {
        if (id == 0) {
            setBuilding(0, 0);
            return false;
        }
        if (currentBuilding == id && currentModule == module) {
            if (selectedBlock != null) {
                setBuilding(id, module);
                return true;
            } else {
                setBuilding(0, 0);
                return false;
            }
        }
        setBuilding(id, module);
        return true;
    }

    /**
     * Drops any selection and hides the delete button; the direction control shows only for types
     * with a directionBlocks bit, and type 8 switches on the underground-belt editor.
     */
    private void setBuilding(int id, int module) {
        currentBuilding = id;
        currentModule = module;
        setSelectedBlock(null);
        world.ui.overlay.showDeleteButton(false, false, false, 0);
        world.ui.overlay.showDirection(currentBuilding != 0 && (currentBuilding & Block.directionBlocks) != 0, currentDir.id);
        world.editModeBuilder.ugBeltBuilder.activate(currentBuilding == 8);
        updateInsideView();
    }

    /**
     * Tapping a block selects it, and holding left Control also calls its report. Tapping an empty
     * cell first drops an existing selection, and only when nothing is selected places the current
     * building. touchedUi counts as an empty cell, so the map is not read.
     */
    public void handleTap(int r, int c, boolean touchedUi) {
        Block block = touchedUi ? null : world.dataHandler.mapArray[r][c];
        if (block != null) {
            if (Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT))
                block.report();
            setSelectedBlock(block);
            world.handler.sound.click();
        } else if (selectedBlock != null) {
            setSelectedBlock(null);
            world.handler.sound.close();
        } else if (!touchedUi && currentBuilding != 0) {
            // The difference after build is the negative cost, shown as the money add-on.
            int moneyBefore = data.money;
            if (build(r, c, currentBuilding, currentDir, currentModule)) {
                world.ui.overlay.showMoneyAddOn(data.money - moneyBefore);
                world.renderer.validate(true, true);
                world.handler.sound.place();
            }
        }
        updateInsideView();
    }

    /**
     * Assembler menus cover types 256, 512 and 1024; any other type returns without sound or a
     * menu.
     */
    public void handleDoubleTap(int r, int c, boolean touchedUi) {
        if (touchedUi)
            return;
        Block block = world.dataHandler.mapArray[r][c];
        if (block == null)
            return;
        int type = block.type;
        switch (type) {
            case 1:
                world.ui.supplierUi.openMenu((Supplier) block);
                break;
            case 16:
                world.ui.beltBalancerUi.openMenu((BeltBalancer) block);
                break;
            case 128:
                world.ui.furnaceUi.openMenu((Furnace) block);
                break;
            case 2048:
                world.ui.generatorUi.openMenu((PowerGenerator) block);
                break;
            case 256:
            case 512:
            case 1024:
                world.ui.assemblerUi.openMenu((Assembler) block);
                break;
            default:
                return;
        }
        world.handler.sound.open();
        // The selection is dropped while a menu is open; closedPopUpUi selects the block again.
        openPopUpUi();
    }

    private void openPopUpUi() {
        setSelectedBlock(null);
        world.ui.overlay.showDirection(false, currentDir.id);
        world.ui.overlay.showDeleteButton(false, false, false, 0);
    }

    public void closedPopUpUi(Block block) {
        setSelectedBlock(block);
    }

    /**
     * Null clears the selection and does nothing if none exists; passing the already selected
     * block toggles it off; any other block becomes the selection.
     */
    public void setSelectedBlock(Block block) {
        if (block == null) {
            if (selectedBlock == null)
                return;
            selectedBlock = null;
            world.renderer.selectedBlockOverlay.setSelectedBlock(null);
            world.ui.overlay.setSelectedBuilding(currentBuilding);
            world.ui.overlay.showDeleteButton(false, false, false, 0);
            world.ui.overlay.showDirection((currentBuilding & Block.directionBlocks) != 0, currentDir.id);
            world.editModeBuilder.ugBeltBuilder.activate(currentBuilding == 8);
            return;
        }
        if (selectedBlock == block) {
            selectedBlock = null;
            world.ui.overlay.showDirection((currentBuilding & Block.directionBlocks) != 0, currentDir.id);
            world.ui.overlay.showDeleteButton(false, false, false, 0);
            world.renderer.selectedBlockOverlay.setSelectedBlock(null);
            world.ui.overlay.setSelectedBuilding(currentBuilding);
            world.editModeBuilder.ugBeltBuilder.activate(currentBuilding == 8);
            return;
        }
        // The underground-belt editor is paused while a block is selected and switched on again
        // when the selection clears.
        world.editModeBuilder.ugBeltBuilder.pause();
        // A balancer half with a non-zero beltIndex is replaced by the block at sR/sC; if that
        // cell is empty the selection stays as it was.
        if (block instanceof BeltBalancer) {
            BeltBalancer b = (BeltBalancer) block;
            if (b.beltIndex != 0) {
                block = world.dataHandler.mapArray[b.sR][b.sC];
                if (block == null)
                    return;
            }
        }
        selectedBlock = block;
        // The third flag is set when the type has any of its low 8 bits set: type 4 gives true,
        // type 256 gives false.
        world.ui.overlay.showDeleteButton(true, ItemHandler.getUpgradeCost(selectedBlock) != -1, (block.type & 0xFF) != 0, block.module);
        if (selectedBlock == null) {
            setBuilding(currentBuilding, currentModule);
            return;
        }
        // Only connected blocks show the direction control, preset to their own facing.
        if (selectedBlock instanceof ConnectedBlock) {
            if (selectedBlock instanceof AngledBelt) {
                selectedDir = ((AngledBelt) selectedBlock).outDirection;
            } else
                selectedDir = selectedBlock.direction;
            world.ui.overlay.showDirection(true, selectedDir.id);
        } else
            world.ui.overlay.showDirection(false, currentDir.id);

        world.renderer.selectedBlockOverlay.setSelectedBlock(selectedBlock);
        world.ui.overlay.setSelectedBuilding(0);
    }

    public boolean build(int r, int c, int type, Directions.Direction dir, int module) {
        return build(r, c, type, dir, module, false, 0);
    }

    /**
     * Fails when the cell is occupied, the cost can't be paid, the type code is not listed, or the
     * sub-builder returns null. Money is taken, fixed power usage added and particles shown only
     * after a block exists. The module cost is read before the type is checked.
     */
    public boolean build(int r, int c, int type, Directions.Direction dir, int module, boolean overwrite, int overWriteItem) {
        Block built;
        if (world.dataHandler.mapArray[r][c] != null)
            return false;
        int cost = ItemHandler.buildings.get(type).modules[module].cost;
        if (!world.hasMoney(cost, true))
            return false;
        switch (type) {
            case 1: {
                built = beltBuilder.addSupplier(r, c, dir, module);
                break;
            }
            case 2: {
                built = beltBuilder.addCollector(r, c, dir, module);
                break;
            }
            case 16: {
                built = beltBuilder.addBeltBalancer(r, c, dir, module);
                break;
            }
            // overWriteItem reaches only the belt builder; other types ignore overwrite.
            case 4: {
                if (overwrite)
                    built = beltBuilder.addNewBelt(r, c, dir, module, overWriteItem);
                else
                    built = beltBuilder.addNewBelt(r, c, dir, module);
                break;
            }
            case 128:
            case 256:
            case 512:
            case 1024:
            case 2048: {
                built = buildingBuilder.addBuilding(r, c, type, module);
                break;
            }
            case 32:
            case 64: {
                built = roboticArmBuilder.addRoboticArm(type, r, c, dir, module);
                break;
            }
            default:
                return false;
        }
        if (built != null) {
            world.reduceMoney(cost, false);
            world.powerHandler.addFixedPowerUsage(built);
            world.renderer.particlesRenderer.built(built);
            return true;
        }
        return false;
    }

    /**
     * orgId indexes Directions.directions. With nothing selected only currentDir changes and true
     * is returned. With a selection, false is returned while it is off screen; otherwise it is
     * rotated, or with shift held a belt facing the pressed direction is extended.
     */
    public boolean changeDirection(int orgId, boolean shiftPressed) {
        if (selectedBlock == null) {
            if (currentDir.id != orgId)
                currentDir = Directions.directions[orgId];
        } else {
            if (!insideView)
                return false;
            if (currentDir.id != orgId)
                currentDir = Directions.directions[orgId];
            if (!shiftPressed) {
                changeBlockDirection(selectedBlock, currentDir);
                return true;
            }
            // same can be true only for belts, so other blocks here fall through to rotation.
            if (selectedBlock.type == 4 || selectedBlock.type == 1 || selectedBlock instanceof UnderGroundBeltOut) {
                boolean same;

                if (selectedBlock instanceof AngledBelt)
                    same = ((AngledBelt) selectedBlock).outDirection == currentDir;
                else
                    same = selectedBlock instanceof Belt && selectedBlock.direction == currentDir;

                // Pressing the belt's own direction extends it by one belt ahead
                if (same) {
                    // inLine moves along the columns and flow sets the sign: from row 5 column 5,
                    // inLine with flow gives (5, 6), and neither gives (6, 5).
                    int di = currentDir.flow ? 1 : -1;
                    int r = currentDir.inLine ? selectedBlock.row : (selectedBlock.row - di);
                    int c = currentDir.inLine ? (selectedBlock.column + di) : selectedBlock.column;
                    if (world.dataHandler.isInsideArea(r, c)) {
                        int moneyBefore = data.money;
                        // The new belt copies the selected belt's module and becomes the
                        // selection, so repeated presses keep extending the line.
                        if (build(r, c, 4, currentDir, selectedBlock.module)) {
                            setSelectedBlock(world.dataHandler.mapArray[r][c]);
                            world.ui.overlay.showMoneyAddOn(data.money - moneyBefore);
                            world.renderer.validate(true, true);
                        }
                    }
                    // true is returned even when the cell is outside the area or the belt could
                    // not be paid for.
                    return true;
                }
            }
            changeBlockDirection(selectedBlock, currentDir);
        }
        return true;
    }

    /**
     * false hides both controls; true restores them for the selection, or for currentBuilding when
     * nothing is selected.
     */
    public void validateDirectionVisible(boolean visible) {
        if (visible) {
            if (selectedBlock != null) {
                world.ui.overlay.showDeleteButton(true, ItemHandler.getUpgradeCost(selectedBlock) != -1, (selectedBlock.type & 0xFF) != 0, selectedBlock.module);
                world.ui.overlay.showDirection((selectedBlock.type & Block.directionBlocks) != 0, currentDir.id);
            } else {
                world.ui.overlay.showDeleteButton(false, false, false, 0);
                world.ui.overlay.showDirection((currentBuilding & Block.directionBlocks) != 0, currentDir.id);
            }
        } else {
            world.ui.overlay.showDeleteButton(false, false, false, 0);
            world.ui.overlay.showDirection(false, currentDir.id);
        }
    }

    /**
     * Only belts and robotic arms turn; other blocks are just reselected.
     */
    private void changeBlockDirection(Block block, Directions.Direction newDir) {
        if (block instanceof Belt) {
            beltBuilder.rotateBelt((Belt) block, newDir);
            world.renderer.validate(true, true);
        } else if (block instanceof RoboticArm) {
            roboticArmBuilder.rotateRoboticArm((RoboticArm) block, newDir);
            world.renderer.validate(false, true);
        }
        // Clearing first keeps setSelectedBlock from taking its toggle-off branch, and the cell is
        // re-read so whatever block now occupies it is selected.
        selectedBlock = null;
        setSelectedBlock(world.dataHandler.mapArray[block.row][block.column]);
    }

    /**
     * Refunds the full module cost. A balancer half with a non-zero beltIndex is ignored. For an
     * underground belt this end is deleted first, then the cost of the belts it spans is added and
     * the other end removed: a module cost of 40, belt cost 5 and ugBlocks 3 refund 55. If the
     * other end is missing, this end stays deleted and nothing is refunded.
     */
    private void deleteBlock(Block block) {
        if (block instanceof BeltBalancer)
            if (((BeltBalancer) block).beltIndex != 0)
                return;
        int money = ItemHandler.buildings.get(block.type).modules[block.module].cost;
        if (block instanceof UnderGroundBelt) {
            Block out;
            UnderGroundBelt bb = (UnderGroundBelt) block;
            beltBuilder.deleteBelt(bb, true);
            if (bb.inBelt)
                out = world.dataHandler.mapArray[bb.outR][bb.outC];
            else
                out = world.dataHandler.mapArray[bb.inR][bb.inC];
            if (out == null)
                return;
            money += ItemHandler.getBuildingModule(4, out.module).cost * bb.ugBlocks;
            block = out;
        }
        world.addMoney(money, false);
        // For an underground belt block now points to the other end, so power and removal apply to
        // that end.
        world.powerHandler.removeFixedPowerUsage(block);
        if (block instanceof Belt)
            beltBuilder.deleteBelt((Belt) block, true);
        else if (block instanceof RoboticArm) {
            roboticArmBuilder.deleteRoboticArm((RoboticArm) block);
        } else if (block instanceof Building) {
            buildingBuilder.deleteBuilding((Building) block);
        }
        world.renderer.particlesRenderer.delete(block);
    }

    /**
     * Off-screen selections are not deleted.
     */
    public void deleteSelectedBlock() {
        if (selectedBlock == null)
            return;
        if (!world.renderer.insideView(selectedBlock))
            return;
        int money = data.money;
        deleteBlock(selectedBlock);
        world.ui.overlay.showMoneyAddOn(data.money - money);
        setSelectedBlock(null);
        world.renderer.validate(true, true);
    }

    /**
     * Always aims at the next module and refreshes the upgrade button whether or not it succeeded.
     */
    public boolean upgradeSelectedBlock() {
        if (selectedBlock == null)
            return false;
        int moneyBefore = data.money;
        if (upgradeBlock(selectedBlock, selectedBlock.module + 1)) {
            world.ui.overlay.updateUpgradeBtn(ItemHandler.getUpgradeCost(selectedBlock) != -1, selectedBlock.module);
            world.ui.overlay.showMoneyAddOn(data.money - moneyBefore);
            world.renderer.validate(false, true);
            return true;
        }
        world.ui.overlay.updateUpgradeBtn(false, selectedBlock.module);
        return false;
    }

    /**
     * totalCost comes from the caller and is charged once up front; individual costs are not
     * checked. Zero or less returns true with no change, and blocks without an upgrade are
     * skipped.
     */
    public boolean upgradeSelectedBlock(Array<Block> blocks, int totalCost) {
        if (totalCost <= 0)
            return true;
        if (!world.hasMoney(totalCost, true))
            return false;
        world.reduceMoney(totalCost, true);
        for (Block b : blocks) {
            if (ItemHandler.getUpgradeCost(b) == -1)
                continue;
            // A balancer's second half is upgraded with its first.
            if (b instanceof BeltBalancer && ((BeltBalancer) b).beltIndex != 0)
                continue;
            b.upgrade(b.module + 1);
            if (b instanceof PowerGenerator) {
                world.powerHandler.generatorUpgraded(((PowerGenerator) b).onStat, b.module);
            } else if (b instanceof UnderGroundBelt) {
                ((UnderGroundBelt) b).connectedBlock.upgrade(b.module);
            }
            world.powerHandler.upgradeFixedPowerUsage(b);
        }
        world.renderer.validate(false, true);
        return true;
    }

    /**
     * moduleToUpgradeTo is only compared with the current module; the upgrade always goes to
     * module plus one. The cost comes from the block passed in, before a balancer half is swapped
     * for its secondary.
     */
    public boolean upgradeBlock(Block block, int moduleToUpgradeTo) {
        if (block.module == moduleToUpgradeTo)
            return false;
        int cost = ItemHandler.getUpgradeCost(block);
        if (cost == -1)
            return false;
        if (block instanceof BeltBalancer) {
            if (((BeltBalancer) block).beltIndex != 0)
                block = ((BeltBalancer) block).secondary;
        }
        if (data.money < cost)
            return false;
        world.reduceMoney(cost, false);
        block.upgrade(block.module + 1);
        if (block instanceof PowerGenerator) {
            world.powerHandler.generatorUpgraded(((PowerGenerator) block).onStat, block.module);
        } else if (block instanceof UnderGroundBelt) {
            ((UnderGroundBelt) block).connectedBlock.upgrade(block.module);
        }
        world.powerHandler.upgradeFixedPowerUsage(block);
        return true;
    }

    /**
     * Segments are walked from last to first. Each places count blocks spaced blockCount cells
     * apart along lineDirection, skipping odd steps when alternate is set: r 2, outRowMulti 1,
     * blockCount 3 and j 2 give row 8. Cells outside the area are skipped, and placed assemblers
     * get the segment's producing item.
     */
    public void buildLines(Array<LineDrawHandler.LineBlock> lineBlocks) {
        int moneyBefore = data.money;
        for (int i = lineBlocks.size - 1; i >= 0; i--) {
            LineDrawHandler.LineBlock b = lineBlocks.get(i);
            for (int j = 0; j < b.count; j++) {
                if (b.alternate)
                    if (!((j % 2) == 0))
                        continue;
                int r = b.r + (b.lineDirection.outRowMulti * b.blockCount) * j;
                int c = b.c + (b.lineDirection.outColumnMulti * b.blockCount) * j;
                if (world.dataHandler.isOutsideArea(r, c))
                    continue;
                if (build(r, c, b.type, b.itemDirection, b.module)) {
                    if (b.type == 256 || b.type == 512 || b.type == 1024) {
                        Block block = world.dataHandler.mapArray[r][c];
                        if (block instanceof Assembler)
                            ((Assembler) block).setOutPutItem(b.producingItem);
                    }
                }
            }
        }
        world.ui.overlay.showMoneyAddOn(data.money - moneyBefore);
        world.renderer.validate(true, true);
    }

    /**
     * The cost is the underground module plus one belt for each cell between the ends: start (3,
     * 3) and next (3, 7) are 4 apart, so 3 belts. It is taken through getMoney only after a belt
     * is returned.
     */
    public boolean buildUgBelt(BlockInfo start, BlockInfo next, boolean showAddOn) {
        int cost = ItemHandler.getBuildingModule(8, start.module).cost + (ItemHandler.getBuildingModule(4, start.module).cost * (Math.abs(start.r - next.r) + Math.abs(start.c - next.c) - 1));
        if (world.hasMoney(cost, true)) {
            UnderGroundBelt b = beltBuilder.addUnderGroundBelt(start, next);
            if (b == null)
                return false;
            world.powerHandler.addFixedPowerUsage(b);
            world.getMoney(cost, showAddOn);
            return true;
        }
        return false;
    }

    /**
     * Entries are built in list order.
     */
    public void buildCopiedBLocks(Array<BlockInfo> blockInfos) {
        int moneyBefore = data.money;
        for (int i = 0; i < blockInfos.size; i++) {
            buildBlockInfo(blockInfos.get(i));
        }
        world.ui.overlay.showMoneyAddOn(data.money - moneyBefore);
        world.renderer.validate(true, true);
    }

    /**
     * Entries outside the area and balancer entries with a non-zero item are skipped. Type 8
     * builds an underground belt to b.second. Other non-belt types are built, then their settings
     * restored: supplier items, assembler output, balancer mode and priority.
     */
    public void buildBlockInfo(BlockInfo b) {
        if (world.dataHandler.isOutsideArea(b.r, b.c))
            return;
        if (b.type == 16)
            if (b.item != 0)
                return;
        if (b.type == 8) {
            buildUgBelt(b, b.second, false);
            return;
        }
        boolean built = b.type != 4 && build(b.r, b.c, b.type, b.direction, b.module, true, b.item);
        if (built) {
            Block block = world.dataHandler.mapArray[b.r][b.c];
            if (block instanceof Supplier) {
                ((Supplier) block).setItem(0, b.item);
                ((Supplier) block).setItem(1, b.item2);
            } else if (block instanceof Assembler) {
                ((Assembler) block).setOutPutItem(b.item);
            } else if (block instanceof BeltBalancer) {
                ((BeltBalancer) block).setMode(b.item2);
                ((BeltBalancer) block).setPriority(b.item3);
            }
        } else {
            // Belts always reach this branch because the first test excludes type 4.
            if (b.type == 4) {
                build(b.r, b.c, b.type, b.direction, b.module, true, b.item);
            }
        }
    }

    /**
     * Each block gets deleteBlock's refund rules; the total is shown once.
     */
    public void deleteBlocks(Array<Block> blocks) {
        int moneyBefore = data.money;
        for (Block b : blocks)
            deleteBlock(b);
        world.ui.overlay.showMoneyAddOn(data.money - moneyBefore);
        world.renderer.validate(true, true);
    }

    /**
     * The overlay hears only about changes.
     */
    public void updateInsideView() {
        if (selectedBlock == null) {
            if (insideView)
                return;
            insideView = true;
            world.ui.overlay.selectedInside(true);
            return;
        }
        boolean inside = world.renderer.insideView(selectedBlock);
        if (insideView == inside)
            return;
        insideView = inside;
        world.ui.overlay.selectedInside(insideView);
    }

    /**
     * Writes nothing; the builder's state is rebuilt in setData.
     */
    @Override
    public void saveData() {

    }

    @Override
    public void setData(WorldData data) {
        // Setting false first makes the updateInsideView call in setBuilding flip it back to true
        // and notify the overlay.
        this.insideView = false;
        this.data = data;
        setBuilding(0, 0);
    }

    /**
     * Only connected blocks and furnaces are cleared; returns whether anything was.
     */
    public boolean clearSelectedItems() {
        if (selectedBlock == null)
            return false;
        if (selectedBlock instanceof ConnectedBlock) {
            ((ConnectedBlock) selectedBlock).clear();
            return true;
        } else if (selectedBlock instanceof Furnace) {
            ((Furnace) selectedBlock).clear();
            return true;
        }
        return false;
    }

}
