/*
 * Shows one row of a company ranking: a tinted background, an optional highlight for the current
 * company, a movement indicator, the rank number, name, logo and trade points. setData must be
 * called first. It stores the CompanyData that update reads and places the row at height (n -
 * rank) * rowHeight, so rank n sits at y 0 and rank 1 is highest. update refreshes the points on
 * every call. Only when the rank has changed does it relabel the row, swap the indicator region
 * and animate the row to its new y.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.NumberLabel;
import com.belnenex.factorycontrolinc.utils.ui.SimpleImage;
import com.belnenex.factorycontrolinc.world.data.CompanyData;

public final class RankSlot extends GroupEx {
    private CompanyData companyData;
    /**
     * Rank shown after the last setData or rank change; update compares against it to skip
     * relabelling and moving when the rank is unchanged.
     */
    private int lastRank;
    public final SimpleImage indicator;
    public final Label rank, name;
    public final SimpleImage logo;
    public final NumberLabel tradePoint;

    public RankSlot(Skin skin, float w, float h, boolean cur, Color color) {
        setSize(w, h);

        Image bg = new Image(skin.getDrawable("rank_slot_bg"));
        bg.setSize(w, h);
        bg.setColor(color);
        addActor(bg);

        if (cur) {
            bg = new Image(skin.getDrawable("research_slot_active"));
            bg.setSize(w, h);
            addActor(bg);
        }

        indicator = new SimpleImage(skin.getRegion("rank_same_ind"));
        indicator.setSize(20, h - 20);
        indicator.setPosition(10, h / 2, Align.left);

        rank = new Label("1", skin);
        rank.setSize(50, h);
        rank.setAlignment(Align.left);
        rank.setPosition(indicator.getRight() + 10, 0);
        rank.setColor(Color.YELLOW);

        name = new Label("", skin, "title");
        name.setSize(400, h);
        name.setAlignment(Align.left);
        name.setPosition(rank.getRight() + 30, 0);
        if (cur)
            name.setColor(Color.ORANGE);
        name.setFontScale(.9f);

        logo = new SimpleImage();
        logo.setSize(h - 6, h - 6);
        // The logo is a square of side h-6, pinned to the right edge with a 3 pixel margin; the
        // trade point label is then right-aligned 10 pixels left of it, so the logo must be placed
        // first.
        logo.setPosition(w, 3, Align.bottomRight);

        tradePoint = new NumberLabel("0", skin);
        tradePoint.setSize(250, h);
        tradePoint.setAlignment(Align.right);
        tradePoint.setPosition(logo.getX() - 10, 0, Align.bottomRight);

        addActor(indicator);
        addActor(rank);
        addActor(name);
        addActor(logo);
        addActor(tradePoint);
    }

    public void setData(CompanyData data, Skin skin, int n) {
        companyData = data;

        rank.setText(data.rank + ".");
        name.setText(data.company.name);
        logo.setRegion(skin.getRegion(data.company.logo));
        tradePoint.updateNumber(data.tradePoint);
        // Example: with n 10, rank 3 and height 60, y is (10-3)*60 = 420; the last rank lands at
        // 0.
        setY((n - data.rank) * getHeight());
        lastRank = data.rank;
    }

    public void update(int n, TextureRegion same, TextureRegion up, TextureRegion down) {
        tradePoint.updateNumber(companyData.tradePoint);
        if (lastRank == companyData.rank)
            return;

        rank.setText(companyData.rank + ".");

        // Drops any move still running, so a new move starts from wherever the row currently is.
        clearActions();
        float myY = getY(), newY = (n - companyData.rank) * getHeight();
        // When the current y already equals the target, the same region is shown and no move is
        // queued.
        if (myY != newY) {
            // Larger y is higher on screen, so a rising target marks a climb in rank.
            if (newY > myY)
                indicator.setRegion(up);
            else
                indicator.setRegion(down);

            addAction(Actions.moveTo(getX(), (n - companyData.rank) * getHeight(), .3f, Interpolation.sineOut));
        } else {
            indicator.setRegion(same);
        }

        lastRank = companyData.rank;
    }
}
