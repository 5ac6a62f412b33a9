/*
 * Numbers the research states from DONE at 0 through PROCESSING at 3.
 */
package com.belnenex.factorycontrolinc.world.values;

public final class ResearchStats {
    public static final int DONE = 0, COLLECTING_MONEY = 1, COLLECTING_RESOURCES = 2, PROCESSING = 3;
}
