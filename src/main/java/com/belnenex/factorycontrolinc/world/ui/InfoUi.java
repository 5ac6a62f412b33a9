/*
 * Shows two in-game notices. The first is a top-centre banner that slides down, stays for a given
 * time, slides back up and removes itself. The second is a centred "new item" dialog that fades in
 * with the item's icon and upper-cased name and closes through its OK button. prepare() builds
 * both groups once, and showTopNotification and showUnlockItem reuse those actors, resizing and
 * moving them on each call, so prepare() must run first. Only the dialog's background and OK
 * button have this listener; show() and hide() do nothing, and reset() removes both groups at
 * once.
 */
package com.belnenex.factorycontrolinc.world.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.entities.items.ItemType;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public final class InfoUi extends UIX {

    /**
     * Id of the OK button, stored as its name; the dialog background uses 0, which clicked
     * ignores.
     */
    private static final int closeUnlockItem = 1;

    // item unlock message
    private GroupEx itemUnlockedGroup;
    private Image itemImage;
    private Label unlockedItemLabel, messageLabel;
    private Image msgBg, msgImage;
    /**
     * This field initializer runs after super(world, ui), so skin must already be set by then.
     */
    public final Drawable carIcon = skin.getDrawable("shop_cart_icon");

    InfoUi(GameWorld world, UiHandler ui) {
        super(world, ui);
    }

    @Override
    public void prepare() {
        I18NBundle local = world.handler.local;

        itemUnlockedGroup = new GroupEx();

        // create background image
        // -- item unlocked dialogue
        Image bg = new Image(skin.getDrawable("popup_bg"));
        // Named "0" with this listener, so clicks on the dialog background reach clicked and
        // return early.
        bg.setName("0");
        bg.setSize(720, 356);
        bg.setPosition(viewport.getWorldWidth()/2 - bg.getWidth()/2, viewport.getWorldHeight()/2-bg.getHeight()/2);
        bg.addListener(this);

        // create message
        Label msg = new Label(local.get("newItem"), Ui.bigTitle);
        msg.setSize(bg.getWidth() - 20 * 2, 64);
        // Places the title so its top sits 76 px below the top of the background.
        msg.setPosition(bg.getX() + 20, bg.getTop() - 81 + 5);
        msg.setColor(Color.YELLOW);
        msg.setAlignment(Align.center);

        // create item image
        itemImage = new Image(skin.getDrawable("item_iron_plate"));
        itemImage.setSize(100, 100);
        itemImage.setPosition(msg.getX() + 20, msg.getY() - itemImage.getHeight() - 20);

        // create unlocked item
        unlockedItemLabel = new Label("IRON PLATE", skin);
        unlockedItemLabel.setSize(300, 100);
        unlockedItemLabel.setPosition(itemImage.getX() + itemImage.getWidth() + 20, itemImage.getY());
        unlockedItemLabel.setAlignment(Align.center | Align.left);
        unlockedItemLabel.setColor(Color.YELLOW);

        // create btn
        TextButton ok = new TextButton(local.get("ok"), Ui.btnStyle);
        ok.setName(String.valueOf(closeUnlockItem));
        ok.setSize(200, 90);
        ok.setPosition(bg.getX() + (bg.getWidth()/2) - ok.getWidth()/2, itemImage.getY() - ok.getHeight() - 20);
        ok.addListener(this);

        itemUnlockedGroup.addActor(bg);
        itemUnlockedGroup.addActor(msg);
        itemUnlockedGroup.addActor(itemImage);
        itemUnlockedGroup.addActor(unlockedItemLabel);
        itemUnlockedGroup.addActor(ok);
        GroupEx.refactorTouchable(itemUnlockedGroup);

        groupEx = new GroupEx(true);
        // The banner is 131 px tall; the label starts 11 px up and the icon's centre sits at (131
        // - 11) / 2 + 11 = 71, centring both in the upper 120 px.
        groupEx.setHeight(131);

        msgImage = new Image();
        msgImage.setSize(80, 80);
        msgImage.setPosition(31, (groupEx.getHeight() - 11) / 2 + 11, Align.left);

        msgBg = new Image(skin.getDrawable("top_menu_bg"));
        msgBg.setHeight(groupEx.getHeight());
        msgBg.getColor().a = .9f;

        messageLabel = new Label("", skin);
        messageLabel.setY(11);
        messageLabel.setAlignment(Align.center, Align.center);
        messageLabel.setFontScale(1.2f);
        messageLabel.setHeight(groupEx.getHeight() - 11);

        groupEx.addActor(msgBg);
        groupEx.addActor(msgImage);
        groupEx.addActor(messageLabel);

        GroupEx.refactorTouchable(groupEx);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {

        if (clickable) {

            // Only the dialog's background and OK button carry this listener, and both names are
            // numeric.
            int index = Integer.parseInt(event.getListenerActor().getName());

            if (index == 0) {
                return;
            }

            // Blocks further clicks until the next showUnlockItem(true, ...) turns clicking back
            // on after its fade-in.
            clickable = false;
            sound.click();
            processAction(index);
        }
    }

    @Override
    public void processAction(int which) {
        switch (which){
            case closeUnlockItem:
                showUnlockItem(false, 0);
            break;
        }
    }

    @Override
    public void reset() {
        // Also blocks clicks, so the dialog won't react if it is added to the stage again before
        // its fade-in finishes.
        clickable = false;
        groupEx.remove();
        itemUnlockedGroup.remove();
    }

    public void showTopNotification(Drawable icon, com.badlogic.gdx.utils.StringBuilder string, float duration) {

        msgImage.setVisible(icon != null);
        messageLabel.setText(string);
        // The label width is set to its preferred width so that the banner width can be computed
        // from the text.
        messageLabel.setWidth(messageLabel.getPrefWidth());

        float width;

        if (icon != null) {
            msgImage.setDrawable(icon);
            // Scales the icon to the 80-px image height while keeping its aspect ratio: a 40x20
            // icon becomes 160 px wide. The banner width then adds 31 px left margin, a 20-px gap
            // and 31 px right margin, which is 82.
            msgImage.setWidth(icon.getMinWidth() * (msgImage.getHeight() / icon.getMinHeight()));
            width = msgImage.getWidth() + messageLabel.getWidth() + 82;
            messageLabel.setX(msgImage.getRight() + 20);
        } else {
            messageLabel.setX(31);
            // With no icon, the banner width is the text width plus 31 px margins on each side, 62
            // in total.
            width = messageLabel.getWidth() + 62;
        }

        ui.stage.addActor(groupEx);

        msgBg.setWidth(width);
        groupEx.setWidth(width);
        // The banner starts just above the top edge, centred horizontally; clearing actions
        // restarts the animation if an earlier banner is still running.
        groupEx.setPosition(viewport.getWorldWidth() / 2, viewport.getWorldHeight(), Align.bottom);
        groupEx.clearActions();

        // Slides down over 0.2 s, stays for duration seconds, slides back up over 0.2 s, then
        // removes itself from the stage.
        groupEx.addAction(
                sequence(
                        moveTo(groupEx.getX(), viewport.getWorldHeight() - groupEx.getHeight(), .2f, Interpolation.sineOut),
                        delay(duration),
                        moveTo(groupEx.getX(), viewport.getWorldHeight(), .2f),
                        removeActor()
                )
        );
    }

    public void showUnlockItem(boolean show, int item) {

        if (show) {

            ItemType itemType = ItemHandler.getItemType(item);
            // An unknown item id shows nothing and leaves clicking unchanged.
            if (itemType == null) {
                return;
            }

            // set unlock message
            itemImage.setDrawable(skin.getDrawable(itemType.iconName));
            unlockedItemLabel.setText(itemType.name.toUpperCase());

            // Centres the icon, the 20-px gap and the name as one block: a name 200 px wide gives
            // msgWidth 320, so the icon's x is half the world width minus 160.
            float msgWidth = unlockedItemLabel.getPrefWidth() + 20 + itemImage.getWidth();

            itemImage.setX(viewport.getWorldWidth()/2 - msgWidth/2);
            unlockedItemLabel.setX(itemImage.getX() + itemImage.getWidth() + 20);

            itemUnlockedGroup.clearActions();
            // add to stage
            ui.stage.addActor(itemUnlockedGroup);
            // The dialog starts 100 px up and fully transparent, then moves to 0,0 and fades in
            // over 0.2 s; only after that does it accept clicks.
            itemUnlockedGroup.setY(100);
            itemUnlockedGroup.getColor().a = 0;
            itemUnlockedGroup.addAction(
                    sequence(
                            parallel(
                                    moveTo(0, 0, .2f, Interpolation.smooth2),
                                    fadeIn(.2f)),
                            ActionX.clickable(this, true)
                    )
            );

        } else {
            // Closing moves the dialog back up 100 px and fades it out over 0.1 s, then removes
            // it.
            itemUnlockedGroup.clearActions();
            itemUnlockedGroup.addAction(
                    sequence(
                            parallel(
                                    moveTo(0, 100, .1f),
                                    fadeOut(.1f)),
                            removeActor()
                    )
            );
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void hide(int delay) {
    }
}
