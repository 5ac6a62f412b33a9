/*
 * Draws a shop button: a base image, one status dot per unlocked order slot in a centred row, and
 * an icon Image that flashes a colour when a slot's status changes. setUnlockedSlot sets the slot
 * count, centres the row and seeds each status from the order data; setStat then updates one
 * status and starts the flash. The icon is not in a group, so act and draw forward to it by hand,
 * and its position is fixed from the x and y given to the constructor.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belnenex.factorycontrolinc.world.data.ShopOrderData;

public final class ShopIcon extends Actor {
    /**
     * Status codes index indicators, whose entry 0 is null; a status of 0 ends the dot row early.
     */
    public static final int active = 1, notActive = 2, waiting = 3;

    private static final float indPad = 2, indSize = 18;

    private final float w, h;
    private final Image icon;
    private final TextureRegion base;
    private final TextureRegion[] indicators;

    private float xOffset;
    private int unlockedSlot;
    /**
     * Holds five slots; n passed to setUnlockedSlot must stay within that.
     */
    private final int[] stats;

    public ShopIcon(Skin skin, float w, float h, float x, float y) {
        this.w = w;
        this.h = h;
        setSize(w, h);
        setPosition(x, y);

        // Scale from a 104 pixel wide design, used to size and place the icon.
        float s = w / 104;

        indicators = new TextureRegion[]{null,
                skin.getRegion("shop_ind_active"), skin.getRegion("shop_ind_not_active"),
                skin.getRegion("shop_ind_no_gold"),};
        base = skin.getRegion("menu_shop_icon_bg");

        icon = new Image(skin.getDrawable("menu_shop_icon"));
        icon.setSize(icon.getWidth() * s, icon.getHeight() * s);
        icon.setPosition(x + 18 * s, y + 27 * s);

        stats = new int[5];
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float x = getX(), y = getY();
        batch.setColor(1, 1, 1, parentAlpha);
        batch.draw(base, x, y, w, h);

        x += xOffset;
        y += 15;
        for (int i = 0; i < unlockedSlot; i++) {
            if (stats[i] == 0)
                break;
            batch.draw(indicators[stats[i]], x, y, indSize, indSize);
            x += indSize + indPad;
        }

        icon.draw(batch, parentAlpha);
    }

    @Override
    public void act(float delta) {
        icon.act(delta);
    }

    public void setUnlockedSlot(int n, ShopOrderData[] slots) {
        unlockedSlot = n;
        icon.clearActions();
        icon.setColor(Color.WHITE);
        // Example: n 3 gives a row 3*18+2*2 = 58 wide, so on a 104 wide actor it starts at 23.
        xOffset = w / 2 - (n * indSize + (n - 1) * indPad) / 2;
        for (int i = 0; i < n; i++) {
            final ShopOrderData slot = slots[i];
            // Placed orders are active, unplaced repeating ones are waiting, and the rest are not
            // active.
            stats[i] = slot.placed ? active : slot.repeating ? waiting : notActive;
        }
    }

    public void setStat(int n, int stat) {
        // Skips only when the status is unchanged and a flash is still running; an unchanged
        // status after the flash has ended flashes again.
        if (stats[n] == stat && icon.getActions().size > 0)
            return;
        stats[n] = stat;
        icon.clearActions();
        icon.setColor(1, 1, 1, 1);
        // The flash takes 0.6 seconds: tint to green, red or orange over 0.15, hold for 0.3, and
        // fade back to white over 0.15.
        icon.addAction(Actions.sequence(
                Actions.color(stat == active ? Color.GREEN : stat == notActive ? Color.RED : Color.ORANGE, .15f),
                Actions.delay(.3f),
                Actions.color(Color.WHITE, .15f)));
    }
}
