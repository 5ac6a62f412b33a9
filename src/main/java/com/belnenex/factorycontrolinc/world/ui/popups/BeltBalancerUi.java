/*
 * Builds and runs the settings popup for a belt balancer building. prepare lays out the panel
 * once. openMenu binds a BeltBalancer and syncs the radio-style bullets to its mode and forced
 * priority. Clicks on those bullets write the choice straight back to the building. Every
 * clickable actor carries its action id as its name; clicked parses that id and processAction maps
 * it to a setMode or setPriority call, then redraws the bullets. The clickable flag gates input:
 * it is off while the fade-in runs and is dropped for the duration of each action. hide reports
 * the closed balancer to the world builder, and reset clears the binding.
 */
package com.belnenex.factorycontrolinc.world.ui.popups;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.entities.buildings.BeltBalancer;
import com.belnenex.factorycontrolinc.world.entities.items.BuildingType;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;

public final class BeltBalancerUi extends UIX {
    private Label buildingName;
    /**
     * Bullet images that double as radio buttons; their drawable is swapped between
     * "select_bullet_selected" and "select_bullet_empty" to show the current choice.
     */
    private Image buildingImage, selectNormal, selectMixed, bothSelect, firstSelect, secondSelect;
    /**
     * Action ids written into actor names; 0 is reserved for actors that absorb clicks without
     * acting. bothIndex, firstIndex and secondIndex must stay consecutive, because processAction
     * turns them into a priority by subtraction.
     */
    private static final int mixedIndex = 3, normalIndex = 2, bothIndex = 4, firstIndex = 5, secondIndex = 6;

    /**
     * Building the popup currently edits; set by openMenu and cleared by reset, so the mode and
     * priority actions in processAction need openMenu to have run first.
     */
    private BeltBalancer beltBalancer;

    public BeltBalancerUi(GameWorld world, UiHandler handler) {
        super(world, handler);
    }

    @SuppressWarnings("Duplicates")
    @Override
    public void prepare() {
        // bg
        Image bg;
        Label label;
        // prepare recreates the group and every actor, so calling it again discards the previous
        // panel.
        groupEx = new GroupEx();

        bg = new Image(skin.getDrawable("popup_bg"));
        // Named "0" with a listener so a click on the panel background is caught and then ignored
        // by clicked instead of falling through.
        bg.setName("0");
        bg.setSize(624, 504);
        // Centres the 624 x 504 panel in the world; for example, a 1280-wide world gives x = 640 -
        // 312 = 328.
        bg.setPosition(viewport.getWorldWidth() / 2f - bg.getWidth() / 2f, viewport.getWorldHeight() / 2f - bg.getHeight() / 2f);
        bg.addListener(this);
        // Top content line, 81 below the panel top; the title and the normal bullet are placed
        // from it.
        float startY = bg.getY() + bg.getHeight() - 81;

        buildingName = new Label("", Ui.bigTitle);
        buildingName.setSize(bg.getWidth(), 64);
        buildingName.setPosition(bg.getX(), startY);
        buildingName.setAlignment(Align.center);

        buildingImage = new Image(skin.getDrawable("belt_balancer_0_icon"));
        buildingImage.setSize(250, 250);
        // Vertically centred on a point 41 below the panel centre, 20 in from the left edge; the
        // column of options starts 20 right of its right edge.
        buildingImage.setPosition(bg.getX() + 20, bg.getY() + bg.getHeight() / 2f - 41 - buildingImage.getHeight() / 2f);
        // Centred origin so the rotation applied in openMenu turns the icon in place rather than
        // about its corner.
        buildingImage.setOrigin(Align.center);

        // select normal
        selectNormal = new Image(skin.getDrawable("select_bullet_empty"));
        selectNormal.setName("" + normalIndex);
        selectNormal.setSize(50, 50);
        selectNormal.setPosition(buildingImage.getX() + buildingImage.getWidth() + 20, startY - 20 - selectNormal.getHeight());
        selectNormal.addListener(this);

        label = new Label("NORMAL", skin);
        // The label shares the bullet's id, so tapping the text selects the option just like
        // tapping the bullet.
        label.setName("" + normalIndex);
        label.setSize(200, 50);
        label.setPosition(selectNormal.getX() + selectNormal.getWidth() + 20, selectNormal.getY());
        label.addListener(this);
        label.setAlignment(Align.left);
        label.setFontScale(0.8f);

        // select mixed
        selectMixed = new Image(skin.getDrawable("select_bullet_empty"));
        selectMixed.setName("" + mixedIndex);
        selectMixed.setSize(50, 50);
        selectMixed.setPosition(buildingImage.getX() + buildingImage.getWidth() + 20,
                selectNormal.getY() - selectMixed.getHeight() - 20);
        selectMixed.addListener(this);

        Label mixedLabel = new Label("MIXED", skin);
        mixedLabel.setName("" + mixedIndex);
        mixedLabel.setSize(200, 50);
        mixedLabel.setPosition(selectMixed.getX() + selectMixed.getWidth() + 20, selectMixed.getY());
        mixedLabel.addListener(this);
        mixedLabel.setAlignment(Align.left);
        mixedLabel.setFontScale(0.8f);

        // Priority
        Label priorityLabel = new Label("[GREEN]PRIORITY[]", skin);
        // Named "0" only so a parse of its name would succeed; it gets no listener and serves as a
        // heading.
        priorityLabel.setName("0");
        priorityLabel.setHeight(50);
        priorityLabel.setPosition(buildingImage.getX() + buildingImage.getWidth() + 20, selectMixed.getY() - priorityLabel.getHeight() - 40);
        priorityLabel.setAlignment(Align.center);

        // both
        Label bothLabel = new Label("BOTH", skin);
        bothLabel.setName("" + bothIndex);
        bothLabel.setSize(90, 50);
        // Unlike the rows above, the priority labels start flush with the icon's right edge; each
        // is 90 wide with a 20 gap, so "1" sits 110 and "2" sits 220 to the right.
        bothLabel.setPosition(buildingImage.getX() + buildingImage.getWidth(), priorityLabel.getY() - bothLabel.getHeight() - 20);
        bothLabel.addListener(this);
        bothLabel.setAlignment(Align.center);
        bothLabel.setFontScale(0.8f);

        // belt 1
        Label firstLabel = new Label("1", skin);
        firstLabel.setName("" + firstIndex);
        firstLabel.setSize(bothLabel.getWidth(), bothLabel.getHeight());
        firstLabel.setPosition(bothLabel.getX() + bothLabel.getWidth() + 20, priorityLabel.getY() - firstLabel.getHeight() - 20);
        firstLabel.addListener(this);
        firstLabel.setAlignment(Align.center);
        firstLabel.setFontScale(0.8f);

        // belt 2
        Label secondLabel = new Label("2", skin);
        secondLabel.setName("" + secondIndex);
        secondLabel.setSize(bothLabel.getWidth(), bothLabel.getHeight());
        secondLabel.setPosition(firstLabel.getX() + firstLabel.getWidth() + 20, priorityLabel.getY() - secondLabel.getHeight() - 20);
        secondLabel.addListener(this);
        secondLabel.setAlignment(Align.center);
        secondLabel.setFontScale(0.8f);

        // both select
        bothSelect = new Image(skin.getDrawable("select_bullet_empty"));
        bothSelect.setName("" + bothIndex);
        bothSelect.setSize(50, 50);
        // Centres the 50-wide bullet under its 90-wide label, 20 in from the label's left edge and
        // 20 below it.
        bothSelect.setPosition(bothLabel.getX() + bothLabel.getWidth() / 2f - bothSelect.getWidth() / 2f,
                bothLabel.getY() - bothSelect.getHeight() - 20);
        bothSelect.addListener(this);

        // first select
        firstSelect = new Image(skin.getDrawable("select_bullet_empty"));
        firstSelect.setName("" + firstIndex);
        firstSelect.setSize(50, 50);
        firstSelect.setPosition(firstLabel.getX() + firstLabel.getWidth() / 2f - firstSelect.getWidth() / 2f,
                firstLabel.getY() - firstSelect.getHeight() - 20);
        firstSelect.addListener(this);

        // second select
        secondSelect = new Image(skin.getDrawable("select_bullet_empty"));
        secondSelect.setName("" + secondIndex);
        secondSelect.setSize(50, 50);
        secondSelect.setPosition(secondLabel.getX() + secondLabel.getWidth() / 2f - secondSelect.getWidth() / 2f,
                secondLabel.getY() - secondSelect.getHeight() - 20);
        secondSelect.addListener(this);

        // add to ui
        // bg
        groupEx.addActor(bg);
        groupEx.addActor(buildingName);
        groupEx.addActor(buildingImage);

        groupEx.addActor(selectNormal);
        groupEx.addActor(label);
        groupEx.addActor(selectMixed);
        groupEx.addActor(mixedLabel);

        groupEx.addActor(priorityLabel);
        groupEx.addActor(bothLabel);
        groupEx.addActor(firstLabel);
        groupEx.addActor(secondLabel);

        groupEx.addActor(bothSelect);
        groupEx.addActor(firstSelect);
        groupEx.addActor(secondSelect);
        GroupEx.refactorTouchable(groupEx);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (clickable) {
            Actor actor = event.getListenerActor();
            // Every actor with this listener must have a numeric name, otherwise parseInt throws.
            int id = Integer.parseInt(actor.getName());
            if (id == 0) return;
            // Input is locked before the action runs, and each branch of processAction sets it
            // back to true when done, so a repeated tap during the action is ignored.
            clickable = false;
            sound.click();
            processAction(id);
        }
    }

    @Override
    public void processAction(int id) {
        switch (id) {
            case 0:
                clickable = true;
                break;
            // Mode 0 is normal and 1 is mixed, the same values openMenu reads back from the
            // balancer's mode.
            case normalIndex:
                beltBalancer.setMode(0);
                selectNormal.setDrawable(skin.getDrawable("select_bullet_selected"));
                selectMixed.setDrawable(skin.getDrawable("select_bullet_empty"));
                clickable = true;
                break;
            case mixedIndex:
                beltBalancer.setMode(1);
                selectNormal.setDrawable(skin.getDrawable("select_bullet_empty"));
                selectMixed.setDrawable(skin.getDrawable("select_bullet_selected"));
                clickable = true;
                break;
            case bothIndex:
            case firstIndex:
            case secondIndex: {
                // Maps the three ids to -1, 0 and 1: both (4) gives 4 - 4 - 1 = -1, belt 1 (5)
                // gives 0, and belt 2 (6) gives 1. These match forcePriorityBelt as read in
                // openMenu.
                beltBalancer.setPriority(id - bothIndex - 1);
                // Exactly one of the three bullets is marked: the one whose id was clicked.
                bothSelect.setDrawable(skin.getDrawable(id == bothIndex ? "select_bullet_selected" : "select_bullet_empty"));
                firstSelect.setDrawable(skin.getDrawable(id == firstIndex ? "select_bullet_selected" : "select_bullet_empty"));
                secondSelect.setDrawable(skin.getDrawable(id == secondIndex ? "select_bullet_selected" : "select_bullet_empty"));
                clickable = true;
                break;
            }
        }
    }

    @SuppressWarnings("Duplicates")
    public void openMenu(BeltBalancer beltBalancer) {
        // Stored before anything else because processAction and hide both act on this reference.
        this.beltBalancer = beltBalancer;
        // 16 is the belt balancer building type
        BuildingType.BuildingModule module = ItemHandler.getBuildingModule(16, this.beltBalancer.module);

        // The module looked up from building type 16 and the balancer's module supplies both the
        // icon and the title.
        buildingImage.setDrawable(skin.getDrawable(module.iconName));

        buildingName.setText(module.name);
        buildingImage.setRotation(beltBalancer.direction.angle);

        // Select Type
        selectNormal.setDrawable(skin.getDrawable(beltBalancer.mode == 0 ? "select_bullet_selected" : "select_bullet_empty"));
        selectMixed.setDrawable(skin.getDrawable(beltBalancer.mode == 1 ? "select_bullet_selected" : "select_bullet_empty"));

        // Priority
        bothSelect.setDrawable(skin.getDrawable(beltBalancer.forcePriorityBelt == -1 ? "select_bullet_selected" : "select_bullet_empty"));
        firstSelect.setDrawable(skin.getDrawable(beltBalancer.forcePriorityBelt == 0 ? "select_bullet_selected" : "select_bullet_empty"));
        secondSelect.setDrawable(skin.getDrawable(beltBalancer.forcePriorityBelt == 1 ? "select_bullet_selected" : "select_bullet_empty"));

        show();
    }

    @Override
    public void show() {
        // Clicks stay off while the panel fades in over 0.2 s; the clickable action queued after
        // the fade turns them back on.
        clickable = false;
        visible = true;
        ui.showPopUpBg(this);
        // fade animation
        groupEx.clearActions();
        // Earlier actions are cleared and alpha is forced to 0, so a reopen mid-fade restarts the
        // fade from the beginning.
        groupEx.getColor().a = 0f;
        groupEx.addAction(Actions.sequence(Actions.fadeIn(0.2f), ActionX.clickable(this, true)));
    }

    @Override
    public void hide(int id) {
        clickable = false;
        visible = false;
        groupEx.remove();
        // The balancer reference is kept after hide and only dropped in reset.
        world.builder.closedPopUpUi(beltBalancer);
    }

    @Override
    public void reset() {
        clickable = false;
        visible = false;
        beltBalancer = null;
    }
}
