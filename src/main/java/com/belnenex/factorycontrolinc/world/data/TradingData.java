/*
 * Trading state: availability, top rank, the auto-accept and final task flags, deal counters,
 * trade points, market and final task timers, the company list and the active and market orders.
 * Fields go out in one order and come back in the same order. topRank is the only value whose read
 * depends on the save's version.
 */
package com.belnenex.factorycontrolinc.world.data;

import com.badlogic.gdx.utils.Array;
import com.belnenex.factorycontrolinc.utils.data.DataReader;
import com.belnenex.factorycontrolinc.utils.data.DataWriter;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;
import com.belnenex.factorycontrolinc.world.helper.CompanyNames;

import java.io.IOException;

public final class TradingData implements FileLoader.Serializable {
    public boolean available;
    public int topRank;
    public boolean autoAccept;
    public boolean finalTaskOn;
    public int totalDeals;
    public int acceptedDeals;
    public int completedDeals;
    public int tradePoints;
    public int earnedTradePoints;
    public int lostTradePoints;
    public int marketTimer;
    public int playerItemOrderChance;
    public int finalTaskProgress;
    public int finalTaskTimer;
    public int finalTaskOrderCount;
    /**
     * Both lists are final and read refills them in place; OrderData's transient item and company
     * links are not restored here.
     */
    public final Array<OrderData> activeOrders = new Array<>(10);
    public final Array<OrderData> marketOrders = new Array<>(10);

    /**
     * read replaces the whole array with the list decoded from the save.
     */
    public CompanyData[] companies;

    @Override
    public void write(DataWriter writer) throws IOException {
        writer.write(this.available)
                .write(this.topRank)
                .write(this.autoAccept)
                .write(this.finalTaskOn)
                .opt(this.totalDeals)
                .opt(this.acceptedDeals)
                .opt(this.completedDeals)
                .write(this.tradePoints)
                .opt(this.earnedTradePoints)
                .opt(this.lostTradePoints)
                .opt(this.marketTimer)
                .opt(this.playerItemOrderChance)
                .opt(this.finalTaskProgress)
                .opt(this.finalTaskTimer)
                .opt(this.finalTaskOrderCount)
                .write(this.companies)
                .write(this.activeOrders)
                .write(this.marketOrders);
    }

    @Override
    public void read(DataReader reader) throws IOException {
        this.available = reader.getBoolean();
        // Saves with a version below 1 hold no topRank, so nothing is consumed and it defaults to
        // the number of company names. Version 1 and later read it with getInt, matching write.
        this.topRank = reader.version >= 1 ? reader.getInt() : CompanyNames.companies.length;
        this.autoAccept = reader.getBoolean();
        this.finalTaskOn = reader.getBoolean();
        this.totalDeals = reader.opt();
        this.acceptedDeals = reader.opt();
        this.completedDeals = reader.opt();
        // Like topRank, tradePoints uses write and getInt instead of opt on both sides.
        this.tradePoints = reader.getInt();
        this.earnedTradePoints = reader.opt();
        this.lostTradePoints = reader.opt();
        this.marketTimer = reader.opt();
        this.playerItemOrderChance = reader.opt();
        this.finalTaskProgress = reader.opt();
        this.finalTaskTimer = reader.opt();
        this.finalTaskOrderCount = reader.opt();
        this.companies = reader.getList(CompanyData.class);
        reader.fillArray(this.activeOrders, OrderData.class);
        reader.fillArray(this.marketOrders, OrderData.class);
    }
}
