/*
 * Builds and drives a slide-in side panel for power: a graph monitor with max and used readouts, a
 * 10-second and 1-minute total, and eight category rows each with a usage count, a percentage and
 * a bar. prepare() lays out every actor once into groupEx and keeps the changing labels and bars
 * in fields. loaded() must run before show(), because show() calls validate(), which reads the
 * power handler that loaded() stores. The public update methods are fed from outside and do
 * nothing while the panel is hidden; percentages divide by totalPower, which validate() sets on
 * each show.
 */
package com.belnenex.factorycontrolinc.world.ui.sidemenu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.helper.PowerHandler;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.GraphLayout;
import com.belnenex.factorycontrolinc.world.ui.layouts.SimpleProgressBar;

public final class PowerUi extends UIX {
    
    /**
     * One bar per category row, at the same index as usageCounts and percLabels; each bar runs
     * from 0 to 100.
     */
    private SimpleProgressBar[] powerBars;
    private Label powerMaxCount, powerUsedCount;
    private Label sec10Lbl, min1Lbl;
    private Label[] usageCounts, percLabels;
    private GraphLayout monitor;
    private Image powerIcon;
    private PowerHandler powerHandler;
    /**
     * Scaled maximum set in validate() as maxPower / 30 * 60; used as the divisor for every
     * percentage, and a zero value makes them show 0.
     */
    private int totalPower;
    private Label usagePerc;

    public PowerUi(GameWorld world, UiHandler uiHandler) {
        super(world, uiHandler);
    }

    @Override
    public void prepare() {
        I18NBundle local = world.handler.local;
        Label title = ui.createSideMenuBg(this, local.get("powerUsage"));
        
        monitor = new GraphLayout(skin, 16, 14, 15, true);
        monitor.setSize(224f, 120f);
        // Anchored by its top-right corner, 30px in from the panel's right edge and 20px under the
        // title.
        monitor.setPosition(groupEx.getWidth() - 30f, title.getY() - 20f, Align.right | Align.top);
        
        Image lfade = new Image(skin.getDrawable("fade_left_bg"));
        lfade.setSize(160f, 36f);
        // The two fades sit left of the monitor, one flush with its top and one with its bottom;
        // the max and used labels are placed on them.
        lfade.setPosition(monitor.getX() - lfade.getWidth(), monitor.getY() + monitor.getHeight() - lfade.getHeight());
        lfade.setTouchable(Touchable.disabled);
    
        Image bgFade = new Image(skin.getDrawable("fade_left_bg"));
        bgFade.setSize(160f, 36f);
        bgFade.setPosition(monitor.getX() - bgFade.getWidth(), monitor.getY());
        bgFade.setTouchable(Touchable.disabled);
        
        // The placeholder text sets the label's starting width, which is then used to right-align
        // it just left of the monitor.
        powerMaxCount = new Label("88,888 U", skin);
        powerMaxCount.setHeight(36f);
        powerMaxCount.setTouchable(Touchable.disabled);
        powerMaxCount.setPosition(monitor.getX() - powerMaxCount.getWidth() - 10f, lfade.getY());
        powerMaxCount.setFontScale(.7f);
        powerMaxCount.setAlignment(Align.right);
        
        powerIcon = new Image(skin.getDrawable("power_icon"));
        powerIcon.setPosition(monitor.getX() - 60f, monitor.getY() + (monitor.getHeight() / 2) - (powerIcon.getHeight() / 2));
        powerIcon.setTouchable(Touchable.disabled);
        powerIcon.setOrigin(Align.center);
        
        powerUsedCount = new Label("88,888 U", skin);
        powerUsedCount.setHeight(36f);
        powerUsedCount.setTouchable(Touchable.disabled);
        // Takes powerMaxCount's width so both readouts share the same x and line up.
        powerUsedCount.setPosition(monitor.getX() - powerMaxCount.getWidth() - 10f, bgFade.getY());
        powerUsedCount.setFontScale(.7f);
        powerUsedCount.setAlignment(Align.right);
        
        usagePerc = new Label("", skin);
        usagePerc.setSize(100f, 26f);
        // Right edge 20px left of the power icon, centred on the icon's vertical middle.
        usagePerc.setPosition(powerIcon.getX() - 20f, powerIcon.getY() + powerIcon.getHeight() / 2, Align.right);
        usagePerc.setAlignment(Align.right);
        usagePerc.setFontScale(.7f);
        usagePerc.setColor(Color.GREEN);
     
        // Splits the panel into two equal columns, 10 SEC on the left and 1 MIN on the right.
        float width = groupEx.getWidth() / 2;
        Label timeLbl = new Label("10 [SKY]SEC", skin);
        timeLbl.setSize(width, 32f);
        timeLbl.setPosition(0f, monitor.getY() - 30f, Align.topLeft);
        timeLbl.setFontScale(.8F);
        timeLbl.setAlignment(Align.center);
        
        Label usageMin = new Label("1 [SKY]MIN", skin);
        usageMin.setSize(width, 32f);
        usageMin.setPosition(timeLbl.getRight(), timeLbl.getY());
        usageMin.setFontScale(.8F);
        usageMin.setAlignment(Align.center);
        
        sec10Lbl = new Label("", skin);
        sec10Lbl.setSize(width, 32f);
        sec10Lbl.setPosition(timeLbl.getX(), timeLbl.getY() - 20f, Align.topLeft);
        sec10Lbl.setAlignment(Align.center);
        sec10Lbl.setFontScale(.8F);
        
        min1Lbl = new Label("", skin);
        min1Lbl.setSize(width, 32f);
        min1Lbl.setPosition(usageMin.getX(), sec10Lbl.getY());
        min1Lbl.setAlignment(Align.center);
        min1Lbl.setFontScale(.8F);
        
        Image secBg = new Image(skin.getDrawable("item_table_row_s"));
        // High enough to cover the header row, the value row and 40px of padding.
        secBg.setSize(groupEx.getWidth(), timeLbl.getHeight() + sec10Lbl.getHeight() + 40f);
        secBg.setPosition(0f, sec10Lbl.getY() - 10f);
        
        // Add order is draw order: the fades draw over the monitor, and secBg is added before the
        // time labels so it stays behind them.
        groupEx.addActor(monitor);
        groupEx.addActor(lfade);
        groupEx.addActor(bgFade);
        groupEx.addActor(powerMaxCount);
        groupEx.addActor(powerIcon);
        groupEx.addActor(powerUsedCount);
        groupEx.addActor(usagePerc);
        groupEx.addActor(secBg);
        groupEx.addActor(timeLbl);
        groupEx.addActor(usageMin);
        groupEx.addActor(sec10Lbl);
        groupEx.addActor(min1Lbl);
        
        // Row order here must match the index order of the usages array passed to
        // updatePowerUsage; the eight names fill the eight-slot arrays below.
        String[] names = {
            local.get("storage"), local.get("researchCenter"),
            local.get("belt0"), local.get("ra0"),
            local.get("fur0"), local.get("asm0"), local.get("chp0"), local.get("elp0")
        };
        
        usageCounts = new Label[8];
        percLabels = new Label[8];
        powerBars = new SimpleProgressBar[8];
        
        width = groupEx.getWidth() / 2;
        // Width of the middle value column: the right half less 60px.
        float valWidth = groupEx.getWidth() - width -60f;
        float y = secBg.getY();
        
        // Header row, 80px tall, whose top edge lies on the bottom of secBg.
        Label unitPerSec = new Label(" [ORANGE]U[SKY]/s[]", Ui.bigTitle);
        unitPerSec.setSize(valWidth, 80f);
        unitPerSec.setPosition(width, y, Align.topLeft);
        unitPerSec.setFontScale(1f);
        unitPerSec.setAlignment(Align.center);
        
        // With the top-left anchor applied, getY() is the header's bottom edge, and the rows stack
        // downward from there.
        y = unitPerSec.getY();
        
        Label perc = new Label("(%)", Ui.bigTitle);
        perc.setColor(Color.GREEN);
        perc.setSize(80f, unitPerSec.getHeight());
        perc.setPosition(groupEx.getWidth() - 20f, unitPerSec.getY(), Align.bottomRight);
        perc.setFontScale(unitPerSec.getFontScaleX());
        perc.setAlignment(Align.center);
        
        Drawable shadowDrw = skin.getDrawable("shadow_border_bottom");
        Image secondRowShd = new Image(shadowDrw);
        secondRowShd.setSize(groupEx.getWidth(), 8f);
        secondRowShd.setPosition(0f, y - 2f);
        
      
        groupEx.addActor(unitPerSec);
        groupEx.addActor(perc);
        groupEx.addActor(secondRowShd);
        
        // The name column loses 60px and starts at x = 30, so it sits centred in the left half
        // with 30px on each side.
        width -= 60f;
        for(int i =0; i < 8; i++) {
            // Each row sits 80px below the one before; the first row's bottom is the header's
            // bottom minus 80.
            y -= 80f;
            
            Label nameLbl = new Label(names[i], Ui.defaultTitle);
            nameLbl.setSize(width, 80f);
            nameLbl.setPosition(30f, y);
            nameLbl.setFontScale(.9f);
            nameLbl.setAlignment(Align.center);
            nameLbl.setWrap(true);
          
            Label usageCount = new Label("", Ui.defaultStyle);
            usageCount.setSize(valWidth, 80f);
            usageCount.setPosition(width + 60f, y);
            usageCount.setAlignment(Align.center);
            usageCount.setFontScale(.8f);
        
            Label percLbl = new Label("", Ui.defaultStyle);
            percLbl.setSize(80f, 67f);
            // Stands 67px tall, starting 13px above the row's bottom, which leaves space for the
            // bar placed at y + 5 under it.
            percLbl.setPosition(groupEx.getWidth() - 20f, y + 13f, Align.bottomRight);
            percLbl.setAlignment(Align.center);
            percLbl.setFontScale(1f);
            percLbl.setColor(Color.GREEN);
            
            SimpleProgressBar bar = new SimpleProgressBar(skin, 0f, 100f);
            bar.setSize(50f, 8f);
            // Centred horizontally under its percentage label.
            bar.setPosition(percLbl.getX(Align.center), y + 5f, Align.bottom);

            Image shadow = new Image(shadowDrw);
            shadow.setSize(groupEx.getWidth(), 8f);
            shadow.setPosition(0f, y - 6f);
            
            usageCounts[i] = usageCount;
            percLabels[i] = percLbl;
            powerBars[i] = bar;
            
            groupEx.addActor(nameLbl);
            groupEx.addActor(usageCount);
            groupEx.addActor(percLbl);
            groupEx.addActor(bar);
            groupEx.addActor(shadow);
        }
        
        GroupEx.refactorTouchable(groupEx);
    }

    @Override
    public void show() {
        // Input stays off while the panel animates in; the sequence ends with
        // ActionX.clickable(this, true).
        clickable = false;
        // Must be set before validate(), since countUpdated returns at once while visible is
        // false.
        visible = true;
        
        validate();
        
        ui.leftMenuGroup.addActor(groupEx);
        // Starts three quarters of its width off to the left and fully transparent, then fades in
        // and slides to ui.sideOffset.
        groupEx.setX(-groupEx.getWidth() * .75f);
        // Clears any icon pulse left over from an earlier showing and restores normal scale.
        powerIcon.clearActions();
        powerIcon.setScale(1f);
        groupEx.clearActions();
        groupEx.getColor().a = 0f;
        groupEx.addAction(Actions.sequence(Actions.parallel(
                Actions.fadeIn(.2f),
                Actions.moveTo(ui.sideOffset, groupEx.getY(), .25f, Interpolation.pow2Out)
        ), ActionX.clickable(this, true)));
    }

    @Override
    public void hide(int cls) {
        // Cleared right away so the update methods stop writing to the labels during the fade-out.
        clickable = false;
        visible = false;
        
        powerIcon.clearActions();
        groupEx.clearActions();
        // The group is removed from the stage once the slide ends; show() adds it back.
        groupEx.addAction(Actions.sequence(Actions.parallel(
                Actions.fadeOut(.2f),
                Actions.moveTo(-groupEx.getWidth() * .75f, groupEx.getY(), .2f)
        ), Actions.removeActor()));
    }

    @Override
    public void loaded() {
        powerHandler = world.powerHandler;
    }

    @Override
    public void reset() {
    }

    @Override
    public void processAction(int action) {
        
    }

    private void validate() {
        int max = powerHandler.maxPower;
        int used = powerHandler.activeMaxPower;
        
        // Integer division truncates. Example: maxPower 95 gives 3, which goes to the monitor, and
        // 3 * 60 = 180 becomes totalPower.
        max /= 30;
        used /= 30;
        
        monitor.reset(max, used);
        
        max *= 60;
        totalPower = max;
        powerMaxCount.setText(TextFormat.getPower(max));
        powerUsedCount.setText(sb.clearAppend('0').append(" [ORANGE]U[SKY]/s[]"));
        // The slot after powerHandler.countIndex, wrapping to 0 past the end of the array.
        int index = powerHandler.countIndex + 1;
        if(index >= world.data.powerData.counts.length) {
            index = 0;
        }
        countUpdated(world.data.powerData.counts, index);
        
        for(int i = 0; i < usageCounts.length; i++) {
            // Rows read 0 until the next updatePowerUsage call fills them.
            usageCounts[i].setText(0);
            percLabels[i].setText(0);
        }
    }

    /**
     * Values arriving while hidden are dropped; show() restarts the graph through monitor.reset.
     */
    public void updateMonitorUsage(int used) {
        if(!visible) {
            return;
        }
        monitor.addValue(used);
    }
     
    /**
     * Shows counts[index] as the 10-second value; index must lie within the array, so an empty
     * array throws here.
     */
    public void countUpdated(int[] counts, int index) {
        if(!visible) {
            return;
        }
        sec10Lbl.setText(TextFormat.getPower(counts[index]));
        
        // sum all counts, starting at index and wrapping around
        int sum = 0;
        // Each slot is visited exactly once whatever index starts at, so the sum does not depend
        // on the start slot; the wrap only keeps index in range.
        for(int i = 0; i < counts.length; i++) {
            if(index >= counts.length) {
                index = 0;
            }
            sum += counts[index++];
        }
        
        // Example: six slots of 100 each sum to 600, which becomes 100 after dividing.
        sum /= 6;
        min1Lbl.setText(TextFormat.getPower(sum));
    }
    
    /**
     * usages may hold at most eight entries, one per row array slot; slot i updates row i.
     */
    public void updatePowerUsage(int[] usages, int used) {
        if(!visible) {
            return;
        }
         
        for(int i = 0; i < usages.length; i++) {
            int count = usages[i];
            usageCounts[i].setText(TextFormat.addComa(count));
            // Integer percentage of totalPower, truncated. Example: count 45 with totalPower 180
            // gives 25, which also sets the bar to 25 of 100.
            int perc = totalPower == 0 ? 0 : count * 100 / totalPower;
            percLabels[i].setText(perc);
            powerBars[i].setValue(perc);
        }
        
        powerUsedCount.setText(TextFormat.getPower(used));
        // Restarts the icon pulse on each update, so pulses do not stack.
        powerIcon.clearActions();
        powerIcon.addAction(ActionX.popUp(1f, 1.20f, .15f, 0f, .1f, 0, 0f));
        // The same truncated percentage as the rows, applied to the total used value.
        usagePerc.setText(sb.clearAppend(totalPower == 0 ? 0 : used * 100 / totalPower).append("%"));
    }
}
