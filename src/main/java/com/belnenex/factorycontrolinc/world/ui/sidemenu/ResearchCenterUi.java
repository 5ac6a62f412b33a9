/*
 * Builds and runs a side-menu panel for the research center, with a scrollable grid of research
 * icons, two slot panels at the top and a detail panel that slides out beside them. Each clickable
 * actor's name holds an action id; clicked parses it and processAction either toggles the detail
 * view for a research or forwards start and skip requests to world.researchHandler. The public
 * update methods push slot timers, step counts and slot assignments into the layouts, and most of
 * them do nothing while the panel is hidden. setData must run before show or any detail view,
 * because getSlotStyle, setDetailSlotIndex and validateStartButton read slotsData. The detail
 * state lives in detailResearchId and detailSlotIndex, where -1 means none, and the shared sb
 * builder is rewritten by nearly every text update.
 */
package com.belnenex.factorycontrolinc.world.ui.sidemenu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.actions.ActionProcess;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.ResearchSlotData;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.entities.items.ItemType;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.research.Research;
import com.belnenex.factorycontrolinc.world.research.ResearchData;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemSlotImage;
import com.belnenex.factorycontrolinc.world.ui.layouts.ItemSlotLabel;
import com.belnenex.factorycontrolinc.world.ui.layouts.RectBorder;
import com.belnenex.factorycontrolinc.world.ui.layouts.ResearchCenterLevelImage;
import com.belnenex.factorycontrolinc.world.ui.layouts.ResearchSkipStepButton;
import com.belnenex.factorycontrolinc.world.ui.layouts.ResearchSlotLayout;
import com.belnenex.factorycontrolinc.world.ui.layouts.SimpleProgressBar;

public final class ResearchCenterUi extends UIX {
    private Image powerIcon, selectedOverlay;
    private Label powerLabel, researchName, completed;
    public TextButton startBtn;
    private SimpleProgressBar detailProgressBar;
    private ItemSlotImage detailIcon;
    private ResearchCenterLevelImage levelIcon;
    private GroupEx detailGroup,requireGroup;
    private ScrollPane scrollPane;

    /**
     * The same array as worldData.rcData.researchSlotsData, bound in setData. getSlotStyle indexes
     * it at 0 and 1, so it must hold at least two slots.
     */
    private ResearchSlotData[] slotsData;
    /**
     * detailResearchId is the research shown in the detail panel, or -1 when the panel is closed.
     * detailSlotIndex is the slot working on that research, or -1 when no slot is.
     */
    private int detailSlotIndex, detailResearchId;

    private ResearchSlotLayout[]researchSlotLayouts;
    /**
     * Keyed by research id and filled in the same order as Research.researches, so
     * validateResearchIcons can also walk it by index.
     */
    public ArrayMap<Integer,ItemSlotImage>researchesIcons;
    private ItemSlotImage[]requireResearches;
    /**
     * Four reusable cells for a research's required items. showDetail shows only as many as
     * itemRequired has rows.
     */
    public ItemSlotLabel[]requireItems;
    public RectBorder reqBorder;
    private Label itemNameLabel;

    /**
     * Action ids carried in actor names: 0 is ignored, 1 starts the research, 2 skips a step, 10
     * to 13 show a required item's name, and 100 plus a research id selects that research.
     */
    private static final int skipBtnIndex = 2, itemNameIndex = 10, researchStartIndex = 100;
    public static final int starBtnIndex = 1;
    private Label detail, stepTime, goldCount, titleLabel;
    public Label stepTitle, totalStep;
    private ResearchSkipStepButton skipStepButton;
    private String unlockLocal,produceInLocal;

    public ResearchCenterUi(GameWorld world, UiHandler uiHandler) {
        super(world, uiHandler);
    }

    @Override
    public void prepare() {
        // The two localized labels are cached here because showDetail builds text with them on
        // every selection.
        I18NBundle localization = world.handler.local;
        unlockLocal=localization.get("unlock");
        produceInLocal=localization.get("produceIn");
        groupEx = new GroupEx();
        // The main panel is 580 wide and fills the viewport height. The detail panel and the
        // research grid are both sized from it.
        groupEx.setSize(580, viewport.getWorldHeight());

        detailGroup = new GroupEx();
        detailGroup.setPosition(0,0);
        // 580 + 20 + 100 gives 700. The detail panel is wider than the main panel, so after it
        // slides to x = 580 it sticks out to the right.
        detailGroup.setSize(groupEx.getWidth()+20+100,groupEx.getHeight());
        detailGroup.setVisible(false);
        Image detailBg=new Image(skin.getDrawable("bg_pattern"));
        // Named "0" with a listener, so taps on the detail background are caught here but clicked
        // drops them without locking input.
        detailBg.setName("0");
        detailBg.setSize(detailGroup.getWidth()+13,detailGroup.getHeight());
        detailBg.setPosition(0,0);
        detailBg.addListener(this);

        Image detailTitleBg=new Image(skin.getDrawable("title_bg_s"));
        detailTitleBg.setSize(detailGroup.getWidth(),120);
        // Top-aligned at the group's height, so its y is height - 120. The research name and the
        // icon below are placed from that y.
        detailTitleBg.setPosition(0,detailGroup.getHeight(), Align.topLeft);

        final int gap=20;
        researchName=new Label("",Ui.bigTitle);
        researchName.setSize(detailGroup.getWidth()-40,100);
        researchName.setWrap(true);
        researchName.setPosition(detailGroup.getWidth() / 2 - researchName.getWidth() / 2, detailTitleBg.getY() + 14);
        researchName.setAlignment(Align.center,Align.center);

        detailIcon=new ItemSlotImage(null);
        detailIcon.setSize(100,100);
        // The icon sits one gap below the title strip. The progress bar, step counter and detail
        // border are all laid out downward from it.
        detailIcon.setPosition(gap,detailTitleBg.getY()-detailIcon.getHeight()-gap);

        detailProgressBar=new SimpleProgressBar(skin,0,100);
        detailProgressBar.setWidth(detailIcon.getWidth());
        detailProgressBar.setPosition(detailIcon.getX(),detailIcon.getY()-detailProgressBar.getHeight()-10);

        stepTitle=new Label(localization.get("steps")+" ",Ui.defaultTitle);
        stepTitle.setHeight(40);
        // Vertically centred on the 100-tall detail icon and placed one gap to its right.
        stepTitle.setPosition(detailIcon.getX()+detailIcon.getWidth()+gap,detailIcon.getY()+detailIcon.getHeight()/2-stepTitle.getHeight()/2);

        totalStep=new Label("100/100",skin);
        totalStep.setHeight(40);
        totalStep.setPosition(stepTitle.getX()+stepTitle.getWidth()+gap-10,stepTitle.getY());
        totalStep.setAlignment(Align.left);

        Image stepInfoBg=new Image(skin.getDrawable("fade_right_bg"));
        stepInfoBg.setSize(150,stepTitle.getHeight());
        stepInfoBg.setPosition(totalStep.getX()-10,totalStep.getY());

        RectBorder detailBorder =new RectBorder(skin);
        detailBorder.setSize(detailGroup.getWidth()-40,250);
        detailBorder.setPosition(gap, detailProgressBar.getY() - detailBorder.getHeight() - gap);

        Image detailTittleRect=new Image(skin.getDrawable("white"));
        detailTittleRect.setSize(detailBorder.getWidth(),60);
        detailTittleRect.setPosition(detailBorder.getX(),detailBorder.getY()+detailBorder.getHeight() -detailTittleRect.getHeight());
        detailTittleRect.setColor(Color.DARK_GRAY);

        Label detailText=new Label(localization.get("detail"),Ui.defaultTitle);
        detailText.setSize(detailGroup.getWidth(),50);
        detailText.setPosition(0,detailTittleRect.getY()+5);
        detailText.setAlignment(Align.center,Align.center);
        detailText.setFontScale(0.9f);

        detail=new Label("",skin);
        detail.setSize(detailBorder.getWidth()-40,140);
        detail.setPosition(detailBorder.getX()+gap,detailTittleRect.getY()-detail.getHeight()-gap);
        detail.setAlignment(Align.center,Align.center);
        detail.setWrap(true);

        Image completedBg=new Image(skin.getDrawable("item_table_row_s"));
        completedBg.setSize(detailGroup.getWidth(),110);
        // The "completed" label, the start button and requireGroup all share this row.
        // validateStartButton makes only one of them visible.
        completedBg.setPosition(0,detailBorder.getY()-completedBg.getHeight()-gap+5);

        completed=new Label(localization.get("completed"),Ui.bigTitle);
        completed.setHeight(50);
        completed.setPosition(completedBg.getX()+completedBg.getWidth()/2-completed.getWidth()/2,completedBg.getY()+completedBg.getHeight()/2-completed.getHeight()/2);
        completed.setColor(Color.GREEN);
        completed.setAlignment(Align.center);
        completed.setFontScale(1.1f);

        startBtn=new TextButton(localization.get("start"),Ui.btnStyle);
        startBtn.setName(""+ starBtnIndex);
        startBtn.setSize(400,completedBg.getHeight()-10);
        // Centred on the completed row and 10 shorter than it, so the row's background shows
        // around the button.
        Ui.pos(completedBg,Align.center,startBtn,Align.center);
        startBtn.getLabel().setColor(Color.GREEN);
        startBtn.addListener(this);

        requireGroup=new GroupEx();
        requireGroup.setSize(completedBg.getWidth(),completedBg.getHeight());
        requireGroup.setPosition(completedBg.getX(),completedBg.getY());

        Label requireResearchText=new Label(localization.get("reqRs"),Ui.defaultTitle);
        requireResearchText.setWrap(true);
        requireResearchText.setSize(220,requireGroup.getHeight());
        requireResearchText.setPosition(40,0);
        requireResearchText.setAlignment(Align.center, Align.center);
        requireGroup.addActor(requireResearchText);

        // Running x cursor for the four required-research icons. The text ends at 40 + 220 = 260,
        // so the icons start at 280, then 372, 464 and 556, each 80 wide with 12 between.
        float c = requireResearchText.getRight() + gap;
        final float iconSize = 80;
        requireResearches = new ItemSlotImage[4];
        for (int i = 0; i < requireResearches.length; i++) {
            ItemSlotImage researchIcon=new ItemSlotImage(null);
            researchIcon.setSize(iconSize, iconSize);
            researchIcon.setPosition(c,15);
            // These icons get their names only in validateStartButton, which sets each to 100 plus
            // the required research's id. A tap then opens that research's detail.
            researchIcon.addListener(this);
            requireGroup.addActor(researchIcon);
            requireResearches[i] = researchIcon;
            c = researchIcon.getRight() + 12;
        }
        Image projectSpecTittleRect=new Image(skin.getDrawable("white"));
        projectSpecTittleRect.setSize(detailGroup.getWidth()-40,60);
        projectSpecTittleRect.setPosition(gap,requireGroup.getY()-projectSpecTittleRect.getHeight()-gap+5);
        projectSpecTittleRect.setColor(Color.DARK_GRAY);

        Label projectSpecText=new Label(localization.get("esReq"),Ui.defaultTitle);
        projectSpecText.setSize(detailGroup.getWidth(),50);
        projectSpecText.setPosition(0,projectSpecTittleRect.getY()+5);
        projectSpecText.setAlignment(Align.center,Align.center);
        projectSpecText.setFontScale(0.9f);

        Image clockIcon=new Image(skin.getDrawable("clock_icon"));
        clockIcon.setPosition(40,projectSpecTittleRect.getY()-clockIcon.getHeight()-gap/2);

        Image timeBg=new Image(skin.getDrawable("fade_right_bg"));
        timeBg.setSize(120,32);
        timeBg.setPosition(clockIcon.getX()+clockIcon.getWidth()+6,clockIcon.getY()+clockIcon.getHeight()/2-timeBg.getHeight()/2);

        stepTime=new Label("00:10",skin);
        stepTime.setHeight(50);
        stepTime.setPosition(clockIcon.getX()+clockIcon.getWidth()+12,clockIcon.getY());
        stepTime.setAlignment(Align.left);
        stepTime.setFontScale(0.9f);

        Image moneyIcon=new Image(skin.getDrawable("money_icon"));
        moneyIcon.setSize(70,50);
        moneyIcon.setPosition(detailGroup.getWidth()-moneyIcon.getWidth()-gap*2,clockIcon.getY());

        Image moneyBg=new Image(skin.getDrawable("fade_left_bg"));
        moneyBg.setSize(140,32);
        // Centred vertically using timeBg's height, which is 32 like moneyBg's.
        moneyBg.setPosition(moneyIcon.getX()-moneyBg.getWidth()-6,moneyIcon.getY()+moneyIcon.getHeight()/2-timeBg.getHeight()/2);

        goldCount=new Label(": 10,000",skin);
        goldCount.setHeight(50);
        goldCount.setPosition(moneyIcon.getX()-goldCount.getWidth()-12,moneyIcon.getY());
        goldCount.setAlignment(Align.right);
        goldCount.setFontScale(0.9f);

        /***** add actors *****/
        detailGroup.addActor(detailBg);
        detailGroup.addActor(detailTitleBg);
        detailGroup.addActor(researchName);
        detailGroup.addActor(detailIcon);
        detailGroup.addActor(detailProgressBar);
        detailGroup.addActor(detailTittleRect);
        detailGroup.addActor(detailText);
        detailGroup.addActor(detailBorder);
        detailGroup.addActor(detail);
        detailGroup.addActor(stepTitle);
        detailGroup.addActor(stepInfoBg);
        detailGroup.addActor(totalStep);
        detailGroup.addActor(completedBg);
        detailGroup.addActor(completed);
        detailGroup.addActor(startBtn);
        detailGroup.addActor(requireGroup);
        detailGroup.addActor(projectSpecTittleRect);
        detailGroup.addActor(projectSpecText);
        detailGroup.addActor(clockIcon);
        detailGroup.addActor(timeBg);
        detailGroup.addActor(stepTime);
        detailGroup.addActor(moneyIcon);
        detailGroup.addActor(moneyBg);
        detailGroup.addActor(goldCount);

        requireItems=new ItemSlotLabel[4];
        final float iconSize2=100;
        // The row of required items sits one gap below the clock and money line. reqBorder and the
        // skip row are sized down to it.
        float requireItemY=clockIcon.getY()-iconSize2-gap;
        for (int i = 0; i < requireItems.length; i++) {
            ItemSlotLabel itemSlotLabel=new ItemSlotLabel();
            // The names 10 to 13 map each cell back to its row in itemRequired in processAction.
            itemSlotLabel.setName(""+(itemNameIndex +i));
            itemSlotLabel.setSize(iconSize2, iconSize2);
            itemSlotLabel.setY(requireItemY);
            itemSlotLabel.addListener(this);
            detailGroup.addActor(itemSlotLabel);
            requireItems[i]=itemSlotLabel;
        }
        itemNameLabel=new Label("",skin,"label_bg");
        itemNameLabel.setHeight(40);
        // Placed 100 above the item row's y, which is the top edge of the 100-tall cells, so the
        // name pops up just above the tapped item.
        itemNameLabel.setY(requireItemY+100);
        itemNameLabel.setAlignment(Align.center);
        itemNameLabel.setFontScale(0.6f);
        itemNameLabel.setVisible(false);
        detailGroup.addActor(itemNameLabel);

        // The border's height runs from the top of the requirements title strip down to one gap
        // below the item row, so it frames the clock, the money and the items.
        float h=projectSpecTittleRect.getY()+projectSpecTittleRect.getHeight()-(requireItems[0].getY()-gap);
        reqBorder=new RectBorder(skin);
        reqBorder.setSize(detailGroup.getWidth()-40,h);
        reqBorder.setPosition(gap,requireItems[0].getY()-gap);

        Image skipBgRow=new Image(skin.getDrawable("item_table_row_s"));
        skipBgRow.setSize(detailGroup.getWidth(),150);
        // Top-aligned just under reqBorder. The skip button is centred on it.
        skipBgRow.setPosition(0,reqBorder.getY()-gap+5,Align.topLeft);

        skipStepButton=new ResearchSkipStepButton(skin,skipBtnIndex ,this,450,140,localization);
        Ui.pos(skipBgRow,Align.center,skipStepButton,Align.center);

        detailGroup.addActor(reqBorder);
        detailGroup.addActor(skipBgRow);
        detailGroup.addActor(skipStepButton);


        groupEx.addActor(detailGroup);
        // createSideMenuBg returns the panel title label. The slot layouts hang just below it, and
        // showDetail and hideDetail dim and restore its colour.
        titleLabel=ui.createSideMenuBg(this, localization.get("researchCenter"));
        ResearchSlotLayout researchSlotLayout0=new ResearchSlotLayout(skin,140);
        researchSlotLayout0.setName("0");
        researchSlotLayout0.setPosition(20,titleLabel.getY()-10,Align.topLeft);
        researchSlotLayout0.addListener(this);

        ResearchSlotLayout researchSlotLayout1=new ResearchSlotLayout(skin,researchSlotLayout0.getWidth());
        // Named "0" like the first slot, so clicked ignores taps on both slot layouts.
        researchSlotLayout1.setName("0");
        // Bottom-right aligned at the first slot's y, so both slots share a bottom edge and sit 20
        // in from each side.
        researchSlotLayout1.setPosition(groupEx.getWidth()-20,researchSlotLayout0.getY(),Align.bottomRight);
        researchSlotLayout1.addListener(this);

        powerIcon=new Image(skin.getDrawable("power_icon"));
        Ui.pos(researchSlotLayout0,Align.right,powerIcon,Align.left,10,0);
        powerIcon.setOrigin(Align.center);

        powerLabel=new Label("",Ui.defaultStyle);
        powerLabel.setSize(200,50);
        // Right-aligned against the second slot's left edge with 10 of spacing, mirroring the
        // power icon beside the first slot.
        Ui.pos(researchSlotLayout1,Align.left,powerLabel,Align.right,-10,0);
        powerLabel.setAlignment(Align.right);

        researchSlotLayouts=new ResearchSlotLayout[]{researchSlotLayout0,researchSlotLayout1};
        levelIcon =new ResearchCenterLevelImage(skin,7,30);
        levelIcon.setPosition(groupEx.getWidth()/2,researchSlotLayout0.getTop(),Align.top);

        groupEx.addActor(researchSlotLayout0);
        groupEx.addActor(researchSlotLayout1);
        groupEx.addActor(levelIcon);
        groupEx.addActor(powerIcon);
        groupEx.addActor(powerLabel);

        ArrayMap<Integer, ResearchData> researches = Research.researches;
        GroupEx scrollGroup=new GroupEx();

        float sWidth=groupEx.getWidth();
        final float offsetXY=20,researchIconSize=120,tileSize=offsetXY+researchIconSize,tileCol=4;
        // Rows are size / 4 rounded up, times 140 per tile. For 10 researches, (int)(2.5) = 2 plus
        // 1 for the remainder gives 3 rows and 420, and the group gets 440 with the bottom margin.
        float sHeight=((int)(researches.size/tileCol)+(researches.size%tileCol>0?1:0))*tileSize;
        scrollGroup.setSize(sWidth,sHeight+offsetXY);

        scrollPane=new ScrollPane(scrollGroup,skin);
        // The pane fills the space from the panel's bottom up to 10 below the slot layouts.
        scrollPane.setSize(scrollGroup.getWidth(),researchSlotLayout0.getY()-10);
        scrollPane.setPosition(0,0);
        scrollPane.setFadeScrollBars(false);
        // Horizontal scrolling is off, so the pane only scrolls vertically through the four-column
        // grid.
        scrollPane.setScrollingDisabled(true,false);


        // offY starts at the group's top and drops one tile at each new row. With 3 rows in 440,
        // the rows land at y = 300, 160 and 20, leaving a 20 margin below the last row.
        float offX=offsetXY,offY=scrollGroup.getHeight();
        researchesIcons=new ArrayMap<>(researches.size);
        for (int i = 0; i < researches.size; i++) {
            if(i%tileCol==0){
                offX=offsetXY;
                offY-=tileSize;
            }else{
                offX+=tileSize;
            }
            ResearchData research = researches.getValueAt(i);
            // The region is stored on the research data so other code can draw the icon without
            // looking it up in the skin again.
            research.iconRegion=skin.getRegion(research.iconName);
            ItemSlotImage researchIcon = new ItemSlotImage(skin.getDrawable(researches.getValueAt(i).iconName));
            researchIcon.setName(""+(researchStartIndex +research.id));
            researchIcon.setSize(researchIconSize,researchIconSize);
            researchIcon.setPosition(offX,offY);
            researchIcon.addListener(this);
            // Keyed by id rather than position, so processAction and the style updates find an
            // icon straight from a research id.
            researchesIcons.put(research.id, researchIcon);
            scrollGroup.addActor(researchIcon);
        }

        selectedOverlay=new Image(skin.getDrawable("selected_slot_overlay"));
        selectedOverlay.setSize(researchIconSize+8,researchIconSize+8);
        selectedOverlay.setVisible(false);
        // Added after every icon, so the overlay draws on top of the grid. It is 8 larger than an
        // icon so it can frame one with a 4 margin.
        scrollGroup.addActor(selectedOverlay);

        Image scrollBottomBorder=new Image(skin.getDrawable("shadow_border_bottom"));
        scrollBottomBorder.setSize(groupEx.getWidth(),6);
        scrollBottomBorder.setPosition(0,scrollPane.getTop()+2,Align.topLeft);

        groupEx.addActor(scrollPane);
        groupEx.addActor(scrollBottomBorder);

        GroupEx.refactorTouchable(groupEx);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        // clickable is false while the panel animates in or out, and from a tap until the handler
        // branch resets it.
        if (!clickable) {
            return;
        }
        int actionId = Integer.parseInt(event.getListenerActor().getName());
        // Id 0 belongs to the detail background and both slot layouts. These taps neither lock
        // input nor play a sound.
        if (actionId == 0){
            return;
        }
        // Input is locked before dispatch. The research-icon, required-item, start and skip
        // branches set it back to true themselves.
        clickable = false;
        sound.click();
        processAction(actionId);
    }

    @Override
    public void processAction(int actionId) {
        // Any id from 100 up is a research icon, either in the grid or among the required-research
        // icons. Tapping the research already shown closes the panel, and tapping any other one
        // switches the panel to it.
        if (actionId >= researchStartIndex) {
            clickable = true;
            final int researchId = actionId - researchStartIndex;
            ItemSlotImage researchIcon = researchesIcons.get(researchId);
            // An id with no icon, such as one that is not a known research, is ignored after input
            // has been unlocked.
            if (researchIcon == null){
                return;
            }
            if(researchId==detailResearchId){
                hideDetail();
            }else{
                showDetail(researchId);
            }
            return;
        }
        switch (actionId) {
            case itemNameIndex:case itemNameIndex + 1:case itemNameIndex + 2:case itemNameIndex + 3:
                clickable=true;
                if(detailResearchId==-1){
                    return;
                }
                // Ids 10 to 13 give index 0 to 3. The first column of that itemRequired row is the
                // item id whose name goes in the tooltip.
                int index=actionId-itemNameIndex;
                ItemSlotLabel targetItem=requireItems[index];
                ResearchData research=Research.get(detailResearchId);
                int itemId =research.itemRequired[index][0];
                ItemType requiredItem=ItemHandler.getItemTypeNotNull(itemId);
                itemNameLabel.setText(requiredItem.name);
                // The tooltip width is set to fit the new text before centring, so it sits over
                // the middle of the tapped cell.
                itemNameLabel.setWidth(itemNameLabel.getPrefWidth());
                itemNameLabel.setX(targetItem.getX()+targetItem.getWidth()/2-itemNameLabel.getWidth()/2);
                itemNameLabel.setVisible(true);
                // Any running fade is cleared and alpha is forced to 0, so a second tap restarts
                // the tooltip. It fades in for 0.2 s, holds for 2 s, fades out for 0.1 s and then
                // hides.
                itemNameLabel.clearActions();
                itemNameLabel.getColor().a=0;
                itemNameLabel.addAction(Actions.sequence(Actions.fadeIn(0.2f),Actions.delay(2),Actions.fadeOut(0.1f), Actions.visible(false)));
                break;
            case starBtnIndex:
                clickable = true;
                if (detailResearchId == -1) return;
                // The handler gets the research id. The skip branch instead passes the slot index
                // found by setDetailSlotIndex.
                world.researchHandler.startResearch(detailResearchId);
                break;
            case skipBtnIndex:
                clickable = true;
                if (detailResearchId == -1) return;
                world.researchHandler.skipStep(detailSlotIndex);
                break;
            // Nudges the scroll position up by 2, re-queues an ActionProcess for action 21 on this
            // UI and lays the pane out again. This branch does not touch clickable.
            case 21:
                scrollPane.setScrollY(scrollPane.getScrollY() + 2);
                groupEx.clearActions();
                groupEx.addAction(new ActionProcess().setClickProcess(this, 21, 0));
                scrollPane.layout();
                break;
        }
    }

    private void showDetail(int researchId) {
        titleLabel.setColor(0.8f,0.8f,0.8f,1);
        itemNameLabel.setVisible(false);
        detailResearchId = researchId;
        detailGroup.setVisible(true);
        detailGroup.clearActions();
        // Slides the panel to x = groupEx width (580) over 0.2 s. show and reset park it further
        // left, so it appears to come out from behind the main panel.
        detailGroup.addAction(Actions.moveTo(groupEx.getWidth(), detailGroup.getY(), 0.2f));
        ResearchData research=Research.get(researchId);
        setDetailSlotIndex();
        researchName.setText(research.name);
        detailIcon.setItemDrawable(skin.getDrawable(research.iconName));
        detailProgressBar.setRange(0,research.totalStep);
        int stepDone=0;
        // Without progressData the step count is all or nothing. For a 10-step research the
        // counter reads 10/10 if done and 0/10 otherwise.
        if(research.progressData==null){
            stepDone=research.done?research.totalStep:0;
        }else{
            stepDone=research.progressData.stepDone;
        }
        detailProgressBar.setValue(stepDone);
        totalStep.setText(sb.clearAppend(stepDone).append("/").append(research.totalStep));

        I18NBundle localization = world.handler.local;

        // The text depends on the research type. Types 1 to 3 name what gets unlocked, 4, 5 and 7
        // use fixed localized text, and 8 to 10 add unlockItems[0] as a number. Bracketed tags are
        // colour markup closed by [].
        switch (research.type){
            case 1:
                // For type 1, unlockItems holds a building id and a module id, which together name
                // the unlocked building module.
                sb.clearAppend("[yl]").append(unlockLocal).append(" :[] [ic]").append(ItemHandler.getBuildingModule(research.unlockItems[0], research.unlockItems[1]).name).append("[]");
                if (research.detail != null){
                    sb.append("\n").append(localization.get(research.detail));
                }
                // Only the research with id 1002 adds a second "also unlocks" line, which names
                // item 101.
                if (research.id == 1002){
                    sb.append("\n").append(localization.format("alsoUnlock", ui.sb2.clearAppend("[ic]").append(ItemHandler.getItemTypeNotNull(101).name).append("[]")));
                }
                break;
            case 2:
                sb.clearAppend("[yl]").append(unlockLocal).append(" :[] [ic]").append(ItemHandler.getItemTypeNotNull(research.unlockItems[0]).name);

                sb.append("[]\n").append(localization.get("materialRsDetail"));
                // For type 2, a second entry in unlockItems names a further item that is unlocked
                // too.
                if (research.unlockItems.length > 1){
                    sb.append("\n").append(localization.format("alsoUnlock", ui.sb2.clearAppend("[ic]").append(ItemHandler.getItemTypeNotNull(research.unlockItems[1]).name).append("[]")));
                }
                break;
            case 3:
                ItemType item= ItemHandler.getItemTypeNotNull(research.unlockItems[0]);
                sb.clearAppend("[yl]").append(unlockLocal).append(" :[] [ic]").append(item.name).append("[]");
                // For type 3, the line also names the building module that produces the item,
                // taken from the item's own fields.
                int producingBuilding = item.producingBuilding;
                int producingBuildingModule = item.producingBuildingModule;
                sb.append("\n[gr]").append(produceInLocal).append(" :[] [bc]").append(ItemHandler.getBuildingModule(producingBuilding, producingBuildingModule).name).append("[]");
                if (research.detail != null){
                    sb.append("\n").append(localization.get(research.detail));
                }
                break;
            case 4:
                sb.clearAppend(localization.get("tradingRsDetail"));
                break;
            case 5:
                sb.clearAppend(localization.get("finalRsDetail"));
                break;
            case 7:
                sb.clearAppend(localization.get("areaRs"));
                break;
            case 8:
                sb.clearAppend(localization.get("upgRC")).append("\n\n").append(localization.get("toLevel")).append(" : [YELLOW]").append(research.unlockItems[0]);
                break;
            case 9:
                sb.clearAppend(localization.get("shopRs")).append("\n\n").append(localization.get("totalSlots")).append(" : [YELLOW]").append(research.unlockItems[0]);
                break;
            case 10:
                sb.clearAppend(localization.format("delRs",ui.sb2.clearAppend("[YELLOW]").append(research.unlockItems[0]).append("[]")));
                break;
        }
        // The detail text is set from sb before the gold count below clears sb and reuses it.
        detail.setText(sb);
        validateStartButton();
        stepTime.setText(TextFormat.getSecond(research.stepTime));
        goldCount.setText(sb.clearAppend(TextFormat.addComa(research.money)));
        // A research with no itemRequired counts as zero rows and hides all four cells.
        int len=research.itemRequired==null?0:research.itemRequired.length;
        // The cells are centred on x = 350 with 20 between them. For 3 items of width 100 the row
        // is 340 wide, so x starts at 180 and the cells sit at 180, 300 and 420.
        float x=len > 0 ? 350-((len * requireItems[0].getWidth()) + (len - 1) * 20) / 2 : 0;
        for (int i = 0; i < requireItems.length; i++) {
            ItemSlotLabel requireItem=requireItems[i];
            boolean visible=i<len;
            requireItem.setVisible(visible);
            if(!visible){
                continue;
            }
            requireItem.setX(x);
            x+=requireItem.getWidth()+20;
            // Each itemRequired row holds an item id and then a count.
            requireItem.setItemDrawable(ItemHandler.getItemTypeNotNull(research.itemRequired[i][0]).drawable);
            requireItem.setItemCount(research.itemRequired[i][1]);
        }

        selectedOverlay.setVisible(true);
        ItemSlotImage selectedRect=researchesIcons.get(researchId);
        // The overlay is offset by 4 so its 128 square is centred on the 120 icon.
        selectedOverlay.setPosition(selectedRect.getX()-4,selectedRect.getY()-4);
    }

    private void setDetailSlotIndex() {
        if(detailResearchId==-1){
            detailSlotIndex=-1;
            return;
        }
        // Scans every slot. If more than one slot held the research, the last match would win, and
        // -1 stays when none does.
        detailSlotIndex=-1;
        for (ResearchSlotData slotData : slotsData) {
            if (slotData.researchId == detailResearchId) {
                detailSlotIndex =slotData.index;
            }
        }
    }

    private void hideDetail() {
        // hiding stops a second close from restarting the slide while one is already running.
        if(detailGroup.hiding){
            return;
        }
        titleLabel.setColor(1,1,1,1);
        selectedOverlay.setVisible(false);
        detailGroup.hiding=true;
        // Cleared at once, not after the slide, so a tap on the same icon during the animation
        // opens it again instead of toggling it closed.
        detailResearchId =-1;
        detailGroup.clearActions();
        // Slides left by the panel's full width over 0.2 s and only then hides it.
        detailGroup.addAction(Actions.sequence(Actions.moveTo(-detailGroup.getWidth(), detailGroup.getY(), 0.2f), Actions.visible(false)));
    }

    public void updateStepTimer(int slotIndex, int stepTimer) {
        if(!visible){
            return;
        }
        // slotIndex indexes researchSlotLayouts directly, so it must be 0 or 1.
        ResearchSlotLayout stepSelection=researchSlotLayouts[slotIndex];
        stepSelection.stepProgressBar.setReversedValue(stepTimer);
    }

    public void updateStepDone(ResearchSlotData slotData) {
        if(!visible){
            return;
        }
        int stepDone=slotData.progressData.stepDone;
        ResearchSlotLayout stepSelection=researchSlotLayouts[slotData.index];
        stepSelection.researchProgressBar.setValue(stepDone);
        stepSelection.researchStepLabel.setText(sb.clearAppend(stepDone).append("/").append(slotData.researchData.totalStep));
        // A step has just finished, so the slot's step bar goes back to empty.
        stepSelection.stepProgressBar.setValue(0);
        if(slotData.researchId==detailResearchId){
            // sb still holds the "done/total" text built for the slot label, so the detail counter
            // gets the same text when this research is the one being shown.
            totalStep.setText(sb);
            detailProgressBar.setValue(stepDone);
        }
    }

    public void setResearchSlotData(ResearchSlotData slotData,ResearchData researchData) {
        if(!visible){
            return;
        }
        // The slot layout is refreshed first. researchData may be null, and then only the slot,
        // the slot index and the start button are updated.
        researchSlotLayouts[slotData.index].setData(slotData,sb,researchStartIndex);
        if(researchData!=null){
            ItemSlotImage researchIcon=researchesIcons.get(researchData.id);
            researchIcon.setStyle(getSlotStyle(researchData));
            if(detailGroup.isVisible()&& detailResearchId ==researchData.id){
                detailIcon.setStyle(getSlotStyle(researchData));
            }
        }
        // The slot index is found again and the buttons redrawn, because the detail research may
        // just have entered or left a slot.
        setDetailSlotIndex();
        validateStartButton();
    }

    public void updateSlotStyle(ResearchData researchData) {
        if(researchData==null){
            return;
        }
        ItemSlotImage researchIcon=researchesIcons.get(researchData.id);
        researchIcon.setStyle(getSlotStyle(researchData));
    }

    private void validateStartButton() {
        if(detailResearchId==-1){
            return;
        }
        ResearchData research=Research.get(detailResearchId);
        completed.setVisible(research.done);
        skipStepButton.setVisible(false);

        // Running means the research sits in a slot and that slot is active. A research can hold a
        // slot without running, and then the button reads "resume" if progressData exists.
        boolean researching=detailSlotIndex!=-1&&slotsData[detailSlotIndex].active;
        if(research.done){
            startBtn.setVisible(false);
            requireGroup.setVisible(false);
        }else{
            // A research not yet done shows either the start button, when available, or the list
            // of required researches, never both.
            startBtn.setVisible(research.available);
            requireGroup.setVisible(!research.available);
            if(!research.available){
                for (int i = 0; i < requireResearches.length; i++) {
                    ItemSlotImage requireResearch=requireResearches[i];
                    // Up to four required researches are shown. Unused icons are hidden.
                    requireResearch.setVisible(i < research.requiredResearch.length);
                    if(requireResearch.isVisible()){
                        ResearchData requiredResearch=Research.get(research.requiredResearch[i]);
                        requireResearch.setName(""+(researchStartIndex +requiredResearch.id));
                        requireResearch.setItemDrawable(skin.getDrawable(requiredResearch.iconName));
                        requireResearch.setStyle(getSlotStyle(requiredResearch));
                    }
                }
            }else{
                I18NBundle local=world.handler.local;
                startBtn.setText(local.get(researching ?"stop":(research.progressData!=null?"resume":"start")));
                startBtn.getLabel().setColor(researching ? Color.RED : Color.GREEN);
                if (researching){
                    // The skip button was hidden above. This branch only gives it the current cost
                    // when the research is running.
                    skipStepButton.setCost(research.stepSkipCost);
                }
            }
        }
        if(researching){
            // While running, the detail icon always uses the active style, whatever getSlotStyle
            // would choose.
            detailIcon.setStyle(slotStyleActive);
        }else {
            detailIcon.setStyle(getSlotStyle(research));
        }
    }

    private ItemSlotImage.ItemSlotImageStyle getSlotStyle(ResearchData researchData){
        // Compares by reference against the research held in each of the two slots. A research in
        // a slot counts as processing even when that slot is not active.
        boolean processing = researchData == slotsData[0].researchData || researchData == slotsData[1].researchData;
        // Style priority: in a slot, then done, then available, otherwise locked.
        return processing ? slotStyleActive : (researchData.done ? slotStyleDone : (researchData.available ? slotStyleAvailable : slotStyleLocked));
    }

    public void validateResearchIcons() {
        for (int i = 0; i < Research.researches.size; i++) {
            ResearchData researchData =Research.researches.getValueAt(i);
            // Index i pairs each research with its icon, because prepare filled researchesIcons in
            // the same order as Research.researches.
            ItemSlotImage researchIcon=researchesIcons.getValueAt(i);
            researchIcon.setStyle(getSlotStyle(researchData));
        }
    }

    @Override
    public void update(boolean updateUi) {
        if(!visible){
            return;
        }
        if(updateUi){
            // The power icon pops whenever entry 1 of the power usage table is above zero. The
            // label always shows that value.
            int powerUsage=world.powerHandler.usageTable[1];
            if(powerUsage>0){
                powerIcon.clearActions();
                powerIcon.addAction(ActionX.popUp(1, 1.2f, 0.15f,
                        0, 0.1f, 0, 0f));
            }
            powerLabel.setText(TextFormat.getPower(powerUsage));
        }
    }

    @Override
    public void show() {
        visible=true;
        ui.leftMenuGroup.addActor(groupEx);
        powerIcon.setScale(1f);
        // Gives the research grid the stage's scroll focus so scroll input moves it while the
        // panel is open. hide clears the focus again.
        ui.stage.setScrollFocus(scrollPane);
        levelIcon.level=world.data.rcData.researchCenterLevel;
        clickable=false;
        groupEx.setPosition(-groupEx.getWidth(),groupEx.getY());
        groupEx.clearActions();
        groupEx.getColor().a=0;
        // Starts transparent at three quarters of its width off to the left, then fades in and
        // eases to ui.sideOffset. ActionX.clickable(this, true) runs only after that movement.
        groupEx.setX(-groupEx.getWidth()*0.75f);
        groupEx.addAction(Actions.sequence(Actions.parallel(Actions.fadeIn(0.2f),Actions.moveTo(ui.sideOffset,groupEx.getY(),0.25f, Interpolation.pow2Out)),ActionX.clickable(this,true)));
        validateResearchIcons();
        // Any earlier selection is dropped. The detail panel is parked at x = 580 - 700 = -120,
        // behind the main panel, ready for showDetail to slide it out.
        detailResearchId=-1;
        detailGroup.setVisible(false);
        detailGroup.setX(-detailGroup.getWidth()+groupEx.getWidth());
        for (int i = 0; i < researchSlotLayouts.length; i++) {
            ResearchSlotLayout stepSelection=researchSlotLayouts[i];
            // The slot layouts are reloaded here, because the update methods do nothing while the
            // panel is hidden.
            stepSelection.setData(slotsData[i],sb,researchStartIndex);
        }
    }

    @Override
    public void hide(int hideType) {
        visible=false;
        ui.stage.setScrollFocus(null);
        clickable=false;
        powerIcon.clearActions();
        groupEx.clearActions();
        // Fades out while sliding three quarters of its width to the left, then removes the panel
        // from the left menu group that show added it to.
        groupEx.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.2f),Actions.moveTo(-groupEx.getWidth()*0.75f, groupEx.getY(), 0.2f)), Actions.removeActor()));
        // An open detail panel is closed too, which also clears the selection overlay and
        // detailResearchId.
        if (detailResearchId != -1){
            hideDetail();
        }
    }

    public void setData(WorldData worldData) {
        // Binds the array itself, so later changes to the world's slot data are seen here. It must
        // run before show and before any detail is shown.
        slotsData=worldData.rcData.researchSlotsData;
        for (int i = 0; i < researchSlotLayouts.length; i++) {
            ResearchSlotLayout stepSelection=researchSlotLayouts[i];
            stepSelection.setData(slotsData[i],sb,researchStartIndex);
        }
    }

    @Override
    public void reset() {
        // Returns the panel to its unopened state without animation: not visible, not clickable,
        // nothing selected and both groups back at x = 0.
        clickable=false;
        visible=false;
        groupEx.clearActions();
        selectedOverlay.setVisible(false);
        groupEx.setX(0);
        detailGroup.setX(0);
        detailGroup.setVisible(false);
        detailResearchId =-1;
        detailSlotIndex =-1;
    }

    @Override
    public boolean handleBgClick() {
        // Returns true only when the background click was used to close an open detail panel that
        // was not already closing. Otherwise the caller handles the click.
        if(detailGroup.isVisible()&&!detailGroup.hiding){
            hideDetail();
            return true;
        }
        return false;
    }

    /**
     * The four slot backgrounds chosen by getSlotStyle, in order: active, done, available and
     * locked. They are built once when the object is created and shared by every icon.
     */
    private final ItemSlotImage.ItemSlotImageStyle slotStyleAvailable=new ItemSlotImage.ItemSlotImageStyle(skin.getDrawable("item_slot_available"));
    private final ItemSlotImage.ItemSlotImageStyle slotStyleActive=new ItemSlotImage.ItemSlotImageStyle(skin.getDrawable("item_slot_active"));
    private final ItemSlotImage.ItemSlotImageStyle slotStyleDone=new ItemSlotImage.ItemSlotImageStyle(skin.getDrawable("item_slot_done"));
    private final ItemSlotImage.ItemSlotImageStyle slotStyleLocked=new ItemSlotImage.ItemSlotImageStyle(skin.getDrawable("item_slot_locked"));
}
