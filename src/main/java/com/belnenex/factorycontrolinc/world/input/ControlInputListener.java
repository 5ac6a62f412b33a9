/*
 * Turns raw libGDX keyboard, scroll and gesture input into camera moves, debug shortcuts and
 * grid-independent touch events. The constructor puts this object first in an InputMultiplexer,
 * ahead of a GestureDetector that calls back into this same object's GestureListener methods.
 * Keyboard and scroll handlers return false, so events still reach the detector. Touch gestures
 * are unprojected into the shared point vector and forwarded to the ControlListener with one of
 * the short event codes. Camera panning and fling follow the finger only while panning is true:
 * touchDown sets it from the pointer index, and the listener may clear it.
 */
package com.belnenex.factorycontrolinc.world.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.belnenex.factorycontrolinc.utils.Log;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.helper.Trailer;

public final class ControlInputListener extends InputAdapter implements GestureDetector.GestureListener {

    /**
     * Event codes passed as the first argument of ControlListener.handleControl; longPress is not
     * sent through handleControl here, but the handler reuses the value when calling into its
     * builder.
     */
    public static final short touchDown = 1;
    public static final short touchDragged = 2;
    public static final short tap = 3;
    public static final short doubleTap = 4;
    public static final short longPress = 5;
    public static final short panStop = 6;

    public GameWorld world;
    public InputMultiplexer multiplexer;

    /**
     * Last touch point, unprojected to world coordinates.
     */
    private final Vector2 point;

    /**
     * Dereferenced without a null check by the touch callbacks, so setListener must run before the
     * first gesture arrives.
     */
    private ControlListener listener;

    /**
     * Whether the current gesture moves the camera; InputHandler clears it through setPanning when
     * an edit action claims the touch.
     */
    private boolean panning;

    /**
     * Created lazily by the Y and T keys, or replaced by Shift+R, then reused across later key
     * presses.
     */
    private Trailer trailer;

    //Zooming
    private float zoomInitialDist = 0.0f;
    /**
     * Camera zoom and finger distance captured when a pinch starts; zoomInitialDist marks which
     * pinch they belong to.
     */
    private float baseZoomLevel;
    private float lastDistance;

    public ControlInputListener(GameWorld world) {
        this.world = world;

        point = new Vector2();

        GestureDetector gestureDetector = new GestureDetector(this);

        // A touch held for half a second becomes a long press.
        gestureDetector.setLongPressSeconds(0.5f);

        multiplexer = new InputMultiplexer();
        // The multiplexer offers each event to processors in this order and stops at the first
        // that returns true.
        multiplexer.addProcessor(this);
        multiplexer.addProcessor(gestureDetector);

        // A touch that stays inside a 30 by 30 area can still count as a tap; moving beyond it
        // turns it into a pan.
        gestureDetector.setTapRectangleSize(30,30);

    }

    /**
     * listener: callback about touch.
     */
    public void setListener(ControlListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean scrolled(float x, float y) {


        // Scrolling one way calls setZoom(true) and the other setZoom(false); a zero y changes
        // nothing.
        if (y < 0) {
            world.gameCamera.setZoom(true);
        } else if (y > 0) {
            world.gameCamera.setZoom(false);
        }

        // InputAdapter returns false, so the scroll also reaches the gesture detector.
        return super.scrolled(x, y);
    }

    @Override
    public boolean keyDown(int key) {

        // Shortcuts work only when UIUtils reports Windows or Mac; on other platforms every key is
        // ignored.
        if (!UIUtils.isWindows && !UIUtils.isMac) return false;


        switch (key) {
            case Input.Keys.LEFT:
                world.gameCamera.moveCameraBy(-1, 0);
                break;
            case Input.Keys.RIGHT:
                world.gameCamera.moveCameraBy(1, 0);
                break;
            case Input.Keys.UP:
                world.gameCamera.moveCameraBy(0, 1);
                break;
            case Input.Keys.DOWN:
                world.gameCamera.moveCameraBy(0, -1);
                break;
            case Input.Keys.RIGHT_BRACKET:
                world.gameCamera.setZoom(true);
                break;
            case Input.Keys.LEFT_BRACKET:
                world.gameCamera.setZoom(false);
                break;

            case Input.Keys.MINUS:
                // Adjusts in steps of 0.05 and clamps to the range 0 to 1; for example 0.02 minus
                // 0.05 becomes 0. The renderer is then revalidated so the new intensity shows.
                world.lightRenderer.floorLightIntensity -= 0.05f;
                if (world.lightRenderer.floorLightIntensity < 0) {
                    world.lightRenderer.floorLightIntensity = 0f;
                }
                world.renderer.validate(false, true);
                Log.log("Light intensity : " + world.lightRenderer.floorLightIntensity);
                break;
            case Input.Keys.EQUALS:
                world.lightRenderer.floorLightIntensity += 0.05f;
                if (world.lightRenderer.floorLightIntensity > 1.0f) {
                    world.lightRenderer.floorLightIntensity = 1.0f;
                }
                world.renderer.validate(false, true);
                Log.log("Light intensity : " + world.lightRenderer.floorLightIntensity);
                break;

            case Input.Keys.NUM_0:
                world.lightRenderer.setLightOverlay(!world.lightRenderer.lightsOverlay);
                world.lightRenderer.updateFixedLight();
                break;
            case Input.Keys.H:
                world.ui.stage.getRoot().setVisible(!world.ui.stage.getRoot().isVisible());
                break;
            case Input.Keys.U:
                world.unlockAll();
                world.storageHandler.itemUnlocked();
                world.ui.storageUi.setData(false);
                ItemHandler.setData(world.data);
                world.ui.overlay.resetBuildingMenu();
                world.ui.overlay.validateLeftSideMenu(world.data);
                world.ui.overlay.setMoneyCount(world.data.money);
                break;
            case Input.Keys.PERIOD:
                // Ctrl+period lowers game speed by 2, clamped at 0; for example 1 becomes 0.
                if (Gdx.app.getInput().isKeyPressed(Input.Keys.CONTROL_LEFT)) {
                    world.gameSpeed -= 2;
                    if (world.gameSpeed < 0) {
                        world.gameSpeed = 0;
                    }
                    Log.log("Game Speed: " + world.gameSpeed);
                }
                break;
            case Input.Keys.ESCAPE:
                world.ui.switchLog();
                break;
            case Input.Keys.COMMA:
                if (Gdx.app.getInput().isKeyPressed(Input.Keys.CONTROL_LEFT)) {
                    // Ctrl+comma raises the speed by 2 with no upper bound.
                    world.gameSpeed += 2;
                    Log.log("Game Speed: " + world.gameSpeed);
                }
                break;

            case Input.Keys.Q:
                // MathUtils.random(int) is inclusive, so the index lies in 0 to size minus 1.
                world.ui.infoUi.showUnlockItem(true, ItemHandler.items.getKeyAt(MathUtils.random(ItemHandler.items.size - 1)));
                break;

            case Input.Keys.P:
                world.running = !world.running;
                Log.log("Game running: " + world.running);
                break;

            case Input.Keys.R:
                if (Gdx.app.getInput().isKeyPressed(Input.Keys.SHIFT_LEFT)) {
                    trailer = FileLoader.loadData("trailer", Trailer.class, null, 0, 0, false);
                    // The loaded trailer gets the world reference attached here, because the
                    // loader call does not pass it.
                    trailer.world = world;
                } else if (Gdx.app.getInput().isKeyPressed(Input.Keys.CONTROL_LEFT)) {
                }
                break;
            case Input.Keys.S:
                if (Gdx.app.getInput().isKeyPressed(Input.Keys.CONTROL_LEFT)) {
                    world.saveGame(0, world, 0);
                }
                break;
            case Input.Keys.FORWARD_DEL:
                world.editModeBuilder.selectionHandler.deleteSelection();
                break;
            case Input.Keys.Y:
                if (trailer == null) {
                    trailer = new Trailer(world);
                }
                trailer.addBuilding(1);

                break;
            case Input.Keys.T:
                if (trailer == null) {
                    trailer = new Trailer(world);
                }
                // The trailer is created even when this key press does nothing more; building
                // starts only with left Ctrl held and left Alt released.
                if (Gdx.app.getInput().isKeyPressed(Input.Keys.ALT_LEFT) || !Gdx.app.getInput().isKeyPressed(Input.Keys.CONTROL_LEFT)) {
                    break;
                }
                trailer.startBuilding();

                break;
            case Input.Keys.W:
                world.ui.overlay.finalTaskAvailable(true, Gdx.app.getInput().isKeyPressed(Input.Keys.CONTROL_LEFT));
                break;
            case Input.Keys.L:
                if (Gdx.app.getInput().isKeyPressed(Input.Keys.CONTROL_LEFT)) {
                    world.lightRenderer.buildingLight = !world.lightRenderer.buildingLight;
                    // Switching building self light on sets floor intensity to 0.55, and switching
                    // it off sets 0.9.
                    world.lightRenderer.floorLightIntensity = world.lightRenderer.buildingLight ? 0.55f : 0.9f;
                    world.renderer.validate(false, true);
                    Log.log("Building Self Light : " + world.lightRenderer.buildingLight);
                } else {
                    world.lightRenderer.setLightsOn(!world.lightRenderer.lightsOn);
                }
                break;
            case Input.Keys.E:
                if (Gdx.app.getInput().isKeyPressed(Input.Keys.CONTROL_LEFT)) {
                    world.ui.confirmUi.showYesNo(null, "Hello this is what is it.\nHere some second line also.\nAre you ready?", 0);
                } else {
                    world.ui.confirmUi.showInfo(null, "Hello this is what is it.\nHere some second line also.\nAre you ready?", 0);
                }
                break;

        }

        // Always false, so key events also pass on to the gesture detector.
        return false;
    }

    @Override
    public boolean touchDown(float x, float y, int p, int b) {
        // Unprojects in place, so point now holds world coordinates for this and later callbacks.
        world.gameCamera.viewport.unproject(point.set(x, y));

        world.gameCamera.stopCamera();
        // Only pointer 0 enables panning; a second finger (p equal to 1) turns it off, so the
        // camera stays still during a pinch.
        setPanning(p == 0);

        listener.handleControl(touchDown, point.x, point.y, p);

        return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {

        // Counts above 2 are ignored; 1 sends tap and 2 sends doubleTap, always with pointer 0.
        if (count > 2) {
            return false;
        }
        world.gameCamera.viewport.unproject(point.set(x, y));
        if (count == 1) {
            listener.handleControl(tap, point.x, point.y, 0);
        } else {
            listener.handleControl(doubleTap, point.x, point.y, 0);
        }

        return false;
    }

    @Override
    public boolean longPress(float x, float y) {

        world.gameCamera.viewport.unproject(point.set(x, y));

        // The listener's result is returned to the detector as whether the long press was handled.
        return listener.handleLongPress(point.x, point.y);
    }

    @Override
    public boolean fling(float vX, float vY, int button) {
        if (panning) {
            // Horizontal velocity is negated, matching pan, so the fling continues the drag
            // direction.
            world.gameCamera.moveCameraByForce(-vX, vY);
        }
        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        world.gameCamera.viewport.unproject(point.set(x, y));

        listener.handleControl(touchDragged, point.x, point.y, 0);

        if (panning) {
            // Negating deltaX makes the world follow the finger; screen y points down, so deltaY
            // keeps its sign.
            world.gameCamera.moveCameraBy(-deltaX, deltaY);
        }
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        // Sends the point from the last unprojected event, not the x and y given here.
        listener.handleControl(panStop, point.x, point.y, 0);
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {

        // Zooms only while pointer 0 is down.
        if (Gdx.input.isTouched(0) && Gdx.input.isTouched()) {
            // A changed initialDistance means a new pinch: record the baseline and return without
            // zooming.
            if (initialDistance != zoomInitialDist) {
                zoomInitialDist = initialDistance;
                baseZoomLevel = world.gameCamera.camera.zoom;
                lastDistance = distance;
                return true;
            }

            // Zoom changes only after the distance has moved more than 5 pixels from the starting
            // distance, since lastDistance is not updated later. Example: initial 200, distance
            // 400, screen height 1000 gives scaleFactor -0.2, so zoom becomes base minus 0.2.
            if (Math.abs(lastDistance - distance) > 5) {
                float scaleFactor = -(distance - initialDistance) / Gdx.graphics.getHeight();
                world.gameCamera.setZoom(baseZoomLevel + scaleFactor);
            }

            return true;
        }
        return false;
    }

    @Override
    public void pinchStop() {
        // Clearing the marker makes the next zoom call record a fresh baseline.
        zoomInitialDist = 0;
    }

    public void setPanning(boolean panning) {
        // Returns early when the value is unchanged.
        if (this.panning == panning) return;

        this.panning = panning;
    }

    /**
     * Receives touch events already converted to world coordinates.
     */
    public interface ControlListener {

        void handleControl(short type, float x, float y, int pointer);

        boolean handleLongPress(float x, float y);

    }
}
