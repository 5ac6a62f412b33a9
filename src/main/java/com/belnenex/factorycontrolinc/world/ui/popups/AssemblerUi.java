/*
 * Builds and runs a popup for an assembler-type building. It shows the building's animated
 * picture, its power draw and production time, an on/off switch, the output slot with a progress
 * bar, and up to four input slots linked to the output by drawn lines. prepare must run once to
 * create and place every actor before openMenu binds a building and shows the group, and update
 * then refreshes counts and the power label while the popup is visible. Each clickable actor is
 * named with a numeric index that clicked parses and processAction dispatches on. The clickable
 * flag blocks further input until an animation, action or item-selection callback releases it.
 */
package com.belnenex.factorycontrolinc.world.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.belnenex.factorycontrolinc.utils.StringBuilderX;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.entities.buildings.Assembler;
import com.belnenex.factorycontrolinc.world.entities.buildings.ChemicalPlant;
import com.belnenex.factorycontrolinc.world.entities.buildings.ElectronicsPlant;
import com.belnenex.factorycontrolinc.world.entities.items.BuildingType;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.AnimatedAssemblerImage;
import com.belnenex.factorycontrolinc.world.ui.layouts.AnimatedChemicalPlantImage;
import com.belnenex.factorycontrolinc.world.ui.layouts.AnimatedElectronicPlantImage;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemSlotLabelTop;
import com.belnenex.factorycontrolinc.world.ui.layouts.SimpleProgressBar;

public final class AssemblerUi extends UIX implements ItemSelectionHandler {

    private static final int changeOutputItemIndex = 3;
    private static final int iconSize = 100;
    private static final String changeString = "Change";
    private static final String selectString = "Select";
    /**
     * Horizontal spacing between input slots, so slot starts sit iconSize + gape = 120 apart.
     */
    private static final int gape = 20;
    /**
     * outputSlotIndex works out to 4 and onOffSwitchIndex to 2. With changeOutputItemIndex 3, the
     * inputs 11 to 14 and the background 0, every clickable actor has a distinct name, which
     * processAction's case labels require.
     */
    private static final int inputSlotIndex = 11;
    private static final int outputSlotIndex = inputSlotIndex - 7;
    private static final int onOffSwitchIndex = inputSlotIndex - 9;

    /**
     * Bound by openMenu and set to null by reset. update reads it only while visible is true.
     */
    private Assembler assembler;

    private ItemSlotLabelTop[] inputItemSlots;
    private ItemSlotLabelTop outputSlot;
    private Image assemblerImage, chemicalPlantImage, electronicPlantImage, powerIcon, switchImage, hLine;
    private Image[] vLines;
    private Label powerUsageLabel, buildingNameLabel, itemNameLabel, produceTimeLabel;
    private TextButton changeOutputButton;
    private SimpleProgressBar outputProgressBar;
    private GroupEx itemReqGroup;
    /**
     * True while the label shows the fixed-only power text. update compares it with
     * assembler.stat, treating stat 1 as working.
     */
    private boolean idle;
    /**
     * Preformatted in openMenu so update can swap label text without formatting again.
     */
    private StringBuilderX powerUsageIdle;
    private StringBuilderX powerUsageActive;
    /**
     * Counts update calls down to the next power label check.
     */
    private int powerUpdateTimer;

    public AssemblerUi(GameWorld world, UiHandler handler) {
        super(world, handler);
    }

    /**
     * Creates every actor once and places each one relative to the 764 by 490 background, which is
     * centred in the viewport.
     */
    @Override
    public void prepare() {
        groupEx = new GroupEx();
        powerUsageIdle = new StringBuilderX(8);
        powerUsageActive = new StringBuilderX(8);
        Image image;

        Image popUpBg = new Image(skin.getDrawable("popup_bg"));
        // Named 0 so that clicked ignores touches on the background without locking input.
        popUpBg.setName("0");
        popUpBg.setSize(764, 490);
        popUpBg.setPosition(viewport.getWorldWidth() / 2 - popUpBg.getWidth() / 2,
                viewport.getWorldHeight() / 2 - popUpBg.getHeight() / 2);
        popUpBg.addListener(this);

        buildingNameLabel = new Label("", Ui.bigTitle);
        buildingNameLabel.setSize(popUpBg.getWidth() - 50, 64);
        buildingNameLabel.setPosition(popUpBg.getX() + 25, popUpBg.getTop() - 81);
        buildingNameLabel.setAlignment(Align.center);

        assemblerImage = new AnimatedAssemblerImage(skin);
        assemblerImage.setSize(200, 200);
        assemblerImage.setPosition(popUpBg.getX() + 40, buildingNameLabel.getY() - 20, Align.topLeft);

        chemicalPlantImage = new AnimatedChemicalPlantImage(skin);
        chemicalPlantImage.setSize(200, 200);
        // All three building images share one spot; openMenu binds only the one that matches the
        // building's class.
        chemicalPlantImage.setPosition(assemblerImage.getX(), assemblerImage.getY());

        electronicPlantImage = new AnimatedElectronicPlantImage(skin);
        electronicPlantImage.setSize(200, 200);
        electronicPlantImage.setPosition(assemblerImage.getX(), assemblerImage.getY());

        powerIcon = new Image(skin.getDrawable("power_icon"));
        powerIcon.setPosition(assemblerImage.getX() + assemblerImage.getWidth(), assemblerImage.getY() + (assemblerImage.getHeight() / 2) + 5);
        powerIcon.setOrigin(Align.center);
        powerUsageLabel = new Label("", skin);
        powerUsageLabel.setFontScale(0.7f);
        powerUsageLabel.setHeight(32);
        powerUsageLabel.setPosition(powerIcon.getX() + powerIcon.getWidth() + 10, powerIcon.getY() + powerIcon.getHeight() / 2 - powerUsageLabel.getHeight() / 2);
        powerUsageLabel.setAlignment(Align.left);

        Image powerUsageBg = new Image(skin.getDrawable("fade_right_bg"));
        powerUsageBg.setSize(130, 32);
        powerUsageBg.setPosition(powerIcon.getX() + powerIcon.getWidth() + 5, powerUsageLabel.getY());

        Image clockIcon = new Image(skin.getDrawable("clock_icon"));
        clockIcon.setPosition(assemblerImage.getX() + assemblerImage.getWidth(), powerIcon.getY() - clockIcon.getHeight() - 10);

        produceTimeLabel = new Label("2.0 S", skin);
        produceTimeLabel.setSize(100, 32);
        produceTimeLabel.setPosition(clockIcon.getX() + clockIcon.getWidth() + 10, clockIcon.getY() + clockIcon.getHeight() / 2 - produceTimeLabel.getHeight() / 2);
        produceTimeLabel.setAlignment(Align.left);
        produceTimeLabel.setFontScale(0.8f);

        Image produceTimeBg = new Image(skin.getDrawable("fade_right_bg"));
        produceTimeBg.setSize(100, 32);
        produceTimeBg.setPosition(clockIcon.getX() + clockIcon.getWidth() + 5, produceTimeLabel.getY());

        switchImage = new Image(skin.getDrawable("switch_on"));
        switchImage.setName(String.valueOf(onOffSwitchIndex));
        switchImage.setPosition(assemblerImage.getX() + assemblerImage.getWidth() / 2 - switchImage.getWidth() / 2, assemblerImage.getY() - switchImage.getHeight() - 20);
        switchImage.addListener(this);

        // Left edge of the area right of the building image: background x + 200 + 40.
        float inputGapeX = popUpBg.getX() + assemblerImage.getWidth() + 40;

        outputSlot = new ItemSlotLabelTop();
        outputSlot.setName(String.valueOf(outputSlotIndex));
        outputSlot.setSize(100, 100);
        // Centres the 100-wide slot in the remaining (764 - 200 - 40) / 2 = 262 wide half, so x =
        // background x + 240 + 262 - 50 = background x + 452.
        outputSlot.setPosition((inputGapeX + (popUpBg.getWidth() - assemblerImage.getWidth() - 40) / 2) - 50,
                assemblerImage.getY() + assemblerImage.getHeight() / 2 - outputSlot.getHeight() / 2);
        outputSlot.addListener(this);

        // The range and value set here are replaced in openMenu once a building is bound.
        outputProgressBar = new SimpleProgressBar(skin, 1, 1);
        outputProgressBar.setSize(100, 5);
        outputProgressBar.setPosition(outputSlot.getX(), outputSlot.getY() + outputSlot.getHeight() + 10);

        changeOutputButton = new TextButton(changeString, Ui.btnStyle);
        Label l = changeOutputButton.getLabel();
        l.setFontScale(0.65f);
        l.setColor(Color.GREEN);
        // Sized from the scaled label's preferred size plus 60 wide and 50 high of padding.
        changeOutputButton.setSize(l.getPrefWidth() + 60, l.getPrefHeight() + 50);
        changeOutputButton.setName(String.valueOf(changeOutputItemIndex));

        Ui.pos(outputSlot, Align.right, changeOutputButton, Align.left,
                10, 0);
        changeOutputButton.addListener(this);

        // Holds the connector lines so they can all be hidden at once when no output item is
        // chosen.
        itemReqGroup = new GroupEx(false);

        image = new Image(skin.getDrawable("line_v_arrow_up"));
        image.setHeight(30);
        image.setPosition(outputSlot.getX() + outputSlot.getWidth() / 2 - image.getWidth() / 2,
                outputSlot.getY() - image.getHeight());
        itemReqGroup.addActor(image);

        hLine = new Image(skin.getDrawable("line_h"));
        hLine.setPosition(image.getX(), image.getY() - hLine.getHeight() / 2);

        vLines = new Image[4];

        // Every vertical line gets the same y just below the arrow; setInputSlotLayout sets each x
        // under its slot.
        float lastUpVX = image.getY() - image.getHeight();
        for (int i = 0; i < 4; i++) {
            Image vLine = new Image(skin.getDrawable("line_v_arrow_up"));
            vLine.setHeight(30);
            vLine.setPosition(0, lastUpVX);
            vLines[i] = vLine;
            itemReqGroup.addActor(vLine);
        }
        itemReqGroup.addActor(hLine);


        inputItemSlots = new ItemSlotLabelTop[4];
        float x = inputGapeX;
        // The input row sits 160 below the output slot. These x positions are overwritten by
        // setInputSlotLayout.
        float y = outputSlot.getY() - iconSize - 60;
        for (int i = 0; i < inputItemSlots.length; i++) {
            ItemSlotLabelTop slot = new ItemSlotLabelTop();
            slot.setName(String.valueOf(i + inputSlotIndex));
            slot.setSize(iconSize, iconSize);
            slot.setPosition(x, y);
            slot.addListener(this);
            x += iconSize + gape;
            inputItemSlots[i] = slot;
        }

        itemNameLabel = new Label("", skin, "label_bg");
        itemNameLabel.setHeight(40);
        itemNameLabel.setAlignment(Align.center);
        itemNameLabel.setFontScale(0.6f);
        itemNameLabel.setVisible(false);

        // Actors added later draw over earlier ones, so the background goes first.
        groupEx.addActor(popUpBg);
        groupEx.addActor(assemblerImage);
        groupEx.addActor(chemicalPlantImage);
        groupEx.addActor(electronicPlantImage);
        groupEx.addActor(powerIcon);
        groupEx.addActor(powerUsageBg);
        groupEx.addActor(powerUsageLabel);
        groupEx.addActor(clockIcon);
        groupEx.addActor(produceTimeBg);
        groupEx.addActor(produceTimeLabel);
        groupEx.addActor(buildingNameLabel);
        groupEx.addActor(outputProgressBar);
        groupEx.addActor(outputSlot);
        groupEx.addActor(changeOutputButton);
        groupEx.addActor(switchImage);
        groupEx.addActor(itemReqGroup);
        groupEx.addActor(itemNameLabel);
        for (ItemSlotLabelTop inputItemSlot : inputItemSlots) groupEx.addActor(inputItemSlot);
        GroupEx.refactorTouchable(groupEx);
    }

    /**
     * Reads the numeric name of the actor that owns the listener. Any index other than 0 sets
     * clickable to false until the handling path sets it back.
     */
    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (!clickable) return;
        int b = Integer.parseInt(event.getListenerActor().getName());
        if (b == 0) return;
        clickable = false;
        switch (b) {
            case onOffSwitchIndex:
                sound.switchSound();
                // The switch dips 3 units down when turning off (maxY -3) or rises when turning
                // on. Its drawable changes mid-move, it returns, and the last action passes b on
                // for processing while input stays locked.
                float maxY = 3;
                if (assembler.onStat) maxY = -3;
                switchImage.addAction(Actions.sequence(
                        Actions.moveBy(0, maxY, 0.1f),
                        ActionX.drawable(skin.getDrawable(assembler.onStat ? "switch_off" : "switch_on")),
                        Actions.moveBy(0, -maxY, 0.1f), ActionX.process(this, b)));
                break;
            default:
                sound.click();
                processAction(b);
                break;
        }
    }

    /**
     * Applies the action for an actor index, either directly from clicked or after the switch
     * animation.
     */
    @Override
    public void processAction(int b) {
        switch (b) {
            case 0:
                clickable = true;
                break;
            case onOffSwitchIndex:
                // Flips the building's state, then sets the drawable from the real state so it
                // matches even if the animation showed otherwise.
                assembler.setOnStat(!assembler.onStat);
                switchImage.setDrawable(skin.getDrawable(assembler.onStat ? "switch_on" : "switch_off"));
                clickable = true;
                // Turning off zeroes the label at once and pulses the icon. Turning on leaves the
                // label for update to refresh.
                if (assembler.onStat == false) {
                    powerUsageLabel.setText(sb.clearAppend('0').append(" [ORANGE]U[SKY]/s[]"));
                    powerIcon.clearActions();
                    powerIcon.setScale(1);
                    powerIcon.addAction(Actions.sequence(
                            Actions.scaleTo(1.2f, 1.2f, 0.15f),
                            Actions.scaleTo(1f, 1f, 0.1f)));
                }
                // set opposite to the real state so the next update refreshes the power label
                idle = assembler.stat == 1;
                break;
            case changeOutputItemIndex:
                // clickable stays false here. itemSelected or selectionCanceled sets it back when
                // the selection popup closes.
                ui.itemSelectionUi.openSelectionMenu(this, 0, ItemSelectionUi.buildingAvailability, assembler.type, assembler.module, assembler.outputItem);
                break;
            case outputSlotIndex:
                // A double tap opens the selection menu. A single tap shows the name only when an
                // output is set, since item id 0 means none.
                if (getTapCount() > 1) processAction(changeOutputItemIndex);
                else if (assembler.outputItem != 0) displayItemName(outputSlot, assembler.outputItem);
                clickable = true;
                break;
            case inputSlotIndex:
            case inputSlotIndex + 1:
            case inputSlotIndex + 2:
            case inputSlotIndex + 3:
                // For example, b = 13 gives i = 2. Column 0 of an itemRequired row is the item id
                // and column 1 the required count.
                int i = b - inputSlotIndex;
                displayItemName(inputItemSlots[i], assembler.itemRequired[i][0]);
                clickable = true;
                break;
            default:
                break;
        }
    }

    /**
     * Centres the name label under the slot. Clearing actions and zeroing alpha restarts the fade
     * on each tap: 0.2 s in, 2 s held, 0.1 s out, then hidden.
     */
    private void displayItemName(Actor focusedSlot, int itemID) {
        itemNameLabel.setText(ItemHandler.getItemTypeNotNull(itemID).name);
        itemNameLabel.setWidth(itemNameLabel.getPrefWidth());
        itemNameLabel.setPosition(focusedSlot.getX() + focusedSlot.getWidth() / 2 - itemNameLabel.getWidth() / 2, focusedSlot.getY() - itemNameLabel.getHeight());
        itemNameLabel.setVisible(true);
        itemNameLabel.clearActions();
        itemNameLabel.getColor().a = 0;
        itemNameLabel.addAction(Actions.sequence(Actions.fadeIn(0.2f), Actions.delay(2), Actions.fadeOut(0.1f), Actions.visible(false)));
    }

    /**
     * Binds the popup to a building, fills every actor from its current state, and shows the
     * popup.
     */
    public void openMenu(Assembler assembler) {
        changeOutputButton.setText(assembler.outputItem == 0 ? selectString : changeString);
        itemNameLabel.clearActions();
        itemNameLabel.setVisible(false);
        this.assembler = assembler;
        sb.length = 0;
        BuildingType.BuildingModule module = ItemHandler.getBuildingModule(assembler.type, assembler.module);
        buildingNameLabel.setText(module.name);
        // All three images are hidden first, and only the setter matching the building's class is
        // called.
        assemblerImage.setVisible(false);
        electronicPlantImage.setVisible(false);
        chemicalPlantImage.setVisible(false);
        if (assembler instanceof ChemicalPlant)
            ((AnimatedChemicalPlantImage) chemicalPlantImage).setChemicalPlant(assembler);
        else if (assembler instanceof ElectronicsPlant)
            ((AnimatedElectronicPlantImage) electronicPlantImage).setElectronicPlant(assembler);
        else ((AnimatedAssemblerImage) assemblerImage).setAssembler(assembler);
        switchImage.setDrawable(skin.getDrawable(assembler.onStat ? "switch_on" : "switch_off"));
        Drawable itemDrawable = assembler.outputItem == 0 ? null : skin.getDrawable(ItemHandler.getItemTypeNotNull(assembler.outputItem).iconName);
        outputSlot.setItemDrawable(itemDrawable);
        outputSlot.setTopCount(assembler.producedItemCount, sb);
        // With no output the bar runs 0 to 100 at 0, which leaves it empty. Otherwise the value is
        // elapsed time: produceTime 120 with timer 30 shows 90 of 120.
        outputProgressBar.setRange(0, assembler.outputItem == 0 ? 100 : assembler.produceTime);
        outputProgressBar.setValue(assembler.outputItem == 0 ? 0 : assembler.produceTime - assembler.timer);
        produceTimeLabel.setVisible(assembler.outputItem != 0);
        // idle starts equal to the real state, so the label is already right and update changes it
        // only when stat changes.
        powerUpdateTimer = 30;
        idle = assembler.stat != 1;
        powerUsageIdle.clearAppend(TextFormat.getPowerSecond(module.fixedPowerUsage));
        powerUsageActive.clearAppend(TextFormat.getPowerSecond(module.activePowerUsage + module.fixedPowerUsage));
        // On and idle shows the fixed power, on and working shows active plus fixed power, and off
        // shows zero.
        powerUsageLabel.setText(assembler.onStat ? idle ? powerUsageIdle : powerUsageActive : sb.clearAppend('0').append(" [ORANGE]U[SKY]/s[]"));
        if (assembler.outputItem != 0) produceTimeLabel.setText(TextFormat.getSecond(assembler.produceTime));
        setInputSlotLayout();
        show();
    }

    /**
     * Runs on each tick but returns at once unless the popup is visible.
     */
    @Override
    public void update(boolean isSecondTick) {
        if (visible == false) return;
        boolean animate = false;
        // Input counts and progress update only when the building is on and has a recipe; the
        // output count always updates.
        if (assembler.onStat && assembler.outputItem != 0) {
            for (int i = 0; i < assembler.itemRequired.length; i++) {
                inputItemSlots[i].setItemCount(assembler.itemsCount[i]);
            }
            outputProgressBar.setValue(assembler.produceTime - assembler.timer);
        }
        outputSlot.setItemCount(assembler.outputItemCount);


        // While off, the zero label set by processAction or openMenu stays in place.
        if (!assembler.onStat) return;

        // The label is checked once every 30 calls, so a building switching between working and
        // waiting changes it at most that often.
        powerUpdateTimer--;
        if (powerUpdateTimer > 0) return;
        powerUpdateTimer = 30;

        if (idle) {
            if (assembler.stat == 1) {
                idle = false;
                powerUsageLabel.setText(powerUsageActive);
                animate = true;
            }
        } else {
            if (assembler.stat != 1) {
                idle = true;
                powerUsageLabel.setText(powerUsageIdle);
                animate = true;
            }
        }
        // The icon pulses to 1.2 scale and back whenever the label text changes.
        if (animate) {
            powerIcon.clearActions();
            powerIcon.setScale(1);
            powerIcon.addAction(Actions.sequence(
                    Actions.scaleTo(1.2f, 1.2f, 0.15f),
                    Actions.scaleTo(1f, 1f, 0.1f)));
        }
    }


    /**
     * Input stays blocked until the 0.2 s fade-in ends and the final action makes the popup
     * clickable again.
     */
    @Override
    public void show() {
        clickable = false;
        visible = true;
        ui.showPopUpBg(this);
        groupEx.clearActions();
        groupEx.getColor().a = 0;
        groupEx.addAction(Actions.sequence(Actions.fadeIn(0.2f), ActionX.clickable(this, true)));
    }

    /**
     * Resets the switch to the same y that prepare gave it, removes the group, and tells the world
     * builder which building's popup closed.
     */
    @Override
    public void hide(int level) {
        clickable = false;
        visible = false;
        // Drops an unfinished switch animation and puts the switch back in place.
        switchImage.clearActions();
        switchImage.setY(assemblerImage.getY() - switchImage.getHeight() - 20);
        groupEx.remove();
        world.builder.closedPopUpUi(assembler);
    }

    /**
     * Drops the bound building. visible is false, so update will not touch the null reference.
     */
    @Override
    public void reset() {
        clickable = false;
        visible = false;
        assembler = null;
    }

    /**
     * Only delegates to the parent class.
     */
    @Override
    public void loaded() {
        super.loaded();
    }

    /**
     * Callback from the item selection popup. clickable is restored first, so picking the current
     * output again also unlocks input.
     */
    @Override
    public void itemSelected(int slotIndex, boolean shouldStore, int choice) {

        clickable = true;
        if (choice == assembler.outputItem) return;


        changeOutputButton.setText(choice == 0 ? selectString : changeString);
        // The new output is set before produceTime is read, so the bar range and time label use
        // the new recipe.
        assembler.setOutPutItem(choice);
        outputProgressBar.setRange(0, choice == 0 ? 100 : assembler.produceTime);
        outputProgressBar.setValue(choice == 0 ? 0 : assembler.produceTime - assembler.timer);
        outputProgressBar.setValue(0);
        outputSlot.setItemDrawable(assembler.outputItem == 0 ? null :
                skin.getDrawable(ItemHandler.getItemTypeNotNull(assembler.outputItem).iconName));
        outputSlot.setItemCount(assembler.outputItemCount);
        outputSlot.setTopCount(assembler.producedItemCount, sb);
        produceTimeLabel.setVisible(assembler.outputItem != 0);
        if (produceTimeLabel.isVisible())
            this.produceTimeLabel.setText(TextFormat.getSecond(assembler.produceTime));
        // Shows the chosen item's name under the output slot, unless the output was cleared to 0.
        if (choice != 0) displayItemName(outputSlot, choice);
        setInputSlotLayout();
    }

    /**
     * Centres the used input slots under the output slot. With 3 inputs the row is 3 * 100 + 2 *
     * 20 = 340 wide, so the first slot starts 170 left of the output centre and the others follow
     * at +120 and +240. Recipes may have at most four inputs, matching the four slots and lines.
     */
    private void setInputSlotLayout() {
        float x = 0;
        if (assembler.outputItem != 0) {
            x = outputSlot.getX() + outputSlot.getWidth() / 2 - ((iconSize * assembler.itemRequired.length + gape * (assembler.itemRequired.length - 1)) / 2);
            itemReqGroup.setVisible(true);
            hLine.setVisible(assembler.itemRequired.length > 1);
        } else {
            itemReqGroup.setVisible(false);
            hLine.setVisible(false);
        }
        for (int i = 0; i < inputItemSlots.length; i++) {
            ItemSlotLabelTop slot = inputItemSlots[i];
            // Slots past the recipe's input count are hidden together with their lines.
            if (assembler.outputItem == 0 || i >= assembler.itemRequired.length) {
                slot.setVisible(false);
                vLines[i].setVisible(false);
                continue;
            }
            slot.setVisible(true);
            slot.setX(x + i * (iconSize + gape));
            slot.setItemDrawable(skin.getDrawable(ItemHandler.getItemTypeNotNull(assembler.itemRequired[i][0]).iconName));
            slot.setItemCount(assembler.itemsCount[i]);
            slot.setTopCount(assembler.itemRequired[i][1], sb);
            vLines[i].setVisible(true);
            vLines[i].setX(slot.getX() + slot.getWidth() / 2 - vLines[i].getWidth() / 2);
        }
        if (hLine.isVisible()) {
            // Spans from the first to the last used slot centre, plus 6. With 3 inputs that is 2 *
            // 120 + 6 = 246, starting 3 left of the first centre.
            hLine.setWidth((assembler.itemRequired.length - 1) * (iconSize + gape) + 6);
            hLine.setX(inputItemSlots[0].getX() + inputItemSlots[0].getWidth() / 2 - 3);
        }
    }

    /**
     * The selection popup closed without a choice, so input is unlocked again.
     */
    @Override
    public void selectionCanceled() {
        clickable = true;
    }
}
