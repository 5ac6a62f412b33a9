/*
 * Drives the orthographic world camera: it clamps zoom between 0.5 and 2, keeps the view inside
 * the world rectangle from dataHandler, and plays a slowing fling that moveCameraByForce starts
 * and update advances. Position and zoom pass to and from WorldData through setData and saveData,
 * and setZoom also writes them straight back. Every change ends in updateCamera, which refreshes
 * the camera matrices and viewArea before the builder, the renderer's visible grid and the light
 * renderer are told about the new view.
 */
package com.belnenex.factorycontrolinc.world.render;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.belnenex.factorycontrolinc.world.GameUtils;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.WorldData;

public final class GameCamera extends GameUtils {

    private static final float maxZoomIn = 0.5f;
    public static final float maxZoomOut = 2f;

    /**
     * Speed lost per update during a fling; moveCameraByForce copies it into cameraStopSpeed each
     * time it starts one.
     */
    private static final float cameraStopBaseSpeed = 40f;

    public final ViewArea viewArea;
    public ExtendViewport viewport;
    public OrthographicCamera camera;
    private float cameraStopSpeed;
    private boolean cameraMoving;
    /**
     * Fling heading in radians as returned by atan2; checkCameraBounding reads it even when no
     * fling is active, so it keeps its last value between flings.
     */
    private float cameraMovingDirection;
    private float cameraMovingSpeed;

    public GameCamera(final GameWorld gameWorld) {
        super(gameWorld);
        camera = new OrthographicCamera();
        // Keeps at least 1920 by 1080 world units visible and extends the other axis to fit the
        // screen's aspect ratio.
        viewport = new ExtendViewport(1920, 1080, camera);
        viewArea = new ViewArea(viewport);
    }

    @Override
    public void postLoad() {
        // Sizes the viewport to the current window without re-centering the camera.
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
        viewArea.setLeftOffsetPerc(world.ui.sideOffset / world.ui.viewport.getWorldWidth());
    }

    public void stopCamera() {
        cameraMoving = false;
    }

    public void setStartCameraPosition(final WorldData worldData) {
        // Only writes defaults into worldData; the camera itself changes when setData later reads
        // them.
        worldData.cameraZoom = 1;
        worldData.cameraPosX = viewport.getWorldWidth() / 2 - 200 - world.handler.leftSafeArea;
        worldData.cameraPosY = -viewport.getWorldHeight() / 2 + 200;
    }

    @Override
    public void update(boolean event) {
        if (cameraMoving) {
            // Each update moves by speed times the fixed factor 0.0167, not the real frame time.
            // Example: force (300, 400) gives speed 500, so the first step is 8.35 units along 53
            // degrees; losing 40 per update, the fling ends after 13 updates.
            camera.position.x += Math.cos(cameraMovingDirection) * cameraMovingSpeed * 0.0167f;
            camera.position.y += Math.sin(cameraMovingDirection) * cameraMovingSpeed * 0.0167f;
            cameraMovingSpeed -= cameraStopSpeed;
            // Stops once the bounding check reports the view blocked in every direction it still
            // moves; a partial hit only redirects and slows the fling.
            if (checkCameraBounding()) {
                cameraMoving = false;
            }
            if (cameraMovingSpeed <= 0) {
                cameraMoving = false;
            }
            updateCamera();
        }
    }

    @Override
    public void setData(final WorldData worldData) {
        // Cancels any fling so it does not carry over into the newly loaded world.
        cameraMoving = false;
        data = worldData;
        camera.zoom = worldData.cameraZoom;
        camera.position.x = worldData.cameraPosX;
        camera.position.y = worldData.cameraPosY;
        updateCamera();
    }

    @Override
    public void saveData() {
        // Requires setData to have run first, since data is only assigned there.
        data.cameraZoom = camera.zoom;
        data.cameraPosX = camera.position.x;
        data.cameraPosY = camera.position.y;
    }

    /**
     * Starts moving the camera with the given force; the movement slows down every update
     * and stops at the world bounds.
     */
    public void moveCameraByForce(float x, float y) {
        cameraMoving = true;
        cameraMovingSpeed = (float) Math.sqrt(x * x + y * y);
        cameraMovingDirection = MathUtils.atan2(y, x);
        cameraStopSpeed = cameraStopBaseSpeed;
    }

    public void moveCameraBy(float x, float y) {
        // Scales the input by viewArea.w over the screen width in pixels; the same factor is used
        // for y.
        float dX = viewArea.w / Gdx.graphics.getWidth();
        camera.position.x += x * dX;
        camera.position.y += y * dX;
        // The result is ignored here; only the clamping matters, and updateCamera must follow
        // because the position may have shifted.
        checkCameraBounding();
        updateCamera();
    }

    public boolean checkCameraBounding() {
        // Truncated to whole degrees in 0..359, so only exact axis-aligned headings match the 0,
        // 90, 180 and 270 tests below.
        int movingDirDegree = (int) Math.toDegrees(cameraMovingDirection);
        if (movingDirDegree < 0) {
            movingDirDegree += 360;
        }
        boolean xCheckedOut = false, yCheckedOut = false;
        viewArea.update();
        final Rectangle worldArea = world.dataHandler.worldArea;
        // Left edge: shift right by the overshoot, then turn a fling vertical, keeping only its
        // share along that axis; heading 225 becomes 270 at half speed.
        if (viewArea.x < worldArea.x) {
            xCheckedOut = true;
            camera.position.x += worldArea.x - viewArea.x;
            if (movingDirDegree > 180) {
                cameraMovingDirection = (float) Math.toRadians(270);
                cameraMovingSpeed *= (movingDirDegree - 180) / 90f;
            } else if (movingDirDegree < 180) {
                cameraMovingDirection = (float) Math.toRadians(90);
                cameraMovingSpeed *= (180 - movingDirDegree) / 90f;
            }
        } else if (viewArea.xEnd > worldArea.x + worldArea.width) {
            // Right edge: shift left, then recheck the left edge so a view wider than the world
            // ends aligned to the left side; heading 45 becomes 90 at half speed.
            xCheckedOut = true;
            camera.position.x -= viewArea.xEnd - (worldArea.x + worldArea.width);
            viewArea.update();
            if (viewArea.x < worldArea.x) {
                camera.position.x += worldArea.x - viewArea.x;
            }
            if (movingDirDegree > 180) {
                cameraMovingDirection = (float) Math.toRadians(270);
                cameraMovingSpeed *= (360 - movingDirDegree) / 90f;
            } else if (movingDirDegree < 180) {
                cameraMovingDirection = (float) Math.toRadians(90);
                cameraMovingSpeed *= movingDirDegree / 90f;
            }
        }
        // A purely vertical fling counts as blocked on x, so the return below depends only on y;
        // after a wall redirect the fling slides along the wall until it reaches a y bound.
        if (movingDirDegree == 270 || movingDirDegree == 90) {
            xCheckedOut = true;
        }
        // Top first, then bottom with a recheck of the top, mirroring the x handling; headings
        // turn to 0 or 180 degrees, e.g. 135 becomes 180 at half speed.
        if (viewArea.yEnd > worldArea.y + worldArea.height) {
            yCheckedOut = true;
            camera.position.y -= viewArea.yEnd - (worldArea.y + worldArea.height);
            if (movingDirDegree > 90) {
                cameraMovingDirection = (float) Math.toRadians(180);
                cameraMovingSpeed *= (movingDirDegree - 90f) / 90f;
            } else if (movingDirDegree < 90) {
                cameraMovingDirection = 0;
                cameraMovingSpeed *= (90 - movingDirDegree) / 90f;
            }
        } else if (viewArea.y < worldArea.y) {
            yCheckedOut = true;
            camera.position.y += worldArea.y - viewArea.y;
            viewArea.update();
            if (viewArea.yEnd > worldArea.y + worldArea.height) {
                camera.position.y -= viewArea.yEnd - (worldArea.y + worldArea.height);
            }
            if (movingDirDegree > 270) {
                cameraMovingDirection = 0;
                cameraMovingSpeed *= (movingDirDegree - 270f) / 90f;
            } else if (movingDirDegree < 270) {
                cameraMovingDirection = (float) Math.toRadians(180);
                cameraMovingSpeed *= (270 - movingDirDegree) / 90f;
            }
        }
        // True when x is blocked and either the heading is horizontal or y is blocked too.
        return xCheckedOut && (movingDirDegree == 0 || movingDirDegree == 180 || yCheckedOut);
    }

    public void setZoom(float zoom) {
        if (zoom < maxZoomIn) {
            zoom = maxZoomIn;
        }
        if (zoom > maxZoomOut) {
            zoom = maxZoomOut;
        }
        // Skips the world-area recalculation and view updates when clamping leaves the zoom
        // unchanged.
        if (zoom == camera.zoom)
            return;

        camera.zoom = zoom;
        // The world area depends on the zoom, so it is recalculated before the view is clamped to
        // it.
        world.dataHandler.calculateWorldArea(zoom);
        checkCameraBounding();
        updateCamera();
        data.cameraZoom = zoom;
        // The saved position is truncated to whole units.
        data.cameraPosX = (int) camera.position.x;
        data.cameraPosY = (int) camera.position.y;
    }

    private void zoomBy(float amount) {
        setZoom(camera.zoom + amount);
    }

    public void setZoom(boolean in) {
        // Zooming in lowers camera.zoom by 0.1; from 0.55 that gives 0.45, which setZoom clamps to
        // 0.5.
        zoomBy(in ? -0.1f : 0.1f);
    }

    public void resize(int width, int height) {
        // False keeps the current scroll position; the view is then clamped back into the world area.
        viewport.update(width, height, false);
        checkCameraBounding();
        updateCamera();
    }

    public void updateCamera() {
        // Order matters: viewArea is refreshed from the updated camera before the listeners below
        // read it.
        camera.update();
        viewArea.update();
        world.builder.updateInsideView();
        world.renderer.updateGrid(viewArea);
        world.lightRenderer.cameraUpdated(viewArea, camera.zoom);
    }

    public void reset() {
        // Only cancels a fling; position and zoom stay as they are.
        cameraMoving = false;
    }
}
