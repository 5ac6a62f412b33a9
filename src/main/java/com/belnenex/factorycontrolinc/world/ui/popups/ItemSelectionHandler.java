/*
 * Callback for item-slot selection results, or cancellation of the choice.
 */
package com.belnenex.factorycontrolinc.world.ui.popups;

public interface ItemSelectionHandler {
    void itemSelected(int slotIndex, boolean requestInventory, int itemId);

    void selectionCanceled();
}
