/*
 * Describes a building kind as an int type plus a fixed array of modules, each module holding its
 * grid size, cost and power figures.
 */
package com.belnenex.factorycontrolinc.world.entities.items;

public final class BuildingType {
    public int type;

    public final BuildingModule[] modules;
    public boolean available;

    public BuildingType(int type, BuildingModule[] modules) {
        this.type = type;
        this.modules = modules;
    }

    public static class BuildingModule {
        public final String localKey;
        public final int baseCost;

        public String name, iconName;
        public boolean defaultUnlocked, available;
        public int rCount, cCount, cost, fixedPowerUsage, activePowerUsage;

        public BuildingModule(String localKey, String iconName, boolean defaultUnlocked, int rCount, int cCount, int baseCost, int fixedPowerUsage, int activePowerUsage) {
            this.localKey = localKey;
            this.iconName = iconName;
            this.defaultUnlocked = defaultUnlocked;
            this.rCount = rCount;
            this.cCount = cCount;
            // baseCost is final and keeps the starting value, while cost is a mutable field that
            // begins at the same number.
            this.baseCost = cost = baseCost;
            // A module starts available exactly when it is unlocked by default.
            this.available = defaultUnlocked;
            this.fixedPowerUsage = fixedPowerUsage;
            this.activePowerUsage = activePowerUsage;
        }
    }
}
