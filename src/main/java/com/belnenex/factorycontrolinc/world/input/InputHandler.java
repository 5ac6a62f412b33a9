/*
 * Receives world-coordinate touches from ControlInputListener, maps them to 64-unit grid cells,
 * and offers each event first to editModeBuilder, falling back to builder for taps it does not
 * consume. When an accepted edit drag comes within cornerPad of the view edge, it records a scroll
 * direction. update then moves the camera every tick and feeds editModeBuilder the cell now under
 * the held finger. loaded must run before any drag, because the drag code reads viewArea.
 */
package com.belnenex.factorycontrolinc.world.input;

import com.badlogic.gdx.math.MathUtils;
import com.belnenex.factorycontrolinc.world.GameUtils;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.render.ViewArea;

public final class InputHandler extends GameUtils implements ControlInputListener.ControlListener {

    /**
     * Set on touchDown and cleared by the first drag that enters a new cell.
     */
    public boolean firstTouch;
    private ViewArea viewArea;

    // X and Y drag offsets
    private float xDrag, yDrag;

    // Last cell sent to editModeBuilder.handleInput
    private int lastC, lastR;

    // Touched point from viewArea origin
    private int xDif, yDif;

    //Set it true if the cam is dragging
    private boolean camDrag;

    public InputHandler(GameWorld world) {
        super(world);
    }

    @Override
    public void saveData() {

    }

    @Override
    public void handleControl(short type, float x, float y, int pointer) {

        // Flooring maps negative coordinates to negative cells: x = -10 gives col -1, and y = -130
        // gives row 2.
        int row = MathUtils.floor(-y / 64f), col = MathUtils.floor(x / 64f);
        boolean isWorldOutside = world.dataHandler.isOutsideArea(row, col);

        switch (type) {
            case ControlInputListener.touchDown:
                firstTouch = true;
                if (world.editModeBuilder.handleInput(ControlInputListener.touchDown, row, col, isWorldOutside)) {
                    world.controlInputListener.setPanning(false);
                }
                break;
            case ControlInputListener.touchDragged:
                // Fires only when the finger enters a different cell; lastR and lastC are shared
                // with update.
                if (row != lastR || col != lastC) {
                    lastR = row;
                    lastC = col;

                    if (world.editModeBuilder.handleInput(ControlInputListener.touchDragged, row, col, isWorldOutside)) {

                        camDrag = false;
                        xDrag = 0;
                        yDrag = 0;

                        // The finger's offset from the view origin lets update recompute the cell
                        // after the camera moves.
                        xDif = (int) (x - viewArea.x);
                        yDif = (int) (y - viewArea.y);

                        // Within cornerPad of an edge, the drag speed is 4 times
                        // cornerSpeedMultiplier toward that edge, or 0 elsewhere.
                        if (xDif <= viewArea.cornerPad) {
                            xDrag = -4 * viewArea.cornerSpeedMultiplier;
                        } else if ((x + viewArea.cornerPad) >= viewArea.xEnd) {
                            xDrag = 4 * viewArea.cornerSpeedMultiplier;
                        }

                        if (y + viewArea.cornerPad >= viewArea.yEnd) {
                            yDrag = 4 * viewArea.cornerSpeedMultiplier;
                        } else if (yDif <= viewArea.cornerPad) {
                            yDrag = -4 * viewArea.cornerSpeedMultiplier;
                        }

                        camDrag = (xDrag != 0 || yDrag != 0);
                    }
                    if (firstTouch) {
                        firstTouch = false;
                    }
                }
                break;
            case ControlInputListener.tap:
                // If edit mode consumes the tap, builder never sees it.
                if (world.editModeBuilder.handleInput(ControlInputListener.tap, row, col, isWorldOutside)) break;
                world.builder.handleTap(row, col, isWorldOutside);
                break;
            case ControlInputListener.doubleTap:
                if (world.editModeBuilder.handleInput(ControlInputListener.doubleTap, row, col, isWorldOutside)) break;
                world.builder.handleDoubleTap(row, col, isWorldOutside);
                break;
            case ControlInputListener.panStop:
                // The result is ignored, because there is nothing to fall back to.
                world.editModeBuilder.handleInput(ControlInputListener.panStop, row, col, isWorldOutside);
                break;
        }
    }

    @Override
    public boolean handleLongPress(float x, float y) {
        // Casts and then divides with integer truncation toward zero, unlike handleControl's
        // floor; x = -10 gives col 0 here.
        int row = (int) -y / 64, col = (int) x / 64;
        if (world.dataHandler.isOutsideArea(row, col)) {
            // Returning true reports the long press as handled, with no edit action taken.
            return true;
        }

        // When edit mode takes the press, camera panning stops for the rest of the gesture.
        if (world.editModeBuilder.handleInput(ControlInputListener.longPress, row, col, false)) {
            world.controlInputListener.setPanning(false);
            return false;
        }
        return true;
    }

    public void loaded() {
        // Cached here because drag handling and update read it.
        viewArea = world.gameCamera.viewArea;
        camDrag = false;
    }

    @Override
    public void update(boolean isSecondTick) {
        if (camDrag) {
            // Auto-scroll ends as soon as editModeBuilder reports the drag is off.
            if (world.editModeBuilder.dragOn()) {
                world.gameCamera.moveCameraBy(xDrag, yDrag);

                // Integer division of view origin plus stored offset gives the cell under the
                // finger after the camera has moved.
                int col = ((int) viewArea.x + xDif) / 64;
                int row = -((int) viewArea.y + yDif) / 64;

                if (row != lastR || col != lastC) {
                    lastR = row;
                    lastC = col;

                    // Stops scrolling when the cell under the finger leaves the world area.
                    if (world.dataHandler.isOutsideArea(lastR, lastC)) {
                        camDrag = false;
                        return;
                    }

                    if (!world.editModeBuilder.handleInput(ControlInputListener.touchDragged, lastR, lastC, false)) {
                        camDrag = false;
                    }
                }
            } else {
                camDrag = false;
            }
        }
    }

}
