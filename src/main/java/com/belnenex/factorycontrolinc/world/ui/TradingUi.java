/*
 * Drives a side-menu trading panel with two tabs sharing one screen area: a market list of offered
 * orders and a list of active orders, each a vertical scroll pane of pooled row layouts. prepare
 * builds every widget once, setData binds the TradingData the rows mirror, and show rebuilds
 * either list only when it was flagged stale while hidden. Clicks carry an action index in the
 * actor's name; clicked handles row selection and hands the rest to processAction, which forwards
 * to the world's trading handler. The add/remove methods patch a list in place while visible and
 * otherwise just flag it for a rebuild on the next show.
 */
package com.belnenex.factorycontrolinc.world.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Pool;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.OrderData;
import com.belnenex.factorycontrolinc.world.data.TradingData;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.ActiveOrderLayout;
import com.belnenex.factorycontrolinc.world.ui.layouts.MarketOrderLayout;
import com.belnenex.factorycontrolinc.world.ui.popups.ConfirmUi;

public final class TradingUi extends UIX implements ConfirmUi.ConfirmUiListener {

    /**
     * Action indices are written into actor names as strings and parsed back in clicked; index 0
     * is ignored there, so no action may use 0.
     */
    public static final int openActiveIndex = 2, autoAcceptIndex = 9;
    private final static int openMarketIndex = 1, marketOrderIndex = 3, activeOrderIndex = 4, acceptOrderIndex = 5,
            rejectOrderIndex = 6, pauseOrderIndex = 7, cancelOrderIndex = 8;
    private final Vector2 tmpVec = new Vector2();
    /**
     * Holds one layout per market order in reverse order of tradingData.marketOrders, so the last
     * order in the data sits at the top of the list.
     */
    private final Array<MarketOrderLayout> marketLayouts = new Array<>(10);
    /**
     * Holds one layout per active order in the same order as tradingData.activeOrders; updateTimer
     * and showActive pair the two by index.
     */
    private final Array<ActiveOrderLayout> activeLayouts = new Array<>(6);
    public CheckBox autoAcceptCheckBox;
    public TextButton openActiveBtn;
    public Label[] storedItemCounts;
    private ScrollPane activeScrollPane, marketScrollPane;
    private GroupEx activeScrollGroup, marketScrollGroup;
    private TextButton acceptOrderBtn, rejectOrderBtn, openMarketBtn, pauseBtn, cancelBtn;
    private Label marketAvailableCountLabel, notAvailableLabel, activeCountLabel;
    private Image marketSelectedImg, activeSelectedImg;

    private Pool<MarketOrderLayout> marketLayoutPool;
    private Pool<ActiveOrderLayout> activeLayoutPool;
    private TradingData tradingData;

    /**
     * The currently expanded order in each tab, or null; clicking the selected row again clears
     * it.
     */
    private OrderData marketSelectedOrder, activeSelectedOrder;
    /**
     * Actor of the selected row, kept so the scroll position can be corrected when a row is
     * inserted above it.
     */
    private Actor lastMarketSlot, lastActiveSlot;

    /**
     * The refresh flags are set whenever the list changes while the panel is hidden, and cleared
     * by the rebuild in show.
     */
    private boolean refreshActiveLayouts, refreshMarketLayouts, activeVisible;

    private String pauseLocal, resumeLocal;

    public TradingUi(GameWorld world, UiHandler ui) {
        super(world, ui);
    }

    @Override
    public void prepare() {
        final I18NBundle local = world.handler.local;
        pauseLocal = local.get("pause");
        resumeLocal = local.get("resume");

        // Inside the anonymous Pool classes this refers to the pool, so the panel is captured here
        // to be passed to each new layout.
        final TradingUi cc = this;
        marketLayoutPool = new Pool<MarketOrderLayout>() {
            @Override
            protected MarketOrderLayout newObject() {
                // The width is read when the pool has to create a layout, not when prepare runs,
                // so it reflects groupEx's width at that time.
                return new MarketOrderLayout(marketOrderIndex, skin, groupEx.getWidth() - 32, cc);
            }
        };

        activeLayoutPool = new Pool<ActiveOrderLayout>() {
            @Override
            protected ActiveOrderLayout newObject() {
                return new ActiveOrderLayout(activeOrderIndex, skin, groupEx.getWidth() - 32, cc);
            }
        };

        Label label = ui.createSideMenuBg(this, local.get("tradingCenter"));

        openActiveBtn = new TextButton(local.get("active"), skin);
        openActiveBtn.setName(openActiveIndex + "");
        openActiveBtn.setSize(260, 80);
        // The two tab buttons sit centred at a quarter and three quarters of the panel width,
        // top-aligned 5 units below the title label.
        openActiveBtn.setPosition(groupEx.getWidth() / 4, label.getY() - 5, Align.top);
        openActiveBtn.addListener(this);

        openMarketBtn = new TextButton(local.get("market"), skin);
        openMarketBtn.setName(openMarketIndex + "");
        openMarketBtn.setSize(260, 80);
        openMarketBtn.setPosition(groupEx.getWidth() * 0.75f, label.getY() - 5, Align.top);
        openMarketBtn.addListener(this);

        activeCountLabel = new Label("", skin, "popup_count");
        activeCountLabel.setSize(40, 40);
        // Each count badge is centred on a top corner of its tab button, 10 units in from its
        // edge.
        activeCountLabel.setPosition(openActiveBtn.getX() + 10, openActiveBtn.getTop() - 10, Align.center);
        activeCountLabel.setAlignment(Align.center);
        activeCountLabel.setFontScale(0.7f);

        marketAvailableCountLabel = new Label("", skin, "popup_count");
        marketAvailableCountLabel.setSize(40, 40);
        marketAvailableCountLabel.setPosition(openMarketBtn.getRight() - 10, openMarketBtn.getTop() - 10, Align.center);
        marketAvailableCountLabel.setAlignment(Align.center);
        marketAvailableCountLabel.setColor(Color.ORANGE);
        marketAvailableCountLabel.setFontScale(0.7f);

        Image bottomTable = new Image(skin.getDrawable("item_table_row_s"));
        bottomTable.setSize(groupEx.getWidth(), 92);
        bottomTable.setPosition(0, 0);

        autoAcceptCheckBox = new CheckBox(local.get("autoAccept"), skin);
        autoAcceptCheckBox.setSize(bottomTable.getWidth(), bottomTable.getHeight());
        autoAcceptCheckBox.getLabelCell().padLeft(30);
        autoAcceptCheckBox.setPosition(0, 0);
        autoAcceptCheckBox.setName(autoAcceptIndex + "");
        autoAcceptCheckBox.addListener(this);

        groupEx.addActor(openActiveBtn);
        groupEx.addActor(openMarketBtn);
        groupEx.addActor(activeCountLabel);
        groupEx.addActor(marketAvailableCountLabel);

        // Both scroll panes fill the space between the tab buttons and the auto-accept strip; they
        // overlap exactly and showActive keeps only one visible.
        float scrollHeight = openActiveBtn.getY() - bottomTable.getTop();
        activeScrollGroup = new GroupEx();
        // The starting height is replaced by updateActiveOrderPosition once rows exist.
        activeScrollGroup.setHeight(2200);

        activeScrollPane = new ScrollPane(activeScrollGroup, skin);
        activeScrollPane.setSize(groupEx.getWidth(), scrollHeight);
        activeScrollPane.setPosition(0, bottomTable.getTop());
        activeScrollPane.setFadeScrollBars(false);
        // Only vertical scrolling is allowed.
        activeScrollPane.setScrollingDisabled(true, false);

        activeSelectedImg = new Image(skin.getDrawable("research_slot_active"));
        activeSelectedImg.setSize(groupEx.getWidth() - 32, 200);
        activeSelectedImg.setPosition(0, 0);
        activeSelectedImg.setVisible(false);

        // Its text is set when an active order is selected, to the pause or resume string
        // depending on the order.
        pauseBtn = new TextButton("", skin);
        pauseBtn.setSize(activeScrollPane.getWidth() / 2 - 50, 80f);
        pauseBtn.setPosition(40f, 0);
        pauseBtn.setName(pauseOrderIndex + "");
        pauseBtn.getLabel().setFontScale(0.9f);
        pauseBtn.addListener(this);

        cancelBtn = new TextButton(local.get("cancel"), skin);
        cancelBtn.setSize(pauseBtn.getWidth(), pauseBtn.getHeight());
        cancelBtn.setPosition(pauseBtn.getRight() + 20f, 0);
        cancelBtn.setName(cancelOrderIndex + "");
        cancelBtn.addListener(this);
        cancelBtn.getLabel().setColor(Color.RED);
        cancelBtn.getLabel().setFontScale(0.9f);

        activeScrollGroup.addActor(activeSelectedImg);
        activeScrollGroup.addActor(pauseBtn);
        activeScrollGroup.addActor(cancelBtn);

        groupEx.addActor(activeScrollPane);

        marketScrollGroup = new GroupEx();
        marketScrollGroup.setHeight(2200);

        marketSelectedImg = new Image(skin.getDrawable("research_slot_active"));
        marketSelectedImg.setSize(groupEx.getWidth() - 32, 200);
        marketSelectedImg.setPosition(0, 0);
        marketSelectedImg.setVisible(false);

        // Three labels placed 90 units apart starting at x 21 (21, 111, 201); they show the stored
        // unit of each item slot under the selected market row.
        storedItemCounts = new Label[3];
        float posX = 21;
        for (int i = 0; i < storedItemCounts.length; i++) {
            Label countLabel = new Label("", skin);
            countLabel.setSize(80, 24);
            countLabel.setX(posX);
            countLabel.setAlignment(Align.center);
            countLabel.setFontScale(0.8f);
            posX += 90;

            storedItemCounts[i] = countLabel;
            marketScrollGroup.addActor(countLabel);
        }

        acceptOrderBtn = new TextButton(local.get("accept"), skin);
        acceptOrderBtn.setName(acceptOrderIndex + "");
        acceptOrderBtn.setSize(groupEx.getWidth() / 2 - 50, 80);
        acceptOrderBtn.setPosition(40, 0);
        acceptOrderBtn.addListener(this);
        acceptOrderBtn.getLabel().setColor(Color.GREEN);
        acceptOrderBtn.getLabel().setFontScale(0.9f);

        rejectOrderBtn = new TextButton(local.get("reject"), skin);
        rejectOrderBtn.setName(rejectOrderIndex + "");
        rejectOrderBtn.setSize(acceptOrderBtn.getWidth(), acceptOrderBtn.getHeight());
        rejectOrderBtn.setPosition(acceptOrderBtn.getRight() + 20, acceptOrderBtn.getY());
        rejectOrderBtn.addListener(this);
        rejectOrderBtn.getLabel().setColor(Color.RED);
        rejectOrderBtn.getLabel().setFontScale(0.9f);

        notAvailableLabel = new Label(local.get("notSelling"), skin);
        notAvailableLabel.setFontScale(0.7f);
        notAvailableLabel.setWrap(true);
        notAvailableLabel.setAlignment(Align.center, Align.center);
        notAvailableLabel.setSize(groupEx.getWidth() - 60, acceptOrderBtn.getHeight());
        notAvailableLabel.setPosition(30, acceptOrderBtn.getY());

        marketScrollGroup.addActor(marketSelectedImg);
        marketScrollGroup.addActor(acceptOrderBtn);
        marketScrollGroup.addActor(rejectOrderBtn);
        marketScrollGroup.addActor(notAvailableLabel);

        // Built after the stored-count labels and buttons are added to its group, so they scroll
        // with the rows.
        marketScrollPane = new ScrollPane(marketScrollGroup, skin);
        marketScrollPane.setSize(groupEx.getWidth(), scrollHeight);
        marketScrollPane.setPosition(0, activeScrollPane.getY());
        marketScrollPane.setFadeScrollBars(false);
        marketScrollPane.setScrollingDisabled(true, false);

        Image topShy = new Image(skin.getDrawable("shadow_border_bottom"));
        topShy.setSize(groupEx.getWidth() + 2, 8);
        topShy.setPosition(0, activeScrollPane.getTop() + 2, Align.topLeft);

        groupEx.addActor(marketScrollPane);
        groupEx.addActor(topShy);
        groupEx.addActor(bottomTable);
        groupEx.addActor(autoAcceptCheckBox);

        GroupEx.refactorTouchable(groupEx);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (!clickable) {
            return;
        }

        Actor listenerActor = event.getListenerActor();
        // The action index is taken from the name of the actor the listener is attached to, not
        // from the actor that was hit.
        int index = Integer.parseInt(listenerActor.getName());
        if (index == 0) {
            return;
        }
        // Blocks further clicks until the chosen path sets clickable again.
        clickable = false;
        sound.click();
        switch (index) {
            case marketOrderIndex: {
                OrderData orderData = ((MarketOrderLayout) listenerActor).orderData;
                // Toggles selection: clicking the already selected row, or a row without order
                // data, clears it; e.g. clicking row A, then A again, gives A then null.
                marketSelectedOrder = marketSelectedOrder == orderData || orderData == null ? null : orderData;
                // The slot actor is only kept while something is selected, so scroll anchoring
                // never targets a deselected row.
                lastMarketSlot = marketSelectedOrder == null ? null : listenerActor;
                // false skips the scroll anchoring, because selecting a row must not shift the
                // list.
                updateMarketOrderPosition(false);
                clickable = true;
                break;
            }
            case activeOrderIndex: {
                OrderData orderData = ((ActiveOrderLayout) listenerActor).orderData;
                activeSelectedOrder = activeSelectedOrder == orderData || orderData == null ? null : orderData;
                if (activeSelectedOrder != null) {
                    // An order that is currently available offers pause in orange; one that is not
                    // offers resume in green.
                    pauseBtn.getLabel().setColor(orderData.available ? Color.ORANGE : Color.GREEN);
                    pauseBtn.setText(orderData.available ? pauseLocal : resumeLocal);
                }
                lastActiveSlot = activeSelectedOrder == null ? null : listenerActor;
                updateActiveOrderPosition(false);
                clickable = true;
                break;
            }
            default:
                processAction(index);
                break;
        }
    }

    @Override
    public void processAction(int index) {
        switch (index) {
            case openActiveIndex:
            case openMarketIndex: {
                // Both tab buttons share this case; the index decides which pane is shown.
                showActive(index == openActiveIndex);
                // Timers of the newly shown tab are refreshed at once instead of waiting for the
                // next second tick.
                updateTimer();
                clickable = true;
                break;
            }
            case autoAcceptIndex: {
                // The checkbox state is already toggled by the CheckBox itself; it is copied into
                // the trading data and the label turns green when on.
                tradingData.autoAccept = autoAcceptCheckBox.isChecked();
                autoAcceptCheckBox.getLabel().setColor(tradingData.autoAccept ? Color.GREEN : Color.WHITE);
                clickable = true;
                break;
            }
            case acceptOrderIndex: {
                // Acts on marketSelectedOrder; the buttons are visible only while an order is
                // selected, so this path normally has one.
                world.tradingHandler.acceptOrder(marketSelectedOrder, true);
                clickable = true;
                break;
            }
            case rejectOrderIndex: {
                world.tradingHandler.rejectOrder(marketSelectedOrder);
                clickable = true;
                break;
            }
            case pauseOrderIndex: {
                // The returned value is the order's availability after the toggle; each row
                // showing this order and the pause button are updated to match.
                boolean availableNow = world.tradingHandler.resumeOrder(activeSelectedOrder);
                for (ActiveOrderLayout layout : activeLayouts) {
                    if (layout.orderData == activeSelectedOrder) {
                        layout.activeStateChanged(availableNow);
                    }
                }
                pauseBtn.getLabel().setColor(availableNow ? Color.ORANGE : Color.GREEN);
                pauseBtn.setText(availableNow ? pauseLocal : resumeLocal);
                clickable = true;
                break;
            }
            case cancelOrderIndex: {
                // While the final task is on, cancelling only opens a yes/no prompt with from 0;
                // confirmUiResult then handles the answer.
                if (tradingData.finalTaskOn) {
                    ui.confirmUi.showYesNo(this, world.handler.local.get("ftOrderCancelWarning"), 0);
                } else {
                    world.tradingHandler.cancelOrder(activeSelectedOrder);
                }
                clickable = true;
                break;
            }
            // Scripted clicks: select market orders and accept them
            case 21: {
                InputEvent event = new InputEvent();
                // Needs at least one market row, and case 22 at least four, since libGDX Array.get
                // throws IndexOutOfBoundsException past its size.
                event.setListenerActor(marketLayouts.get(0));
                clicked(event, 1, 1);
                // Queues process calls for index 23, then accept, then 22 through ActionX.process
                // with the listed float arguments, on groupEx's action queue.
                groupEx.addAction(Actions.sequence(ActionX.process(this, 23, 0.9f), ActionX.process(this, acceptOrderIndex, 0.1f), ActionX.process(this, 22, 0.5f)));
                break;
            }
            case 22: {
                InputEvent event = new InputEvent();
                event.setListenerActor(marketLayouts.get(3));
                clicked(event, 0f, 0f);
                groupEx.addAction(Actions.sequence(ActionX.process(this, 23, 0.9f), ActionX.process(this, acceptOrderIndex, 0.1f)));
                break;
            }
            case 23: {
                // Shows the accept button as pressed without firing its listener.
                acceptOrderBtn.getClickListener().setVisualPressed(true);
                break;
            }
        }
    }

    @Override
    public void update(boolean secondChange) {
        // Timers are redrawn only once per second change and only while the panel is shown.
        if (visible && secondChange) {
            updateTimer();
        }
    }

    /**
     * Updates only the rows of the tab currently shown.
     */
    private void updateTimer() {
        if (activeVisible) {
            // Requires activeLayouts to hold at least as many rows as activeOrders, paired by
            // index.
            for (int i = 0; i < tradingData.activeOrders.size; i++) {
                activeLayouts.get(i).timer.updateTime(tradingData.activeOrders.get(i).timer, true);
            }
        } else {
            // Walks the market data backwards because marketLayouts is built in reverse; with 3
            // orders, row 0 shows order 2, row 1 order 1, row 2 order 0.
            int index = tradingData.marketOrders.size - 1;
            for (MarketOrderLayout layout : marketLayouts) {
                layout.timer.updateTime(tradingData.marketOrders.get(index).timer, true);
                index--;
            }
        }
    }

    @Override
    public void show() {
        // Clicks stay blocked during the slide-in; the sequence below ends with
        // ActionX.clickable(this, true).
        clickable = false;
        visible = true;
        ui.leftMenuGroup.addActor(groupEx);

        // Lists changed while hidden are rebuilt from tradingData before the timers are read, so
        // the rows and data counts match.
        if (refreshActiveLayouts) {
            refreshActiveOrders();
        }

        if (refreshMarketLayouts) {
            refreshMarketOrders();
        }

        updateTimer();

        groupEx.setPosition(-groupEx.getWidth(), groupEx.getY());
        groupEx.clearActions();
        // The panel starts three quarters of its width off to the left and fully transparent, then
        // fades in and slides to ui.sideOffset over 0.25s.
        groupEx.setX(-groupEx.getWidth() * 0.75f);
        groupEx.getColor().a = 0.0f;
        groupEx.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(0.2f), Actions.moveTo(ui.sideOffset, groupEx.getY(), 0.25f, Interpolation.pow2Out)), ActionX.clickable(this, true)));
        ui.stage.setScrollFocus(marketScrollPane);

        // Re-applies the last chosen tab, which also resyncs the active progress bars from the
        // data.
        showActive(activeVisible);

        // Badges are hidden at zero; the market badge reads the handler's count directly because
        // updateAvailableOrderCount skips updates while hidden.
        int availableOrders = world.tradingHandler.availableOrderCount;
        marketAvailableCountLabel.setVisible(availableOrders > 0);
        if (availableOrders > 0) {
            marketAvailableCountLabel.setText(availableOrders);
        }

        // Counts rows, not tradingData.activeOrders, so it relies on the rebuild above having run.
        int activeOrderCount = activeLayouts.size;
        activeCountLabel.setVisible(activeOrderCount > 0);
        if (activeOrderCount > 0) {
            activeCountLabel.setText(activeOrderCount);
        }
    }

    @Override
    public void hide(int type) {
        clickable = false;
        visible = false;
        groupEx.clearActions();
        // Fades and slides out over 0.2s, then removes the panel from its parent as the last step
        // of the sequence.
        groupEx.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f), Actions.moveTo(-groupEx.getWidth() * 0.75f, groupEx.getY(), 0.2f)), Actions.removeActor()));
        ui.stage.setScrollFocus(null);
    }

    @Override
    public void reset() {
        clickable = false;
        visible = false;
        groupEx.clearActions();
        // Drops any running animation and puts the panel back at x 0; only the market selection is
        // cleared here.
        groupEx.setX(0);

        marketSelectedOrder = null;
    }

    private void refreshActiveOrders() {
        refreshActiveLayouts = false;

        // Clearing the group also removes activeSelectedImg; updateActiveOrderPosition adds it
        // back once an order is selected.
        activeScrollGroup.clear();
        activeScrollGroup.addActor(pauseBtn);
        activeScrollGroup.addActor(cancelBtn);

        if (activeLayouts.size > 0) {
            // Old rows go back to the pool before the list is emptied so they can be reused by
            // obtain below.
            activeLayoutPool.freeAll(activeLayouts);
        }
        activeLayouts.clear();

        // Selection is dropped because the selected row object may now hold a different order.
        activeSelectedOrder = null;
        lastActiveSlot = null;
        for (OrderData orderData : tradingData.activeOrders) {
            ActiveOrderLayout layout = activeLayoutPool.obtain();
            layout.setData(orderData, sb);
            activeLayouts.add(layout);
            activeScrollGroup.addActor(layout);
        }
        updateActiveOrderPosition(false);
    }

    private void refreshMarketOrders() {
        refreshMarketLayouts = false;

        marketScrollGroup.clear();
        marketSelectedOrder = null;
        lastMarketSlot = null;
        for (Label store : storedItemCounts) {
            marketScrollGroup.addActor(store);
        }
        marketScrollGroup.addActor(marketSelectedImg);
        marketScrollGroup.addActor(acceptOrderBtn);
        marketScrollGroup.addActor(rejectOrderBtn);
        marketScrollGroup.addActor(notAvailableLabel);

        if (marketLayouts.size > 0) {
            marketLayoutPool.freeAll(marketLayouts);
        }
        marketLayouts.clear();

        // Iterates from the last order to the first so the newest data entry ends up at index 0
        // and at the top of the pane.
        for (int i = tradingData.marketOrders.size - 1; i >= 0; i--) {
            OrderData orderData = tradingData.marketOrders.get(i);
            MarketOrderLayout layout = marketLayoutPool.obtain();
            layout.setData(orderData, sb);
            marketLayouts.add(layout);
            marketScrollGroup.addActor(layout);
        }
        updateMarketOrderPosition(false);
    }

    /**
     * Must run before show, updateTimer or any click handler, since they all read tradingData;
     * both lists are flagged so the next show builds them from this data.
     */
    public void setData(TradingData tradingData) {
        this.tradingData = tradingData;

        this.refreshActiveLayouts = true;
        this.refreshMarketLayouts = true;

        // The label colour is set by hand because setChecked does not run processAction here.
        autoAcceptCheckBox.setChecked(tradingData.autoAccept);
        autoAcceptCheckBox.getLabel().setColor(tradingData.autoAccept ? Color.GREEN : Color.WHITE);
    }

    private void showActive(boolean active) {
        activeVisible = active;
        activeScrollPane.setVisible(active);
        marketScrollPane.setVisible(!active);

        openActiveBtn.setColor(active ? Color.GREEN : Color.WHITE);
        openMarketBtn.setColor(active ? Color.WHITE : Color.GREEN);

        if (active) {
            // Bars are filled from item columns 2 over 1, e.g. 30 of 120 gives 0.25; float
            // division means a 0 in column 1 gives Infinity or NaN, not an exception.
            for (int i = 0; i < activeLayouts.size; i++) {
                ActiveOrderLayout layout = activeLayouts.get(i);
                OrderData data = tradingData.activeOrders.get(i);
                // Expects progressBars to have at least totalSlots entries.
                for (int j = 0; j < data.totalSlots; j++) {
                    layout.progressBars[j].setValue((float) data.items[j][2] / data.items[j][1]);
                }
            }
        }
    }

    public void addMarketOrder(OrderData orderData) {
        // While hidden the row is not built; the whole list is rebuilt on the next show instead.
        if (!visible) {
            refreshMarketLayouts = true;
            return;
        }
        MarketOrderLayout layout = marketLayoutPool.obtain();
        layout.setData(orderData, sb);
        // Inserted first, which is where refreshMarketOrders places the last entry of
        // marketOrders.
        marketLayouts.insert(0, layout);
        marketScrollGroup.addActor(layout);
        // true keeps the selected row at the same screen position after the new row pushes it
        // down.
        updateMarketOrderPosition(true);
    }

    public void removeMarketOrder(OrderData orderData) {
        if (!visible) {
            refreshMarketLayouts = true;
            return;
        }
        // Throws NullPointerException if no row holds this order.
        MarketOrderLayout layout = getMarketLayout(orderData);
        layout.remove();
        // Deselects when the removed row was the selected one so the buttons and highlight are
        // hidden by the relayout below.
        if (marketSelectedOrder == layout.orderData) {
            marketSelectedOrder = null;
            lastMarketSlot = null;
        }
        marketLayouts.removeValue(layout, true);
        marketLayoutPool.free(layout);
        updateMarketOrderPosition(false);
    }

    public void addActiveOrder(OrderData orderData) {
        if (!visible) {
            refreshActiveLayouts = true;
            return;
        }
        ActiveOrderLayout layout = activeLayoutPool.obtain();
        layout.setData(orderData, sb);
        // Appended last, matching the position refreshActiveOrders gives the last entry of
        // activeOrders.
        activeLayouts.add(layout);
        activeScrollGroup.addActor(layout);
        updateActiveOrderPosition(true);

        int activeOrderCount = activeLayouts.size;
        activeCountLabel.setVisible(activeOrderCount > 0);
        if (activeOrderCount > 0) {
            activeCountLabel.setText(activeOrderCount);
        }
    }

    public void removeActiveOrder(OrderData orderData) {
        if (!visible) {
            refreshActiveLayouts = true;
            return;
        }
        // Throws NullPointerException if no row holds this order.
        ActiveOrderLayout layout = getActiveLayout(orderData);
        layout.remove();
        if (activeSelectedOrder == orderData) {
            activeSelectedOrder = null;
        }
        activeLayouts.removeValue(layout, true);
        activeLayoutPool.free(layout);
        updateActiveOrderPosition(false);

        int activeOrderCount = activeLayouts.size;
        activeCountLabel.setVisible(activeOrderCount > 0);
        if (activeOrderCount > 0) {
            activeCountLabel.setText(activeOrderCount);
        }
    }

    /**
     * Lays out rows top to bottom, opens a gap under the selected row for the stored counts and
     * buttons, and fits the group height to the content.
     */
    private void updateMarketOrderPosition(boolean firstLayoutChange) {
        boolean selected = marketSelectedOrder != null;
        marketSelectedImg.setVisible(selected);
        // The reject button follows the accept button; an order that is not available shows the
        // not-selling note in their place.
        acceptOrderBtn.setVisible(selected && marketSelectedOrder.available);
        rejectOrderBtn.setVisible(acceptOrderBtn.isVisible());
        notAvailableLabel.setVisible(selected && !marketSelectedOrder.available);
        for (Label store : storedItemCounts) {
            store.setVisible(selected);
        }

        // With no rows the visibility changes above are all that is needed.
        if (marketLayouts.size <= 0) {
            return;
        }

        // Height is 120 plus the rows, plus the button row and a 5 gap when selected, but never
        // less than the pane; e.g. 4 rows of 200 selected give 120 + 800 + 85 = 1005, raised to
        // the pane height if that is larger.
        float bottomHeight = 120 + marketLayouts.size * marketLayouts.get(0).getHeight();
        if (selected) {
            bottomHeight += acceptOrderBtn.getHeight() + 5;
        }
        if (bottomHeight < marketScrollPane.getHeight()) {
            bottomHeight = marketScrollPane.getHeight();
        }

        marketScrollGroup.setHeight(bottomHeight);
        // Rows start 5 below the top; y grows upward, so each row is placed by subtracting its
        // height first.
        float posY = bottomHeight - 5;

        float scrollLastSlotPosY = 0f;
        if (firstLayoutChange && lastMarketSlot != null && lastMarketSlot.hasParent()) {
            tmpVec.set(0, 0);
            // The slot's y in pane coordinates is measured before the relayout so the shift can be
            // compared afterwards.
            scrollLastSlotPosY = lastMarketSlot.localToAscendantCoordinates(marketScrollPane, tmpVec).y;
        }

        for (MarketOrderLayout layout : marketLayouts) {
            posY = posY - layout.getHeight();
            layout.setPosition(16, posY);
            if (selected && layout.orderData == marketSelectedOrder) {
                // Drops below the selected row by one label height to make room for the
                // stored-count labels.
                posY = posY - storedItemCounts[0].getHeight();
                float posX = layout.getX() + 21;
                OrderData data = marketSelectedOrder;
                for (int i = 0; i < storedItemCounts.length; i++) {
                    Label store = storedItemCounts[i];
                    // Only the first totalSlots labels are shown, at most three; the rest are
                    // hidden.
                    if (i < data.totalSlots) {
                        store.setText(ItemHandler.getItemData(data.items[i][0]).storedUnit);
                        store.setPosition(posX, posY);
                        posX += 90;
                    } else {
                        store.setVisible(false);
                    }
                }
                posY -= acceptOrderBtn.getHeight();
                acceptOrderBtn.setY(posY);
                rejectOrderBtn.setY(posY);
                notAvailableLabel.setY(posY);
                // The highlight spans from the bottom of the buttons up to the top of the selected
                // row.
                marketSelectedImg.setSize(layout.getWidth(), layout.getTop() - posY);
                marketSelectedImg.setPosition(layout.getX(), posY);
                posY -= 5;
            }
        }

        // layout and updateVisualScroll make the pane take the new group height and apply the
        // scroll at once, so the coordinates below are current.
        marketScrollPane.layout();
        marketScrollPane.updateVisualScroll();
        // Keep the last selected slot at the same place on screen
        if (firstLayoutChange && lastMarketSlot != null && lastMarketSlot.hasParent()) {
            tmpVec.set(0, 0);
            float newPosY = lastMarketSlot.localToAscendantCoordinates(marketScrollPane, tmpVec).y;
            if (newPosY != scrollLastSlotPosY) {
                // Scrolls by the slot's drop; if it moved from y 300 to y 100, scrollY grows by
                // 200 and the content moves back up by 200.
                marketScrollPane.setScrollY((marketScrollPane.getScrollY() + scrollLastSlotPosY) - newPosY);
                marketScrollPane.updateVisualScroll();
            }
        }
        if (selected) {
            // Re-adding the highlight after the rows keeps it in front of rows that were just
            // added to the group.
            marketSelectedImg.remove();
            marketScrollGroup.addActor(marketSelectedImg);
        }
    }

    private void updateActiveOrderPosition(boolean firstLayoutChange) {
        boolean selected = activeSelectedOrder != null;
        activeSelectedImg.setVisible(selected);
        pauseBtn.setVisible(selected);
        cancelBtn.setVisible(selected);

        if (activeLayouts.size <= 0) {
            return;
        }

        // Same height rule as the market list, but only the pause/cancel row is added under the
        // selected entry.
        float bottomHeight = 120 + activeLayouts.size * activeLayouts.get(0).getHeight();
        if (selected) {
            bottomHeight += pauseBtn.getHeight() + 5;
        }
        if (bottomHeight < activeScrollPane.getHeight()) {
            bottomHeight = activeScrollPane.getHeight();
        }

        activeScrollGroup.setHeight(bottomHeight);
        float posY = bottomHeight - 5;

        float scrollLastSlotPosY = 0f;
        if (firstLayoutChange && lastActiveSlot != null && lastActiveSlot.hasParent()) {
            tmpVec.set(0, 0);
            scrollLastSlotPosY = lastActiveSlot.localToAscendantCoordinates(activeScrollPane, tmpVec).y;
        }

        for (ActiveOrderLayout layout : activeLayouts) {
            posY = posY - layout.getHeight();
            layout.setPosition(16, posY);
            if (selected && layout.orderData == activeSelectedOrder) {
                posY -= pauseBtn.getHeight();
                pauseBtn.setY(posY);
                cancelBtn.setY(posY);
                posY -= 5;
                // The highlight covers the selected row plus the button row beneath it.
                activeSelectedImg.setSize(layout.getWidth(), layout.getHeight() + pauseBtn.getHeight());
                activeSelectedImg.setPosition(layout.getX(), pauseBtn.getY());
            }
        }
        activeScrollPane.layout();
        activeScrollPane.updateVisualScroll();

        if (firstLayoutChange && lastActiveSlot != null && lastActiveSlot.hasParent()) {
            tmpVec.set(0, 0);
            float newPosY = lastActiveSlot.localToAscendantCoordinates(activeScrollPane, tmpVec).y;
            if (newPosY != scrollLastSlotPosY) {
                // Restores the selected row's screen position, using the same measure-then-correct
                // step as the market list.
                activeScrollPane.setScrollY((activeScrollPane.getScrollY() + scrollLastSlotPosY) - newPosY);
                activeScrollPane.updateVisualScroll();
            }
        }
        if (selected) {
            activeSelectedImg.remove();
            activeScrollGroup.addActor(activeSelectedImg);
        }
    }

    public MarketOrderLayout getMarketLayout(OrderData orderData) {
        for (MarketOrderLayout layout : marketLayouts) {
            // Matches by identity, not equals.
            if (layout.orderData == orderData) {
                return layout;
            }
        }
        throw new NullPointerException("Market Order Layout not found for " + orderData.id);
    }

    public ActiveOrderLayout getActiveLayout(OrderData orderData) {
        for (ActiveOrderLayout layout : activeLayouts) {
            if (layout.orderData == orderData) {
                return layout;
            }
        }
        throw new NullPointerException("Active Order Layout not found for " + orderData.id);
    }

    /**
     * Skipped when hidden or on the market tab; showActive rebuilds every bar from the data when
     * the active tab is shown again.
     */
    public void activeOrderProgress(int entryIndex, int slotIndex, float progress) {
        if (!visible) {
            return;
        }
        if (!activeScrollPane.isVisible()) {
            return;
        }
        // entryIndex indexes activeLayouts, which follows the order of tradingData.activeOrders.
        activeLayouts.get(entryIndex).progressBars[slotIndex].setValue(progress);
    }

    public void updateAvailableOrderCount(int count) {
        // Skipped while hidden because show reads the count from the trading handler itself.
        if (!visible) {
            return;
        }
        marketAvailableCountLabel.setVisible(count > 0);
        if (count > 0) {
            marketAvailableCountLabel.setText(count);
        }
    }

    @Override
    public void confirmUiResult(boolean result, int from) {
        // Only a confirmed prompt while the final task is still on acts; it switches the final
        // task off and does not cancel the order here.
        if (result && tradingData.finalTaskOn) {
            world.tradingHandler.switchFinalTask(false);
        }
    }

    @Override
    public void confirmUiClosed(int from) {//do nothing
    }

    @Override
    public boolean handleBgClick() {
        return false;
    }
}
