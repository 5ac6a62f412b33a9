/*
 * Drives startup over successive render calls: the first two only clear the screen, the third
 * creates the handler's shared objects, and the fourth builds the gear and bar sprites. Each later
 * frame asks the handler to load assets and animates the display from the returned progress. A
 * negative progress stops the drawing, and showLanguageSelect attaches a language screen drawn on
 * top until removeLanguageSelectScreen detaches it.
 */
package com.belnenex.factorycontrolinc.screens;

import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.TimeUtils;
import com.belnenex.factorycontrolinc.handlers.Handler;
import com.belnenex.factorycontrolinc.utils.Log;
import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;

/**
 * Game splash/loading screen . Shows at start . initialize all need objects
 **/
public class SplashScreen extends ScreenAdapter {

    private final Handler handler;
    private final long startTime;
    private int renderCall;
    private Sprite midGear, leftGear, rightGear, barBg, barFill;
    private float mRot = 20, sRot, fillWidth, alpha;
    private LanguageSelectScreen languageSelectScreen;

    public SplashScreen(Handler handler) {
        this.handler = handler;
        startTime = TimeUtils.millis();
    }

    @Override
    public void render(float delta) {
        renderCall++;
        ScreenUtils.clear(0, 0, 0, 1, false);
        if (renderCall > 4) {
            float progress = handler.loadAssets(this);
            if (progress < 0) {
                // Loading reports completion with a negative value; all the loading sprites come
                // from one atlas, and the middle gear's texture is disposed here.
                midGear.getTexture().dispose();
                Log.log("Loaded In : " + TimeUtils.timeSinceMillis(startTime) + "    Render Call : " + renderCall);
            } else {
                CustomSpriteBatch batch = handler.batch;
                batch.setProjectionMatrix(handler.viewport.getCamera().combined);
                batch.begin();
                // Caps the step at 0.32 s so that a frame stalled by loading doesn't make the
                // gears or the fade jump.
                if (delta > .32f) delta = .32f;
                // Fades in over 0.2 s while progress is below 1 and fades out over 0.1 s once
                // progress reaches 2; between 1 and 2, alpha is left as it is.
                if ((progress >= 2 && alpha > 0) || (progress < 1 && alpha < 1)) {
                    alpha = MathUtils.clamp(alpha += progress >= 1 ? -delta / .1f : delta / .2f, 0, 1);
                    leftGear.setAlpha(alpha);
                    rightGear.setAlpha(alpha);
                    midGear.setAlpha(alpha);
                    barBg.setAlpha(alpha);
                    barFill.setAlpha(alpha);
                }

                // The outer gears turn at -100 degrees per second and the middle one at +150, each
                // wrapped back into 0 to 360; the right gear is set 8 degrees ahead of the left.
                if ((sRot -= 100 * delta) < 0) {
                    sRot += 360;
                }
                if ((mRot += 150 * delta) > 360) {
                    mRot -= 360;
                }
                leftGear.setRotation(sRot);
                rightGear.setRotation(sRot + 8);
                midGear.setRotation(mRot);
                // The fill width scales with progress; for example, 0.5 gives 250 of the 500-wide
                // bar.
                barFill.setSize(progress * fillWidth, barFill.getHeight());

                rightGear.draw(batch);
                midGear.draw(batch);
                leftGear.draw(batch);
                barBg.draw(batch);
                barFill.draw(batch);
                batch.end();
                // Rendered after this batch has ended, so the language screen appears over the
                // loading display.
                if (languageSelectScreen != null) languageSelectScreen.render(delta);
            }
        } else if (renderCall == 3) {
            handler.create();
        } else if (renderCall == 4) {
            TextureAtlas atlas = new TextureAtlas("atlas/loading_src.atlas");
            float cx = handler.viewport.getWorldWidth() / 2, cy = (handler.viewport.getWorldHeight() / 2) + 80;
            midGear = new Sprite(atlas.findRegion("gear_wheel"));
            midGear.setSize(120, 120);
            midGear.setCenter(cx, cy);
            midGear.setOriginCenter();

            leftGear = new Sprite(atlas.findRegion("gear_big"));
            leftGear.setSize(180, 180);
            // Each outer gear overlaps the middle gear by 28 units, and both outer gears share a
            // bottom edge. The bar is centred on cx with its top 30 units below that edge.
            leftGear.setPosition(midGear.getX() - leftGear.getWidth() + 28, cy - leftGear.getHeight() / 2);
            leftGear.setOriginCenter();

            rightGear = new Sprite(atlas.findRegion("gear_big"));
            rightGear.setSize(192, 192);
            rightGear.setPosition(midGear.getX() + midGear.getWidth() - 28, leftGear.getY());
            rightGear.setOriginCenter();

            barBg = new Sprite(atlas.findRegion("white"));
            barBg.setSize(500, 30);
            barBg.setPosition(cx - barBg.getWidth() / 2, leftGear.getY() - barBg.getHeight() - 30);
            barBg.setColor(.4f, .4f, .4f, 1);

            barFill = new Sprite(atlas.findRegion("white"));
            barFill.setSize(50, barBg.getHeight() - 0);
            barFill.setPosition(barBg.getX() + 0, barBg.getY() + 0);
            barFill.setColor(.92f, .7f, .16f, 1);
            fillWidth = barBg.getWidth() - 0;
        }
    }

    public void showLanguageSelect() {
        languageSelectScreen = new LanguageSelectScreen(handler, this);
    }

    public void removeLanguageSelectScreen() {
        languageSelectScreen = null;
    }
}
