package com.belnenex.factorycontrolinc.world.entities.buildings;

/**
 * A Chemical plant, an {@link Assembler} with its own block type and power key.
 */
public final class ChemicalPlant extends Assembler {
    public ChemicalPlant() {
        super(512, 6);
    }
}
