/*
 * Runs a loaded factory game as a screen: it owns the current WorldData and a fixed list of helper
 * objects (the utils array) that all share that data and receive setData, postLoad, update and
 * saveData calls in the same list order. render drives a fixed-step loop that calls update, which
 * advances gameTime, ticks every helper, applies power usage and triggers periodic autosaves. New,
 * loaded and saved games all pass through FileLoader, whose completion callbacks land back in this
 * class and resume the world by setting running again. The money helpers change data.money
 * directly and push each new balance to the UI overlay.
 */
package com.belnenex.factorycontrolinc.world;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.TimeUtils;
import com.belnenex.factorycontrolinc.handlers.Handler;
import com.belnenex.factorycontrolinc.screens.ScreenX;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;
import com.belnenex.factorycontrolinc.world.data.WorldData;
import com.belnenex.factorycontrolinc.world.data.arrays.BlockArray;
import com.belnenex.factorycontrolinc.world.entities.items.ItemType;
import com.belnenex.factorycontrolinc.world.helper.AreaHandler;
import com.belnenex.factorycontrolinc.world.helper.BankHandler;
import com.belnenex.factorycontrolinc.world.helper.Builder;
import com.belnenex.factorycontrolinc.world.helper.EditModeBuilder;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.helper.PowerHandler;
import com.belnenex.factorycontrolinc.world.helper.RewardHandler;
import com.belnenex.factorycontrolinc.world.helper.ShopHandler;
import com.belnenex.factorycontrolinc.world.helper.StorageHandler;
import com.belnenex.factorycontrolinc.world.helper.TradingHandler;
import com.belnenex.factorycontrolinc.world.helper.WorldDataHandler;
import com.belnenex.factorycontrolinc.world.input.ControlInputListener;
import com.belnenex.factorycontrolinc.world.input.InputHandler;
import com.belnenex.factorycontrolinc.world.render.GameCamera;
import com.belnenex.factorycontrolinc.world.render.GameRenderer;
import com.belnenex.factorycontrolinc.world.render.LightRenderer;
import com.belnenex.factorycontrolinc.world.research.ResearchHandler;
import com.belnenex.factorycontrolinc.world.ui.TutorialUi;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.ui.popups.TaskEndUi;
import com.belnenex.factorycontrolinc.world.values.DifficultiesValues;

import java.util.Arrays;

/**
 * Implements the load/save callbacks itself, so passing this to FileLoader makes the load and save
 * results come back here.
 */
public final class GameWorld extends ScreenX implements FileLoader.DataLoadHandler {
    /**
     * Save codes travel through saveGame as autoSaveMsg and come back to gameDataSaved: code 1
     * ends the game with the score screen, code 2 shows an ad, and any other value only resumes
     * play.
     */
    public static final int gameEndSaveCode = 1;
    public static final int showAdsAfterSave = 2;

    public WorldData data;
    public boolean running = false;
    /**
     * Number of fixed steps per world update. Both 0 and 1 update on every step, while 3 updates
     * on every third step, so a larger value runs the world slower.
     */
    public int gameSpeed = 0;

    public TextureAtlas atlas;
    public boolean loaded, tutorialOn;
    public boolean showFps;
    /**
     * frameCount and upsCounter collect frames drawn and world updates over one second of the FPS
     * timer. frameCt counts the fixed steps skipped since the last update.
     */
    private int frameCount, upsCounter;
    private float updateTimer, timer;
    private int frameCt;

    public BankHandler bank;
    public RewardHandler rewardHandler;
    public final StorageHandler storageHandler;
    public ResearchHandler researchHandler;
    public ShopHandler shopHandler;
    public WorldDataHandler dataHandler;
    public TradingHandler tradingHandler;
    public AreaHandler areaHandler;
    public PowerHandler powerHandler;

    public GameRenderer renderer;
    public LightRenderer lightRenderer;
    public Builder builder;
    public InputHandler inputHandler;
    public ControlInputListener controlInputListener;
    public GameCamera gameCamera;
    public EditModeBuilder editModeBuilder;
    public UiHandler ui;

    public final InputMultiplexer inputMultiplexer;
    /**
     * The order helpers are added here is the order of every update, saveData, setData and
     * postLoad pass.
     */
    public final Array<GameUtils> utils;
    public final ShaderProgram noColorShader;

    public GameWorld(Handler handler) {
        super(handler);
        atlas = handler.assets.get("atlas/game_src.atlas");
        // Registers the game atlas texture in batch slot 0 and gives the batch its shape regions,
        // before any helper that draws is built.
        handler.batch.addTexture(atlas.getTextures().first(), 0);
        handler.batch.setShapeRegion(atlas.findRegion("white"), atlas.findRegion("selection_extender_icon"));

        bank = new BankHandler(this);
        rewardHandler = new RewardHandler(this);
        storageHandler = new StorageHandler(this);
        researchHandler = new ResearchHandler(this);
        shopHandler = new ShopHandler(this);
        dataHandler = new WorldDataHandler(this);
        tradingHandler = new TradingHandler(this);
        areaHandler = new AreaHandler(this);
        powerHandler = new PowerHandler(this);

        renderer = new GameRenderer(this);
        lightRenderer = new LightRenderer(this);
        builder = new Builder(this);
        inputHandler = new InputHandler(this);
        controlInputListener = new ControlInputListener(this);
        // Touch and control events from the listener are forwarded to the input handler.
        controlInputListener.setListener(inputHandler);
        gameCamera = new GameCamera(this);
        editModeBuilder = new EditModeBuilder(this);
        ui = new UiHandler(this);

        inputMultiplexer = new InputMultiplexer();
        // put ui processor as first so it can eat the event before camera controller
        inputMultiplexer.addProcessor(ui.stage);
        // The multiplexer is only made the active input processor later, when world data is set or
        // an already loaded game is resumed.
        inputMultiplexer.addProcessor(controlInputListener.multiplexer);

        // Initial capacity is 16, and 15 helpers are added below.
        utils = new Array<>(16);
        utils.add(powerHandler, bank, dataHandler, storageHandler);
        utils.add(researchHandler, shopHandler, tradingHandler, areaHandler);
        utils.add(rewardHandler, gameCamera, renderer, lightRenderer);
        utils.add(inputHandler, builder);
        utils.add(ui);

        inputHandler.loaded();

        noColorShader = handler.assets.get("noColorShader");
    }

    public void postLoad(){
        for (GameUtils util : utils) util.postLoad();
    }

    public void update() {
        // Each call advances gameTime by one, so every 60th call is a second tick. At one update
        // per 0.0167 s step this is about one real second.
        data.gameTime++;
        boolean isSecondTick = data.gameTime%60 == 0;

        for (int i = 0; i < utils.size; i++) {
            utils.get(i).update(isSecondTick);
        }

        // Runs after every helper has updated for this tick, so it sees their new state.
        powerHandler.updatePowerUsage(isSecondTick);

        if (isSecondTick) {
            // auto save every 21600 updates
            if (data.gameTime%21600 == 0 && !tutorialOn) {
                // saveGame pauses the world; it starts again only when gameDataSaved is called.
                saveGame(0, this, handler.showAds ? showAdsAfterSave:0);
                handler.screens.mainMenu.checkRatingDisplay(ui.stage);
            }
        }
    }

    @Override
    public void render(float delta) {
        // Caps one frame's contribution at 0.033 s. Each render call uses at most one 0.0167 s
        // step, so world updates can never exceed the frame rate.
        delta = delta > 0.033f ? 0.033f: delta;
        updateTimer += delta;

        if (updateTimer >= 0.0167f) {
            updateTimer -= 0.0167f;

            // The step is used up even while paused, so no backlog builds up to replay when play
            // resumes.
            if (running) {
                frameCt++;
                if (frameCt >= gameSpeed) {
                    update();
                    upsCounter++;
                    frameCt = 0;
                }
            }
        }

        ui.act();

        ScreenUtils.clear(0.2f, 0.2f, 0.2f, 1);
        if (loaded) renderer.render();

        // Puts the batch back into standard alpha blending after world rendering, so the UI is
        // drawn with its own settings.
        handler.batch.setBatchMode(false, 0);
        handler.batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        handler.batch.enableBlending();
        ui.draw();

        if (showFps) {
            // upsCounter grows in every render, but it is cleared only here. Subtracting 1 instead
            // of zeroing keeps the leftover fraction of a second.
            timer += delta;
            frameCount++;

            if (timer >= 1) {
                if (loaded) ui.overlay.setFps(frameCount, upsCounter);

                timer -= 1;
                frameCount = 0;
                upsCounter = 0;
            }
        }
    }

    private void reset() {
        editModeBuilder.reset();
        ui.reset();
    }

    public void setGameRunning(boolean running) {
        this.running = running;
        // Resuming rechecks the light buffer size, in case the screen changed while paused.
        if (running) lightRenderer.revalidateFboSize();
    }

    public void createNewGame(String gameName, int difficultyLevel) {
        // Clears the old world first so no helper or render pass uses it while the new data is
        // being built.
        reset();

        loaded = false;
        this.data = null;
        running = false;

        WorldData data = new WorldData();
        data.id = handler.savedGameList.getNextId();
        // The id and the current millisecond make the file name unique, for example id 5 gives
        // "ss_5_" followed by the timestamp.
        data.fileName = "ss_" + data.id + "_" + TimeUtils.millis();
        data.gameName = gameName;
        data.difficultyLevel = difficultyLevel;
        // Rows and columns come from the same table entry, so a new map starts square.
        data.column = DifficultiesValues.startingMapArea[difficultyLevel];
        data.row = DifficultiesValues.startingMapArea[difficultyLevel];
        data.storageData.supplyCapacity = DifficultiesValues.supplyCapacity[difficultyLevel];
        data.storageData.storageCapacity = DifficultiesValues.storageInitialCapacity[difficultyLevel];
        data.tradingData.playerItemOrderChance = 100;
        data.blocks = new BlockArray();
        data.uiSelectedBuildings = new int[ItemHandler.buildings.size];
        data.rcData.researchesDoneIndex = new int[0];
        data.tradingData.companies = tradingHandler.generateCompanyDataList(gameName, data.difficultyLevel);
        // The top rank starts at the number of generated companies, which is the lowest position.
        data.tradingData.topRank = data.tradingData.companies.length;
        ItemHandler.getDefaultDataMap(data);
        data.rewardsData = new Array<>(4);
        data.money = DifficultiesValues.startMoney[difficultyLevel];

        gameCamera.setStartCameraPosition(data);

        setWorldData(data);

        // Stocking items has to wait until setWorldData has pointed ItemHandler at the new data.
        // The save that follows uses indicator 1 and sends no follow-up code.
        ItemHandler.storeItem(2, 1000);
        ItemHandler.storeItem(1, 1000);

        saveGame(1, this, 0);
    }

    public void loadSavedGame(String fileName) {
        // If the requested file is already in memory, play resumes without reading it again.
        if (data != null && data.fileName != null && data.fileName.equals(fileName)) {
            // trying to load game that is already loaded
            loaded = true;
            running = true;
            ui.pauseMenu.hideExitBg();
            lightRenderer.revalidateFboSize();
            Gdx.input.setInputProcessor(inputMultiplexer);
        } else {
            data = null;
            reset();

            loaded = false;
            running = false;

            // Completion comes back through gameDataLoaded or failedToLoad, and the loading
            // indicator stays up until then.
            data = FileLoader.loadData(fileName, WorldData.class, this, 0, 1000, false);
            ui.showSavingLoading(true, 2);
        }
    }

    /**
     * Save currently loaded game
     * @param indicatorState code passed to the saving indicator
     * @param handler data save completion callback
     * @param autoSaveMsg code passed back to the handler when saved
     */
    public void saveGame(int indicatorState, FileLoader.DataLoadHandler handler, int autoSaveMsg) {
        running = false;
        ui.showSavingLoading(true, indicatorState);

        // Takes a local copy of the reference, because the parameter named handler hides the
        // screen's handler field, which is used as this.handler below.
        WorldData data = this.data;
        // Each helper writes its live state into data before anything is written to disk.
        for (GameUtils util : utils) util.saveData();

        // The game list entry is saved without a callback, so only the world file save reports
        // back.
        FileLoader.saveFile(this.handler.savedGameList.updateGameData(data),
                "gamelist", null, 0, 0);
        FileLoader.saveFile(data, data.fileName, handler, 1000, autoSaveMsg);
    }

    private void setWorldData(WorldData data) {
        this.data = data;
        // ItemHandler's static data is set before the helpers, so they can use ItemHandler during
        // their own setData.
        ItemHandler.setData(data);
        for (GameUtils util : utils) util.setData(data);

        gameCamera.viewport.apply();

        // Nothing in this class clears the "first_time" preference, so the tutorial starts on each
        // world set while it stays true.
        boolean firstTime = handler.preferences.getBoolean("first_time", true);
        if (firstTime) startTutorial();
        else if (handler.showAds) handler.platformCallListener.loadAd();

        Gdx.input.setInputProcessor(inputMultiplexer);
        loaded = true;
        running = true;
    }

    /**
     * Cheat to unlock all buildings and items
     */
    public void unlockAll() {
        for (int i = 0; i < data.itemsData.size; i++) {
            data.itemsData.get(i).unlocked = true;
        }
        for (int i = 0; i < data.buildingData.size; i++) {
            Arrays.fill(data.buildingData.get(i).unlocked, true);
        }
        data.showMapExpandBtn = true;
        data.tradingData.available = true;
        data.money = 40000000;

        for (int i = 0; i < ItemHandler.items.size; i++) {
            ItemType item = ItemHandler.items.getValueAt(i);

            if (!item.producible) {
                item.data.storedUnit = 30000;
                item.data.totalCount = 30000;
            }
            else item.data.storedUnit = 0;
        }
    }

    private void startTutorial() {
        tutorialOn = true;

        // The tutorial UI is built on first use and kept for later runs.
        if (ui.tutorialUi == null) ui.tutorialUi = new TutorialUi(this, ui);
        ui.tutorialUi.show();
    }

    @Override
    public void gameDataLoaded(int loadCode) {
        this.ui.showSavingLoading(false, 0);
        // Uses the data field that loadSavedGame assigned from FileLoader.loadData.
        setWorldData(data);
    }

    @Override
    public void failedToLoad(int loadCode) {
        data = null;
        // Drops the partly loaded data and returns to the main menu.
        handler.setScreen(handler.screens.mainMenu);
    }

    @Override
    public void gameDataSaved(int saveCode) {
        ui.showSavingLoading(false, 0);
        // Clears the pause that saveGame set, before any end-game or ad action.
        running = true;

        if (saveCode == GameWorld.gameEndSaveCode) {
            finalTaskCompleted();
        } else if (saveCode == GameWorld.showAdsAfterSave) {
            handler.platformCallListener.showAd();
        }
    }

    @Override
    public void show() {
        // Input is turned off while the screen shows and turned back on once a world is set or
        // resumed.
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void screenSizeChanged(int width, int height) {
        ui.resize(width, height);

        // Before any world data exists, only the UI is resized.
        if (data != null) {
            lightRenderer.revalidateFboSize();
            gameCamera.resize(width, height);
        }
    }

    // Money management

    /**
     * Forcefully collect money, this will collect maximum money possible
     * Ex. if money available in bank is 10 but wanted amount is 20, 10 is returned
     * @param wantedAmount Amount of incoming money if enough money is available
     * @return Current incoming money
     */
    public int collectMoney(int wantedAmount) {
        if (wantedAmount <= 0) return 0;

        int incomingMoney = Math.min(wantedAmount, data.money);
        if (incomingMoney <= 0) return 0;

        data.money -= incomingMoney;
        ui.overlay.setMoneyCount(data.money);

        return incomingMoney;
    }

    /**
     * Get money from bank if enough balance is available
     * @param amount Money amount to collect
     * @param showAddOn Show money add on in money bar
     * @return true if money is available and collected, false if could not collect this much money
     */
    public boolean getMoney(int amount, boolean showAddOn) {
        // A negative amount is treated as 0, so this check fails only when the balance itself is
        // below zero.
        if (amount < 0) amount = 0;
        if (!hasMoney(amount, false)) return false;

        data.money -= amount;
        ui.overlay.setMoneyCount(data.money);
        if (showAddOn) ui.overlay.showMoneyAddOn(-amount);
        return true;
    }

    /**
     * Check if amount is in the bank
     * @param amount Money amount to check
     * @param showAlert Show alert if not enough balance
     * @return true if enough money is available
     */
    public boolean hasMoney(int amount, boolean showAlert) {
        boolean val = data.money >= amount;
        if (showAlert && !val) ui.overlay.alertMoneyLimit(amount);
        return val;
    }

    /**
     * Add money to bank and update users
     * @param amount Amount to add
     * @param showAddOn Show money add on in ui or not
     */
    public void addMoney(int amount, boolean showAddOn) {
        data.money += amount;
        ui.overlay.setMoneyCount(data.money);
        if (showAddOn) ui.overlay.showMoneyAddOn(amount);
    }

    /**
     * Reduce money from bank and update users
     * @param amount Amount to reduce
     * @param showAddOn Show money add on in ui or not
     */
    public void reduceMoney(int amount, boolean showAddOn) {
        data.money -= amount;
        ui.overlay.setMoneyCount(data.money);
        if (showAddOn) ui.overlay.showMoneyAddOn(-amount);
    }

    // -------------

    /**
     * Final task completed, record the score and show the task end UI
     */
    public void finalTaskCompleted() {
        int totalMatCount = 0;
        int totalProductCount = 0;
        int totalSoldProductCount = 0;

        for (int i = 0; i < ItemHandler.items.size; i++) {
            ItemType item = ItemHandler.items.getValueAt(i);
            if (item.producible) {
                totalProductCount += item.data.totalCount;
                totalSoldProductCount += item.data.soldUnit;
            }
            else totalMatCount += item.data.totalCount;
        }

        if (ui.taskEndUi == null) ui.taskEndUi = new TaskEndUi(this, ui);

        int rank = handler.highScoreList.addScore(data.difficultyLevel, data.gameName, data.gameTime,
                totalMatCount, totalProductCount, totalSoldProductCount);

        // When the score makes the list, the high score screen's level is set to -1.
        if (rank > 0) {
            handler.screens.mainMenu.highScoreUI.currentDifficultyLevel = -1;
        }

        // For example, with a table value of 1000 and 400 left on the final task timer, the
        // completion time is 600.
        int completionTime = DifficultiesValues.finalTaskTime[data.difficultyLevel] - data.tradingData.finalTaskTimer;

        ui.taskEndUi.set(rank, completionTime, data.gameTime, totalMatCount, totalProductCount, totalSoldProductCount);
    }
}
