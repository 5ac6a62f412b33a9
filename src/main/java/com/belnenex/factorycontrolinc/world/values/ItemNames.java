/*
 * Collects integer ids for buildings, ores, connectors and crafted items, grouped by the tab or
 * column they appear in, plus two bit masks over the building ids. Most building ids below 0x1000
 * are single bits, so each mask's bits line up with particular buildings.
 */
package com.belnenex.factorycontrolinc.world.values;

public final class ItemNames {

    //core logics
    public final static int allItems = -1;

    //flags
    public static final int cleanableBuildings = 0xFF;
    /**
     * 0xFF covers the bits of supplier, collector, belt, underGroundBelt, beltBalancer, both
     * robotic arms and furnace. 0xF80 covers furnace, assembler, chemicalPlant, electronicPlant
     * and powerGenerator.
     */
    public static final int allBuilding = 0xF80;

    //MAIN ITEMS
    //supply tab
    public final static int supplier = 0x0001;
    /**
     * Several ids here share numbers with the ore group: supplier and coal are both 1, collector
     * and ironOre are both 2, and underGroundBelt and sulphuricAcid are both 8.
     */
    public final static int collector = 0x0002;
    public final static int underGroundBelt = 0x0008;
    /**
     * gravel is 9, which is not a single bit, so it shares bits 1 and 8 with supplier and
     * underGroundBelt.
     */
    public final static int gravel = 0x0009;

    //machines
    public final static int roboticArm = 0x0020;
    public final static int roboticLongArm = 0x0040;
    public final static int beltBalancer = 0x0010;
    public final static int belt = 0x0004;

    //ores
    public final static int ironOre = 0x0002;
    public final static int copperOre = 0x0003;
    public final static int bauxiteOre = 0x0004;
    public final static int silverOre = 0x0005;
    public final static int goldOre = 0x0006;
    public final static int oilBarrel = 0x0007;
    public final static int sulphuricAcid = 0x0008;
    public final static int coal = 0x0001;
    ////////////connectors
    public static final int connector = 0x00DD;
    /**
     * The wire ids run consecutively from 0xC9 to 0xCC, in the order green, red, silver, gold.
     */
    public static final int superConnector = 0x00DE;
    public static final int redWire = 0xCA;
    public static final int greenWire = 0xC9;
    public static final int silverWire = 0xCB;
    public static final int goldWire = 0xCC;

    /////////complex items
    /////////complex non machines
    public final static int coalFuelValue = 1800;
    //left to right
    public final static int titaniumOre = 0x000A;
    public final static int titaniumPlate = 0x003D;

    public final static int siliconPlate = 0x003C;
    public final static int copperPlate = 0x0034;
    public final static int copperWire = 0x0067;
    public final static int circuitBoard = 0x0098;
    public final static int rubberSheet = 0x003A;
    public final static int plasticBar = 0x0038;
    public final static int solarCells = 0x0069;
    public final static int engine = 0x0137;
    public final static int turbine = 0x0136;
    public final static int solarPanel = 0x0135;
    public final static int motor = 0x012D;
    public final static int superBattery = 0x0130;
    public final static int battery = 0x012F;
    public final static int moduleV1 = 0x0131;
    public final static int moduleV2 = 0x0132;
    public final static int advancedCircuitBoard = 0x0099;
    public final static int computerUnitV1 = 0x0133;
    public final static int computerUnitV2 = 0x0134;
    public final static int processorV1 = 0x00FB;
    public final static int processorV2 = 0x00FC;
    public final static int batteryCell = 0x009B;
    public final static int furnace = 0x0080;
    /**
     * Each production building takes one bit from 0x80 to 0x800, and these are exactly the bits
     * that allBuilding gathers.
     */
    public final static int assembler = 0x0100;
    public final static int chemicalPlant = 0x0200;
    public final static int electronicPlant = 0x0400;
    public final static int powerGenerator = 0x0800;
    //middle
    public final static int ironPlate = 0x0033;
    public final static int steelPlate = 0x0065;
    public final static int ironFrame = 0x0097;
    public final static int gearWheel = 0x0066;
    public final static int rotor = 0x009A;
    public final static int ironRode = 0x0068;
    public final static int turbineFan = 0x006A;


    //right
    public final static int aluminiumPlate = 0x0035;
    public final static int silverBar = 0x0036;
    public final static int goldBar = 0x0037;
    public final static int magnet = 0x0039;
    public final static int glassSheet = 0x003B;


}
