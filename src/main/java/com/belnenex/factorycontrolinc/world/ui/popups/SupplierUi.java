/*
 * Configures a single Supplier through a popup with its building icon, an on/off switch and two
 * item slots. openMenu binds the supplier, places the icon and slots according to its direction,
 * loads its state and calls show. Clicks are routed by the integer parsed from the clicked actor's
 * name: the switch animates first and then toggles through processAction, and each slot opens the
 * item selection menu. itemSelected and selectionCanceled are the callbacks from that menu, and
 * hide notifies world.builder with the bound supplier. Every handler dereferences supplier, so
 * openMenu must run first.
 */
package com.belnenex.factorycontrolinc.world.ui.popups;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.entities.buildings.Supplier;
import com.belnenex.factorycontrolinc.world.entities.items.BuildingType;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemSlotImage;
import com.belnenex.factorycontrolinc.world.values.Directions;

public final class SupplierUi extends UIX implements ItemSelectionHandler {

    /**
     * These values are stored as actor names and parsed back in clicked. Subtracting 2 from a slot
     * index gives its position in supplier.item: 2 maps to 0 and 3 maps to 1.
     */
    private static final int onOffSwitchIndex = 4;
    private static final int slotOneIndex = 2;
    private static final int slotTwoIndex = 3;

    private Image bg;
    private Image buildingImage;
    public ItemSlotImage slotOne;
    public ItemSlotImage slotTwo;
    private Image switchImage;
    private Label buildingNameLabel;

    /**
     * Set by openMenu and cleared by reset.
     */
    private Supplier supplier;

    public SupplierUi(GameWorld world, UiHandler uiHandler) {
        super(world, uiHandler);
    }

    @Override
    public void prepare() {
        groupEx = new GroupEx();
        bg = new Image(skin.getDrawable("popup_bg"));
        bg.setName("0");
        bg.setSize(604, 523);
        bg.setPosition(viewport.getWorldWidth() / 2 - bg.getWidth() / 2,
                viewport.getWorldHeight() / 2 - bg.getHeight() / 2);
        bg.addListener(this);

        // Equals the title's bottom edge, 81 px below the popup top.
        float y = bg.getY() + bg.getHeight() - 81;


        buildingNameLabel = new Label("", Ui.bigTitle);
        buildingNameLabel.setSize(bg.getWidth() - 50, 64);
        buildingNameLabel.setPosition(bg.getX() + 25, bg.getTop() - 81);
        buildingNameLabel.setAlignment(Align.center);

        buildingImage = new Image(skin.getDrawable("supplier_0_icon"));
        buildingImage.setSize(200, 200);
        // Starting positions only; openMenu repositions the icon and both slots.
        buildingImage.setPosition(bg.getX() + 20 + 11, y - buildingImage.getHeight() - 20);
        buildingImage.setOrigin(Align.center);

        switchImage = new Image(skin.getDrawable("switch_on"));
        switchImage.setName(String.valueOf(onOffSwitchIndex));
        // The switch's left edge sits 31 px in, centred in the area below the title at (523 - 81)
        // / 2 = 221 px above the popup bottom.
        switchImage.setPosition(bg.getX() + 31, bg.getY() + (bg.getHeight() - 81) / 2, Align.left);
        switchImage.addListener(this);

        slotTwo = new ItemSlotImage(null);
        slotTwo.setName(String.valueOf(slotTwoIndex));
        slotTwo.setSize(120, 120);
        slotTwo.setPosition(bg.getX() + bg.getWidth() / 2 + 20, y - slotTwo.getHeight() - 20);
        slotTwo.addListener(this);

        slotOne = new ItemSlotImage(null);
        slotOne.setName(String.valueOf(slotOneIndex));
        slotOne.setSize(120, 120);
        slotOne.setPosition(slotTwo.getX(), slotTwo.getY() - slotOne.getHeight() - 20);
        slotOne.addListener(this);

        groupEx.addActor(bg);
        groupEx.addActor(buildingNameLabel);
        groupEx.addActor(buildingImage);
        groupEx.addActor(switchImage);
        groupEx.addActor(slotTwo);
        groupEx.addActor(slotOne);

        GroupEx.refactorTouchable(groupEx);
    }

    public void openMenu(Supplier supplier) {
        this.supplier = supplier;

        BuildingType.BuildingModule module = ItemHandler.getBuildingModule(1, supplier.module);
        Directions.Direction d = supplier.direction;

        // Drops any unfinished swing from an earlier opening before moving the icon.
        buildingImage.clearActions();
        buildingImage.setDrawable(skin.getDrawable(module.iconName));
        buildingImage.setRotation(d.angle);

        //placing for buildingImage, slotOne and slotTwo
        float iMx = switchImage.getRight() + (bg.getRight() - switchImage.getRight()) / 2;
        // iMx and iMy mark the centre of the free area right of the switch, at the switch's
        // vertical middle.
        float iMy = switchImage.getY() + switchImage.getHeight() / 2;
        // With a 200 px icon and 120 px slots, off is (200 + 120 + 30) / 2 = 175.
        float off = (buildingImage.getWidth() + slotOne.getWidth() + 30) / 2;
        float slotIconGap = 30;
        // When d.inLine is set, the icon and slots are arranged along x; otherwise along y. d.flow
        // picks which side the icon takes.
        if (d.inLine) {
            if (d.flow) {
                // In this case the icon spans iMx - 195 to iMx + 5. Both slots start at x iMx +
                // 35, slot one hangs below iMy - 30 and slot two starts at iMy + 30.
                buildingImage.setPosition(iMx - off - 20, iMy, Align.left);
                slotOne.setPosition(buildingImage.getRight() + slotIconGap, iMy - slotIconGap, Align.topLeft);
                slotTwo.setPosition(slotOne.getX(), iMy + slotIconGap);
            } else {
                buildingImage.setPosition(iMx + off, iMy, Align.right);
                slotOne.setPosition(buildingImage.getX() - slotIconGap, iMy + slotIconGap, Align.bottomRight);
                slotTwo.setPosition(slotOne.getX(), iMy - slotIconGap, Align.topLeft);
            }
        } else {
            if (d.flow) {
                buildingImage.setPosition(iMx, iMy - off, Align.bottom);
                slotOne.setPosition(iMx + slotIconGap, buildingImage.getTop() + slotIconGap);
                slotTwo.setPosition(iMx - slotIconGap, slotOne.getY(), Align.bottomRight);
            } else {
                buildingImage.setPosition(iMx, iMy + off + 20, Align.top);
                slotOne.setPosition(iMx - slotIconGap, buildingImage.getY() - slotIconGap, Align.topRight);
                slotTwo.setPosition(iMx + slotIconGap, slotOne.getY(), Align.bottomLeft);
            }
        }
        // The target is read before the offset below, so the action swings the icon back from the
        // offset into this final spot.
        buildingImage.addAction(Actions.moveTo(buildingImage.getX(), buildingImage.getY(), 0.5f, Interpolation.swingOut));

        // start offset so the image swings into place
        float mbX = d.inLine ? (d.flow ? -60 : 60) : 0;
        float mbY = d.inLine ? 0 : (d.flow ? -60 : 60);

        // For example, inLine with flow starts the icon 60 px left of its place.
        buildingImage.moveBy(mbX, mbY);

        buildingNameLabel.setText(module.name);
        switchImage.setDrawable(skin.getDrawable(supplier.onStat ? "switch_on" : "switch_off"));
        // An item value of 0 means an empty slot, shown with no drawable.
        slotOne.setItemDrawable(supplier.item[slotOneIndex - 2] == 0 ? null :
                skin.getDrawable(ItemHandler.getItemTypeNotNull(supplier.item[slotOneIndex - 2]).iconName));
        slotTwo.setItemDrawable(supplier.item[slotTwoIndex - 2] == 0 ? null :
                skin.getDrawable(ItemHandler.getItemTypeNotNull(supplier.item[slotTwoIndex - 2]).iconName));

        show();
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (clickable) {
            // Every actor with this listener must have a numeric name. The background, named 0,
            // returns here and leaves clickable unchanged.
            int targetIndex = Integer.parseInt(event.getListenerActor().getName());
            if (targetIndex == 0) return;
            // Clicks stay off until the chosen branch of processAction sets clickable back to
            // true.
            clickable = false;

            if (targetIndex == onOffSwitchIndex) {
                sound.switchSound();
                // When the supplier is on, the switch sinks 3 px and rises again. The drawable is
                // picked from the state before the toggle, so it already shows the new state, and
                // the toggle itself runs in processAction at the end of the sequence.
                float sub = supplier.onStat ? -3 : 3;
                switchImage.addAction(Actions.sequence(Actions.moveBy(0, sub, 0.1f),
                        ActionX.drawable(skin.getDrawable(supplier.onStat ? "switch_off" : "switch_on")),
                        Actions.moveBy(0, -sub, 0.1f),
                        ActionX.process(this, targetIndex)));

            } else {
                sound.click();
                processAction(targetIndex);
            }
        }
    }

    @Override
    public void processAction(int action) {
        switch (action) {
            case 0: //a button to block popup from closing
                clickable = true;
                break;

            case onOffSwitchIndex: {
                // Flips the state and syncs the image to it.
                supplier.setOnStat(!supplier.onStat);
                switchImage.setDrawable(skin.getDrawable(supplier.onStat ? "switch_on" : "switch_off"));
                clickable = true;
                break;
            }
            // Passes selection slot 1 and the current item[1]; the choice comes back through
            // itemSelected with that slot number. Clicks are turned back on right away, not when
            // the selection returns.
            case slotTwoIndex: {
                //slot two
                ui.itemSelectionUi.openSelectionMenu(this, 1, ItemSelectionUi.unlockedRawMaterials, 256,
                        supplier.module, supplier.item[1]);
                clickable = true;
                break;
            }
            case slotOneIndex: {
                //slot one
                ui.itemSelectionUi.openSelectionMenu(this, 0, ItemSelectionUi.unlockedRawMaterials, 256,
                        supplier.module, supplier.item[0]);
                clickable = true;
                break;

            }
        }
    }

    @Override
    public void show() {
        clickable = false;
        visible = true;
        ui.showPopUpBg(this);
        groupEx.clearActions();
        groupEx.getColor().a = 0.0f;
        groupEx.addAction(Actions.sequence(Actions.fadeIn(0.2f), ActionX.clickable(this, true)));
    }

    @Override
    public void hide(int transitionTime) {
        clickable = false;
        visible = false;
        // Stops a fade-in that is still running.
        groupEx.clearActions();
        // Drops an unfinished switch animation and puts the switch back in place.
        switchImage.clearActions();
        switchImage.setY(bg.getY() + (bg.getHeight() - 81) / 2, Align.left);
        groupEx.remove();
        // Passes the bound supplier, so openMenu must have run before hide.
        world.builder.closedPopUpUi(supplier);
    }

    @Override
    public void reset() {
        clickable = false;
        visible = false;
        // A new openMenu is required before the next click.
        supplier = null;
    }

    @Override
    public void loaded() {
        super.loaded();
    }

    @Override
    public void itemSelected(int selectingSlot, boolean changedCriticalData, int resultIndex) {
        // An unchanged choice returns without touching the slot; clickable was already restored
        // when the menu opened.
        if (supplier.item[selectingSlot] == resultIndex) return;

        // Slot 0 maps to slotOne and any other value to slotTwo.
        ItemSlotImage target = selectingSlot == 0 ? slotOne : slotTwo;
        target.setItemDrawable(resultIndex == 0 ? null :
                skin.getDrawable(ItemHandler.getItemTypeNotNull(resultIndex).iconName));
        supplier.setItem(selectingSlot, resultIndex);
        clickable = true;
    }

    @Override
    public void selectionCanceled() {
        clickable = true;
    }

}
