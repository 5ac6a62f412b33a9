/*
 * Draws a fixed test scene through the custom sprite batch. The constructor loads the game atlas,
 * sets up a 1920 by 1080 extend viewport and registers the atlas's first texture in slot 0, and
 * render then draws four entries starting from one cached id. A second path benchmarks a plain
 * SpriteBatch and needs prepareTest to run before testBatch.
 */
package com.belnenex.factorycontrolinc.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.belnenex.factorycontrolinc.utils.Log;
import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;

/**
 * This class is for testing and checking purposes
 **/
public class TestScreen implements Screen {

    CustomSpriteBatch batch;
    ExtendViewport viewport;
    int supplierId;

    public TestScreen() {
        TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("atlas/game_src.atlas"));
        batch = new CustomSpriteBatch(2000, 1);
        viewport = new ExtendViewport(1920, 1080);
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        viewport.getCamera().update();

        // render draws this id and the three ids after it.
        supplierId = batch.cachedDirection(atlas.findRegion("supplier",0));

        batch.addTexture(atlas.getTextures().first(), 0);
    }

    @Override
    public void show() {
        sl = TimeUtils.millis();
        ft = TimeUtils.millis();
    }

    int tr = 0;
    /**
     * pt accumulates per-frame draw time, sl marks when the screen was shown and ft marks the
     * start of the current frame; show resets both marks.
     */
    long pt = 0, sl,ft;

    @Override
    public void render(float delta) {

        ft = TimeUtils.millis();
        ScreenUtils.clear(0.12f, 0.56f, 0.56f, 1f, false);
        batch.begin();
        batch.setTexture(0);
        batch.drawX(supplierId, 100, 100);
        batch.drawX(supplierId + 1, 300, 100);
        batch.drawX(supplierId + 2, 500, 100);
        batch.drawX(supplierId + 3, 700, 100);
        batch.end();
    }

    Array<TextureAtlas.AtlasRegion> regions;
    int[] cachedIds;

    private void prepareTest(TextureAtlas atlas) {
        normalBatch = new SpriteBatch(2000);
        this.regions = atlas.getRegions();
        cachedIds = new int[regions.size];
        for (int i = 0; i < cachedIds.length; i++) {
            // Caches every atlas region in the custom batch and keeps the returned ids in atlas
            // order.
            cachedIds[i] = batch.cachedRegion(regions.get(i));
        }

    }

    SpriteBatch normalBatch;

    private void testBatch() {
        normalBatch.setProjectionMatrix(viewport.getCamera().combined);
        normalBatch.begin();
        normalBatch.draw(regions.get(0), MathUtils.random(0, 1000), MathUtils.random(0, 800), 200, 200);
        // Draws 5000 regions, cycling through the atlas; i is advanced before use, so the loop
        // starts at index 1 and wraps back to 0.
        for (int i = 0, t = 0; t < 5000; t++) {
            if (++i >= regions.size) i = 0;
            normalBatch.draw(regions.get(i), MathUtils.random(0, viewport.getWorldWidth() - 100), MathUtils.random(0, viewport.getWorldHeight() - 100));
        }
        normalBatch.end();

        pt += TimeUtils.timeSinceMillis(ft);

        // After 600 frames, logs the time elapsed since show and the summed draw time, then exits
        // ten frames later.
        if (++tr == 600)
            Log.log("Normal -> final Time: " + TimeUtils.timeSinceMillis(sl) + " proc Time: " + (pt));
        if (tr >= 610) Gdx.app.exit();
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
    }

}
