/*
 * Lets callers switch a building on or off and read back that state.
 */
package com.belnenex.factorycontrolinc.world.entities.buildings;

public interface Switchable {

    void setOnStat(boolean b);

    boolean getOnStat();
}
