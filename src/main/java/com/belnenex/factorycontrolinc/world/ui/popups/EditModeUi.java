/*
 * Builds and animates the edit-mode overlay: a top bar for editing one drawn line, a BUILD commit
 * panel, a right-side panel for a block selection with delete and copy pop-outs, and a PASTE
 * panel. Every button is an Image whose name is a numeric index. clicked parses that name and
 * passes it either to Ui.clickProcess (indexes above 100) or straight to processAction, which
 * calls the line, selection and copy handlers of world.editModeBuilder. The show methods slide
 * panels on and off screen and keep boolean flags so that repeated calls do not restart an
 * animation. prepare must run before any show method or reset, because it creates the groups those
 * methods move.
 */
package com.belnenex.factorycontrolinc.world.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.NumberLabel;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.entities.items.ItemType;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.helper.editmodes.LineDrawHandler;
import com.belnenex.factorycontrolinc.world.helper.editmodes.SelectionHandler;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemSlotImage;

/**
 * Also serves as the ItemSelectionHandler for the item menu opened from the produced-item slot, so
 * the chosen item comes back through itemSelected.
 */
public final class EditModeUi extends UIX implements ItemSelectionHandler {
    /**
     * These indexes become button names and are passed unchanged to
     * lineDrawHandler.handleButtonEvent. lineDeleteIndex is above 100, so its clicks go through
     * Ui.clickProcess, while the others go directly to processAction.
     */
    public static final short
    linePlusIndex = 31,
    lineMinusIndex = 32,
    lineRotateIndex = 33,
    lineFlowIndex = 34, //THIS IS TO INVERSE FLOW
    lineAlternateIndex = 35,
    lineDeleteIndex = 136;

    /**
     * Each index must be non-zero and unique, since clicked parses the actor name and 0 belongs to
     * panel backgrounds. Values above 100 are handed to Ui.clickProcess, and lower ones go
     * straight to processAction.
     */
    private static final short
    activeStatChangeIndex = 40,
    producedItemIndex = 41,
    upgradeIndex = 42,
    selectionCopyIndex = 43,
    selectedDeleteIndex = 39,

    editCommitIndex = 137,
    editCancelIndex = 138,

    selectionDeleteConfirmIndex = 144,
    selectionDeleteCancel = 145,
    copyConfirmIndex = 146,
    cutConfirmIndex = 147,

    pasteCommitIndex = 151,
    pasteCancelIndex = 152,
    pasteRotateIndex = 53,
    pasteFlipHorIndex = 54,
    pasteFlipVerIndex = 55;

    /**
     * Index 0 is the horizontal icon and index 1 the vertical one, matching rotIndex in
     * updateSelectedLineInfo.
     */
    private Drawable[] rotateLineDrawables;
    /**
     * The first index is the axis (0 horizontal, 1 vertical) and the second the direction: right
     * and left for row 0, up and down for row 1.
     */
    private Drawable[][] flipLineDrawables;

    /**
     * container is the group that show methods add panels to; it starts as groupEx and
     * setContainer can redirect it.
     */
    private GroupEx container, editModeUi, confirmBuildUi, selectionUi, deleteConfirmUi, copyOptionUi, copyUi;
    private Image linePlus, lineMinus, lineFlipBtn, lineRotateBtn, lineAlter, lineDelete, selectCopyBtn, deleteSel, statBtn, upgradeBtn,
    copyRotateBtn, copyFlipHorBtn, copyFlipVerBtn;
    private Label lineCountLabel, powerLabel;
    private NumberLabel valueLabel, upgradeCostLabel, copyCost;
    private ItemSlotImage producedItemSlot;
    /**
     * Each flag is true from the moment its panel starts sliding in until it starts sliding out.
     * The show and hide methods compare against these flags so they do nothing when the panel is
     * already in the requested state.
     */
    private boolean editUiVisible, confirmEditVisible, selectionUiVisible, selectDeleteVisible, copyOptionVisible, onStat, isSwitchable;


    public EditModeUi(final GameWorld world, final UiHandler ui) {
        super(world, ui);

        loaded();
    }


    @Override
    public void prepare() {
        // groupEx is the default container. setContainer can point container at another group, and
        // panels shown after that are added there.
        groupEx = new GroupEx();
        // Only panels added after a setContainer call land in the new group; reset clears groupEx
        // alone.
        container = groupEx;

        //BUTTON SIZE AND SPACING
        float btnSize = 120, pad = 20;

        // Loaded before any button is built, because lineRotateBtn and lineFlipBtn take their
        // first drawable from these arrays.
        flipLineDrawables = new Drawable[2][2];
        flipLineDrawables[0][0] = skin.getDrawable("line_flip_flow_right");
        flipLineDrawables[0][1] = skin.getDrawable("line_flip_flow_left");
        flipLineDrawables[1][0] = skin.getDrawable("line_flip_flow_up");
        flipLineDrawables[1][1] = skin.getDrawable("line_flip_flow_down");

        rotateLineDrawables = new Drawable[] {skin.getDrawable("line_rotate_hor"), skin.getDrawable("line_rotate_ver")};

        //EDIT MODE UI
        editModeUi = new GroupEx();
        editModeUi.setSize(960, 180);
        // The y value equals the world height, so the bar's bottom edge sits at the top of the
        // screen and the bar stays hidden until showLineEditUi slides it down by its 180 px
        // height.
        editModeUi.setPosition(viewport.getWorldWidth() / 2f - editModeUi.getWidth() / 2f, viewport.getWorldHeight());

        Image editUiBg = new Image(skin.getDrawable("top_menu_bg"));
        // A background named "0" maps to case 0 in processAction, which only restores clickable. A
        // click on empty panel space therefore does nothing and still re-enables clicks.
        editUiBg.setName("0");
        editUiBg.setSize(editModeUi.getWidth(), editModeUi.getHeight());
        editUiBg.setPosition(editModeUi.getWidth() / 2f - editUiBg.getWidth() / 2f, editModeUi.getHeight() - editUiBg.getHeight());
        editUiBg.addListener(this);


        // Label's constructor sizes the actor to the preferred size of "999" at the default scale,
        // and the buttons below are laid out against that fixed width.
        lineCountLabel = new Label("999", skin);
        lineCountLabel.setHeight(50);
        // The label is centred in the 960 x 180 bar. Going left from it come minus, rotate and
        // flip, and going right come plus, alternate and delete, each 20 px from its neighbour.
        lineCountLabel.setPosition(editModeUi.getWidth() / 2f - lineCountLabel.getWidth() / 2f, editModeUi.getHeight() / 2f - lineCountLabel.getHeight() / 2f);
        lineCountLabel.setAlignment(Align.center);
        lineCountLabel.setFontScale(1.2f);
        lineCountLabel.setTouchable(Touchable.disabled);

        linePlus = new Image(skin.getDrawable("plus"));
        linePlus.setName("" + linePlusIndex);
        linePlus.setSize(btnSize, btnSize);
        // The y value places the 120 px button with its centre on the bar's centre line: 90 - 60 =
        // 30.
        linePlus.setPosition(lineCountLabel.getX() + lineCountLabel.getWidth() + pad, editModeUi.getHeight() / 2f - linePlus.getHeight() / 2f);
        linePlus.addListener(this);
        linePlus.setOrigin(Align.center);

        lineMinus = new Image(skin.getDrawable("minus"));
        lineMinus.setName("" + lineMinusIndex);
        lineMinus.setSize(btnSize, btnSize);
        lineMinus.setPosition(lineCountLabel.getX() - lineMinus.getWidth() - pad, editModeUi.getHeight() / 2f - lineMinus.getHeight() / 2f);
        lineMinus.addListener(this);
        lineMinus.setOrigin(Align.center);

        lineRotateBtn = new Image(rotateLineDrawables[0]);
        lineRotateBtn.setName("" + lineRotateIndex);
        lineRotateBtn.setSize(btnSize, btnSize);
        lineRotateBtn.setPosition(lineMinus.getX() - lineRotateBtn.getWidth() - pad, editModeUi.getHeight() / 2f - lineRotateBtn.getHeight() / 2f);
        lineRotateBtn.addListener(this);
        lineRotateBtn.setOrigin(Align.center);

        lineFlipBtn = new Image(flipLineDrawables[0][0]);
        lineFlipBtn.setName("" + lineFlowIndex);
        lineFlipBtn.setSize(btnSize, btnSize);
        lineFlipBtn.setPosition(lineRotateBtn.getX() - lineFlipBtn.getWidth() - pad, editModeUi.getHeight() / 2f - lineFlipBtn.getHeight() / 2f);
        lineFlipBtn.addListener(this);
        lineFlipBtn.setOrigin(Align.center);

        lineAlter = new Image(skin.getDrawable("line_alternate"));
        lineAlter.setSize(btnSize, btnSize);
        lineAlter.setName("" + lineAlternateIndex);
        lineAlter.setPosition(linePlus.getX() + linePlus.getWidth() + pad, editModeUi.getHeight() / 2f - lineAlter.getHeight() / 2f);
        lineAlter.addListener(this);
        lineAlter.setOrigin(Align.center);

        lineDelete = new Image(skin.getDrawable("delete_icon"));
        lineDelete.setName("" + lineDeleteIndex);
        lineDelete.setSize(btnSize, btnSize);
        lineDelete.setPosition(lineAlter.getX() + lineAlter.getWidth() + pad, editModeUi.getHeight() / 2f - lineDelete.getHeight() / 2f);
        lineDelete.addListener(this);
        lineDelete.setOrigin(Align.center);

        editModeUi.addActor(editUiBg);
        editModeUi.addActor(lineCountLabel);
        editModeUi.addActor(linePlus);
        editModeUi.addActor(lineMinus);
        editModeUi.addActor(lineRotateBtn);
        editModeUi.addActor(lineFlipBtn);
        editModeUi.addActor(lineDelete);
        editModeUi.addActor(lineAlter);
        // Run after every child is added, so it covers the full set of actors in the bar.
        GroupEx.refactorTouchable(editModeUi);


        //COMMIT MODE UI
        confirmBuildUi = new GroupEx();
        confirmBuildUi.setSize(180, 392);
        // The panel starts with its left edge at the world width, hidden past the right side, and
        // its top 200 px below the screen top.
        confirmBuildUi.setPosition(viewport.getWorldWidth(), viewport.getWorldHeight() - 200 - confirmBuildUi.getHeight());

        Image confirmUiBg = new Image(skin.getDrawable("right_side_menu_bg_with_title"));
        confirmUiBg.setName("0");
        confirmUiBg.setSize(confirmBuildUi.getWidth(), confirmBuildUi.getHeight());
        confirmUiBg.setPosition(0, 0);
        confirmUiBg.addListener(this);

        Label titleLabel = new Label("BUILD", skin);
        titleLabel.setSize(confirmBuildUi.getWidth() - 11, 70);
        // Aligned top-left with an 11 px inset from the panel's top and left, so the label spans x
        // 11 to 180 and its top sits at 392 - 11 = 381.
        titleLabel.setPosition(11, confirmUiBg.getTop() - 11, Align.topLeft);
        titleLabel.setAlignment(Align.center);
        titleLabel.setFontScale(0.8f);
        titleLabel.setTouchable(Touchable.disabled);

        Image confirmCommitBtn = new Image(skin.getDrawable("yes_up"));
        confirmCommitBtn.setSize(btnSize, btnSize);
        confirmCommitBtn.setName("" + editCommitIndex);
        // The x value centres the button under the title: 11 + 169 / 2 - 60 = 35.5. Since the
        // title's bottom is 381 - 70 = 311, the y value is 311 - 120 - 20 = 171, and the cancel
        // button below lands at 171 - 140 = 31.
        confirmCommitBtn.setPosition(titleLabel.getX() + titleLabel.getWidth() / 2f - confirmCommitBtn.getWidth() / 2f, titleLabel.getY() - confirmCommitBtn.getHeight() - pad);
        confirmCommitBtn.addListener(this);

        Image confirmCancelBtn = new Image(skin.getDrawable("close_up"));
        confirmCancelBtn.setName("" + editCancelIndex);
        confirmCancelBtn.setSize(btnSize, btnSize);
        confirmCancelBtn.setPosition(confirmCommitBtn.getX(), confirmCommitBtn.getY() - confirmCancelBtn.getHeight() - pad);
        confirmCancelBtn.addListener(this);

        confirmBuildUi.addActor(confirmUiBg);
        confirmBuildUi.addActor(titleLabel);
        confirmBuildUi.addActor(confirmCommitBtn);
        confirmBuildUi.addActor(confirmCancelBtn);
        GroupEx.refactorTouchable(confirmBuildUi);

        //SELECTION UI
        selectionUi = new GroupEx();
        // Only the size is set here. showSelectionUi positions the panel each time it becomes
        // visible.
        selectionUi.setSize(180, 832);

        Image selectionUiBg = new Image(skin.getDrawable("right_side_menu_bg_with_title"));
        selectionUiBg.setName("0");
        selectionUiBg.setSize(selectionUi.getWidth(), selectionUi.getHeight());
        selectionUiBg.setPosition(0, 0);
        selectionUiBg.addListener(this);

        valueLabel = new NumberLabel("0", skin);
        valueLabel.setFontScale(0.6f);
        valueLabel.setSize(selectionUi.getWidth() - 11, 35);
        // With Align.topLeft the given y is the actor's top edge, and getY() afterwards returns
        // its bottom. Here the top is 832 - 11 = 821 and the bottom is 786.
        valueLabel.setPosition(11, selectionUi.getHeight() - 11, Align.topLeft);
        valueLabel.setAlignment(Align.center);
        valueLabel.setColor(Ui.moneyColor);

        powerLabel = new Label("0", skin);
        powerLabel.setFontScale(0.6f);
        powerLabel.setSize(valueLabel.getWidth(), valueLabel.getHeight());
        // powerLabel's top is placed at valueLabel's bottom, so the two lines stack: power spans
        // 751 to 786.
        powerLabel.setPosition(valueLabel.getX(), valueLabel.getY(), Align.topLeft);
        powerLabel.setAlignment(Align.center);

        // 95.5 is the middle of the area to the right of the 11 px inset (11 + 169 / 2).
        // Subtracting half the button size gives 35.5, which centres every 120 px button in these
        // right-side panels.
        float xx = 95.5f - btnSize / 2f;

        //DELETE SELECTED BLOCKS BUTTON
        deleteSel = new Image(skin.getDrawable("delete_icon"));
        deleteSel.setName("" + selectedDeleteIndex);
        deleteSel.setSize(btnSize, btnSize);
        // Each widget's top is the previous widget's bottom minus 20. Delete spans 611 to 731, the
        // switch 471 to 591, the item slot 331 to 451, and the cost label 291 to 311.
        deleteSel.setPosition(xx, powerLabel.getY() - pad, Align.topLeft);
        deleteSel.addListener(this);
        deleteSel.setOrigin(Align.center);

        //ON/OFF SWITCH
        statBtn = new Image(skin.getDrawable("switch_on"));
        statBtn.setName("" + activeStatChangeIndex);
        statBtn.setSize(btnSize, btnSize);
        statBtn.setPosition(xx, deleteSel.getY() - pad, Align.topLeft);
        statBtn.addListener(this);
        statBtn.setOrigin(Align.center);

        //PRODUCED ITEM
        producedItemSlot = new ItemSlotImage(null);
        producedItemSlot.setName("" + producedItemIndex);
        producedItemSlot.setSize(btnSize, btnSize);
        producedItemSlot.setPosition(xx, statBtn.getY() - pad, Align.topLeft);
        producedItemSlot.addListener(this);
        producedItemSlot.setOrigin(Align.center);

        //UPGRADE BUTTON
        upgradeCostLabel = new NumberLabel("0", skin);
        upgradeCostLabel.setFontScale(0.6f);
        upgradeCostLabel.setSize(selectionUi.getWidth(), 20);
        upgradeCostLabel.setPosition(0, producedItemSlot.getY() - pad, Align.topLeft);
        upgradeCostLabel.setAlignment(Align.center);
        upgradeCostLabel.setColor(Color.YELLOW);

        upgradeBtn = new Image(skin.getDrawable("upgrade_0"));
        upgradeBtn.setName("" + upgradeIndex);
        upgradeBtn.setSize(btnSize, btnSize);
        // There is no pad here, so the cost label sits directly on top of the upgrade button (171
        // to 291). The copy button below then spans 31 to 151.
        upgradeBtn.setPosition(xx, upgradeCostLabel.getY(), Align.topLeft);
        upgradeBtn.addListener(this);
        upgradeBtn.setOrigin(Align.center);

        selectCopyBtn = new Image(skin.getDrawable("copy_icon"));
        selectCopyBtn.setName("" + selectionCopyIndex);
        selectCopyBtn.setSize(btnSize, btnSize);
        selectCopyBtn.setPosition(xx, upgradeBtn.getY() - pad, Align.topLeft);
        selectCopyBtn.addListener(this);
        selectCopyBtn.setOrigin(Align.center);

        //CONFIRM DELETE SELECTED BLOCKS UI
        deleteConfirmUi = new GroupEx(false);
        deleteConfirmUi.setSize(300, 160);
        // A 160 px panel with its bottom at 611 - 20 = 591 spans 591 to 751, centred on the delete
        // button (611 to 731).
        deleteConfirmUi.setPosition(0, deleteSel.getY() - 20);

        Image deleteConfirmBg = new Image(skin.getDrawable("right_side_menu_bg"));
        deleteConfirmBg.setName("0");
        deleteConfirmBg.setSize(deleteConfirmUi.getWidth(), deleteConfirmUi.getHeight());
        deleteConfirmBg.setPosition(0, 0);
        deleteConfirmBg.addListener(this);

        Image deleteYes = new Image(skin.getDrawable("yes_up"));
        deleteYes.setName("" + selectionDeleteConfirmIndex);
        deleteYes.setSize(btnSize, btnSize);
        deleteYes.setPosition(pad, pad);
        deleteYes.addListener(this);

        Image deleteCancel = new Image(skin.getDrawable("close_up"));
        deleteCancel.setName("" + selectionDeleteCancel);
        deleteCancel.setSize(btnSize, btnSize);
        deleteCancel.setPosition(deleteYes.getRight() + pad, deleteYes.getY());
        deleteCancel.addListener(this);

        deleteConfirmUi.addActor(deleteConfirmBg);
        deleteConfirmUi.addActor(deleteYes);
        deleteConfirmUi.addActor(deleteCancel);


        //COPY OPTION UI
        copyOptionUi = new GroupEx(false);
        copyOptionUi.setSize(300, 160);
        // Same pattern as the delete pop-out: the panel's bottom is 31 - 20 = 11, so it spans 11
        // to 171 and is centred on the copy button.
        copyOptionUi.setPosition(0, selectCopyBtn.getY()  - 20f);

        Image copyOptionuiBg = new Image(skin.getDrawable("right_side_menu_bg"));
        copyOptionuiBg.setName("0");
        copyOptionuiBg.setSize(copyOptionUi.getWidth(), copyOptionUi.getHeight());
        copyOptionuiBg.setPosition(0, 0);
        copyOptionuiBg.addListener(this);

        float condy = pad;

        Image cutButton = new Image(skin.getDrawable("cut_icon"));
        cutButton.setName("" + cutConfirmIndex);
        cutButton.setSize(btnSize, btnSize);
        cutButton.setPosition(condy, condy);
        cutButton.addListener(this);

        Image copyButton = new Image(skin.getDrawable("copy_icon"));
        copyButton.setName("" + copyConfirmIndex);
        copyButton.setSize(btnSize, btnSize);
        copyButton.setPosition(cutButton.getRight() + condy, cutButton.getY());
        copyButton.addListener(this);

        copyOptionUi.addActor(copyOptionuiBg);
        copyOptionUi.addActor(cutButton);
        copyOptionUi.addActor(copyButton);

        Image copyConfirmBg = new Image(skin.getDrawable("right_side_menu_bg"));
        copyConfirmBg.setName("0");
        copyConfirmBg.setSize(deleteConfirmUi.getWidth(), deleteConfirmUi.getHeight());
        copyConfirmBg.setPosition(0, 0);
        copyConfirmBg.addListener(this);


        // Both pop-outs are added before the background, so they draw behind it. At x = 0 the part
        // not covered by the 180 px background lies past the right screen edge while the panel is
        // shown.
        selectionUi.addActor(deleteConfirmUi);
        selectionUi.addActor(copyOptionUi);
        // Neither pop-out is visible at first. Only showSelectionDeleteConfirmUi and
        // showCopyOptionUi set them visible while sliding them left.
        selectionUi.addActor(selectionUiBg);
        selectionUi.addActor(valueLabel);
        selectionUi.addActor(powerLabel);
        selectionUi.addActor(deleteSel);
        selectionUi.addActor(statBtn);
        selectionUi.addActor(producedItemSlot);
        selectionUi.addActor(upgradeCostLabel);
        selectionUi.addActor(upgradeBtn);
        selectionUi.addActor(selectCopyBtn);
        GroupEx.refactorTouchable(selectionUi);


        //COPY UI
        copyUi = new GroupEx();
        copyUi.setSize(180, 822);
        // Align.left puts the left edge at the world width (off screen) and centres the 822 px
        // panel vertically.
        copyUi.setPosition(viewport.getWorldWidth(), viewport.getWorldHeight() / 2f, Align.left);

        Image copyUiBg = new Image(skin.getDrawable("right_side_menu_bg_with_title"));
        copyUiBg.setName("0");
        copyUiBg.setSize(copyUi.getWidth(), copyUi.getHeight());
        copyUiBg.setPosition(0, 0);
        copyUiBg.addListener(this);

        Label copyTitleLabel = new Label("PASTE", skin);
        copyTitleLabel.setSize(copyUiBg.getWidth() - 11, 70);
        copyTitleLabel.setPosition(11, copyUiBg.getTop() - 11, Align.topLeft);
        copyTitleLabel.setAlignment(Align.center);
        copyTitleLabel.setFontScale(0.8f);
        copyTitleLabel.setTouchable(Touchable.disabled);

        copyCost = new NumberLabel("0", skin);
        copyCost.setTouchable(Touchable.disabled);
        copyCost.setFontScale(0.6f);
        copyCost.setSize(copyUi.getWidth(), 20);
        copyCost.setPosition(0, copyTitleLabel.getY() - 10, Align.topLeft);
        copyCost.setAlignment(Align.center);
        copyCost.setColor(Ui.moneyColor);

        Image pasteCommitButton = new Image(skin.getDrawable("yes_up"));
        pasteCommitButton.setSize(btnSize, btnSize);
        pasteCommitButton.setName("" + pasteCommitIndex);
        // The title's bottom is 811 - 70 = 741, the cost label spans 711 to 731, and this button's
        // top is 701.
        pasteCommitButton.setPosition(xx, copyCost.getY() - 10, Align.topLeft);
        pasteCommitButton.addListener(this);

        Image pasteCancelButton = new Image(skin.getDrawable("close_up"));
        pasteCancelButton.setName("" + pasteCancelIndex);
        pasteCancelButton.setSize(btnSize, btnSize);
        pasteCancelButton.setPosition(xx, pasteCommitButton.getY() - pad, Align.topLeft);
        pasteCancelButton.addListener(this);

        copyRotateBtn = new Image(skin.getDrawable("rotate_clockwise_icon"));
        copyRotateBtn.setName("" + pasteRotateIndex);
        copyRotateBtn.setSize(btnSize, btnSize);
        // Unlike its neighbours, this button uses bottom-left positioning. The cancel button's
        // bottom is 561 - 120 - 20 = 441, so the rotate button's bottom is 441 - 140 = 301, which
        // still leaves a 20 px gap.
        copyRotateBtn.setPosition(xx, pasteCancelButton.getY() - copyRotateBtn.getHeight() - pad);
        copyRotateBtn.addListener(this);
        copyRotateBtn.setOrigin(Align.center);

        copyFlipHorBtn = new Image(skin.getDrawable("line_flip_flow_right"));
        copyFlipHorBtn.setName("" + pasteFlipHorIndex);
        copyFlipHorBtn.setSize(btnSize, btnSize);
        copyFlipHorBtn.setPosition(xx, copyRotateBtn.getY() - pad, Align.topLeft);
        copyFlipHorBtn.addListener(this);
        copyFlipHorBtn.setOrigin(Align.center);

        copyFlipVerBtn = new Image(skin.getDrawable("line_flip_flow_down"));
        copyFlipVerBtn.setName("" + pasteFlipVerIndex);
        copyFlipVerBtn.setSize(btnSize, btnSize);
        copyFlipVerBtn.setPosition(xx, copyFlipHorBtn.getY() - pad, Align.topLeft);
        copyFlipVerBtn.addListener(this);
        copyFlipVerBtn.setOrigin(Align.center);

        copyUi.addActor(copyUiBg);
        copyUi.addActor(copyTitleLabel);
        copyUi.addActor(copyCost);
        copyUi.addActor(pasteCommitButton);
        copyUi.addActor(pasteCancelButton);
        copyUi.addActor(copyRotateBtn);
        copyUi.addActor(copyFlipHorBtn);
        copyUi.addActor(copyFlipVerBtn);
        GroupEx.refactorTouchable(copyUi);


        // Only groupEx is put on the stage. The panels join it (or the current container) when a
        // show method adds them.
        ui.stage.addActor(groupEx);
    }


    @Override
    public void clicked(InputEvent event, float x, float y) {
        // clicked sets clickable to false on entry and each processAction case sets it back to
        // true. A click that arrives in between is ignored.
        if(clickable) {
            clickable = false;
            Actor actor = event.getListenerActor();
            // Every actor with this listener must have an integer name, or parseInt throws a
            // NumberFormatException.
            int action = Integer.parseInt(actor.getName());
            // No sound for backgrounds, or for actors whose alpha is below 1, such as the item
            // slot drawn at 0.5 when the selection has no converter.
            if(action != 0 && actor.getColor().a >= 1f) sound.click();

            // clickable is left false on this path and nothing here restores it.
            if(action > 100) {
                Ui.clickProcess(actor, this, action);
                return;
            }

            processAction(action);
        }
    }


    @Override
    public void show() {

    }


    @Override
    public void processAction(int action) {
        switch (action) {
            // The background click only re-enables input.
            case 0: {
                clickable = true;
                break;
            }

            case copyConfirmIndex: {
                // The flag passed to copySelection is false for copy and true for cut.
                world.editModeBuilder.copyHandler.copySelection(false);


                clickable = true;
                break;
            }


            case cutConfirmIndex: {
                world.editModeBuilder.copyHandler.copySelection(true);


                clickable = true;
                break;
            }


            // Toggles the copy pop-out, which also closes the delete pop-out if that is open.
            case selectionCopyIndex: {
                showCopyOptionUi(!copyOptionVisible);
                Ui.clickAnim(selectCopyBtn);

                clickable = true;
                break;
            }


            case editCommitIndex: {
                // The commit panel is not hidden here; this class only reacts to later show calls.
                world.editModeBuilder.lineDrawHandler.commitEditMode();


                clickable = true;
                break;
            }


            case editCancelIndex: {
                world.editModeBuilder.cancelEditMode();



                clickable = true;
                break;
            }


            case pasteCommitIndex: {
                world.editModeBuilder.copyHandler.commitBuild();



                clickable = true;
                break;
            }


            case pasteCancelIndex: {
                world.editModeBuilder.copyHandler.cancel();



                clickable = true;
                break;
            }



            case pasteRotateIndex: {
                world.editModeBuilder.copyHandler.rotate();
                Ui.clickAnim(copyRotateBtn);

                clickable = true;
                break;
            }


            case pasteFlipHorIndex: {
                world.editModeBuilder.copyHandler.flipHor();
                Ui.clickAnim(copyFlipHorBtn);

                clickable = true;
                break;
            }


            case pasteFlipVerIndex: {
                world.editModeBuilder.copyHandler.flipVer();
                Ui.clickAnim(copyFlipVerBtn);

                clickable = true;
                break;
            }


            case lineDeleteIndex:
            case linePlusIndex:
            case lineMinusIndex:
            case lineRotateIndex:
            case lineFlowIndex:
            case lineAlternateIndex: {
                // Any other value falls through to lineDelete.
                Image clicked = action == linePlusIndex ? linePlus : action == lineMinusIndex ? lineMinus : action == lineRotateIndex ? lineRotateBtn :
                action == lineFlowIndex ? lineFlipBtn : action == lineAlternateIndex ? lineAlter : lineDelete;

                // The button only animates when the handler returns true, so a rejected action
                // gives no visual feedback.
                if(world.editModeBuilder.lineDrawHandler.handleButtonEvent(action))
                    Ui.clickAnim(clicked);
                clickable = true;
                break;
            }

            case selectionDeleteCancel: {
                showSelectionDeleteConfirmUi(false);
                clickable = true;
                break;
            }

            case selectionDeleteConfirmIndex: {
                world.editModeBuilder.selectionHandler.deleteSelection();
                // hideSelectionUi also slides back the delete pop-out that holds the confirm
                // button.
                hideSelectionUi();

                clickable = true;
                break;
            }

            case activeStatChangeIndex: {
                // When the selection is not switchable, the click is swallowed and the local state
                // stays unchanged. Otherwise onStat is flipped first and the new value is sent to
                // the handler and reflected in the icon.
                if(isSwitchable) {
                    onStat = !onStat;
                    world.editModeBuilder.selectionHandler.changeOnStat(onStat);
                    statBtn.setDrawable(skin.getDrawable(onStat ? "switch_on" : "switch_off"));
                    Ui.clickAnim(statBtn);
                }

                clickable = true;
                break;
            }

            case producedItemIndex: {
                SelectionHandler handler = world.editModeBuilder.selectionHandler;
                // The menu reports back through itemSelected or selectionCanceled on this object.
                ui.itemSelectionUi.openSelectionMenu(this, ItemSelectionUi.buildingAvailability, handler.sameType, handler.sameModule, handler.sameItemType);
                clickable = true;
                break;
            }

            case upgradeIndex: {
                // The button animates only when upgradeSelectedBlocks returns true.
                if(world.editModeBuilder.selectionHandler.upgradeSelectedBlocks())
                    Ui.clickAnim(upgradeBtn);
                clickable = true;
                break;
            }

            case selectedDeleteIndex: {
                showSelectionDeleteConfirmUi(!selectDeleteVisible);
                Ui.clickAnim(deleteSel);

                clickable = true;
                break;
            }
        }
    }


    @Override
    public void hide(int action) {

    }


    @Override
    public void reset() {
        // Panels are removed and moved back to their hidden positions without animation, so the
        // next show call slides them in from off screen again. isSwitchable, onStat and container
        // keep their values.
        groupEx.setTouchable(Touchable.childrenOnly);
        clickable = false;
        // Removes every panel from groupEx at once, including panels still mid-animation.
        groupEx.clear();

        // These are the same off-screen positions prepare gave them. selectionUi only needs x,
        // because showSelectionUi sets its full position when showing it.
        editModeUi.setY(viewport.getWorldHeight());
        confirmBuildUi.setX(viewport.getWorldWidth());
        selectionUi.setX(viewport.getWorldWidth());
        deleteConfirmUi.setVisible(false);
        deleteConfirmUi.setX(0);
        copyOptionUi.setVisible(false);
        copyOptionUi.setX(0);
        copyUi.setX(viewport.getWorldWidth());

        editUiVisible = false;
        confirmEditVisible = false;
        selectionUiVisible = false;
        selectDeleteVisible = false;
        copyOptionVisible = false;
    }


    /**
     * Refreshes the count, the rotate icon and the flow icon for the given line without changing
     * any visibility.
     */
    public void updateSelectedLineInfo(final LineDrawHandler.LineBlock block) {
        // rotIndex selects the axis row and flipIndex the direction column of flipLineDrawables.
        int rotIndex = block.lineDirection.inLine ? 0 : 1;
        int flipIndex = 1;

        if(block.itemDirection.flow) {
            flipIndex = 0;
        }

        lineCountLabel.setText(block.count);
        lineRotateBtn.setDrawable(rotateLineDrawables[rotIndex]);

        // For types 32 and 64 both the axis and the direction are swapped. For example, inLine
        // with flow gives rotIndex 0 and flipIndex 0, which normally shows [0][0] (right) but here
        // shows [1][1] (down).
        if(block.type == 32 || block.type == 64) {
            lineFlipBtn.setDrawable(flipLineDrawables[rotIndex ^ 1][flipIndex == 1 ? 0 : 1]);
            return;
        }

        lineFlipBtn.setDrawable(flipLineDrawables[rotIndex][flipIndex]);
    }


    public void showLineEditUi(final LineDrawHandler.LineBlock block) {
        // A null block hides the bar. A non-null block shows or refreshes it.
        boolean visible = block != null;

        // Line editing and the selection panel share the right edge, so the selection panel is
        // closed and the BUILD panel opened in its place.
        if(visible && selectionUiVisible) hideSelectionUi();
        if(visible && !confirmEditVisible) showEditCommitUi(true);

        clickable = true;

        if(visible) {
            // The flow button is enabled only for types 4, 32 and 64, and the alternate button
            // only for 32 and 64.
            Ui.setColor(lineFlipBtn, block.type == 4 || block.type == 32 || block.type == 64);
            Ui.setColor(lineAlter, block.type == 32 || block.type == 64);
            updateSelectedLineInfo(block);

            // Content is refreshed above on every call, but the slide-in runs only when the bar
            // was hidden.
            if(editUiVisible) return;
            editUiVisible = true;

            // Clearing first stops a pending slide-out from running its removeActor after the bar
            // has been re-added.
            editModeUi.clearActions();
            container.addActor(editModeUi);
            editModeUi.addAction(Actions.moveTo(editModeUi.getX(), viewport.getWorldHeight() - editModeUi.getHeight(), 0.2f));
            return;
        }

        // Hiding the bar leaves the BUILD panel in place.
        if(!editUiVisible) return;
        editUiVisible = false;

        editModeUi.clearActions();
        // The bar slides back above the top edge and is removed from its parent only once the move
        // finishes.
        editModeUi.addAction(Actions.sequence(Actions.moveTo(editModeUi.getX(), viewport.getWorldHeight(), 0.2f), Actions.removeActor()));
    }


    public void showEditCommitUi(final boolean visible) {
        // Opening the BUILD panel closes the selection panel, which occupies the same right edge.
        if(visible && selectionUiVisible) hideSelectionUi();

        if(visible) {
            if(confirmEditVisible) return;
            confirmEditVisible = true;

            container.addActor(confirmBuildUi);
            confirmBuildUi.clearActions();
            // Slides in until the panel's right edge meets the world width.
            confirmBuildUi.addAction(Actions.moveTo(viewport.getWorldWidth() - confirmBuildUi.getWidth(), confirmBuildUi.getY(), 0.2f));
            return;
        }

        if(!confirmEditVisible) return;
        confirmEditVisible = false;

        confirmBuildUi.clearActions();
        confirmBuildUi.addAction(Actions.sequence(Actions.moveTo(viewport.getWorldWidth(), confirmBuildUi.getY(), 0.2f), Actions.removeActor()));
    }


    public void hideSelectionUi() {
        // Both pop-outs are closed first, even when the panel itself is already hidden.
        if(selectDeleteVisible) showSelectionDeleteConfirmUi(false);
        if(copyOptionVisible) showCopyOptionUi(false);
        if(!selectionUiVisible) return;
        selectionUiVisible = false;

        selectionUi.clearActions();
        selectionUi.addAction(Actions.sequence(Actions.moveTo(viewport.getWorldWidth(), selectionUi.getY(), 0.2f), Actions.removeActor()));
    }


    public void showSelectionUi(final boolean switchable, final boolean statOn, final int upgradeCost, final int upgradeLvL,
                                final int cost, final int powerSecond, final int itemConverterType, final int itemType) {
        clickable = true;
        isSwitchable = switchable;
        onStat = statOn;

        Ui.setColor(statBtn, switchable);
        statBtn.setDrawable(skin.getDrawable(statOn ? "switch_on" : "switch_off"));
        Ui.setColor(upgradeBtn, upgradeCost > 0);
        // upgradeLvL is used directly as an array index, so it must be within the length of
        // ui.overlay.upgradeDrawables.
        upgradeBtn.setDrawable(ui.overlay.upgradeDrawables[upgradeLvL]);

        valueLabel.updateNumber(cost);
        powerLabel.setText(TextFormat.getPowerSecond(powerSecond));
        upgradeCostLabel.updateNumber(upgradeCost);

        // Switch, upgrade, cost and power values refresh on every call. The item slot and the
        // slide-in below only run when the panel was hidden, so the produced item shown is the one
        // from when the panel opened or from itemSelected.
        if(selectionUiVisible) return;
        selectionUiVisible = true;

        // The slot accepts clicks and is fully opaque only when itemConverterType is positive.
        // Otherwise it is dimmed to half alpha, which also silences its click sound.
        producedItemSlot.setTouchable(itemConverterType > 0 ? Touchable.enabled : Touchable.disabled);

        producedItemSlot.getColor().a = itemConverterType > 0 ? 1f : 0.5f;
        final ItemType type = ItemHandler.getItemType(itemType);
        producedItemSlot.setItemDrawable(type == null ? null : type.drawable);

        container.addActor(selectionUi);
        // Resetting the position before the move makes every opening start from off screen, even
        // if an earlier slide-out was interrupted.
        selectionUi.setPosition(viewport.getWorldWidth(), viewport.getWorldHeight() / 2f, Align.left);

        selectionUi.clearActions();
        selectionUi.addAction(Actions.moveTo(viewport.getWorldWidth() - selectionUi.getWidth(), selectionUi.getY(), 0.2f));
    }


    private void showSelectionDeleteConfirmUi(final boolean visible) {
        // Returning early on an unchanged state keeps repeated toggles from restarting the
        // animation.
        if(selectDeleteVisible == visible) return;
        selectDeleteVisible = visible;

        if(visible) {
            if(copyOptionVisible)
                showCopyOptionUi(false);

            deleteConfirmUi.clearActions();
            deleteConfirmUi.setVisible(true);

            // The pop-out moves to x = -300 + 20 = -280, so it sticks out 280 px to the left of
            // the panel while 20 px stays tucked behind the background.
            deleteConfirmUi.addAction(Actions.moveTo(-deleteConfirmUi.getWidth() + 20, deleteConfirmUi.getY(), 0.2f));
            return;
        }

        deleteConfirmUi.clearActions();
        // The pop-out is hidden only after it is back at x = 0 behind the background.
        deleteConfirmUi.addAction(Actions.sequence(Actions.moveTo(0, deleteConfirmUi.getY(), 0.2f), Actions.visible(false)));
    }


    private void showCopyOptionUi(final boolean visible) {
        // The copy and delete pop-outs share the panel's left side, so opening either one closes
        // the other.
        if(copyOptionVisible == visible) return;
        copyOptionVisible = visible;

        if(visible) {
            if(selectDeleteVisible)
                showSelectionDeleteConfirmUi(false);

            copyOptionUi.clearActions();
            copyOptionUi.setVisible(true);

            copyOptionUi.addAction(Actions.moveTo(-copyOptionUi.getWidth() + 20, copyOptionUi.getY(), 0.2f));
            return;
        }

        copyOptionUi.clearActions();
        copyOptionUi.addAction(Actions.sequence(Actions.moveTo(0, copyOptionUi.getY(), 0.2f), Actions.visible(false)));
    }


    /**
     * No flag is kept here, so every call with visible true re-adds the panel, restarts the
     * slide-in and refreshes the cost.
     */
    public void showCopyCommitUi(final boolean visible, final int cost) {
        if(visible) {
            container.addActor(copyUi);
            copyUi.clearActions();
            copyUi.addAction(Actions.moveTo(viewport.getWorldWidth() - copyUi.getWidth(), copyUi.getY(), 0.2f));
            copyCost.updateNumber(cost);
        }

        else {
            copyUi.clearActions();
            copyUi.addAction(Actions.sequence(Actions.moveTo(viewport.getWorldWidth(), copyUi.getY(), 0.2f),
                    Actions.removeActor()));
        }
    }


    /**
     * Passing null restores the default groupEx.
     */
    public void setContainer(GroupEx groupEx) {
        if(groupEx == null)
            container = this.groupEx;
        else container = groupEx;
    }


    @Override
    public void itemSelected(int id, boolean categorySelect, int itemType) {
        // The handler is updated first, and then the slot shows the chosen item's drawable, or
        // none if ItemHandler has no type for the id.
        world.editModeBuilder.selectionHandler.changeItemType(itemType);

        final ItemType type = ItemHandler.getItemType(itemType);
        producedItemSlot.setItemDrawable(type == null ? null : type.drawable);
    }



    @Override
    public void selectionCanceled() {

    }
}
