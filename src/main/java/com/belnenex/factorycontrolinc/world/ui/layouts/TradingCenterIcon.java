/*
 * Shows a circular trading badge with a hand icon and two order counters drawn over it. The hand
 * icon and labels are plain fields rather than children, so draw() places and paints them relative
 * to the badge each frame, and act() forwards time only to the icon so its colour flash can run.
 * Callers update the counters with the two update methods and trigger the flash with
 * orderComplete().
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public final class TradingCenterIcon extends Image {

    private final Image icon;
    private final Label activeOrder, availableOrder;

    public TradingCenterIcon(Skin skin, float width, float height, float x, float y) {
        super();
        Drawable circle = skin.getDrawable("menu_deal_icon");
        // The hand icon is scaled by the same factor as the circle. For example, a 120-wide badge
        // over a circle with a minimum width of 60 gives a factor of 2, which doubles the icon.
        float scaleFactor = width / circle.getMinWidth();
        setDrawable(circle);
        setSize(width, height);
        setPosition(x, y);
        icon = new Image(skin.getDrawable("trading_hand_icon"));
        icon.setSize(icon.getWidth() * scaleFactor, icon.getHeight() * scaleFactor);
        activeOrder = new Label("0", skin);
        activeOrder.setSize(50, 24);
        activeOrder.setAlignment(Align.center);
        activeOrder.setFontScale(0.8f);
        activeOrder.setColor(0.11f, 0.72f, 0.60f, 1);

        availableOrder = new Label("0", skin);
        availableOrder.setSize(50, 24);
        availableOrder.setAlignment(Align.center);
        availableOrder.setFontScale(0.8f);
        availableOrder.setColor(0.95f, 0.50f, 0.18f, 1);
    }

    @Override
    public void act(float delta) {
        // Only the icon is advanced, because orderComplete() gives it actions; the labels get
        // none.
        super.act(delta);
        icon.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Positions are recomputed on every draw, so the overlays follow the badge if it moves or
        // resizes.
        final float x = getX();
        final float y = getY();
        final float size = getWidth();
        final float size_2 = getHeight();

        activeOrder.setPosition(x + 4, y + 15);
        activeOrder.draw(batch, parentAlpha);

        // The bottomRight alignment anchors this label's right edge 2 units inside the badge's
        // right edge, mirroring the left counter.
        availableOrder.setPosition(x + size - 2, y + 15, Align.bottomRight);
        availableOrder.draw(batch, parentAlpha);

        // The icon is centred horizontally, with its bottom at 26% of the badge height.
        icon.setPosition(x + size / 2f, y + size_2 * 0.26f, Align.bottom);
        icon.draw(batch, parentAlpha);
    }

    public void updateActiveOrderCount(int count) {
        activeOrder.setText(count);
    }

    public void updateAvailableOrderCount(int count) {
        availableOrder.setText(count);
    }

    public void orderComplete(boolean active) {
        // Clearing actions and resetting to white means a repeated call restarts the flash instead
        // of stacking on it. The flash tints the icon green for active and red otherwise over
        // 0.15s, holds for 0.3s, then returns to white.
        icon.clearActions();
        icon.setColor(1, 1, 1, 1);
        icon.addAction(Actions.sequence(Actions.color(active ? com.badlogic.gdx.graphics.Color.GREEN : Color.RED,
                0.15f), Actions.delay(0.3f), Actions.color(com.badlogic.gdx.graphics.Color.WHITE, 0.15f)));
    }
}
