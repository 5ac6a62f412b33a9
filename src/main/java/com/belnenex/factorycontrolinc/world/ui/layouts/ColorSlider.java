/*
 * A slider with a value label and plus and minus buttons stacked to its right. Dragging the slider
 * and clicking either button both end in sliderXvalueChanged, which refreshes the label from the
 * slider and forwards the id and value to the outer listener. setValue writes the label and the
 * slider directly.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.SliderX;

public class ColorSlider extends GroupEx implements SliderX.SliderXListener {
    public final Image bg;
    public final SliderX slider;
    public final Label label;

    private final SliderX.SliderXListener sliderXListener;

    public ColorSlider(int id, final Skin skin, float width, float height, final int min, final int max, int value, SliderX.SliderXListener listener) {
        sliderXListener = listener;
        setSize(width, height);

        bg = new Image(skin.getDrawable("deal_slot_bg_s"));
        bg.setSize(width, height);

        // The two buttons share the height minus 29 pixels; for example, a height of 100 gives
        // (100 - 29) / 2 = 35.5.
        float buttonSize = (height - 22 - 7) / 2f;

        slider = new SliderX(id, min, max, value, skin, this);
        slider.setName("id");
        // The slider leaves room for one button, the 100-pixel label and 80 pixels of spacing. A
        // width of 600 with 35.5-pixel buttons gives 600 - 22 - 35.5 - 180 = 362.5.
        slider.setSize(width - 22 - buttonSize - 100 - 80, height - 40);
        slider.setPosition(31, 20);

        label = new Label("", Ui.defaultBg);
        label.setSize(100, 60);
        float x = slider.getRight() + 20, y = height / 2f;
        // The label is centred vertically on height / 2, with its left edge 20 pixels after the
        // slider.
        label.setPosition(x, y, Align.left);
        label.setAlignment(Align.center);

        final Image plus = new Image(skin.getDrawable("plus_btn_down"));
        plus.setSize(buttonSize, buttonSize);
        x = label.getRight() + 20;
        // The plus button sits 2 pixels above the centre line and the minus button's top edge 2
        // pixels below it, so both share one column.
        plus.setPosition(x, y + 2);
        plus.setOrigin(Align.top);
        plus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Ui.clickAnim(plus);

                int value = slider.getValue();
                // At max the click changes nothing and notifies no one.
                if (value >= max) return;
                slider.setValue(++value);
                // Routing through this class's own handler refreshes the label and informs the
                // outer listener, just as a drag would.
                sliderXvalueChanged(id, value);
            }
        });

        final Image minus = new Image(skin.getDrawable("minus_btn_down"));
        minus.setSize(buttonSize, buttonSize);
        x = label.getRight() + 20;
        minus.setPosition(x, y - 2, Align.topLeft);
        minus.setOrigin(Align.bottom);
        minus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Ui.clickAnim(minus);

                int value = slider.getValue();
                // At min the click changes nothing and notifies no one.
                if (value <= min) return;
                slider.setValue(--value);
                sliderXvalueChanged(id, value);
            }
        });

        addActor(bg);
        addActor(slider);
        addActor(label);
        addActor(plus);
        addActor(minus);
    }

    public void setValue(int value) {
        label.setText(value);
        slider.setValue(value);
    }

    // slider listener
    @Override
    public void sliderXvalueChanged(int id, int value) {
        // The label is refreshed from the slider's current value rather than from the value
        // argument.
        label.setText(slider.getValue());
        sliderXListener.sliderXvalueChanged(id, value);
    }
}
