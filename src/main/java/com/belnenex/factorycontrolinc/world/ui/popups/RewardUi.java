/*
 * Shows the active reward objectives as ObjectiveLayout rows stacked top-down in a vertically
 * scrolling pane. setData rebuilds the row list from the active rewards, addObjective and
 * removeObjective edit it, and resizeScrollGroup re-stacks the rows after each change. Clicking
 * inside a row passes that row's RewardData to world.rewardHandler.acceptReward. While the popup
 * is visible, each update call refreshes every row, and show refreshes them before fading in.
 */
package com.belnenex.factorycontrolinc.world.ui.popups;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.RewardData;
import com.belnenex.factorycontrolinc.world.helper.CompanyNames;
import com.belnenex.factorycontrolinc.world.ui.UIX;
import com.belnenex.factorycontrolinc.world.ui.UiHandler;
import com.belnenex.factorycontrolinc.world.ui.layouts.ObjectiveLayout;

public class RewardUi extends UIX {

    /**
     * Used both as each row's height and as the stacking step in resizeScrollGroup.
     */
    private static final int layoutHeight = 150;

    /**
     * List order is display order, top to bottom.
     */
    private final Array<ObjectiveLayout> layouts = new Array<>(4);

    private GroupEx scrollGroup;
    private ScrollPane scrollPane;

    public RewardUi(GameWorld world, UiHandler uiHandler) {
        super(world, uiHandler);
    }

    @Override
    public void prepare() {
        I18NBundle local = world.handler.local;
        groupEx = new GroupEx();
        Image img = new Image(skin.getDrawable("popup_bg"));
        img.setName("0");
        img.setSize(800, 698);
        img.setPosition(viewport.getWorldWidth() / 2, viewport.getWorldHeight() / 2, Align.center);
        img.addListener(this);

        Label titleLabel = new Label(local.get("rewardTasks"), Ui.bigTitle);
        titleLabel.setSize(img.getWidth() - 40, 64);
        titleLabel.setPosition(img.getX() + 20, img.getTop() - 81);
        titleLabel.setColor(Color.YELLOW);
        titleLabel.setAlignment(Align.center);

        // Gives 800 - 44 = 756 px, 4 px narrower than the 760 px pane, so rows fit inside it.
        float w = img.getWidth() - 24 - 20;
        scrollGroup = new GroupEx();
        // This starting height is replaced as soon as resizeScrollGroup runs.
        scrollGroup.setSize(w, CompanyNames.companies.length * 60f);

        scrollPane = new ScrollPane(scrollGroup, skin);
        // 698 - 104 = 594 px tall, starting 20 px above the popup bottom.
        scrollPane.setSize(titleLabel.getWidth(), img.getHeight() - 84 - 20);
        scrollPane.setPosition(titleLabel.getX(), img.getY() + 20);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setFadeScrollBars(false);
        scrollPane.layout();

        groupEx.addActor(img);
        groupEx.addActor(titleLabel);
        groupEx.addActor(scrollPane);

        GroupEx.refactorTouchable(groupEx);

        // Set after refactorTouchable so these settings win: only children of the scroll group and
        // the root take touches.
        scrollGroup.setTouchable(Touchable.childrenOnly);
        groupEx.setTouchable(Touchable.childrenOnly);
    }


    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (!clickable) return;
        // The click listener sits on an actor inside a row, so its parent is the ObjectiveLayout.
        // Background clicks have a parent that is not a layout and are ignored.
        Group listener = event.getListenerActor().getParent();

        if (listener instanceof ObjectiveLayout) {
            sound.click();
            ObjectiveLayout objectiveLayout = (ObjectiveLayout) listener;
            world.rewardHandler.acceptReward(objectiveLayout.objData);
        }
    }

    @Override
    public void update(boolean force) {
        if (!visible) return;
        for (ObjectiveLayout layout : layouts) {
            layout.update();
        }
    }

    @Override
    public void processAction(int action) {

    }

    @Override
    public void show() {
        visible = true;
        clickable = false;
        // Rows are refreshed before the fade so they open with current values.
        for (ObjectiveLayout layout : layouts) {
            layout.update();
        }
        ui.showPopUpBg(this);
        groupEx.clearActions();
        groupEx.getColor().a = 0.0f;
        groupEx.addAction(Actions.sequence(Actions.fadeIn(0.2f), ActionX.clickable(this, true)));

        world.rewardHandler.updateButtonStat();
        ui.stage.setScrollFocus(scrollPane);
    }

    @Override
    public void hide(int transitionTime) {
        clickable = false;
        visible = false;
        groupEx.remove();
        ui.stage.setScrollFocus(null);
    }

    @Override
    public void reset() {

    }

    public void addObjective(RewardData data, boolean relayout) {
        // Rows take the scroll group's full width. With relayout false, setData can add many rows
        // and lay them out only once.
        ObjectiveLayout o = new ObjectiveLayout(data, this, skin, scrollGroup.getWidth(), layoutHeight, world.handler.local);
        layouts.add(o);

        if (relayout) resizeScrollGroup();
    }

    public void removeObjective(RewardData data) {
        // Matches by identity and removes only the first match; an unknown data object changes
        // nothing.
        for (ObjectiveLayout layout : layouts) {
            if (layout.objData == data) {
                layouts.removeValue(layout, true);
                resizeScrollGroup();
                // Stops right after removing, so iteration does not continue over the changed
                // array.
                break;
            }
        }
    }

    private void resizeScrollGroup() {
        // Detaches every row so they can be added back in list order.
        scrollGroup.clear();
        float h = layouts.size * layoutHeight;
        // The height never drops below the pane, so short lists stay pinned to the top. For
        // example, 2 rows need 300 px, the group becomes 594 px and the rows land at y 444 and
        // 294.
        if (h < scrollPane.getHeight()) {
            h = scrollPane.getHeight();
        }

        scrollGroup.setHeight(h);
        float y = h;
        for (ObjectiveLayout layout : layouts) {
            // The first row gets the highest y, so it shows at the top.
            y -= layoutHeight;
            layout.setPosition(0, y);
            scrollGroup.addActor(layout);
        }
        // Makes the pane re-measure the resized content.
        scrollPane.invalidateHierarchy();
    }


    public void setData(Array<RewardData> activeRewards) {
        // Clears only the list; resizeScrollGroup then removes the old row actors from the group.
        layouts.clear();
        for (RewardData rewardData : activeRewards) {
            addObjective(rewardData, false);
        }
        resizeScrollGroup();
    }

    public void completed(RewardData data) {
        // Finds the first row by identity; nothing happens if the data is not listed.
        for (ObjectiveLayout layout : layouts) {
            if (layout.objData == data) {
                layout.completed(skin, this, world.handler.local);
                break;
            }
        }
    }
}
