/*
 * Holds the game's shared services and runs the staged startup. create must run first because it
 * builds the AssetsLoader. A splash screen then calls loadAssets each frame. It polls asset
 * loading, reads preferences, builds the skin, sound and stages, and starts a background thread
 * that localizes text, loads the saved-game and high-score lists and builds the screens. Each call
 * returns a progress fraction, until postLoad picks the first screen and -1 is returned. After
 * startup, the setters persist settings to preferences and update the UI that shows them.
 */
package com.belnenex.factorycontrolinc.handlers;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.belnenex.factorycontrolinc.GameLauncher;
import com.belnenex.factorycontrolinc.screens.PrivacyPolicyScreen;
import com.belnenex.factorycontrolinc.screens.SplashScreen;
import com.belnenex.factorycontrolinc.screens.data.HighScoreList;
import com.belnenex.factorycontrolinc.screens.data.SavedGameList;
import com.belnenex.factorycontrolinc.utils.Log;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.data.FileLoader;
import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;
import com.belnenex.factorycontrolinc.utils.ui.ColorX;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.research.Research;
import com.belnenex.factorycontrolinc.world.values.DifficultiesValues;

public class Handler implements FileLoader.DataLoadHandler{

    public static final String gameListFileName = "gamelist";

    public HighScoreList highScoreList;
    public final AppCallBackHandler appCallBackHandler;


    public Preferences preferences;
     public I18NBundle local;
    private AssetsLoader assetsLoader;
    public AssetManager assets;
    public CustomSpriteBatch batch;
    public Screens screens;
    public SavedGameList savedGameList;

    public GameLauncher launcher;
    public Skin skin;
    public Stage menuStage;
    public Stage gameUiStage;
    public ExtendViewport viewport;
    public SoundHandler sound;

    /**
     * Left safe inset converted from pixels to world units and scaled by 0.8; set in create.
     */
    public float leftSafeArea;
    public int langIndex;
    /**
     * Step of the loadAssets state machine. 0 is asset loading, 1 is setup, 2 waits for a language
     * choice, 3 builds stages, 4 starts the load thread and 5 waits for it. 6 to 9 are idle
     * frames, and 10 or more runs postLoad.
     */
    private int loadStat;
    /**
     * Set by the load thread once screens exist; polled by loadAssets in step 5.
     */
    public boolean loaded;
    /**
     * Written by the load thread and returned by loadAssets, so the splash bar moves from 0.84 to
     * 1 while the thread works.
     */
    public float progress;
    public boolean showFps;
    /** Whether ads should be shown. */
    public boolean showAds;
    public PlatformCallListener platformCallListener;
    public int playerId;

    public Handler(GameLauncher launcher, PlatformCallListener platformCallListener){
        this.launcher = launcher;
        this.platformCallListener = platformCallListener;
        appCallBackHandler = new AppCallBackHandler(this);
    }

    public void create(){
        batch = new CustomSpriteBatch(1000, 2);

        viewport = new ExtendViewport(1920,1080);
        viewport.update(Gdx.graphics.getWidth(),Gdx.graphics.getHeight(),true);
        Log.log(viewport.getWorldWidth()+" :: "+viewport.getWorldHeight());
        Log.log(Gdx.graphics.getSafeInsetLeft()+" :: "+Gdx.graphics.getSafeInsetRight());
        // Example: a left inset of 100 px on a 2400 px wide screen with world width 1920 gives 100
        // * 0.8 * 1920 / 2400 = 64 world units.
        leftSafeArea = (Gdx.graphics.getSafeInsetLeft() * 0.80f * viewport.getWorldWidth() / Gdx.graphics.getWidth());
        assetsLoader = new AssetsLoader();
        assets = assetsLoader.manager;


    }

    /**
     * Runs on the call that finds loadStat at 10 or more. It wires the platform listener with the
     * stored ads flag, whose default is on, and finishes screen setup. It then opens the privacy
     * policy screen while the firstOpen preference is missing or true, and the main menu
     * otherwise.
     */
    private void postLoad(){

        showAds = preferences.getBoolean(PrefsNames.showAds,true);
        platformCallListener.setCallListener(appCallBackHandler);
        platformCallListener.setup(showAds);

        screens.postLoad();
        if(preferences.getBoolean(PrefsNames.firstOpen,true)){
            setScreen(new PrivacyPolicyScreen(this));
        }else{
            setScreen(screens.mainMenu);
        }
        // Reapplies the value read in load so the fps counter and game world match it; no
        // preference write happens since the value is unchanged.
        setShowFps(showFps);

    }


    /**
     * Does the slower setup on a new thread so the splash screen keeps rendering. It reads
     * langIndex, preferences and the skin, so loadAssets steps 1 and 3 must have run. It reports
     * back only through progress and loaded.
     */
    void load(Handler handler){
        new Thread(()->{

            // A key missing from the bundle then throws instead of returning a placeholder text.
            I18NBundle.setExceptionOnMissingKey(true);
            local = I18NBundle.createBundle(Gdx.files.internal("i18n/Local"), LocalSupport.locales[langIndex]);

            DifficultiesValues.difficultyNames[0] = local.get("easy");
            DifficultiesValues.difficultyNames[1] = local.get("medium");
            DifficultiesValues.difficultyNames[2] = local.get("hard");
            ItemHandler.setLocal(local);
            Research.prepareResearches(local);
            TextFormat.setSeparator();
            progress = 0.86f;

            showFps = preferences.getBoolean(PrefsNames.showFps,false);
            progress = 0.88f;
            // This handler is passed as the data callback for the saved-game list; the high-score
            // list is loaded with no callback.
            savedGameList = FileLoader.loadData(gameListFileName, SavedGameList.class, handler, 0,0,false);

            highScoreList = FileLoader.loadData(HighScoreList.fileName, HighScoreList.class, null, 1,0,false);

            progress = 0.9f;

            // Screens reads fonts from the skin, so it must follow the skin creation in step 1.
            screens = new Screens(this);
            progress = 0.94f;
            screens.loadGameScreen();
            progress = 1f;
            loaded = true;

        }).start();



    }

    /**
     * Advances one startup step per call and returns progress in 0 to 1, or -1 once postLoad has
     * run. Step 0 repeats until the AssetManager finishes. Step 2 repeats until changeLanguage
     * moves loadStat to 3.
     */
    public float loadAssets(SplashScreen splashScreen){
        if(loadStat == 0){
            if(assetsLoader.manager.update()) {
                loadStat++;
                return 0.8f;
            }
            // Asset loading fills the first 80 percent of the bar; for example, manager progress
            // 0.5 reports 0.4.
            return assetsLoader.manager.getProgress()* 0.8f;

        }else if(loadStat == 1){
            preferences = Gdx.app.getPreferences("game");

            playerId = preferences.getInteger(PrefsNames.playerId,0);
            if(playerId==0){
                // Joins two random numbers of 2 to 4 digits as decimal text; for example, 123 and
                // 4567 give 1234567. The smallest result is 9999 (99 then 99) and the largest is
                // 99999999, which fits in an int and is never 0.
                playerId = Integer.parseInt("" + MathUtils.random(99, 9999) + MathUtils.random(99, 9999));
                preferences.putInteger(PrefsNames.playerId,playerId).flush();
            }
            // -1 when no language has been chosen yet
            langIndex = LocalSupport.getIndex(preferences.getString(PrefsNames.languageName,null));

            skin = new Skin(Gdx.files.internal("skins/game_ui.json"), assets.get(AssetsLoader.gameUi, TextureAtlas.class));

            BitmapFont.BitmapFontData fontData = skin.getFont("font_shadow").getData();
            // Adds one unit of advance to each listed glyph of the shadow font, skipping
            // characters the font lacks.
            for(char c : TextFormat.fontChars){
                BitmapFont.Glyph g = fontData.getGlyph(c);
                if(g!=null) {
                    g.xadvance++;
                }
            }

            ColorX.setColor();
            Ui.set(skin);
            sound = new SoundHandler(this);
            // With no stored language the splash screen shows a picker and loading parks in step
            // 2; otherwise it goes straight to step 3.
            if(langIndex == -1){
                splashScreen.showLanguageSelect();
                loadStat = 2;
            }else{
                loadStat = 3;
            }
        }else if(loadStat == 2){
            return 0.8f;

        }else if(loadStat == 3){
            // Both stages share the one viewport and batch.
            menuStage = new Stage(viewport, batch);
            menuStage.setActionsRequestRendering(false);
            gameUiStage = new Stage(viewport, batch);

            gameUiStage.setActionsRequestRendering(false);
            Gdx.gl.glLineWidth(3);

            loadStat++;
            return 0.82f;
        }else if(loadStat == 4){
            // Starts the background load exactly once, since loadStat moves past 4 on the same
            // call.
            progress = 0.84f;
            load(this);
            loadStat++;

            return progress;
        }else if(loadStat == 5){
            if(loaded){
                loadStat++;

            }
            return progress;
        }else if(loadStat < 10){
            loadStat++;
            return progress;

        }else {
            postLoad();
            return -1;
        }
        // Reached only after step 1, which has no return of its own.
        return 0.8f;

    }

    public void setScreen(Screen screen){
        launcher.setScreen(screen);
    }

    @Override
    public void gameDataLoaded(int fileIndex){
        Log.log("loaded");
    }

    @Override
    public void gameDataSaved(int fileIndex){

    }

    @Override
    public void failedToLoad(int fileIndex){
        Log.log("failed...");

    }

    /**
     * Removes the saved game at index, which must be valid for the list. If that save is the one
     * loaded in the game world, it clears the world data and hides the continue button. Otherwise
     * the button shows only while saves remain. It then deletes the save file and rewrites the
     * game list file.
     */
    public void deleteGame(int index){
        SavedGameList.SavedGameInfo sv = savedGameList.games.removeIndex(index);
        if(screens.gameWorld.data!=null && screens.gameWorld.data.id == sv.id){
            screens.gameWorld.data = null;
            screens.mainMenu.menuUi.showContinueButton(false);
        }else{
            screens.mainMenu.menuUi.showContinueButton(savedGameList.games.size>0);

        }

        FileLoader.deleteFile(sv.fileName);
        FileLoader.saveFile(savedGameList,gameListFileName,this,0,0);
    }

    /**
     * Writes the preference only when the value changes, but always updates the fps counter and
     * the game world, so screens must already exist.
     */
    public void setShowFps(boolean showFps){
        if(this.showFps!=showFps){
            preferences.putBoolean(PrefsNames.showFps,showFps).flush();
        }
        this.showFps = showFps;
        screens.gameWorld.ui.overlay.fpsCounter.setVisible(showFps);
        screens.gameWorld.showFps = showFps;
    }

    /**
     * Unlike setShowFps, this persists on every call, and the menu UI must already exist.
     */
    public void setShowAds(boolean showAds){
        this.showAds = showAds;
        preferences.putBoolean(PrefsNames.showAds,showAds).flush();
        screens.mainMenu.menuUi.updateShowAds(showAds);
    }

    /**
     * Always resets loadStat to 3, so a splash screen parked in step 2 resumes even when the
     * chosen language is the current one. The new index is stored, and it takes effect whenever
     * load next builds the bundle.
     */
    public void changeLanguage(int language){
        loadStat = 3;
        if(langIndex==language){
            return;
        }
        langIndex = language;
        preferences.putString(PrefsNames.languageName,LocalSupport.languages[langIndex]).flush();

    }
    /**
     * On desktop it only tells a non-null listener the request was cancelled. Otherwise it POSTs
     * to the report endpoint with a 6 second timeout. msg is appended raw after the player_id and
     * type pairs, so the caller supplies any further key=value pairs in it.
     */
    public void submitReportToServer(Net.HttpResponseListener httpResponseListener,int type, String msg){

        if(Gdx.app.getType() == Application.ApplicationType.Desktop){
            if(httpResponseListener!=null) {
                httpResponseListener.cancelled();
            }
            return;
        }

        Net.HttpRequest httpRequest = new Net.HttpRequest("POST");

        httpRequest.setUrl("https://reports.example/game/submit_report.php");

        httpRequest.setTimeOut(6000);
        httpRequest.setHeader("User-AGent", "LibGDX");

        httpRequest.setFollowRedirects(true);
        String content =  "player_id="+playerId+"&type="+type+"&";
        content += msg;
        httpRequest.setContent(content);


        Gdx.net.sendHttpRequest(httpRequest, httpResponseListener);


    }
}
