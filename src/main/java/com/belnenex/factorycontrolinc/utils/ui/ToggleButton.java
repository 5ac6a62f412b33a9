/*
 * Checkbox-like group made of an optional background image, a label and an indicator image showing
 * the style's on or off drawable. A click flips isChecked and swaps the drawable. setChecked sets
 * both directly without going through the listener. setSize places the indicator at one side and
 * gives the label the remaining width.
 */
package com.belnenex.factorycontrolinc.utils.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public class ToggleButton extends GroupEx {

    public ToggleButtonStyle style;
    public Label label;
    public Image image;
    public Image bg;
    /**
     * Assigning this field directly leaves the indicator image unchanged; setChecked updates both.
     */
    public boolean isChecked = false;
    public int align;
    public int sidePadding;
    public int gape;

    public ToggleButton(Skin skin, String label, int align, int textAlign, int gape, int sidePadding) {
        this.align = align;
        this.sidePadding = sidePadding;
        this.gape = gape;

        style = skin.get("default", ToggleButtonStyle.class);
        this.label = new Label(label, style.labelStyle);
        this.label.setAlignment(textAlign);
        image = new Image(style.off);

        if(style.background != null)
            bg = new Image(style.background);

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                isChecked = !isChecked;
                image.setDrawable(isChecked ? style.on : style.off);
            }
        });

        // The order of adding sets the draw order: the background goes behind, the indicator on
        // top.
        if(bg != null)
            addActor(bg);
        addActor(this.label);
        addActor(image);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        if(bg != null) {
            // The background extends 11 pixels past every edge, like the slider backgrounds.
            bg.setSize(width + 22f, height + 22f);
            bg.setPosition(-11f, -11f);
        }
        // Width 200, a 30-wide image, gape 10 and sidePadding 5 leave 150 for the label.
        label.setSize(width - image.getWidth() - gape - (2 * sidePadding), height);

        // Only an exact Align.left puts the image on the left with the label after it; any other
        // value puts the image at the right edge and starts the label at sidePadding.
        if(align == Align.left) {
            image.setPosition(sidePadding, height / 2f, Align.left);
            label.setPosition(image.getRight() + gape, 0f);
        } else {
            image.setPosition(width - sidePadding, height / 2f, Align.right);
            label.setPosition(sidePadding, 0f);
        }
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        image.setDrawable(isChecked ? style.on : style.off);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public static class ToggleButtonStyle {

        public Label.LabelStyle labelStyle;

        public Drawable background;

        public Drawable on, off;
    }
}
