/*
 * Main menu screen that draws the handler's shared menuStage, on which the background and each UI
 * panel built in the constructor attach themselves. show routes input to the stage and checks
 * whether the rating prompt is due. The prompt schedule lives in the preferences key
 * next_rating_time: the first check only schedules it 48 hours ahead, and once due a yes/no dialog
 * with id 1 appears. Yes leads to a second dialog with id 2 naming the store, and yes there opens
 * the store page and pushes the next prompt 15 days out. A no at either step reschedules 48 hours
 * ahead and shows the rate button.
 */
package com.belnenex.factorycontrolinc.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.TimeUtils;
import com.belnenex.factorycontrolinc.handlers.Handler;
import com.belnenex.factorycontrolinc.screens.ui.HighScoreUI;
import com.belnenex.factorycontrolinc.screens.ui.LoadGameUi;
import com.belnenex.factorycontrolinc.screens.ui.LoadingScreen;
import com.belnenex.factorycontrolinc.screens.ui.MainMenuUi;
import com.belnenex.factorycontrolinc.screens.ui.SettingUi;
import com.belnenex.factorycontrolinc.utils.Log;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.world.ui.popups.ConfirmUi;

public class MainMenu extends ScreenAdapter implements ConfirmUi.ConfirmUiListener {
    private Stage ratingStage;
    public Handler handler;
    public Stage stage;
    public Skin skin;
    public MainMenuUi menuUi;
    public HighScoreUI highScoreUI;
    public LoadGameUi loadGameUi;
    public final SettingUi settingUi;
    public LoadingScreen loadingScreen;


    public MainMenu(Handler handler) {
        this.handler = handler;
        stage = handler.menuStage;
        skin = handler.skin;
        // Created before the UI panels so its actors are added to the stage first and draw beneath
        // them.
        new MenuBackGround(this); // background added to stage
        menuUi = new MainMenuUi(this);
        highScoreUI = new HighScoreUI(this);
        loadGameUi = new LoadGameUi(this);
        settingUi = new SettingUi(this);
        loadingScreen = new LoadingScreen(this);
    }


    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0.2f, 0.2f, 0.2f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act();
        stage.draw();
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(stage);
        menuUi.show();
        checkRatingDisplay(stage);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Passing true recentres the camera on the new world size.
        handler.viewport.update(width, height, true);
    }


    public void checkRatingDisplay(Stage stage) {
        long millis = TimeUtils.millis();
        // 48 h × 3,600,000 ms per hour = 172,800,000 ms.
        long milliForNxt48Hrs = 172800000L; // 48 hrs
        long nextRatingTime = handler.preferences.getLong("next_rating_time", 0);
        // 0 is the default for a missing key, meaning no prompt has been scheduled yet; this first
        // pass only sets the time and shows nothing.
        if (nextRatingTime == 0) {
            handler.preferences.putLong("next_rating_time", millis + milliForNxt48Hrs).flush();
        } else if (nextRatingTime <= millis) {
            // Kept so confirmUiResult, which has no stage argument, can open the second dialog on
            // the same stage.
            this.ratingStage = stage;
            handler.screens.gameWorld.ui.confirmUi.showYesNo(stage, this, handler.local.get("askRate"), 1);
        }
    }


    public void openRatingLink() {
        long millis = TimeUtils.millis();
        // 15 days × 86,400,000 ms per day = 1,296,000,000 ms.
        long milliForNxt15Days = 1296000000L; // 15 days
        handler.preferences.putLong("next_rating_time", millis + milliForNxt15Days).
                putBoolean("show_rate_btn", false).flush();
        String link;
        // iOS devices get the App Store review page; every other platform gets the Play Store
        // page.
        if (Gdx.app.getType() == Application.ApplicationType.iOS)
            link = "https://apps.apple.com/us/app/idYOUR_APP_ID?action=write-review";
        else link = "https://play.google.com/store/apps/details?id=YOUR_PACKAGE_NAME";

        Gdx.net.openURI(link);
        menuUi.showRateBtn(false);
    }

    @Override
    public void confirmUiResult(boolean res, int id) {
        if (res) {
            switch (id) {
                case 1:
                    handler.screens.gameWorld.ui.confirmUi.showYesNo(ratingStage, this, Ui.sb.clearAppend(
                            handler.local.format("rateOnStore",
                                    Gdx.app.getType() == Application.ApplicationType.iOS ? "App Store" : "Play Store")), 2);
                    break;
                case 2:
                    openRatingLink();
                    break;
            }
        } else {
            // Declining either dialog, whatever its id, lands here.
            long millis = TimeUtils.millis();
            long milliForNxt48Hrs = 172800000L; // 48 hrs
            handler.preferences.putLong("next_rating_time", millis + milliForNxt48Hrs).
                    putBoolean("show_rate_btn", false).flush();
            Log.log("cancelled");
            menuUi.showRateBtn(true);
        }
    }

    @Override
    public void confirmUiClosed(int id) {
    }
}
