/*
 * Draws a power-usage gauge as a standalone actor: a base, a fill bar that grows upward, a
 * blinking over-usage overlay, and an icon on top, painted in that order. The two child Images are
 * not added to any group, so act forwards the time step to them and draw positions and paints them
 * by hand. updatePowerUsage animates the fill to the new fraction over 0.25 s. It fades the fill
 * between yellow and red when the over-usage state flips, and starts the blink on the overlay
 * while over-usage holds.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belnenex.factorycontrolinc.utils.ui.actions.BlinkAction;

public final class PowerIcon extends Actor {
    private final Drawable base, icon;
    private final Image indicator, overUsageImg;
    private final BlinkAction blinkAction;

    private final Color yellowColor, redColor;
    /**
     * Fill height for a usage of 1.0: the actor height minus a 12 px inset on top and bottom.
     */
    private final float indicatorMaxHeight;

    /**
     * The state last applied; it starts false, so a first call with false adds no color fade.
     */
    private boolean overUsage;

    public PowerIcon(int index, Skin skin, float x, float y, float width, float height) {
        setName("" + index);
        setPosition(x, y);
        setSize(width, height);

        yellowColor = new Color(1, 0.78f, 0.12f, 0.7f);
        redColor = new Color(1, 0, 0, 0.4f);

        base = skin.getDrawable("image_progress_base");
        icon = skin.getDrawable("menu_power_icon");

        indicator = new Image(skin.getDrawable("white"));
        // The fill starts at zero height, inset 12 px on each side.
        indicator.setSize(width - 24, 0);
        indicator.setColor(yellowColor);
        indicatorMaxHeight = height - 24;

        overUsageImg = new Image(skin.getDrawable("power_over_usage"));
        overUsageImg.setSize(width - 24, indicatorMaxHeight);
        overUsageImg.setPosition(x + 12, y + 12);
        // Alpha 0 keeps the overlay invisible, and draw skips it entirely while alpha stays 0.
        overUsageImg.getColor().a = 0;
        // A single BlinkAction is reused; updatePowerUsage restarts it instead of allocating a new
        // one.
        blinkAction = new BlinkAction();
        blinkAction.set(0.15f, 0.3f, 0.15f, 0, 0);
    }

    @Override
    public void act(float delta) {
        // The child images are outside the stage tree, so their size, color and blink actions
        // advance only through these calls.
        indicator.act(delta);
        overUsageImg.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Resets the batch tint so the base is not tinted by whatever was drawn before.
        batch.setColor(1, 1, 1, parentAlpha);

        final float iconSize = getWidth();
        final float iconSizeH = getHeight();
        final float x = getX();
        final float y = getY();

        base.draw(batch, x, y, iconSize, iconSizeH);

        // The fill is moved to the actor's current position every frame.
        indicator.setPosition(x + 12, y + 12);
        indicator.draw(batch, parentAlpha);

        if (overUsageImg.getColor().a > 0) {
            overUsageImg.draw(batch, parentAlpha);
        }

        // Image.draw leaves its own tint on the batch, so the color is reset before the icon is
        // drawn.
        batch.setColor(1, 1, 1, parentAlpha);
        icon.draw(batch, x, y, iconSize, iconSizeH);
    }

    public void updatePowerUsage(float usagePercentage, boolean overUsage) {
        // Drops any pending size tween so the new target replaces it instead of queuing behind it.
        indicator.clearActions();

        // For example, a height of 124 gives a maximum of 100, so a usage of 0.5 grows the fill to
        // 50 px.
        indicator.addAction(Actions.sizeTo(indicator.getWidth(), usagePercentage * indicatorMaxHeight,
                0.25f));
        if (this.overUsage != overUsage) {
            indicator.addAction(Actions.color(overUsage ? redColor : yellowColor, 0.25f));
            this.overUsage = overUsage;
        }

        // Starts the blink only when the overlay has no running action, so repeated over-usage
        // calls do not restart it.
        if (overUsage && overUsageImg.getActions().size <= 0) {
            overUsageImg.clearActions();
            blinkAction.restart();
            overUsageImg.addAction(blinkAction);
        }
    }
}
