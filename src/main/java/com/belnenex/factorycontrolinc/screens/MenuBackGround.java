/*
 * Builds a non-interactive group for the menu background: a tiled floor whose squares pulse in
 * size, plus two clusters of spinning gears, one hanging off the bottom-left corner around gear0
 * and a mirror cluster off the top-right around gear6. In each cluster a small gear sits centred
 * on a larger one and spins the opposite way. The whole group is added to the menu's stage during
 * construction. The floor's pulse is driven by aniStat, which steps through grow, hold, shrink and
 * hold phases from the floor actor's draw.
 */
package com.belnenex.factorycontrolinc.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;

public class MenuBackGround {
    private final MainMenu main;
    private final Skin skin;
    private final ExtendViewport viewport;

    public MenuBackGround(MainMenu main) {
        this.main = main;
        skin = main.skin;
        viewport = main.handler.viewport;
        prepare();
    }

    /**
     * Pulse phase shared with BgFloor: 0 grow, 1 hold, 2 shrink, 3 hold.
     */
    private int aniStat = 0;

    private void prepare() {
        GroupEx metalGears = new GroupEx();
        // Disabling touch on the group lets clicks fall through to the menu widgets.
        metalGears.setTouchable(Touchable.disabled);

        // Add Animated Gears from skin atlas
        Drawable bigGearDrawable = skin.getDrawable("gear_big");
        Drawable gearDrawable = skin.getDrawable("gear_wheel");

        Image gear0 = new Image(bigGearDrawable);
        gear0.setSize(280, 280);
        gear0.setOrigin(Align.center);
        // The negative position pushes part of the big gear past the bottom-left corner of the
        // world.
        gear0.setPosition(-80, -80);
        // rotateBy without a duration finishes in a single act, so forever reapplies it every
        // frame and the speed is in degrees per frame.
        gear0.addAction(Actions.forever(Actions.rotateBy(-1)));

        Image gear1 = new Image(gearDrawable);
        gear1.setSize(120, 120);
        gear1.setOrigin(Align.center);
        // Centres gear1 on gear0: gear0's centre is (60, 60), and subtracting half of 120 places
        // gear1 at (0, 0).
        gear1.setPosition(gear0.getX() + gear0.getWidth() / 2f - gear1.getWidth() / 2f,
                          gear0.getY() + gear0.getHeight() / 2f - gear1.getHeight() / 2f);
        gear1.addAction(Actions.forever(Actions.rotateBy(1f)));

        Image gear2 = new Image(gearDrawable);
        gear2.setSize(150, 150);
        gear2.setOrigin(Align.center);
        // Offsets from gear0's top-left region; with gear0 at (-80, -80) and height 280 this gives
        // (-40, 160).
        gear2.setPosition(gear0.getX() + 40, gear0.getY() + gear0.getHeight() - 40);
        gear2.addAction(Actions.forever(Actions.rotateBy(1.5f)));

        Image gear3 = new Image(gearDrawable);
        gear3.setSize(60, 60);
        gear3.setOrigin(Align.center);
        gear3.setPosition(gear2.getX() + gear2.getWidth() / 2f - gear3.getWidth() / 2f,
                          gear2.getY() + gear2.getHeight() / 2f - gear3.getHeight() / 2f);
        gear3.addAction(Actions.forever(Actions.rotateBy(-1.5f)));

        Image gear4 = new Image(gearDrawable);
        gear4.setSize(150, 150);
        gear4.setOrigin(Align.center);
        gear4.setPosition(gear0.getX() + gear0.getWidth() - 40,
                          gear0.getY() + 40);
        gear4.addAction(Actions.forever(Actions.rotateBy(1.5f)));

        Image gear5 = new Image(gearDrawable);
        gear5.setSize(60, 60);
        gear5.setOrigin(Align.center);
        gear5.setPosition(gear4.getX() + gear4.getWidth() / 2f - gear5.getWidth() / 2f,
                          gear4.getY() + gear4.getHeight() / 2f - gear5.getHeight() / 2f);
        gear5.addAction(Actions.forever(Actions.rotateBy(-1.5f)));

        Image gear6 = new Image(bigGearDrawable);
        gear6.setSize(280, 280);
        gear6.setOrigin(Align.center);
        // Mirrors gear0: 280 - 80 = 200, so the gear starts 200 units inside the right and top
        // edges and spills 80 units past them.
        gear6.setPosition(viewport.getWorldWidth() - gear6.getWidth() + 80,
                          viewport.getWorldHeight() - gear6.getHeight() + 80);
        gear6.addAction(Actions.forever(Actions.rotateBy(-1)));

        Image gear7 = new Image(gearDrawable);
        gear7.setSize(120, 120);
        gear7.setOrigin(Align.center);
        gear7.setPosition(gear6.getX() + gear6.getWidth() / 2f - gear7.getWidth() / 2f,
                          gear6.getY() + gear6.getHeight() / 2f - gear7.getHeight() / 2f);
        gear7.addAction(Actions.forever(Actions.rotateBy(1f)));

        Image gear8 = new Image(gearDrawable);
        gear8.setSize(150, 150);
        gear8.setOrigin(Align.center);
        gear8.setPosition(gear6.getX() - gear8.getWidth() + 40,
                          gear6.getY() + gear6.getHeight() - gear8.getHeight() - 40);
        gear8.addAction(Actions.forever(Actions.rotateBy(1.5f)));

        Image gear9 = new Image(gearDrawable);
        gear9.setSize(60, 60);
        gear9.setOrigin(Align.center);
        gear9.setPosition(gear8.getX() + gear8.getWidth() / 2f - gear9.getWidth() / 2f,
                          gear8.getY() + gear8.getHeight() / 2f - gear9.getHeight() / 2f);
        gear9.addAction(Actions.forever(Actions.rotateBy(-1.5f)));

        Image gear10 = new Image(gearDrawable);
        gear10.setSize(150, 150);
        gear10.setOrigin(Align.center);
        gear10.setPosition(gear6.getX() + gear6.getWidth() - gear10.getWidth() - 40, gear6.getY() - gear10.getHeight() + 38);
        gear10.addAction(Actions.forever(Actions.rotateBy(1.5f)));

        Image gear11 = new Image(gearDrawable);
        gear11.setSize(60, 60);
        gear11.setOrigin(Align.center);
        gear11.setPosition(gear10.getX() + gear10.getWidth() / 2f - gear11.getWidth() / 2f,
                           gear10.getY() + gear10.getHeight() / 2f - gear11.getHeight() / 2f);
        gear11.addAction(Actions.forever(Actions.rotateBy(-1.5f)));

        BgFloor bgFloor1 = new BgFloor(skin.getDrawable("bg_floor"));
        // Besides resizing, the overridden setSize computes the tile grid from the 100-unit tile.
        bgFloor1.setSize(100, 100);

        // floor first, then each small gear below its larger neighbour
        metalGears.addActor(bgFloor1);
        metalGears.addActor(gear1);
        metalGears.addActor(gear0);
        metalGears.addActor(gear3);
        metalGears.addActor(gear2);
        metalGears.addActor(gear5);
        metalGears.addActor(gear4);
        metalGears.addActor(gear7);
        metalGears.addActor(gear6);
        metalGears.addActor(gear9);
        metalGears.addActor(gear8);
        metalGears.addActor(gear11);
        metalGears.addActor(gear10);

        // add metal gears to stage
        main.stage.addActor(metalGears);
    }

    /**
     * Draws a grid of squares covering the viewport on alternating checkerboard cells, with the
     * two halves of the checkerboard growing and shrinking in opposite phase.
     */
    class BgFloor extends Actor {
        int tileW, tileH;
        int rows, columns;
        Drawable drawable;

        BgFloor(Drawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            tileW = (int) width;
            tileH = (int) height;
            // One extra row and column cover the remainder. Example: world height 720 with
            // 100-unit tiles gives 8 rows (800 units), and startY = -(800 - 720) / 2 = -40 centres
            // the overflow; width 1280 gives 13 columns and startX = -10.
            rows = (int) (viewport.getWorldHeight() / tileH + 1);
            columns = (int) (viewport.getWorldWidth() / tileW + 1);
            startX = -(((columns * tileW) - viewport.getWorldWidth()) / 2f);
            startY = -(((rows * tileH) - viewport.getWorldHeight()) / 2f);

            expandedSize = tileW + variation;
            shrunkSize = tileW - variation;
            // Starting at +variation means the first draw of phase 0 already reaches the bound and
            // moves straight into the hold.
            offset = variation;
        }

        float expandedSize, shrunkSize;
        float offset;
        float startX, startY;
        float timer;

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The frame delta is capped at 0.32 s so a long stall cannot push offset far beyond
            // ±variation in one step.
            float delta = Math.min(Gdx.graphics.getDeltaTime(), 0.32f);
            batch.setColor(getColor());
            // In phase 0 offset rises at 120 units/s until it reaches +8, then holds for 1.5 s. It
            // then falls to -8 and holds again, so each 16-unit sweep takes about 0.13 s.
            if (aniStat == 0) {
                offset += delta * incrementSpeed;
                if (offset >= variation) {
                    aniStat = 1;
                    timer = waitTime;
                }
            } else
            if (aniStat == 1) {
                timer -= delta;
                if (timer <= 0) {
                    aniStat = 2;
                }
            } else
            if (aniStat == 2) {
                offset -= delta * incrementSpeed;
                if (offset <= -variation) {
                    aniStat = 3;
                    timer = waitTime;
                }
            } else
            if (aniStat == 3) {
                timer -= delta;
                if (timer <= 0) {
                    aniStat = 0;
                }
            }
            // Offset runs from -8 to +8, so with tileW 100 expandedSize spans 100..116 while
            // shrunkSize spans 116..100 in the opposite direction.
            expandedSize = tileW + offset + variation;
            shrunkSize = tileW - offset + variation;
            // These offsets centre a square inside its cell and go negative when it is bigger than
            // the tile; for example, size 116 gives -8. tileW serves for y too because the tiles
            // are square.
            float expandedX = (tileW - expandedSize) / 2f, expandedY = (tileW - expandedSize) / 2f;
            float shrunkX = (tileW - shrunkSize) / 2f, shrunkY = (tileW - shrunkSize) / 2f;
            for (int y = 0; y < rows; y++)
                for (int x = 0; x < columns; x++) {
                    // only tiles where row and column parity differ are drawn
                    if (y % 2 == 0 && x % 2 == 0 ||
                            (y % 2 != 0 && x % 2 != 0)) continue;
                    // Drawn cells in even rows have odd columns and use expandedSize, while those
                    // in odd rows have even columns and use shrunkSize, so neighbouring diagonals
                    // pulse against each other.
                    if (y % 2 == 0) {
                        drawable.draw(batch, startX + tileW * x + expandedX, startY + tileH * y + expandedY, expandedSize, expandedSize);// expanding square
                    } else
                        drawable.draw(batch, startX + tileW * x + shrunkX, startY + tileH * y + shrunkY, shrunkSize, shrunkSize);// shrunk square
                }
        }

        /**
         * Maximum offset in units, pulse speed in units per second, and hold time in seconds.
         * Their constant initializers run before setSize first reads them.
         */
        final float variation = 8;
        final float incrementSpeed = 120;
        final float waitTime = 1.5f;
    }
}
