/*
 * Reports the result of a remove-ads purchase or restore back into the game. It hides the main
 * menu's loading screen and turns ads off only on success. It then writes a result message into
 * the shared Ui.sb buffer, clearing it to length 0 first, and shows it in the game world's confirm
 * dialog. Restores show on the settings stage, and purchases or a null settings stage fall back to
 * the menu stage.
 */
package com.belnenex.factorycontrolinc.handlers;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.belnenex.factorycontrolinc.utils.StringBuilderX;
import com.belnenex.factorycontrolinc.utils.Ui;

public class AppCallBackHandler{

    private final Handler handler;

    public AppCallBackHandler(Handler handler){
        this.handler = handler;
    }

    public void purchaseState(boolean success,String failError, boolean restorePurchase){
        handler.screens.mainMenu.loadingScreen.hide();
        // Any failure leaves ads on, because the flag is the negation of success and setShowAds
        // persists it.
        handler.setShowAds(!success);
        StringBuilderX sb = Ui.sb;
        sb.length = 0;
        if(success){
            sb.append(handler.local.get(restorePurchase ? "purRestored" : "purSuc")).append("\n").append(handler.local.get("purMSg"));

        }else{
            sb.append(restorePurchase ? "Failed To Restore!\n" : "Failed To Purchase!\n");
            if(failError!=null && failError.length()>0){
                sb.append(failError);

            }else{
                sb.append("Unknown Error.");
            }
        }
        Stage stage;
        if(restorePurchase){
            stage = handler.screens.mainMenu.settingUi.getStage();

        }else{
            stage = handler.menuStage;
        }
        if(stage==null){
            stage = handler.menuStage;
        }

        handler.screens.gameWorld.ui.confirmUi.showInfo(stage,null,sb,0);

    }
}
