/*
 * Builds one objective card from a RewardData. The card shows an icon and title chosen by the
 * objective type, a progress bar toward the target with current and target numbers, and the reward
 * money. update pushes objData.progress into the bar and the counter. completed tints the card
 * green, dims it with a translucent overlay and adds a collect button wired to the given listener.
 * The card takes no input until completed switches it to childrenOnly, and the constructor calls
 * completed itself when the objective is already done.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.NumberLabel;
import com.belnenex.factorycontrolinc.world.data.RewardData;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;

public class ObjectiveLayout extends GroupEx {
    /**
     * update reads progress from this object on each call, so the card reflects whatever the owner
     * last stored there.
     */
    public final RewardData objData;
    private final Image bg;
    private final SimpleProgressBar progressBar;
    private final NumberLabel value;

    public ObjectiveLayout(RewardData objData, ClickListener listener, Skin skin, float width, float height,
                           I18NBundle bundles) {
        this.objData = objData;

        setSize(width, height);

        bg = new Image(skin.getDrawable("deal_slot_bg_s"));
        bg.setSize(width, height);
        bg.setColor(0.8f, 0.8f, 0.8f, 1);

        //icon
        final String title;
        final Drawable image;
        // Type 1 shows the drawable for itemCode with the totalSell title. Type 2 shows the power
        // icon with an empty title, and type 3 shows the research icon with completedDeals. Any
        // other type leaves the image null and the title empty.
        switch (objData.type) {
            case 1:
                image = ItemHandler.getItemTypeNotNull(objData.itemCode).drawable;
                title = bundles.get("totalSell");
                break;
            case 2:
                image = skin.getDrawable("power_info_icon");
                title = "";
                break;
            case 3:
                image = skin.getDrawable("research_trading_unlock");
                title = bundles.get("completedDeals");
                break;
            default:
                image = null;
                title = "";
        }

        final ItemSlotImage icon = new ItemSlotImage(image);
        // The icon fills the height minus the margins: a height of 160 gives 160 - 42 = 118,
        // placed at (21, 21).
        float imgSize = height - 22 - 20;
        icon.setSize(imgSize, imgSize);
        icon.setPosition(21, 21);

        //progress bar
        float barOffsetX = icon.getRight() + 10;
        // The bar's range runs from 0 to the objective's target.
        progressBar = new SimpleProgressBar(skin, 0, objData.target);
        progressBar.setSize(width - barOffsetX - 21, 6);
        // Left-centered at mid height, 10 px right of the icon and ending 21 px from the right
        // edge.
        progressBar.setPosition(barOffsetX, height / 2, Align.left);

        //reward money
        final Image fund = new Image(skin.getDrawable("money_icon"));
        // Splits the icon height, less the bar and a 10 px gap, into two text rows above and below
        // the bar: (118 - 6 - 10) / 2 = 51.
        imgSize = (imgSize - progressBar.getHeight() - 10) / 2;
        // Scales the width by the same factor as the height, so the money icon keeps its aspect
        // ratio.
        fund.setSize(fund.getWidth() * imgSize / fund.getHeight(), imgSize);
        fund.setPosition(width - 21, 21, Align.bottomRight);

        final Label rewardMoney = new Label(TextFormat.addComa(objData.rewardMoney), Ui.defaultStyle);
        rewardMoney.setColor(Ui.moneyColor);
        rewardMoney.setSize(rewardMoney.getPrefWidth(), imgSize);
        rewardMoney.setPosition(fund.getX() - 4, fund.getY(), Align.bottomRight);

        final Label reward = new Label(bundles.get("reward"), Ui.defaultStyle);
        reward.setColor(Color.GREEN);
        reward.setAlignment(Align.left);
        reward.setSize(200, imgSize);
        reward.setPosition(barOffsetX, rewardMoney.getY());

        final Label title1 = new Label(title, Ui.defaultStyle);
        title1.setSize(200, imgSize);
        title1.setPosition(barOffsetX, progressBar.getTop() + 5);

        // Label copies the text it is given, so later reuse of the shared TextFormat.pSb builder
        // does not change the target label.
        final Label target = new Label(TextFormat.pSb.clearAppend("/").append(TextFormat.addComa(objData.target)),
                Ui.defaultStyle);
        target.setSize(target.getPrefWidth(), imgSize);
        target.setPosition(progressBar.getRight(), progressBar.getTop() + 5, Align.bottomRight);
        target.setColor(0.6f, 0.6f, 0.6f, 1);

        this.value = new NumberLabel("0", Ui.defaultStyle);
        value.setAlignment(Align.right);
        value.setSize(200, imgSize);
        // The value's right edge meets the target's left edge, so progress and "/target" read as
        // one string.
        value.setPosition(target.getX(), target.getY(), Align.bottomRight);

        addActor(bg);
        addActor(icon);
        addActor(progressBar);
        addActor(fund);
        addActor(rewardMoney);
        addActor(reward);
        addActor(title1);
        addActor(target);
        addActor(value);

        setTouchable(Touchable.disabled);

        // An objective that is already done gets its overlay and collect button immediately.
        if (objData.completed) {
            completed(skin, listener, bundles);
        }
    }

    /**
     * Nothing in this class calls it; the owner must call it after objData.progress changes.
     */
    public void update() {
        progressBar.setValue(objData.progress);
        value.updateNumber(objData.progress);
    }

    public void completed(Skin skin, ClickListener listener, I18NBundle bundles) {
        bg.setColor(Color.GREEN);

        final Image bgImg = new Image(skin.getDrawable("black"));
        bgImg.setSize(bg.getWidth() - 22, bg.getHeight() - 22);
        // The overlay is inset 11 px so the green-tinted background shows as a border; the next
        // line sets it to 40% opacity.
        bgImg.setPosition(11, 11);
        bgImg.getColor().a = 0.4f;

        final TextButton collectButton = new TextButton(bundles.get("collect"), Ui.btnStyle);
        // The button is half the card wide and centered on the card.
        collectButton.setSize(getWidth() / 2, 90);
        collectButton.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        collectButton.addListener(listener);
        collectButton.getLabel().setColor(Color.GREEN);

        addActor(bgImg);
        addActor(collectButton);

        setTouchable(Touchable.childrenOnly);
    }
}
