/*
 * Shows one research slot as a square tile with a research icon, two thin progress bars and a step
 * counter label above the tile. setData fills it from a ResearchSlotData. It hides these parts
 * when the slot is empty and swaps to the locked background when a research is present but not
 * active. The lower bar counts finished steps out of the total. The bar just above it shows time
 * in the current step, filled from the remaining timer.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.belnenex.factorycontrolinc.utils.StringBuilderX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.SimpleImage;
import com.belnenex.factorycontrolinc.world.data.ResearchSlotData;

public class ResearchSlotLayout extends GroupEx {
    private final TextureRegion bg, paused;
    private final SimpleImage bgImg, iconImg;

    public final SimpleProgressBar researchProgressBar, stepProgressBar;
    public final Label researchStepLabel;

    public ResearchSlotLayout(Skin skin, float size) {
        // The actor is taller than the tile by labelH, leaving room for the step label on top.
        final float labelH = 30, iconImgSize = size * 0.7f, h = size + labelH;
        setSize(size, h);

        bg = skin.getRegion("item_slot_bg");
        paused = skin.getRegion("item_slot_locked");

        bgImg = new SimpleImage(bg);
        bgImg.setSize(size, size);
        bgImg.setPosition(0, 0);

        iconImg = new SimpleImage();
        iconImg.setSize(iconImgSize, iconImgSize);
        iconImg.setPosition(size / 2, bgImg.getTop() - 10, Align.top);

        researchProgressBar = new SimpleProgressBar(skin, 0, 100);
        researchProgressBar.setSize(size - 24, 5);
        researchProgressBar.setPosition(12, bgImg.getY() + 12);

        stepProgressBar = new SimpleProgressBar(skin, 0, 100);
        stepProgressBar.setSize(researchProgressBar.getWidth(), researchProgressBar.getHeight());
        // The step bar matches the research bar's size and sits 4 pixels above it.
        stepProgressBar.setPosition(researchProgressBar.getX(), researchProgressBar.getTop() + 4);

        researchStepLabel = new Label("", skin);
        researchStepLabel.setSize(size, h - size);
        researchStepLabel.setPosition(0, bgImg.getTop());
        researchStepLabel.setAlignment(Align.center);
        researchStepLabel.setFontScale(.8f);

        addActor(bgImg);
        addActor(iconImg);
        addActor(researchProgressBar);
        addActor(stepProgressBar);
        addActor(researchStepLabel);
    }

    public void setData(ResearchSlotData slot, StringBuilderX strBuilder, int nameOffset) {
        // The name is 0 for an empty slot, else nameOffset plus researchId; e.g. offset 100 and id
        // 7 give 107.
        setName(slot.researchId == 0 ? "0" : (nameOffset + slot.researchId) + "");

        boolean active = slot.researchId != 0;

        iconImg.setVisible(active);
        // Empty and running slots use the normal background; only a present but inactive research
        // gets the locked region.
        bgImg.setRegion(!active || slot.active ? bg : paused);
        researchProgressBar.setVisible(active);
        stepProgressBar.setVisible(active);
        researchStepLabel.setVisible(active);

        if (active) {
            iconImg.setRegion(slot.researchData.iconRegion);
            researchProgressBar.setRange(0, slot.researchData.totalStep);
            researchProgressBar.setValue(slot.progressData.stepDone);

            stepProgressBar.setRange(0, slot.researchData.stepTime);
            // The timer is mirrored within the range, so a timer of 3 in a step of 10 fills 7 of
            // 10.
            stepProgressBar.setReversedValue(slot.progressData.timer);

            // Reuses the shared builder, producing text such as 4/12.
            researchStepLabel.setText(strBuilder.clearAppend(slot.progressData.stepDone)
                    .append('/').append(slot.researchData.totalStep));
        }
    }
}
