/*
 * Shows one order as a fixed 166-pixel-high card: company logo and name, money value with a signed
 * percentage, a timer, trade points, and up to three item slots, each with a progress bar above
 * it. The constructor places every actor once with absolute coordinates. setData can then be
 * called again and again to rebind the same card to another OrderData. reset, which a libGDX Pool
 * calls when the card is freed, drops only the stored order. activeStateChanged tints the
 * background to show whether the order is available.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.belnenex.factorycontrolinc.utils.StringBuilderX;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.NumberLabel;
import com.belnenex.factorycontrolinc.utils.ui.TimeLabel;
import com.belnenex.factorycontrolinc.world.data.OrderData;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;

public final class ActiveOrderLayout extends GroupEx implements Pool.Poolable {
    private final Skin skin;
    public OrderData orderData;

    public final Image bg;
    public final Image logo;
    public final Label companyName;
    public final ItemSlotLabel[] itemSlots;
    public final SimpleProgressBar[] progressBars;

    public final TimeLabel timer;
    public final NumberLabel value;
    public final Label percentage;
    public final NumberLabel tradePoint;

    /**
     * The listener passed in is attached to the whole card, and the card's name holds the id as
     * text, so code holding only the actor can read the id back with getName.
     */
    public ActiveOrderLayout(int id, Skin skin, float width, ClickListener listener) {
        final float height = 166f;
        setName(id + "");
        addListener(listener);

        this.skin = skin;
        setSize(width, height);

        bg = new Image(skin.getDrawable("active_slot_bg"));
        bg.setSize(width, height);
        bg.setPosition(0, 0);

        logo = new Image(skin.getDrawable("cl_player"));
        logo.setSize(60, 60);
        // Places the logo in the top-left corner with a 15-pixel margin: y = 166 - 60 - 15 = 91.
        logo.setPosition(15, height - logo.getHeight() - 15);

        companyName = new Label("", Ui.bigTitle);
        // The name label spans the width to the right of the logo, less 22 pixels.
        companyName.setSize(width - 22 - logo.getWidth(), 40f);
        companyName.setPosition(logo.getRight(), 155 - companyName.getHeight());
        companyName.setAlignment(Align.center);
        companyName.setFontScale(0.75f);

        addActor(bg);
        addActor(logo);
        addActor(companyName);

        // item slots
        itemSlots = new ItemSlotLabel[3];
        progressBars = new SimpleProgressBar[itemSlots.length];
        // Slots are laid out from right to left, and posX drops by 90 before each one. Slot 0 sits
        // at width - 111, slot 1 at width - 201 and slot 2 at width - 291, so 80-pixel slots have
        // 10-pixel gaps and index 0 is the rightmost.
        float posX = width - 21;
        for (int i = 0; i < itemSlots.length; i++) {
            posX -= 90;

            ItemSlotLabel value = new ItemSlotLabel();
            value.setSize(80, 80);
            value.setPosition(posX, 19);
            addActor(value);
            itemSlots[i] = value;

            // The range 0 to 1 matches the progress ratio that setData computes.
            SimpleProgressBar bar = new SimpleProgressBar(skin, 0, 1);
            bar.setWidth(80);
            // Each bar sits 4 pixels above its slot: 19 + 80 + 4 = 103.
            bar.setPosition(posX, value.getTop() + 4f);
            addActor(bar);
            progressBars[i] = bar;
        }

        timer = new TimeLabel("00:00", Ui.defaultStyle);
        timer.setFontScale(0.8f);
        // The width is measured once from the "00:00" placeholder text.
        timer.setSize(timer.getPrefWidth(), 32);
        timer.setAlignment(Align.left);
        timer.setPosition(bg.getX() + 21, bg.getY() + 16);
        Image ic = new Image(skin.getDrawable("money_icon"));
        ic.setSize(ic.getWidth() * 0.75f, ic.getHeight() * 0.75f);
        // The money icon's top-left corner is anchored 5 pixels below the logo's bottom edge.
        ic.setPosition(bg.getX() + 16, logo.getY() - 5, Align.topLeft);
        this.value = new NumberLabel("", Ui.defaultTitle);
        this.value.setFontScale(0.8f);
        this.value.setSize(200, ic.getHeight());
        this.value.setAlignment(Align.left);
        this.value.setPosition(ic.getRight() + 4f, ic.getY(), Align.bottomLeft);
        this.value.setColor(Ui.moneyColor);
        percentage = new Label("", Ui.defaultStyle);
        percentage.setFontScale(0.6f);
        percentage.setSize(200, 24f);
        percentage.setAlignment(Align.left);
        percentage.setPosition(this.value.getX(), this.value.getTop());
        Image tradeIc = new Image(skin.getDrawable("trade_point_icon"));
        tradeIc.setSize(48, 36);
        // The trade-point icon starts 20 pixels right of the timer and shares its baseline.
        tradeIc.setPosition(timer.getRight() + 20, timer.getY());
        tradePoint = new NumberLabel("", Ui.defaultStyle);
        tradePoint.setFontScale(0.8f);
        tradePoint.setSize(200, tradeIc.getHeight());
        tradePoint.setAlignment(Align.left);
        tradePoint.setPosition(tradeIc.getRight() + 4f, timer.getY());
        tradePoint.setColor(Color.SKY);

        addActor(timer);
        addActor(ic);
        addActor(this.value);
        addActor(percentage);
        addActor(tradeIc);
        addActor(tradePoint);

        refactorTouchable(this);
    }

    /**
     * Expects order.companyData.company to be set and order.items to have at least min(totalSlots,
     * 3) rows. Each row is read as {item type, required count, current progress}, and the required
     * count is the divisor for the bar.
     */
    public void setData(OrderData order, StringBuilderX tmpString) {
        orderData = order;
        activeStateChanged(order.available);
        companyName.setText(order.companyData.company.name);
        logo.setDrawable(skin.getDrawable(order.companyData.company.logo));
        timer.updateTime(order.timer, true);
        value.updateNumber(order.value);
        tradePoint.updateNumber(order.tradePoint);

        // Zero counts as non-negative, so it shows green.
        percentage.setColor(order.priceDifference < 0 ? Color.RED : Color.GREEN);
        // The shared builder is cleared before reuse. Only positive values get an explicit "+",
        // because appending a negative number already writes its "-": 12 gives "+12%", -5 gives
        // "-5%" and 0 gives "0%".
        tmpString.length = 0;
        if (order.priceDifference > 0) {
            tmpString.append("+");
        }
        percentage.setText(tmpString.append(order.priceDifference).append('%'));

        for (int i = 0; i<itemSlots.length; i++) {
            ItemSlotLabel slot = itemSlots[i];
            // Only the first totalSlots slots are shown, which are the rightmost ones. With
            // totalSlots 2, slots 0 and 1 are visible and slot 2 is hidden. A value above 3 still
            // shows only three.
            slot.setVisible(i < order.totalSlots);
            SimpleProgressBar bar = progressBars[i];
            bar.setVisible(slot.isVisible());
            if (slot.isVisible()) {
                int[] item = order.items[i];
                slot.setItemDrawable(ItemHandler.getItemTypeNotNull(item[0]).drawable);
                slot.setItemCount(item[1]);
                // Progress is current over required as a float; for example {type, 10, 4} fills
                // the bar to 0.4.
                bar.setValue((float) item[2] / item[1]);
            }
        }
    }

    public void activeStateChanged(boolean active) {
        // White marks an available order and coral any other.
        bg.setColor(active ? Color.WHITE : Color.CORAL);
    }

    @Override
    public void reset() {
        // Only the order reference is cleared; labels and slots keep their old content until the
        // next setData.
        orderData = null;
    }
}
