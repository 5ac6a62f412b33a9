/*
 * Runs the game's trading market. Random orders are generated into a market list, and the player
 * accepts them into an active list. Each update then pulls stored resources into the active orders
 * until they complete or time out. Orders the player doesn't take are allotted to rival companies,
 * whose trade points are sorted into ranks every tenth market tick. setData must run before
 * update, because it binds the order lists and company data from the loaded WorldData, and
 * saveData writes the locally held market timer back. OrderData objects come from a pool and are
 * freed once they leave both lists.
 */
package com.belnenex.factorycontrolinc.world.helper;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.belnenex.factorycontrolinc.utils.MathX;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.world.GameUtils;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.Company;
import com.belnenex.factorycontrolinc.world.data.CompanyData;
import com.belnenex.factorycontrolinc.world.data.ItemData;
import com.belnenex.factorycontrolinc.world.data.OrderData;
import com.belnenex.factorycontrolinc.world.data.TradingData;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.entities.buildings.ConnectedBlock;
import com.belnenex.factorycontrolinc.world.entities.items.ItemType;
import com.belnenex.factorycontrolinc.world.research.Research;
import com.belnenex.factorycontrolinc.world.values.DifficultiesValues;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Class to handle every trading related update
 */
public final class TradingHandler extends GameUtils {

    /**
     * Bound in setData to the loaded WorldData's trading state; every method below reads it, so
     * none of them may run before setData.
     */
    private TradingData tradingData;
    /** Countdown to refresh market with random orders */
    private int marketTimer;
    /** List containing currently active orders */
    private Array<OrderData> activeOrders;
    /** List containing available market orders */
    private Array<OrderData> marketOrders;
    /** Local pool to store all the orders */
    private final Pool<OrderData> orderPool = Pools.get(OrderData.class);

    private static final int
    /** Minimum no of items required in each slot when auto accepting orders */
    minimumStoredUnitCount = 2,
    /** Maximum no of orders can be present at a time */
    maxMarketOrder = 9,
    maxActiveOrder = 9,
    maxUserAvailableOrder = 4;

    /**
     * Number of market orders the player can currently fulfil, recounted by
     * updateAvailableOrderCount; update only tries auto accepting while it is above zero.
     */
    public int availableOrderCount;

    /**
     * totalUserRelatedOrder is active plus available orders and caps player-item orders at
     * maxUserAvailableOrder in generateNewOrder; rankUpdateTimer drops 60 per market tick from
     * 600, so ranks refresh every tenth tick.
     */
    private int totalUserRelatedOrder, rankUpdateTimer;

    private final Array<CompanyData> compTempList = new Array<>();

    /**
     * Sorts by trade points, highest first: with 500 and 300 the result is 300 - 500, which is
     * negative, so 500 comes first.
     */
    private final Comparator<CompanyData> comparator = (c1, c2) -> c2.tradePoint - c1.tradePoint;

    /**
     * Makes two passes over the item registry: the first sizes the array, and the second fills in
     * ids and sums dealChance, which becomes the upper bound for weighted draws in
     * generateNewOrder.
     */
    public TradingHandler(GameWorld world) {
        super(world);
        int length = 0;
        for (int i = 0; i < ItemHandler.items.size; i++) {
            if(ItemHandler.items.getValueAt(i).dealable) length++;
        }
        allDealableItems = new int[length];
        ItemType type;
        int total = 0;
        length = 0;
        for (int i = 0; i < ItemHandler.items.size; i++) {
            type = ItemHandler.items.getValueAt(i);
            if(!type.dealable) continue;
            allDealableItems[length++] = type.id;
            total += type.dealChance;
        }
        allItemTotalChance = total;
    }

    /**
     * The active-order part runs on every call and the market part only when marketTick is true.
     * Active timers drop by 1 per call while market-side countdowns drop by 60 per tick, so
     * marketTimer's 180 lasts three ticks.
     */
    @Override
    public void update(boolean marketTick) {
        if(!tradingData.available) return;
        if(activeOrders.size > 0) {
            OrderData order;
            for (int i = 0; i < activeOrders.size; i++) {
                order = activeOrders.get(i);
                order.timer--;
                // In final task, switchFinalTask(false) calls resetOrders, which empties
                // activeOrders, so the loop must break. Otherwise orderExpired removes the order
                // and i-- keeps the next order at the same index.
                if(order.timer <= 0) {
                    if(tradingData.finalTaskOn) {
                        switchFinalTask(false);
                        world.ui.confirmUi.showInfo(null, world.handler.local.get("ftFailedOrderDelayed"),
                        0);
                        break;
                    }
                    orderExpired(order);
                    i--;
                    continue;
                }
                // resumeOrder toggles this flag, so a paused active order keeps its timer running
                // but draws no resources.
                if(!order.available) continue;
                int[] item;
                boolean completed = true;
                for (int j = 0; j < order.totalSlots; j++) {
                    item = order.items[j];
                    // item[3] marks a filled slot and required is what is still missing.
                    // getResources returns the units actually taken, which may be fewer: quantity
                    // 50, stored 30, 12 taken gives stored 42 and the slot stays open.
                    if(item[3] == 1) continue;
                    int required = item[1] - item[2];
                    int resources = order.itemsData[j].getResources(required);
                    if(resources < required) completed = false;
                    else item[3] = 1;
                    if(resources != 0) {
                        item[2] += resources;
                        world.ui.tradingUi.activeOrderProgress(i, j, item[2] / (float) item[1]);
                    }
                }
                // At most one order completes per call; orderCompleted removes it from the list,
                // so the loop stops and the other orders wait for the next call.
                if(completed) {
                    orderCompleted(order);
                    break;
                }
            }
        }
        if(marketTick) {
            // Final task countdown; failing here returns at once, skipping rank, market and auto
            // accept work for this tick.
            if(tradingData.finalTaskOn) {
                tradingData.finalTaskTimer -= 60;
                world.ui.overlay.updateFinalTaskTimer(tradingData.finalTaskTimer);
                if(tradingData.finalTaskTimer <= 0) {
                    switchFinalTask(false);
                    world.ui.confirmUi.showInfo(null,
                    world.handler.local.get("ftFailedTimeOver"), 0);
                    return;
                }
            }
            if((rankUpdateTimer -= 60) <= 0) {
                rankUpdateTimer = 10 * 60;
                updateRanks(tradingData.companies);
            }
            if(marketOrders.size > 0) {
                OrderData order;
                for (int i = 0; i < marketOrders.size; i++) {
                    order = marketOrders.get(i);
                    order.timer -= 60;
                    // An expired market order goes to a rival through allotOrder, which removes
                    // it, hence i--. In final task any expiry fails the task instead, and the
                    // break is needed because the reset has emptied marketOrders.
                    if(order.timer <= 0) {
                        order.timer = 0;
                        if(tradingData.finalTaskOn) {
                            switchFinalTask(false);
                            world.ui.confirmUi.showInfo(null,
                            world.handler.local.get("ftFailedAccept"), 0);
                            break;
                        }
                        allotOrder(order);
                        i--;
                    }
                }
            }
            if((marketTimer -= 60) <= 0) {
                // During final task the market holds at most 3 orders and stops generating once
                // finalTaskOrderCount reaches the difficulty's total.
                int max = tradingData.finalTaskOn ? 3 : maxMarketOrder;
                if(marketOrders.size < max) {
                    if(tradingData.finalTaskOn) {
                        if(tradingData.finalTaskOrderCount <
                        DifficultiesValues.finalTaskTotalOrders[data.difficultyLevel])
                            generateNewOrder();
                    } else generateNewOrder();
                }
                marketTimer = 3 * 60;
            }
            // Accepts at most one order per tick: the first available market order whose every
            // slot item has at least minimumStoredUnitCount units stored. The break also matters
            // because acceptOrder removes from the list being iterated.
            if(availableOrderCount > 0 && tradingData.autoAccept
            && activeOrders.size < maxActiveOrder) {
                int min;
                for(OrderData o : marketOrders) {
                    if(o.available) {
                        boolean accept = true;
                        for (int i = 0; i < o.totalSlots; i++) {
                            min = ItemHandler.getItemData(o.items[i][0]).storedUnit;
                            if(min < minimumStoredUnitCount) {
                                accept = false;
                                break;
                            }
                        }
                        if(accept) {
                            acceptOrder(o, false);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks one of three modes. Final task orders draw from every dealable item with three slots.
     * Player-item orders draw only from items the player sells and start available. Other orders
     * draw from all dealable items with a random slot budget and are checked against the player's
     * items afterwards.
     */
    private void generateNewOrder() {
        OrderData order = orderPool.obtain();
        // The id comes from the running totalDeals counter, which is incremented once the order is
        // added.
        order.id = tradingData.totalDeals;
        /** items: 0 = type, 1 = quantity, 2 = stored, 3 = isProvided */
        order.totalSlots = MathUtils.random(1, 3);
        order.priceDifference = getPriceChancePercentage();
        // Index 0 is the player's company, so the draw starts at 1.
        order.companyIndex = MathUtils.random(1, CompanyNames.companies.length - 1);
        order.companyData = CompanyNames.companies[order.companyIndex].data;
        int maxOrderValue = DifficultiesValues.maximumOrderItemCount[data.difficultyLevel],
        maxOrderSlotValue, totalChance;
        int[] eligibleList;
        if(tradingData.finalTaskOn) {
            tradingData.finalTaskOrderCount++;
            /** Pick from all dealable items */
            totalChance = allItemTotalChance;
            maxOrderSlotValue =
            DifficultiesValues.finalTaskOrderSlotValue[data.difficultyLevel];
            eligibleList = allDealableItems;
            maxOrderValue = DifficultiesValues.finalTaskItemCount[data.difficultyLevel];
        } else if(playerItems.length > 0 && totalUserRelatedOrder < maxUserAvailableOrder
        && MathUtils.random(100) <= tradingData.playerItemOrderChance) {
            // On a hit the chance resets to playerChanceAddOn; on a miss the else branch adds it.
            // With an add-on of 16 the chance goes 16, 32, 48 until random(100) lands at or under
            // it.
            maxOrderSlotValue = slotDealValue;
            tradingData.playerItemOrderChance = playerChanceAddOn;
            eligibleList = playerItems;
            totalChance = playerItemTotalChance;
            order.available = true;
        } else {
            maxOrderSlotValue = MathUtils.random(slotDealValue,
            DifficultiesValues.tradeDealMaxValue[data.difficultyLevel]);
            tradingData.playerItemOrderChance += playerChanceAddOn;
            eligibleList = allDealableItems;
            order.available = false;
            totalChance = allItemTotalChance;
        }
        // Reusable work list, refilled for each order; it shrinks as slots are picked, so no item
        // repeats within one order.
        itemsAvailable.clear();
        for (int i : eligibleList) {
            itemsAvailable.add(ItemHandler.getItemType(i));
        }
        /** Decide no of slots for this order */
        int slot = 3, chance = MathUtils.random(100),
        total = 0, price, qtt;
        // random(100) is inclusive 0 to 100, so draws 0-19 give 1 slot, 20-49 give 2 and 50-100
        // give 3.
        if(!tradingData.finalTaskOn) {
            /** Pick 1, 2 or 3 slots by chance */
            if(chance < 20) slot = 1;
            else if(chance < 50) slot = 2;
            else slot = 3;
        }
        // Clamps the slot count when there are fewer eligible items, e.g. a player selling only 2
        // items gets at most 2 slots.
        if(slot > itemsAvailable.size) slot = itemsAvailable.size;
        order.totalSlots = slot;
        for (int i = 0; i < slot; i++) {
            // Weighted draw that sums dealChance until the running total reaches chance. With
            // weights 5, 3, 2 (total 10), a draw of 7 picks the second item, since 5 < 7 <= 8.
            chance = MathUtils.random(totalChance);
            total = 0;
            for(ItemType type : itemsAvailable) {
                total += type.dealChance;
                if(chance <= total) {
                    // The paid price includes priceDifference, but the quantity below uses the
                    // base price.
                    price = type.price + type.price * order.priceDifference / 100;
                    // With a slot budget of 5000 and a base price of 120, qtt is 41, clamped to
                    // 10..maxOrderValue. random(10)=5 adds 5*41/100=2 for 43, and 43 is then
                    // rounded up to 50, the next multiple of 10.
                    qtt = maxOrderSlotValue / type.price;
                    if(qtt < 10) qtt = 10;
                    if(qtt > maxOrderValue) qtt = maxOrderValue;
                    qtt += MathUtils.random(10) * qtt / 100;
                    chance = qtt % 10;
                    if(chance != 0) qtt += 10 - chance;
                    order.items[i][0] = type.id;
                    order.items[i][1] = qtt;
                    /** Remove this item from available list */
                    itemsAvailable.removeValue(type, true);
                    totalChance -= type.dealChance;
                    order.value += qtt * price;
                    break;
                }
            }
        }
        // One trade point per 2000 of value, plus a bonus in proportion to any discount: value
        // 100000 at priceDifference -10 gives 50 + 5 = 55.
        order.tradePoint = order.value / 2000;
        if(order.priceDifference < 0)
            order.tradePoint += order.tradePoint * -order.priceDifference / 100; /* Lower price, more tp */
        // deliveryTime is kept for acceptOrder; timer here is the market expiry, which drops by 60
        // per market tick.
        order.deliveryTime = tradingData.finalTaskOn ?
        DifficultiesValues.finalTaskDeliveryTime[data.difficultyLevel] :
        DifficultiesValues.orderDeliveryTime[data.difficultyLevel];
        order.timer = tradingData.finalTaskOn ?
        DifficultiesValues.finalTaskExpireTime[data.difficultyLevel] :
        DifficultiesValues.orderExpireTime[data.difficultyLevel];
        // Player-item orders are already true; other orders become available only if the player
        // sells every slot item.
        if(!order.available) updateOrderAvailability(order);
        marketOrders.add(order);
        tradingData.totalDeals++;
        world.ui.tradingUi.addMarketOrder(order);
        if(order.available) updateAvailableOrderCount();
    }

    /**
     * Also refreshes totalUserRelatedOrder, so it must be called after any change to either list
     * or to availability.
     */
    private void updateAvailableOrderCount() {
        availableOrderCount = 0;
        for(OrderData data : marketOrders) {
            if(data.available) availableOrderCount++;
        }
        world.ui.overlay.tradingMenu.updateAvailableOrderCount(availableOrderCount);
        world.ui.tradingUi.updateAvailableOrderCount(availableOrderCount);
        totalUserRelatedOrder = activeOrders.size + availableOrderCount;
    }

    /**
     * @param order Order to be resumed.
     * @return True if order is available after update, false otherwise.
     * New availability status is automatically set to order. */
    public boolean resumeOrder(OrderData order) {
        // Toggles rather than sets; while the flag is false, update draws no resources into an
        // active order.
        if(order == null) return false;
        order.available = !order.available;
        return order.available;
    }

    public void cancelOrder(OrderData order) {
        if(order == null) return;
        orderExpired(order);
    }

    /**
     * Pays for delivered units at the adjusted price, minus 10% of the order value. With value
     * 20000 and 10 units stored at base 100 and priceDifference 5, the result is 10*105 - 2000 =
     * -950, so the money change can be negative.
     */
    private void orderExpired(OrderData order) {
        int value = 0, stored, price;
        for(int i = 0; i < order.totalSlots; i++) {
            stored = order.items[i][2];
            if(stored > 0) {
                price = ItemHandler.getItemTypeNotNull(order.items[i][0]).price;
                value += (price + order.priceDifference * price / 100) * stored;
                order.itemsData[i].soldUnit += stored;
            }
        }
        value -= order.value * 10 / 100;
        world.addMoney(value, true);
        activeOrders.removeValue(order, true);
        // The lost points are mirrored into company 0's data so the next updateRanks sees the
        // drop.
        tradingData.tradePoints -= order.tradePoint;
        tradingData.lostTradePoints += order.tradePoint;
        CompanyNames.companies[0].data.tradePoint = tradingData.tradePoints;
        world.ui.overlay.updateTradePoint(tradingData.tradePoints, true, -order.tradePoint);
        orderPool.free(order);
        world.ui.tradingUi.removeActiveOrder(order);
        world.ui.overlay.tradingMenu.updateActiveOrderCount(activeOrders.size);
        world.ui.overlay.tradingMenu.orderComplete(false);
        totalUserRelatedOrder = activeOrders.size + availableOrderCount;
    }

    /**
     * Completion pays the full value and adds the trade points; delivered units count as sold.
     */
    private void orderCompleted(OrderData order) {
        for(int i = 0; i < order.totalSlots; i++)
            order.itemsData[i].soldUnit += order.items[i][2];
        world.addMoney(order.value, true);
        activeOrders.removeValue(order, true);
        tradingData.tradePoints += order.tradePoint;
        tradingData.completedDeals++;
        tradingData.earnedTradePoints += order.tradePoint;
        CompanyNames.companies[0].data.tradePoint = tradingData.tradePoints;
        world.ui.overlay.updateTradePoint(tradingData.tradePoints,
        true, order.tradePoint);
        orderPool.free(order);
        world.ui.tradingUi.removeActiveOrder(order);
        world.ui.overlay.tradingMenu.updateActiveOrderCount(activeOrders.size);
        world.ui.overlay.tradingMenu.orderComplete(true);
        totalUserRelatedOrder = activeOrders.size + availableOrderCount;
        // Each completion advances final task progress. Reaching the difficulty's total marks the
        // game complete, ends the final task, hides its popup if shown and saves with the end
        // code.
        if(tradingData.finalTaskOn) {
            tradingData.finalTaskProgress++;
            world.ui.overlay.updateFinalTaskProgress(tradingData.finalTaskProgress);
            if(world.ui.finalTaskUi != null)
                world.ui.finalTaskUi.updateCompleted(tradingData.finalTaskProgress);
            if(tradingData.finalTaskProgress >=
            DifficultiesValues.finalTaskTotalOrders[data.difficultyLevel]) {
                data.gameCompleted = true;
                switchFinalTask(false);
                if(world.ui.finalTaskUi != null && world.ui.finalTaskUi.visible) {
                    world.ui.popUpBgClicked();
                    world.ui.finalTaskUi.hide(0);
                }
                world.saveGame(0, world, GameWorld.gameEndSaveCode);
            }
        }
    }

    /**
     * A coin flip either gives the order to a random rival or picks a rival weighted by current
     * trade points. With 100, 300 and 600 and a draw of 350, the running totals 100 and 400 pick
     * the second rival. The float gain is truncated to int by the compound assignment.
     */
    public void allotOrder(OrderData order) {
        if(MathUtils.randomBoolean()) {
            /* Random company achieve this */
            int index = MathUtils.random(1, tradingData.companies.length - 1);
            CompanyData data = CompanyNames.companies[index].data;
            data.tradePoint += order.tradePoint * tradePointMultiplier;
        } else {
            /* Get total points to find who will gain this order */
            int total = 0;
            // The companies array is kept sorted by trade points, so the player's position
            // changes; it is skipped by index, not position.
            for(CompanyData d : tradingData.companies) if(d.index != 0) total += d.tradePoint;
            int ran = MathUtils.random(total);
            total = 0;
            for(CompanyData d : tradingData.companies) {
                if(d.index == 0) continue;
                total += d.tradePoint;
                if(total >= ran) {
                    d.tradePoint += order.tradePoint * tradePointMultiplier;
                    break;
                }
            }
        }
        // Used for rejected, expired and reset market orders; the order is removed, then returned
        // to the pool.
        marketOrders.removeValue(order, true);
        compTempList.clear();
        orderPool.free(order);
        world.ui.tradingUi.removeMarketOrder(order);
        if(order.available) updateAvailableOrderCount();
    }

    /**
     * Auto accept passes showWarning as false so no popup appears. The timer switches from market
     * expiry to delivery time, and setItemData must run before update reads order.itemsData.
     */
    public void acceptOrder(OrderData order, boolean showWarning) {
        if(order == null) return;
        if(!order.available) return;
        if(activeOrders.size >= maxActiveOrder) {
            if(showWarning) world.ui.confirmUi.showInfo(null,
            world.handler.local.format("maxActiveWarning", maxActiveOrder), 0);
            return;
        }
        marketOrders.removeValue(order, true);
        order.timer = order.deliveryTime;
        order.setItemData();
        activeOrders.add(order);
        tradingData.acceptedDeals++;
        world.ui.tradingUi.removeMarketOrder(order);
        world.ui.tradingUi.addActiveOrder(order);
        world.ui.overlay.tradingMenu.updateActiveOrderCount(activeOrders.size);
        updateAvailableOrderCount();
    }

    /**
     * Only orders the player can fulfil may be rejected; a rejected order goes to a rival like an
     * expired one.
     */
    public void rejectOrder(OrderData order) {
        if(order == null) return;
        if(!order.available) return;
        /* Allot this order to some company */
        allotOrder(order);
    }

    /**
     * Frees the orders of any previously bound lists back to the pool before switching to the new
     * data. setItemData restores the per-slot item links of saved active orders.
     */
    @Override
    public void setData(WorldData data) {
        super.setData(data);
        if(marketOrders != null) orderPool.freeAll(marketOrders);
        if(activeOrders != null) orderPool.freeAll(activeOrders);
        tradingData = data.tradingData;
        marketTimer = tradingData.marketTimer;
        activeOrders = tradingData.activeOrders;
        for(OrderData order : activeOrders) order.setItemData();
        marketOrders = tradingData.marketOrders;
        /* Player company uses the game name */
        CompanyNames.companies[0].name = data.gameName;
        int length = CompanyNames.companies.length;
        // Reconciles the saved company count with CompanyNames. When there are fewer names,
        // out-of-range companies are dropped and orders pointing to them move to the last company.
        // When there are more names, the new rivals get random initial trade points.
        if(tradingData.companies.length != length) {
            /* Saved company count differs from company names, check which one to keep */
            CompanyData[] oldData = tradingData.companies;
            tradingData.companies = new CompanyData[CompanyNames.companies.length];
            if(oldData.length > length) {
                /* More company, need to discard some of them */
                int index = 0;
                for(CompanyData d : oldData)
                    if(d.index < length) tradingData.companies[index++] = d;
                for(OrderData order : marketOrders) if(order.companyIndex >= length)
                    order.companyIndex = length - 1; /* Get the last one */
                for(OrderData order : activeOrders) if(order.companyIndex >= length)
                    order.companyIndex = length - 1;
            } else {
                /* Fewer saved companies, need to generate data of newly added comp */
                int difficulty = data.difficultyLevel;
                CompanyData temp;
                System.arraycopy(oldData, 0, tradingData.companies, 0, oldData.length);
                for(int i = oldData.length; i < CompanyNames.companies.length; i++) {
                    temp = new CompanyData();
                    temp.index = i;
                    temp.tradePoint = MathUtils.random(
                            DifficultiesValues.companyInitialTradePointMin[difficulty],
                            DifficultiesValues.companyInitialTradePointMax[difficulty]);
                    tradingData.companies[i] = temp;
                }
            }
        }
        /* Connect index and data and company */
        for(CompanyData d : tradingData.companies) {
            // Two-way link, so CompanyNames entries and tradingData.companies share the same data
            // objects, which allotOrder and the rank code rely on.
            d.company = CompanyNames.companies[d.index];
            d.company.data = d;
        }
        for(OrderData order : marketOrders) order.companyData = CompanyNames.companies[order.companyIndex].data;
        for(OrderData order : activeOrders) order.companyData = CompanyNames.companies[order.companyIndex].data;
        // Order matters here: availability and counts use the lists assigned above, and the slot
        // value and multiplier read the research data.
        updatePlayerSellingItems();
        updateAvailableOrderCount();
        updateDealSlotValue();
        world.ui.overlay.tradingMenu.updateActiveOrderCount(activeOrders.size);
        rankUpdateTimer = 10 * 60;
        validateTpMultiplier();
    }

    /**
     * Interpolates between the difficulty minimum and maximum by the fraction of researches done;
     * a range of 1.0 to 2.0 with 30 of 120 done gives 1.25.
     */
    public void validateTpMultiplier() {
        float min = DifficultiesValues.tpMultiplierBase[data.difficultyLevel],
              max = DifficultiesValues.tpMultiplierMax[data.difficultyLevel];
        tradePointMultiplier = min + (max - min) *
        ((float) data.rcData.researchesDoneIndex.length / Research.researches.size);
    }

    @Override
    public void postLoad() {
        super.postLoad();
    }

    @Override
    public void saveData() {
        // marketTimer lives in a field during play, so it is copied back before saving; other
        // state is edited directly in tradingData.
        tradingData.marketTimer = marketTimer;
    }

    /**
     * For a new game: names and links the player's company at index 0, gives rivals random trade
     * points, and returns the array sorted highest first with ranks starting at 1.
     */
    public CompanyData[] generateCompanyDataList(String gameName, int difficulty) {
        int length = CompanyNames.companies.length;
        CompanyData[] data = new CompanyData[length];
        CompanyData d;
        Company c = CompanyNames.companies[0];
        c.name = gameName;
        d = new CompanyData();
        d.company = c;
        d.index = 0;
        c.data = d;
        data[0] = d;
        int min = DifficultiesValues.companyInitialTradePointMin[difficulty],
        max = DifficultiesValues.companyInitialTradePointMax[difficulty];
        for(int i = 1; i < length; i++) {
            d = new CompanyData();
            d.index = i;
            d.company = CompanyNames.companies[i];
            d.tradePoint = MathUtils.random(min, max);
            data[i] = d;
        }
        Arrays.sort(data, comparator);
        for(int i = 0; i < length; i++) data[i].rank = i + 1;
        return data;
    }

    /**
     * Sorts the array in place, so afterwards each position equals rank minus one.
     */
    private void updateRanks(CompanyData[] companies) {
        /* Sort by trade points and update ranks */
        Arrays.sort(companies, comparator);
        for(int i = 0; i < companies.length; i++) companies[i].rank = i + 1;
        world.ui.rankUi.rankUpdated();
        int rank = CompanyNames.companies[0].data.rank;
        // topRank holds the best rank reached, where a lower number is better; the notification
        // only shows on a new best.
        if(rank < tradingData.topRank) {
            tradingData.topRank = rank;
            world.ui.infoUi.showTopNotification(null,
            Ui.sb.clearAppend(world.handler.local.get("newRank")).append("\n[YELLOW]")
            .append(world.handler.local.get("cRank")).append(" ").append(rank), 4);
        }
        if(!data.gameCompleted) {
            // Final task access needs rank 1 plus all research done. The flag changes only on
            // transitions, and losing access while the task runs fails it.
            boolean hasFinalTaskAccess = rank == 1 && world.researchHandler.allResearchCompleted;
            if(data.finalTaskAvailable != hasFinalTaskAccess) {
                data.finalTaskAvailable = hasFinalTaskAccess;
                if(!hasFinalTaskAccess && tradingData.finalTaskOn) {
                    switchFinalTask(false);
                    world.ui.confirmUi.showInfo(null,
                    Ui.sb.clearAppend("[ORANGE]")
                    .append(world.handler.local.get("ftFailed"))
                    .append(world.handler.local.get("rankDrop")).append("[]\n")
                    .append(world.handler.local.get("ffReason")), 0);
                }
                world.ui.overlay.finalTaskAvailable(hasFinalTaskAccess,
                tradingData.finalTaskOn);
            }
        }
    }

    public void refreshAllMarketOrderAvailability() {
        for(OrderData order : marketOrders) updateOrderAvailability(order);
        updateAvailableOrderCount();
    }

    /**
     * The array is reallocated only when the selling count changes. The add-on is 10 plus up to 30
     * by the share of items being sold: 4 of 20 gives 10 + 6 = 16.
     */
    public void updatePlayerSellingItems() {
        int length = 0;
        playerItemTotalChance = 0;
        playerChanceAddOn = 10; /* With max 30 percent more chance */
        ItemType type;
        for (int i = 0; i < ItemHandler.items.size; i++) {
            if(ItemHandler.items.getValueAt(i).data.selling) length++;
        }
        if(playerItems == null || playerItems.length != length)
            playerItems = new int[length];
        length = 0;
        for (int i = 0; i < ItemHandler.items.size; i++) {
            type = ItemHandler.items.getValueAt(i);
            if(!type.data.selling) continue;
            playerItems[length++] = type.id;
            playerItemTotalChance += type.dealChance;
        }
        playerChanceAddOn += MathUtils.round(length * 30f / ItemHandler.items.size);
        refreshAllMarketOrderAvailability();
    }

    /**
     * True only if every slot's item is in playerItems; the first missing item makes it false.
     */
    private void updateOrderAvailability(OrderData order) {
        order.available = true;
        for(int j = 0; j < order.totalSlots; j++) {
            if(!MathX.contain(playerItems, order.items[j][0])) {
                order.available = false;
                break;
            }
        }
    }

    /**
     * Ids and summed deal weights of all dealable items, fixed at construction.
     */
    private final int[] allDealableItems;
    private final int allItemTotalChance;
    /** Multiplier for trade points a company gains from an allotted order */
    private float tradePointMultiplier;
    /** Items that player choose to sell */
    private int[] playerItems;
    /** Total chance when checking for random selection */
    private int playerItemTotalChance, playerChanceAddOn;
    /**
     * Base per-slot budget set by updateDealSlotValue; player-item orders use it directly, other
     * orders draw between it and the difficulty maximum.
     */
    private int slotDealValue;
    /**
     * Scratch list reused by generateNewOrder.
     */
    private final Array<ItemType> itemsAvailable = new Array<>(16);
    /** Cumulative chances of price changes from -20 to 20 percent,
     * smaller changes are more likely */
    private static final int[] priceChangeChance = getChanceList();

    /**
     * Draws in 0 to the last cumulative value, then scans from index 10 (-10 percent) upward,
     * returning the first percent whose cumulative covers the draw. Every draw up to 6600
     * therefore returns -10, so results run from -10 to 20.
     */
    private int getPriceChancePercentage() {
        int chance = MathUtils.random(priceChangeChance[priceChangeChance.length - 1]);
        int j = -10;
        for(int i = 10; i < priceChangeChance.length; i++) {
            if(priceChangeChance[i] >= chance) return j;
            j++;
        }
        return 0;
    }

    /**
     * Each percent p gets a weight of 100 times (21 - |p|), and 0 gets 4000. The running totals
     * are 100, 300, then 21000 at -1, 25000 at 0, 27000 at +1 and 46000 at +20.
     */
    private static int[] getChanceList() {
        int[] array = new int[41];
        int index = 0, curr = 0, range = -20, weight;
        while (index < array.length) {
            if(range < 0) {
                weight = 21 + range;
                curr += weight * 100;
            } else if(range <= 0) {
                curr += 4000;
            } else {
                weight = 21 - range;
                curr += weight * 100;
            }
            array[index] = curr;
            range++;
            index++;
        }
        return array;
    }

    /**
     * Integer math multiplies before dividing: a start of 2000 and a max of 10000 with 30 of 120
     * researches done gives 2000 + 8000*30/120 = 4000.
     */
    public void updateDealSlotValue() {
        int level = data.difficultyLevel;
        int starting = DifficultiesValues.tradeDealStartingValue[level];
        slotDealValue = starting +
        (DifficultiesValues.tradeDealMaxValue[level] - starting) *
                data.rcData.researchesDoneIndex.length / Research.researches.size;
    }

    /**
     * Always resets the counters and all orders, so active orders expire with penalties. Enabling
     * clears connected blocks, sells stored producible items at base price and caps storage at 10,
     * remembering the previous settings; disabling restores them. The selling list is recomputed
     * afterwards because selling flags changed.
     */
    public void switchFinalTask(boolean enable) {
        tradingData.finalTaskOn = enable;
        tradingData.finalTaskProgress = tradingData.finalTaskOrderCount = 0;
        resetOrders();
        if(enable) {
            /* Reset pipes */
            for(Block block : data.blocks.list)
                if(block instanceof ConnectedBlock) ((ConnectedBlock)block).clear();
            /* Sell all stored items once and limit storage */
            int gain = 0;
            ItemData idata;
            ItemType type;
            for(int i = 0; i < ItemHandler.items.size; i++) {
                type = ItemHandler.items.getValueAt(i);
                if(!type.producible) continue;
                idata = type.data;
                idata.lastSellingState = idata.selling;
                idata.lastStorageLimit = idata.storageLimit;
                idata.storageLimit = 10;
                idata.selling = true; /* Sell all items */
                gain += idata.storedUnit * type.price;
                idata.storedUnit = 0;
            }
            world.addMoney(gain, true);
            world.ui.infoUi.showTopNotification(null, Ui.sb.clearAppend("[GREEN]")
            .append(world.handler.local.get("ftStarted")).append("[]\n")
            .append(world.handler.local.format("itemSold", TextFormat.addComa(gain))), 4);
            // This timer drops by 60 per market tick in update.
            tradingData.finalTaskTimer = DifficultiesValues.finalTaskTime[data.difficultyLevel];
        } else {
            /* Change back last state and allow again */
            ItemType type;
            ItemData idata;
            for (int i = 0; i < ItemHandler.items.size; i++) {
                type = ItemHandler.items.getValueAt(i);
                if (!type.producible) continue;
                idata = type.data;
                idata.selling = idata.lastSellingState;
                idata.storageLimit = idata.lastStorageLimit;
            }
            // Uses the same rule as updateRanks, with the completed game also blocking access.
            data.finalTaskAvailable = !data.gameCompleted &&
            CompanyNames.companies[0].data.rank == 1 &&
            world.researchHandler.allResearchCompleted;
        }
        updatePlayerSellingItems();
        world.ui.overlay.finalTaskAvailable(data.finalTaskAvailable, enable);
        world.ui.storageUi.validateItemSelling();
    }

    /**
     * Both loops take index 0 because orderExpired and allotOrder each remove the order. Setting
     * marketTimer to 0 makes the next market tick generate an order straight away.
     */
    public void resetOrders() {
        while(activeOrders.size > 0) orderExpired(activeOrders.get(0));
        while(marketOrders.size > 0) allotOrder(marketOrders.get(0));
        marketTimer = 0;
    }
}
