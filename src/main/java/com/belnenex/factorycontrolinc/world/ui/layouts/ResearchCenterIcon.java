/*
 * Draws a research building icon with two vertical progress bars, one per research slot, between a
 * base image and an overlay icon. setActive reads the first two slots. It sets each bar height
 * from done steps over total steps, chooses the normal or red paused bar region, and picks one of
 * four overlay icons from which slots are running. setSize sets each bar's x offset. Bar heights
 * are computed from the height at the time of setActive.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belnenex.factorycontrolinc.world.data.ResearchSlotData;

public final class ResearchCenterIcon extends Actor {
    private final TextureRegion base, progressBar, progressBarPaused;
    private final TextureRegion[] iconRegions;
    private final float[] progressHeight, px;
    private final TextureRegion[] progressRegions;

    private TextureRegion icon;

    public ResearchCenterIcon(Skin skin) {
        progressHeight = new float[2];
        px = new float[2];
        progressRegions = new TextureRegion[2];

        base = skin.getRegion("image_progress_base");
        progressBar = skin.getRegion("progress_on");
        progressBarPaused = skin.getRegion("progress_red");
        iconRegions = new TextureRegion[]{
                skin.getRegion("research_btn_icon"),
                skin.getRegion("research_btn_icon_left"),
                skin.getRegion("research_btn_icon_right"),
                skin.getRegion("research_btn_icon_active")};
        icon = iconRegions[0];
    }

    public void setSize(float width, float height) {
        super.setSize(width, height);
        px[0] = 10;
        // The left bar starts 10 in and the right one at the middle, each w/2-10 wide, leaving a
        // 10 pixel margin on both outer sides.
        px[1] = width / 2;
    }

    public void setActive(ResearchSlotData[] slots) {
        int n = 0;
        for (int i = 0; i < 2; i++) {
            ResearchSlotData slot = slots[i];
            // A researchId of 0 marks an empty slot; its bar is hidden and its region is left as
            // it was.
            if (slot.researchId == 0) {
                progressHeight[i] = 0;
            } else {
                setProgress(i, (float) slots[i].progressData.stepDone / slots[i].researchData.totalStep);
                if (slot.active) {
                    progressRegions[i] = progressBar;
                    // Adds 1 for slot 0 and 2 for slot 1, so n is 0 for none, 1 for left, 2 for
                    // right and 3 for both, matching the order of iconRegions.
                    n += i + 1;
                } else {
                    progressRegions[i] = progressBarPaused;
                }
            }
        }
        icon = iconRegions[n];
    }

    public void setProgress(int n, float p) {
        // Bars fill at most the height minus 20, starting 10 from the bottom; e.g. height 120 and
        // p 0.5 give 50.
        progressHeight[n] = (getHeight() - 20) * p;
    }

    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(1, 1, 1, parentAlpha);
        float w = getWidth(),
                h = getHeight(),
                x = getX(),
                y = getY(),
                progressWidth = w / 2 - 10;

        batch.draw(base, x, y, w, h);

        for (int i = 0; i < 2; i++) {
            float progressHeight = this.progressHeight[i];
            if (progressHeight > 0)
                batch.draw(progressRegions[i], x + px[i], y + 10, progressWidth, progressHeight);
        }
        batch.draw(icon, x, y, w, h);
    }
}
