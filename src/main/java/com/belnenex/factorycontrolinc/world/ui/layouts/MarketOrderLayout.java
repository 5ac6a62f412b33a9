/*
 * Fills one market-order row that can be pooled. The row has a background that switches to an
 * "available" drawable, a company name and logo, up to three item slots, a countdown, an order
 * value with a signed price-difference percentage, and trade points. The constructor places every
 * widget at fixed coordinates measured from the slot height and the right edge. It names the group
 * with the id, attaches the caller's click listener to the whole group, and calls
 * refactorTouchable last. setData copies an OrderData into the widgets and keeps a reference to
 * it. reset, from Pool.Poolable, drops that reference when the row returns to its pool.
 */
package com.belnenex.factorycontrolinc.world.ui.layouts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.belnenex.factorycontrolinc.utils.StringBuilderX;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.NumberLabel;
import com.belnenex.factorycontrolinc.utils.ui.TimeLabel;
import com.belnenex.factorycontrolinc.world.data.OrderData;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;

public final class MarketOrderLayout extends GroupEx implements Pool.Poolable {
    /**
     * Fixed row height; the top widgets are placed 11 to 15 px below it.
     */
    private static final float MARKET_SLOT_HEIGHT = 166;

    /**
     * Kept so setData can look up each company's logo drawable by name.
     */
    private final Skin skin;
    /**
     * Both backgrounds are fetched once, so setData only swaps between the two references.
     */
    private final Drawable bgDrawable, bgDrawableAvail;

    public final Image bg, logo;
    public final Label companyName;
    public final ItemSlotLabel[] itemSlots;
    public final TimeLabel timer;
    public final NumberLabel value;
    public final Label percentage;
    public final NumberLabel tradePoint;

    /**
     * The order last passed to setData; it is null after reset until the next setData.
     */
    public OrderData orderData;

    public MarketOrderLayout(int id, Skin skin, float width, ClickListener clickListener) {
        setName("" + id);
        addListener(clickListener);

        this.skin = skin;
        setSize(width, MARKET_SLOT_HEIGHT);

        bgDrawable = skin.getDrawable("market_slot_bg");
        bgDrawableAvail = skin.getDrawable("market_slot_bg_avail");
        bg = new Image(bgDrawable);
        bg.setSize(width, MARKET_SLOT_HEIGHT);
        bg.setPosition(0, 0);

        logo = new Image(skin.getDrawable("cl_player"));
        logo.setSize(60, 60);
        logo.setPosition(width - 15, MARKET_SLOT_HEIGHT - 15, Align.topRight);

        companyName = new Label("", Ui.bigTitle);
        // Leaves 11 px on each side plus room for the logo: with width 600 and a 60 px logo the
        // name is 600 - 22 - 60 = 518 wide.
        companyName.setSize(width - 22 - logo.getWidth(), 40);
        companyName.setPosition(11, MARKET_SLOT_HEIGHT - 11 - companyName.getHeight());
        companyName.setAlignment(Align.center);
        companyName.setFontScale(0.75f);

        addActor(bg);
        addActor(logo);
        addActor(companyName);

        //items
        itemSlots = new ItemSlotLabel[3];
        float itemSlotX = 21;
        // The item row sits 10 px under the name: name y = 166 - 11 - 40 = 115, so the slots sit
        // at y = 115 - 80 - 10 = 25.
        float itemSlotY = companyName.getY() - 80 - 10;

        for (int i = 0; i < itemSlots.length; i++) {
            final ItemSlotLabel itemSlot = new ItemSlotLabel();
            itemSlot.setSize(80, 80);
            itemSlot.setPosition(itemSlotX, itemSlotY);

            addActor(itemSlot);
            itemSlots[i] = itemSlot;

            // Each slot is 80 px wide with a 10 px gap, giving slots at x 21, 111 and 201.
            itemSlotX += 90;
        }

        //timer
        timer = new TimeLabel("00:00", Ui.defaultStyle);
        timer.setFontScale(0.8f);
        // The width comes from the "00:00" placeholder at 0.8 scale, and the tradePoint widgets
        // below are placed from it.
        timer.setSize(timer.getPrefWidth(), 32);
        timer.setAlignment(Align.left);
        timer.setPosition(bg.getRight() - 21, bg.getY() + 16, Align.bottomRight);

        //value
        final Image moneyIcon = new Image(skin.getDrawable("money_icon"));
        // Scales the icon to 75% of its drawable's natural size.
        moneyIcon.setSize(moneyIcon.getWidth() * 0.75f, moneyIcon.getHeight() * 0.75f);
        // The icon's top sits 5 px below the logo's bottom, at the right edge.
        moneyIcon.setPosition(bg.getRight() - 16, logo.getY() - 5, Align.topRight);

        value = new NumberLabel("", Ui.defaultTitle);
        value.setFontScale(0.8f);
        value.setSize(200, moneyIcon.getHeight());
        value.setAlignment(Align.right);
        // The value ends 4 px left of the icon, with its text right-aligned toward it.
        value.setPosition(moneyIcon.getX() - 4, moneyIcon.getY(),
                Align.bottomRight);
        value.setColor(Color.YELLOW);

        percentage = new Label("", Ui.defaultStyle);
        percentage.setFontScale(0.6f);
        percentage.setSize(200, 24);
        percentage.setAlignment(Align.right);
        // The percentage sits directly on top of the value, sharing its right edge.
        percentage.setPosition(value.getRight(), value.getTop(), Align.bottomRight);

        //trade points
        final Image tradePointIcon = new Image(skin.getDrawable("trade_point_icon"));
        tradePointIcon.setSize(48, 36);
        // Placed from the timer's final x, so the timer must be sized and positioned first.
        tradePointIcon.setPosition(timer.getX() - 20, timer.getY(),
                Align.bottomRight);

        tradePoint = new NumberLabel("", Ui.defaultStyle);
        tradePoint.setFontScale(0.8f);
        tradePoint.setSize(200, tradePointIcon.getHeight());
        tradePoint.setAlignment(Align.right);
        tradePoint.setPosition(tradePointIcon.getX() - 4, timer.getY(), Align.bottomRight);
        tradePoint.setColor(Color.SKY);

        addActor(timer);
        addActor(moneyIcon);
        addActor(value);
        addActor(percentage);
        addActor(tradePointIcon);
        addActor(tradePoint);

        // Runs after every child is added, so it acts on the complete set of actors.
        refactorTouchable(this);
    }

    public void setData(OrderData orderData, StringBuilderX sb) {
        this.orderData = orderData;

        bg.setDrawable(orderData.available ? bgDrawableAvail : bgDrawable);
        companyName.setText(orderData.companyData.company.name);
        // The company's logo string must name a drawable in the skin.
        logo.setDrawable(skin.getDrawable(orderData.companyData.company.logo));
        timer.updateTime(orderData.timer, true);
        value.updateNumber(orderData.value);
        tradePoint.updateNumber(orderData.tradePoint);
        // Negative differences show in red; zero and positive ones show in green.
        percentage.setColor(orderData.priceDifference < 0 ? Color.RED : Color.GREEN);
        // Clears sb before building the text. A positive value gets an explicit '+', a negative
        // one already prints its own minus sign, and zero gets neither.
        sb.length = 0;
        if (orderData.priceDifference > 0) {
            sb.append("+");
        }
        percentage.setText(sb.append(orderData.priceDifference).append('%'));

        for (int i = 0; i < itemSlots.length; i++) {
            final ItemSlotLabel itemSlotLabel = itemSlots[i];
            // Slots at or beyond totalSlots are hidden and keep their old content. With totalSlots
            // 2, slots 0 and 1 show and slot 2 hides; any count of 3 or more shows all three.
            itemSlotLabel.setVisible(i < orderData.totalSlots);

            if (itemSlotLabel.isVisible()) {
                // Each item row holds the item code at index 0 and the count at index 1.
                itemSlotLabel.setItemDrawable(ItemHandler.getItemTypeNotNull(orderData.items[i][0]).drawable);
                itemSlotLabel.setItemCount(orderData.items[i][1]);
            }
        }
    }

    @Override
    public void reset() {
        // Only the reference is cleared; the widgets keep their old content until the next
        // setData.
        orderData = null;
    }
}
