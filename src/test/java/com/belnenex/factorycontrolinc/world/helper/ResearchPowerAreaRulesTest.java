package com.belnenex.factorycontrolinc.world.helper;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.*;
import static org.mockito.Mockito.*;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.AreaExpandData;
import com.belnenex.factorycontrolinc.world.data.ResearchSlotData;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.render.GameCamera;
import com.belnenex.factorycontrolinc.world.render.GameRenderer;
import com.belnenex.factorycontrolinc.world.render.LightRenderer;
import com.belnenex.factorycontrolinc.world.render.ViewArea;
import com.belnenex.factorycontrolinc.world.research.Research;
import com.belnenex.factorycontrolinc.world.research.ResearchData;
import com.belnenex.factorycontrolinc.world.research.ResearchHandler;

import org.junit.Test;

import java.lang.reflect.Field;

/** Research steps and their power, the power store, and the costs and steps of the area expansion. */
public class ResearchPowerAreaRulesTest {
    private final GameWorld world = BankShopRulesTest.world(0);

    private ResearchHandler research() {
        Research.prepareResearches(mock(I18NBundle.class));
        world.tradingHandler = mock(TradingHandler.class);
        world.powerHandler = new PowerHandler(world);
        world.powerHandler.setData(world.data);
        ResearchHandler research = new ResearchHandler(world);
        world.researchHandler = research;
        research.postLoad();
        research.setData(world.data);
        return research;
    }

    @Test
    public void stepTakesMoneyThenItemsThenPoweredTime() {
        ResearchHandler research = research();
        ResearchSlotData slot = world.data.rcData.researchSlotsData[0];
        // copper ore needs the trading research first
        research.startResearch(3);
        assertFalse(slot.active);

        ResearchData trading = Research.get(Research.tradingResearch);
        research.startResearch(trading.id);
        assertTrue(slot.active);
        int money = world.data.money;
        research.update(false);
        assertEquals(money - 2000, world.data.money);
        assertEquals(2, trading.progressData.stat);
        ItemHandler.storeItem(51, 1);
        research.update(false);
        assertEquals(3, trading.progressData.stat);
        assertEquals(0, ItemHandler.getItemData(51).storedUnit);

        // no stored power, no progress
        research.update(false);
        assertEquals(60, trading.progressData.timer);
        world.powerHandler.generatorBuilt(0);
        world.powerHandler.storePower(12000);
        for (int i = 0; i < 60; i++)
            research.update(false);
        assertEquals(1, trading.progressData.stepDone);
        assertEquals(1, trading.progressData.stat);
        // 60 ticks of 150 were drawn in two lots of 30
        assertEquals(20, PowerHandler.getPowerTicks(150, 1));

        // stopped before its items, the step gives its money back
        research.update(false);
        money = world.data.money;
        research.startResearch(trading.id);
        assertFalse(slot.active);
        assertEquals(money + 2000, world.data.money);
        assertEquals(1, trading.progressData.stat);
    }

    @Test
    public void storedPowerIsCappedAndTicksAreWhatTheStoreCanPay() {
        PowerHandler power = new PowerHandler(world);
        power.setData(world.data);
        power.generatorBuilt(0);
        assertEquals(12000, power.maxPower);
        assertEquals(1000, power.storePower(13000));
        assertEquals(30, PowerHandler.getPowerTicks(150, 1));
        assertEquals(30, PowerHandler.getPowerTicks(150, 1));
        assertEquals(20, PowerHandler.getPowerTicks(150, 1));
        assertEquals(0, PowerHandler.getPowerTicks(150, 1));
        assertEquals(9000 + 3000, power.usageTable[1]);
        power.generatorDeleted(true, 0);
        assertEquals(0, power.maxPower);
        assertEquals(0, power.activeMaxPower);
    }

    private AreaHandler area() throws Exception {
        AreaHandler area = new AreaHandler(world);
        world.areaHandler = area;
        world.dataHandler = mock(WorldDataHandler.class);
        world.dataHandler.mapArray = new Block[60][60];
        world.gameCamera = mock(GameCamera.class);
        world.gameCamera.camera = new OrthographicCamera();
        Field viewArea = GameCamera.class.getField("viewArea");
        viewArea.setAccessible(true);
        viewArea.set(world.gameCamera, mock(ViewArea.class));
        world.renderer = mock(GameRenderer.class);
        world.lightRenderer = mock(LightRenderer.class);
        area.setData(world.data);
        return area;
    }

    @Test
    public void expansionCostGrowsWithTheAreaAndTheDifficulty() throws Exception {
        AreaHandler area = area();
        assertEquals(70, area.target);
        assertEquals(130, area.totalStep);
        assertEquals(8000, area.money);
        world.data.difficultyLevel = 2;
        area.setData(world.data);
        assertEquals(12000, area.money);
    }

    @Test
    public void stepsWaitForMoneyThenTheMapGrowsAroundWhatIsBuilt() throws Exception {
        AreaHandler area = area();
        AreaExpandData expand = world.data.expandData;
        Block block = mock(Block.class);
        world.dataHandler.mapArray[5][5] = block;
        area.start();
        world.data.money = 5000;
        area.update(false);
        area.update(false);
        assertEquals(3000, expand.reqMoney);
        assertEquals(1, expand.stat);
        world.data.money = 2000000;
        area.update(false);
        assertEquals(3, expand.stat);
        while (!expand.expandOff)
            area.update(false);
        assertEquals(2000000 + 5000 - 130 * 8000, world.data.money);
        assertEquals(70, world.data.column);
        assertEquals(70, world.dataHandler.mapArray.length);
        assertSame(block, world.dataHandler.mapArray[5][5]);
        assertEquals(0, expand.stat);
        assertEquals(80, area.target);
        assertEquals(16000, area.money);
        verify(world.ui.infoUi).showTopNotification(isNull(), argThat(s -> s.toString().endsWith("70 X 70")), eq(4f));
    }
}
