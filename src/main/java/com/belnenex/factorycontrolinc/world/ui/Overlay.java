/*
 * Builds and runs the in-game overlay. It has a top bar with money, trade-point and reward
 * counters, a left column of menu icons, and a bottom bar of building slots with a pop-up module
 * picker. It also has a draggable four-way direction pad with delete, upgrade and clear buttons,
 * and a final-task banner with a timer that is created on first use. prepare() creates the
 * permanent actors and attaches them in one group to the stage. Most buttons carry a numeric name
 * and share one click listener, which parses that name and hands it to processAction; building
 * slots instead use this class as listener and carry type-module names that go to world.builder.
 * Handlers clear the inherited clickable flag and the chosen action sets it back to true, and
 * setData must bind selectedBuildingsModule before moduleSelected writes to it.
 */
package com.belnenex.factorycontrolinc.world.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.ClickListenerX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.NumberLabel;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.entities.items.BuildingType;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.AreaExpandIcon;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemSlotImage;
import com.belnenex.factorycontrolinc.world.ui.layouts.PowerIcon;
import com.belnenex.factorycontrolinc.world.ui.layouts.ResearchCenterIcon;
import com.belnenex.factorycontrolinc.world.ui.layouts.ShopIcon;
import com.belnenex.factorycontrolinc.world.ui.layouts.SimpleProgressBar;
import com.belnenex.factorycontrolinc.world.ui.layouts.StorageIcon;
import com.belnenex.factorycontrolinc.world.ui.layouts.TradingCenterIcon;
import com.belnenex.factorycontrolinc.world.ui.popups.FinalTaskUi;
import com.belnenex.factorycontrolinc.world.values.DifficultiesValues;

public final class Overlay extends UIX {

    /**
     * Each index is stored in an actor's name as a decimal string and parsed back by the shared
     * click listener, so the values must stay distinct from one another and from 0, which that
     * listener treats as a background tap that does nothing.
     */
    public static final short menuSelectedIndex = 10;
    private static final short objBtnIndex = 7;
    private static final short rankBtnIndex = 6;
    private static final short finalTaskIndex = 8;
    private static final short powerMenuIndex = 11;
    private static final short bankMenuIndex = 12;
    public static final short researchMenuIndex = 13;
    public static final short storageMenuIndex = 14;
    public static final short shopMenuIndex = 15;
    public static final short tradingMenuIndex = 16;
    private static final short areaMenuIndex = 17;
    /**
     * The three module indices map to module numbers by subtracting moduleZeroIndex, so 21, 22 and
     * 23 become modules 0, 1 and 2; they must stay consecutive.
     */
    private static final short moduleZeroIndex = 21;
    private static final short moduleOneIndex = 22;
    private static final short moduleTwoIndex = 23;
    /**
     * The four direction indices must stay consecutive and in the same order as the directions
     * array, because processAction subtracts forwardIndex to get the array slot; for example 33 -
     * 31 = 2 selects the backward arrow.
     */
    private static final int forwardIndex = 31;
    private static final int upwardIndex = 32;
    private static final int backwardIndex = 33;
    private static final int downwardIndex = 34;
    private static final int deleteIndex = 35;
    private static final int upgradeIndex = 36;
    private static final int clearIndex = 37;
    private static final int copyIndex = 38;

    /**
     * Indexed by module number in setSelectedBuilding to color the price label, so it needs one
     * entry per module a slot can show; the picker offers at most three.
     */
    public static final Color[] nameColor = new Color[]{
            new Color(0.9f, 0.8f, 0.28f, 1f),
            new Color(0.79f, 0.89f, 0.07f, 1f),
            new Color(0.17f, 0.61f, 0.87f, 1f)
    };
    /**
     * updateUpgradeBtn indexes this array with a level, so valid levels are 0 to 2.
     */
    public Drawable[] upgradeDrawables;
    public Label fpsCounter;
    public Image copyBtn;
    public Image tpBg;
    public ShopIcon shopMenu;
    public TradingCenterIcon tradingMenu;
    public AreaExpandIcon areaMenu;
    public GroupEx directionUi;
    public Image[] directions;
    public StorageIcon storageMenu;
    public ResearchCenterIcon researchMenu;
    public GroupEx finalTaskGroup;
    public GroupEx taskTimerGroup;
    public PowerIcon powerMenu;

    /**
     * The three picker slots; slot i always stands for module i of the pressed building, and
     * showSelectionModuleUi only shows or hides and repositions them.
     */
    private ItemSlotImage[] selectionSlots;
    /**
     * Bound by setData to the same array as WorldData.uiSelectedBuildings, so the writes in
     * moduleSelected land in the world data; entry i is the chosen module of buildingSlots[i].
     */
    private int[] selectedBuildingsModule;

    private Image hBg;
    /**
     * Deselect slot named 0-0, so a tap passes building type 0 to selectBuilding and
     * setSelectedBuilding skips the price label for it.
     */
    private ItemSlotImage none;
    private Image selectedBuilding;

    private Image menuSelected;
    /**
     * Invisible hit area laid over the selected menu icon; because it is added after the icons it
     * catches the next tap there and sends menuSelectedIndex, which closes the open menu instead
     * of reopening it.
     */
    private Actor menuOverlay;
    private Image moneyIcon;
    private NumberLabel moneyLabel;
    private Label moneyAddOn;
    private NumberLabel tpLabel;
    private Image tpIcon;
    private Label tpAddOn;

    private Label buildingPrice;

    private GroupEx moduleSelectionGroup;
    private Image selectionBg;
    /**
     * Armed when a building slot is pressed and cleared once an upward drag opens the picker, so
     * one drag opens it at most once.
     */
    private boolean touchDown;
    private Image rewardIcon;
    private NumberLabel rewardLabel;
    private Drawable rewardIconDrawable;
    private Image taskTimerIcon;
    private Label finalTaskTimer;
    private Label finalTaskTitle;
    private SimpleProgressBar finalTaskProgress;
    private Image finalTaskIndicator;
    private Drawable rewardIconCollectDrawable;
    private ClickListenerX clickListener;
    /**
     * True from showSelectionModuleUi until hideSelectionModuleUi, set at once rather than when
     * the animation ends, so a click during the slide does not hide it a second time.
     */
    private boolean selectionOpen;
    private Drawable[] directionsSelectedDrawables;
    private Drawable[] directionsDrawable;
    /**
     * reset sets this to -1, which matches no arrow index, so the next setDirection call redraws
     * the arrows.
     */
    private int lastDirectionIndex;

    /**
     * The slot last highlighted, or none; moduleSelected changes this slot's module and
     * setSelectedBuilding(int) compares it with none.
     */
    private Actor lastActor;
    private Image deleteBtn;
    private Image upgradeBtn;
    private Image clearBtn;
    public ItemSlotImage[] buildingSlots;

    /**
     * Building type for each slot in ItemHandler.buildings order, used to rebuild slot names as
     * type-module.
     */
    private int buildingsType[];
    private GroupEx buildingSlotsGroup;
    private Image bankMenu;

    Overlay(GameWorld world, UiHandler ui) {
        super(world, ui);
        loaded();
    }

    @Override
    public void prepare() {
        // The root group is created first because every later block adds into it; it is only
        // attached to the stage at the end, after which input is enabled.
        groupEx = new GroupEx();

        // One listener for all numbered buttons. Its own touchDown flag is separate from the outer
        // field and only tracks presses on the module picker, so a downward swipe there can close
        // it.
        clickListener = new ClickListenerX() {
            boolean touchDown;

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                super.touchDragged(event, x, y, pointer);
                // getTouchDownY() minus y is positive when the finger moved down; a press at y =
                // 300 dragged to y = 190 gives 110, which passes the 100 threshold and hides the
                // picker once.
                if (touchDown && getTouchDownY() - y >= 100) { // hide
                    if (moduleSelectionGroup.isVisible()) {
                        hideSelectionModuleUi();
                    }
                    touchDown = false;
                }
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (super.touchDown(event, x, y, pointer, button)) {
                    Actor listenerActor = event.getListenerActor();
                    // Only presses on one of the three picker slots or its background arm the
                    // swipe-to-close gesture; presses elsewhere still return true so click
                    // tracking goes on.
                    if (moduleSelectionGroup.isVisible()) {
                        boolean found = false;
                        for (int i = 0; i < 3; i++) {
                            if (selectionSlots[i] == listenerActor) {
                                found = true;
                                break;
                            }
                        }
                        if (listenerActor == selectionBg) {
                            found = true;
                        }
                        if (found) {
                            touchDown = true;
                        }
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The check on clickable drops taps while an earlier action is still running. Name
                // 0 marks backgrounds that swallow taps with no sound and no action, and it
                // returns before clickable is cleared. Parsing relies on every actor with this
                // listener having a numeric name.
                if (clickable) {
                    String name = event.getListenerActor().getName();
                    int index = Integer.parseInt(name);
                    if (index == 0) {
                        return;
                    }
                    clickable = false;
                    sound.click();
                    processAction(index);
                }
            }
        };


        // top bar
        upgradeDrawables = new Drawable[]{skin.getDrawable("upgrade_0"), skin.getDrawable("upgrade_1"),
                skin.getDrawable("upgrade_2")};

        copyBtn = new Image(skin.getDrawable("copy_icon"));
        copyBtn.setName(copyIndex + "");
        copyBtn.setSize(80, 80);
        copyBtn.setPosition(viewport.getWorldWidth() - 10, viewport.getWorldHeight() - 80, Align.topRight);
        copyBtn.addListener(clickListener);
        copyBtn.setVisible(false);
        copyBtn.setOrigin(Align.center);

        Image topBar = new Image(skin.getDrawable("top_menu_bg"));
        topBar.setSize(320, 62);
        // Anchored by its top-right corner 60 units in from the right edge; the trade-point and
        // objective buttons then chain leftwards from its x with 5-unit gaps.
        topBar.setPosition(viewport.getWorldWidth() - 60, viewport.getWorldHeight(), Align.topRight);

        moneyIcon = new Image(skin.getDrawable("money_icon"));
        // Icons are 21 units shorter than the 62-high bar, so 41 high, with width scaled to keep
        // the drawable's aspect ratio; a 50 by 40 drawable becomes about 51.25 by 41.
        float height = topBar.getHeight() - 21;
        moneyIcon.setSize(height * moneyIcon.getWidth() / moneyIcon.getHeight(), height);
        moneyIcon.setPosition(topBar.getRight() - 16, topBar.getY() + 16, Align.bottomRight);
        moneyIcon.setOrigin(Align.center);

        moneyLabel = new NumberLabel("0", ui.defaultStyle);
        // The money label fills the space from the bar's left edge to the icon, less 21 units, and
        // right-aligns the number against the icon.
        moneyLabel.setSize(moneyIcon.getX() - topBar.getX() - 21, height);
        moneyLabel.setPosition(moneyIcon.getX() - 5, moneyIcon.getY(), Align.bottomRight);
        moneyLabel.setAlignment(Align.right);

        moneyAddOn = new Label("0", ui.defaultStyle);
        moneyAddOn.setFontScale(0.9f);
        moneyAddOn.setSize(200, 40);
        moneyAddOn.setAlignment(Align.right);

        Image tpBtnBg = new Image(skin.getDrawable("top_menu_bg"));
        // Named rankBtnIndex, so tapping the trade-point box opens ui.rankUi through
        // processAction.
        tpBtnBg.setName(rankBtnIndex + "");
        tpBtnBg.setSize(270, topBar.getHeight());
        tpBtnBg.setPosition(topBar.getX() - 5, topBar.getY(), Align.bottomRight);
        tpBtnBg.addListener(clickListener);
        this.tpBg = tpBtnBg;
        tpIcon = new Image(skin.getDrawable("trade_point_icon"));
        tpIcon.setSize(height * tpIcon.getWidth() / tpIcon.getHeight(), height);
        tpIcon.setPosition(tpBtnBg.getRight() - 16, moneyIcon.getY(), Align.bottomRight);
        tpIcon.setOrigin(Align.center);
        tpLabel = new NumberLabel("0", skin);
        tpLabel.setSize(200, height);
        tpLabel.setColor(Color.SKY);
        tpLabel.setPosition(tpIcon.getX() - 5, tpIcon.getY(), Align.bottomRight);
        tpLabel.setAlignment(Align.right);

        tpAddOn = new NumberLabel("1", skin);
        tpAddOn.setSize(200, 40);
        tpAddOn.setPosition(tpLabel.getRight(), tpLabel.getY() - 20, Align.topRight);
        tpAddOn.setAlignment(Align.right);
        tpAddOn.setFontScale(0.9f);

        Image objBtnBg = new Image(skin.getDrawable("top_menu_bg"));
        // Named objBtnIndex, so tapping the reward box opens ui.rewardUi.
        objBtnBg.setName(objBtnIndex + "");
        objBtnBg.setSize(140, topBar.getHeight());
        objBtnBg.setPosition(tpBtnBg.getX() - 5, topBar.getY(), Align.bottomRight);
        objBtnBg.addListener(clickListener);

        // updateRewardIcon switches between these two drawables depending on whether a reward is
        // being collected.
        rewardIconDrawable = skin.getDrawable("obj_icon");
        rewardIconCollectDrawable = skin.getDrawable("obj_icon_collect");
        rewardIcon = new Image(rewardIconDrawable);
        rewardIcon.setSize(height * rewardIcon.getWidth() / rewardIcon.getHeight(), height);
        rewardIcon.setPosition(objBtnBg.getRight() - 16, moneyIcon.getY(), Align.bottomRight);
        rewardIcon.setOrigin(Align.center);
        rewardLabel = new NumberLabel("0", skin);
        rewardLabel.setSize(80, height);
        rewardLabel.setColor(Color.YELLOW);
        rewardLabel.setPosition(rewardIcon.getX() - 5, rewardIcon.getY(), Align.bottomRight);
        rewardLabel.setAlignment(Align.right);

        // Sits at the bottom right; setFps writes the formatted game time on its first line and
        // the frame and update rates on its second.
        fpsCounter = new Label("60", skin);
        fpsCounter.setSize(300, 100);
        fpsCounter.setAlignment(Align.right);
        fpsCounter.setPosition(viewport.getWorldWidth() - fpsCounter.getWidth() - 50, 0);
        fpsCounter.setFontScale(0.5f);


        // With a left inset, an extra background strip 11 units wider than the inset covers it and
        // the menu column shifts right by the inset. With no inset no strip is made and menuBgSafe
        // stays null, hence the null check when adding it.
        float leftSafeArea = world.handler.leftSafeArea;
        Image menuBgSafe = null;
        if (leftSafeArea > 0) {
            menuBgSafe = new Image(skin.getDrawable("left_menu_bg_safe"));
            menuBgSafe.setName(0 + "");
            menuBgSafe.setSize(11 + leftSafeArea, viewport.getWorldHeight());
            menuBgSafe.addListener(clickListener);
        }

        Image menuBg = new Image(skin.getDrawable("left_menu_bg"));
        menuBg.setName(0 + "");
        menuBg.setSize(141, viewport.getWorldHeight());
        menuBg.addListener(clickListener);
        menuBg.setPosition(leftSafeArea, 0);

        // Icons stack downward from the top: y starts one slot plus 14 below the top edge, where
        // the shadow sits, and each icon steps down by gap = 125. With a world height of 1080, y
        // starts at 946, power sits at 821 and bank at 696.
        float menuSlotSize = 120;
        float x = 5 + leftSafeArea;
        float y = viewport.getWorldHeight() - menuSlotSize - 14;

        Image menuBgShadoDown = new Image(skin.getDrawable("shadow_bottom"));
        menuBgShadoDown.setSize(menuBg.getWidth() - 11, 4);
        menuBgShadoDown.setPosition(leftSafeArea, y);

        float gap = menuSlotSize + 5;
        y -= gap;
        powerMenu = new PowerIcon(powerMenuIndex, skin, x, y, menuSlotSize, menuSlotSize);
        powerMenu.addListener(clickListener);

        bankMenu = new Image(skin.getDrawable("bank_icon"));
        bankMenu.setName(bankMenuIndex + "");
        bankMenu.setSize(menuSlotSize, menuSlotSize);
        // The y -= gap inside each setPosition call moves y and uses the new value, so the order
        // of these blocks is the order of the icons from top to bottom.
        bankMenu.setPosition(x, y -= gap);
        bankMenu.addListener(clickListener);

        researchMenu = new ResearchCenterIcon(skin);
        researchMenu.setName(researchMenuIndex + "");
        researchMenu.setSize(menuSlotSize, menuSlotSize);
        researchMenu.setPosition(x, y -= gap);
        researchMenu.addListener(clickListener);

        storageMenu = new StorageIcon(skin);
        storageMenu.setName(storageMenuIndex + "");
        storageMenu.setSize(menuSlotSize, menuSlotSize);
        storageMenu.setPosition(x, y -= gap);
        storageMenu.addListener(clickListener);

        shopMenu = new ShopIcon(skin, menuSlotSize, menuSlotSize, x, y -= gap);
        shopMenu.setName(shopMenuIndex + "");
        shopMenu.addListener(clickListener);

        tradingMenu = new TradingCenterIcon(skin, menuSlotSize, menuSlotSize, x, y -= gap);
        tradingMenu.setName(tradingMenuIndex + "");
        tradingMenu.addListener(clickListener);

        areaMenu = new AreaExpandIcon(skin);
        areaMenu.setName(areaMenuIndex + "");
        areaMenu.setSize(menuSlotSize, menuSlotSize);
        areaMenu.setPosition(x, y -= gap);
        areaMenu.addListener(clickListener);

        // Starts at the area icon and hidden; setSelectedMenuSlot moves it onto whichever menu
        // icon is opened.
        menuSelected = new Image(skin.getDrawable("selected_slot_overlay"));
        menuSelected.setSize(menuSlotSize, menuSlotSize);
        menuSelected.setPosition(areaMenu.getX(), areaMenu.getY());
        menuSelected.setVisible(false);

        menuOverlay = new Actor();
        menuOverlay.setName(menuSelectedIndex + "");
        menuOverlay.setSize(menuSlotSize, menuSlotSize);
        menuOverlay.setVisible(false);
        menuOverlay.addListener(clickListener);


        /** 패널 버튼 추가 */
        groupEx.addActor(copyBtn);
        groupEx.addActor(fpsCounter);
        groupEx.addActor(objBtnBg);
        groupEx.addActor(rewardIcon);
        groupEx.addActor(rewardLabel);
        groupEx.addActor(tpBtnBg);
        groupEx.addActor(tpIcon);
        groupEx.addActor(tpLabel);
        groupEx.addActor(tpAddOn);

        // Actors added later draw above earlier ones and get touches first, so the side menu group
        // draws over the trade and objective boxes but under the money bar and the left menu
        // column.
        groupEx.addActor(ui.leftMenuGroup);
        groupEx.addActor(topBar);
        groupEx.addActor(moneyIcon);
        groupEx.addActor(moneyLabel);
        groupEx.addActor(moneyAddOn);

        groupEx.addActor(menuBg);
        if (menuBgSafe != null) {
            groupEx.addActor(menuBgSafe);
        }

        groupEx.addActor(menuBgShadoDown);

        // The frame goes under the icons and menuOverlay over them, so the frame is visible behind
        // a selected icon while the overlay still catches taps on it.
        groupEx.addActor(menuSelected);
        groupEx.addActor(powerMenu);
        groupEx.addActor(bankMenu);
        groupEx.addActor(researchMenu);
        groupEx.addActor(storageMenu);
        groupEx.addActor(shopMenu);
        groupEx.addActor(tradingMenu);
        groupEx.addActor(areaMenu);
        groupEx.addActor(menuOverlay);


        /** 하단 패널 패널을 추가 */
        buildingsType = new int[ItemHandler.buildings.size];
        buildingSlotsGroup = new GroupEx();
        buildingSlots = new ItemSlotImage[ItemHandler.buildings.size];
        hBg = new Image(skin.getDrawable("bottom_menu_bg"));
        hBg.setName("0");
        // This first size and position are replaced by resetBuildingMenu, which fits the bar to
        // the buildings that are available.
        hBg.setSize(1200 + 260, 130);
        hBg.setPosition(viewport.getWorldWidth() / 2 - hBg.getWidth() / 2, 20);
        hBg.addListener(clickListener);
        hBg.getColor().a = 1;

        buildingSlotsGroup.addActor(hBg);

        // setup selection box ui
        moduleSelectionGroup = new GroupEx();
        // The picker belongs to buildingSlotsGroup, so it hides together with the building bar
        // when a side menu opens.
        moduleSelectionGroup.setWidth(140);
        moduleSelectionGroup.setVisible(false);
        selectionBg = new Image(skin.getDrawable("deal_slot_bg_s"));
        selectionBg.setName("0");

        selectionBg.setWidth(moduleSelectionGroup.getWidth());
        selectionBg.addListener(clickListener);
        selectionBg.setColor(0.8f, 0.8f, 0.8f, 1f);
        buildingPrice = new Label("", skin, "label_bg");
        buildingPrice.setSize(400, 76);
        buildingPrice.setPosition(0, hBg.getY() + hBg.getHeight() - 20);
        buildingPrice.setColor(0.9f, 0.8f, 0.28f, 1f);
        buildingPrice.setAlignment(Align.center);
        buildingPrice.setVisible(false);
        buildingPrice.setFontScale(0.7f);
        buildingSlotsGroup.addActor(buildingPrice);

        moduleSelectionGroup.addActor(selectionBg);

        short[] ids = {moduleZeroIndex, moduleOneIndex, moduleTwoIndex};
        selectionSlots = new ItemSlotImage[3];
        float selectionSlotSize = 100;
        // Centers the 100-wide slots in the 140-wide group: (140 - 100) / 2 = 20.
        float cxx = (moduleSelectionGroup.getWidth() - selectionSlotSize) / 2;
        // Built from index 2 down to 0 so module 0 is added last and draws on top; each slot's y
        // is only set when the picker opens.
        for (int i = 2; i >= 0; i--) {
            ItemSlotImage move = new ItemSlotImage(null);
            move.setName(ids[i] + "");
            move.setSize(selectionSlotSize, selectionSlotSize);
            move.addListener(clickListener);
            move.setX(cxx);
            selectionSlots[i] = move;
            moduleSelectionGroup.addActor(move);
        }

        buildingSlotsGroup.addActor(moduleSelectionGroup);
        float dx = hBg.getX() + 20;
        // Each slot starts on module 0 with the name type-0, and setData later replaces both with
        // the saved choice. These slots use this Overlay as listener, not clickListener, so their
        // taps reach clicked below and never processAction. Each slot advances x by 100 plus a 20
        // gap.
        for (int i = 0; i < ItemHandler.buildings.size; i++) {
            BuildingType building = ItemHandler.buildings.getValueAt(i);
            buildingsType[i] = building.type;
            ItemSlotImage empty = new ItemSlotImage(skin.getDrawable(building.modules[0].iconName));
            empty.setName(building.type + "-" + 0);
            empty.setPosition(dx, 14);
            empty.setSize(100, 100);
            empty.addListener(this);
            buildingSlots[i] = empty;
            dx += empty.getWidth() + 20;
            buildingSlotsGroup.addActor(empty);
        }

        // The deselect slot follows the last building slot and also uses this class as listener.
        none = new ItemSlotImage(skin.getDrawable("close_up"));

        none.setName(0 + "-" + 0);

        none.setSize(100, 100);
        none.setPosition(dx, 14);
        none.addListener(this);
        buildingSlotsGroup.addActor(none);

        // The frame is 16 units larger than a slot and 8 lower, so once centered on a slot it
        // frames it with an 8-unit border on each side.
        selectedBuilding = new Image(skin.getDrawable("selected_slot_overlay"));
        selectedBuilding.setSize(100 + 16, 100 + 16);
        selectedBuilding.setY(6);
        buildingSlotsGroup.addActor(selectedBuilding);
        groupEx.addActor(buildingSlotsGroup);


        // The local and the field point to the same group; the drag listener below captures the
        // local.
        GroupEx directionUi = this.directionUi = new GroupEx();
        directionUi.setSize(320, 320);
        this.directionUi.setPosition(viewport.getWorldWidth() - this.directionUi.getWidth() - 20, hBg.getTop());
        this.directionUi.setVisible(false);

        // Covers the whole pad and, with name 0, swallows taps that land between the arrows.
        Actor dragArea = new Actor();
        dragArea.setName("0");
        dragArea.setSize(this.directionUi.getWidth(), this.directionUi.getHeight());
        dragArea.addListener(clickListener);

        Image dragger = new Image(skin.getDrawable("direction_knob"));
        dragger.setPosition(this.directionUi.getWidth() / 2 - dragger.getWidth() / 2, this.directionUi.getHeight() / 2 - dragger.getHeight() / 2);
        // x and y are relative to the knob, so subtracting half its size moves the pad by the
        // finger's offset from the knob center; with an 80-wide knob, dragging to x = 60 moves the
        // pad 20 right. The checks then clamp it to a 20-unit margin.
        dragger.addListener(new DragListener() {
            @Override
            public void drag(InputEvent event, float x, float y, int pointer) {
                // move the direction pad with the knob and keep it inside the screen
                directionUi.moveBy(x - dragger.getWidth() / 2, y - dragger.getHeight() / 2);
                if (directionUi.getX() < 20) {
                    directionUi.setX(20);
                }
                if (directionUi.getX() + directionUi.getWidth() + 20 > viewport.getWorldWidth()) {
                    directionUi.setX(viewport.getWorldWidth() - directionUi.getWidth() - 20);
                }
                if (directionUi.getY() < 20) {
                    directionUi.setY(20);
                }
                if (directionUi.getY() + directionUi.getHeight() + 20 > viewport.getWorldHeight()) {
                    directionUi.setY(viewport.getWorldHeight() - directionUi.getHeight() - 20);
                }
            }
        });

        // Order forward, upward, backward, downward matches indices 31 to 34 and the directions
        // array, which setDirection indexes in parallel.
        directionsDrawable = new Drawable[4];
        directionsDrawable[0] = skin.getDrawable("dir_forward");
        directionsDrawable[1] = skin.getDrawable("dir_upward");
        directionsDrawable[2] = skin.getDrawable("dir_backward");
        directionsDrawable[3] = skin.getDrawable("dir_downward");
        directionsSelectedDrawables = new Drawable[4];
        directionsSelectedDrawables[0] = skin.getDrawable("dir_forward_selected");
        directionsSelectedDrawables[1] = skin.getDrawable("dir_upward_selected");
        directionsSelectedDrawables[2] = skin.getDrawable("dir_backward_selected");
        directionsSelectedDrawables[3] = skin.getDrawable("dir_downward_selected");
        float dirIconSize = 120;
        // Each arrow's origin is on the pad edge it sits against, so the 0.9 scale of unselected
        // arrows keeps that outer edge fixed and pulls them inward.
        Image direction = new Image(directionsDrawable[0]);
        direction.setName(forwardIndex + "");
        direction.setSize(dirIconSize, dirIconSize);
        Ui.pos(dragArea, Align.right, direction, Align.right);
        direction.addListener(clickListener);
        direction.setOrigin(Align.right);

        Image direction1 = new Image(directionsDrawable[1]);
        direction1.setName(upwardIndex + "");
        direction1.setSize(dirIconSize, dirIconSize);
        Ui.pos(dragArea, Align.top, direction1, Align.top);
        direction1.addListener(clickListener);
        direction1.setOrigin(Align.top);

        Image direction2 = new Image(directionsDrawable[2]);
        direction2.setName(backwardIndex + "");
        direction2.setSize(dirIconSize, dirIconSize);
        Ui.pos(dragArea, Align.left, direction2, Align.left);
        direction2.addListener(clickListener);
        direction2.setOrigin(Align.left);

        Image direction2d = new Image(directionsDrawable[3]);
        direction2d.setName(downwardIndex + "");
        direction2d.setSize(dirIconSize, dirIconSize);
        Ui.pos(dragArea, Align.bottom, direction2d, Align.bottom);
        direction2d.addListener(clickListener);
        direction2d.setOrigin(Align.bottom);

        directions = new Image[4];
        directions[0] = direction;
        directions[1] = direction1;
        directions[2] = direction2;
        directions[3] = direction2d;

        this.directionUi.addActor(dragArea);

        // The arrows go above the drag area and below the knob, so the knob stays grabbable where
        // it overlaps them.
        this.directionUi.addActor(direction);
        this.directionUi.addActor(direction2);
        this.directionUi.addActor(direction1);
        this.directionUi.addActor(direction2d);
        this.directionUi.addActor(dragger);

        // Delete, upgrade and clear stack upward from 40 above the pad's starting top edge with
        // 20-unit gaps; only the pad moves when dragged, so they stay put.
        deleteBtn = new Image(skin.getDrawable("delete_icon"));
        deleteBtn.setPosition(viewport.getWorldWidth() - deleteBtn.getWidth() - 40, this.directionUi.getTop() + 40);
        deleteBtn.setName(deleteIndex + "");
        deleteBtn.setVisible(false);
        deleteBtn.addListener(clickListener);
        this.upgradeBtn = new Image(skin.getDrawable("upgrade_0"));
        upgradeBtn.setName(upgradeIndex + "");
        upgradeBtn.setPosition(deleteBtn.getX(), deleteBtn.getY() + deleteBtn.getHeight() + 20);
        upgradeBtn.setVisible(false);
        upgradeBtn.addListener(clickListener);
        upgradeBtn.setOrigin(Align.center);

        clearBtn = new Image(skin.getDrawable("clear_icon"));
        clearBtn.setName(clearIndex + "");
        clearBtn.setPosition(upgradeBtn.getX(), upgradeBtn.getTop() + 20);
        clearBtn.setVisible(false);
        clearBtn.addListener(clickListener);
        clearBtn.setOrigin(Align.center);


        groupEx.addActor(deleteBtn);
        groupEx.addActor(upgradeBtn);
        groupEx.addActor(clearBtn);
        groupEx.addActor(this.directionUi);


        ui.stage.addActor(groupEx);
        clickable = true;
    }

    /**
     * Floats a signed amount under the money counter. It starts 41 below the label, rises 30 while
     * fading in over 0.1 s, stays 0.75 s, then fades and hides. Zero shows nothing. Losses are red
     * with addComa's own minus sign and start an icon popUp with 0.9; gains get a plus sign and
     * 1.1. Earlier actions are cleared so quick updates restart the animation.
     */
    public void showMoneyAddOn(int addOn) {
        if (addOn == 0) {
            return;
        }
        moneyAddOn.clearActions();
        moneyAddOn.setVisible(true);
        moneyIcon.clearActions();
        if (addOn < 0) {
            moneyAddOn.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0);
            moneyAddOn.setText(TextFormat.addComa(addOn));
            moneyIcon.addAction(ActionX.popUp(1f, 0.9f, 0.1f, 0.1f, 0.1f, 0, 0));
        } else {
            moneyAddOn.setColor(Ui.moneyColor);
            moneyAddOn.setText(sb.clearAppend('+').append(TextFormat.addComa(addOn)));
            moneyIcon.addAction(ActionX.popUp(1f, 1.1f, 0.1f, 0.1f, 0.1f, 0, 0));
        }
        moneyAddOn.setPosition(moneyLabel.getRight(), moneyLabel.getY() - 41, Align.topRight);
        moneyAddOn.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, 30, 0.1f), Actions.fadeIn(0.1f)), Actions.delay(0.75f), Actions.fadeOut(0.1f), Actions.visible(false)));
    }

    /**
     * Any action still on moneyLabel, such as a shake in progress, makes this return, so repeated
     * taps beep once per shake. The shake is two 10-unit moves left and back of 0.06 s each, about
     * 0.24 s. The cost appears in orange 11 below the label and does not rise.
     */
    public void alertMoneyLimit(int cost) {
        if (moneyLabel.getActions().size > 0) {
            return;
        }
        sound.errorBeep();
        moneyLabel.addAction(Actions.repeat(2, Actions.sequence(Actions.moveBy(-10, 0, 0.06f), Actions.moveBy(10, 0, 0.06f))));
        moneyAddOn.clearActions();
        moneyAddOn.setVisible(true);
        moneyAddOn.setText(TextFormat.addComa(cost));
        moneyAddOn.setColor(Color.ORANGE);
        moneyAddOn.setPosition(moneyLabel.getRight(), moneyLabel.getY() - 11, Align.topRight);
        moneyAddOn.addAction(Actions.sequence(Actions.fadeIn(0.1f), Actions.delay(1), Actions.fadeOut(0.1f), Actions.visible(false)));
    }

    /**
     * visibleCount starts at 1 to count the none slot. The width is count*100 + (count+1)*20 + 14;
     * five available buildings give 6 slots and 600 + 140 + 14 = 754. Visible slots are repacked
     * at 120-unit steps from 27 in, and none follows the last. setSelectedBuilding(lastActor) then
     * re-centers the frame and does nothing if lastActor is null.
     */
    public void resetBuildingMenu() {
        int visibleCount = 1;
        for (int i = 0; i < buildingSlots.length; i++) {
            if (ItemHandler.buildings.getValueAt(i).available) {
                buildingSlots[i].setVisible(true);
                visibleCount++;
            } else {
                buildingSlots[i].setVisible(false);
            }
        }
        hBg.setSize(visibleCount * 100 + (visibleCount + 1) * 20 + 14, 139);
        hBg.setPosition(viewport.getWorldWidth() / 2 - hBg.getWidth() / 2, 0);
        float dx = hBg.getX() + 20 + 7;
        ItemSlotImage[] slots = buildingSlots;
        for (ItemSlotImage slot : slots) {
            if (slot.isVisible()) {
                slot.setX(dx);
                dx += 120;
            }
        }
        none.setX(dx);
        setSelectedBuilding(lastActor);
    }

    /**
     * Arms the upward-drag gesture on building slots whenever the base listener accepts the press.
     */
    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        if (super.touchDown(event, x, y, pointer, button)) {
            touchDown = true;
            return true;
        }
        return false;
    }

    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
        super.touchDragged(event, x, y, pointer);
        // y minus the press y is positive for an upward drag. Moving 100 units up on any slot but
        // none opens that building's picker and highlights it. The cast relies on only
        // ItemSlotImage slots and none using this listener.
        if (touchDown && y - getTouchDownY() >= 100) {
            Actor listenerActor = event.getListenerActor();
            if (listenerActor != none) {
                showSelectionModuleUi((ItemSlotImage) listenerActor);
                setSelectedBuilding(listenerActor);
            }
            touchDown = false;
        }
    }

    /**
     * A double tap on a building slot opens its module picker instead of selecting it. Otherwise
     * the slot's type-module name is split and passed to selectBuilding; on success the slot is
     * highlighted, on refusal the highlight moves to none. An open picker is closed first.
     */
    @Override
    public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        if (!clickable) {
            return;
        }
        Actor listenerActor = event.getListenerActor();
        sound.click();
        if (getTapCount() == 2 && listenerActor != none) { // show options
            showSelectionModuleUi((ItemSlotImage) listenerActor);
            setSelectedBuilding(listenerActor);
            return;
        }
        String[] name = listenerActor.getName().split("-");
        int index1 = Integer.parseInt(name[0]);
        int index2 = Integer.parseInt(name[1]);
        if (selectionOpen) {
            hideSelectionModuleUi();
        }
        if (world.builder.selectBuilding(index1, index2)) {
            setSelectedBuilding(listenerActor);
        } else {
            setSelectedBuilding(none);
        }
    }

    /**
     * Moves the frame over the actor and records it as lastActor. For a real building, meaning
     * type not 0, it shows the module name and the comma-formatted cost above the frame in the
     * module's color, sized to its preferred width and faded out after 1 s. It ends by setting
     * clickable, which is how the slot click paths re-enable input.
     */
    public void setSelectedBuilding(Actor actor) {
        if (actor == null) {
            return;
        }
        lastActor = actor;
        String[] name = actor.getName().split("-");
        selectedBuilding.setX(actor.getX() + actor.getWidth() / 2 - selectedBuilding.getWidth() / 2);
        selectedBuilding.getColor().a = 1;
        int index1 = Integer.parseInt(name[0]);
        int index2 = Integer.parseInt(name[1]);
        if (index1 != 0) {
            buildingPrice.clearActions();
            buildingPrice.setVisible(true);
            buildingPrice.setColor(nameColor[index2]);
            BuildingType.BuildingModule module = ItemHandler.getBuildingModule(index1, index2);
            buildingPrice.setText(sb.clearAppend(module.name).append('\n').append(TextFormat.addComa(ItemHandler.getBuildingModule(index1, index2).cost)));
            buildingPrice.setWidth(buildingPrice.getPrefWidth());
            buildingPrice.setX(selectedBuilding.getX() + selectedBuilding.getWidth() / 2 - buildingPrice.getWidth() / 2);
            buildingPrice.addAction(Actions.sequence(Actions.delay(1), Actions.fadeOut(0.25f), Actions.visible(false)));
        }
        clickable = true;
    }

    /**
     * Lays out only the available modules of the pressed building, keyed by type, from 15 up at
     * 110-unit steps, then sizes the background to fit. Two available modules give slots at 15 and
     * 125 and a background of 2*100 + 10 + 30 = 240; none gives 20. The group aligns to the slot's
     * top, starts below y = 0 and transparent, then slides up to the slot's top in 0.2 s while
     * fading in, and finally sets clickable.
     */
    public void showSelectionModuleUi(ItemSlotImage actor) {
        selectionOpen = true;
        float slotGap = 10;
        int index1 = Integer.parseInt(actor.getName().split("-")[0]);
        float top = 15;
        int bottom = 0;
        BuildingType j = ItemHandler.buildings.get(index1);
        float height = selectionSlots[0].getHeight();
        for (int i = 0; i < 3; i++) {
            ItemSlotImage slot = selectionSlots[i];
            if (i < j.modules.length) {
                BuildingType.BuildingModule m = j.modules[i];
                if (m.available) {
                    slot.setVisible(true);
                    slot.setItemDrawable(skin.getDrawable(m.iconName));
                    slot.setY(top);
                    top += slotGap + height;
                    bottom++;
                } else {
                    slot.setVisible(false);
                }
            } else {
                slot.setVisible(false);
            }
        }
        selectionBg.setHeight(bottom * height + (bottom - 1) * slotGap + 30);

        moduleSelectionGroup.clearActions();
        moduleSelectionGroup.setVisible(true);
        Ui.pos(actor, Align.top, moduleSelectionGroup, Align.top);
        moduleSelectionGroup.setHeight(selectionBg.getHeight());
        moduleSelectionGroup.setY(-moduleSelectionGroup.getHeight());
        moduleSelectionGroup.getColor().a = 0;
        moduleSelectionGroup.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(moduleSelectionGroup.getX(), actor.getTop(), 0.2f, Interpolation.pow2Out), Actions.fadeIn(0.2f)), ActionX.clickable(this, true)));
    }

    /**
     * Slides the picker down to 100 above its own negative height while fading out over 0.2 s,
     * then hides it and sets clickable; clearing its actions first stops any opening slide.
     */
    public void hideSelectionModuleUi() {
        selectionOpen = false;
        moduleSelectionGroup.clearActions();
        moduleSelectionGroup.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(moduleSelectionGroup.getX(), -moduleSelectionGroup.getHeight() + 100, 0.2f, Interpolation.pow2In), Actions.fadeOut(0.2f)), Actions.visible(false), ActionX.clickable(this, true)));
    }

    /**
     * Reached only from the shared listener after it cleared clickable, so each handled case sets
     * it back to true. Side-menu cases open the menu through ui and move the frame onto the icon.
     */
    @Override
    public void processAction(int action) {
        switch (action) {
            case 0:
                clickable = true;
                break;
            case rankBtnIndex:
                ui.rankUi.show();
                clickable = true;
                break;
            case objBtnIndex:
                ui.rewardUi.show();
                clickable = true;
                break;
            case finalTaskIndex:
                // The final task window is created on its first tap and reused afterwards.
                if (ui.finalTaskUi == null) {
                    ui.finalTaskUi = new FinalTaskUi(world, ui);
                }
                ui.finalTaskUi.show();
                clickable = true;
                break;
            case bankMenuIndex:
                ui.showSideMenu(ui.bankUi);
                setSelectedMenuSlot(bankMenu);
                clickable = true;
                break;
            case researchMenuIndex:
                setSelectedMenuSlot(researchMenu);
                clickable = true;
                ui.showSideMenu(ui.researchCenterUi);
                break;
            case powerMenuIndex:
                ui.showSideMenu(ui.powerUi);
                setSelectedMenuSlot(powerMenu);
                clickable = true;
                break;
            case menuSelectedIndex:
                // A tap on the overlay closes the current menu only while the frame marks an open
                // one.
                if (menuSelected.isVisible()) {
                    ui.hideCurrentMenu();
                }
                clickable = true;
                break;
            case shopMenuIndex:
                ui.showSideMenu(ui.shopUi);
                setSelectedMenuSlot(shopMenu);
                clickable = true;
                break;
            case tradingMenuIndex:
                ui.showSideMenu(ui.tradingUi);
                tradingMenu.setOrigin(Align.center);
                setSelectedMenuSlot(tradingMenu);
                clickable = true;
                break;
            case areaMenuIndex:
                ui.showSideMenu(ui.areaExpandUi);
                setSelectedMenuSlot(areaMenu);
                clickable = true;
                break;
            case storageMenuIndex:
                setSelectedMenuSlot(storageMenu);
                clickable = true;
                ui.showSideMenu(ui.storageUi);
                break;
            case moduleZeroIndex:
            case moduleOneIndex:
            case moduleTwoIndex:
                // action - 21 gives module 0, 1 or 2 for the slot that lastActor points to.
                moduleSelected(action - moduleZeroIndex);
                clickable = true;
                break;
            case forwardIndex:
            case upwardIndex:
            case backwardIndex:
            case downwardIndex:
                // The index 0 to 3 picks the arrow. Whether the shared listener counts at least
                // one tap is passed to changeDirection, and the count is then zeroed so the next
                // quick tap starts a new count instead of adding to this one.
                int index = action - forwardIndex;
                if (world.builder.changeDirection(index, clickListener.getTapCount() >= 1)) {
                    setDirection(index, false);
                }
                if (clickListener.getTapCount() >= 1) {
                    clickListener.setTapCount(0);
                }
                Ui.clickAnim(directions[index]);
                clickable = true;
                break;
            case deleteIndex:
                world.builder.deleteSelectedBlock();
                clickable = true;
                break;
            case upgradeIndex:
                if (world.builder.upgradeSelectedBlock()) {
                    Ui.clickAnim(upgradeBtn);
                }
                clickable = true;
                break;
            case clearIndex:
                if (world.builder.clearSelectedItems()) {
                    Ui.clickAnim(clearBtn);
                }
                clickable = true;
                break;
            case copyIndex:
                // Re-shows the stored copy and hides the button in the same step, so the next
                // showCopyBtn(true) pops it in again.
                world.editModeBuilder.copyHandler.reShowCopy();
                showCopyBtn(false);
                clickable = true;
                break;
            default:
                break;
        }
    }

    /**
     * With an icon, it moves the frame onto it, animated over 0.2 s if the frame is already shown
     * and instant otherwise. It places the overlay catcher there and hides the building bar. With
     * null, it restores the bar and hides both. moveGap centers the frame and is 0 when both are
     * 120 wide.
     */
    void setSelectedMenuSlot(Actor actor) {
        if (actor != null) {
            actor.setOrigin(Align.center);
            float moveGap = (menuSelected.getWidth() - actor.getWidth()) / 2;
            if (menuSelected.isVisible()) {
                menuSelected.clearActions();
                menuSelected.addAction(Actions.moveTo(actor.getX() - moveGap, actor.getY() - moveGap, 0.2f));
            } else {
                menuSelected.setVisible(true);
                menuSelected.setPosition(actor.getX() - moveGap, actor.getY() - moveGap);
            }
            menuOverlay.setVisible(true);
            menuOverlay.setPosition(actor.getX() - moveGap, actor.getY() - moveGap);
            showBuildingSlots(false);
        } else {
            showBuildingSlots(true);
            menuSelected.setVisible(false);
            menuOverlay.setVisible(false);
        }
    }

    /**
     * Also tells the builder whether the direction pad may show, so it hides together with the
     * building bar.
     */
    public void showBuildingSlots(boolean show) {
        buildingSlotsGroup.setVisible(show);
        world.builder.validateDirectionVisible(show);
    }

    /**
     * Finds lastActor's slot index and renames that slot to type-module with the new icon, so
     * later taps select this module. It stores the choice in the shared array, hides the picker,
     * then asks the builder to select it; on refusal the highlight falls back to none.
     * setSelectedBuilding runs first to show the new price and again on the final lastActor.
     */
    private void moduleSelected(int index) {
        if (lastActor == null) {
            return;
        }
        int a = 0;
        for (int i = 0; i < buildingSlots.length; i++) {
            if (buildingSlots[i] == lastActor) {
                a = i;
                break;
            }
        }
        int moduleType = buildingsType[a];
        lastActor.setName(moduleType + "-" + index);
        ((ItemSlotImage) lastActor).setItemDrawable(skin.getDrawable(ItemHandler.getBuildingModule(buildingsType[a], index).iconName));
        setSelectedBuilding(lastActor);
        selectedBuildingsModule[a] = index;
        hideSelectionModuleUi();
        if (!world.builder.selectBuilding(moduleType, index)) {
            lastActor = none;
        }
        setSelectedBuilding(lastActor);
    }

    public void validateLeftSideMenu(WorldData data) {
        // The trading icon follows tradingData.available and the area icon follows
        // showMapExpandBtn; the other icons are always shown.
        tradingMenu.setVisible(data.tradingData.available);
        areaMenu.setVisible(data.showMapExpandBtn);
    }

    public void setMoneyCount(int money) {
        // The counter turns red while the balance is negative and uses the money color otherwise.
        moneyLabel.setColor(money < 0 ? Color.RED : Ui.moneyColor);
        moneyLabel.updateNumber(money);
    }

    /**
     * Always updates the total. The floating delta works like showMoneyAddOn but is sky blue for
     * gains, red for losses, starts at alpha 0 in both cases, and is skipped when showAddOn is
     * false or the delta is zero.
     */
    public void updateTradePoint(int totalTradePoints, boolean showAddOn, int addOn) {
        tpLabel.updateNumber(totalTradePoints);
        if (showAddOn) {
            if (addOn == 0) {
                return;
            }
            tpAddOn.clearActions();
            tpAddOn.setVisible(true);
            tpIcon.clearActions();
            if (addOn < 0) {
                tpAddOn.setColor(Color.RED.r, Color.RED.g, Color.RED.b, 0);
                tpAddOn.setText(TextFormat.addComa(addOn));
                tpIcon.addAction(ActionX.popUp(1f, 0.9f, 0.1f, 0.1f, 0.1f, 0, 0));
            } else {
                tpAddOn.setColor(0.12f, 0.8f, 1f, 0);
                tpAddOn.setText(sb.clearAppend('+').append(TextFormat.addComa(addOn)));
                tpIcon.addAction(ActionX.popUp(1f, 1.1f, 0.1f, 0.1f, 0.1f, 0, 0));
            }
            tpAddOn.setPosition(tpLabel.getRight(), tpLabel.getY() - 41, Align.topRight);
            tpAddOn.addAction(Actions.sequence(Actions.parallel(Actions.moveBy(0, 30, 0.1f), Actions.fadeIn(0.1f)), Actions.delay(0.75f), Actions.fadeOut(0.1f), Actions.visible(false)));
        }
    }

    public void showDirection(boolean show, int index) {
        // Visibility changes only when it differs; showing also highlights the given arrow with an
        // animated scale.
        if (directionUi.isVisible() != show) {
            directionUi.setVisible(show);
        }
        if (show) {
            setDirection(index, true);
        }
    }

    /**
     * Skips when the index equals lastDirectionIndex. The chosen arrow gets its selected drawable
     * and returns to scale 1, over 0.1 s when animate is set. All others get their plain drawable
     * and drop to 0.9 at once. An index outside 0 to 3 leaves every arrow plain at 0.9.
     */
    public void setDirection(int newIndex, boolean animate) {
        if (lastDirectionIndex == newIndex) {
            return;
        }
        for (int i = 0; i < directions.length; i++) {
            Image direction = directions[i];
            if (i == newIndex) {
                direction.setDrawable(directionsSelectedDrawables[i]);
                direction.clearActions();
                if (animate) {
                    direction.addAction(Actions.scaleTo(1, 1, 0.1f));
                } else {
                    direction.setScale(1);
                }
            } else {
                direction.setDrawable(directionsDrawable[i]);
                direction.clearActions();
                direction.setScale(0.9f);
            }
        }
    }

    /**
     * Shows or hides delete, upgrade and clear together. On show, delete is fully opaque, upgrade
     * follows canUpgrade and the level, and clear is half transparent when nothing can be cleared.
     * Faded buttons keep their listeners, so the builder calls decide what a tap does.
     */
    public void showDeleteButton(boolean show, boolean canUpgrade, boolean canClear, int currentLevel) {
        deleteBtn.setVisible(show);
        upgradeBtn.setVisible(show);
        clearBtn.setVisible(show);
        if (show) {
            deleteBtn.getColor().a = 1;
            updateUpgradeBtn(canUpgrade, currentLevel);
            clearBtn.getColor().a = !canClear ? 0.5f : 1;
        }
    }

    /**
     * nextLevel indexes upgradeDrawables, so it must be 0 to 2; an inactive button is drawn at
     * half alpha.
     */
    public void updateUpgradeBtn(boolean active, int nextLevel) {
        upgradeBtn.setDrawable(upgradeDrawables[nextLevel]);
        upgradeBtn.getColor().a = active ? 1 : 0.5f;
    }

    public void setFps(int fps, int ups) {
        // The shared builder is emptied before clearAppend starts the text with the game time,
        // followed on a second line by fps and ups.
        sb.length = 0;
        fpsCounter.setText(sb.clearAppend(TextFormat.formatTime(world.data.gameTime, true)).append('\n').append("fps:").append(fps).append(" ups:").append(ups));
    }

    /**
     * Binds the overlay to loaded world data. A missing saved module array, or one whose length
     * differs from the slot count, is replaced by zeros so indexes stay in range. Each slot is
     * then renamed and given the icon of its saved module. The counters, bar layout, highlight on
     * none, left menu and storage indicator are refreshed.
     */
    public void setData(WorldData data) {
        if (data.uiSelectedBuildings == null || data.uiSelectedBuildings.length != buildingSlots.length) {
            data.uiSelectedBuildings = new int[buildingSlots.length];
        }
        selectedBuildingsModule = data.uiSelectedBuildings;
        for (int i = 0; i < buildingSlots.length; i++) {
            buildingSlots[i].setName(buildingsType[i] + "-" + selectedBuildingsModule[i]);
            buildingSlots[i].setItemDrawable(skin.getDrawable(ItemHandler.getBuildingModule(buildingsType[i], selectedBuildingsModule[i]).iconName));
        }
        setMoneyCount(data.money);
        tpLabel.updateNumber(data.tradingData.tradePoints);
        resetBuildingMenu();
        setSelectedBuilding(none);
        validateLeftSideMenu(data);
        storageMenu.updateIndicator(world.storageHandler.getSupplyRatio(), true);

        // final task ui setup

        if (!data.gameCompleted && (data.finalTaskAvailable || data.tradingData.finalTaskOn)) {
            // The banner shows while the game is not completed and the final task is available or
            // already running; the title is green with the active indicator while running, red
            // otherwise, and the range is the order total for the difficulty.
            showFinalTask(true);

            finalTaskProgress.setRange(0, DifficultiesValues.finalTaskTotalOrders[data.difficultyLevel]);
            finalTaskProgress.setValue(data.tradingData.finalTaskProgress);
            finalTaskTitle.setColor(data.tradingData.finalTaskOn ? Color.GREEN : Color.RED);
            finalTaskIndicator.setDrawable(skin.getDrawable(data.tradingData.finalTaskOn ? "shop_ind_active" : "shop_ind_not_active"));
        } else {
            showFinalTask(false);
        }
        researchMenu.setActive(data.rcData.researchSlotsData);
    }

    @Override
    public void show() {
    }

    @Override
    public void loaded() {
        super.loaded();
    }


    /**
     * Returns transient visuals to rest: it stops icon pulses and floating deltas, hides the copy
     * button, menu frame, overlay catcher and picker, and shows the building bar.
     */
    @Override
    public void reset() {
        moneyIcon.clearActions();
        moneyIcon.setScale(1);
        tpIcon.clearActions();
        tpIcon.setScale(1);
        copyBtn.clearActions();
        copyBtn.setVisible(false);
        menuSelected.setVisible(false);
        menuOverlay.setVisible(false);
        buildingSlotsGroup.setVisible(true);
        moduleSelectionGroup.setVisible(false);
        moneyAddOn.clearActions();
        moneyAddOn.setVisible(false);
        tpAddOn.clearActions();
        tpAddOn.setVisible(false);
        lastDirectionIndex = -1;
    }


    @Override
    public void hide(int i) {
    }

    /**
     * index2 is used as a building type. Type 0 dims the frame to half alpha and closes an open
     * picker. Any other type makes that type's slot the lastActor through indexOfKey without
     * moving the frame. Does nothing while none is selected.
     */
    public void setSelectedBuilding(int index2) {
        if (lastActor == none) {
            return;
        }
        if (index2 == 0) {
            selectedBuilding.getColor().a = 0.5f;
            if (selectionOpen) {
                hideSelectionModuleUi();
            }
        } else {
            lastActor = buildingSlots[ItemHandler.buildings.indexOfKey(index2)];
            selectedBuilding.getColor().a = 1;
        }
    }

    /**
     * Returns early when the button is already shown and idle. Otherwise it restarts a pop: after
     * 0.1 s it scales to 1.3 and back to 1 over 0.2 s. Hiding is immediate.
     */
    public void showCopyBtn(boolean show) {
        if (show) {
            if (copyBtn.isVisible() && copyBtn.getActions().size <= 0) {
                return;
            }
            copyBtn.clearActions();
            copyBtn.setVisible(true);
            copyBtn.setScale(1f);
            copyBtn.addAction(Actions.sequence(Actions.delay(0.1f), Actions.scaleTo(1.3f, 1.3f, 0.1f), Actions.scaleTo(1f, 1f, 0.1f)));
        } else {
            copyBtn.setVisible(false);
        }
    }

    /**
     * Builds the banner and timer groups on their first show and reuses them after that. The
     * banner is inserted before tpLabel and slides down from above the screen at x = 200 over 0.2
     * s. The timer is added only while the task runs, sits 50 to the right of the banner and
     * slides in the same way; otherwise it is removed. Hiding removes both but keeps them.
     */
    private void showFinalTask(boolean show) {
        if (show) { // show the button
            if (finalTaskGroup == null) {
                finalTaskGroup = new GroupEx();
                finalTaskGroup.setSize(360, 61 + 10);

                Image finalTaskBg = new Image(skin.getDrawable("top_menu_bg"));
                finalTaskBg.setName(finalTaskIndex + "");
                finalTaskBg.setSize(finalTaskGroup.getWidth(), finalTaskGroup.getHeight());
                finalTaskBg.addListener(clickListener);

                finalTaskIndicator = new Image(skin.getDrawable("shop_ind_active"));
                finalTaskIndicator.setSize(40, 40);
                // Align.left positions by the left-middle point, so y = (71 - 11) / 2 + 11 = 41
                // centers the 40-high indicator in the part of the 71-high banner above its bottom
                // 11 units.
                finalTaskIndicator.setPosition(16, (finalTaskGroup.getHeight() - 11) / 2 + 11, Align.left);
                finalTaskIndicator.setOrigin(Align.center);

                finalTaskProgress = new SimpleProgressBar(skin, 0, DifficultiesValues.finalTaskTotalOrders[world.data.difficultyLevel]);
                // The bar fills the width right of the indicator less 31: 360 - 56 - 31 = 273,
                // starting 10 past the indicator.
                finalTaskProgress.setSize(finalTaskGroup.getWidth() - finalTaskIndicator.getRight() - 31, 5);
                finalTaskProgress.setPosition(finalTaskIndicator.getRight() + 10, 16);
                finalTaskTitle = new Label("FINAL TASK", ui.titleStyle);
                finalTaskTitle.setWidth(finalTaskProgress.getWidth());
                finalTaskTitle.setAlignment(Align.bottom);
                finalTaskTitle.setFontScale(0.8f);
                finalTaskTitle.setColor(Color.GREEN);
                finalTaskTitle.setPosition(finalTaskProgress.getX(), finalTaskProgress.getTop() + 5);

                finalTaskGroup.addActor(finalTaskBg);
                finalTaskGroup.addActor(finalTaskIndicator);
                finalTaskGroup.addActor(finalTaskProgress);
                finalTaskGroup.addActor(finalTaskTitle);
                GroupEx.refactorTouchable(finalTaskGroup);
            }
            if (taskTimerGroup == null) {
                taskTimerGroup = new GroupEx();
                taskTimerGroup.setSize(180, 61);

                Image finalTaskBg = new Image(skin.getDrawable("top_menu_bg"));
                // Named 0 so taps on the timer are swallowed without an action.
                finalTaskBg.setName("0");
                finalTaskBg.setSize(taskTimerGroup.getWidth(), taskTimerGroup.getHeight());
                finalTaskBg.addListener(clickListener);

                taskTimerIcon = new Image(skin.getDrawable("clock_icon"));
                taskTimerIcon.setSize(40, 40);
                taskTimerIcon.setPosition(16, (finalTaskBg.getHeight() - 11) / 2 + 11, Align.left);
                taskTimerIcon.setOrigin(Align.center);

                finalTaskTimer = new Label("", ui.defaultStyle);
                finalTaskTimer.setSize(120, taskTimerIcon.getHeight());
                finalTaskTimer.setPosition(taskTimerIcon.getRight() + 5, taskTimerIcon.getY());
                finalTaskTimer.setAlignment(Align.left);

                taskTimerGroup.addActor(finalTaskBg);
                taskTimerGroup.addActor(taskTimerIcon);
                taskTimerGroup.addActor(finalTaskTimer);
                GroupEx.refactorTouchable(taskTimerGroup);
            }
            if (!finalTaskGroup.hasParent()) {
                groupEx.addActorBefore(tpLabel, finalTaskGroup);
            }
            finalTaskGroup.clearActions();
            finalTaskGroup.setPosition(200, viewport.getWorldHeight());

            finalTaskGroup.addAction(Actions.moveTo(finalTaskGroup.getX(), viewport.getWorldHeight() - finalTaskGroup.getHeight(), 0.2f, Interpolation.sineOut));

            taskTimerGroup.clearActions();
            if (world.data.tradingData.finalTaskOn) {
                if (!taskTimerGroup.hasParent()) {
                    groupEx.addActorBefore(finalTaskGroup, taskTimerGroup);
                }
                updateFinalTaskTimer(world.data.tradingData.finalTaskTimer);
                taskTimerGroup.setPosition(finalTaskGroup.getRight() + 50, viewport.getWorldHeight());
                taskTimerGroup.addAction(Actions.moveTo(taskTimerGroup.getX(), viewport.getWorldHeight() - taskTimerGroup.getHeight(), 0.2f, Interpolation.sineOut));
            } else {
                taskTimerGroup.remove();
            }
        } else {
            if (finalTaskGroup != null) {
                finalTaskGroup.remove();
            }
            if (taskTimerGroup != null) {
                taskTimerGroup.remove();
            }
        }
    }

    /**
     * showFinalTask runs first because it creates finalTaskProgress on its first show. The range
     * is then reset from the current difficulty, and the title and indicator update only when the
     * task is available.
     */
    public void finalTaskAvailable(boolean available, boolean active) {
        showFinalTask(available);
        finalTaskProgress.setRange(0, DifficultiesValues.finalTaskTotalOrders[world.data.difficultyLevel]);
        if (available) {
            finalTaskStateChanged(active);
        }
    }

    public void finalTaskStateChanged(boolean active) {
        // Reads progress from the world data rather than a parameter, then colors the title and
        // swaps the indicator drawable for the running or stopped state.
        finalTaskProgress.setValue(world.data.tradingData.finalTaskProgress);
        finalTaskTitle.setColor(active ? Color.GREEN : Color.RED);
        finalTaskIndicator.setDrawable(skin.getDrawable(active ? "shop_ind_active" : "shop_ind_not_active"));
    }

    /**
     * The value is formatted by TextFormat.formatTime, and the clock icon pulses to 1.1 and back,
     * 0.2 s each way, on every update.
     */
    public void updateFinalTaskTimer(int gameTime) {
        taskTimerIcon.clearActions();
        taskTimerIcon.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.2f), Actions.scaleTo(1f, 1f, 0.2f)));
        finalTaskTimer.setText(TextFormat.formatTime(gameTime, true));
    }

    /**
     * Each progress update also pulses the indicator to 1.1 and back over 0.4 s, restarting any
     * pulse in progress.
     */
    public void updateFinalTaskProgress(int progress) {
        finalTaskProgress.setValue(progress);
        finalTaskIndicator.clearActions();
        finalTaskIndicator.addAction(Actions.sequence(Actions.scaleTo(1.1f, 1.1f, 0.2f), Actions.scaleTo(1f, 1f, 0.2f)));
    }

    /**
     * When the selection lies outside, the delete button and the direction pad are drawn at half
     * alpha; their listeners stay active.
     */
    public void selectedInside(boolean inside) {
        deleteBtn.getColor().a = inside ? 1 : 0.5f;
        directionUi.getColor().a = !inside ? 0.5f : 1;
    }

    /**
     * animate selects the collect drawable and i is the shown count. While active or animating, a
     * popUp starts only if none is running, so repeated calls do not stack. Otherwise any pulse is
     * stopped and the scale is reset to 1.
     */
    public void updateRewardIcon(int i, boolean active, boolean animate) {
        rewardIcon.setDrawable(animate ? rewardIconCollectDrawable : rewardIconDrawable);
        rewardLabel.updateNumber(i);
        if (active || animate) {
            if (rewardIcon.getActions().isEmpty()) {
                rewardIcon.addAction(ActionX.popUp(1, 1.2f, 0.1f, 0.1f, 0.1f, -1, 0.5f));
            }
        } else {
            rewardIcon.clearActions();
            rewardIcon.setScale(1);
        }
    }
}
