/*
 * Builds a right-hand panel where the player changes the floor draw type, the floor light
 * intensity and the floor RGB color, and previews each change live on the world renderers. show()
 * saves the current renderer values, loads them into the controls and slides the panel in. The
 * select-box listener and sliderXvalueChanged write straight into world.renderer and
 * world.lightRenderer. Apply writes the control values to preferences, while Cancel restores the
 * saved values. Both buttons then slide the panel out and bring the pause menu back. prepare()
 * must run before show(), because show() uses the sliders and contentGroup that prepare() creates.
 */
package com.belnenex.factorycontrolinc.world.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.SliderX;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.ui.layouts.ColorSlider;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class FloorColorUi extends UIX implements SliderX.SliderXListener {

    /**
     * Slider ids passed to each ColorSlider and handed back to sliderXvalueChanged to tell which
     * control moved, so the four values must all differ.
     */
    private static final int lightSliderIndex = 11;
    private static final int redSliderIndex = 12;
    private static final int greenSliderIndex = 13;
    private static final int blueSliderIndex = 14;

    /**
     * Light slider range in percent; sliderXvalueChanged divides by 100, so intensities set
     * through the slider stay between 0.5 and 0.9.
     */
    private static final int lightMin = 50;
    private static final int lightMax = 90;

    /**
     * Button ids are stored as actor names and parsed back in clicked; 0 belongs to the
     * full-screen backdrop, which clicked ignores.
     */
    private static final int applyIndex = 1;
    private static final int cancelIndex = 2;
    /**
     * Snapshot taken in show() so that Cancel can undo the live preview.
     */
    private int lastFloorTypeIndex;
    private float lastLightIntensityValue;
    private final Color lastFloorColor = new Color();

    private ColorSlider lightSlider, redSlider, greenSlider, blueSlider;
    private SelectBox<String> typeSelectBox;
    private GroupEx contentGroup;

    public FloorColorUi(GameWorld world, UiHandler ui) {
        super(world, ui);
    }

    @Override
    public void prepare() {

        I18NBundle local = world.handler.local;

        groupEx = new GroupEx();
        groupEx.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());

        // Invisible full-screen actor behind the panel, named "0" so that clicked parses it to 0
        // and takes no action for touches outside the panel.
        Actor container = new Actor();
        container.setName("0");
        container.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        container.addListener(this);

        contentGroup = new GroupEx();
        contentGroup.setSize(600, viewport.getWorldHeight());

        float contentWidth = contentGroup.getWidth() - 40;

        Image bg_pattern = new Image(skin.getDrawable("bg_pattern"));
        // The negative width makes the pattern extend left from the panel's right edge: -(600 - 13
        // + 2) = -589, so it covers x from 11 to 600.
        bg_pattern.setSize(-(contentGroup.getWidth() - 13 + 2), contentGroup.getHeight());
        bg_pattern.setPosition(contentGroup.getWidth(), 0);

        Image side_shadow = new Image(skin.getDrawable("side_shadow"));
        // The negative width places this 12-px shadow just outside the panel's left edge, covering
        // x from -12 to 0.
        side_shadow.setSize(-12, bg_pattern.getHeight());
        side_shadow.setPosition(0, bg_pattern.getY());

        Label label = new Label(local.get("floorType"), Ui.defaultTitleShadowBg);
        label.setSize(contentGroup.getWidth(), 80);
        // Each element puts its top-left corner at the bottom (getY) of the element above, so the
        // controls stack downward from the top of the panel.
        label.setPosition(0, contentGroup.getHeight(), Align.topLeft);
        label.setAlignment(Align.center);

        typeSelectBox = new SelectBox<>(skin);
        typeSelectBox.setSize(contentGroup.getWidth() - 40, 100);
        typeSelectBox.setPosition(20, label.getY(), Align.topLeft);
        typeSelectBox.setItems(local.get("checker"), local.get("bright"), local.get("dark"),local.get("plain"));
        // A change applies at once as a preview; the selected index follows the setItems order (0
        // checker, 3 plain) and becomes floorDrawType.
        typeSelectBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                world.renderer.floorDrawType = typeSelectBox.getSelectedIndex();
                world.lightRenderer.updateFixedLight();
            }
        });

        Label lightLabel = new Label(local.get("floorLight"), Ui.defaultTitleShadowBg);
        lightLabel.setSize(contentGroup.getWidth(), 80);
        lightLabel.setPosition(0, typeSelectBox.getY(), Align.topLeft);
        lightLabel.setAlignment(Align.center);

        lightSlider = new ColorSlider(lightSliderIndex, skin, contentWidth, 142, lightMin, lightMax, 1, this);
        lightSlider.setPosition(20, lightLabel.getY(), Align.topLeft);

        Label colorLabel = new Label(local.get("floorColor"), Ui.defaultTitleShadowBg);
        colorLabel.setSize(contentGroup.getWidth(), 80);
        colorLabel.setPosition(0, lightSlider.getY(), Align.topLeft);
        colorLabel.setAlignment(Align.center);

        redSlider = new ColorSlider(redSliderIndex, skin, contentWidth, 142, 0, 255, 1, this);
        redSlider.setPosition(20, colorLabel.getY(), Align.topLeft);
        redSlider.bg.setColor(1, .1f, .1f, 1f);

        greenSlider = new ColorSlider(greenSliderIndex, skin, contentWidth, 142, 0, 255, 1, this);
        greenSlider.setPosition(20, redSlider.getY(), Align.topLeft);
        greenSlider.bg.setColor(.1f, 1f, .1f, 1f);

        blueSlider = new ColorSlider(blueSliderIndex, skin, contentWidth, 142, 0, 255, 1, this);
        blueSlider.setPosition(20, greenSlider.getY(), Align.topLeft);
        blueSlider.bg.setColor(.1f, .2f, 1f, 1f);

        Image buttonBg = new Image(skin.getDrawable("item_table_row_s"));
        buttonBg.setSize(contentGroup.getWidth(), 120);
        buttonBg.setPosition(0, blueSlider.getY(), Align.topLeft);

        TextButton btn = new TextButton(local.get("apply"), skin);
        btn.setName(String.valueOf(applyIndex));
        btn.setSize(contentGroup.getWidth() / 2 - 40, 100);
        Ui.pos(buttonBg, Align.left, btn, Align.left, 20, 0);
        btn.addListener(this);
        btn.getLabel().setColor(Color.GREEN);

        TextButton cancelBtn = new TextButton(local.get("cancel"), skin);
        cancelBtn.setName(String.valueOf(cancelIndex));
        cancelBtn.setSize(btn.getWidth(), btn.getHeight());
        Ui.pos(buttonBg, Align.right, cancelBtn, Align.right, -20, 0);
        cancelBtn.addListener(this);
        cancelBtn.getLabel().setColor(Color.RED);

        // The add order is the draw order: shadow and pattern go first so that labels and controls
        // draw over them.
        contentGroup.addActor(side_shadow);
        contentGroup.addActor(bg_pattern);
        contentGroup.addActor(label);
        contentGroup.addActor(typeSelectBox);

        contentGroup.addActor(lightLabel);
        contentGroup.addActor(lightSlider);

        contentGroup.addActor(colorLabel);
        contentGroup.addActor(redSlider);
        contentGroup.addActor(greenSlider);
        contentGroup.addActor(blueSlider);

        contentGroup.addActor(buttonBg);
        contentGroup.addActor(btn);
        contentGroup.addActor(cancelBtn);

        // The backdrop is added before contentGroup so that the panel sits above it.
        groupEx.addActor(container);
        groupEx.addActor(contentGroup);

        GroupEx.refactorTouchable(groupEx);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        // clickable is false during the slide-in and after any button press, so each show accepts
        // at most one action.
        if (clickable) {
            // Every actor with this listener has a numeric name, so the parse can't fail for
            // actors registered here.
            int index = Integer.parseInt(event.getListenerActor().getName());
            if (index != 0) {
                clickable = false;

                if (index == cancelIndex) {
                    sound.close();
                } else {
                    sound.click();
                }
                processAction(index);
            }
        }
    }

    @Override
    public void processAction(int which) {
        switch (which){
            // Cancel puts back all three saved settings, then calls updateFixedLight so the light
            // matches the restored intensity and type.
            case cancelIndex:
                world.renderer.floorDrawType = lastFloorTypeIndex;
                world.lightRenderer.floorLightIntensity = lastLightIntensityValue;
                world.renderer.floorColor.set(lastFloorColor);
                world.lightRenderer.updateFixedLight();
                hide(0);
                break;
            case applyIndex:
                // The renderers already hold the previewed values, so Apply only saves the control
                // values: light as a percent (for example 75) and each color channel as an int
                // from 0 to 255.
                world.handler.preferences
                        .putInteger("floor_draw_type", typeSelectBox.getSelectedIndex())
                        .putInteger("floor_light_intensity", lightSlider.slider.getValue())
                        .putInteger("floor_color_r", redSlider.slider.getValue())
                        .putInteger("floor_color_g", greenSlider.slider.getValue())
                        .putInteger("floor_color_b", blueSlider.slider.getValue())
                        .flush();
                world.lightRenderer.updateFixedLight();
                hide(0);
                break;
            default:
                // An unknown index turns clicking back on, because clicked cleared it before
                // calling here.
                clickable = true;
        }
    }

    @Override
    public void show() {
        // Clicks stay blocked until the ActionX.clickable step that runs after the slide-in.
        clickable = false;
        lastLightIntensityValue = world.lightRenderer.floorLightIntensity;
        lastFloorColor.set(world.renderer.floorColor);
        lastFloorTypeIndex = world.renderer.floorDrawType;

        // Converts to slider units by truncation: an intensity of 0.75 gives 75, and a channel of
        // 0.5 gives (int) 127.5 = 127.
        lightSlider.setValue((int)(lastLightIntensityValue * 100));
        redSlider.setValue((int)(lastFloorColor.r * 255));
        greenSlider.setValue((int)(lastFloorColor.g * 255));
        blueSlider.setValue((int)(lastFloorColor.b * 255));
        typeSelectBox.setSelectedIndex(lastFloorTypeIndex);

        ui.stage.addActor(groupEx);
        contentGroup.clearActions();
        // The panel starts just past the right screen edge at the same height and slides left in
        // 0.2 s until its right edge meets the screen edge.
        contentGroup.setPosition(viewport.getWorldWidth(), viewport.getWorldHeight() / 2, Align.left);
        contentGroup.addAction(
                sequence(
                        moveTo(viewport.getWorldWidth() - contentGroup.getWidth(), contentGroup.getY(), .2f),
                        ActionX.clickable(this, true)
                )
        );
    }

    @Override
    public void hide(int delay) {
        // The pause menu shows at once while the panel slides out, and removeActor(groupEx) then
        // removes the whole overlay, backdrop included.
        ui.pauseMenu.show();
        contentGroup.clearActions();
        contentGroup.addAction(
                sequence(
                        moveTo(viewport.getWorldWidth(), contentGroup.getY(), .2f),
                        removeActor(groupEx)
                )
        );
    }

    @Override
    public void reset() {
        // Removes the overlay at once, with no animation and no restore of settings.
        groupEx.remove();
    }

    @Override
    public void sliderXvalueChanged(int index, int value) {
        // This is the renderer's own Color object, so writing its channels previews the change
        // directly.
        Color floorColor = world.renderer.floorColor;
        sound.slider();
        switch (index) {
            case lightSliderIndex:
                // The light case returns early, calls updateFixedLight and skips the clamp; for
                // example a value of 65 gives 0.65.
                world.lightRenderer.floorLightIntensity = value/100f;
                world.lightRenderer.updateFixedLight();
                return;
            case redSliderIndex:
                // A channel value of 128 gives 128/255 ≈ 0.502; color changes don't call
                // updateFixedLight.
                floorColor.r = value/255.0f;
                break;
            case greenSliderIndex:
                floorColor.g = value/255f;
                break;
            case blueSliderIndex:
                floorColor.b = value/255f;
                break;
        }
        // Keeps every channel within 0 to 1.
        floorColor.clamp();
    }
}
