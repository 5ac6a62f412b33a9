package com.belnenex.factorycontrolinc.world.entities.buildings;

/**
 * A Electronics plant, an {@link Assembler} with its own block type and power key.
 */
public final class ElectronicsPlant extends Assembler {
    public ElectronicsPlant() {
        super(1024, 7);
    }
}
