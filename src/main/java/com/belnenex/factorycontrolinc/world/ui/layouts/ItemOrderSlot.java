/*
 * Shows one shop order slot as either a "place new order" button or a detail panel with up to four
 * item icons, a repeat count, a timer and a progress bar. validate() picks which of the two is
 * visible from orderData's placed and repeating flags, and fills the panel when one is set.
 * update() then advances the bar and timer text, but only for placed orders. orderData must be
 * assigned before either call, and isLocked hides the whole slot. The button and the panel share
 * the click listener and are both named with the stage number, so the listener can tell slots
 * apart by actor name.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.ProgressBarX;
import com.belnenex.factorycontrolinc.world.data.ShopOrderData;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;

/**
 * Can update item timers.
 */
public final class ItemOrderSlot extends GroupEx {

    private final ItemSlotLabel[] itemSlots; // What to buy.
    public final Label arrivingTimer; // Time until item arrives.
    public final Label repeatCount; // How many time to repeat this order.

    public GroupEx detailGroup;

    public TextButton placeNewOrder; // What to show when no order is placed in this slot.
    public Image bg;
    public ProgressBarX progressBar;

    public ShopOrderData orderData; // Pointer to the order data.
    public boolean isLocked;

    public ItemOrderSlot(int stage, String but_text, Skin skin, float width, int itemSize, ClickListener listener) {
        // The height stacks the item row on fixed bands for the timer row and margins; for
        // example, itemSize 100 gives 184.
        float dHeight = itemSize + 32 + 30 + 22;
        setSize(width, dHeight);

        detailGroup = new GroupEx();
        detailGroup.setName("" + stage);
        detailGroup.setSize(width, dHeight);
        detailGroup.addListener(listener);
        // The group itself ignores touches, so clicks reach only the detail panel or the button.
        setTouchable(Touchable.childrenOnly);

        bg = new Image(skin.getDrawable("deal_slot_bg_s"));
        bg.setSize(width, dHeight);

        repeatCount = new Label("10", skin);
        repeatCount.setHeight(32);
        repeatCount.setPosition(24, 21);
        repeatCount.setAlignment(Align.right);

        Image repeatIcon = new Image(skin.getDrawable("repeat_icon"));
        repeatIcon.setPosition(repeatCount.getX() + repeatCount.getWidth() + 10, 10);

        arrivingTimer = new Label("00:00", skin);
        arrivingTimer.setHeight(32);
        // A new Label is sized to its text, so the width here is that of "00:00", and the timer is
        // right-anchored 30 px from the slot's edge.
        arrivingTimer.setPosition(width - arrivingTimer.getWidth() - 30, 21);
        arrivingTimer.setAlignment(Align.left);

        progressBar = new ProgressBarX(skin, false);
        // The bar fills the gap between the repeat icon and the timer, starting 10 px after the
        // icon and 20 px shorter than the gap.
        float xx = arrivingTimer.getX() - (repeatIcon.getX() + repeatIcon.getWidth() + 20);
        progressBar.setSize(xx, 50);
        progressBar.setPosition(repeatIcon.getX() + repeatIcon.getWidth() + 10, repeatIcon.getY());

        detailGroup.addActor(bg);
        detailGroup.addActor(repeatCount);
        detailGroup.addActor(repeatIcon);
        detailGroup.addActor(arrivingTimer);
        detailGroup.addActor(progressBar);

        int n = 4;
        itemSlots = new ItemSlotLabel[n];
        float startXX = 10; // Position starting X position of the item_N slot.
        // Items sit 10 px above the timer's top edge: 21 + 32 + 10 = 63.
        float ooo = arrivingTimer.getY() + arrivingTimer.getHeight() + 10;  // How far from the bottom each slot is.
        for (int i = 0; i < n; i++) {
            itemSlots[i] = new ItemSlotLabel();
            itemSlots[i].setSize(itemSize, itemSize);
            itemSlots[i].setPosition(startXX, ooo);
            itemSlots[i].setTouchable(Touchable.disabled);
            // This 10 px spacing is only the initial layout; setItemCount re-spaces visible slots
            // 20 px apart and centres them.
            startXX += itemSize + 10;
            detailGroup.addActor(itemSlots[i]);
        }

        placeNewOrder = new TextButton(but_text, Ui.btnStyle);
        placeNewOrder.setName("" + stage);
        placeNewOrder.setSize(width - 50, 120);
        placeNewOrder.setPosition(width / 2, dHeight / 2, Align.center);
        placeNewOrder.addListener(listener);

        addActor(detailGroup);
        addActor(placeNewOrder);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    /**
     * Each row of data is {item type id, count}, and a row with either value zero hides its slot.
     * data may have at most four rows, one per slot. Visible slots are then centred: with width
     * 500, itemSize 100 and three visible, sW = 340 and the first starts at x = 80.
     */
    private void setItemCount(int[][] data) {
        int numSlots = 0;

        for (int i = 0; i < data.length; i++) {
            itemSlots[i].setVisible(data[i][0] != 0 && data[i][1] != 0);

            if (itemSlots[i].isVisible()) {
                numSlots++;
                itemSlots[i].setItemDrawable(ItemHandler.getItemTypeNotNull(data[i][0]).drawable);
                itemSlots[i].setItemCount(data[i][1]);
            }
        }

        if (numSlots == 0) return; // No items to show.

        // Slot 0's width stands for all slots, since the constructor gives every slot the same
        // size.
        int itemSize = (int) itemSlots[0].getWidth();
        float sW = itemSize * numSlots + (20 * (numSlots - 1));
        float startX = (getWidth() - sW) / 2; // Start drawing at this X position centering the slots.
        for (int i = 0; i < data.length; i++) {
            if (data[i][0] != 0 && data[i][1] != 0) {
                itemSlots[i].setX(startX);
                startX += itemSize + 20;
            }
        }
    }

    /**
     * Check if this slot should be shown/filled.
     */
    public void validate() {
        if (isLocked) {
            setVisible(false);
            return;
        }

        setVisible(true);

        // A repeating order that is not placed still shows its details, tinted orange instead of
        // white.
        boolean hasData = orderData.placed || orderData.repeating;
        placeNewOrder.setVisible(!hasData);
        detailGroup.setVisible(hasData);
        if (hasData) {
            setItemCount(orderData.itemCount);
            bg.setColor(orderData.placed ? Color.WHITE : Color.ORANGE);
            arrivingTimer.setText(TextFormat.formatTime(orderData.timer, true));

            setVisible(true);

            repeatCount.setText(orderData.repeatCount);
            // The bar gets both the delivery time and the current timer, so it is reset each time
            // validate runs.
            progressBar.setMaxValue(orderData.deliveryTime, orderData.timer);
        }
    }

    public void update(boolean updateTimerText) {
        // Orders that are only repeating do not tick; they keep what validate last drew.
        if (!orderData.placed) return;

        progressBar.update();
        // The flag lets the caller refresh the text less often than the bar.
        if (updateTimerText) {
            arrivingTimer.setText(TextFormat.formatTime(orderData.timer, true));
        }
    }

}
