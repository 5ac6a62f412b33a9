/*
 * Expands the square map in stages. start switches expansion on or pauses it. update, called each
 * tick, alternates between collecting a per-step sum of money (stat 1) and counting down a
 * 120-update build timer (stat 3) until totalStep steps finish. The last step calls expand to grow
 * the block array to target, returns to idle (stat 0) and recomputes target, totalStep and money
 * from the new size. setData must run before update or start, since it loads expandData and those
 * derived values.
 */
package com.belnenex.factorycontrolinc.world.helper;

import com.belnenex.factorycontrolinc.world.GameUtils;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.AreaExpandData;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.values.DifficultiesValues;

public final class AreaHandler extends GameUtils {
    private final static int stepCount = 10;
    public final static int stepTime = 120;

    private AreaExpandData expandData;

    public int target, totalStep, money;

    public AreaHandler(GameWorld gameWorld) {
        super(gameWorld);
    }

    @Override
    public void update(boolean roundCompleted) {
        if (expandData.expandOff) return;

        switch (expandData.stat) {
            case 1: // collecting money for the current step
                // collectMoney's return is subtracted, so a step's cost can be paid over many
                // updates until it reaches zero or below.
                expandData.reqMoney -= world.collectMoney(expandData.reqMoney);
                if (expandData.reqMoney <= 0) {
                    expandData.stat = 3;
                    expandData.timer = stepTime;
                }
                break;
            case 3: // building the current step
                expandData.timer--;
                if (expandData.timer <= 0) {
                    expandData.stepDone++;
                    // expand runs before setBaseValue because setBaseValue reads data.column,
                    // which expand sets to the new size.
                    if (expandData.stepDone >= totalStep) {
                        expandData.stat = 0;
                        expand(target);
                        expandData.stepDone = 0;
                        expandData.expandOff = true;
                        setBaseValue();
                        world.ui.areaExpandUi.validate();
                        world.ui.infoUi.showTopNotification(null, world.ui.sb.clearAppend(world.handler.local.get("expCom")).append("\n").append(world.handler.local.get("area")).append(" [YELLOW]").append(data.column).append(" X ").append(data.row), 4);
                    } else {
                        expandData.stat = 1;
                        expandData.reqMoney = money;
                        world.ui.areaExpandUi.stepDone();
                    }
                    // The menu shows progress as stepDone over totalStep; stepDone is already back
                    // at 0 once an expansion completes.
                    world.ui.overlay.areaMenu.setActive(!expandData.expandOff, (float) expandData.stepDone / totalStep);
                }
                break;
        }
    }

    public void expand(int target) {
        data.column = data.row = target;
        Block[][] arr = new Block[target][target];

        Block[][] mapArray = world.dataHandler.mapArray;
        int length = mapArray.length;
        // Copies length entries from each row, relying on the old map being square; cells beyond
        // the old size stay null.
        for (int i = 0; i < length; i++)
            System.arraycopy(mapArray[i], 0, arr[i], 0, length);

        world.dataHandler.mapArray = arr;
        // Area, view, grid and lights are refreshed only after mapArray is replaced, so they read
        // the new size.
        world.dataHandler.calculateWorldArea(world.gameCamera.camera.zoom);
        world.gameCamera.viewArea.update();

        world.renderer.updateGrid(world.gameCamera.viewArea);
        world.lightRenderer.updateFixedLight();
    }

    public void start() {
        // A second call pauses. Resuming keeps stat, timer and stepDone, and only an idle handler
        // (stat 0) starts a fresh first step.
        if(expandData.expandOff){
            expandData.expandOff = false;
            if(expandData.stat == 0){
                expandData.timer = 0;
                expandData.stepDone = 0;
                expandData.reqMoney = money;
                expandData.stat = 1;
            }
        } else expandData.expandOff = true;

        world.ui.overlay.areaMenu.setActive(!expandData.expandOff, (float) expandData.stepDone / totalStep);
    }

    @Override
    public void setData(WorldData worldData) {
        data = worldData;
        expandData = data.expandData;
        setBaseValue();
        world.ui.overlay.areaMenu.setActive(!expandData.expandOff, (float) expandData.stepDone / totalStep);
    }

    private void setBaseValue() {
        int difficulty = data.difficultyLevel;

        int areaStep = stepCount;
        int currentArea = data.column;
        target = currentArea + areaStep;
        // With column 20, target is 30 and totalStep is (900 - 400) / 10 = 50 steps.
        totalStep = ((target * target) - (currentArea * currentArea)) / areaStep;

        int incStep = (target - DifficultiesValues.startingMapArea[difficulty]) / areaStep;
        // Each step costs the number of whole 10-cell sizes above the difficulty's starting area,
        // times 10, times that difficulty's increment value.
        money = (incStep * areaStep) * DifficultiesValues.areaExpandValueIncrement[difficulty];
    }

    @Override
    public void saveData() {
    }
}
