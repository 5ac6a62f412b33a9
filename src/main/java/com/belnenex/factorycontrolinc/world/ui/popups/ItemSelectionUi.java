/*
 * Shows a modal grid popup from which the player picks one item type, or none, and reports the
 * choice back through an ItemSelectionHandler. openSelectionMenu filters ItemHandler.items by a
 * mode constant, fills reusable slot images with the matching items, appends the empty slot, lays
 * them out in rows of up to six and sizes the panel to fit before showing it. A single tap on a
 * slot only moves the highlight and updates selectedItemId. A double tap or the select button
 * reports itemSelected with the stored request code, and tapping the dimmed backdrop reports
 * selectionCanceled; either outcome hides the popup.
 */
package com.belnenex.factorycontrolinc.world.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ClickListenerX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.entities.items.ItemType;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemSlotImage;

public final class ItemSelectionUi extends UIX {

    public TextButton selectBtn;

    private Image invBg;
    private Image bg;
    private GroupEx itemGroup;
    private ItemSlotImage none;
    private Label itemName;
    private Image selectedImage;

    /**
     * Pool of twenty slot images built once in prepare; each opening renames and redraws them with
     * item ids and icons instead of creating new actors.
     */
    public Array<ItemSlotImage> slots;
    /**
     * Slots actually shown for the current opening, in item list order, always ending with the
     * none slot.
     */
    private final Array<ItemSlotImage> availableItemImages = new Array<ItemSlotImage>(20);

    /**
     * Item id of the highlighted slot; 0 means the empty choice.
     */
    private int selectedItemId;
    /**
     * Caller-supplied tag passed back unchanged in itemSelected, so one handler can tell its
     * requests apart; the five-argument openSelectionMenu uses 0.
     */
    private int code;

    private ItemSelectionHandler itemSelectionHandler;

    private static final short closeIndex = 1;
    private static final short selectIndex = 2;

    /**
     * Filter modes for openSelectionMenu; any other value lists no items, leaving only the empty
     * slot.
     */
    public final static int allUnlockedItem = 1;
    public final static int allFirstModularItem = 2;
    public final static int buildingAvailability = 3;
    public final static int allRawMaterials = 4;
    public final static int unlockedRawMaterials = 5;
    public final static int unlockedSupplierItems = 6;

    public ItemSelectionUi(GameWorld world, UiHandler ui) {
        super(world, ui);
    }

    @Override
    public void prepare() {

        // Shared by every item slot. The first tap only highlights the slot, and a second tap in
        // the same tap sequence confirms through selectIndex.
        ClickListenerX itemClick = new ClickListenerX (){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                Actor actor = event.getListenerActor();

                sound.click();

                if(getTapCount() > 1){
                    processAction(selectIndex);
                }else{
                    setSelectedSlot(actor);
                }
            }
        };

        groupEx = new GroupEx(false);
        groupEx.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        groupEx.setTouchable(Touchable.childrenOnly);

        invBg = new Image(skin.getDrawable("black"));
        // Named closeIndex, so tapping the dimmed area outside the panel cancels.
        invBg.setName("" + closeIndex);
        invBg.getColor().a = 0.5f;
        invBg.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        invBg.setPosition(0, 0);
        invBg.addListener(this);

        // Named 0 so taps on the panel body resolve to the no-op code. Because it sits above invBg
        // in the group, scene2d hit testing gives it the touch instead of the cancel backdrop.
        bg = new Image(skin.getDrawable("popup_bg_no_title"));
        bg.setName("0");
        bg.addListener(this);
        bg.setWidth(776);

        itemGroup = new GroupEx();
        itemGroup.setSize(viewport.getMaxWorldWidth(), viewport.getWorldHeight());
        itemGroup.setPosition(0, 0);
        itemGroup.setTouchable(Touchable.childrenOnly);

        // Drawn 5 px larger on every side than a 100 px slot; setSelectedSlot offsets it by -5 to
        // frame the chosen slot.
        selectedImage = new Image(skin.getDrawable("selected_slot_overlay"));
        selectedImage.setSize(110, 110);
        selectedImage.setAlign(Align.center);
        selectedImage.setTouchable(Touchable.disabled);

        slots = new Array<ItemSlotImage>(20);
        for(int i=0; i<20; i++){
            ItemSlotImage s = new ItemSlotImage (null);
            s.setSize(100, 100);
            s.addListener(itemClick);
            slots.add(s);
        }

        // Slot with no item, named 0, so selecting it reports item id 0.
        none = new ItemSlotImage(null);
        none.setName("0");
        none.setSize(100, 100);
        none.addListener(itemClick);

        selectBtn = new TextButton(world.handler.local.get("select"), skin);
        selectBtn.setSize(400, 100);
        selectBtn.setName("" + selectIndex);
        selectBtn.addListener(this);
        selectBtn.getLabel().setColor(Color.GREEN);

        itemName = new Label("", Ui.defaultBg);
        itemName.setSize(groupEx.getWidth(), 50);
        itemName.setAlignment(Align.center);
        itemName.setTouchable(Touchable.disabled);
        itemName.setColor(1, 0.8f, 0, 1);

        // Add order sets draw order: backdrop, panel and item grid, then the highlight over the
        // slots, then the button and name label on top.
        groupEx.addActor(invBg);
        groupEx.addActor(bg);
        groupEx.addActor(itemGroup);
        groupEx.addActor(none);
        groupEx.addActor(selectedImage);
        groupEx.addActor(selectBtn);
        groupEx.addActor(itemName);

        ui.stage.addActor(groupEx);
    }

    @Override
    public void clicked (InputEvent event, float x, float y){
        if(!clickable)
            return;

        // Locks button input until processAction runs. Code 0 unlocks it straight away, while
        // close and select leave it locked and hide the popup, and show unlocks it on the next
        // opening.
        clickable = false;
        // Every actor using this listener is named with a numeric code, so the name parses
        // directly to an action.
        int name = Integer.parseInt(event.getListenerActor().getName());

        if(name != 0) {
            sound.click();
        }

        processAction(name);
    }

    @Override
    public void processAction(int code){
        switch (code){
            case 0: // Non-Button Touch
                clickable = true;
                break;

            case closeIndex: // Close
                itemSelectionHandler.selectionCanceled();
                hide(0);
                break;

            case selectIndex: // Select
                itemSelectionHandler.itemSelected(this.code, true, selectedItemId);
                hide(0);
                break;
        }
    }

    public void setSelectedSlot(Actor slot){

        // Slot names hold item ids, set in openSelectionMenu, so the name is the selected id.
        int id = Integer.parseInt(slot.getName());
        selectedItemId = id;

        selectedImage.setPosition(slot.getX() - 5, slot.getY() - 5);
        itemName.setText(id == 0 ? "..." : ItemHandler.getItemTypeNotNull(id).name);
        // The label width follows its new text, then Ui.pos realigns it and selectBtn with a 10 px
        // offset.
        itemName.setWidth(itemName.getPrefWidth());
        Ui.pos(selectBtn, Align.top, itemName, Align.bottom, 0, 10);
    }

    /**
     * Convenience overload that tags the request with code 0.
     */
    public void openSelectionMenu(ItemSelectionHandler itemSelectionHandler, int mode, int buildingType, int producingBuildingMaxLevel, int selectedItemId){
       openSelectionMenu(itemSelectionHandler, 0, mode, buildingType, producingBuildingMaxLevel, selectedItemId);
    }

    public void openSelectionMenu(ItemSelectionHandler itemSelectionHandler, int code, int mode, int buildingType, int producingBuildingMaxLevel, int selectedItemId){
        this.itemSelectionHandler = itemSelectionHandler;
        this.code = code;

        // Both lists are rebuilt on every opening; itemGroup.clear drops last time's slots before
        // the reused ones are added again.
        availableItemImages.clear();
        itemGroup.clear();
        itemGroup.setTouchable(Touchable.childrenOnly);

        // Next free index in the slot pool.
        int c = 0;

        ItemSlotImage selected = null;

        for(int i = 0; i< ItemHandler.items.size; i++){
            ItemType itemType = ItemHandler.items.getValueAt(i);

            boolean available = true;

            // Decides for each item whether it enters the grid. The two raw material modes skip
            // with continue, which has the same effect as clearing available.
            switch(mode){
                case allUnlockedItem:
                // Both modes list every unlocked item with no further filter.
                case allFirstModularItem:

                    if(!itemType.data.unlocked)
                        available = false;
                    break;

                case buildingAvailability: // unlocked items produced by the given building up to the given module

                    if(!itemType.producible || !itemType.data.unlocked || itemType.producingBuilding != buildingType || itemType.producingBuildingModule > producingBuildingMaxLevel){
                        available = false;
                    }

                    break;

                case allRawMaterials: // All raw materials

                    // Only non producible items are raw material
                    if(itemType.producible)
                        continue;

                    break;

                case unlockedRawMaterials: // Unlocked raw materials

                    // Only non producible items are raw material
                    if(itemType.producible || !itemType.data.unlocked)
                        continue;

                    break;

                case unlockedSupplierItems: // Unlocked items that can be supplied

                    if(!itemType.data.unlocked || !itemType.suppliable)
                        available = false;

                    break;

                default:
                    available = false;
                    break;
            }

            if(available){

                ItemSlotImage slotImage = slots.get(c);
                slotImage.setName(itemType.id +"");
                slotImage.setItemDrawable(itemType.drawable);

                availableItemImages.add(slotImage);

                // If the previously chosen id is not listed, selected stays null and the none slot
                // is highlighted below.
                if(itemType.id == selectedItemId){
                    selected = slotImage;
                }

                c++;
            }
        }

        availableItemImages.add(none);

        int maxCol = 6;
        // Example: 8 listed items plus none make 9 images, so maxRow = ceil(9 / 6) = 2 and col =
        // 6.
        int maxRow = (int) Math.ceil((float) availableItemImages.size / maxCol);

        int col = Math.min(availableItemImages.size, maxCol);

        // Height is a fixed 199 px plus 100 px per row and a 20 px gap above, between and below
        // the rows; with 2 rows that is 199 + 200 + 60 = 459.
        bg.setHeight( 179 + 20 + maxRow * 100 + (maxRow + 1) * 20 );
        bg.setPosition(viewport.getWorldWidth() / 2, viewport.getWorldHeight() / 2, Align.center);

        selectBtn.setPosition(viewport.getWorldWidth() / 2, bg.getY() + 21, Align.bottom);
        itemName.setPosition(viewport.getWorldWidth() / 2, selectBtn.getTop() + 10, Align.bottom);

        // Centres the widest row, which is col slots of 100 px with 20 px gaps. For col = 6 the
        // row is 700 px, so it starts 350 px left of the panel centre; a shorter last row starts
        // at the same x and is left aligned.
        float posX = bg.getX() + bg.getWidth() / 2 - (col * 100 + (col - 1) * 20) / 2;
        float posY = bg.getTop() - 18;

        float startX = posX;

        for(int i=0; i<availableItemImages.size; i++){
            if(i%maxCol == 0){
                // Each new row moves down 120 px, one slot plus one gap, so the first row's top
                // edge sits 38 px below the panel top.
                posY -= 77 + 20 + 23;
                posX =  startX;
            }

            ItemSlotImage image = availableItemImages.get(i);

            image.setPosition(posX, posY);
            // The column step is also 120 px, matching the widths used in the centring above.
            posX += 120;

            itemGroup.addActor(image);
        }

        setSelectedSlot(selected == null ? none : selected);

        show();
    }

    @Override
    public void show() {
        // Clears the tap count so a tap from a previous opening cannot combine with the next one
        // into a double-tap select.
        setTapCount(0);
        invBg.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        invBg.clearActions();
        invBg.getColor().a = 0;
        // The backdrop fades from transparent to 0.6 alpha over one second, restarting if an
        // earlier fade was still running.
        invBg.addAction(Actions.alpha(0.6f, 1));

        groupEx.setVisible(true);
        clickable = true;
    }

    @Override
    public void hide(int off) {
        // Only hides the popup; the slots stay in itemGroup until the next openSelectionMenu
        // clears them.
        clickable = false;
        groupEx.setVisible(false);
    }

    @Override
    public void reset() {

        clickable = false;
        groupEx.setVisible(false);
    }

    @Override
    public void loaded() {
        super.loaded();
    }

}
