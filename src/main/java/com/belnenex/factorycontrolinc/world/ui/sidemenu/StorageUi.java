/*
 * Builds and drives the storage side menu: a scrolling grid of item tiles, an output-supply bar
 * with power usage, and two panels that slide out beside it, one for item details and one for
 * storage upgrades. prepare creates every actor once and wires each clickable actor to this
 * listener, with a numeric action id as its name. clicked parses that name and processAction
 * dispatches on it. The clickable flag blocks input while a click is handled or an animation runs,
 * and detailItemIndex (-1 for none) and upgradeGroup.showing keep the two panels from being open
 * together. setData lays out the tiles, show and hide animate the menu, and update refreshes
 * counts each frame and on second ticks.
 */
package com.belnenex.factorycontrolinc.world.ui.sidemenu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.NumberLabel;
import com.belnenex.factorycontrolinc.utils.ui.SliderX;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.ItemData;
import com.belnenex.factorycontrolinc.world.entities.buildings.Building;
import com.belnenex.factorycontrolinc.world.entities.items.ItemType;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.helper.StorageHandler;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemSlotImage;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemSlotLabel;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemStorageLayout;
import com.belnenex.factorycontrolinc.world.ui.layouts.RectBorder;
import com.belnenex.factorycontrolinc.world.ui.layouts.SimpleProgressBar;

public final class StorageUi extends UIX implements SliderX.SliderXListener {

    // action ids, carried in actor names
    private static final int
    hideDetailIndex = 1,
    supplyUpgradeIndex = 2,
    startUpgradeIndex = 3,
    sellingBtnIndex = 8,
    buildingSlot_1 = 5,
    buildingSlot_2 = 6,
    buildingSlot_3 = 7,
    itemNameIndex = 21,
    reqItemSlotIndex = 1000,
    usedForSlotIndex = 2000;
    /**
     * Each list tile is named itemSlotIndex plus its position, so tile 7 carries "3007".
     */
    public static final int itemSlotIndex = 3000;

    /**
     * Highlight frame drawn over the selected tile. It is named hideDetailIndex and added after
     * the tiles, so clicking the highlighted tile again closes the detail panel.
     */
    private Image selectedImage;

    /**
     * Detail panel. It sits at x 0 while hidden and slides to x = groupEx width to appear beside
     * the menu.
     */
    private GroupEx detailGroup;
    /**
     * Upgrade panel. It parks and slides the same way as detailGroup, and showing records whether
     * it is open or opening.
     */
    private GroupEx upgradeGroup;
    /**
     * Production diagram inside the detail panel: required items on the left, producing building
     * modules framed in the middle, output item on the right.
     */
    private GroupEx produceGroup;
    private GroupEx scrollGroup;
    private ScrollPane scrollPane;
    private RectBorder rectBorder;
    private Label titleLabel, lockedLabel, itemNameLabel;
    private NumberLabel detailPrice;
    private Label buildingName;
    private Label supplyCapacityLbl, supplyUsedPercLbl, storageLimitLbl;
    private Label upgradeCount, stepDoneCount, stepTime, addLbl, nextCapacityLbl, nextStorageLimitLbl, upgradeBtnNotAvailableLbl;
    /**
     * One time label under each building-module slot, showing that module's produce time.
     */
    private Label[] produceTimeLabels;
    private Image upgradeStatBtnBg;
    /**
     * Columns of the produced and stored table. Index 0 is the current count slot, 1 is six slots
     * and 2 is the whole buffer (see updateDetailCount).
     */
    private NumberLabel[] prodCounts, storedCounts;
    private ItemSlotImage detailItemImage;
    private ItemSlotImage[] usedForSlots;
    private ItemSlotLabel itemProduceSlot;
    private Label upgradeItemNameLabel;
    private Image vLine;
    /**
     * horLines connect each required-item slot to vLine. buildingSlots hold one image per building
     * module, and module index i always uses slot i.
     */
    private Image[] horLines, buildingSlots;
    private ItemSlotLabel[] itemRequiredSlots;
    /**
     * Slots for the items the current upgrade step needs, named itemNameIndex + i.
     */
    private ItemSlotLabel[] requireItems;
    private TextButton startUpgradeBtn;
    public TextButton supplyUpgradeBtn;
    private Image powerIcon;
    private Label powerUsageLbl;
    private Label limitTitle;
    private NumberLabel detailTotalCount;
    private NumberLabel detailStoredCount;
    private NumberLabel detailSoldCount;

    private Label moneyCount;
    private SimpleProgressBar researchProgressBar, stepProgressBar;
    public CheckBox sellingBtn;

    private Image outputIndicator;

    /**
     * One tile per item, in the same order as ItemHandler.items, so a tile's array index is also
     * the index passed to showItemDetail.
     */
    public ItemStorageLayout[] itemsLayout;
    /**
     * Width of the output bar at ratio 1, captured in prepare before any resizing.
     */
    private float indicatorWidth;

    private SliderX limiterSlider;
    /**
     * Per-second suffix with colour markup, appended to capacity numbers.
     */
    private final String perSecLocal;

    /**
     * Refilled by setData with the tiles of each section, presized to the item count.
     */
    private final Array<ItemStorageLayout> unlockedItems = new Array<>(ItemHandler.items.size);
    private final Array<ItemStorageLayout> lockedItems = new Array<>(ItemHandler.items.size);
    /**
     * Data of the item in the detail panel. It is null until the first showItemDetail, and
     * updateDetail, updateDetailCount and the slider callback read it.
     */
    private ItemData itemData;
    /**
     * -1 means no detail panel. As an int field it starts at 0 until setData sets -1, and
     * showItemDetail ignores a request for the index already stored.
     */
    public int detailItemIndex;
    
    /**
     * Output bar colours: green while the supply ratio is below 1, red at 1 or above.
     */
    private final Color gColor = new Color(0.2f, 0.7f, 0.2f, 1f),
    rColor = new Color(0.7f, 0.2f, 0.2f, 1f);

    public StorageUi(GameWorld world,UiHandler ui){
        super(world,ui);
        perSecLocal = " [SKY]/s[]";
    }

    @Override
    public void prepare(){
        I18NBundle local = world.handler.local;

        groupEx = new GroupEx();
        groupEx.setSize(580f, viewport.getWorldHeight());

        // Sized 20 wider than the menu. It is added to groupEx first, so the menu's own actors,
        // added later, draw over it while it is parked at x 0.
        detailGroup = new GroupEx(false);
        detailGroup.setSize(580f + 20f, viewport.getWorldHeight());

        Image bg = new Image(skin.getDrawable("bg_pattern"));
        // Name "0" makes clicked return at once, so clicks on the panel background trigger
        // nothing.
        bg.setName("0");
        bg.setSize(detailGroup.getWidth() + 13f, viewport.getWorldHeight());
        bg.setPosition(0f, 0f);
        bg.addListener(this);

        Image titleBg = new Image(skin.getDrawable("title_bg_s"));
        titleBg.setSize(detailGroup.getWidth(), 78f);
        titleBg.setPosition(0f, detailGroup.getHeight() - titleBg.getHeight());

        itemNameLabel = new Label("", ui.titleStyle);
        itemNameLabel.setSize(detailGroup.getWidth(), titleBg.getHeight() - 4f);
        itemNameLabel.setPosition(0f, titleBg.getY() + 4f);
        itemNameLabel.setAlignment(Align.center);

        detailItemImage = new ItemSlotImage(null);
        detailItemImage.setSize(100f, 100f);
        detailItemImage.setPosition(40f, titleBg.getY() - 6f, Align.topLeft);

        detailPrice = new NumberLabel("", ui.defaultStyle);
        detailPrice.setSize(detailItemImage.getWidth() + 80f, 36f);
        detailPrice.setPosition(detailItemImage.getX() + detailItemImage.getWidth()/2f, detailItemImage.getY(), Align.top);
        detailPrice.setAlignment(Align.center);
        detailPrice.setColor(0.9f, 0.9f, 0f, 1f);
        detailPrice.setFontScale(0.9f);
        detailPrice.setColor(Ui.moneyColor);

        Drawable bgDrawable = skin.getDrawable("fade_right_bg");
        bgDrawable.setLeftWidth(10f);
        bgDrawable.setRightWidth(10f);

        // Splits the stat rows into a label column and a value column. The image spans x 40 to 140
        // and the group is 600 wide, so x = 140 + (600 - 100 - 40) / 2 = 370. Text labels end at x
        // and the number labels start there.
        float x = detailItemImage.getRight() + (detailGroup.getWidth() - detailItemImage.getWidth() - detailItemImage.getX())/2f,
        rowHeight = 50f;

        Label labelTotalText = new Label(local.get("total") + " ", Ui.defaultTitle);
        labelTotalText.setHeight(rowHeight);
        // Align.topRight puts the label's top at the title bar's bottom. Each following row is
        // aligned the same way to the previous label's Y, so rows stack downward 50 apart.
        labelTotalText.setPosition(x, titleBg.getY() + 3f, Align.topRight);
        labelTotalText.setAlignment(Align.right);
        labelTotalText.setFontScale(0.8f);

        detailTotalCount = new NumberLabel("0",skin,"fade_right");
        detailTotalCount.setSize(220f, labelTotalText.getHeight());
        detailTotalCount.setPosition(x, labelTotalText.getY());
        detailTotalCount.setAlignment(Align.left);
        detailTotalCount.setFontScale(0.8f);

        Label detailSoldText = new Label(local.get("sold") + " ", Ui.defaultTitle);
        detailSoldText.setHeight(rowHeight);
        detailSoldText.setPosition(x, labelTotalText.getY(), Align.topRight);
        detailSoldText.setFontScale(0.8f);
        detailSoldText.setAlignment(Align.right);

        detailSoldCount = new NumberLabel("0",skin,"fade_right");
        detailSoldCount.setSize(220f, labelTotalText.getHeight());
        detailSoldCount.setPosition(x, detailSoldText.getY());
        detailSoldCount.setAlignment(Align.left);
        detailSoldCount.setFontScale(0.8f);

        Label detailStoredText = new Label(local.get("stored") + " ", Ui.defaultTitle);
        detailStoredText.setHeight(rowHeight);
        detailStoredText.setPosition(x, detailSoldText.getY(), Align.topRight);
        detailStoredText.setFontScale(0.8f);
        detailStoredText.setAlignment(Align.right);

        detailStoredCount = new NumberLabel("0",skin,"fade_right");
        detailStoredCount.setSize(220f, labelTotalText.getHeight());
        detailStoredCount.setPosition(x, detailStoredText.getY());
        detailStoredCount.setAlignment(Align.left);
        detailStoredCount.setFontScale(0.8f);
        
        // Shows a "+n" flash for the total's increase. It fills the right 100 of the 220-wide
        // total row, ending at 370 + 220 = 590.
        addLbl = new Label("",skin);
        addLbl.setSize(100,detailTotalCount.getHeight());
        addLbl.setPosition(detailTotalCount.getX() + detailTotalCount.getWidth() - addLbl.getWidth(),detailTotalCount.getY());
        addLbl.setAlignment(Align.right);
        addLbl.setFontScale(0.8f);
        addLbl.setColor(0,1,0,1);

        detailGroup.addActor(bg);
        detailGroup.addActor(titleBg);
        detailGroup.addActor(itemNameLabel);
        detailGroup.addActor(detailItemImage);
        detailGroup.addActor(labelTotalText);
        detailGroup.addActor(detailTotalCount);
        detailGroup.addActor(detailSoldText);
        detailGroup.addActor(detailSoldCount);
        detailGroup.addActor(detailStoredText);
        detailGroup.addActor(detailStoredCount);
        detailGroup.addActor(addLbl);
        detailGroup.addActor(detailPrice);

        // Headers for the three table columns, matching prodCounts and storedCounts indices 0 to
        // 2.
        String[] prodTimeTXT = new String[]{"10 [SKY]Sec", "1 [SKY]Min", "5 [SKY]Min"};

        // Four columns of 150: the first holds the row names, and the three count columns start at
        // 150, 300 and 450.
        float colW = detailGroup.getWidth()/4f;

        prodCounts = new NumberLabel[3];
        storedCounts = new NumberLabel[3];

        Image tableRow = new Image(skin.getDrawable("item_table_row_s"));
        tableRow.setSize(detailGroup.getWidth(), 124f);
        tableRow.setPosition(0f, detailStoredText.getY() + 4f, Align.topLeft);

        // Y of the header row, 43 below the table background's top. The produced row sits 38 lower
        // and the stored row 76 lower.
        float most = tableRow.getTop() - 38f - 5f;
        float most1 = most - 38f;
        float most2 = most - 76f;

        Label producedLabel = new Label(local.get("produced"), Ui.defaultTitle);
        producedLabel.setSize(colW, 38f);
        producedLabel.setPosition(0f, most1);
        producedLabel.setFontScale(0.7f);
        producedLabel.setAlignment(Align.right);

        Label storedLabel = new Label(local.get("stored"), Ui.defaultTitle);
        storedLabel.setSize(colW, 38f);
        storedLabel.setPosition(0f, most2);
        storedLabel.setFontScale(0.7f);
        storedLabel.setAlignment(Align.right);

        detailGroup.addActor(tableRow);
        detailGroup.addActor(producedLabel);
        detailGroup.addActor(storedLabel);

        float x1 = colW, l = colW;

        for(int i = 0; i < 3; i++){
            Label prodTimeLabel = new Label(prodTimeTXT[i], ui.defaultStyle);
            prodTimeLabel.setSize(l, 38f);
            prodTimeLabel.setPosition(x1, most);
            prodTimeLabel.setFontScale(0.8f);
            prodTimeLabel.setAlignment(Align.center);

            NumberLabel prodCountLabel = new NumberLabel("0", ui.defaultStyle);
            prodCountLabel.setSize(l, 38f);
            prodCountLabel.setPosition(x1, most1);
            prodCountLabel.setFontScale(0.8f);
            prodCountLabel.setAlignment(Align.center);

            NumberLabel currCountLabel = new NumberLabel("0", ui.defaultStyle);
            currCountLabel.setSize(l, 38f);
            currCountLabel.setPosition(x1, most2);
            currCountLabel.setFontScale(0.8f);
            currCountLabel.setAlignment(Align.center);

            detailGroup.addActor(prodTimeLabel);
            detailGroup.addActor(prodCountLabel);
            detailGroup.addActor(currCountLabel);

            prodCounts[i] = prodCountLabel;
            storedCounts[i] = currCountLabel;

            // Advances to the next 150-wide column.
            x1 += l;
        }


        limitTitle = new Label(local.get("storageLimit"), ui.titleStyle);
        limitTitle.setHeight(rowHeight);
        limitTitle.setPosition(detailGroup.getWidth()/2f - limitTitle.getWidth()/2f, tableRow.getY() - limitTitle.getHeight() - 20f);
        limitTitle.setFontScale(0.8f);
        limitTitle.setAlignment(Align.center);
        limitTitle.setColor(Color.ORANGE);

        float pad = 20f;
        storageLimitLbl = new Label("",skin);
        storageLimitLbl.setSize(120,60);
        storageLimitLbl.setPosition(pad,limitTitle.getY() - storageLimitLbl.getHeight());
        storageLimitLbl.setAlignment(Align.right);

        // Passes this screen as the listener, so slider moves reach sliderXvalueChanged.
        // updateSupplyLimit later replaces the range.
        limiterSlider = new SliderX(0,0,600,10,skin,this);
        limiterSlider.setSize(300,storageLimitLbl.getHeight());
        limiterSlider.setPosition(storageLimitLbl.getX() + storageLimitLbl.getWidth() + pad,limitTitle.getY() - limiterSlider.getHeight());

        RectBorder limitBg = new RectBorder(skin);
        limitBg.setSize(detailGroup.getWidth() - 40f,limitTitle.getHeight() + storageLimitLbl.getHeight() + pad);
        limitBg.setPosition(pad,storageLimitLbl.getY() - pad/2f);

        detailGroup.addActor(limitBg);
        detailGroup.addActor(limitTitle);
        detailGroup.addActor(storageLimitLbl);
        detailGroup.addActor(limiterSlider);

        Image sellBg = new Image(skin.getDrawable("item_table_row_s"));
        sellBg.setSize(detailGroup.getWidth(), 110f);
        sellBg.setPosition(0f, limitBg.getY() - pad, Align.topLeft);

        sellingBtn = new CheckBox(local.get("saleOff"),skin,"with_bg");
        // A toggle sends action 8 through clicked, which writes the item's selling flag.
        sellingBtn.setName("" + sellingBtnIndex);
        sellingBtn.setSize(sellingBtn.getPrefWidth() + 80f, 100f);
        Ui.pos(sellBg, Align.center, sellingBtn, Align.center);
        sellingBtn.addListener(this);
        sellingBtn.getLabel().setFontScale(1.1f);
        sellingBtn.getLabelCell().expandX().center();
        sellingBtn.getImageCell().padBottom(-8f);
        sellingBtn.align(Align.left);

        Label usedLabel = new Label(local.get("usedFor"), Ui.defaultTitle);
        usedLabel.setSize(100f, 95f);
        usedLabel.setWrap(true);
        usedLabel.setFontScale(0.8f);
        usedLabel.setAlignment(Align.left, Align.center);
        usedLabel.setPosition(20f, sellBg.getY(), Align.topLeft);

        detailGroup.addActor(sellBg);
        detailGroup.addActor(sellingBtn);
        detailGroup.addActor(usedLabel);

        // Centres the 80-high slots on the label's middle. The slots start 20 right of the label
        // (x 140) and step 90: 140, 230, 320, 410, 500.
        float y = usedLabel.getY() + usedLabel.getHeight()/2f - 40f;
        x = usedLabel.getRight() + 20f;
        float w = 90f;
        int usedTo = 5;
        usedForSlots = new ItemSlotImage[usedTo];

        for(int i = 0; i < usedForSlots.length; i++){
            ItemSlotImage slot = new ItemSlotImage(null);
            slot.setSize(80f, 80f);
            // Named "0" so clicks do nothing until showItemDetail renames the slot to
            // usedForSlotIndex + item index.
            slot.setName("0");
            slot.setPosition(x, y);
            slot.addListener(this);

            usedForSlots[i] = slot;

            detailGroup.addActor(slot);

            x += w;
        }

        Image shadowBottom = new Image(skin.getDrawable("shadow_border_bottom"));
        shadowBottom.setSize(detailGroup.getWidth(), 8f);
        shadowBottom.setPosition(0f, usedLabel.getY() + 2f, Align.topLeft);
        detailGroup.addActor(shadowBottom);

        // At most four required inputs and three building modules fit the diagram.
        int itemsTo = 4;
        int buildingsTo = 3;

        produceGroup = new GroupEx(false);
        produceGroup.setSize(detailGroup.getWidth(), 420f);
        produceGroup.setPosition(0f, sellBg.getY() - 10f, Align.topLeft);

        // Centre line of the diagram: (420 - 120) / 2 = 150. showItemDetail recomputes the same
        // value as dY.
        float midY = (produceGroup.getHeight()-120f)/2f;

        // Frame around the building modules, 120 wide and centred. Its height and Y are set per
        // item in showItemDetail.
        rectBorder = new RectBorder(skin);
        rectBorder.setWidth(120);
        rectBorder.setX(produceGroup.getWidth()/2f,Align.center);
        produceGroup.addActor(rectBorder);

        // Connector stubs: one on the frame's left edge, two leading right from the frame toward
        // the output slot.
        Image hPoint = new Image(skin.getDrawable("h_point"));
        hPoint.setSize(30f,18f);
        hPoint.setPosition(rectBorder.getX(),midY,Align.right);
        produceGroup.addActor(hPoint);

        Image hPoint1 = new Image(skin.getDrawable("h_point"));
        hPoint1.setSize(30f,18f);
        hPoint1.setPosition(rectBorder.getRight(),midY,Align.left);
        produceGroup.addActor(hPoint1);

        Image hPoint2 = new Image(skin.getDrawable("h_point"));
        hPoint2.setSize(30f,18f);
        hPoint2.setPosition(rectBorder.getRight() + 30f,midY,Align.left);
        produceGroup.addActor(hPoint2);

        // Vertical bus 30 left of the frame, joining the required-input stubs. Its height and Y
        // are set per item.
        vLine = new Image(skin.getDrawable("line_v"));
        vLine.setX(rectBorder.getX() - 30f,Align.center);

        produceGroup.addActor(vLine);

        horLines = new Image[itemsTo];
        // Stubs run from 60 to 30 left of the frame. Required slots sit 80 further left, so they
        // end where the stubs begin.
        float dX = rectBorder.getX() - 60f;

        for(int i = 0; i < horLines.length; i++){
            Image horLine = new Image(skin.getDrawable("h_point"));
            horLine.setWidth(30f);
            horLine.setX(dX);
            horLines[i] = horLine;

            produceGroup.addActor(horLine);
        }

        float dX1 = dX - 80f;
        itemRequiredSlots = new ItemSlotLabel[itemsTo];
        for (int i = 0; i < itemRequiredSlots.length; i++ ){
            ItemSlotLabel requiredSlot = new ItemSlotLabel();
            requiredSlot.setSize(80f,80f);
            requiredSlot.setName("0");
            requiredSlot.setX(dX1);
            requiredSlot.addListener(this);

            itemRequiredSlots[i] = requiredSlot;

            produceGroup.addActor(requiredSlot);
        }

        buildingSlots = new Image[buildingsTo];
        produceTimeLabels = new Label[buildingsTo];

        // Centres an 80-wide slot: 600 / 2 - 40 = 260. Each slot's Y is set per item.
        float curr = produceGroup.getWidth()/2f - 40f;

        for(int i = 0; i < buildingSlots.length; i++){
            Image buildingSlot = new Image();
            // Named 5, 6 and 7, so processAction recovers the module index as action -
            // buildingSlot_1.
            buildingSlot.setName("" + (buildingSlot_1 + i));
            buildingSlot.setSize(80f, 80f);
            buildingSlot.setX(curr);
            buildingSlot.addListener(this);

            buildingSlots[i] = buildingSlot;
            produceGroup.addActor(buildingSlot);

            Label produceTimeLabel = new Label("", skin);
            produceTimeLabel.setFontScale(0.8f);
            produceTimeLabel.setSize(80f, 24f);
            produceTimeLabel.setX(curr);
            produceTimeLabel.setAlignment(Align.center);

            produceTimeLabels[i] = produceTimeLabel;
            produceGroup.addActor(produceTimeLabel);
        }

        // Output slot 60 right of the frame, past the two right-hand stubs.
        float dX2 = rectBorder.getRight() + 60f;
        itemProduceSlot = new ItemSlotLabel();
        itemProduceSlot.setSize(80f, 80f);
        itemProduceSlot.setPosition(dX2, midY, Align.left);
        itemProduceSlot.setSize(80f, 80f);

        // Name pop-up for a clicked building module, hidden until processAction shows it.
        buildingName = new Label("", skin, "label_bg");
        buildingName.setSize(500f, 40f);
        buildingName.setX(produceGroup.getWidth()/2f, Align.center);
        buildingName.setFontScale(0.6f);
        buildingName.setAlignment(Align.center);
        buildingName.setVisible(false);

        produceGroup.addActor(buildingName);
        produceGroup.addActor(itemProduceSlot);

        detailGroup.addActor(produceGroup);
        groupEx.addActor(detailGroup);

        upgradeGroup = new GroupEx(false);
        upgradeGroup.setSize(580f + 20f, 740f);
        // Placed 100 below the top, parked at x 0 and invisible until showUpgradeDetail slides it
        // out.
        upgradeGroup.setPosition(0f, viewport.getWorldHeight() - 100f, Align.topLeft);

        Image upgradeBg = new Image(skin.getDrawable("deal_slot_bg_s"));
        // Name "0" swallows clicks on the panel background.
        upgradeBg.setName("0");
        upgradeBg.setSize(upgradeGroup.getWidth() + 22f, upgradeGroup.getHeight() + 11f);
        upgradeBg.setPosition(-11f, -11f);
        upgradeBg.addListener(this);

        // Right edge of the label column: half the width plus 50 (350), widened below if a label's
        // preferred width is larger.
        x = upgradeGroup.getWidth()/2f +50f;

        Image upgradeRow = new Image(skin.getDrawable("item_table_row_s"));
        upgradeRow.setSize(upgradeGroup.getWidth() - 2f, 88f);
        upgradeRow.setPosition(0f, upgradeGroup.getHeight() - 7f, Align.topLeft);

        upgradeCount = new Label("0/10", Ui.bigTitle);
        upgradeCount.setSize(upgradeRow.getWidth(), 50f);
        upgradeCount.setAlignment(Align.center);
        upgradeCount.setPosition(0f, upgradeRow.getY() + upgradeRow.getHeight()/2f - upgradeCount.getHeight()/2f);

        Label upItemCapacity = new Label(local.get("output"), Ui.defaultTitle);
        upItemCapacity.setHeight(rowHeight);
        upItemCapacity.setAlignment(Align.right);
        x = upItemCapacity.getPrefWidth() > x ? upItemCapacity.getPrefWidth() : x;

        float h = 120f;
        nextCapacityLbl = new Label("" , ui.defaultStyle);
        nextCapacityLbl.setSize(h, upItemCapacity.getHeight());

        Label labelSlotsToUnlock = new Label(local.get("storageLimit") + ":", Ui.defaultTitle);
        labelSlotsToUnlock.setSize(x, upItemCapacity.getHeight());
        labelSlotsToUnlock.setAlignment(Align.right);
        x = labelSlotsToUnlock.getPrefWidth() > x ? labelSlotsToUnlock.getPrefWidth() : x;

        nextStorageLimitLbl = new Label("" , ui.defaultStyle);
        nextStorageLimitLbl.setSize(h, upItemCapacity.getHeight());

        Label labelStepsToDo = new Label(local.get("steps") , Ui.defaultTitle);
        labelStepsToDo.setHeight(upItemCapacity.getHeight());
        labelStepsToDo.setAlignment(Align.right);
        // y takes over as the column edge: the larger of the steps label's preferred width and x.
        // The gap is added next.
        y = labelStepsToDo.getPrefWidth() > x ? labelStepsToDo.getPrefWidth() : x;

        stepDoneCount = new Label("100/100",skin);
        stepDoneCount.setSize(stepDoneCount.getPrefWidth(),labelStepsToDo.getHeight());

        float gap = 10f;

        y += gap;

        // Each label's top is placed at the previous label's Y with Align.topRight, making three
        // rows. Each value label sits 10 right of its label.
        upItemCapacity.setPosition(y, upgradeRow.getY() - pad, Align.topRight);
        nextCapacityLbl.setPosition(upItemCapacity.getRight() + 10f, upItemCapacity.getY());

        labelSlotsToUnlock.setPosition(y, upItemCapacity.getY(), Align.topRight);
        nextStorageLimitLbl.setPosition(labelSlotsToUnlock.getRight() + 10f, labelSlotsToUnlock.getY());
        
        labelStepsToDo.setPosition(y, labelSlotsToUnlock.getY(), Align.topRight);
        stepDoneCount.setPosition(labelStepsToDo.getRight() + 10f, labelStepsToDo.getY());

        float h1 = 10f;

        // Upgrade steps done out of total. updateUpgradeStepCount resets its range.
        researchProgressBar = new SimpleProgressBar(skin, 0f, 100f);
        researchProgressBar.setSize(upgradeGroup.getWidth() - 40f, h1);
        researchProgressBar.setPosition(pad, labelStepsToDo.getY() - h1 - pad);

        // Elapsed time of the running step. Its range becomes stepTime in updateUpgradeDetails.
        stepProgressBar = new SimpleProgressBar(skin, 0f, 100f);
        stepProgressBar.setSize(researchProgressBar.getWidth(), h1);
        stepProgressBar.setPosition(researchProgressBar.getX(), researchProgressBar.getY() - h1 - pad);

        Image upgradeInfo = new Image(skin.getDrawable("white"));
        upgradeInfo.setSize(detailGroup.getWidth() - 40f, 60f);
        upgradeInfo.setPosition(pad, stepProgressBar.getY() - upgradeInfo.getHeight() - pad);
        upgradeInfo.setColor(Color.DARK_GRAY);

        Label info1 = new Label(local.get("esReq"), Ui.defaultTitle);
        info1.setSize(detailGroup.getWidth(), 50f);
        info1.setPosition(0f, upgradeInfo.getY() + 5f);
        info1.setAlignment(Align.center);
        info1.setFontScale(0.9f);

        Image clockIcon = new Image(skin.getDrawable("clock_icon"));
        clockIcon.setPosition(pad * 2f, upgradeInfo.getY() - clockIcon.getHeight() - pad);
        
        Image progressTimeLabel = new Image(skin.getDrawable("fade_right_bg"));
        progressTimeLabel.setSize(120f, 32f);
        progressTimeLabel.setPosition(clockIcon.getX() + clockIcon.getWidth() + 6f, clockIcon.getY() + clockIcon.getHeight()/2f - progressTimeLabel.getHeight()/2f);
        
        stepTime = new Label("00:10", skin);
        stepTime.setHeight(50f);
        stepTime.setPosition(clockIcon.getX() + clockIcon.getWidth() + 12f, clockIcon.getY());
        stepTime.setAlignment(Align.left);
        stepTime.setFontScale(0.9f);

        Image moneyIcon = new Image(skin.getDrawable("money_icon"));
        moneyIcon.setSize(moneyIcon.getWidth()*50f/moneyIcon.getHeight(), 50f);
        moneyIcon.setPosition(detailGroup.getWidth() - moneyIcon.getWidth() - pad * 2f, clockIcon.getY());

        Image moneyLabel = new Image(skin.getDrawable("fade_left_bg"));
        moneyLabel.setSize(140f, 32f);
        moneyLabel.setPosition(moneyIcon.getX() - moneyLabel.getWidth() - 6f, moneyIcon.getY() + moneyIcon.getHeight()/2f - moneyLabel.getHeight()/2f);

        moneyCount = new Label("10,000", skin);
        moneyCount.setHeight(50f);
        moneyCount.setPosition(moneyIcon.getX() - moneyCount.getWidth() - 12f, moneyIcon.getY());
        moneyCount.setAlignment(Align.right);
        moneyCount.setFontScale(0.9f);
        moneyCount.setColor(Ui.moneyColor);

        upgradeGroup.addActor(upgradeBg);
        upgradeGroup.addActor(upgradeRow);
        upgradeGroup.addActor(upgradeCount);
        upgradeGroup.addActor(upItemCapacity);
        upgradeGroup.addActor(nextCapacityLbl);
        upgradeGroup.addActor(labelSlotsToUnlock);
        upgradeGroup.addActor(nextStorageLimitLbl);
        upgradeGroup.addActor(labelStepsToDo);
        upgradeGroup.addActor(stepDoneCount);
        upgradeGroup.addActor(researchProgressBar);
        upgradeGroup.addActor(stepProgressBar);
        upgradeGroup.addActor(upgradeInfo);
        upgradeGroup.addActor(info1);
        upgradeGroup.addActor(clockIcon);
        upgradeGroup.addActor(progressTimeLabel);
        upgradeGroup.addActor(stepTime);
        upgradeGroup.addActor(moneyIcon);
        upgradeGroup.addActor(moneyLabel);
        upgradeGroup.addActor(moneyCount);

        // Up to four items needed per upgrade step, named 21 to 24. updateUpgradeDetails sets
        // their X to centre the visible ones.
        requireItems = new ItemSlotLabel[4];

        float upgradeItemY = clockIcon.getY() - 100f - pad;

        for(int i = 0; i < requireItems.length; i++){
            ItemSlotLabel slot = new ItemSlotLabel();
            slot.setName("" + (itemNameIndex + i));
            slot.setSize(100f, 100f);
            slot.setY(upgradeItemY);
            slot.addListener(this);

            upgradeGroup.addActor(slot);
            requireItems[i] = slot;
        }

        upgradeItemNameLabel = new Label("", skin,"label_bg");
        upgradeItemNameLabel.setHeight(40f);
        upgradeItemNameLabel.setY(upgradeItemY + 100f);
        upgradeItemNameLabel.setAlignment(Align.center);
        upgradeItemNameLabel.setFontScale(0.6f);
        upgradeItemNameLabel.setVisible(false);

        RectBorder reqRect = new RectBorder(skin);
        // Frame from pad below the step-item slots up to the top of the info strip.
        reqRect.setSize(upgradeGroup.getWidth() - 2f * pad,upgradeInfo.getY() + upgradeInfo.getHeight() - (requireItems[0].getY() - pad));
        reqRect.setPosition(pad,requireItems[0].getY() - pad);

        Image bgBottom = new Image(skin.getDrawable("item_table_row_s"));
        bgBottom.setSize(upgradeGroup.getWidth() - 2f, 110f);
        bgBottom.setPosition(0f, -4f);

        // Shares its spot with upgradeBtnNotAvailableLbl. updateUpgradeDetails shows only one of
        // them.
        startUpgradeBtn = new TextButton("", Ui.btnStyle);
        startUpgradeBtn.setName("" + startUpgradeIndex);
        startUpgradeBtn.setSize(280f, 90f);
        Ui.pos(bgBottom, Align.center, startUpgradeBtn, Align.center);
        startUpgradeBtn.addListener(this);

        upgradeBtnNotAvailableLbl = new Label("",skin);
        upgradeBtnNotAvailableLbl.setSize(bgBottom.getWidth() - pad * 2f,100f);
        Ui.pos(bgBottom,Align.center,upgradeBtnNotAvailableLbl,Align.center);
        upgradeBtnNotAvailableLbl.setAlignment(Align.center,Align.center);
        upgradeBtnNotAvailableLbl.setWrap(true);

        upgradeGroup.addActor(reqRect);
        upgradeGroup.addActor(upgradeItemNameLabel);
        upgradeGroup.addActor(bgBottom);
        upgradeGroup.addActor(upgradeBtnNotAvailableLbl);
        upgradeGroup.addActor(startUpgradeBtn);

        groupEx.addActor(upgradeGroup);

        // The title label returned here is dimmed while the detail panel is open and restored when
        // it closes.
        titleLabel = ui.createSideMenuBg(this,local.get("storage"));

        RectBorder OutputBorder = new RectBorder(skin);
        OutputBorder.setSize(groupEx.getWidth() - 20f, 110f);
        OutputBorder.setPosition(titleLabel.getX() + 10f, titleLabel.getY() - OutputBorder.getHeight() - 10f);

        Label outputLabel = new Label(local.get("output") + " ", Ui.defaultTitle);
        outputLabel.setHeight(32f);
        outputLabel.setPosition(OutputBorder.getX() + 10f, OutputBorder.getY() + OutputBorder.getHeight() - outputLabel.getHeight() - 16f);

        Image outputBg = new Image(skin.getDrawable("white"));
        outputBg.setColor(0.25f, 0.25f, 0.25f, 0.5f);
        outputBg.setSize(OutputBorder.getWidth(), OutputBorder.getHeight());
        outputBg.setPosition(OutputBorder.getX(), OutputBorder.getY());

        supplyCapacityLbl = new Label("",Ui.defaultStyle);
        supplyCapacityLbl.setSize(200f, outputLabel.getHeight());
        supplyCapacityLbl.setPosition(outputLabel.getRight() + 10f, outputLabel.getY());
        supplyCapacityLbl.setAlignment(Align.left);

        supplyUsedPercLbl = new Label("", Ui.defaultStyle);
        supplyUsedPercLbl.setSize(200f, outputLabel.getHeight());
        supplyUsedPercLbl.setFontScale(0.8f);
        supplyUsedPercLbl.setPosition(OutputBorder.getRight() - 10f, outputLabel.getY() + 6f, Align.bottomRight);
        supplyUsedPercLbl.setAlignment(Align.right);

        // Bar whose width tracks the supply ratio in updateOutputCount. With the 560-wide border
        // it is 550 at ratio 1 and 220 at ratio 0.4.
        outputIndicator = new Image(skin.getDrawable("white"));
        outputIndicator.setSize(OutputBorder.getWidth() - 10f, OutputBorder.getHeight() - 10f);
        outputIndicator.setPosition(OutputBorder.getX() + 5f, OutputBorder.getY() + 5f);
        outputIndicator.setColor(1f,0f,0f,0.4f);

        indicatorWidth = outputIndicator.getWidth();

        powerIcon = new Image(skin.getDrawable("power_icon"));
        powerIcon.setSize(24f, 40f);
        powerIcon.setPosition(OutputBorder.getX() + 20f, OutputBorder.getY() + 10f);
        powerIcon.setOrigin(Align.center);

        powerUsageLbl = new Label("", skin);
        powerUsageLbl.setAlignment(Align.left);
        powerUsageLbl.setFontScale(0.8f);
        powerUsageLbl.setPosition(powerIcon.getRight() + 10f, powerIcon.getY() + powerIcon.getHeight()/2f - powerUsageLbl.getHeight()/2f);

        supplyUpgradeBtn = new TextButton(local.get("upgrade"), Ui.btnStyle);
        // Sends action 2, which toggles the upgrade panel.
        supplyUpgradeBtn.setName("" + supplyUpgradeIndex);
        supplyUpgradeBtn.setSize(200f, 75f);
        supplyUpgradeBtn.setPosition(OutputBorder.getRight() + 6f, OutputBorder.getY() - 6f, Align.bottomRight);
        supplyUpgradeBtn.getLabel().setFontScale(0.6f);
        supplyUpgradeBtn.getLabel().setColor(Color.GREEN);
        supplyUpgradeBtn.addListener(this);

        // Green fill behind the upgrade button, growing with upgrade steps done. It starts at
        // width 0 and is added before the button so it draws beneath it.
        upgradeStatBtnBg = new Image(skin.getDrawable("white"));
        upgradeStatBtnBg.setSize(0f, supplyUpgradeBtn.getHeight() - 12f);
        upgradeStatBtnBg.setPosition(supplyUpgradeBtn.getX() + 6f, supplyUpgradeBtn.getY() + 6f);
        upgradeStatBtnBg.setColor(Color.GREEN);

        groupEx.addActor(outputBg);
        groupEx.addActor(outputIndicator);
        groupEx.addActor(OutputBorder);
        groupEx.addActor(outputLabel);
        groupEx.addActor(supplyUsedPercLbl);
        groupEx.addActor(supplyCapacityLbl);
        groupEx.addActor(powerIcon);
        groupEx.addActor(powerUsageLbl);
        groupEx.addActor(upgradeStatBtnBg);
        groupEx.addActor(supplyUpgradeBtn);

        scrollGroup = new GroupEx();
        // Two tiles per 110-high row, plus one spare row and 150 for the locked header. Float
        // division keeps half rows: 21 items give (10.5 + 1) * 110 + 150 = 1415.
        scrollGroup.setSize(groupEx.getWidth() - 2f, ((float) ItemHandler.items.size/2f + 1f)*110f + 150f);

        scrollPane = new ScrollPane(scrollGroup, skin);
        scrollPane.setSize(groupEx.getWidth() + 4f, OutputBorder.getY() - 12f);
        scrollPane.setPosition(0f, 0f);
        scrollPane.setFadeScrollBars(false);
        // Only vertical scrolling is allowed.
        scrollPane.setScrollingDisabled(true, false);

        lockedLabel = new Label(local.get("lockedItem"), Ui.defaultTitle);
        lockedLabel.setSize(scrollGroup.getWidth(), 100f);
        lockedLabel.setX(scrollGroup.getWidth()/2f - lockedLabel.getWidth()/2f);
        lockedLabel.setFontScale(0.8f);
        lockedLabel.setAlignment(Align.center);

        scrollGroup.addActor(lockedLabel);

        itemsLayout = new ItemStorageLayout[ItemHandler.items.size];

        // Two columns with 25 left over for margins: (578 - 25) / 2 = 276.5.
        float itemWidth = (scrollGroup.getWidth() - 25f)/2f;
        ItemStorageLayout.ItemStorageLayoutStyle style = skin.get(ItemStorageLayout.ItemStorageLayoutStyle.class);
        for(int i = 0; i < ItemHandler.items.size; i++){
            ItemType itemType = ItemHandler.items.getValueAt(i);
            ItemStorageLayout storageLayout = new ItemStorageLayout(ui.defaultStyle,itemType,style,itemWidth);
            storageLayout.setName("" + (itemSlotIndex + i));
            storageLayout.addListener(this);

            itemsLayout[i] = storageLayout;
            scrollGroup.addActor(storageLayout);
        }

        selectedImage = new Image(skin.getDrawable("research_slot_active"));
        selectedImage.setName("" + hideDetailIndex);
        // 5 larger than the tile on each side. showItemDetail places it 5 left of and below the
        // selected tile.
        selectedImage.setSize(itemWidth + 10f, 114f);
        selectedImage.setVisible(false);
        selectedImage.addListener(this);

        scrollGroup.addActor(selectedImage);

        Image scrollBottomShadow = new Image(skin.getDrawable("shadow_border_bottom"));
        scrollBottomShadow.setSize(groupEx.getWidth(), 8f);
        scrollBottomShadow.setPosition(0f, scrollPane.getTop() + 2f, Align.topLeft);

        groupEx.addActor(scrollPane);
        groupEx.addActor(scrollBottomShadow);

        GroupEx.refactorTouchable(groupEx);
    }
    @Override
    public void clicked(InputEvent event, float x, float y) {
        if(!clickable)
            return;

        String name = event.getListenerActor().getName();
        // Reads the name of the actor that owns the listener, not the actor hit, so clicks inside
        // a tile resolve to the tile's id.
        int index = Integer.parseInt(name);

        if(index == 0)
            return;
        clickable = false;

        sound.click();
        processAction(index);
    }


    @Override
    public void processAction(int action) {
        // Band ids: subtracting the band base gives the item's position, whose detail panel then
        // opens.
        if(action >= reqItemSlotIndex) {
            int id;
            if (action >= itemSlotIndex)
                id = action - itemSlotIndex;
            else if(action >= usedForSlotIndex)
                id = action - usedForSlotIndex;
            else
                id = action - reqItemSlotIndex;

            showItemDetail(id);
            clickable = true;
            return;
        }

        switch(action){
            // clicked filters out 0, so this case is reached only when processAction is called
            // with 0 directly.
            case 0:
                clickable = true;
                break;

            case hideDetailIndex:
                showItemDetail(-1);
                clickable = true;
                break;

            // Opening leaves clickable false and queues ActionX.clickable(this, true) after the
            // slide. Closing sets it back directly.
            case supplyUpgradeIndex:
                showUpgradeDetail(!upgradeGroup.showing);
                break;


            case buildingSlot_1:
            case buildingSlot_2:
            case buildingSlot_3:

                // Slot position 0 to 2, which is also the module index because showItemDetail puts
                // module i in slot i.
                int preVal = action - buildingSlot_1;

                buildingName.setVisible(true);
                // Clearing the running sequence and setting alpha 0 restarts the fade-in, 2 s hold
                // and fade-out on every click.
                buildingName.clearActions();
                buildingName.setText(ItemHandler.getBuildingModule(ItemHandler.items.getValueAt(detailItemIndex).producingBuilding,preVal).name);
                buildingName.setWidth(buildingName.getPrefWidth());
                buildingName.setX(buildingSlots[preVal].getX() + buildingSlots[preVal].getWidth()/2f - buildingName.getWidth()/2f);
                buildingName.getColor().a = 0;
                buildingName.addAction(Actions.sequence(Actions.fadeIn(0.2f),Actions.delay(2f), Actions.fadeOut(0.1f),Actions.visible(false)));
                clickable = true;
                break;

            case startUpgradeIndex: {
                // After startUpgrade, the caption follows the handler's state: running shows
                // "pause", stopped with steps done shows "resume", otherwise "start".
                // updateUpgradeDetails repeats the same mapping.
                world.storageHandler.startUpgrade();

                int st = 0;
                if (world.storageHandler.upgradeOn)
                    st = 1;
                else if (world.storageHandler.upgradeStepsDone > 0)
                    st = 2;
                startUpgradeBtn.setText(world.handler.local.get(st == 1 ? "pause" : st == 2 ? "resume" : "start"));
                startUpgradeBtn.getLabel().setColor(st == 1 ? Color.ORANGE : st == 2 ? Color.GREEN : Color.WHITE);
                clickable = true;
                break;
            }
            case itemNameIndex:
            case itemNameIndex + 1:
            case itemNameIndex + 2:
            case itemNameIndex + 3: {

                // Offset 0 to 3, used for both the slot and stepItems.
                int index = action - itemNameIndex;
                ItemSlotLabel slot = requireItems[index];

                // The pop-up is sized to its text and centred over the clicked slot.
                upgradeItemNameLabel.setText(ItemHandler.getItemTypeNotNull(world.storageHandler.stepItems[index]).name);
                upgradeItemNameLabel.setWidth(upgradeItemNameLabel.getPrefWidth());
                upgradeItemNameLabel.setX(slot.getX() + slot.getWidth()/2f - upgradeItemNameLabel.getWidth()/2f);

                upgradeItemNameLabel.setVisible(true);
                upgradeItemNameLabel.clearActions();
                upgradeItemNameLabel.getColor().a = 0;
                upgradeItemNameLabel.addAction(Actions.sequence(Actions.fadeIn(0.2f),Actions.delay(2f), Actions.fadeOut(0.1f),Actions.visible(false)));

                clickable = true;
                break;
            }
            
            case sellingBtnIndex:
                clickable = true;
                // Input is already restored here, so the early returns leave clicks working.
                if(detailItemIndex < 0)
                    return;
                // During the final task selling is refused with a message, and the item's selling
                // flag is left unchanged.
                if(world.data.tradingData.finalTaskOn){
                    ui.confirmUi.showInfo(null,world.handler.local.get("notSellAllow"),0);
                    return;
                }
                // Writes the checkbox state into the item's data, then mirrors it to the tile and
                // to the trading handler's list.
                ItemData data = ItemHandler.items.getValueAt(detailItemIndex).data;
                data.selling = sellingBtn.isChecked();
                sellingBtn.setText(" " + world.handler.local.get(data.selling ? "saleOn" : "saleOff"));
                sellingBtn.getLabel().setColor(data.selling ? Color.GREEN : Color.RED);
                itemsLayout[detailItemIndex].sellOn = data.selling;

                world.tradingHandler.updatePlayerSellingItems();
                break;
        }
    }
    /**
     * Opening this panel closes any item detail first, so only one panel is beside the menu at a
     * time.
     */
    private void showUpgradeDetail(boolean toShow){
        upgradeItemNameLabel.clearActions();
        upgradeItemNameLabel.setVisible(false);
        if (toShow){
            if(detailItemIndex != -1)
                showItemDetail(-1);

            upgradeGroup.showing = true;
            upgradeGroup.setVisible(true);
            upgradeGroup.clearActions();
            upgradeGroup.addAction(Actions.sequence(Actions.moveTo(groupEx.getWidth(), upgradeGroup.getY(), 0.25f, Interpolation.pow2Out),ActionX.clickable(this,true)));

            // Runs after setVisible(true) because updateUpgradeDetails returns early while the
            // group is hidden.
            updateUpgradeDetails();
        }else {
            // Closing has no end-of-animation action, so input is restored here.
            clickable = true;
            upgradeGroup.showing = false;
            upgradeGroup.clearActions();
            upgradeGroup.addAction(Actions.sequence(Actions.moveTo(0f, upgradeGroup.getY(), 0.2f, Interpolation.pow2Out), Actions.visible(false)));
        }
    }

    /**
     * Fills the upgrade panel from the storage handler for the current difficulty. It does nothing
     * while the panel is hidden.
     */
    public void updateUpgradeDetails(){
        if(!upgradeGroup.isVisible())
            return;

        StorageHandler sh = world.storageHandler;

        int df = world.data.difficultyLevel,
        size = sh.supplyUpgradeValues[df].length,
        val = sh.upgradeDoneCount;

        // fully upgraded: keep showing the last upgrade
        if(val >= size)
            val--;

        // Shows the next upgrade as val + 1 of size: with 3 done of 10 it reads 4/10 and index 3's
        // values. With 10 done, val is clamped to 9 and the text stays 10/10.
        upgradeCount.setText(sb.clearAppend(world.handler.local.get("upgrade")).append(" : ").append(val + 1).append('/').append(size));
        nextCapacityLbl.setText(TextFormat.addComa(sh.supplyUpgradeValues[df][val]).append(perSecLocal));
        nextStorageLimitLbl.setText(world.storageHandler.storageUpgradeValues[df][val]);
        updateUpgradeStepCount(sh.upgradeStepsDone,sh.upgradeTotalStep);

        stepProgressBar.setRange(0f, sh.stepTime);
        // The bar shows stepTime - upgradeTimer, so the timer counts down: stepTime 10 with 4 left
        // fills 6. When upgradeStat is 0 or less it stays empty.
        stepProgressBar.setValue(sh.upgradeStat <= 0 ? 0f : sh.stepTime - sh.upgradeTimer);
        stepTime.setText(TextFormat.getSecond(sh.stepTime));

        moneyCount.setText(TextFormat.addComa(sh.stepMoney));

        float dX1 = 0f;
        // A null stepItems counts as no items, which hides all four slots.
        int iSize = sh.stepItems == null ? 0 : sh.stepItems.length;

        // Centres the visible slots with 20 gaps: 3 slots of 100 span 340, starting at (600 - 340)
        // / 2 = 130, then 250 and 370.
        if (iSize > 0)
            dX1 = (upgradeGroup.getWidth() - (iSize*requireItems[0].getWidth() + (iSize-1)*20)) / 2f;

        for(int i = 0; i < requireItems.length; i++){

            ItemSlotLabel slot = requireItems[i];

            boolean iToSee = i < iSize;

            slot.setVisible(iToSee);
            if(!slot.isVisible())
                continue;

            slot.setX(dX1);
            dX1 += slot.getWidth() + 20f;

            slot.setItemDrawable(skin.getDrawable(ItemHandler.getItemTypeNotNull(sh.stepItems[i]).iconName));
            slot.setItemCount(sh.stepItemsCount[i]);
        }

        // Only one of the start button and the explanation label is visible.
        startUpgradeBtn.setVisible(sh.upgradeAvailable);
        upgradeBtnNotAvailableLbl.setVisible(!sh.upgradeAvailable);
        if(startUpgradeBtn.isVisible()){
            int st1 = 0;
            if(world.storageHandler.upgradeOn)
                st1 = 1;
            else if(world.storageHandler.upgradeStepsDone > 0)
                st1 = 2;
            startUpgradeBtn.setText(world.handler.local.get(st1 == 1 ? "pause" : st1 == 2 ? "resume" : "start"));
            startUpgradeBtn.getLabel().setColor(st1 == 1 ? Color.ORANGE : st1 == 2 ? Color.GREEN : Color.WHITE);
        }else {
            // The message tells a fully upgraded storage, where upgradeDoneCount reaches the value
            // count, apart from one whose next upgrade is still locked.
            upgradeBtnNotAvailableLbl.setText(world.handler.local.get(sh.upgradeDoneCount >= sh.supplyUpgradeValues[world.data.difficultyLevel].length ? "storageFullyUpgraded" : "unlockReqUpgrade"));
            upgradeBtnNotAvailableLbl.setColor(sh.upgradeDoneCount >= sh.supplyUpgradeValues[world.data.difficultyLevel].length ? Color.WHITE : Color.ORANGE);
        }
    }

    /**
     * The button fill updates while the menu is visible, the panel text only while the upgrade
     * panel is open. 3 of 10 steps fill 3 * (200 - 12) / 10 = 56.4.
     */
    public void updateUpgradeStepCount(int stepsDone,int stepsTotal){
        if(!visible)
            return;
        upgradeStatBtnBg.setWidth((stepsDone * (supplyUpgradeBtn.getWidth() - 12f))/stepsTotal);

        if(!upgradeGroup.isVisible())
            return;
        stepDoneCount.setText(sb.clearAppend(stepsDone).append('/').append(stepsTotal));

        researchProgressBar.setRange(0f, stepsTotal);
        researchProgressBar.setValue(stepsDone);

        // Each change in step count starts a new step, so the step bar restarts from 0.
        stepProgressBar.setValue(0f);
    }

    /**
     * Opens the detail panel for item index, or closes it with -1. A request for the index already
     * shown returns at once.
     */
    private void showItemDetail(int index){
        if(detailItemIndex == index)
            return;

        buildingName.setVisible(false);

        if(index != -1){
            // The two panels exclude each other, so opening an item closes the upgrade panel.
            if(upgradeGroup.showing)
                showUpgradeDetail(false);

            // Slides in only when no item was shown. Switching items keeps the panel in place and
            // only rewrites its contents.
            if(detailItemIndex == -1){
                detailGroup.setVisible(true);
                detailGroup.clearActions();
                detailGroup.addAction(Actions.sequence(Actions.moveTo(groupEx.getWidth(),detailGroup.getY(),0.25f, Interpolation.pow2Out)));
            }

            titleLabel.setColor(0.8f,0.8f,0.8f,1f);

            ItemStorageLayout iL = itemsLayout[index];
            selectedImage.setVisible(true);
            selectedImage.setPosition(iL.getX() - 5,iL.getY() - 5);

            detailItemIndex = index;
            ItemType itemType = ItemHandler.items.getValueAt(index);
            
            itemNameLabel.setText(itemType.name);
            itemData = itemType.data;
            detailItemImage.setItemDrawable(itemType.drawable);
            detailPrice.updateNumber(itemType.price);
            sellingBtn.setVisible(itemType.dealable);
            if(sellingBtn.isVisible()){
                sellingBtn.setChecked(itemData.selling);
                sellingBtn.setText(" " + world.handler.local.get(itemData.selling ? "saleOn" : "saleOff"));
                // Green only when the item is both unlocked and for sale. Locked items show the
                // toggle at half alpha and ignore touches.
                sellingBtn.getLabel().setColor(itemData.unlocked && itemData.selling ? Color.GREEN : Color.RED);
                sellingBtn.setTouchable(itemData.unlocked ? Touchable.enabled : Touchable.disabled);
                sellingBtn.getColor().a = itemData.unlocked ? 1f : 0.5f;
            }
            // Runs without the "+n" flash so the counter jumps straight to the new item's total.
            // The next tick's delta then counts only new units.
            updateDetail(false);
            
            addLbl.getColor().a = 0f;
            
            limiterSlider.setTouchable(itemData.hasLimit ? Touchable.enabled : Touchable.disabled);
            // Items without a limit show 0 and a half-transparent slider that ignores touches.
            limiterSlider.setValue(itemData.hasLimit ? itemData.storageLimit : 0);
            limiterSlider.getColor().a = itemData.hasLimit ? 1f : 0.5f;
            
            limitTitle.getColor().a = itemData.hasLimit ? 1f : 0.5f;
            storageLimitLbl.getColor().a = !itemData.hasLimit ? 0.5f : 1f;

            if(itemData.hasLimit) {
                storageLimitLbl.setVisible(true);
                storageLimitLbl.setText(itemData.storageLimit);
            }else
                storageLimitLbl.setVisible(false);

            for(int i = 0; i < usedForSlots.length; i++){
                ItemSlotImage slot = usedForSlots[i];
                // Shows one slot per entry in usedForIds, up to five. Renaming each slot makes its
                // click open that item's detail.
                slot.setVisible(itemType.usedForIds.length > i);
                if(slot.isVisible()){
                    ItemType it = ItemHandler.getItemTypeNotNull(itemType.usedForIds[i]);
                    slot.setName(""+(usedForSlotIndex + it.index));
                    slot.setItemDrawable(it.drawable);
                }
            }

            produceGroup.setVisible(itemType.producible);
            if(itemType.producible){

                float slotGap = 10f;

                // Stacks the required slots around the centre line. For 3 inputs, h1 = 3 * 90 - 10
                // = 260 and dY1 = 130 + 150 - 80 = 200, so slots sit at 200, 110 and 20, with the
                // middle one centred on 150.
                float dY = (produceGroup.getHeight()-120f)/2f;
                float h = itemRequiredSlots[0].getHeight();
                float h1 = (float) itemType.itemRequired.length*(h + slotGap) - slotGap;
                float dY1 = h1/2f + dY - h;

                vLine.setVisible(itemType.itemRequired.length > 1);
                // Spans from the top slot's centre to the bottom one's, plus 6. For 3 inputs that
                // is 186, centred on 150.
                vLine.setHeight(h1 - h + (slotGap-4f));
                vLine.setY(dY,Align.center);

                for(int i = 0; i < itemRequiredSlots.length; i++){

                    ItemSlotLabel requiredSlot = itemRequiredSlots[i];
                    Image hLine = horLines[i];

                    if(i < itemType.itemRequired.length){
                        requiredSlot.setVisible(true);
                        ItemType it = ItemHandler.getItemTypeNotNull(itemType.itemRequired[i][0]);
                        requiredSlot.setItemDrawable(skin.getDrawable(it.iconName));
                        requiredSlot.setY(dY1);
                        requiredSlot.setItemCount(itemType.itemRequired[i][1]);
                        requiredSlot.setName("" + (reqItemSlotIndex + it.index));
                        hLine.setVisible(true);
                        // Each stub is centred on its slot's vertical middle.
                        hLine.setY(requiredSlot.getY() + h/2f,Align.center);
                        dY1 -= h + slotGap;
                    }else {
                        requiredSlot.setVisible(false);
                        hLine.setVisible(false);
                    }
                }

                // Modules from producingBuildingModule to the building's module count are shown.
                // Module i uses slot i, so lower modules stay hidden.
                int startIndex = itemType.producingBuildingModule,endIndex = ItemHandler.buildings.get(itemType.producingBuilding).modules.length;
                float h2 = produceTimeLabels[0].getHeight(),h3 = buildingSlots[0].getHeight();
                int val = (ItemHandler.buildings.get(itemType.producingBuilding).modules.length - startIndex);

                // The frame holds val module rows of slot plus time label, with 10 gaps. For 2
                // modules: (80 + 24) * 2 + 20 + 10 = 238, spanning 31 to 269 around 150.
                float rectHeight = (h3 + h2)*(float)val + (float)val*slotGap + slotGap;
                rectBorder.setHeight(rectHeight);
                rectBorder.setY(dY - rectHeight/2f);
                // Top slot Y: 150 + 119 - 10 - 80 = 179 in the 2-module case. Each row then steps
                // down by a 24 label and 90 more.
                float dY2_g = dY + rectHeight/2f - slotGap  - h3;

                for(int i = 0; i < buildingSlots.length; i++){

                    Image pL = buildingSlots[i];
                    Label sL = produceTimeLabels[i];

                    if(i < startIndex || i >= endIndex){
                        pL.setVisible(false);
                        sL.setVisible(false);
                        continue;
                    }

                    pL.setVisible(true);
                    pL.setDrawable(skin.getDrawable(ItemHandler.getBuildingModule(itemType.producingBuilding,i).iconName));
                    pL.setY(dY2_g);

                    dY2_g -= h2;

                    sL.setVisible(true);
                    sL.setY(dY2_g);
                    // Produce time divided by module i's speed factor, truncated to int before
                    // formatting.
                    sL.setText(TextFormat.getSecond((int)(itemType.produceTime / Building.SPEED[i])));

                    dY2_g -= (h3 + slotGap);
                }

                itemProduceSlot.setItemDrawable(itemType.drawable);
                itemProduceSlot.setItemCount(itemType.producedCount);
            }

            // Runs after itemData is set, so the table shows the new item.
            updateDetailCount();
        }else{
            titleLabel.setColor(1f,1f,1f,1f);
            selectedImage.setVisible(false);

            detailItemIndex = -1;
            // Slides back under the menu, then hides. Until the slide ends detailGroup stays
            // visible, so the counts keep refreshing.
            detailGroup.addAction(Actions.sequence(Actions.moveTo(0f, detailGroup.getY(), 0.2f, Interpolation.pow2Out), Actions.visible(false)));
        }
    }

    @Override
    public void update(boolean isSecondTick){

        if(!visible)
            return;

        if(upgradeGroup.isVisible()) {
            if (world.storageHandler.upgradeOn) {
                // The step bar moves per frame only while the upgrade is on and upgradeStat equals
                // 3. Other states are handled in updateUpgradeDetails.
                if (world.storageHandler.upgradeStat == 3)
                    stepProgressBar.setValue(world.storageHandler.stepTime - world.storageHandler.upgradeTimer);
            }
        }

        if(isSecondTick){
            updateItemCount();
            if(detailGroup.isVisible())
                updateDetail(true);

            int v = world.powerHandler.usageTable[0];
            if(v > 0){
                powerIcon.clearActions();
                powerIcon.addAction(ActionX.popUp(1f,1.2f,0.15f,0f,0.1f,0,0f));
            }
            powerUsageLbl.setText(TextFormat.getPower(v));
        }
    }
    /**
     * Updates the total, stored and sold counters. With showAdded, a rise from 120 to 135 flashes
     * "+15" for about 0.8 s. A change in the total is still applied without the flash.
     */
    private void updateDetail(boolean showAdded){
        if(itemData.totalCount != detailTotalCount.number) {
            int s = itemData.totalCount - detailTotalCount.number;
            detailTotalCount.updateNumber(itemData.totalCount);
            if(showAdded) {
                addLbl.setText(sb.clearAppend("+").append(s));
                addLbl.clearActions();
                addLbl.addAction(Actions.sequence(Actions.fadeIn(0.1f), Actions.delay(0.6f), Actions.fadeOut(0.1f)));
            }
        }
        detailStoredCount.updateNumber(itemData.storedUnit);
        detailSoldCount.updateNumber(itemData.soldUnit);
    }

    /**
     * Asks every tile to refresh its own count.
     */
    private void updateItemCount(){
        for(ItemStorageLayout itemsLayout1 : this.itemsLayout)
            itemsLayout1.updateItemCount();
    }

    /**
     * Fills the table from the item's per-slot count buffers, starting at the data handler's
     * countIndex. storedCounts must be at least as long as producedCounts, which sets the walk
     * length.
     */
    public void updateDetailCount(){
        if(!detailGroup.isVisible())
            return;
        if(itemData == null)
            return;

        int[] production = itemData.producedCounts;
        int[] currentCounts = itemData.storedCounts;

        int cIindex = world.dataHandler.countIndex;
        prodCounts[0].updateNumber(production[cIindex]);
        storedCounts[0].updateNumber(currentCounts[cIindex]);

        // Running sums across slots. Column 1 takes them after six slots, column 2 after the whole
        // buffer. A buffer shorter than six never updates column 1.
        int curr1 = 0,curr2 = 0;

        // walk the ring buffer from the current slot; after 6 slots the 1 minute sum is complete
        for(int i = 0; i < production.length; i ++){

            // Wraps around: with index 28 in a 30-slot buffer, the walk visits 28, 29, 0, 1 and so
            // on up to 27.
            if(cIindex >= production.length)
                cIindex = 0;

            curr1 += production[cIindex];
            curr2 += currentCounts[cIindex];

            if(i == 5){
                prodCounts[1].updateNumber(curr1);
                storedCounts[1].updateNumber(curr2);
            }
            cIindex++;
        }

        prodCounts[2].updateNumber(curr1);
        storedCounts[2].updateNumber(curr2);
    }

    /**
     * Lays the tiles out in two columns: unlocked items first, then the locked header, then locked
     * items at half alpha. With reset, price labels are rewritten too. It clears the selection
     * index but does not move the panels.
     */
    public void setData(boolean reset){
        detailItemIndex = -1;

        lockedItems.clear();
        unlockedItems.clear();

        int unlockedItemsCount = 0;
        for(int i = 0; i < ItemHandler.items.size; i++){
            if(ItemHandler.items.getValueAt(i).data.unlocked)
                unlockedItemsCount++;
        }

        // Height of the unlocked block, in rows rounded up: 5 unlocked items make 3 rows of 110,
        // so c = 330.
        float multX = 110f,unlocked_y = scrollGroup.getHeight() - 10f, c = (unlockedItemsCount/2 + (unlockedItemsCount%2 != 0 ? 1 : 0)) * multX;

        // The locked block starts where the unlocked rows end, at height - 10 - c. Its first row
        // begins 90 below that, under the header.
        float lY = unlocked_y - c,lY1 = lY - (lockedLabel.getHeight() - 10f);

        lockedLabel.setY(lY - lockedLabel.getHeight());

        int unlocked_y1 = 0,locked_y1 = 0;

        float v = 15.0f;

        for(int i = 0; i < ItemHandler.items.size; i++){
            ItemType itemType = ItemHandler.items.getValueAt(i);

            if(itemType.data.unlocked){
                ItemStorageLayout iL = itemsLayout[i];
                iL.getColor().a = 1f;
                unlockedItems.add(iL);

                // Even counts open a new row 110 lower at x 10. Odd counts take the right column
                // at tile width + 15 on the same row.
                if(unlocked_y1 % 2 == 0){
                    unlocked_y -= multX;
                    iL.setPosition(10f, unlocked_y);
                }else
                    iL.setPosition(iL.getWidth() + v, unlocked_y);

                unlocked_y1++;
            }else{
                ItemStorageLayout iL = itemsLayout[i];
                lockedItems.add(iL);
                iL.getColor().a = 0.5f;

                if(locked_y1 % 2 == 0){
                    lY1 -= multX;
                    iL.setPosition(10f, lY1);
                }else
                    iL.setPosition(iL.getWidth() + v, lY1);

                locked_y1++;
            }

            // Tiles copy the selling flag from the item data on every layout pass.
            itemsLayout[i].sellOn = itemType.data.selling;
            
            if(reset)
                itemsLayout[i].priceLbl.setText(TextFormat.addComa(itemType.price));
        }
    }


    @Override
    public void show() {
        clickable = false;
        visible = true;

        ui.leftMenuGroup.addActor(groupEx);

        updateItemCount();

        // Colours are set without animation so the bar opens already in its current state.
        updateOutputCount(world.storageHandler.getSupplyRatio(),true,false);

        powerIcon.clearActions();
        powerIcon.setScale(1f);
        powerUsageLbl.setText(TextFormat.getPower(world.powerHandler.usageTable[0]));

        // Gives the item list the scroll focus, so wheel input scrolls it while the menu is open.
        ui.stage.setScrollFocus(scrollPane);

        groupEx.setPosition(-(groupEx.getWidth()), groupEx.getY());
        groupEx.setVisible(true);
        groupEx.clearActions();
        groupEx.getColor().a = 0f;
        groupEx.setX(-groupEx.getWidth() * 0.75f);
        groupEx.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(0.2f),Actions.moveTo(ui.sideOffset, groupEx.getY(),0.25f, Interpolation.pow2Out)),ActionX.clickable(this,true)));

        // Starts the button fill at the handler's current step progress.
        upgradeStatBtnBg.setWidth(world.storageHandler.upgradeStepsDone * (supplyUpgradeBtn.getWidth() - 6f) / world.storageHandler.upgradeTotalStep);
    }

    @Override
    public void hide(int reason) {
        clickable = false;
        visible = false;

        if(detailGroup.isVisible())
            showItemDetail(-1);
        if(upgradeGroup.showing)
            showUpgradeDetail(false);

        groupEx.clearActions();
        groupEx.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),Actions.moveTo(-groupEx.getWidth()*0.75f,groupEx.getY(),0.2f, Interpolation.pow2In)),Actions.removeActor()));

        // Releases the scroll focus taken in show.
        ui.stage.setScrollFocus(null);
    }

    @Override
    public void reset(){

        clickable = false;
        visible = false;

        groupEx.clearActions();
        groupEx.setX(0f);

        selectedImage.setVisible(false);

        detailGroup.setVisible(false);
        detailGroup.setX(0f);
        detailGroup.clearActions();

        upgradeGroup.setVisible(false);
        upgradeGroup.setX(0f);
        upgradeGroup.clearActions();
        upgradeGroup.showing = false;
    }

    @Override
    public boolean handleBgClick() {
        if(detailItemIndex != -1){
            showItemDetail(-1);
            return true;
        }else if(upgradeGroup.showing){
            showUpgradeDetail(false);
            return true;
        }

        return super.handleBgClick();
    }

    /**
     * While visible, the bar resizes over 1 s and the label shows the truncated percent (0.876
     * shows 87%). While hidden it sets the bar directly, so the next show starts at the right
     * width. Colours apply only when updateColor is set.
     */
    public void updateOutputCount(float ratio,boolean updateColor,boolean animate){
        if(visible){
            outputIndicator.clearActions();
            outputIndicator.addAction(Actions.sizeTo(indicatorWidth * ratio,outputIndicator.getHeight(),1f));
            supplyUsedPercLbl.setText(sb.clearAppend((int)(100f * ratio)).append('%'));
            if(updateColor){
                Color color = ratio < 1f ? gColor : rColor;
                if(animate){
                    outputIndicator.addAction(Actions.color(color, 0.5f));
                    supplyUsedPercLbl.addAction(Actions.color(color, 0.5f));
                }else{
                    outputIndicator.setColor(color);
                    supplyUsedPercLbl.setColor(color);
                }
            }
        }else{
            outputIndicator.setWidth(indicatorWidth * ratio);
            if(updateColor)
                outputIndicator.setColor(ratio < 1f ? gColor : rColor);
        }
    }

    /**
     * Shows the supply capacity as a comma-grouped number with the per-second suffix.
     */
    public void updateSupplyLimit(int supplyCapacity, int storageCapacity){
        supplyCapacityLbl.setText(TextFormat.addComa(supplyCapacity).append(perSecLocal));
        // The slider's upper end follows the storage capacity and replaces the 0 to 600 range from
        // prepare.
        limiterSlider.setRange(0,storageCapacity);
    }

    /**
     * Copies every item's selling flag back onto its tile.
     */
    public void validateItemSelling(){
        for (ItemStorageLayout itemStorageLayout : itemsLayout)
            itemStorageLayout.sellOn = itemStorageLayout.itemType.data.selling;
    }

    @Override
    public void sliderXvalueChanged(int sliderId, int val) {
        if(detailItemIndex == -1)
            return;

        sound.slider();

        if(!itemData.hasLimit)
            return;

        storageLimitLbl.setText(val);
        itemData.storageLimit = val;
    }
}
