/*
 * Builds and runs the in-game interface on the shared stage: side menus, pop-ups, the pause
 * button, a saving/loading overlay and an optional on-screen log. The constructor creates every
 * panel, stacks the backgrounds and groups, then calls loaded() on the fixed panel list. Each
 * tick, update() drives that list and then any panels registered in updatableUis. currentSideMenu
 * and currentPopUp record which side menu and which pop-up are open, so only one of each is shown
 * at a time. setData() rebuilds the groups and hands each panel its part of the loaded world data.
 */
package com.belnenex.factorycontrolinc.world.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.belnenex.factorycontrolinc.handlers.SoundHandler;
import com.belnenex.factorycontrolinc.utils.StringBuilderX;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ClickListenerX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.world.GameUtils;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.entities.items.ItemType;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.ui.popups.AssemblerUi;
import com.belnenex.factorycontrolinc.world.ui.popups.BeltBalancerUi;
import com.belnenex.factorycontrolinc.world.ui.popups.ConfirmUi;
import com.belnenex.factorycontrolinc.world.ui.popups.EditModeUi;
import com.belnenex.factorycontrolinc.world.ui.popups.FinalTaskUi;
import com.belnenex.factorycontrolinc.world.ui.popups.FurnaceUi;
import com.belnenex.factorycontrolinc.world.ui.popups.ItemSelectionUi;
import com.belnenex.factorycontrolinc.world.ui.popups.PowerGeneratorUi;
import com.belnenex.factorycontrolinc.world.ui.popups.RankUi;
import com.belnenex.factorycontrolinc.world.ui.popups.RewardUi;
import com.belnenex.factorycontrolinc.world.ui.popups.SupplierUi;
import com.belnenex.factorycontrolinc.world.ui.popups.TaskEndUi;
import com.belnenex.factorycontrolinc.world.ui.sidemenu.AreaExpandUi;
import com.belnenex.factorycontrolinc.world.ui.sidemenu.BankUi;
import com.belnenex.factorycontrolinc.world.ui.sidemenu.PowerUi;
import com.belnenex.factorycontrolinc.world.ui.sidemenu.ResearchCenterUi;
import com.belnenex.factorycontrolinc.world.ui.sidemenu.ShopUi;
import com.belnenex.factorycontrolinc.world.ui.sidemenu.StorageUi;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public final class UiHandler extends GameUtils {

    public static final int sideBgWidthOffset = 13;
    public static final int sideUiWidth = 580;
    public static boolean logOff = true;

    /**
     * Holds the most recently constructed handler, so the static log() can reach an instance
     * without being given one.
     */
    private static UiHandler self;
    /**
     * Horizontal offset past the left safe area. For example, a safe area of 40 gives 170.
     */
    public final float sideOffset;
    /**
     * Indexed by the state argument of showSavingLoading: 0 is the saving text, 1 is creating and
     * 2 is loading.
     */
    private final String[] saveState;
    /**
     * Extra panels updated after the fixed uixes array on every tick. They are not loaded or reset
     * through this class.
     */
    public final Array<UIX> updatableUis;
    private final SoundHandler sound;
    public ExtendViewport viewport;
    public Stage stage;
    public StringBuilderX sb, sb2;

    public Skin skin;
    public final LabelStyle defaultStyle;
    public final LabelStyle titleStyle;

    private final Image leftMenuBg;
    public final GroupEx leftMenuGroup;
    public ResearchCenterUi researchCenterUi;
    public PowerUi powerUi;
    public BankUi bankUi;
    public StorageUi storageUi;
    public ShopUi shopUi;
    public AreaExpandUi areaExpandUi;
    public TradingUi tradingUi;
    public Overlay overlay;
    public EditModeUi editModeUi;
    public FurnaceUi furnaceUi;
    public SupplierUi supplierUi;
    public AssemblerUi assemblerUi;
    public PowerGeneratorUi generatorUi;
    public BeltBalancerUi beltBalancerUi;
    public RankUi rankUi;
    public RewardUi rewardUi;
    public ConfirmUi confirmUi;
    FloorColorUi floorColorUi;

    private final Image popUpBg;
    public final GroupEx popUpGroup;
    public ItemSelectionUi itemSelectionUi;
    public InfoUi infoUi;

    public ImageButton pauseBtn;
    public PauseMenu pauseMenu;

    /**
     * Fixed panel list. Its order is the order used by loaded(), update() and reset().
     * floorColorUi is not in it, so none of those loops reaches it.
     */
    private final UIX[] uixes;
    private UIX currentSideMenu;
    private UIX currentPopUp;

    private final GroupEx savingUi;
    private final Image savingBg;
    private final Image savingIcon;
    private final Label savingLabel;

    public Label logLabel;
    public TutorialUi tutorialUi;
    public FinalTaskUi finalTaskUi;
    public TaskEndUi taskEndUi;

    public UiHandler(final GameWorld world) {
        super(world);
        sideOffset = world.handler.leftSafeArea + 130;
        I18NBundle local = world.handler.local;
        saveState = new String[]{local.get("saving"), local.get("creating"), local.get("loading")};

        self = this;
        updatableUis = new Array<>();

        sound = world.handler.sound;

        viewport = world.handler.viewport;
        stage = world.handler.gameUiStage;
        sb = new StringBuilderX();
        sb2 = new StringBuilderX();
        skin = world.handler.skin;

        // Gives every registered item type its icon drawable from the skin, looked up by iconName.
        // Skin.getDrawable throws if a name has no matching resource.
        for (int i = 0; i < ItemHandler.items.size; i++) {
            ItemType item = ItemHandler.items.getValueAt(i);
            item.drawable = skin.getDrawable(item.iconName);
        }

        defaultStyle = skin.get("default", LabelStyle.class);
        titleStyle = skin.get("title", LabelStyle.class);

        // Full-screen dimmer behind the side menus, hidden until a menu opens. It is added to
        // leftMenuGroup only in setData(), as that group's first child, so it sits under the
        // menus.
        leftMenuBg = new Image(skin.getDrawable("black"));
        leftMenuBg.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        leftMenuBg.setPosition(0, 0);
        leftMenuBg.setVisible(false);
        leftMenuBg.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sideBgClicked();
            }
        });

        leftMenuGroup = new GroupEx();
        leftMenuGroup.setTouchable(Touchable.childrenOnly);

        researchCenterUi = new ResearchCenterUi(world, this);
        powerUi = new PowerUi(world, this);
        bankUi = new BankUi(world, this);
        storageUi = new StorageUi(world, this);
        shopUi = new ShopUi(world, this);
        areaExpandUi = new AreaExpandUi(world, this);
        tradingUi = new TradingUi(world, this);
        overlay = new Overlay(world, this);
        editModeUi = new EditModeUi(world, this);
        furnaceUi = new FurnaceUi(world, this);
        supplierUi = new SupplierUi(world, this);
        assemblerUi = new AssemblerUi(world, this);
        generatorUi = new PowerGeneratorUi(world, this);
        beltBalancerUi = new BeltBalancerUi(world, this);
        rankUi = new RankUi(world, this);
        rewardUi = new RewardUi(world, this);
        confirmUi = new ConfirmUi(world, this);
        floorColorUi = new FloorColorUi(world, this);

        popUpBg = new Image(skin.getDrawable("black"));
        popUpBg.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        popUpBg.setVisible(false);
        popUpBg.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                popUpBgClicked();
            }
        });
        // popUpGroup is added to the stage before pauseBtn, so the pause button draws above
        // pop-ups and their dimmer.
        popUpGroup = new GroupEx();
        popUpGroup.setTouchable(Touchable.childrenOnly);
        popUpGroup.addActor(popUpBg);
        stage.addActor(popUpGroup);

        itemSelectionUi = new ItemSelectionUi(world, this);
        infoUi = new InfoUi(world, this);

        pauseBtn = new ImageButton(skin, "pause");
        pauseBtn.setSize(120, 120);
        pauseBtn.setPosition(world.handler.leftSafeArea + 5, viewport.getWorldHeight() - 5, Align.topLeft);
        // The listener reads pauseMenu only when clicked, so it can be attached before pauseMenu
        // is assigned further down.
        pauseBtn.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                sound.click();
                world.setGameRunning(false);
                pauseMenu.show();
            }
        });
        stage.addActor(pauseBtn);

        pauseMenu = new PauseMenu(world, this);

        uixes = new UIX[]{areaExpandUi, tradingUi, researchCenterUi, shopUi, storageUi, furnaceUi, supplierUi,
                assemblerUi, generatorUi, beltBalancerUi, rankUi, rewardUi, confirmUi, powerUi, bankUi, itemSelectionUi, overlay,
                editModeUi, infoUi, pauseMenu};

        // The saving overlay is not added to the stage here. showSavingLoading adds it, which also
        // puts it above everything already on the stage.
        savingUi = new GroupEx();
        savingBg = new Image(skin.getDrawable("black"));
        savingBg.setName("0");
        savingBg.getColor().a = 0;
        savingBg.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        savingBg.setPosition(0, 0);
        // swallows clicks while the saving/loading overlay is shown
        savingBg.addListener(new ClickListenerX() {

        });
        savingIcon = new Image(skin.getDrawable("loading_image"));
        savingIcon.setSize(120, 120);
        savingIcon.setPosition(viewport.getWorldWidth() / 2f - savingIcon.getWidth() / 2,
                viewport.getWorldHeight() / 2f - savingIcon.getHeight() / 2);
        savingIcon.setOrigin(Align.center);
        savingLabel = new Label("", Ui.defaultStyle);
        savingLabel.setSize(800, 80);
        savingLabel.setPosition(viewport.getWorldWidth() / 2f - savingLabel.getWidth() / 2,
                savingIcon.getY() - savingLabel.getHeight() - 20);
        savingLabel.setAlignment(Align.center);
        savingLabel.setFontScale(0.8f);
        savingUi.addActor(savingBg);
        savingUi.addActor(savingIcon);
        savingUi.addActor(savingLabel);

        GroupEx.refactorTouchable(savingUi);
        GroupEx.refactorTouchable(stage.getRoot());
        loaded();
        // Set again at the end, so leftMenuGroup finishes as childrenOnly whatever the calls above
        // did to its touchable state.
        leftMenuGroup.setTouchable(Touchable.childrenOnly);
    }

    public void loaded() {
        for (UIX uix : uixes)
            uix.loaded();
    }

    @Override
    public void update(boolean isSecondTick) {
        // Fixed panels update first, then the dynamically registered ones, each with the same
        // second-tick flag.
        for (UIX uix : uixes)
            uix.update(isSecondTick);
        for (UIX ui : updatableUis)
            ui.update(isSecondTick);
    }

    public void act() {
        stage.act();
    }

    public void draw() {
        stage.draw();
    }

    /**
     * Resets every listed panel, then hides both dimmers and cancels any fade still running.
     * Clearing the trackers makes the next showSideMenu fade the side dimmer in again.
     */
    public void reset() {
        for (UIX uix : uixes)
            uix.reset();
        leftMenuBg.setVisible(false);
        leftMenuBg.clearActions();
        popUpBg.setVisible(false);
        popUpBg.clearActions();
        currentSideMenu = null;
        currentPopUp = null;
    }

    /**
     * When a different menu is open, only that menu is hidden and the dimmer stays up. When no
     * menu is open, or the same menu is shown again, the dimmer fades in from alpha 0. For
     * example, opening the shop while storage is open hides storage, but opening the shop while
     * the shop is open re-runs the fade.
     */
    void showSideMenu(UIX x) {
        if (currentSideMenu != null && currentSideMenu != x)
            currentSideMenu.hide(0);
        else
            showSideBg(true);
        sound.slideIn();
        x.show();
        currentSideMenu = x;
    }

    /**
     * Does nothing when no menu is open. Otherwise it fades the dimmer out and clears the
     * overlay's selected menu slot.
     */
    void hideCurrentMenu() {
        if (currentSideMenu == null) return;
        currentSideMenu.hide(0);
        currentSideMenu = null;
        showSideBg(false);
        overlay.setSelectedMenuSlot(null);
    }

    public void resize(int width, int height) {
        // Re-centres the camera on the new size. Only the two dimmers are resized to the new world
        // size; other actors keep their size and position.
        viewport.update(width, height, true);
        leftMenuBg.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        popUpBg.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
    }


    /**
     * Any open pop-up is hidden first, so at most one is tracked. The pop-up's group is added
     * after popUpBg, which places it above the dimmer. The dimmer then fades from 0 to 0.8 alpha
     * over one second.
     */
    public void showPopUpBg(UIX ui) {
        if (currentPopUp != null)
            currentPopUp.hide(0);
        currentPopUp = ui;
        popUpGroup.addActor(ui.groupEx);
        popUpBg.setVisible(true);
        popUpBg.getColor().a = 0;
        popUpBg.clearActions();
        popUpBg.addAction(alpha(0.8f, 1f));
    }

    /**
     * The close sound plays even when no pop-up is open. The dimmer is hidden at once, with no
     * fade, unlike the side dimmer.
     */
    public void popUpBgClicked() {
        sound.close();
        if (currentPopUp == null) return;
        currentPopUp.hide(0);
        currentPopUp = null;
        popUpBg.setVisible(false);
    }

    private void sideBgClicked() {
        sound.close();
        if (currentSideMenu == null) return;
        // A true result from handleBgClick means the open menu has handled the click itself and
        // stays open.
        if (currentSideMenu.handleBgClick()) return;
        hideCurrentMenu();
    }

    private void showSideBg(boolean flag) {
        if (flag) {
            leftMenuBg.setVisible(true);
            leftMenuBg.getColor().a = 0;
            leftMenuBg.clearActions();
            leftMenuBg.addAction(alpha(0.6f, 1f));
        } else {
            leftMenuBg.clearActions();
            // The dimmer stays visible during the 0.2 s fade and is made invisible only after it
            // ends, so it keeps catching clicks until then.
            leftMenuBg.addAction(sequence(fadeOut(0.2f), visible(false)));
        }
    }

    /**
     * state must be 0, 1 or 2, because it indexes saveState; any other value throws. Saving and
     * creating (0 and 1) fade the backdrop to 0.6 over 0.2 s, while loading (2) makes it fully
     * opaque at once. The icon fades in and keeps spinning one turn every 3 s until it is hidden.
     */
    public void showSavingLoading(boolean flag, int state) {
        if (flag) {
            stage.addActor(savingUi);
            savingBg.clearActions();
            if (state == 0 || state == 1)
                savingBg.addAction(alpha(0.6f, 0.2f));
            else
                savingBg.getColor().a = 1;
            savingLabel.setText(saveState[state]);
            savingIcon.clearActions();
            savingIcon.getColor().a = 0;
            savingIcon.addAction(parallel(fadeIn(0.1f), forever(rotateBy(-360, 3))));
            savingLabel.clearActions();
            savingLabel.getColor().a = 0;
            savingLabel.addAction(fadeIn(0.1f));
        } else {
            savingBg.clearActions();
            // The removeActor action runs on the backdrop but removes the whole overlay group, and
            // only once the 0.8 s fade ends. Clearing the icon's actions stops its endless
            // rotation before the 0.3 s fade-out.
            savingBg.addAction(sequence(fadeOut(0.8f), removeActor(savingUi)));
            // clear() drops the label's existing actions and listeners before its fade-out is
            // queued.
            savingLabel.clear();
            savingLabel.addAction(fadeOut(0.3f));
            savingIcon.clearActions();
            savingIcon.addAction(fadeOut(0.3f));
        }
    }


    @Override
    public void saveData() {

    }

    @Override
    public void setData(WorldData data) {
        // Clearing both groups removes any side menu or pop-up groups added earlier. Each dimmer
        // is re-added as the first child so panels shown later stack above it.
        leftMenuGroup.clear();
        leftMenuGroup.addActor(leftMenuBg);
        popUpGroup.clear();
        popUpGroup.addActor(popUpBg);
        overlay.setData(data);
        shopUi.setData(data.shopData);
        tradingUi.setData(data.tradingData);
        storageUi.setData(true);
        storageUi.updateSupplyLimit(data.storageData.supplyCapacity, data.storageData.storageCapacity);
        bankUi.setData(data.bankingData);
        areaExpandUi.setData(data.expandData);
        // The rank panel is set up from the same trading data as the trading panel.
        rankUi.setData(data.tradingData);
        researchCenterUi.setData(data);
        rewardUi.setData(data.rewardsData);
    }


    /**
     * Returns early while logging is off, which is the starting state. When logging is on,
     * switchLog has already created logLabel, so setLogMsg can use it.
     */
    public static void log(String str) {
        if (logOff) return;
        self.setLogMsg(str);
    }

    public void setLogMsg(String str) {
        // Appends to the label's own text builder in place, bypassing setText. That is why
        // invalidateHierarchy is needed afterwards to relayout.
        StringBuilder sb = logLabel.getText();
        sb.append('\n').append(str);
        // keep only the last 600 characters
        if (sb.length > 600) {
            // Reversing, cutting to 600 and reversing back keeps the newest characters. For
            // example, a 650-character log loses its first 50.
            sb.reverse();
            sb.setLength(600);
            sb.reverse();
        }
        logLabel.invalidateHierarchy();
    }

    public void switchLog() {
        logOff = !logOff;
        // Each time logging is turned on, a new full-screen, non-touchable label is created and
        // added to the stage. Turning it off only empties and hides the current label.
        if (!logOff) {
            logLabel = new Label("", skin);
            logLabel.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
            logLabel.setPosition(120, 0);
            logLabel.setFontScale(0.6f);
            logLabel.setTouchable(Touchable.disabled);
            logLabel.setAlignment(Align.topLeft, Align.left);
            stage.addActor(logLabel);
        }
        logLabel.setText("");
        logLabel.setVisible(!logOff);
    }

    /**
     * Builds the shared frame of a side menu and creates the panel's group if it has none. The
     * frame is 580 wide and the full world height. It has a patterned backdrop 13 px wider, which
     * is 593, and uses the panel itself as that backdrop's listener. A 78 px title bar sits at the
     * top. Returns the title label so the caller can change its text later.
     */
    public Label createSideMenuBg(UIX ui, String title) {
        GroupEx menu = ui.groupEx;
        if (menu == null) {
            menu = new GroupEx();
            ui.groupEx = menu;
        }
        menu.setSize(sideUiWidth, viewport.getWorldHeight());

        Image bg = new Image(skin.getDrawable("bg_pattern"));
        bg.setName("0");
        bg.setSize(menu.getWidth() + sideBgWidthOffset, viewport.getWorldHeight());
        bg.setPosition(0, 0);
        bg.addListener(ui);

        Image titleBg = new Image(skin.getDrawable("title_bg_s"));
        titleBg.setSize(menu.getWidth(), 78);
        titleBg.setPosition(0, menu.getHeight(), Align.topLeft);
        Label titleLabel = new Label(title, Ui.bigTitle);
        // The label is 4 px shorter than the bar and starts 4 px above the bar's bottom. With a
        // height of 1080, the bar starts at y 1002 and the label spans 1006 to 1080.
        titleLabel.setSize(menu.getWidth(), titleBg.getHeight() - 4);
        titleLabel.setPosition(0, titleBg.getY() + 4);
        titleLabel.setAlignment(Align.center);
        menu.addActor(bg);
        menu.addActor(titleBg);
        menu.addActor(titleLabel);
        return titleLabel;
    }
}
