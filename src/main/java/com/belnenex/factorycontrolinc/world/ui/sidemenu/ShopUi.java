/*
 * Shows a side menu of five shop order slots and a panel that slides out beside it to edit the
 * selected order. In that panel the player picks up to four raw materials and their counts, fast
 * delivery and a repeat count, then places or cancels the order through world.shopHandler. Button
 * clicks come in through clicked and processAction, and slider moves come in through
 * sliderXvalueChanged. extendedIndex and extendedOrder point at the open order, which is the same
 * object as world.data.shopData.orders[index]. Every edit writes straight into that object, and
 * shopHandler.updateValue then recomputes its cost. prepare must run before any other method
 * because it builds every actor the others touch.
 */
package com.belnenex.factorycontrolinc.world.ui.sidemenu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.SliderX;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.ShopData;
import com.belnenex.factorycontrolinc.world.data.ShopOrderData;
import com.belnenex.factorycontrolinc.world.entities.items.ItemType;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemOrderSlot;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemShopSlot;
import com.belnenex.factorycontrolinc.world.ui.layouts.ShopIcon;
import com.belnenex.factorycontrolinc.world.ui.popups.ItemSelectionHandler;
import com.belnenex.factorycontrolinc.world.ui.popups.ItemSelectionUi;

public final class ShopUi extends UIX implements ItemSelectionHandler, SliderX.SliderXListener
{
    /**
     * These ids double as actor names and as the button ids that processAction switches on. Order
     * slots 3 to 7 map to order indices 0 to 4 by subtracting orderSlot_0, and item rows 11 to 14
     * map to rows 0 to 3 by subtracting itemSlot_0. Name 0 is the background, which clicked
     * ignores.
     */
    private static final int orderSlot_0 = 3, orderSlot_1 = 4, orderSlot_2 = 5, orderSlot_3 = 6, orderSlot_4 = 7;
    private static final int placeOrderIndex = 2;
    private static final int cancelOrderIndex = 23;
    private static final int fastDeliveryBtnIndex = 22;
    private static final int itemSlot_0 = 11, itemSlot_1 = 12, itemSlot_2 = 13, itemSlot_3 = 14;
    private static final int repeatSliderIndex = 24;
    /**
     * -1 means no order panel is open. extendedOrder is set whenever an order opens and is only
     * nulled by reset, so after the panel closes it still points at the last order that was
     * opened.
     */
    private int extendedIndex = -1;
    private ShopOrderData extendedOrder;
    public ItemOrderSlot [] orderSlots;
    public ItemShopSlot [] shopItems;
    private SliderX repeatSlider;
    private Label moneyCountLabel,fastDeliveryChargesLabel, titleLabel, arriveLabel, arriveTimer, noMoneyLabel, repeatLabel;
    private Image selectedImage;
    private CheckBox fastDeliveryCheckBox;
    private GroupEx itemShopMenu, arrivingGroup;
    public TextButton placeOrderBtn;

    public ShopUi(GameWorld world, UiHandler uiHandler)
    {
        super(world, uiHandler);
    }

    @Override
    public void prepare()
    {
        final I18NBundle local = this.world.handler.local;

        this.groupEx = new GroupEx();
        // The menu is 580 wide and as tall as the viewport, and the order panel copies this size.
        this.groupEx.setSize(580f, this.viewport.getWorldHeight());

        this.itemShopMenu = new GroupEx();
        this.itemShopMenu.setSize(this.groupEx.getWidth(), this.groupEx.getHeight());
        this.itemShopMenu.setPosition(0, 0);
        // The panel starts hidden at x 0 and is added to groupEx before the side menu background
        // and slots, so at x 0 it is covered. showShopOrderMenu slides it out to the right edge of
        // the list.
        this.itemShopMenu.setVisible(false);

        Image bg = new Image(this.skin.getDrawable("bg_pattern"));
        // Clicks on the background reach clicked, but the name 0 makes it return before playing a
        // sound or touching clickable.
        bg.setName("0");
        bg.setSize(this.itemShopMenu.getWidth() + 13f, this.itemShopMenu.getHeight());
        bg.setPosition(0, 0);
        bg.addListener(this);
        this.itemShopMenu.addActor(bg);


        this.shopItems = new ItemShopSlot[4];
        int width = (int) this.itemShopMenu.getWidth();
        final float height = 150;
        // The rows stack downward from 50 below the top, and yy is lowered before each placement.
        // With a height of 1080 the rows land at 880, 730, 580 and 430, and yy ends at 430, the
        // bottom of the last row, which the money row below uses.
        float yy = this.itemShopMenu.getHeight() - 50f;

        for (int i = 0; i < this.shopItems.length; i++)
        {
            yy -= height;
            // Each row is its own click and slider listener with id 11 to 14, so its clicks reach
            // processAction and its slider reaches sliderXvalueChanged.
            ItemShopSlot slot = new ItemShopSlot(i + itemSlot_0, this.skin, this, this);
            slot.setSize(width, height, 20, 100);
            slot.setPosition(0, yy);
            this.shopItems[i] = slot;
            this.itemShopMenu.addActor(slot);
        }

        Image moneyImage = new Image(this.skin.getDrawable("money_icon"));
        // Places the money icon 20 in from the right edge, directly below the last item row.
        moneyImage.setPosition(this.itemShopMenu.getWidth() - moneyImage.getWidth() - 20, yy - moneyImage.getHeight());

        final float off = 20;

        this.moneyCountLabel = new Label("0", Ui.defaultStyle);
        this.moneyCountLabel.setAlignment(Align.right);
        this.moneyCountLabel.setSize(300, 50);
        // The total value is right-aligned and ends 20 left of the icon, on the same row.
        this.moneyCountLabel.setPosition(moneyImage.getX() - this.moneyCountLabel.getWidth() - off, moneyImage.getY());

        this.fastDeliveryChargesLabel = new Label("", Ui.defaultStyle);
        this.fastDeliveryChargesLabel.setAlignment(Align.left);
        this.fastDeliveryChargesLabel.setSize(300, this.moneyCountLabel.getHeight());
        // The fast delivery surcharge shares the money row on the left and is only shown while
        // fast delivery is on.
        this.fastDeliveryChargesLabel.setPosition(50, this.moneyCountLabel.getY());
        this.fastDeliveryChargesLabel.setColor(Color.GREEN);

        this.fastDeliveryCheckBox = new CheckBox(local.get("fastDelivery"), this.skin, "normal");
        // The name 22 routes this checkbox's clicks to the fastDeliveryBtnIndex case.
        this.fastDeliveryCheckBox.setName(fastDeliveryBtnIndex + "");
        this.fastDeliveryCheckBox.setSize(this.itemShopMenu.getWidth() - 40, 80);
        this.fastDeliveryCheckBox.getLabelCell().padLeft(30f).expandX().fill();
        this.fastDeliveryCheckBox.getLabel().setWrap(true);
        // Anchors the checkbox by its top-left corner 20 below the money row.
        this.fastDeliveryCheckBox.setPosition(20, moneyImage.getY() - off, Align.topLeft);
        this.fastDeliveryCheckBox.align(Align.center);
        this.fastDeliveryCheckBox.addListener(this);
        // Validating now applies the label cell padding and wrap before the checkbox is first
        // drawn.
        this.fastDeliveryCheckBox.validate();

        Image buttonBar = new Image(this.skin.getDrawable("item_table_row_s"));
        buttonBar.setSize(this.itemShopMenu.getWidth(), 120);
        // The button bar sits 20 below the checkbox and is the shared area where either the place
        // order button or the arriving group appears.
        buttonBar.setPosition(0, this.fastDeliveryCheckBox.getY() - buttonBar.getHeight() - off);

        this.placeOrderBtn = new TextButton(local.get("placeOrder"), this.skin);
        this.placeOrderBtn.setName(placeOrderIndex + "");
        this.placeOrderBtn.setSize(this.itemShopMenu.getWidth() - 50, 100);
        // Centres the button with a 25 margin on each side, 10 above the bar's bottom.
        this.placeOrderBtn.setPosition(this.itemShopMenu.getWidth() / 2f - this.placeOrderBtn.getWidth() / 2f,
                buttonBar.getY() + 10);
        this.placeOrderBtn.addListener(this);

        // Arriving group
        this.arrivingGroup = new GroupEx();

        this.arriveLabel = new Label(local.get("arrivingIn"), Ui.defaultTitle);
        this.arriveLabel.setFontScale(0.8f);
        this.arriveLabel.setSize(this.itemShopMenu.getWidth() / 2f, 40);
        // The label fills the left half of the bar, starting at its vertical middle.
        this.arriveLabel.setPosition(5f, buttonBar.getY() + buttonBar.getHeight() / 2f);
        this.arriveLabel.setAlignment(Align.center);


        this.arriveTimer = new Label("00:00", Ui.defaultStyle);
        // The timer is sized to the width of its placeholder text and centred under arriveLabel.
        this.arriveTimer.setSize(this.arriveTimer.getPrefWidth(), 40);
        this.arriveTimer.setPosition(this.arriveLabel.getX() + this.arriveLabel.getWidth() / 2f - this.arriveTimer.getWidth() / 2f,
                buttonBar.getY() + 10);
        this.arriveTimer.setAlignment(Align.left);

        // This label fills the left half of the bar and is shown instead of the timer when an
        // order is repeating but not placed.
        this.noMoneyLabel = new Label(local.get("noMoney"), Ui.defaultStyle);
        this.noMoneyLabel.setFontScale(0.9f);
        this.noMoneyLabel.setWrap(true);
        this.noMoneyLabel.setSize(buttonBar.getWidth() / 2f - 30, buttonBar.getHeight());
        this.noMoneyLabel.setPosition(30, buttonBar.getY());
        this.noMoneyLabel.setAlignment(Align.center);
        this.noMoneyLabel.setColor(Color.ORANGE);

        // Cancel order button
        TextButton cancelOrderBtn = new TextButton(local.get("cancel"), this.skin);
        cancelOrderBtn.setName(cancelOrderIndex + "");
        cancelOrderBtn.setSize(this.itemShopMenu.getWidth() / 2f - 40, 80);
        // The cancel button takes the right half of the bar, so it stays visible in both arriving
        // states.
        cancelOrderBtn.setPosition(this.itemShopMenu.getWidth() / 2f + 20, buttonBar.getY() + 10);
        cancelOrderBtn.addListener(this);
        cancelOrderBtn.getLabel().setFontScale(0.9f);
        cancelOrderBtn.getLabel().setColor(Color.RED);

        this.arrivingGroup.addActor(this.arriveLabel);
        this.arrivingGroup.addActor(this.arriveTimer);
        this.arrivingGroup.addActor(this.noMoneyLabel);
        this.arrivingGroup.addActor(cancelOrderBtn);


        // Repeat layout
        Label repeatTitleLabel = new Label(local.get("repeat"), Ui.defaultTitle);
        repeatTitleLabel.setHeight(40);
        // The repeat title is centred horizontally, with its top 20 below the button bar.
        repeatTitleLabel.setPosition(this.itemShopMenu.getWidth() / 2f, buttonBar.getY() - off, Align.top);
        repeatTitleLabel.setAlignment(Align.right);

        this.repeatLabel = new Label("10", this.skin);
        this.repeatLabel.setSize(100, 40);
        // Places the repeat count just to the right of its title, on the same row.
        this.repeatLabel.setPosition(repeatTitleLabel.getRight() + 10, repeatTitleLabel.getY());
        this.repeatLabel.setAlignment(Align.left);

        // The slider reports its changes to sliderXvalueChanged under id 24.
        this.repeatSlider = new SliderX(repeatSliderIndex, 0,10, 1, this.skin, this);
        this.repeatSlider.setSize(this.itemShopMenu.getWidth() - 40f, 80);
        this.repeatSlider.setPosition(this.itemShopMenu.getWidth() / 2f, repeatTitleLabel.getY(), Align.top);

        this.itemShopMenu.addActor(moneyImage);
        this.itemShopMenu.addActor(this.moneyCountLabel);
        this.itemShopMenu.addActor(this.fastDeliveryCheckBox);
        this.itemShopMenu.addActor(buttonBar);
        this.itemShopMenu.addActor(this.placeOrderBtn);
        this.itemShopMenu.addActor(this.arrivingGroup);
        this.itemShopMenu.addActor(this.fastDeliveryChargesLabel);
        this.itemShopMenu.addActor(repeatTitleLabel);
        this.itemShopMenu.addActor(this.repeatLabel);
        this.itemShopMenu.addActor(this.repeatSlider);

        // The panel is added before the side menu background and order slots, which keeps it
        // behind them.
        this.groupEx.addActor(this.itemShopMenu);

        // Create side menu
        this.titleLabel = this.ui.createSideMenuBg(this, local.get("shoppingCenter"));


        this.orderSlots = new ItemOrderSlot[5];
        // Slots stack 10 below the title with a 6 gap between them. If the title sits at y 900 and
        // slots are 100 tall, they land at 790, 684, 578 and so on.
        yy = this.titleLabel.getY() - 10f;
        // With the 580 menu width this gives 540.
        final float slotWidth = this.groupEx.getWidth() - off * 2f;

        String newOrderText = local.get("newOrder");
        for (int i = 0; i < this.orderSlots.length; i++)
        {
            ItemOrderSlot slot = new ItemOrderSlot(i + orderSlot_0, newOrderText, this.skin, slotWidth, 100, this);
            slot.setPosition(off, yy - slot.getHeight());
            yy -= (slot.getHeight() + 6);
            this.groupEx.addActor(slot);
            this.orderSlots[i] = slot;
        }

        // The highlight frame is moved over the open slot, and it ignores touches so clicks still
        // reach the slot beneath.
        this.selectedImage = new Image(this.skin.getDrawable("research_slot_active"));
        this.selectedImage.setSize(slotWidth, this.orderSlots[0].getHeight());
        this.selectedImage.setPosition(off, 0);
        this.selectedImage.setVisible(false);
        this.selectedImage.setTouchable(Touchable.disabled);
        this.groupEx.addActor(this.selectedImage);

        GroupEx.refactorTouchable(this.groupEx);
    }

    /**
     * Called when an order begins waiting to repeat; it refreshes that slot and rebuilds the panel
     * if this order is the one open. All three order callbacks do nothing while the menu is
     * hidden, and show revalidates every slot when the menu opens again.
     */
    public void orderRepeatWaiting(int orderIndex)
    {
        if (!this.visible)
            return;

        this.orderSlots[orderIndex].validate();
        if (this.extendedIndex == orderIndex)
            setExtendedOrderData(this.extendedIndex);
    }

    /**
     * Called after an order completes or is cancelled, with the same refresh as
     * orderRepeatWaiting.
     */
    public void orderFinished(int orderIndex)
    {
        if (!this.visible)
            return;

        if (this.extendedIndex == orderIndex)
            setExtendedOrderData(this.extendedIndex);

        this.orderSlots[orderIndex].validate();
    }

    public void orderPlaced(int orderIndex)
    {
        if (!this.visible)
            return;

        this.orderSlots[orderIndex].validate();
        if (this.extendedIndex == orderIndex)
            setExtendedOrderData(this.extendedIndex);
    }

    /**
     * Binds each slot to its order and locks every slot at or past unlockedSlot. For example,
     * unlockedSlot 2 leaves slots 0 and 1 open and 2 to 4 locked. shopData.orders needs at least
     * five entries.
     */
    public void setData(ShopData shopData)
    {
        for(int i = 0; i < this.orderSlots.length;i++)
        {
            this.orderSlots[i].orderData = shopData.orders[i];
            this.orderSlots[i].isLocked = (i >= shopData.unlockedSlot);
        }
    }

    /**
     * With -1 this closes the panel and hides the highlight. Otherwise it highlights the slot,
     * slides the panel out, binds extendedOrder to the world's order and resyncs every widget from
     * it.
     */
    private void setExtendedOrderData(int index)
    {
        this.extendedIndex = index;

        if (index == -1)
        {
            this.selectedImage.setVisible(false);
            showShopOrderMenu(false);

            return;
        }

        ItemOrderSlot slot = this.orderSlots[index];

        this.selectedImage.setVisible(true);
        this.selectedImage.setY(slot.getY());
        showShopOrderMenu(true);

        this.extendedOrder = this.world.data.shopData.orders[index];
        // An order that is placed, or waiting to repeat, can no longer be edited, so the arriving
        // group replaces the place order button.
        final boolean showArriveLayout = this.extendedOrder.placed || this.extendedOrder.repeating;

        this.placeOrderBtn.setVisible(!showArriveLayout);
        this.arrivingGroup.setVisible(showArriveLayout);

        this.fastDeliveryCheckBox.setChecked(this.extendedOrder.fastDelivery);
        // Once placed, fast delivery is locked and drawn at half opacity.
        this.fastDeliveryCheckBox.setTouchable(this.extendedOrder.placed ? Touchable.disabled : Touchable.enabled);
        this.fastDeliveryCheckBox.getColor().a = this.extendedOrder.placed ? 0.5f : 1f;
        this.fastDeliveryCheckBox.getLabel().setColor(this.extendedOrder.fastDelivery ? Color.GREEN : Color.WHITE);
        this.fastDeliveryChargesLabel.setVisible(this.extendedOrder.fastDelivery);

        if (this.extendedOrder.fastDelivery)
            this.fastDeliveryChargesLabel.setText(this.sb.clearAppend('+').append(TextFormat.addComa(this.extendedOrder.fastDeliveryCharges)));

        if (showArriveLayout)
        {
            // Placed orders show the arrival label and countdown. Orders that repeat but are not
            // placed show noMoneyLabel instead.
            this.noMoneyLabel.setVisible(!this.extendedOrder.placed);
            this.arriveLabel.setVisible(this.extendedOrder.placed);
            this.arriveTimer.setVisible(this.extendedOrder.placed);

            if (this.extendedOrder.placed)
                this.arriveTimer.setText(TextFormat.formatTime(this.extendedOrder.timer, true));
        }


        for(int i = 0; i < this.shopItems.length; i++)
        {
            ItemShopSlot sl = this.shopItems[i];
            // Each itemCount row holds an item type id and a count. A type id of 0 keeps that
            // row's slider locked, just as an order that can't be edited does.
            int [] ic = this.extendedOrder.itemCount[i];
            sl.setItemInfo(ItemHandler.getItemType(ic[0]));
            sl.lockSlider(showArriveLayout || ic[0] == 0);
            sl.slider.setValue(ic[1]);
            sl.setCounts(ic[1]);
        }

        this.repeatLabel.setText(this.extendedOrder.repeatCount);
        this.repeatSlider.setValue(this.extendedOrder.repeatCount);

        this.moneyCountLabel.setText(TextFormat.addComa(this.extendedOrder.value));
        // The total turns dull red when the world reports there is not enough money for it.
        this.moneyCountLabel.setColor(this.world.hasMoney(this.extendedOrder.value, false) ? Ui.moneyColor :Ui.dullRed);
    }

    /**
     * Clearing actions first stops a half-finished slide from fighting the new one.
     */
    private void showShopOrderMenu(boolean value)
    {
        this.itemShopMenu.clearActions();

        if(value)
        {
            // Clicks stay off until the slide-out ends, when ActionX.clickable turns them back on.
            this.clickable = false;
            this.titleLabel.setColor(0.8f, 0.8f, 0.8f, 1f);
            this.itemShopMenu.setVisible(true);
            this.itemShopMenu.addAction(Actions.sequence(Actions.moveTo(this.groupEx.getWidth(), this.itemShopMenu.getY(),
                            0.2f),
                    ActionX.clickable(this, true)));
        }
        else
        {
            this.titleLabel.setColor(1f, 1f, 1f, 1f);
            // Closing also forgets the open order index and only hides the panel after it slides
            // back under the list.
            this.extendedIndex = -1;

            this.itemShopMenu.addAction(Actions.sequence(Actions.moveTo(0, this.itemShopMenu.getY(),
                    0.2f),
                    Actions.visible(false)
                    ));
        }
    }

    /**
     * Edits only happen while an order is open and not yet placed. The count goes straight into
     * the order data, then shopHandler.updateValue recomputes value and surcharge, which are read
     * back into the labels.
     */
    private void sliderChanged(final int index, final int amount)
    {
        if(this.extendedIndex == -1)
            return;

        if(this.extendedOrder.placed)
            return;

        ItemShopSlot item = this.shopItems[index];


        this.extendedOrder.itemCount[index][1] = amount;
        item.setCounts(amount);
        this.world.shopHandler.updateValue(this.extendedIndex);

        this.moneyCountLabel.setText(TextFormat.addComa(this.extendedOrder.value));
        this.moneyCountLabel.setColor(this.world.hasMoney(this.extendedOrder.value, false) ? Ui.moneyColor :Ui.dullRed);

        if(this.extendedOrder.fastDelivery)
            this.fastDeliveryChargesLabel.setText(this.sb.clearAppend('+').append(TextFormat.addComa(this.extendedOrder.fastDeliveryCharges)));
    }

    @Override
    public void clicked(InputEvent event, float x, float y)
    {
        if(!this.clickable)
            return;

        // Every actor this listener is attached to must carry a numeric name, or parseInt throws.
        final int pos = Integer.parseInt(event.getListenerActor().getName());
        if(pos == 0)
            return;

        // Blocking clicks here stops a double click from running an action twice, and
        // processAction clears the block straight away.
        this.clickable = false;
        this.sound.click();

        processAction(pos);
    }

    @Override
    public void processAction(int btnIndex)
    {
        // Clicks are re-enabled before the switch, so every branch, including the early returns,
        // leaves the menu clickable.
        this.clickable = true;

        switch (btnIndex)
        {
            case placeOrderIndex:

                if(this.extendedIndex == -1)
                    return;

                this.world.shopHandler.placeOrder(this.extendedIndex, true);

                break;

            case orderSlot_0: case orderSlot_1: case orderSlot_2: case orderSlot_3: case orderSlot_4:

                int index = btnIndex - orderSlot_0;
                // Clicking the slot that is already open closes it. For example, btnIndex 5 gives
                // index 2, which opens order 2 or closes it if it was open.
                setExtendedOrderData(this.extendedIndex == index ? -1 : index);

                break;

            case cancelOrderIndex:

                if(this.extendedIndex == -1)
                    return;

                this.world.shopHandler.cancelOrder(this.extendedIndex);
                // Refreshes the slot and the open panel after the cancel.
                orderFinished(this.extendedIndex); // Update current order

                break;

            case itemSlot_0: case itemSlot_1: case itemSlot_2: case itemSlot_3:

                if(this.extendedIndex == -1)
                    return;

                if(!this.extendedOrder.placed)
                    this.ui.itemSelectionUi.openSelectionMenu(this, btnIndex - itemSlot_0, ItemSelectionUi.unlockedRawMaterials, 0, 0, 0);

                break;

            case fastDeliveryBtnIndex:

                if(this.extendedIndex == -1)
                    return;

                if(this.extendedOrder.placed)
                    return;

                // The checkbox has already toggled itself by the time this listener runs, so
                // isChecked is the new state.
                this.fastDeliveryCheckBox.getLabel().setColor(this.fastDeliveryCheckBox.isChecked() ? Color.GREEN : Color.WHITE);

                this.extendedOrder.fastDelivery = this.fastDeliveryCheckBox.isChecked();
                this.world.shopHandler.updateValue(this.extendedIndex);

                this.fastDeliveryChargesLabel.setVisible(this.extendedOrder.fastDelivery);

                if(this.extendedOrder.fastDelivery)
                    this.fastDeliveryChargesLabel.setText(this.sb.clearAppend('+').append(TextFormat.addComa(this.extendedOrder.fastDeliveryCharges)));

                this.moneyCountLabel.setText(TextFormat.addComa(this.extendedOrder.value));
                this.moneyCountLabel.setColor(this.world.hasMoney(this.extendedOrder.value, false) ? Ui.moneyColor :Ui.dullRed);

                break;

            default:break;
        }
    }

    @Override
    public void update(boolean hourPassed)
    {
        // Skips all work while hidden, and the three order callbacks guard the same way.
        if(!this.visible)
            return;

        for (ItemOrderSlot slot : this.orderSlots)
            slot.update(hourPassed);

        // The timer and stock counts only refresh once per passed hour, and only while an order is
        // open.
        if(!hourPassed || this.extendedIndex < 0)
            return;

        if(this.extendedOrder.placed)
            this.arriveTimer.setText(TextFormat.formatTime(this.extendedOrder.timer, true));

        final int [][] counts = this.extendedOrder.itemCount;

        for(int i = 0; i < this.extendedOrder.itemCount.length; i++)
        {
            ItemType iType = ItemHandler.getItemType(counts[i][0]);

            // Rows whose type lookup returns null are skipped. The others show how many units of
            // that item are currently stored.
            if(iType != null)
                this.shopItems[i].itemSlot.setItemCount(iType.data.storedUnit);
        }
    }

    @Override
    public void show()
    {
        // Revalidating here catches order changes that happened while the menu was hidden and the
        // callbacks did nothing.
        for (ItemOrderSlot orderSlot : this.orderSlots)
            orderSlot.validate();

        this.clickable = false;
        this.visible = true;

        this.ui.leftMenuGroup.addActor(this.groupEx);

        this.groupEx.setPosition(-this.groupEx.getWidth(), this.groupEx.getY());
        this.groupEx.clearActions();
        this.groupEx.setX(-this.groupEx.getWidth() * 0.75f);
        this.groupEx.getColor().a = 0f;
        // The menu fades in while sliding from three quarters of its width offscreen to
        // sideOffset, and clicks are enabled only after it arrives.
        this.groupEx.addAction(
                Actions.sequence(
                        Actions.parallel(Actions.fadeIn(0.2f),
                                Actions.moveTo(this.ui.sideOffset, this.groupEx.getY(), 0.2f)),
                        ActionX.clickable(this, true))
        );

        this.selectedImage.setVisible(false);
        this.titleLabel.setColor(1f, 1f, 1f, 1f);

    }

    @Override
    public void hide(int finalBtnId)
    {
        this.clickable = false;
        this.visible = false;

        // Closes any open order panel before the whole menu slides out.
        setExtendedOrderData(-1);

        this.groupEx.clearActions();
        // Once the menu has faded and slid out, it removes itself from leftMenuGroup, and show
        // adds it back.
        this.groupEx.addAction(Actions.sequence(
                Actions.parallel(
                        Actions.fadeOut(0.2f),
                        Actions.moveTo(-this.groupEx.getWidth() * 0.75f, this.groupEx.getY(), 0.2f)
                ),
                Actions.removeActor()
        ));
    }

    @Override
    public void reset()
    {
        this.clickable = false;
        this.visible = false;

        this.extendedIndex = -1;
        this.extendedOrder = null;

        this.groupEx.clearActions();
        this.groupEx.setX(0f);

        this.selectedImage.setVisible(false);

        this.itemShopMenu.clearActions();
        this.itemShopMenu.setVisible(false);
        this.itemShopMenu.setX(0f);
    }

    @Override
    public boolean handleBgClick()
    {
        if(this.itemShopMenu.isVisible())
        {
            setExtendedOrderData(-1);
            return true;
        }

        return false;
    }

    @Override
    public void loaded()
    {
        super.loaded();
    }

    @Override
    public void itemSelected(int senderId, boolean blueprint, int selectionId)
    {
        this.clickable = true;

        ItemShopSlot shopSlot = this.shopItems[senderId];
        if(this.extendedOrder == null || this.extendedOrder.placed)
            return;

        shopSlot.setItemInfo(ItemHandler.getItemType(selectionId));
        this.extendedOrder.itemCount[senderId][0] = selectionId;

        sliderChanged(senderId, this.extendedOrder.itemCount[senderId][1]);
    }

    @Override
    public void selectionCanceled()
    {
        this.clickable = true;
    }

    @Override
    public void sliderXvalueChanged(int id, int value)
    {
        if(this.extendedIndex == -1)
            return;

        this.sound.slider();

        switch (id)
        {
            case itemSlot_0: case itemSlot_1: case itemSlot_2: case itemSlot_3:

                sliderChanged(id - itemSlot_0, value);

                break;

            case repeatSliderIndex:

                this.repeatLabel.setText(value);
                // waiting is read before setRepeatCount, so it reflects the order's state before
                // the change.
                boolean waiting = this.extendedOrder.repeating && !this.extendedOrder.placed;
                this.extendedOrder.setRepeatCount(value);

                // Dropping the repeat to 0 while an order waits to repeat rebuilds the panel,
                // refreshes the slot and sets its overlay icon to notActive.
                if(waiting && value == 0)
                {
                    setExtendedOrderData(this.extendedIndex);
                    this.orderSlots[this.extendedIndex].validate();
                    this.ui.overlay.shopMenu.setStat(this.extendedIndex, ShopIcon.notActive);
                }


                // The slot's own repeat count text follows the slider in every case.
                this.orderSlots[this.extendedIndex].repeatCount.setText(value);

                break;

            default:break;
        }
    }

}
