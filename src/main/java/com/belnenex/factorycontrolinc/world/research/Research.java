/*
 * Builds the game's whole research tree from a localized message bundle and exposes it as a static
 * map keyed by research id. prepareResearches creates every entry in dependency order: each
 * prerequisite id names an entry registered earlier in the method. Entries come either from
 * ResearchData constructors that insert themselves into a local map, or from the general
 * constructor followed by an explicit put. The finished map is published to the static field only
 * at the end, and get looks entries up by id. Item and resource entries use the item id as their
 * research id, while every id from 1000 up is one of the named constants declared here.
 */
package com.belnenex.factorycontrolinc.world.research;

import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.I18NBundle;

/**
 * All members are static; the class holds the type codes, the named research ids, and the built
 * map.
 */
public final class Research
{
    /**
     * Values stored in ResearchData.type.
     */
    public static final int typeBuildingUnlock = 1;
    /**
     * typeResourceUnlock and typeItemUnlock, like typeBuildingUnlock, are set by the
     * self-registering ResearchData constructors; every other code here reaches ResearchData only
     * through the general constructor's type argument.
     */
    public static final int typeResourceUnlock = 2;
    public static final int typeItemUnlock = 3;
    public static final int typeTradingUnlock = 4;
    public static final int typeFinalResearch = 5;
    
    /**
     * Entries of these four types are all made with the general constructor. Area expansion passes
     * null unlockItems. The others pass a one-element array, which for research center levels and
     * shopping slots holds the same number that appears in the entry's name or constant.
     */
    public static final int typeAreaExpand = 7;
    public static final int typeResearchCenterLevel = 8;
    public static final int typeShoppingSlot = 9;
    public static final int typeShoppingSpeed = 10;
    
    
    /**
     * The only entry whose prerequisite list is empty, so every chain of requirements built in
     * prepareResearches ends here.
     */
    public static final int tradingResearch = 1201;
    private static final int areaExpandResearch = 1202;
    
    /**
     * There is no furnace level 0 constant; furnaceResearch_1 passes module type 1 and
     * furnaceResearch_2 module type 2 to the building constructor.
     */
    public static final int furnaceResearch_1 = 1002;
    private static final int furnaceResearch_2 = 1003;
    
    private static final int assemblerResearch_0 = 1011;
    private static final int assemblerResearch_1 = 1012;
    private static final int assemblerResearch_2 = 1013;
    
    private static final int chemicalPlantResearch_0 = 1021;
    private static final int chemicalPlantResearch_1 = 1022;
    private static final int chemicalPlantResearch_2 = 1023;

    private static final int electronicsPlantResearch_0 = 1031;
    private static final int electronicsPlantResearch_1 = 1032;
    private static final int electronicsPlantResearch_2 = 1033;
    
    private static final int powerGeneratorResearch_1 = 1041;
    private static final int powerGeneratorResearch_2= 1042;
    
    /**
     * For supplier, collector, belt, underground belt, balancer, arm and long arm ids the suffix
     * is one above the module type passed: the _1 entries pass module 0, the _2 entries pass
     * module 1 and the _3 entries pass module 2. Furnace, assembler, chemical, electronics and
     * power generator suffixes equal their module type.
     */
    private static final int supplierResearch_2 = 1055;
    private static final int supplierResearch_3 = 1056;
    
    private static final int collectorResearch_2 = 1058;
    private static final int collectorResearch_3 = 1059;
    
    private static final int beltResearch_2 = 1052;
    private static final int beltResearch_3 = 1053;
    
    private static final int underGroundBeltResearch_1 = 1061;
    private static final int ugBeltResearch_2 = 1062;
    private static final int ugBeltResearch_3 = 1063;
    
    private static final int beltBalancerResearch_1 = 1064;
    private static final int beltBalancerResearch_2 = 1065;
    private static final int beltBalancerResearch_3 = 1066;
    
    private static final int armResearch_2 = 1072;
    private static final int armResearch_3 = 1073;
    
    private static final int longArmResearch_1 = 1074;
    private static final int longArmResearch_2 = 1075;
    private static final int longArmResearch_3 = 1076;
    
    /**
     * Levels run from 2 to 7, and each level from 3 up lists the previous level as a prerequisite.
     */
    private static final int researchCenterLevel_2 = 1241;
    private static final int researchCenterLevel_3 = 1242;
    private static final int researchCenterLevel_4 = 1243;
    private static final int researchCenterLevel_5 = 1244;
    private static final int researchCenterLevel_6 = 1245;
    private static final int researchCenterLevel_7 = 1246;
    
    /**
     * Each slot level from 3 up requires the previous slot level plus one research center level.
     */
    private static final int shoppingSlot_2 = 1251;
    private static final int shoppingSlot_3 = 1252;
    private static final int shoppingSlot_4 = 1253;
    private static final int shoppingSlot_5 = 1254;
    
    /**
     * Speed levels 1 to 3 pass unlockItems {10} and levels 4 and 5 pass {5}; each level from 2 up
     * needs the previous speed level and a research center level.
     */
    private static final int shoppingSpeed_1 = 1261;
    private static final int shoppingSpeed_2 = 1262;
    private static final int shoppingSpeed_3 = 1263;
    private static final int shoppingSpeed_4 = 1264;
    private static final int shoppingSpeed_5 = 1265;
    
    /**
     * Each final research lists a single prerequisite (304, 310 or 306) and asks for that item
     * plus 303, 309 and 305.
     */
    private static final int finalResearch_1 = 1301;
    private static final int finalResearch_2 = 1302;
    private static final int finalResearch_3 = 1303;
    
    /**
     * Null until prepareResearches completes; a second call builds a fresh map and swaps it in
     * rather than adding to the old one.
     */
    public static ArrayMap<Integer, ResearchData> researches;
    
    /**
     * ItemHandler must already resolve every item id and building module used below, because the
     * item, resource and building constructors look them up while they run. Names are read from
     * the bundle at build time and stored as strings, so showing another locale needs a rebuild.
     */
    public static void prepareResearches( I18NBundle bundle )
    {
        // The leading space separates the localized suffix from the item or module name it is
        // appended to in the self-registering constructors.
        final String research = " " + bundle.get( "research" );
        // Building into a local map keeps the static field from being seen half-filled. libGDX
        // ArrayMap keeps insertion order by default, so iterating the result follows the order of
        // the calls below, and put with an existing key replaces the earlier value.
        ArrayMap<Integer, ResearchData> mResearches = new ArrayMap<>();
        
        // Researches built with the map argument register themselves in mResearches;
        // the others are added explicitly with put().
        
        // trading center research
        ResearchData tradingUnlockResearch;
        // The general constructor's argument order differs from the others: totalStep (10) and
        // money (2000) come before the item list, then step time (60), then unlockItems (null
        // here).
        tradingUnlockResearch = new ResearchData( tradingResearch, typeTradingUnlock,
            bundle.get( "tradingCenter" ) + research,
            "research_trading_unlock", /* icon name */
            new int[] {
            }, /* required research */
            10,
            2000,
            new int[][] { { 51, 1 } },
            60, /* step time */
            null );
        mResearches.put( tradingResearch, tradingUnlockResearch );
        
        // Resource constructor with a non-zero last argument, so unlockItems becomes {3, 52}: item
        // 52 is listed alongside the research's own item 3.
        new ResearchData( mResearches, research, 3, new int[] { tradingResearch },
            new int[][] { { 51, 4 } }, 50, 2000, 120, 52 );
        
        // Building constructor where 256 is the building type and 0 the module passed to
        // ItemHandler.getBuildingModule, giving unlockItems {256, 0}. setDetail stores only the
        // message key and returns the same object, which lets it chain on the new expression.
        new ResearchData( mResearches, research, assemblerResearch_0, new int[] { 3 },
            new int[][] { { 51, 4 }, { 52, 4 } }, 50, 2000, 120, 256, 0 ).setDetail( "assRs" );
        
        // Item constructor whose last four numbers are requiredR 2, totalStep 60, money 2500 and
        // step time 120. The item list is item 102's own recipe with every amount doubled, so a
        // recipe needing 3 of something becomes 6.
        new ResearchData( mResearches, research, 102, new int[] { assemblerResearch_0 }, 2, 60, 2500, 120 );
        new ResearchData( mResearches, research, 103, new int[] { 3, assemblerResearch_0 }, 2, 60, 2500, 120 );
        
        // research center level 2 and its follow-ups
        int[][] tempItemRequired = new int[][] { { 102, 4 }, { 103, 4 } };
        // tempItemRequired is stored by reference, so this entry and the next three share one
        // array object; reassigning the variable later leaves them holding this one.
        mResearches.put( researchCenterLevel_2, new ResearchData( researchCenterLevel_2, typeResearchCenterLevel,
            bundle.get( "rcUpg" ), "research_2_level", new int[] { 102, 103 }, 60, 3000, tempItemRequired, 120,
            new int[] {
                2
            } ) );
        
        mResearches.put( areaExpandResearch, new ResearchData( areaExpandResearch, typeAreaExpand,
            bundle.get( "areaMenu" ) + research, "area_research_icon", new int[] { researchCenterLevel_2 }, 60, 3000,
            tempItemRequired, 120, null ) );
            
        mResearches.put( shoppingSlot_2, new ResearchData( shoppingSlot_2, typeShoppingSlot,
            bundle.format( "shopSlotRs", 2 ), "shopping_slot_research", new int[] { researchCenterLevel_2 }, 80, 4000,
            tempItemRequired, 120, new int[] {
                2
            } ) );
            
        mResearches.put( shoppingSpeed_1, new ResearchData( shoppingSpeed_1, typeShoppingSpeed,
            bundle.get( "fastDelRs" ), "delivery_speed_research", new int[] { researchCenterLevel_2 }, 80, 4000,
            tempItemRequired, 120, new int[] {
                10
            } ) );
        
        new ResearchData( mResearches, research, 104, new int[] { assemblerResearch_0 }, 2, 80, 6000, 120 );
        
        // A new array object, so entries created above keep their two-item list while the six
        // created next share this three-item list.
        tempItemRequired = new int[][] { { 102, 6 }, { 103, 6 }, { 104, 6 } };
        // One prerequisite array shared by the six entries below, all of which need research
        // center level 2 and item 104.
        int[] tempRequired = new int[] { researchCenterLevel_2, 104 };
        new ResearchData( mResearches, research, beltBalancerResearch_1, tempRequired, tempItemRequired,
            80, 6000, 120, 16, 0 ).setDetail( "beltBalRs" );
        new ResearchData( mResearches, research, underGroundBeltResearch_1, tempRequired, tempItemRequired,
            80, 6000, 120, 8, 0 ).setDetail( "ugBeltRs" );
        new ResearchData( mResearches, research, longArmResearch_1, tempRequired, tempItemRequired,
            80, 6000, 120, 64, 0 ).setDetail( "longArmRs" );
        new ResearchData( mResearches, research, chemicalPlantResearch_0, tempRequired, tempItemRequired,
            80, 8000, 120, 512, 0 ).setDetail( "assRs" );
        new ResearchData( mResearches, research, electronicsPlantResearch_0, tempRequired, tempItemRequired,
            80, 8000, 120, 1024, 0 ).setDetail( "elRs" );
        // Resource constructor with unlockItem 0, which yields unlockItems {7} alone.
        new ResearchData( mResearches, research, 7, tempRequired, tempItemRequired, 80, 8000, 120, 0 );
        
        // The fifth argument is the per-item scale for each item's own recipe: 2 for items 56 and
        // 151, 4 for 57, and 3 for 58 and 152.
        new ResearchData( mResearches, research, 56, new int[] { chemicalPlantResearch_0, 7 }, 2, 100, 10000, 120 );
        new ResearchData( mResearches, research, 151, new int[] { 104 }, 2, 80, 8000, 120 );
        new ResearchData( mResearches, research, 57, new int[] { chemicalPlantResearch_0 }, 4, 120, 10000, 120 );
        new ResearchData( mResearches, research, 58, new int[] { chemicalPlantResearch_0, 7 }, 3, 120, 12000, 120 );
        new ResearchData( mResearches, research, 152, new int[] { electronicsPlantResearch_0, 56 }, 3, 120, 16000, 132 );
        
        // research center level 3
        tempItemRequired = new int[][] { { 151, 6 }, { 152, 6 } };
        // Like every later center level, this one requires the previous level plus two items, here
        // 151 and 152, that also appear in its own item list. The same list is the cost of
        // resources 8 and 9 created next.
        mResearches.put( researchCenterLevel_3, new ResearchData( researchCenterLevel_3, typeResearchCenterLevel,
            bundle.get( "rcUpg" ), "research_3_level",
            new int[] {
                researchCenterLevel_2,
                151,
                152
            },
            60, 12000, tempItemRequired, 120, new int[] {
                3
            } ) );
        
        new ResearchData( mResearches, research, 8, new int[] { researchCenterLevel_3, chemicalPlantResearch_0 },
            tempItemRequired, 150, 18000, 120, 0 );
        new ResearchData( mResearches, research, 9, new int[] { researchCenterLevel_3, electronicsPlantResearch_0 },
            tempItemRequired, 150, 18000, 120, 0 );
        new ResearchData( mResearches, research, 201, new int[] { electronicsPlantResearch_0, 58 }, 2, 120, 18000, 132 );
        new ResearchData( mResearches, research, 154, new int[] { 57 }, 4, 120, 18000, 132 );
        new ResearchData( mResearches, research, 59, new int[] { 9 }, 2, 120, 20000, 132 );
        new ResearchData( mResearches, research, 60, new int[] { 9 }, 2, 120, 20000, 132 );
        
        // research center level 4
        int[][] level4ItemRequired = new int[][] { { 151, 6 }, { 152, 6 }, { 201, 6 }, { 154, 4 } };
        // level4ItemRequired lives in its own variable because resources 4 and 5 reuse it after
        // tempItemRequired has been reassigned twice more.
        mResearches.put( researchCenterLevel_4, new ResearchData( researchCenterLevel_4, typeResearchCenterLevel,
            bundle.get( "rcUpg" ), "research_4_level",
            new int[] {
                researchCenterLevel_3,
                201,
                154
            },
            60, 16000, level4ItemRequired, 132, new int[] {
                4
            } ) );
        
        mResearches.put( shoppingSlot_3, new ResearchData( shoppingSlot_3, typeShoppingSlot,
            bundle.format( "shopSlotRs", 3 ), "shopping_slot_research",
            new int[] { shoppingSlot_2, researchCenterLevel_4 }, 120, 16000, level4ItemRequired, 120, new int[] {
                3
            } ) );
        
        mResearches.put( shoppingSpeed_2, new ResearchData( shoppingSpeed_2, typeShoppingSpeed,
            bundle.get( "fastDelRs" ), "delivery_speed_research",
            new int[] { shoppingSpeed_1, researchCenterLevel_4 }, 120, 16000, level4ItemRequired, 120, new int[] {
                10
            } ) );
        
        // Item 155 becomes a prerequisite of the first upgrade group below and item 105 of the
        // second.
        new ResearchData( mResearches, research, 155, new int[] { 8 }, 2, 120, 18000, 132 );
        new ResearchData( mResearches, research, 105, new int[] { 60 }, 2, 120, 20000, 132 );
        
        // building level 1 upgrades
        tempRequired = new int[] { researchCenterLevel_4, 155 };
        tempItemRequired = new int[][] { { 151, 6 }, { 152, 6 }, { 155, 6 }, { 154, 4 } };
        // Level 1 upgrades pass module 1 and cost 20000 money each. The chemical and electronics
        // plant entries also list their level 0 research, which the furnace, assembler and power
        // generator entries do not.
        new ResearchData( mResearches, research, furnaceResearch_1, tempRequired, tempItemRequired,
            120, 20000, 120, 128, 1 );
        new ResearchData( mResearches, research, assemblerResearch_1, tempRequired, tempItemRequired,
            120, 20000, 120, 256, 1 );
        new ResearchData( mResearches, research, chemicalPlantResearch_1,
            new int[] { chemicalPlantResearch_0, researchCenterLevel_4, 155 }, tempItemRequired,
            120, 20000, 120, 512, 1 );
        new ResearchData( mResearches, research, electronicsPlantResearch_1,
            new int[] { electronicsPlantResearch_0, researchCenterLevel_4, 155 }, tempItemRequired,
            120, 20000, 120, 1024, 1 );
        new ResearchData( mResearches, research, powerGeneratorResearch_1, tempRequired, tempItemRequired,
            120, 20000, 120, 2048, 1 );
        
        // The second group swaps 155 for 105 in both the prerequisites and the item list, and uses
        // totalStep 140 instead of 120.
        tempRequired = new int[] { researchCenterLevel_4, 105 };
        tempItemRequired = new int[][] { { 151, 6 }, { 152, 6 }, { 105, 6 }, { 154, 4 } };
        new ResearchData( mResearches, research, supplierResearch_2, tempRequired, tempItemRequired,
            140, 20000, 120, 1, 1 );
        new ResearchData( mResearches, research, collectorResearch_2, tempRequired, tempItemRequired,
            140, 20000, 120, 2, 1 );
        new ResearchData( mResearches, research, beltResearch_2, tempRequired, tempItemRequired,
            140, 20000, 132, 4, 1 );
        new ResearchData( mResearches, research, beltBalancerResearch_2,
            new int[] { beltBalancerResearch_1, researchCenterLevel_4, 105 }, tempItemRequired,
            140, 20000, 132, 16, 1 );
        // The underground belt upgrade also needs the belt upgrade of the same tier
        // (beltResearch_2 here), and its level 3 counterpart likewise needs beltResearch_3.
        new ResearchData( mResearches, research, ugBeltResearch_2,
            new int[] { beltResearch_2, underGroundBeltResearch_1, researchCenterLevel_4, 105 }, tempItemRequired,
            140, 20000, 132, 8, 1 );
        new ResearchData( mResearches, research, armResearch_2, tempRequired, tempItemRequired,
            140, 20000, 132, 32, 1 );
        new ResearchData( mResearches, research, longArmResearch_2,
            new int[] { longArmResearch_1, researchCenterLevel_4, 105 }, tempItemRequired,
            140, 20000, 132, 64, 1 );
        
        // Resources 4 and 5 add items 53 and 54 to their unlockItems and depend only on the
        // furnace level 1 upgrade.
        new ResearchData( mResearches, research, 4, new int[] { furnaceResearch_1 }, level4ItemRequired,
            140, 20000, 132, 53 );
        new ResearchData( mResearches, research, 5, new int[] { furnaceResearch_1 }, level4ItemRequired,
            140, 20000, 132, 54 );
        new ResearchData( mResearches, research, 203, new int[] { 5, assemblerResearch_1 }, 4, 150, 20000, 132 );
        new ResearchData( mResearches, research, 251, new int[] { electronicsPlantResearch_1, 4, 60, 203 },
            2, 180, 24000, 132 );
        new ResearchData( mResearches, research, 301, new int[] { assemblerResearch_1, 154, 201 },
            2, 180, 24000, 120 );
        
        // research center level 5
        tempItemRequired = new int[][] { { 152, 8 }, { 301, 8 }, { 251, 8 } };
        // tempItemRequired is reassigned here, so shopping slot 4 and shopping speed 3 below share
        // this three-item list with level 5.
        mResearches.put( researchCenterLevel_5, new ResearchData( researchCenterLevel_5, typeResearchCenterLevel,
            bundle.get( "rcUpg" ), "research_5_level",
            new int[] {
                researchCenterLevel_4,
                301,
                251
            },
            120, 20000, tempItemRequired, 132, new int[] {
                5
            } ) );
        
        mResearches.put( shoppingSlot_4, new ResearchData( shoppingSlot_4, typeShoppingSlot,
            bundle.format( "shopSlotRs", 4 ), "shopping_slot_research",
            new int[] { researchCenterLevel_5, shoppingSlot_3 }, 180, 22000, tempItemRequired, 132, new int[] {
                4
            } ) );
        
        mResearches.put( shoppingSpeed_3, new ResearchData( shoppingSpeed_3, typeShoppingSpeed,
            bundle.get( "fastDelRs" ), "delivery_speed_research",
            new int[] { researchCenterLevel_5, shoppingSpeed_2 }, 180, 22000, tempItemRequired, 132, new int[] {
                10
            } ) );
        
        new ResearchData( mResearches, research, 221, new int[] { electronicsPlantResearch_1, 201 },
            2, 180, 26000, 120 );
        // Item 305 later appears in the item lists of center levels 6 and 7, in all level 2
        // building upgrades and in the three final researches.
        new ResearchData( mResearches, research, 305, new int[] { furnaceResearch_1, 301, 221, 251 },
            2, 180, 32000, 120 );
        new ResearchData( mResearches, research, 153, new int[] { electronicsPlantResearch_1, 203 },
            2, 200, 45000, 120 );
        
        // research center level 6
        tempItemRequired = new int[][] { { 301, 8 }, { 153, 8 }, { 305, 8 } };
        mResearches.put( researchCenterLevel_6, new ResearchData( researchCenterLevel_6, typeResearchCenterLevel,
            bundle.get( "rcUpg" ), "research_6_level",
            new int[] {
                researchCenterLevel_5,
                305,
                153
            },
            120, 30000, tempItemRequired, 132, new int[] {
                6
            } ) );
        
        mResearches.put( shoppingSlot_5, new ResearchData( shoppingSlot_5, typeShoppingSlot,
            bundle.format( "shopSlotRs", 5 ), "shopping_slot_research",
            new int[] { researchCenterLevel_6, shoppingSlot_4 }, 180, 30000, tempItemRequired, 132, new int[] {
                5
            } ) );
        
        mResearches.put( shoppingSpeed_4, new ResearchData( shoppingSpeed_4, typeShoppingSpeed,
            bundle.get( "fastDelRs" ), "delivery_speed_research",
            new int[] { researchCenterLevel_6, shoppingSpeed_3 }, 180, 30000, tempItemRequired, 132, new int[] {
                5
            } ) );
        
        new ResearchData( mResearches, research, 303, new int[] { assemblerResearch_1, 155, 221 },
            2, 180, 30000, 120 );
        new ResearchData( mResearches, research, 309, new int[] { 105, 59, 4, 221 }, 2, 180, 30000, 120 );
        
        // building level 2 upgrades
        tempItemRequired = new int[][] { { 303, 8 }, { 153, 8 }, { 305, 4 } };
        // Level 2 upgrades pass module 2 and cost 45000 money; each lists its own level 1 upgrade
        // as a prerequisite. In this block only the furnace entry gets a detail key.
        new ResearchData( mResearches, research, furnaceResearch_2,
            new int[] { furnaceResearch_1, researchCenterLevel_6, 303 }, tempItemRequired,
            200, 45000, 120, 128, 2 ).setDetail( "furnace2detail" );
        new ResearchData( mResearches, research, assemblerResearch_2,
            new int[] { assemblerResearch_1, researchCenterLevel_6, 303 }, tempItemRequired,
            200, 45000, 120, 256, 2 );
        new ResearchData( mResearches, research, chemicalPlantResearch_2,
            new int[] { chemicalPlantResearch_1, researchCenterLevel_6, 303 }, tempItemRequired,
            200, 45000, 120, 512, 2 );
        new ResearchData( mResearches, research, electronicsPlantResearch_2,
            new int[] { electronicsPlantResearch_1, researchCenterLevel_6, 303 }, tempItemRequired,
            200, 45000, 120, 1024, 2 );
        new ResearchData( mResearches, research, powerGeneratorResearch_2,
            new int[] { powerGeneratorResearch_1, researchCenterLevel_6, 303 }, tempItemRequired,
            200, 45000, 120, 2048, 2 );
        
        // The second group is gated by item 309 instead of 303, in both its prerequisites and its
        // item list.
        tempItemRequired = new int[][] { { 309, 8 }, { 153, 8 }, { 305, 4 } };
        new ResearchData( mResearches, research, supplierResearch_3,
            new int[] { supplierResearch_2, researchCenterLevel_6, 309 }, tempItemRequired,
            200, 45000, 132, 1, 2 );
        new ResearchData( mResearches, research, collectorResearch_3,
            new int[] { collectorResearch_2, researchCenterLevel_6, 309 }, tempItemRequired,
            200, 45000, 132, 2, 2 );
        new ResearchData( mResearches, research, beltResearch_3,
            new int[] { beltResearch_2, researchCenterLevel_6, 309 }, tempItemRequired,
            200, 45000, 132, 4, 2 );
        new ResearchData( mResearches, research, beltBalancerResearch_3,
            new int[] { beltBalancerResearch_2, researchCenterLevel_6, 309 }, tempItemRequired,
            200, 45000, 132, 16, 2 );
        new ResearchData( mResearches, research, ugBeltResearch_3,
            new int[] { beltResearch_3, ugBeltResearch_2, researchCenterLevel_6, 309 }, tempItemRequired,
            200, 45000, 132, 8, 2 );
        new ResearchData( mResearches, research, armResearch_3,
            new int[] { armResearch_2, researchCenterLevel_6, 309 }, tempItemRequired,
            200, 45000, 132, 32, 2 );
        new ResearchData( mResearches, research, longArmResearch_3,
            new int[] { longArmResearch_2, researchCenterLevel_6, 309 }, tempItemRequired,
            200, 45000, 132, 64, 2 );
        
        // research center level 7
        tempItemRequired = new int[][] { { 303, 8 }, { 309, 8 }, { 305, 8 } };
        mResearches.put( researchCenterLevel_7, new ResearchData( researchCenterLevel_7, typeResearchCenterLevel,
            bundle.get( "rcUpg" ), "research_7_level",
            new int[] {
                researchCenterLevel_6,
                309,
                303
            },
            120, 48000, tempItemRequired, 132, new int[] {
                7
            } ) );
        
        mResearches.put( shoppingSpeed_5, new ResearchData( shoppingSpeed_5, typeShoppingSpeed,
            bundle.get( "fastDelRs" ), "delivery_speed_research",
            new int[] { researchCenterLevel_7, shoppingSpeed_4 }, 200, 50000, tempItemRequired, 132, new int[] {
                5
            } ) );
        
        // Resources 6 and 10 add items 55 and 61 to their unlockItems and require the furnace
        // level 2 upgrade plus center level 7.
        new ResearchData( mResearches, research, 6, new int[] { furnaceResearch_2, researchCenterLevel_7 },
            tempItemRequired, 200, 48000, 132, 55 );
        new ResearchData( mResearches, research, 10, new int[] { furnaceResearch_2, researchCenterLevel_7 },
            tempItemRequired, 200, 48000, 132, 61 );
        new ResearchData( mResearches, research, 204, new int[] { assemblerResearch_1, 6 }, 2, 200, 50000, 132 );
        new ResearchData( mResearches, research, 202, new int[] { electronicsPlantResearch_1, 58 },
            2, 200, 48000, 132 );
        new ResearchData( mResearches, research, 222, new int[] { electronicsPlantResearch_2, 202 },
            2, 200, 50000, 132 );
        new ResearchData( mResearches, research, 106, new int[] { assemblerResearch_2, 10 }, 2, 200, 48000, 132 );
        // Items 310, 304 and 306 each serve as the single prerequisite of exactly one final
        // research.
        new ResearchData( mResearches, research, 310, new int[] { 106, 222 }, 2, 200, 60000, 132 );
        new ResearchData( mResearches, research, 304, new int[] { assemblerResearch_2, 222 }, 2, 200, 60000, 132 );
        new ResearchData( mResearches, research, 252, new int[] { electronicsPlantResearch_2, 204 },
            2, 200, 54000, 132 );
        new ResearchData( mResearches, research, 306, new int[] { assemblerResearch_2, 252, 222 },
            2, 200, 60000, 132 );
    
        // FINAL RESEARCHES
        mResearches.put( finalResearch_1, new ResearchData( finalResearch_1, typeFinalResearch,
            "FINAL RESEARCH",
            "final_research_icon", /* icon name */
            new int[] {
                304
            }, /* required research */
            200,
            60000,
            new int[][] { { 303, 8 }, { 309, 8 }, { 305, 8 }, { 304, 8 } },
            132, /* step time */
            null ) );
            
        // The name is the fixed text FINAL RESEARCH rather than a bundle lookup, so it reads the
        // same in every locale.
        mResearches.put( finalResearch_2, new ResearchData( finalResearch_2, typeFinalResearch,
            "FINAL RESEARCH",
            "final_research_icon", /* icon name */
            new int[] {
                310
            }, /* required research */
            200,
            60000,
            new int[][] { { 303, 8 }, { 309, 8 }, { 305, 8 }, { 310, 8 } },
            132, /* step time */
            null ) );
            
        mResearches.put( finalResearch_3, new ResearchData( finalResearch_3, typeFinalResearch,
            "FINAL RESEARCH",
            "final_research_icon", /* icon name */
            new int[] {
                306
            }, /* required research */
            200,
            60000,
            new int[][] { { 303, 8 }, { 309, 8 }, { 305, 8 }, { 306, 8 } },
            132, /* step time */
            null ) );
        
        // A single assignment publishes the finished map, replacing any map from an earlier call.
        researches = mResearches;
    }

    /**
     * Returns null for an unknown id instead of throwing. ArrayMap finds a key by scanning its
     * keys, so lookup time grows with the number of entries. Calling this before prepareResearches
     * has run dereferences the still-null map and throws NullPointerException.
     */
    public static ResearchData get( int id )
    {
        return researches.get( id, null );
    }

}
