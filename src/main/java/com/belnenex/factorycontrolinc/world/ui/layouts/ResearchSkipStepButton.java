/*
 * A text button for skipping a research step, with a yellow cost line in a second table row. Its
 * actor name holds the slot index as a string, so a shared click listener can tell the buttons
 * apart.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.utils.TextFormat;

public final class ResearchSkipStepButton extends TextButton {
    private final String costName;
    private final Label costLabel;

    public ResearchSkipStepButton(Skin skin, int slotIndex, ClickListener clickListener, float width, float height,
                                  I18NBundle strings) {
        super(strings.get("skipStep"), skin);
        costName = strings.get("cost");
        setName("" + slotIndex);

        setSize(width, height);
        addListener(clickListener);

        // Placeholder text until setCost runs.
        costLabel = new Label(costName + " : 000", skin);
        costLabel.setColor(Color.YELLOW);
        row();
        add(costLabel);
    }

    public void setCost(int cost) {
        // setCost always makes the button visible again, so any hiding is done elsewhere.
        setVisible(true);
        costLabel.setText(costName + " " + TextFormat.addComa(cost));
    }
}
