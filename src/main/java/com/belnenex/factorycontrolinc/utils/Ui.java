/*
 * Keeps shared UI state as static fields: label, slot and button styles, two scratch builders and
 * enable/disable colours. It also has helpers that tint an actor, play a click pop animation
 * (optionally running an action index afterwards), and place one actor relative to another by
 * alignment points.
 */
package com.belnenex.factorycontrolinc.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.actions.ActionHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemSlotImage;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemSlotLabel;

public class Ui {
    /**
     * Null until set(Skin) has run, so it must be called before any widget that reads these styles
     * is built.
     */
    public static Label.LabelStyle defaultStyle, bigTitle, defaultTitle, bigTitleBg, bigTitleShadowBg, defaultBg, defaultTitleShadowBg;
    public static ItemSlotImage.ItemSlotImageStyle slotImageStyle;
    public static ItemSlotLabel.ItemSlotLabelStyle slotLabelStyle;
    public static TextButton.TextButtonStyle btnStyle;
    /**
     * Shared scratch builders, to be used with clearAppend so their contents are replaced on each
     * use.
     */
    public static final StringBuilderX sb = new StringBuilderX(32), sb2 = new StringBuilderX(32);

    public static void set(Skin skin) {
        defaultStyle = skin.get(Label.LabelStyle.class);
        defaultBg = skin.get("default_bg", Label.LabelStyle.class);
        defaultTitleShadowBg = skin.get("default_title_shadow_bg", Label.LabelStyle.class);
        defaultTitle = skin.get("default_title", Label.LabelStyle.class);
        bigTitle = skin.get("title", Label.LabelStyle.class);
        bigTitleBg = skin.get("label_bg", Label.LabelStyle.class);
        bigTitleShadowBg = skin.get("big_shadow_bg", Label.LabelStyle.class);
        slotImageStyle = skin.get("default", ItemSlotImage.ItemSlotImageStyle.class);
        slotLabelStyle = skin.get("default", ItemSlotLabel.ItemSlotLabelStyle.class);
        btnStyle = skin.get("default", TextButton.TextButtonStyle.class);
    }

    /**
     * Half-grey at half opacity, used to show an actor as disabled.
     */
    public static final Color disableColor = new Color(0.5f, 0.5f, 0.5f, 0.5f);
    public static final Color enableColor = Color.WHITE;
    public static final Color moneyColor = new Color(1f, 0.82f, 0.12f, 1f);
    public static final Color dullRed = new Color(0.95f, 0.25f, 0.1f, 1);

    public static void setColor(Actor actor, boolean enable) {
        actor.setColor(enable ? enableColor : disableColor);
    }

    public static void clickAnim(Actor actor) {
        clickAnim(actor, 1, 0.9f);
    }

    public static void clickAnim(Actor actor, float fromScale, float toScale) {
        // Running actions are cleared first so a quick second tap restarts the pop instead of
        // stacking another one.
        actor.clearActions();
        actor.addAction(ActionX.popUp(fromScale, toScale,
                0.1f, 0, 0.1f, 0, 0));
    }

    public static void clickProcess(Actor actor, ActionHandler actionHandler, int index) {
        actor.clearActions();
        // Inside a sequence, the action index reaches the handler only after the pop animation
        // ends.
        actor.addAction(Actions.sequence(ActionX.popUp(1, 0.9f,
                0.1f, 0, 0.1f, 0, 0), ActionX.process(actionHandler, index)));
    }

    public static void pos(Actor source, int sourceAlign, Actor target, int targetAlign) {
        // Places the target's targetAlign point on the source's sourceAlign point; Align.right,
        // for example, means the right edge at the vertical centre.
        target.setPosition(source.getX(sourceAlign), source.getY(sourceAlign), targetAlign);
    }

    public static void pos(Actor source, int sourceAlign, Actor target, int targetAlign, float shiftX, float shiftY) {
        target.setPosition(source.getX(sourceAlign) + shiftX, source.getY(sourceAlign) + shiftY, targetAlign);
    }
}
