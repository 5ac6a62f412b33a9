package com.belnenex.factorycontrolinc.world.ui.popups;

/**
 * Receives the picked item and target slot, or a cancellation.
 */
public interface ItemSelectionHandler {
    void itemSelected(int id, boolean requestInventory, int slotIndex);

    void selectionCanceled();
}
