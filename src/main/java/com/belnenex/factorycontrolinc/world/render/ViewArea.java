package com.belnenex.factorycontrolinc.world.render;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

public class ViewArea {
    public final ExtendViewport viewport;
    public final OrthographicCamera camera;

    /** The x,y,width and height of the view area. */
    public float x, y, w, h, ye, xe;
    public int xEnd, yEnd, cornerPad;
    public float cornerSpeedMultiplier;
    /** {@link ExtendViewport#getWorldWidth()}*{@link OrthographicCamera#zoom}*leftOffsetPerc is the amount of the left part removed from the width **/
    public float leftOffsetPerc;

    public ViewArea(ExtendViewport _p) {
        viewport = _p;
        camera = (OrthographicCamera)viewport.getCamera();
    }

    /** @param _perc {@link ExtendViewport#getWorldWidth()}*{@link OrthographicCamera#zoom}*<b>leftOffsetPerc</b> to be used to remove the width from the total width */
    public void setLeftOffsetPerc(float _perc) {
        leftOffsetPerc = _perc;
    }

    public void update() {
        // Example: world width 800, zoom 1.5 and leftOffsetPerc 0.25 give w = 1200 and left = 300.
        // So x = position.x - 600 + 300 and the final w = 900.
        w = camera.zoom*viewport.getWorldWidth();
        float left = w*leftOffsetPerc;
        h = camera.zoom*viewport.getWorldHeight();
        x = camera.position.x-w/2 + left;
        y = camera.position.y - h/2;
        w -= left;
        xe = x + w;
        ye = y + h;
        // The ends are truncated to ints, and contain() compares against these truncated values.
        xEnd = (int)xe;
        yEnd = (int)ye;
        // Zooming out lowers the multiplier. At zoom 1 it is 3, and at zoom 4 it is 0.
        cornerSpeedMultiplier = 4.0f-camera.zoom;
        cornerPad = (int)(viewport.getWorldWidth()*0.05f);
    }

    /** @return <b>true</b> if <b>_v</b> lies entirely inside the view area */
    public boolean contain(ViewArea _v) {
        // All comparisons are strict, so an area touching or sharing an edge counts as not
        // contained.
        return (_v.x > x && _v.x < xEnd && _v.xEnd > x && _v.xEnd < xEnd &&
                _v.y > y && _v.y < yEnd && _v.yEnd > y && _v.yEnd < yEnd);
    }

    /** @return Full width of the viewport: <b>width*zoom</b> **/
    public float getFullWidth() {
        return viewport.getWorldWidth() * camera.zoom;
    }

    /** @return The <b>this</b> object's {@link #x} without using updated data. Data may be old. It is an instant calculation. Not to be used when data is already available. */
    public float getOriginalX() {
        // This ignores leftOffsetPerc. It matches x only when that offset is 0.
        return camera.position.x-getFullWidth()/2;
    }
}
