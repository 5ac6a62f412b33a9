/*
 * Builds and runs the end-of-task popup: a dimmed full-screen backdrop, a centered panel with a
 * title and a status line, six rows of yellow captions beside value labels, and CONTINUE and EXIT
 * buttons. prepare creates the actors once. set writes the stats and the rank into the value
 * labels and then calls show. Each clickable actor's name is a number that clicked parses and
 * passes to processAction. CONTINUE only removes the popup, while EXIT also switches the screen to
 * the main menu.
 */
package com.belnenex.factorycontrolinc.world.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;

public class TaskEndUi extends UIX {

    /**
     * Index 0 is the fallback, because set turns any rank outside 1..5 into 0.
     */
    private static final String[] rankName = {"No Rank", "1st", "2nd", "3rd", "4th", "5th"};
    /**
     * These indices become actor names and are parsed back in clicked, so they must stay numeric
     * and must not be 0, which marks the backdrop.
     */
    private static final int continueIndex = 1;
    private static final int exitIndex = 2;

    private Image visibleBg;
    private Label taskTimeLbl, playTimeLbl, importLbl, produceLbl, sellLbl, highScoreLbl;

    public TaskEndUi(GameWorld world, UiHandler h) {
        super(world, h);
    }

    @Override
    public void prepare() {
        groupEx = new GroupEx();

        visibleBg = new Image(skin.getDrawable("black"));
        // Naming the backdrop "0" lets its clicks parse to index 0, which clicked ignores, so
        // tapping outside the panel neither closes it nor plays a sound.
        visibleBg.setName("0");
        visibleBg.addListener(this);

        Image bg = new Image(skin.getDrawable("popup_bg"));
        bg.setSize(800, 750);
        bg.setPosition(viewport.getWorldWidth() / 2f, viewport.getWorldHeight() / 2f, Align.center);

        // For example, a 1920 px wide viewport puts the 800 px panel at x 560, which gives a
        // centerX of 960.
        float centerX = bg.getX() + bg.getWidth() / 2f;

        // title
        Label lbl = new Label("FINAL TASK", ui.titleStyle);
        lbl.setSize(bg.getWidth(), 50);
        lbl.setPosition(bg.getX(), bg.getTop() - 73);
        lbl.setAlignment(Align.center);
        lbl.setTouchable(Touchable.disabled);
        lbl.setFontScale(1.1f);

        Label status = new Label("COMPLETED\nSUCCESSFULLY", ui.titleStyle);
        status.setSize(bg.getWidth(), 150);
        status.setFontScale(1.2f);
        status.setColor(Color.GREEN);
        status.setAlignment(Align.center, Align.center);
        status.setPosition(centerX, bg.getTop() - 76, Align.top);

        Image bar = new Image(skin.getDrawable("shadow_bottom"));
        bar.setSize(bg.getWidth() - 36, 4);
        bar.setPosition(bg.getX() + 18, status.getY());

        groupEx.addActor(visibleBg);
        groupEx.addActor(bg);
        groupEx.addActor(lbl);
        groupEx.addActor(status);
        groupEx.addActor(bar);

        String[] s = {
                "Task Time :",
                "Play Time :",
                "Total Import :",
                "Items Produced :",
                "Items Sold :",
                "High Score :"
        };
        Label[] t = new Label[6];
        // With w = 400, captions span from centerX-394 to centerX+6 and are right-aligned, while
        // values start at centerX+21, which leaves a 15 px gap at the center.
        float w = bg.getWidth() / 2;
        float y = bar.getY();
        float x1 = centerX - w + 6;
        float x2 = x1 + w + 15;

        for (int i = 0; i < 6; i++) {
            // Each row takes 60 px for the text and 4 px for its divider, so the six rows reach
            // 384 px below the first bar.
            y -= 60;

            Label l1 = new Label(s[i], ui.defaultStyle);
            l1.setSize(w, 60);
            l1.setPosition(x1, y);
            l1.setAlignment(Align.right);
            l1.setColor(Color.YELLOW);

            Label l2 = new Label("", ui.defaultStyle);
            l2.setSize(w, 60);
            l2.setPosition(x2, y);
            l2.setAlignment(Align.left);

            y -= 4;
            // bar is reassigned on every pass, so after the loop it holds the last divider, which
            // places the buttons.
            bar = new Image(skin.getDrawable("shadow_bottom"));
            bar.setSize(bg.getWidth() - 36, 4);
            bar.setPosition(bg.getX() + 18, y);

            groupEx.addActor(l1);
            groupEx.addActor(l2);
            groupEx.addActor(bar);

            // Only the value labels are kept, in the same order as the captions in s, and the
            // fields below are mapped by that index.
            t[i] = l2;
        }

        // label
        taskTimeLbl = t[0];
        playTimeLbl = t[1];
        importLbl = t[2];
        produceLbl = t[3];
        sellLbl = t[4];
        highScoreLbl = t[5];

        // bottom
        TextButton btn1, btn2;
        btn1 = new TextButton("CONTINUE", skin);
        btn1.setName("" + continueIndex);
        btn1.setSize((bg.getWidth() / 2) - 60, 100);
        // The buttons' facing edges sit 20 px on either side of centerX, so the pair is centered
        // 20 px below the last divider.
        btn1.setPosition(centerX - 20, bar.getY() - 20, Align.topRight);
        btn1.addListener(this);

        btn2 = new TextButton("EXIT", skin);
        btn2.setName("" + exitIndex);
        btn2.setSize(btn1.getWidth(), btn1.getHeight());
        btn2.setPosition(centerX + 20, btn1.getY());
        btn2.addListener(this);

        groupEx.addActor(btn1);
        groupEx.addActor(btn2);

        GroupEx.refactorTouchable(groupEx);
    }

    @Override
    public void clicked(InputEvent e, float x, float y) {
        // After one handled click, clickable stays false until show runs again, so repeated taps
        // do nothing.
        if (!clickable) return;

        int index = Integer.parseInt(e.getListenerActor().getName());
        if (index == 0) return;

        clickable = false;
        sound.click();
        processAction(index);
    }

    @Override
    public void processAction(int index) {
        switch (index) {
            case continueIndex:
                hide(0);
                break;
            case exitIndex:
                hide(0);
                world.handler.setScreen(world.handler.screens.mainMenu);
                break;
        }
    }

    @Override
    public void show() {
        clickable = true;
        // The backdrop is resized to the current world size each time the popup opens, and
        // clearing its actions stops an earlier fade from stacking on the new one that goes from
        // alpha 0 to 0.8 over one second.
        ui.stage.addActor(groupEx);

        visibleBg.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        visibleBg.getColor().a = 0;

        visibleBg.clearActions();
        visibleBg.addAction(Actions.alpha(0.8f, 1f));
    }

    @Override
    public void hide(int index) {
        groupEx.remove();
    }

    @Override
    public void reset() {
        groupEx.remove();
    }

    /**
     * prepare must run first because it creates these labels, and calling set also displays the
     * popup.
     */
    public void set(int rank, int taskTime, int playTime, int totalImport, int totalProduce, int totalSell) {
        taskTimeLbl.setText(TextFormat.formatTime(taskTime, false));
        playTimeLbl.setText(TextFormat.getTime(playTime));
        importLbl.setText(TextFormat.addComa(totalImport));
        produceLbl.setText(TextFormat.addComa(totalProduce));
        sellLbl.setText(TextFormat.addComa(totalSell));

        // For example, a rank of 7 or -1 shows "No Rank" in red, while 1 to 5 shows the ordinal in
        // green.
        if (rank < 0 || rank > 5) rank = 0;

        highScoreLbl.setText(rankName[rank]);
        highScoreLbl.setColor(rank == 0 ? Color.RED : Color.GREEN);

        show();
    }
}
