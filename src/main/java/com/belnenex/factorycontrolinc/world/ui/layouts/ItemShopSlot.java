/*
 * Lays out one shop row for a single item: a tappable item slot, a quantity slider, and labels for
 * the chosen count and its total price with icons. After construction the four-argument setSize
 * must place the children, because the constructor gives them no positions. setItemInfo sets or
 * clears the item, shows or hides the price widgets and caches the unit price. setCounts uses that
 * cached price to compute the total. The slot's name and the slider both carry the stage number so
 * the listeners can tell rows apart.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.SliderX;
import com.belnenex.factorycontrolinc.world.entities.items.ItemType;

public final class ItemShopSlot extends GroupEx {

    public ItemSlotLabel itemSlot;
    public SliderX slider;

    private final Label moneyLabel;
    private final Label itemLabel;
    private final Image moneyImage;
    private final Image itemImage;

    /**
     * The unit price cached by setItemInfo is zero when no item is set, so totals then show 0.
     */
    private int moneyPerItem;

    public ItemShopSlot(int stage, Skin skin, SliderX.SliderXListener listener, ClickListener sListener) {
        setTouchable(Touchable.childrenOnly);
        itemSlot = new ItemSlotLabel(null);
        itemSlot.setName("" + stage);
        itemSlot.addListener(sListener);
        itemSlot.label.setFontScale(0.7f);

        slider = new SliderX(stage, 0, 1000, 100, skin, listener);

        // The placeholder text fixes the label's initial width, which setSize uses to place it and
        // the icons to its left.
        moneyLabel = new Label("888,888", skin);
        moneyLabel.setHeight(40);
        moneyLabel.setAlignment(Align.right);
        moneyLabel.setTouchable(Touchable.disabled);
        moneyLabel.setFontScale(0.8f);
        moneyLabel.setColor(Ui.moneyColor);

        itemLabel = new Label("0", skin);
        itemLabel.setHeight(40);
        itemLabel.setAlignment(Align.right);
        itemLabel.setTouchable(Touchable.disabled);
        itemLabel.setFontScale(0.8f);

        moneyImage = new Image(skin.getDrawable("money_icon"));
        moneyImage.setTouchable(Touchable.disabled);

        itemImage = new Image();
        itemImage.setTouchable(Touchable.disabled);

        addActor(itemSlot);
        addActor(slider);
        addActor(moneyImage);
        addActor(moneyLabel);
        addActor(itemImage);
        addActor(itemLabel);
    }

    /**
     * Children are placed right to left from the money icon, all in one row gap/2 above the
     * slider. With slotWidth 600, slotSize 120 and gap 10, the slider is 450 wide at x = 140.
     */
    public void setSize(float slotWidth, float height, float gap, float slotSize) {
        super.setSize(slotWidth, height);

        itemSlot.setSize(slotSize, slotSize);
        itemSlot.setPosition(gap, gap);

        slider.setSize(slotWidth - slotSize - (3 * gap), 60);
        slider.setPosition(itemSlot.getX() + itemSlot.getWidth() + gap, gap);

        // Keeps the money icon's aspect ratio at a height of 40.
        moneyImage.setSize(40 * moneyImage.getPrefWidth() / moneyImage.getPrefHeight(), 40);
        moneyImage.setPosition(slotWidth - moneyImage.getWidth() - gap, slider.getY() + slider.getHeight() + gap / 2);

        moneyLabel.setPosition(moneyImage.getX() - moneyLabel.getWidth() - gap, moneyImage.getY());

        itemImage.setSize(40, 40);
        itemImage.setPosition(moneyLabel.getX() - itemImage.getWidth(), moneyImage.getY());

        itemLabel.setPosition(itemImage.getX() - itemLabel.getWidth() - gap, moneyLabel.getY());
    }

    public void setCounts(int count) {
        itemLabel.setText(TextFormat.addComa(count));
        // The total is count times the cached unit price; for example, 300 items at 25 show 7,500.
        moneyLabel.setText(TextFormat.addComa(count * moneyPerItem));
    }

    public void lockSlider(boolean lock) {
        // A locked slider is drawn at half alpha and ignores touches.
        slider.getColor().a = lock ? 0.5f : 1f;
        slider.setTouchable(lock ? Touchable.disabled : Touchable.enabled);
    }

    public void setItemInfo(ItemType itemType) {
        boolean hasItem = itemType != null;
        itemImage.setVisible(hasItem);
        itemLabel.setVisible(hasItem);
        moneyLabel.setVisible(hasItem);
        slider.setVisible(hasItem);
        moneyImage.setVisible(hasItem);

        // Clearing empties the slot icon, sets its count to 0 and zeroes the price. Otherwise the
        // slot shows how many units of the item are stored.
        if (itemType == null) {
            itemSlot.setItemDrawable(null);
            itemSlot.setItemCount(0);
            moneyPerItem = 0;
        } else {
            itemImage.setDrawable(itemType.drawable);
            itemSlot.setItemDrawable(itemType.drawable);
            itemSlot.setItemCount(itemType.data.storedUnit);
            moneyPerItem = itemType.price;
        }
        // The slider stays locked whenever no item is chosen.
        lockSlider(itemType == null);
    }
}
