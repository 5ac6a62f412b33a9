/*
 * Contract through which a building lists requested items, gives out or takes items per lane, and
 * reports placement rows.
 */
package com.belnenex.factorycontrolinc.world.entities.buildings;

import com.belnenex.factorycontrolinc.world.values.Directions;

public interface ArmCallHandler {
    int[] getRequestedItems();

    int collectItem(int lane, int item);

    boolean placeItem(int item, int lane);

    boolean acceptingItems(int lane);

    int getPlaceRow(Directions.Direction direction);

    boolean hasItems();
}
