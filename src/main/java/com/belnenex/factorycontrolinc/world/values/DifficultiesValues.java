/*
 * Holds the per-difficulty tuning tables for money, map area, base storage, trade points, orders
 * and the final task. Every array is indexed by the same difficulty slot, so element 0, 1 and 2 of
 * each table belong to the same difficulty.
 */
package com.belnenex.factorycontrolinc.world.values;

public final class DifficultiesValues {

    /**
     * Slot names: index 0 is EASY, 1 is MEDIUM and 2 is HARD. Each table below has exactly three
     * entries in this order, so adding a difficulty means extending every array.
     */
    public static final String[] difficultyNames = {"EASY", "MEDIUM", "HARD"};

    //money
    public static final int[] startMoney = {2000000, 1500000, 1000000};
    public static final float[] purchasePriceMultiplier = {1.0f, 1.0f, 1.0f};
    /**
     * Selling pays more on easier slots, 1.5 times on EASY against 1.0 on HARD, while purchase
     * prices are unscaled in all three slots.
     */
    public static final float[] sellPriceMultiplier = {1.5f, 1.25f, 1.0f};
    public static final float[] buildCostMultiplier = {0.8f, 0.9f, 1.0f};


    //map
    public static final int[]  startingMapArea = {60, 60, 60};
    public static final int[]  areaExpandValueIncrement = {800, 1000, 1200};

    //base
    public static final int[]  supplyCapacity = {40, 40, 40};
    public static final int[]  storageInitialCapacity = {300, 250, 200};

    //trade point
    public static final int[]  companyInitialTradePointMin = {3000, 6000, 12000};
    public static final int[]  companyInitialTradePointMax = {12000, 24000, 48000};
    public static final int[]  tradeDealStartingValue = {10000, 10000, 10000};
    public static final int[]  tradeDealMaxValue = {300000, 325000, 350000};
    public static final float[]  tpMultiplierBase = {2.0f, 2.0f, 2.0f};
    public static final float[]  tpMultiplierMax = {3.0f, 3.25f, 3.5f};

    //order
    public static final int[]  maximumOrderItemCount = {300, 350, 400};
    public static final int[]  orderDeliveryTime = {7200, 6600, 6000};
    public static final int[]  orderExpireTime = {3000, 2700, 2400};

    //final

    public static final int[]  finalTaskTotalOrders = {50, 60, 70};
    public static final int[]  finalTaskTime = {72000, 72000, 72000};
    public static final int[]  finalTaskOrderSlotValue = {500000, 550000, 600000};
    public static final int[]  finalTaskItemCount = {500, 550, 600};
    public static final int[]  finalTaskDeliveryTime = {18000, 16200, 14400};
    public static final int[]  finalTaskExpireTime = {18000, 16200, 14400};


}
