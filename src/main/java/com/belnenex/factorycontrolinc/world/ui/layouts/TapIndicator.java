/*
 * Draws an animated hand that moves onto a target actor and then repeats a tap, double-tap or drag
 * gesture there until hidden. show() resets state and queues a move whose last step sends
 * startIndex to processAction, and each later step queues the next one through ActionX.process
 * with a delay. The step indices form a loop (tap start, tapped, tap up or drag, then tap start
 * again) that runs until hide() or another show() clears the actions. The tap circle and hand
 * share the group's size, and the circle is always re-centred at local point (0.18 × width,
 * height).
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.actions.ActionHandler;

public class TapIndicator extends GroupEx implements ActionHandler {

    /**
     * Step indices dispatched by processAction; index 0 is an extra step that only reveals the
     * hand.
     */
    private final static int startIndex = 1, tappedIndex = 3, tapStartIndex = 2, dragStartIndex = 5, dragStopIndex = 6, tapUpIndex = 4;
    private final Image tapCircle, handImage;
    /**
     * Drag offset and duration from the last show(), read when the drag step starts and when the
     * hand returns.
     */
    private float dragX, dragY, dragTime;
    /**
     * Counts taps in a double-tap pair; it cycles 0 → 1 → 0, so the tap-up delay can tell the
     * first tap from the second.
     */
    private int tapCount;
    private int tapType;

    public TapIndicator(Skin skin) {
        super(false);
        handImage = new Image(skin.getDrawable("tap_hand_icon"));
        tapCircle = new Image(skin.getDrawable("tap_circle"));
        addActor(tapCircle);
        addActor(handImage);
        // The group is 1.1 times the hand's natural size, and setSize lays out both children from
        // that.
        this.setSize(handImage.getWidth() * 1.1f, handImage.getHeight() * 1.1f);
        GroupEx.refactorTouchable(this);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        handImage.setSize(width, height);
        handImage.setOrigin(Align.center);
        handImage.setPosition(0, 0);
        // the tap circle is sized to 84/94 of the width
        final float size = (84 * width) / 94f;
        tapCircle.setSize(size, size);
        tapCircle.setOrigin(Align.center);
        // Scale 0 hides the circle until the tapped step grows it.
        tapCircle.setScale(0);
        tapCircle.setPosition(width * 0.18f, height, Align.center);
    }

    public void show(int tapEffect, Actor targetActor, float delay) {
        show(tapEffect, targetActor, 0, 0, 0, delay);
    }

    /**
     * The drag offsets are relative to the tap point, and the short overload passes zero for all
     * three. Any earlier loop is cancelled so only one gesture runs.
     */
    public void show(int tapEffect, Actor targetActor, float drag_x, float drag_y, float drag_time, float delay) {
        setVisible(true);
        tapCircle.setVisible(false);
        handImage.setVisible(false);
        handImage.clearActions();
        tapCircle.clearActions();
        // Undoes what an earlier drag or tint may have left: the circle position, the hand offset
        // and the hand colour.
        tapCircle.setPosition(getWidth() * 0.18f, getHeight(), Align.center);
        handImage.setPosition(0, 0);
        handImage.setColor(1, 1, 1, 1);
        final float targetX = targetActor.getX(Align.center),
                targetY = targetActor.getY(Align.center);
        this.dragX = drag_x;
        this.dragY = drag_y;
        this.dragTime = drag_time;
        this.tapType = tapEffect;
        clearActions();
        // index 0 only makes the hand visible before it moves to the target
        addAction(Actions.sequence(Actions.delay(delay), ActionX.process(this, 0),
                Actions.moveTo(targetX - getWidth() * 0.18f, targetY - getHeight(), 0.2f, Interpolation.smooth),
                ActionX.process(this, startIndex)));
    }

    public void hide() {
        clearActions();
        handImage.clearActions();
        tapCircle.clearActions();
        setVisible(false);
    }

    @Override
    public void setClickable(boolean clickable) {

    }

    @Override
    public void processAction(int index) {
        switch (index) {
            case 0:
                handImage.setVisible(true);
                break;
            case startIndex:
                setVisible(true);
                tapCount = 0;
                handImage.clearActions();
                tapCircle.clearActions();
                tapCircle.setVisible(false);
                handImage.setVisible(true);
                // The hand starts enlarged at 1.2, so the scale-down in the next step reads as a
                // press.
                handImage.setPosition(getX(), getY());
                handImage.setColor(1, 1, 1, 1);
                handImage.setScale(1.2f);
                handImage.setPosition(0,0);
                handImage.addAction(ActionX.process(this, tapStartIndex, 0.4f));
                break;
            // The circle is re-centred here because a drag moves it away with the hand.
            case tapStartIndex:
                tapCircle.setPosition(getWidth() * 0.18f, getHeight(), Align.center);
                handImage.setPosition(0,0);
                handImage.addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.1f, Interpolation.swingOut),
                        ActionX.process(this, tappedIndex)));
                break;
            case tappedIndex:
                handImage.setColor(0.15f, 0.8f, 0.8f, 1);
                tapCircle.setColor(0.15f, 0.8f, 0.8f, 1);
                // tap type 1: single tap, 2: double tap, 3: drag
                if (tapType == 1) {
                    handImage.addAction(ActionX.process(this, tapUpIndex, 0.2f));
                } else if (tapType == 2) {
                    handImage.setColor(1, 0.92f, 0, 1);
                    tapCircle.setColor(1, 0.92f, 0, 1);
                    // For a double tap, the first pass makes tapCount 1 and the second makes it 2,
                    // which resets it to 0.
                    tapCount++;
                    if (tapCount >= 2) {
                        tapCount = 0;
                    }
                    handImage.addAction(ActionX.process(this, tapUpIndex, 0.2f));
                } else if (tapType == 3) {
                    handImage.addAction(ActionX.process(this, dragStartIndex, 1.0f));
                }
                // The circle starts small at 0.2. During a drag it grows to 1 and stays visible;
                // for taps it grows to 1.2 and fades out. If tapType is not 1, 2 or 3, no further
                // step is queued and the loop stops here.
                tapCircle.setVisible(true);
                tapCircle.setScale(0.2f);
                tapCircle.clearActions();
                this.tapCircle.getColor().a = 1;
                if (tapType == 3) {
                    tapCircle.addAction(Actions.scaleTo(1, 1, 0.2f));
                } else {
                    tapCircle.addAction(Actions.scaleTo(1.2f, 1.2f, 0.2f));
                    tapCircle.addAction(Actions.sequence(Actions.delay(0.1f), Actions.fadeOut(0.2f),
                            Actions.visible(false)));
                }
                break;
            case tapUpIndex:
                handImage.setColor(1, 1, 1, 1);
                // Follow-up delay: 0 right after the first of a double tap, so the second press
                // follows at once, and 1 second otherwise.
                handImage.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.1f),
                        ActionX.process(this, tapStartIndex, tapType == 2 && tapCount == 1 ? 0f : 1f)));
                break;
            case dragStartIndex:
                // The circle and the hand move by the same offset over the same time, so the
                // circle stays under the hand.
                tapCircle.addAction(Actions.moveBy(dragX, dragY, dragTime, Interpolation.smooth));
                tapCircle.addAction(ActionX.popUp(tapCircle.getScaleX(), tapCircle.getScaleX() - 0.2f,
                        0.1f, 0.05f, 0.1f, -1, 0.05f));

                handImage.addAction(Actions.sequence(Actions.moveBy(dragX, dragY, dragTime, Interpolation.smooth),
                        ActionX.process(this, dragStopIndex)));
                break;
            case dragStopIndex:
                // Clearing the circle's actions ends its pulsing before it fades.
                tapCircle.clearActions();
                tapCircle.addAction(Actions.sequence(Actions.fadeOut(0.1f), Actions.visible(false)));
                handImage.setColor(1, 1, 1, 1);
                // The hand returns to its start in half the drag time, then the gesture restarts
                // after 0.5 seconds.
                handImage.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.1f),
                        Actions.moveTo(0, 0, dragTime / 2f, Interpolation.smooth), ActionX.process(this, tapStartIndex, 0.5f)));
                break;
        }
    }
}
