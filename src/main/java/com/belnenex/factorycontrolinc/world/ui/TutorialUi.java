/*
 * Runs the interactive first-play walkthrough as a state machine over the game's real menus and
 * builder. An integer action code picks a stage, and secondIndex picks the step inside that stage.
 * Each step either drives another UI directly, or highlights a target with the pulsing selected
 * image, a dimmed frame and a tap indicator, then waits for the player to tap it; the tapped
 * actor's name is parsed back into the next action code. Delays are chained through setNextStep,
 * which queues processAction on groupEx, so timing and step order live in the action queue rather
 * than in loops. Shared fields such as afterActionIndex, curRow and supplierItemCode carry
 * arguments from a helper to the later action that finishes its work. During the edit-mode steps,
 * stage touches are turned back into screen gestures and handed to the edit-mode builder.
 */
package com.belnenex.factorycontrolinc.world.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.belnenex.factorycontrolinc.handlers.LocalSupport;
import com.belnenex.factorycontrolinc.utils.StringBuilderX;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.data.ResearchProgressData;
import com.belnenex.factorycontrolinc.world.entities.buildings.Block;
import com.belnenex.factorycontrolinc.world.entities.buildings.Building;
import com.belnenex.factorycontrolinc.world.entities.buildings.Furnace;
import com.belnenex.factorycontrolinc.world.entities.buildings.PowerGenerator;
import com.belnenex.factorycontrolinc.world.entities.buildings.Supplier;
import com.belnenex.factorycontrolinc.world.entities.items.BuildingType;
import com.belnenex.factorycontrolinc.world.helper.ItemHandler;
import com.belnenex.factorycontrolinc.world.input.ControlInputListener;
import com.belnenex.factorycontrolinc.world.research.Research;
import com.belnenex.factorycontrolinc.world.research.ResearchData;
import com.belnenex.factorycontrolinc.world.ui.layouts.SimpleProgressBar;
import com.belnenex.factorycontrolinc.world.ui.layouts.TapIndicator;
import com.belnenex.factorycontrolinc.world.ui.popups.ItemSelectionUi;
import com.belnenex.factorycontrolinc.world.ui.sidemenu.ResearchCenterUi;
import com.belnenex.factorycontrolinc.world.ui.sidemenu.StorageUi;
import com.belnenex.factorycontrolinc.world.values.Directions;

/**
 * Acts as its own gesture listener. The GestureDetector built in the constructor calls back into
 * the touchDown, tap, longPress, pan and panStop overrides below, and the stage listener feeds
 * that detector only while activeEditMode is set.
 */
public final class TutorialUi extends UIX implements GestureDetector.GestureListener {
    /**
     * local holds the game's shared strings; tutLocal is the tutorial bundle that prepare loads
     * for the player's selected language.
     */
    private I18NBundle local, tutLocal;
    /**
     * Display name of the first module of the building last matched by setItem; the select and
     * place hints show it in orange.
     */
    String name;
    private final String tapOpen = tutLocal.get("tapOpen");
    private final String tapPlace = tutLocal.get("tapPlace");
    private final String tapSelect = tutLocal.get("tapSelect");
    private final String tapDouble = tutLocal.get("tapDouble");
    /**
     * Holds the four black strips that dim everything except one rectangle. showBg sizes and fades
     * them in, and hideBg fades them out again.
     */
    private Group bgGroup;
    private Image topBg, bottomBg, leftBg, rightBg, dirImg, arrowBg, selected, bg;
    private SimpleProgressBar progressBar;
    private TextButton skipBtn, btn;
    /**
     * Five reusable text labels. Steps address them by index, so a step that writes labels[0]
     * replaces whatever an earlier step left in that slot.
     */
    private Label[] labels;
    private Label bigLabel;
    /**
     * Pending arguments for multi-tap flows. A helper stores the row, column, building type, item
     * code and the action to run afterwards here, and the action code reached by a later tap reads
     * them back. afterActionIndex is shared by showBtn, buildBuilding and buildRow, so only one of
     * those can be pending at a time.
     */
    private int rowIndex, columnIndex, itemIndex, buildingSelectionAfterAction, buildAfterAction, directionAfterAction, selectAfterActionIndex, afterActionIndex, supplierItemCode, supplierAfterAction, curBuildingType, curRow, curColumn, cameraAfterAction, cameraAfterSecondIndex;
    private Block selectedBlock;
    /**
     * curDirection is the facing the next placement needs; buildDirection is the direction in
     * which buildRow advances from one tile to the next.
     */
    private Directions.Direction curDirection, buildDirection;
    /**
     * selectShowBg records whether the action-90 tap must also hide the dim frame. activeEditMode
     * gates the stage listener, and watchForResearchCompletion makes update poll the first
     * research.
     */
    private boolean selectShowBg, activeEditMode, watchForResearchCompletion;
    /**
     * advanceStep, beltCount and totalCount drive the repeated placement in actions 302 and 303.
     * editMode is 1 while building and 2 while selecting; 0 makes longPress, pan and panStop
     * ignore input. editModeIndex is 0 before a long press is accepted, 1 after, and 2 once the
     * step has moved on.
     */
    private int secondIndex, advanceStep, beltCount, totalCount, editMode/*1Building,2Selection*/, editModeIndex;
    /**
     * Backing buffer for tapTo. Each call overwrites the text returned by the previous call.
     */
    private final StringBuilderX tapSb = new StringBuilderX(48);
    /**
     * cord is the result of translateCord and scratch space for the stage listener; point receives
     * gesture positions unprojected into world space.
     */
    private final Vector2 cord = new Vector2(), point = new Vector2();
    private TapIndicator tapIndicator;
    /**
     * Tween state for moveCameraBy and act: start and target position and zoom, elapsed time and
     * total duration.
     */
    private float camSrcX, camSrcY, camTargetX, camTargetY, camSrcZoom, camTargetZoom, camMoveProgress, camMoveTime;
    private boolean cameraMoving;

    /**
     * The 0.35 s long-press threshold decides how long a held touch must last before the edit-mode
     * long-press branch runs.
     */
    public TutorialUi(GameWorld worldX, UiHandler uiHandler) {
        super(worldX, uiHandler);
        gestureDetector = new GestureDetector(this);
        gestureDetector.setLongPressSeconds(0.35f);
        tmpVector = new Vector2();
    }

    GestureDetector gestureDetector;
    private final Vector2 tmpVector;

    @Override
    public void prepare() {
        local = world.handler.local;
        // Loads the tutorial strings for the locale at the player's language index. Every tutLocal
        // lookup in the steps depends on this having run first.
        tutLocal = I18NBundle.createBundle(Gdx.files.internal("i18n/Tut_Local"), LocalSupport.locales[world.handler.langIndex]);
        // Converts touches that reach the full-screen catcher into gestures, but only while
        // activeEditMode is set; otherwise they are swallowed without effect.
        InputListener stageLis = new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true claims the touch for this listener, so touchUp and touchDragged
                // for the same pointer reach it as well.
                if (!activeEditMode) return true;
                // Stage coordinates go back to screen pixels through the UI viewport. project
                // yields y counted from the bottom, while GestureDetector expects y from the top,
                // hence the subtraction from the screen height.
                ui.viewport.project(cord.set(x, y));
                gestureDetector.touchDown(cord.x, viewport.getScreenHeight() - cord.y, pointer, button);
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (!activeEditMode) return;
                ui.viewport.project(cord.set(x, y));
                gestureDetector.touchUp(cord.x, viewport.getScreenHeight() - cord.y, pointer, button);
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                if (!activeEditMode) return;
                ui.viewport.project(cord.set(x, y));
                gestureDetector.touchDragged(cord.x, viewport.getScreenHeight() - cord.y, pointer);
            }
        };
        TutorialUi me = this;
        // Runs this class's camera tween every frame before the children's actions, for as long as
        // groupEx is on the stage.
        groupEx = new GroupEx() {
            @Override
            public void act(float delta) {
                me.act(delta);
                super.act(delta);
            }
        };
        // Invisible full-screen actor at the bottom of groupEx that carries the touch listener.
        // Its name "0" makes clicked ignore it.
        Actor stageP = new Actor();
        stageP.setName("0");
        stageP.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        stageP.addListener(stageLis);
        // Full-screen dim layer, created fully transparent. Steps fade it to 0.65 alpha for intro
        // and outro text, and it does not take touches.
        bg = new Image(skin.getDrawable("black"));
        bg.setName("0");
        bg.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        bg.setTouchable(Touchable.disabled);
        bg.getColor().a = 0;

        bgGroup = new Group();
        bgGroup.setTransform(false);
        bgGroup.setVisible(false);

        topBg = new Image(skin.getDrawable("black"));
        topBg.setTouchable(Touchable.disabled);
        topBg.setSize(viewport.getWorldWidth(), 100);
        bottomBg = new Image(skin.getDrawable("black"));
        bottomBg.setTouchable(Touchable.disabled);
        bottomBg.setWidth(viewport.getWorldWidth());
        leftBg = new Image(skin.getDrawable("black"));
        leftBg.setTouchable(Touchable.disabled);
        rightBg = new Image(skin.getDrawable("black"));
        rightBg.setTouchable(Touchable.disabled);

        arrowBg = new Image(skin.getDrawable("direction_selected_sky_bg"));
        arrowBg.setTouchable(Touchable.disabled);

        bgGroup.addActor(topBg);
        bgGroup.addActor(bottomBg);
        bgGroup.addActor(leftBg);
        bgGroup.addActor(rightBg);

        // Children are drawn in insertion order. The touch catcher and dim layers therefore sit
        // under the labels, and the button, highlight, arrow, skip button and tap indicator added
        // below sit on top.
        groupEx.addActor(stageP);
        groupEx.addActor(bg);
        groupEx.addActor(bgGroup);

        labels = new Label[5];
        for (int i = 0; i < labels.length; i++) {
            Label label = new Label("", Ui.defaultBg);
            label.setTouchable(Touchable.disabled);
            labels[i] = label;
            groupEx.addActor(label);
        }

        bigLabel = new Label("", Ui.bigTitleBg);
        bigLabel.setTouchable(Touchable.disabled);
        groupEx.addActor(bigLabel);

        // The pulsing highlight reused for every tap target. showSelectedBtn renames it to the
        // action code its tap should trigger, and the initial "0" keeps it inert.
        selected = new Image(skin.getDrawable("research_slot_active"));
        selected.setName("0");
        selected.addListener(this);
        selected.setOrigin(Align.center);
        selected.setVisible(false);

        dirImg = new Image(skin.getDrawable("direction_selected_sky"));
        // Each tappable actor's name is the action code that clicked passes on: 104 confirms a
        // direction, 81 presses the continue button and 99 skips to the outro.
        dirImg.setName("" + 104);
        dirImg.addListener(this);
        dirImg.setVisible(false);

        btn = new TextButton(local.get("continue"), Ui.btnStyle);
        btn.setName("" + 81);
        btn.setSize(400, 100);
        btn.setVisible(false);
        btn.addListener(this);
        btn.getLabel().setColor(Color.GREEN);

        skipBtn = new TextButton(tutLocal.get("skip"), Ui.btnStyle);
        skipBtn.setName("" + 99);
        skipBtn.setHeight(80);
        skipBtn.setVisible(false);
        skipBtn.addListener(this);
        skipBtn.getLabel().setColor(Color.GREEN);

        tapIndicator = new TapIndicator(skin);
        tapIndicator.setTouchable(Touchable.disabled);
        tapIndicator.setPosition(viewport.getWorldWidth() / 2, 0, Align.center);

        groupEx.addActor(btn);
        groupEx.addActor(selected);
        groupEx.addActor(dirImg);
        groupEx.addActor(skipBtn);
        groupEx.addActor(tapIndicator);

        // Range 0 to 10 is a placeholder until action 7 sets the first research's step count; the
        // bar is only added to groupEx at that step.
        progressBar = new SimpleProgressBar(skin, 0, 10);
        progressBar.setSize(400, 25);
        progressBar.getColor().a = 0;

        GroupEx.refactorTouchable(groupEx);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        // Every listener actor must have a numeric name, because the name is parsed straight into
        // an action code.
        int action = Integer.parseInt(event.getListenerActor().getName());
        if (action == 0) return;
        // Clearing clickable at once ignores further taps until a later step restores it, either
        // through an ActionX.clickable action at the end of a fade-in or through the default
        // branch of processAction.
        if (clickable) {
            clickable = false;
            world.handler.sound.click();
            // A tap counted as a double tap is first offered to handleDoubleTap. Codes it does not
            // claim fall through to processAction like a single tap.
            if (getTapCount() >= 2) {
                if (handleDoubleTap(action)) return;
            }
            processAction(action);
        }
    }

    @Override
    public void processAction(int action) {
        // The outer switch picks the stage. Multi-step stages switch again on secondIndex, which a
        // step increments or sets through setNextStep, so the next call for the same action
        // continues at the following step.
        switch (action) {
            // Welcome: four lines fade in at 0.5, 2, 3.5 and 5 s, each stacked 20 units under the
            // one before, and the continue button appears at 6.5 s and leads to stage 2 at step 0.
            case 1: {
                bg.addAction(Actions.alpha(0.65f, 0.3f));
                showLabel(labels[0], tutLocal.get("wel_1"), 0.5f, Align.center, false, Align.right);
                labels[0].setPosition((viewport.getWorldWidth()) / 2 + 100, viewport.getWorldHeight() - 300, Align.bottom);
                showLabel(labels[1], tutLocal.get("wel_2"), 2f, Align.center, false, Align.right);
                Ui.pos(labels[0], Align.bottom, labels[1], Align.top, 0, -20);
                showLabel(labels[2], tutLocal.get("wel_3"), 3.5f, Align.center, false, Align.right);
                Ui.pos(labels[1], Align.bottom, labels[2], Align.top, 0, -20);
                showLabel(labels[3], tutLocal.get("wel_4"), 5f, Align.center, false, Align.right);
                Ui.pos(labels[2], Align.bottom, labels[3], Align.top, 0, -20);

                showBtn(2, viewport.getWorldWidth() / 2, labels[3].getY() - 40, Align.top, 6.5f);
                secondIndex = 0;
            }
            break;
            // Research stage: highlight and open the research menu, open the first research, start
            // it, then frame its step counter and required items while explaining them.
            case 2: {
                switch (secondIndex) {
                    case 0: {
                        hideLabel(labels[0]);
                        hideLabel(labels[1]);
                        hideLabel(labels[2]);

                        bg.addAction(Actions.sequence(Actions.delay(4), Actions.fadeOut(0.4f), Actions.visible(false)));
                        showLabel(labels[3], tutLocal.get("rc_1"), 0.5f, Align.left, false, Align.top);
                        labels[3].setPosition(viewport.getWorldWidth() / 2 - labels[3].getWidth() / 2, viewport.getWorldHeight() - 200);
                        // Highlights the research menu button with action code 2. Tapping it goes
                        // through action 90 back here, and secondIndex has already been moved to
                        // 1.
                        showSelected(ui.overlay.researchMenu, action, 1, true, tapTo(tapOpen, local.get("researchCenter")), Align.right, false);
                        secondIndex++;
                    }
                    break;
                    case 1:
                        ui.overlay.processAction(Overlay.researchMenuIndex);
                        hideLabel(labels[3]);
                        setNextStep(action, ++secondIndex, 0.5f);
                        break;
                    case 2:
                        showSelected(ui.researchCenterUi.researchesIcons.getValueAt(0), action, 0, true,
                                tapTo(tapOpen, Research.get(1201).name), Align.right, false);
                        secondIndex++;
                        break;
                    case 3:
                        // Opens the same research the highlight pointed at, by parsing the first
                        // icon's name as that menu's action code.
                        ui.researchCenterUi.processAction(Integer.parseInt(ui.researchCenterUi.researchesIcons.getValueAt(0).getName()));
                        setNextStep(action, ++secondIndex, 1f);
                        break;
                    case 4:
                        showSelected(ui.researchCenterUi.startBtn, action, 0, true, tapTo(tutLocal.get("tapStart"), Research.get(1201).name), Align.right, false);
                        secondIndex++;
                        break;
                    case 5: {
                        // From here on, update polls the research progress each time it runs, and
                        // it starts stage 7 once any research is recorded as done.
                        watchForResearchCompletion = true;
                        ui.researchCenterUi.processAction(ResearchCenterUi.starBtnIndex);
                        ui.researchCenterUi.stepTitle.localToStageCoordinates(tmpVector.set(0, 0));
                        selected.setPosition(tmpVector.x - 4, tmpVector.y - 4);
                        Actor actor = ui.researchCenterUi.totalStep;
                        actor.localToStageCoordinates(tmpVector.set(0, 0));
                        // The frame spans from the left of stepTitle to the right of totalStep
                        // with a 4-unit margin. For example, stepTitle at x 500 and totalStep at x
                        // 700 with width 100 give a frame at x 496 with width 700 + 100 + 4 − 496
                        // = 308.
                        selected.setSize(tmpVector.x + actor.getWidth() + 4 - selected.getX(), actor.getHeight() + 8);

                        ResearchData data = Research.get(1201);
                        showLabel(labels[0], tutLocal.format("rc_2", data.totalStep), 0.5f, Align.center, false, Align.right, 500, 0);
                        labels[0].setPosition(tmpVector.x + actor.getWidth() + 130, tmpVector.y + actor.getHeight() / 2, Align.left);
                        showBg(selected, 0.7f);

                        setNextStep(action, ++secondIndex, 3f);
                    }
                    break;
                    case 6: {
                        ResearchData data = Research.get(1201);
                        // Fills in the amount of the first required item, its name and the money
                        // cost formatted with comma separators, and places the text beside the
                        // first required-item slot.
                        showLabel(labels[1], tutLocal.format("rc_3", data.itemRequired[0][1], getItemName(data.itemRequired[0][0]),
                                TextFormat.addComa(data.money)), 0f, Align.center, false, Align.right, 500, 0);
                        Actor actor = ui.researchCenterUi.requireItems[0];
                        actor.localToStageCoordinates(tmpVector.set(0, 0));
                        labels[1].setPosition(tmpVector.x + actor.getWidth() + 210, tmpVector.y + actor.getHeight() / 2, Align.left);

                        ui.researchCenterUi.reqBorder.localToStageCoordinates(tmpVector.set(0, 0));
                        selected.setPosition(tmpVector.x - 5, tmpVector.y - 5);
                        selected.setSize(ui.researchCenterUi.reqBorder.getWidth() + 10, ui.researchCenterUi.reqBorder.getHeight() + 10);
                        showBg(selected, 0);

                        setNextStep(action, ++secondIndex, 3.0f);
                    }
                    break;
                    case 7: {
                        hideBg();
                        ResearchData data = Research.get(1201);
                        showLabel(labels[2], tutLocal.format("rc_4", getItemName(data.itemRequired[0][0])), 0f, Align.center, false, Align.right, 500, 0);
                        labels[2].setPosition(1530, viewport.getWorldHeight() / 2, Align.left);

                        // The button waits 2 s, then leads to stage 3 at step 0, which the next
                        // line sets.
                        showBtn(3, labels[2].getX(Align.center) - 100, labels[2].getY() - 20, Align.top, 2);
                        secondIndex = 0;
                    }
                    break;
                }
            }
            break;
            case 3: {
                switch (secondIndex) {
                    // Power stage: closes the open menu, pans the camera, places the generator and
                    // a supplier, then hands over to stage 4 to configure that supplier.
                    case 0: {
                        ui.overlay.processAction(Overlay.menuSelectedIndex);

                        hideLabel(labels[1]);
                        hideLabel(labels[2]);
                        showLabel(labels[0], tutLocal.get("pg_1"), 1.5f, Align.center, false, Align.top, 800, 0);
                        labels[0].setPosition((viewport.getWorldWidth()) / 2, viewport.getWorldHeight(), Align.top);
                        setNextStep(action, ++secondIndex, 3f);
                        // Pans 200 left and 200 up while zooming to 0.8 over 2 s. The -1 means no
                        // follow-up step is queued when the pan ends, because the next step is
                        // already scheduled at 3 s.
                        moveCameraBy(-1, 0, -200, 200, 0.8f, 2);
                    }
                    break;
                    case 1: {
                        // Passing the builder's current direction means buildBuilding never needs
                        // the direction prompt for this placement, only building selection if the
                        // type differs.
                        buildBuilding(2048, 0, 0, world.builder.currentDir, action);
                        secondIndex++;
                    }
                    break;
                    case 2: {
                        // World point 192,−64 is the lower-left corner of the tile at row 0,
                        // column 3 under the 64-unit grid used by selectTile, so the label starts
                        // just right of that corner.
                        translateCord(192, -64);
                        showLabel(labels[0], tutLocal.format("pg_2", getItemName(1)), 0, Align.center, false, Align.right, 800, 0);
                        labels[0].setPosition(cord.x + 100, cord.y + 20);
                        setNextStep(action, ++secondIndex, 2f);
                    }
                    break;
                    case 3: {
                        showLabel(labels[1], tutLocal.format("pg_3", getBldgName(1)), 0, Align.center, false, Align.right, 800, 0);
                        labels[1].setPosition(labels[0].getX() + 100, labels[0].getY() - 40, Align.topLeft);

                        setNextStep(action, ++secondIndex, 2.f);
                    }
                    break;
                    case 4: {
                        buildBuilding(1, 3, 0, Directions.forward, action);
                        secondIndex++;
                    }
                    break;
                    case 5: {
                        selected.setVisible(false);

                        showLabel(labels[2], tutLocal.format("pg_4", getBldgName(1), getItemName(1)), 0, Align.center, false, Align.top, 800, 0);
                        labels[2].setPosition(viewport.getWorldWidth() / 2, viewport.getWorldHeight(), Align.top);
                        // Skips straight to stage 4 at step 0 rather than incrementing, after 0.5
                        // s.
                        setNextStep(4, 0, 0.5f);
                    }
                    break;
                }
            }
            break;
            // Supplier setup: double-tap the supplier at row 3 to open its menu, pick item 1 for
            // both slots through the item-selection flow, then close the popup.
            case 4: {
                switch (secondIndex) {
                    case 0: {
                        showPopUpMenu(3, action);
                        secondIndex++;
                    }
                    break;
                    case 1: {
                        hideLabel(labels[0]);
                        hideLabel(labels[1]);

                        // Starts the 201–203 item-selection flow for slot one. Action 203 returns
                        // here at secondIndex 2, and that step then applies supplierItemCode to
                        // slot 0.
                        showItemSelection(ui.supplierUi.slotOne, 1, action);
                        secondIndex++;
                    }
                    break;
                    case 2: {
                        hideLabel(labels[2]);
                        ui.supplierUi.itemSelected(0, true, supplierItemCode);

                        showItemSelection(ui.supplierUi.slotTwo, 1, action);
                        secondIndex++;
                    }
                    break;
                    case 3: {
                        ui.supplierUi.itemSelected(1, true, supplierItemCode);

                        // Closing the popup background dismisses the supplier menu before stage 5
                        // begins.
                        ui.popUpBgClicked();
                        setNextStep(5, 0, 0.5f);
                    }
                    break;
                }
            }
            break;
            // Generator wiring: place building 4 beside the supplier, explain it, place building
            // 32 facing upward, then open and explain the generator's own menu.
            case 5: {
                switch (secondIndex) {
                    case 0: {
                        buildBuilding(4, 3, 1, Directions.forward, action);
                        secondIndex++;
                    }
                    break;
                    case 1: {
                        translateCord(192, -160);
                        showLabel(labels[0], tutLocal.get("ar_1"), 0.5f, Align.center, false, Align.right, 800, 0);
                        labels[0].setPosition(cord.x + 100, cord.y + 20);
                        setNextStep(action, ++secondIndex, 1f);
                    }
                    break;
                    case 2: {
                        showLabel(labels[1], tutLocal.get("ar_2"), 0.5f, Align.center, false, Align.right, 600, 0);
                        labels[1].setPosition(labels[0].getX() + 100, labels[0].getY() - 40, Align.topLeft);

                        setNextStep(action, ++secondIndex, 1f);
                    }
                    break;
                    case 3: {
                        buildBuilding(32, 2, 1, Directions.upward, action);
                        secondIndex++;
                    }
                    break;
                    case 4: {
                        hideLabel(labels[0]);
                        hideLabel(labels[1]);

                        setNextStep(action, ++secondIndex, 1f);
                    }
                    break;
                    case 5: {
                        // Double-tap at row 0 runs action 103, which opens menus only for types 1
                        // and 128. The generator's menu is therefore opened by the next step
                        // itself.
                        showPopUpMenu(0, action);
                        secondIndex++;
                    }
                    break;
                    case 6: {
                        // Row 0, column 0 is where stage 3 placed building 2048, which is read
                        // here as a PowerGenerator.
                        PowerGenerator generator = (PowerGenerator) world.dataHandler.mapArray[0][0];
                        ui.generatorUi.openMenu(generator);

                        setNextStep(action, ++secondIndex, 0.5f);
                    }
                    break;
                    case 7: {
                        Actor actor = ui.generatorUi.bg;

                        showLabel(labels[0], tutLocal.get("pg_5"), 0, Align.center, false, Align.top);
                        labels[0].setPosition(viewport.getWorldWidth() / 2, actor.getTop() + 160, Align.bottom);

                        showBtn(action, viewport.getWorldWidth() / 2, actor.getY() - 60, Align.top, 2);
                        secondIndex++;
                    }
                    break;
                    case 8: {
                        // Clears the builder's block selection before the popup closes, so stage 6
                        // starts with nothing selected.
                        world.builder.setSelectedBlock(null);
                        ui.popUpBgClicked();

                        hideLabel(labels[0]);
                        setNextStep(6, 0, 0.5f);
                    }
                    break;
                }
            }
            break;
            // Assembly stage: long text sequence and camera pan, then a supplier at row 5 set to
            // items 2 and 1, several rows of belts and buildings, and finally building 2 at row
            // 10, column 5.
            case 6: {
                switch (secondIndex) {
                    case 0: {
                        showLabel(labels[0], tutLocal.format("as_1", local.get("researchCenter"),
                                getItemName(51), Research.get(1201).name), 0, Align.center, false, Align.right, 800, 0);
                        labels[0].setPosition(viewport.getWorldWidth(), viewport.getWorldHeight() - 150, Align.topRight);

                        showLabel(labels[1], tutLocal.get("as_2"), 1.5f, Align.center, false, Align.right, 800, 0);
                        labels[1].setPosition(viewport.getWorldWidth(), labels[0].getY() - 40, Align.topRight);

                        showLabel(labels[2], tutLocal.get("as_3"), 3f, Align.center, false, Align.right, 800, 0);
                        labels[2].setPosition(viewport.getWorldWidth(), labels[1].getY() - 40, Align.topRight);

                        showLabel(labels[3], tutLocal.get("as_4"), 4.5f, Align.center, false, Align.right, 800, 0);
                        labels[3].setPosition(viewport.getWorldWidth(), labels[2].getY() - 40, Align.topRight);
                        setNextStep(action, ++secondIndex, 6f);
                        // The pan ends after 5 s without a follow-up, and step 1 is already queued
                        // at 6 s.
                        moveCameraBy(-1, 0, 100, -300, 0.9f, 5);

                    }
                    break;
                    case 1: {
                        buildBuilding(1, 5, 0, Directions.forward, action);
                        secondIndex++;
                    }
                    break;
                    case 2: {
                        hideLabel(labels[0]);
                        hideLabel(labels[1]);
                        hideLabel(labels[2]);
                        hideLabel(labels[3]);

                        showPopUpMenu(5, action);
                        secondIndex++;
                    }
                    break;
                    case 3: {
                        showLabel(labels[0], tutLocal.get("as_5"), 0, Align.center, false, Align.top);
                        labels[0].setPosition(viewport.getWorldWidth() / 2, viewport.getWorldHeight(), Align.top);

                        showItemSelection(ui.supplierUi.slotOne, 2, action);
                        secondIndex++;
                    }
                    break;
                    case 4: {
                        ui.supplierUi.itemSelected(0, true, supplierItemCode);

                        showLabel(labels[0], tutLocal.get("as_6"), 0, Align.center, false, Align.top);
                        labels[0].setPosition(viewport.getWorldWidth() / 2, viewport.getWorldHeight(), Align.top);

                        showItemSelection(ui.supplierUi.slotTwo, 1, action);
                        secondIndex++;
                    }
                    break;
                    case 5: {
                        ui.supplierUi.itemSelected(1, true, supplierItemCode);

                        hideLabel(labels[0]);
                        ui.popUpBgClicked();
                        setNextStep(action, ++secondIndex, 0.5f);
                    }
                    break;
                    case 6: {
                        showLabel(labels[0], tutLocal.get("as_6_1"), 0, Align.center, false, Align.top, 800, 0);
                        labels[0].setPosition(viewport.getWorldWidth() / 2, viewport.getWorldHeight(), Align.top);

                        // Places five pieces of building 4 starting at row 5, column 1, each
                        // advancing one tile in the forward direction. The label above stays up
                        // while the player taps each tile.
                        buildRow(4, 5, 1, Directions.forward,
                                5, Directions.forward, 1, action);
                        secondIndex++;
                    }
                    break;
                    case 7: {
                        showLabel(labels[0], tutLocal.get("as_7"), 0, Align.center, false, Align.top);
                        labels[0].setPosition(viewport.getWorldWidth() / 2, viewport.getWorldHeight(), Align.top);

                        // Places three pieces of building 128 two tiles apart, facing the
                        // builder's current direction, so only the type can trigger a prompt
                        // before the first tile.
                        buildRow(128, 7, 0, world.builder.currentDir,
                                3, Directions.forward, 2, action);
                        secondIndex++;
                    }
                    break;
                    case 8: {
                        showLabel(labels[0], tutLocal.get("as_8"), 0, Align.center, false, Align.right, 800, 0);
                        labels[0].setPosition(viewport.getWorldWidth(), viewport.getWorldHeight() / 2, Align.bottomRight);

                        buildRow(32, 6, 1, Directions.downward,
                                3, Directions.forward, 2, action);
                        secondIndex++;
                    }
                    break;
                    case 9: {
                        // 534,−448 converts through the game camera to the stage point used as the
                        // anchor for both labels below.
                        translateCord(534, -448);

                        showLabel(labels[1], tutLocal.get("as_9"), 0, Align.center, false, Align.right, 800, 0);
                        labels[1].setPosition(cord.x, cord.y + 20);

                        showLabel(labels[0], tutLocal.get("as_10"), 2.5f, Align.center, false, Align.right, 800, 0);
                        labels[0].setPosition(cord.x, cord.y - 20, Align.topLeft);

                        setNextStep(action, ++secondIndex, 4.0f);
                    }
                    break;
                    case 10: {
                        buildRow(32, 9, 0, Directions.downward,
                                3, Directions.forward, 2, action);
                        secondIndex++;
                    }
                    break;
                    case 11: {
                        hideLabel(labels[1]);
                        translateCord(534, -640);
                        showLabel(labels[0], tutLocal.get("as_11"), 0, Align.center, false, Align.right, 800, 0);
                        labels[0].setPosition(cord.x, cord.y);

                        buildRow(4, 10, 0, Directions.forward,
                                5, Directions.forward, 1, action);
                        secondIndex++;
                    }
                    break;
                    case 12: {
                        showLabel(labels[0], tutLocal.get("as_12"), 0, Align.center, false, Align.top, 800, 0);
                        labels[0].setPosition(viewport.getWorldWidth() / 2, viewport.getWorldHeight(), Align.top);

                        showLabel(labels[1], tutLocal.get("as_13"), 3f, Align.center, false, Align.bottom, 800, 0);
                        labels[1].setPosition(viewport.getWorldWidth() / 2, labels[0].getY() - 200, Align.top);

                        setNextStep(action, ++secondIndex, 6f);
                    }
                    break;
                    case 13: {
                        translateCord(534, -640);
                        showLabel(labels[2], tutLocal.get("as_14"), 0, Align.center, false, Align.right, 600, 0);
                        labels[2].setPosition(cord.x, cord.y);

                        setNextStep(action, ++secondIndex, 2.0f);
                    }
                    break;
                    case 14:
                        // Hands control straight to stage 7 as the after-action, so stage 7 begins
                        // once that tile is tapped.
                        buildBuilding(2, 10, 5, Directions.forward, 7);
                        secondIndex = 0;
                        break;
                }
            }
            break;
            // Research progress and trading: a progress bar follows the running research, then the
            // player opens the trading center, enables auto-accept and opens the active orders.
            case 7: {
                switch (secondIndex) {
                    case 0: {
                        hideLabel(labels[1]);
                        hideLabel(labels[2]);

                        showLabel(labels[0], tutLocal.get("rs_11"), 1.0f, Align.center, false, Align.top, 800, 0);
                        labels[0].setPosition(viewport.getWorldWidth() / 2, viewport.getWorldHeight(), Align.top);

                        progressBar.setPosition(viewport.getWorldWidth() / 2, labels[0].getY() - 140, Align.top);
                        // The bar is re-ranged to the first research's total step count, so update
                        // can feed it stepDone directly.
                        progressBar.setRange(0, Research.get(1201).totalStep);
                        progressBar.addAction(Actions.sequence(Actions.delay(1.3f), Actions.fadeIn(0.3f)));
                        groupEx.addActor(progressBar);
                        secondIndex++;
                        moveCameraBy(-1, 0, 100, 100, 1, 2);
                    }
                    break;
                    case 1: {
                        // Removing the bar from groupEx leaves update still setting its value; the
                        // bar is simply not drawn any more.
                        progressBar.remove();
                        showLabel(labels[0], tutLocal.format("rs_12", Research.get(1201).name, local.get("tradingCenter")),
                                0, Align.center, false, Align.right, 800, 0);
                        labels[0].setPosition(viewport.getWorldWidth() / 2 + 100, viewport.getWorldHeight() / 2, Align.center);

                        showSelected(ui.overlay.tradingMenu, action, 1, true, tapTo(tapOpen, local.get("tradingCenter")), Align.right, false);
                        secondIndex++;
                    }
                    break;
                    case 2: {
                        ui.overlay.processAction(Overlay.tradingMenuIndex);
                        hideLabel(labels[0]);
                        setNextStep(action, ++secondIndex, 0.5f);
                    }
                    break;
                    case 3: {
                        showLabel(labels[0], tutLocal.get("tc_1"), 0, Align.center, false, Align.right, 800, 0);
                        labels[0].setPosition(870, viewport.getWorldHeight() / 2);

                        setNextStep(action, ++secondIndex, 3f);
                    }
                    break;
                    case 4: {
                        showSelected(ui.tradingUi.autoAcceptCheckBox, action, 0f, true, tutLocal.get("tc_2"), Align.top, true);
                        secondIndex++;
                    }
                    break;
                    case 5: {
                        // Sets the checkbox and then sends its action to the trading UI, as the
                        // player's own tap would.
                        ui.tradingUi.autoAcceptCheckBox.setChecked(true);
                        ui.tradingUi.processAction(TradingUi.autoAcceptIndex);
                        selected.setVisible(false);
                        hideBg();
                        showLabel(labels[0], tutLocal.get("tc_3"), 0.5f, Align.center, false, Align.right, 800, 0);
                        labels[0].setPosition(870, viewport.getWorldHeight() / 2 + 200);

                        setNextStep(action, ++secondIndex, 2f);
                    }
                    break;
                    case 6: {
                        showSelected(ui.tradingUi.openActiveBtn, action, 0, true, tapTo(tapOpen, tutLocal.get("activeOrder")), Align.bottom, false);
                        secondIndex++;
                    }
                    break;
                    case 7: {
                        ui.tradingUi.processAction(TradingUi.openActiveIndex);
                        setNextStep(action, ++secondIndex, 0.5f);
                    }
                    break;
                    case 8: {
                        showLabel(labels[1], tutLocal.get("tc_4"), 0.5f, Align.center, false, Align.right, 800, 0);
                        labels[1].setPosition(870, labels[0].getY() - 40, Align.topLeft);
                        setNextStep(action, ++secondIndex, 2f);
                    }
                    break;
                    case 9: {
                        showLabel(labels[2], tutLocal.get("tc_5"), 0.5f, Align.center, false, Align.right, 800, 0);
                        labels[2].setPosition(870, labels[1].getY() - 40, Align.topLeft);
                        // Moves to stage 8 at step 0 after 2 s.
                        setNextStep(action + 1, 0, 2f);
                    }
                    break;

                }
            }
            break;
            // Storage: open the storage menu, select item 51, turn its sale on, and tap the supply
            // upgrade button.
            case 8: {
                switch (secondIndex) {
                    case 0: {
                        showSelected(ui.overlay.storageMenu, action, 1, true, tapTo(tapOpen, local.get("storage")), Align.right, false);
                        secondIndex++;
                    }
                    break;
                    case 1: {
                        hideLabel(labels[0]);
                        hideLabel(labels[1]);
                        hideLabel(labels[2]);

                        ui.overlay.processAction(Overlay.storageMenuIndex);
                        setNextStep(action, ++secondIndex, 0.5f);
                    }
                    break;
                    case 2: {
                        showLabel(labels[0], tutLocal.get("st_1"), 0, Align.center, false, Align.right, 600, 0);
                        labels[0].setPosition(850, viewport.getWorldHeight() / 2, Align.left);
                        setNextStep(action, ++secondIndex, 2f);
                    }
                    break;
                    case 3: {
                        // Item 51's index selects its slot in itemsLayout for the highlight; the
                        // next step adds StorageUi.itemSlotIndex to that same index to form the
                        // action code the storage UI expects.
                        int index = ItemHandler.getItemTypeNotNull(51).index;
                        showSelected(ui.storageUi.itemsLayout[index], action, 0, true, tapTo(tapSelect, getItemName(51)), Align.right, false);
                        secondIndex++;
                    }
                    break;
                    case 4: {
                        hideLabel(labels[0]);
                        int index = ItemHandler.getItemTypeNotNull(51).index + StorageUi.itemSlotIndex;
                        ui.storageUi.processAction(index);
                        setNextStep(action, ++secondIndex, 1);
                    }
                    break;
                    case 5: {
                        showLabel(labels[1], tutLocal.get("st_2"), 0, Align.center, false, Align.right, 500, 0);
                        labels[1].setPosition(1450, viewport.getWorldHeight() / 2, Align.left);
                        setNextStep(action, ++secondIndex, 1);
                    }
                    break;
                    case 6: {
                        showSelected(ui.storageUi.sellingBtn, action, 1, true, tapTo(tutLocal.get("tapTo"), local.get("saleOn")), Align.bottom, false);
                        secondIndex++;
                    }
                    break;
                    case 7: {
                        ui.storageUi.sellingBtn.setChecked(true);
                        // Like the other buttons, the selling button's name is the storage UI's
                        // action code, so parsing it replays the tap.
                        ui.storageUi.processAction(Integer.parseInt(ui.storageUi.sellingBtn.getName()));
                        showLabel(labels[2], tutLocal.get("st_3"), 0, Align.center, false, Align.right, 500, 0);
                        labels[2].setPosition(labels[1].getX() + 100, labels[1].getY() - 40, Align.topLeft);
                        setNextStep(action, ++secondIndex, 1);
                    }
                    break;
                    case 8: {
                        showSelected(ui.storageUi.supplyUpgradeBtn, action, 0, true, tapTo(tutLocal.get("tapTo"), local.get("upgrade")), Align.bottom, false);
                        secondIndex++;
                    }
                    break;
                    case 9: {
                        hideLabel(labels[1]);
                        hideLabel(labels[2]);

                        showLabel(labels[0], tutLocal.get("st_4"), 0.5f, Align.center, false, Align.right, 500, 0);
                        labels[0].setPosition(1450, viewport.getWorldHeight() / 2, Align.left);
                        ui.storageUi.processAction(Integer.parseInt(ui.storageUi.supplyUpgradeBtn.getName()));
                        setNextStep(action + 1, 0, 3f);
                    }
                    break;
                }
            }
            break;
            // Ranking: open the ranking view from the top bar, scroll it to the end and back, then
            // continue to stage 10.
            case 9: {
                switch (secondIndex) {
                    case 0: {
                        showSelected(ui.overlay.tpBg, action, 0, true, tapTo(tapOpen, local.get("rankingTitle")), Align.bottom, true);
                        secondIndex++;
                    }
                    break;
                    case 1: {
                        ui.overlay.processAction(Overlay.menuSelectedIndex);
                        ui.rankUi.show();
                        showLabel(labels[0], tutLocal.get("fr_1"), 0.5f, Align.center, false, Align.right, 500, 0);
                        labels[0].setPosition(viewport.getWorldWidth() + 30, viewport.getWorldHeight() / 2 + 100, Align.bottomRight);
                        // Scrolls to the end immediately, and updateVisualScroll applies it
                        // without animation. The next step, 2 s later, jumps back to the top.
                        ui.rankUi.scrollPane.setScrollPercentY(100);
                        ui.rankUi.scrollPane.updateVisualScroll();
                        setNextStep(action, ++secondIndex, 2);
                    }
                    break;
                    case 2: {
                        ui.rankUi.scrollPane.setScrollPercentY(0);
                        showLabel(labels[1], tutLocal.get("fr_2"), 0, Align.center, false, Align.right, 500, 0);
                        labels[1].setPosition(viewport.getWorldWidth() + 30, labels[0].getY() - 40, Align.topRight);

                        showBtn(action, labels[1].getX(Align.center) - 100, labels[1].getY() - 40, Align.top, 4);
                        secondIndex++;
                    }
                    break;
                    case 3: {
                        ui.popUpBgClicked();
                        hideLabel(labels[0]);
                        hideLabel(labels[1]);
                        setNextStep(action + 1, 0, 0.5f);
                    }
                    break;
                }
            }
            break;
            // Shop: open the shop, start a new order in the first order slot, pick item 2 and then
            // item 1 through item selection, and place the order.
            case 10: {
                switch (secondIndex) {
                    case 0: {
                        showLabel(labels[0], tutLocal.get("sp_1"), 0, Align.center, false, Align.right, 600, 0);
                        labels[0].setPosition(850, viewport.getWorldHeight() / 2 + 20, Align.bottomLeft);

                        showLabel(labels[1], tutLocal.get("sp_2"), 2, Align.center, false, Align.right, 600, 0);
                        labels[1].setPosition(850, labels[0].getY() - 40, Align.topLeft);
                        setNextStep(action, ++secondIndex, 4f);
                    }
                    break;
                    case 1: {
                        secondIndex++;
                        showSelected(ui.overlay.shopMenu, action, 0, true, tapTo(tapOpen, local.get("shoppingCenter")), Align.right, false);
                    }
                    break;
                    case 2: {
                        ui.overlay.processAction(Overlay.shopMenuIndex);
                        setNextStep(action, ++secondIndex, 1f);
                    }
                    break;
                    case 3: {
                        showSelected(world.ui.shopUi.orderSlots[0].placeNewOrder, action, 0,
                                true, tapTo(tapPlace, local.get("newOrder")), Align.right, false);
                        secondIndex++;
                    }
                    break;
                    case 4: {
                        hideLabel(labels[0]);
                        hideLabel(labels[1]);

                        world.ui.shopUi.processAction(Integer.parseInt(world.ui.shopUi.orderSlots[0].placeNewOrder.getName()));
                        setNextStep(action, ++secondIndex, 0.5f);
                    }
                    break;
                    case 5: {
                        showLabel(labels[0], tutLocal.get("sp_2_1"), 0.5f, Align.center, false, Align.right, 500, 0);
                        labels[0].setPosition(1450, viewport.getWorldHeight() - 150, Align.topLeft);

                        showItemSelection(world.ui.shopUi.shopItems[0].itemSlot, 2, action);
                        secondIndex++;
                    }
                    break;
                    case 6: {
                        // Applies the item picked through the 201–203 flow to the first shop item
                        // slot; the code 2 matches the one passed to showItemSelection above.
                        world.ui.shopUi.itemSelected(0, true, 2);
                        showItemSelection(world.ui.shopUi.shopItems[1].itemSlot, 1, action);
                        secondIndex++;
                    }
                    break;
                    case 7: {
                        world.ui.shopUi.itemSelected(1, true, 1);

                        showSelected(world.ui.shopUi.placeOrderBtn, action, 0, true, tapTo(tutLocal.get("tapTo"), local.get("placeOrder")), Align.right, false);
                        secondIndex++;
                    }
                    break;
                    case 8: {
                        world.ui.shopUi.processAction(Integer.parseInt(world.ui.shopUi.placeOrderBtn.getName()));

                        showLabel(labels[0], tutLocal.get("sp_3"), 0.5f, Align.center, false, Align.right, 500, 0);
                        labels[0].setPosition(1450, viewport.getWorldHeight() - 200, Align.bottomLeft);

                        showLabel(labels[1], tutLocal.get("sp_4"), 2, Align.center, false, Align.right, 500, 0);
                        labels[1].setPosition(1450, labels[0].getY() - 40, Align.topLeft);

                        showLabel(labels[2], tutLocal.get("sp_5"), 5, Align.center, false, Align.right, 500, 0);
                        labels[2].setPosition(1450, labels[1].getY() - 40, Align.topLeft);
                        showBtn(action, labels[2].getX(Align.center) - 100, labels[2].getY() - 40, Align.top, 8);
                        secondIndex++;
                    }
                    break;
                    case 9: {
                        ui.overlay.processAction(Overlay.menuSelectedIndex);
                        ui.popUpBgClicked();

                        hideLabel(labels[0]);
                        hideLabel(labels[1]);
                        hideLabel(labels[2]);

                        setNextStep(action + 1, 0, 0.5f);
                    }
                    break;
                }
            }
            break;
            // Module selection: highlight building 4's slot but require a double tap on it, show
            // the module picker, then make building 4 current and move to stage 33.
            case 11: {
                switch (secondIndex) {
                    case 0: {
                        selectBuildingItem(4, action);

                        // Renaming the highlight to 105 after selectBuildingItem named it 101
                        // means a single tap falls to the default branch and does nothing, while a
                        // double tap reaches handleDoubleTap.
                        selected.setName("105");
                        showLabel(bigLabel, tapTo(tutLocal.get("doubleTapTo"), tutLocal.get("selectModule")), 0, Align.center, true, Align.top);
                        Ui.pos(selected, Align.top, bigLabel, Align.bottom, 0, 150);

                        tapIndicator.show(2, selected, 0);
                        secondIndex++;
                    }
                    break;
                    case 1: {
                        ui.overlay.showSelectionModuleUi(ui.overlay.buildingSlots[2]);
                        selected.setVisible(false);
                        hideLabel(bigLabel);

                        showLabel(labels[0], tutLocal.get("moduleInfo"), 0, Align.left, false, Align.right, 800, 0);
                        Ui.pos(selected, Align.topRight, labels[0], Align.bottomLeft, 150, 20);
                        setNextStep(action, ++secondIndex, 4f);
                    }
                    break;
                    case 2: {
                        ui.overlay.hideSelectionModuleUi();
                        // Sets the builder's current building and the overlay's selected slot
                        // directly, so the editing steps start with building 4 chosen.
                        world.builder.currentBuilding = 4;
                        ui.overlay.setSelectedBuilding(ui.overlay.buildingSlots[2]);

                        setNextStep(33, 0, 0.5f);
                    }
                    break;
                }
            }
            break;
            // Edit-mode stage. Unlike the others, secondIndex is incremented once after the inner
            // switch, so each inner step leaves it pointing at the next step.
            case 33: {
                switch (secondIndex) {
                    case 0: {
                        bg.setVisible(true);
                        bg.addAction(Actions.alpha(0.65f, 0.3f));
                        showLabel(labels[1], tutLocal.get("bt_1"), 0.3f, Align.center, false, Align.top, 600, 0);
                        labels[1].setPosition(viewport.getWorldWidth() / 2, viewport.getWorldHeight() / 2 + 150, Align.bottom);

                        showBtn(action, labels[1].getX(Align.center), labels[1].getY() - 150, Align.top, 4);
                    }
                    break;
                    case 1: {
                        hideLabel(labels[1]);
                        showLabel(labels[0], tutLocal.get("bt_2"), 0.3f, Align.center, false, Align.top, 1200, 0);
                        labels[0].setPosition(viewport.getWorldWidth() / 2, viewport.getWorldHeight(), Align.top);
                        // Passing the current secondIndex looks like a repeat, but the increment
                        // after the switch runs before the queued action fires. Step 1 therefore
                        // continues at step 2 after 2.5 s.
                        setNextStep(action, secondIndex, 2.5f);
                    }
                    break;
                    case 2: {
                        // From here the stage listener forwards touches to the gesture methods.
                        // The edit-mode UI is given a fresh group inside groupEx to draw into, so
                        // it layers with the tutorial.
                        activeEditMode = true;
                        GroupEx editGroup = new GroupEx();
                        ui.editModeUi.setContainer(editGroup);
                        groupEx.addActor(editGroup);
                        bg.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.visible(false)));

                        showLabel(labels[1], tutLocal.get("bt_4"), 0, Align.center, false, Align.bottom, 600, 0);
                        labels[1].setPosition(viewport.getWorldWidth() / 2, 50, Align.bottom);

                        // 576,−384 is the lower-left corner of the tile at row 5, column 9. The
                        // highlight is placed there as an untouchable guide rather than a button.
                        translateCord(576, -384);
                        selected.setPosition(cord.x - 2, cord.y - 2);
                        selected.setTouchable(Touchable.disabled);

                        tapIndicator.show(3, selected, 400, 0, 1, 0);
                        // The skip button appears 5 s into edit mode through action 98.
                        groupEx.addAction(ActionX.process(this, 98, 5f));
                        // Build mode: longPress accepts only empty tiles. When a long press is
                        // accepted and the pan then stops, panStop calls this stage again, now at
                        // step 3.
                        editMode = 1;

                        editModeIndex = 0;
                    }
                    break;
                    case 3: {
                        hideLabel(labels[1]);

                        tapIndicator.hide();
                        showLabel(labels[0], tutLocal.get("bt_5"), 0.3f, Align.center, false, Align.top, 500, 0);
                        labels[0].setPosition(viewport.getWorldWidth() / 2, viewport.getWorldHeight() - 100, Align.top);

                        showBtn(action, labels[0].getX(Align.center), labels[0].getY() - 120, Align.top, 2);
                    }
                    break;
                    case 4: {
                        world.editModeBuilder.handleInput(ControlInputListener.tap, -1, -1, true);

                        showLabel(labels[0], tutLocal.get("bt_3"), 0.3f, Align.center, false, Align.top, 1200, 0);
                        labels[0].setPosition(viewport.getWorldWidth() / 2, viewport.getWorldHeight(), Align.top);
                        setNextStep(action, secondIndex, 2.5f);
                    }
                    break;
                    case 5: {
                        // Selection mode: panStop advances to step 6 only once at least one block
                        // is selected.
                        editMode = 2;
                        editModeIndex = 0;

                        translateCord(0, -384);
                        selected.setPosition(cord.x - 2, cord.y - 2);

                        translateCord(320, -704);
                        // 0,−384 anchors the highlight at row 5, column 0 and 320,−704 is row 10,
                        // column 5. The indicator is offset by their difference, so it spans that
                        // rectangle.
                        tapIndicator.show(3, selected, cord.x - selected.getX(), cord.y - selected.getY(), 1, 0.2f);
                        showLabel(labels[1], tutLocal.get("bt_6"), 0.3f, Align.center, false, Align.right, 500, 0);
                        labels[1].setPosition(cord.x + 200, cord.y + 100);
                    }
                    break;
                    case 6: {
                        hideLabel(labels[1]);
                        tapIndicator.hide();

                        showLabel(labels[0], tutLocal.get("bt_7"), 1, Align.center, false, Align.right, 500, 0);
                        labels[0].setPosition(viewport.getWorldWidth() - 120, viewport.getWorldHeight() / 2, Align.right);
                        showBtn(34, labels[0].getX(Align.center) - 100, labels[0].getY() - 20, Align.top, 2);
                    }
                    break;
                }
                // Runs for every inner step, including steps reached through panStop.
                secondIndex++;
            }
            break;
            // Outro, reached either after stage 33 or from the skip button: leaves edit mode,
            // removes the skip button, dims the screen, shows three timed lines, and offers a
            // start button leading to 35.
            case 34: {
                editMode = 0;
                activeEditMode = false;
                world.editModeBuilder.handleInput(ControlInputListener.tap, -1, -1, true);

                skipBtn.remove();
                tapIndicator.hide();
                bg.setVisible(true);
                bg.addAction(Actions.alpha(0.65f, 1f));
                showLabel(labels[0], tutLocal.get("outro_1"), 0, Align.center, false, Align.top, 800, 0);
                labels[0].setPosition(viewport.getWorldWidth() / 2, viewport.getWorldHeight() - 100, Align.top);

                showLabel(labels[1], tutLocal.get("outro_2"), 3, Align.center, false, Align.bottom, 800, 0);
                labels[1].setPosition(viewport.getWorldWidth() / 2, labels[0].getY() - 250, Align.top);

                showLabel(labels[2], tutLocal.get("outro_3"), 6, Align.center, false, Align.bottom);
                labels[2].setPosition(viewport.getWorldWidth() / 2, labels[1].getY() - 50, Align.top);
                btn.setText(local.get("start"));
                showBtn(35, labels[2].getX(Align.center), labels[2].getY() + 50, Align.top, 10);
            }
            break;
            // Tears the tutorial down: detaches the edit-mode container and groupEx, drops the
            // reference and update registration, stores first_time as false, saves the game, loads
            // an ad when ads are enabled, and clears the tutorial flag.
            case 35: {
                ui.editModeUi.setContainer(null);
                groupEx.remove();
                ui.tutorialUi = null;
                ui.updatableUis.removeValue(this, true);
                world.handler.preferences.putBoolean("first_time", false).flush();
                world.saveGame(0, world, 0);
                if (world.handler.showAds) world.handler.platformCallListener.loadAd();
                world.tutorialOn = false;
            }
            break;
            // Queued by showBtn after its delay. The button fades in and becomes clickable only
            // when the fade completes.
            case 80: //button process
            {
                btn.setVisible(true);
                btn.getColor().a = 0;
                SequenceAction action1 = Actions.sequence();
                action1.addAction(Actions.fadeIn(0.2f));
                action1.addAction(ActionX.clickable(this, true));
                btn.addAction(action1);
                tapIndicator.show(1, btn, 0);
            }
            break;
            // Continue button pressed: the saved afterActionIndex decides which stage runs next.
            case 81: {
                tapIndicator.hide();
                hideLabel(btn);
                processAction(afterActionIndex);
            }
            break;
            // Any target set up by showSelected lands here. Highlight, label and indicator are
            // removed, and the frame is faded only if showSelected showed it.
            case 90: {
                bigLabel.setVisible(false);
                selected.setVisible(false);
                tapIndicator.hide();
                if (selectShowBg) hideBg();
                processAction(selectAfterActionIndex);
            }
            break;
            // Sets clickable directly, since the skip button can appear while another highlight
            // has clearActions pending.
            case 98: {
                skipBtn.setVisible(true);
                clickable = true;
                skipBtn.getColor().a = 0;
                skipBtn.addAction(Actions.fadeIn(0.2f));
            }
            break;
            // Skip: stops all label animations at once, so no delayed text pops up during the
            // outro, then jumps to 34.
            case 99: {
                skipBtn.addAction(Actions.sequence(Actions.fadeOut(0.2f), Actions.visible(false)));
                for (Label label : labels) {
                    label.clearActions();
                    label.setVisible(false);
                }
                bigLabel.clearActions();
                bigLabel.setVisible(false);
                processAction(34);
            }
            break;
            // Building slot tapped. The builder selects the stored type with index 0 and the
            // overlay marks the slot, then buildingSelectionAfterAction runs after 0.2 s, letting
            // buildBuilding or buildRow re-check direction.
            case 101: {
                world.builder.setSelectedBlock(null);
                world.builder.selectBuilding(curBuildingType, 0);
                ui.overlay.setSelectedBuilding(ui.overlay.buildingSlots[itemIndex]);
                hideBg();
                selected.setVisible(false);
                tapIndicator.hide();
                hideLabel(bigLabel);
                groupEx.addAction(ActionX.process(this, buildingSelectionAfterAction, 0.2f));
            }
            break;
            case 102: {
                // Places on the tile stored by selectTile through the builder's normal tap
                // handling, then continues with that tile's after-action.
                world.builder.handleTap(rowIndex, columnIndex, false);
                tapIndicator.hide();
                processAction(buildAfterAction);
            }
            break;
            // Direction arrow tapped: removes the arrow's backing image, applies curDirection to
            // both builder and overlay, then re-enters the pending build flow.
            case 104: {
                hideBg();
                bgGroup.removeActor(arrowBg);

                clickable = false;
                dirImg.setVisible(false);
                hideLabel(bigLabel);
                tapIndicator.hide();
                world.builder.changeDirection(curDirection.id, false);
                ui.overlay.setDirection(curDirection.id, true);
                processAction(directionAfterAction);
            }
            break;
            // Item slot tapped: opens the raw-material picker for the supplier UI and highlights
            // the slot whose name equals supplierItemCode. If none matches, the first slot is
            // highlighted.
            case 201: {
                ui.itemSelectionUi.openSelectionMenu(ui.supplierUi, ItemSelectionUi.unlockedRawMaterials, 1, 0, 0);

                Actor actor = ui.itemSelectionUi.slots.get(0);
                for (Actor actor1 : ui.itemSelectionUi.slots) {
                    if (Integer.parseInt(actor1.getName()) == supplierItemCode) {
                        actor = actor1;
                        break;
                    }
                }
                actor.localToStageCoordinates(tmpVector.set(0, 0));
                showSelectedBtn(202, actor.getWidth() + 4, actor.getHeight() + 4, 0.3f, 1.1f);
                selected.setPosition(tmpVector.x - 2, tmpVector.y - 2);
                tapIndicator.show(1, selected, 0.3f);
                showBg(selected, 0.3f);
                showLabel(bigLabel, sb.clearAppend(local.get("select")).append(" [ORANGE]")
                        .append(ItemHandler.getItemTypeNotNull(supplierItemCode).name), 0.3f, Align.center, true);
                bigLabel.setPosition(tmpVector.x + selected.getWidth() / 2, tmpVector.y + actor.getHeight() + 30, Align.bottom);
            }
            break;
            // Marks the wanted item as selected in the picker, so the player only has to confirm
            // with the select button that is highlighted next.
            case 202: {
                for (Actor actor : ui.itemSelectionUi.slots) {
                    if (Integer.parseInt(actor.getName()) == supplierItemCode) {
                        ui.itemSelectionUi.setSelectedSlot(actor);
                        break;
                    }
                }
                Actor actor = ui.itemSelectionUi.selectBtn;
                actor.localToStageCoordinates(tmpVector.set(0, 0));
                showSelectedBtn(203, actor.getWidth() + 4, actor.getHeight() + 4, 0, 1.1f);
                selected.setPosition(tmpVector.x - 2, tmpVector.y - 2);
                tapIndicator.show(1, selected, 0);
                showBg(selected, 0.3f);
                showLabel(bigLabel, tutLocal.get("tapOnSelect"), 0, Align.center, true);
                bigLabel.setPosition(tmpVector.x + selected.getWidth() / 2, tmpVector.y - 130, Align.bottom);
            }
            break;
            // Confirmed: closes the picker and resumes the caller at its already advanced
            // secondIndex with no delay.
            case 203: {
                hideBg();

                ui.itemSelectionUi.hide(0);

                hideLabel(bigLabel);
                selected.setVisible(false);
                tapIndicator.hide();
                setNextStep(supplierAfterAction, secondIndex, 0);
            }
            break;
            // Re-entry after a building or direction change. buildRow checks type and direction
            // again and resets beltCount.
            case 301: {
                this.buildRow(curBuildingType, curRow, curColumn, curDirection, totalCount, buildDirection, advanceStep, afterActionIndex);
            }
            break;
            // Only the first tile of a row shows the place hint; later tiles just move the
            // highlight.
            case 302: {
                selectTile(curRow, curColumn, 303, beltCount == 0);
            }
            break;
            // Counts the placed tile and either finishes the row or steps to the next tile. With
            // inLine set the column moves by advanceStep, positive when flow is set; otherwise the
            // row moves, negative when flow is set. For example, inLine and flow with step 2 from
            // column 1 gives columns 1, 3, 5.
            case 303: {
                if (++beltCount >= totalCount) {
                    hideLabel(bigLabel);
                    selected.setVisible(false);
                    processAction(afterActionIndex);
                } else {
                    if (buildDirection.inLine) {
                        curColumn += advanceStep * (!buildDirection.flow ? -1 : 1);
                    } else {
                        curRow += advanceStep * (buildDirection.flow ? -1 : 1);
                    }
                    processAction(302);
                }
            }
            break;
            // Same re-entry for a single building after a selection or direction prompt.
            case 401: {
                buildBuilding(curBuildingType, curRow, curColumn, curDirection, afterActionIndex);
            }
            break;
            case 402: {
                selectTile(curRow, curColumn, 403, true);
            }
            break;
            case 403: {
                hideLabel(bigLabel);
                selected.setVisible(false);
                processAction(afterActionIndex);
            }
            break;
            // Unused codes, including 103 and 105 on a single tap, only restore clickability, so
            // the player can try again.
            default: {
                clickable = true;
            }
        }
    }

    /**
     * Hides the continue button and queues action 80 after delay to reveal it at x, y with the
     * given anchor. The button's tap later runs afterActionIndex.
     */
    private void showBtn(int afterActionIndex, float x, float y, int align, float delay) {
        btn.clearActions();
        btn.setVisible(false);
        btn.addAction(ActionX.process(this, 80, delay));
        btn.setPosition(x, y, align);
        this.afterActionIndex = afterActionIndex;
    }

    private String getBldgName(int type) {
        return ItemHandler.getBuildingModule(type, 0).name;
    }

    private String getItemName(int type) {
        return ItemHandler.getItemTypeNotNull(type).name;
    }

    /**
     * Two-line hint: the instruction, then the extra text in orange on the next line. The returned
     * builder is tapSb itself.
     */
    private com.badlogic.gdx.utils.StringBuilder tapTo(String text, String extra) {
        return tapSb.clearAppend(text).append("\n").append("[ORANGE]").append(extra);
    }

    /**
     * Single placement in up to three prompts. First the building type is chosen if it differs,
     * then the direction if it differs, each re-entering through 401. Finally the tile is tapped
     * through 402 and 403, which runs afterActionIndex.
     */
    private void buildBuilding(int type, int row, int column, Directions.Direction dir, int afterActionIndex) {
        this.curRow = row;
        this.curColumn = column;
        this.afterActionIndex = afterActionIndex;
        this.curDirection = dir;
        world.builder.setSelectedBlock(null);
        if (world.builder.currentBuilding != type) {
            selectBuildingItem(type, 401);
            return;
        }
        if (world.builder.currentDir != dir) {
            showDirectionSelect(dir, 401);
            return;
        }
        processAction(402);
    }

    /**
     * Like buildBuilding, but places total tiles starting at row, column and stepping advStep
     * tiles along advDir between taps. Re-entry goes through 301, which resets the count.
     */
    private void buildRow(int type, int row, int column, Directions.Direction dir, int total, Directions.Direction advDir, int advStep, int afterActionIndex) {
        this.curRow = row;
        this.curColumn = column;
        this.curDirection = dir;
        this.afterActionIndex = afterActionIndex;
        this.totalCount = total;
        buildDirection = advDir;
        this.advanceStep = advStep;
        beltCount = 0;
        world.builder.setSelectedBlock(null);
        if (world.builder.currentBuilding != type) {
            selectBuildingItem(type, 301);
            return;
        }
        if (world.builder.currentDir != dir) {
            showDirectionSelect(dir, 301);
            return;
        }
        processAction(302);
    }

    /**
     * Highlights an actor by its stage position with a 2-unit margin, and routes its tap to action
     * 90 and then selectAfterActionIndex. align chooses on which side the big label sits, 140
     * units from the highlight; any value other than right, left or top puts it below.
     */
    private void showSelected(Actor actor, int selectAfterActionIndex, float delay, boolean selectShowBg, CharSequence bigText, int align, boolean blinkBigText) {
        this.selectAfterActionIndex = selectAfterActionIndex;
        actor.localToStageCoordinates(tmpVector.set(0, 0));
        showSelectedBtn(90, actor.getWidth() + 4, actor.getHeight() + 4, delay, 1.1f);
        selected.setPosition(tmpVector.x - 2, tmpVector.y - 2);
        tapIndicator.show(1, selected, delay);

        this.selectShowBg = selectShowBg;
        if (selectShowBg)
            showBg(selected, delay);
        Label label = bigLabel;

        if (align == Align.right/*label right of selected*/) {
            showLabel(label, bigText, delay, Align.left, blinkBigText, align);
            label.setPosition(selected.getRight() + 140, selected.getY() + selected.getHeight() / 2, Align.left);
        } else if (align == Align.left/*label left of selected*/) {
            showLabel(label, bigText, delay, Align.right, blinkBigText, align);
            label.setPosition(selected.getX() - 140, selected.getY() + selected.getHeight() / 2, Align.right);
        } else if (align == Align.top) {
            showLabel(label, bigText, delay, Align.center, blinkBigText, align);
            label.setPosition(selected.getX() + selected.getWidth() / 2, selected.getY() + selected.getHeight() + 140, Align.bottom);
        } else {
            showLabel(label, bigText, delay, Align.center, blinkBigText, align);
            label.setPosition(selected.getX() + selected.getWidth() / 2, selected.getY() - 140, Align.top);
        }

    }

    /**
     * Starts the item-selection flow on a slot: its tap runs 201, which opens the picker, and 203
     * finally returns to afterAction with the chosen code in supplierItemCode.
     */
    private void showItemSelection(Actor actorToSelect, int itemTypeOnSelection, int afterAction) {
        supplierItemCode = itemTypeOnSelection;
        supplierAfterAction = afterAction;
        actorToSelect.localToStageCoordinates(tmpVector.set(0, 0));
        showSelectedBtn(201, actorToSelect.getWidth() + 4, actorToSelect.getHeight() + 4, 0.5f, 1.1f);
        selected.setPosition(tmpVector.x - 2, tmpVector.y - 2);
        tapIndicator.show(1, selected, 0.5f);
        showLabel(bigLabel, sb.clearAppend(tapSelect).append("\n[ORANGE]").append(tutLocal.get("rawMat")), 1, Align.left, false, Align.right);
        bigLabel.setPosition(selected.getRight() + 120, selected.getY() + selected.getHeight() / 2, Align.left);
    }

    /**
     * Returns true for the double-tap-only targets 103 and 105, so clicked does not also run
     * processAction for them.
     */
    private boolean handleDoubleTap(int action) {
        switch (action) {
            case 103: {
                hideBg();
                selected.setVisible(false);
                bigLabel.getColor().a = 0;
                bigLabel.setVisible(false);
                tapIndicator.hide();

                // Type 1 opens the supplier menu and type 128 the furnace menu. Any other type
                // opens nothing here, but the after-action is still queued.
                if (selectedBlock.type == 1)
                    ui.supplierUi.openMenu((Supplier) selectedBlock);
                else if (selectedBlock.type == 128)
                    ui.furnaceUi.openMenu((Furnace) selectedBlock);

                groupEx.addAction(ActionX.process(this, supplierAfterAction, 0.3f));
            }
            return true;
            case 105: {
                hideBg();
                selected.setVisible(false);
                tapIndicator.hide();
                processAction(11);
            }
            return true;
        }
        return false;
    }

    /**
     * Shows a pulsing copy of the overlay's arrow for dir, sized to the arrow's scaled size and
     * rotated by dir.angle, with a backing image in the dim group. Tapping it runs 104, which
     * applies the direction and continues at afterActionIndex.
     */
    private void showDirectionSelect(Directions.Direction dir, int afterActionIndex) {
        clickable = false;

        curDirection = dir;
        directionAfterAction = afterActionIndex;
        Actor img = ui.overlay.directions[dir.id];
        Actor grp = ui.overlay.directionUi;
        float x, y;
        x = img.getWidth() * img.getScaleX();
        y = img.getHeight() * img.getScaleY();
        img.localToStageCoordinates(tmpVector.set(0, 0));

        dirImg.setVisible(true);
        dirImg.setSize(x, y);
        dirImg.setPosition(tmpVector.x, tmpVector.y);
        dirImg.setOrigin(Align.center);
        dirImg.setScale(1);
        dirImg.setRotation(dir.angle);
        dirImg.clearActions();

        SequenceAction seq = Actions.sequence();
        seq.addAction(Actions.delay(0.2f));
        seq.addAction(Actions.fadeIn(0.3f));
        seq.addAction(ActionX.clickable(this, true));
        // The pulse repeats until 104 hides the image; the arrow becomes clickable only after its
        // fade-in.
        seq.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.3f), Actions.scaleTo(1f, 1f, 0.3f))));
        dirImg.addAction(seq);

        showLabel(bigLabel, tutLocal.get("changeDir"), 0.2f, Align.center, true, Align.bottom);
        tapIndicator.show(1, dirImg, 0.2f);

        bigLabel.setPosition(grp.getX() + grp.getWidth() / 2, grp.getY() - 120, Align.top);
        showBg(dirImg, 0.2f);

        bgGroup.addActor(arrowBg);
        arrowBg.setSize(dirImg.getWidth(), dirImg.getHeight());
        arrowBg.setPosition(dirImg.getX(), dirImg.getY());
        arrowBg.setOrigin(Align.center);
        arrowBg.setRotation(dir.angle);
    }

    /**
     * Highlights the block in column 0 of the given row for a double tap; the action after its
     * menu opens is kept in supplierAfterAction.
     */
    private void showPopUpMenu(int row, int afterAction) {
        selectedBlock = world.dataHandler.mapArray[row][0];
        this.supplierAfterAction = afterAction;

        translateCord(selectedBlock.x, selectedBlock.y);
        // Stage units per 64-unit tile: the stage height over the camera's view-area height, times
        // 64. For example, height 1080 and view height 540 give 128. A Building doubles it.
        float w = (viewport.getWorldHeight() / world.gameCamera.viewArea.h) * 64;

        if (selectedBlock instanceof Building) w *= 2;

        showSelectedBtn(103, w, w, 0.2f, 1.1f);
        selected.setPosition(cord.x, cord.y);
        tapIndicator.show(2, selected, 0.2f);

        showLabel(bigLabel, sb.clearAppend(tapDouble).append("\n[ORANGE]").append(ItemHandler.getBuildingModule(selectedBlock.type, 0).name)
                .append(tutLocal.get("menu")), 0.2f, Align.center, false);
        bigLabel.setPosition(selected.getX() + w + 50, selected.getY() + w / 2 - bigLabel.getHeight() / 2);
        showBg(selected, 0.2f);
    }

    /**
     * Points at the tile at row, column for a tap that runs 102 and then afterAction. The tile's
     * lower-left corner in world space is column × 64, −(row + 1) × 64; for example, row 3, column
     * 2 is 128,−256.
     */
    private void selectTile(int row, int column, int afterAction, boolean showHint) {
        buildAfterAction = afterAction;
        rowIndex = row;
        columnIndex = column;
        clickable = true;
        if (showHint) {
            float w = ((viewport.getWorldHeight() / world.gameCamera.viewArea.h) * 64) + 4;
            showSelectedBtn(102, w, w, 0, 1.15f);
            // Uses name, which setItem last set, so the hint names the building chosen for this
            // placement.
            showLabel(bigLabel, sb.clearAppend(tapPlace).append("\n[ORANGE]").append(name), 0, Align.left, false);
        }
        translateCord(columnIndex * 64, (row + 1) * -64);
        selected.setPosition(cord.x - 2, cord.y - 2);
        tapIndicator.show(1, selected, 0);
        bigLabel.setPosition(selected.getRight() + 50, selected.getY() + selected.getHeight() / 2, Align.left);
    }

    /**
     * Highlights the overlay's building slot for type; the tap runs 101, which selects it and
     * continues at afterAction. setItem supplies the slot index and label name.
     */
    private void selectBuildingItem(int type, int afterAction) {
        curBuildingType = type;
        setItem(type);
        Actor actor = ui.overlay.buildingSlots[itemIndex];
        actor.localToStageCoordinates(tmpVector.set(0, 0));
        showSelectedBtn(101, actor.getWidth() + 4, actor.getHeight() + 4, 0.3f, 1.12f);

        selected.setPosition(tmpVector.x - 2, tmpVector.y - 2);
        tapIndicator.show(1, selected, 0.3f);

        buildingSelectionAfterAction = afterAction;
        showLabel(bigLabel, sb.clearAppend(tapSelect).append("\n[ORANGE]").append(name), 0.3f, Align.center, true);
        bigLabel.setPosition(selected.getX() + selected.getWidth() / 2 - bigLabel.getWidth() / 2, selected.getY() + 150);
        showBg(selected, 0.3f);
    }

    /**
     * Resets the highlight, names it after the action its tap should run, and fades it in after
     * delay before enabling clicks and pulsing forever.
     */
    private void showSelectedBtn(int action, float w, float h, float delay, float scale) {
        clickable = false;

        selected.setName("" + action);
        selected.setSize(w, h);
        selected.setOrigin(Align.center);
        selected.clearActions();
        selected.setScale(1);
        selected.getColor().a = 0;
        selected.setVisible(true);

        //delay
        SequenceAction seq = Actions.sequence();

        seq.addAction(Actions.delay(delay));
        seq.addAction(Actions.fadeIn(0.3f));

        //clickable
        seq.addAction(ActionX.clickable(this, true));

        //scale animation duration
        float scleDur = 0.3f;

        //x scale to maintain uniform scaling
        float scaleX = w > h ? (scale - 1) * h / w + 1 : scale;

        seq.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(scaleX, scale, scleDur), Actions.scaleTo(1f, 1f, scleDur))));

        selected.addAction(seq);
    }

    /**
     * Frames actor with four black strips covering the rest of the world area, faded to 0.6 alpha
     * after delay. Top spans from the actor's top to the world height, bottom from 0 to the
     * actor's y, and left and right cover the actor's own height at each side.
     */
    private void showBg(Actor actor, float delay) {
        bgGroup.clearActions();
        bgGroup.setVisible(false);
        bgGroup.getColor().a = 0;

        SequenceAction seq = Actions.sequence();
        seq.addAction(Actions.delay(delay));
        seq.addAction(Actions.visible(true));
        seq.addAction(Actions.alpha(0.6f, 0.3f));
        bgGroup.addAction(seq);

        topBg.setY(actor.getY() + actor.getHeight());
        topBg.setHeight(viewport.getWorldHeight() - topBg.getY());

        bottomBg.setHeight(actor.getY());

        leftBg.setY(actor.getY());
        leftBg.setSize(actor.getX(), actor.getHeight());

        rightBg.setPosition(actor.getX() + actor.getWidth(), actor.getY());
        rightBg.setSize(viewport.getWorldWidth() - actor.getX() - actor.getWidth(), actor.getHeight());
    }

    /**
     * Clearing first stops a pending showBg fade-in from making the frame visible again after it
     * has been hidden.
     */
    private void hideBg() {
        bgGroup.clearActions();
        SequenceAction action = Actions.sequence();
        action.addAction(Actions.fadeOut(0.2f));
        action.addAction(Actions.visible(false));
        bgGroup.addAction(action);
    }

    private void showLabel(Label targetLabel, CharSequence text, float delay, int align, boolean animBlink) {
        showLabel(targetLabel, text, delay, align, animBlink, 0, 0, 0);
    }

    private void showLabel(Label targetLabel, CharSequence text, float delay, int align, boolean animBlink, int direction) {
        showLabel(targetLabel, text, delay, align, animBlink, direction, 0, 0);
    }

    /**
     * Restarts the label from transparent with new text and size. With a width given it wraps at
     * that width and takes its preferred height; with neither width nor height it takes its
     * preferred size. It then fades or blinks in after delay, optionally sliding.
     */
    private void showLabel(Label targetLabel, CharSequence text, float delay, int align, boolean animBlink, int align2, float widthToFitViewport, float heightToFitViewport) {
        targetLabel.clearActions();
        targetLabel.getColor().a = 0;
        targetLabel.setAlignment(align);
        targetLabel.setText(text);
        targetLabel.setWrap(widthToFitViewport > 0 || heightToFitViewport > 0);
        if (widthToFitViewport > 0) {
            targetLabel.setWidth(widthToFitViewport);
            targetLabel.setHeight(targetLabel.getPrefHeight());
        } else if (heightToFitViewport > 0) {
            targetLabel.setHeight(heightToFitViewport);
            targetLabel.setWidth(targetLabel.getPrefWidth());
        } else
            targetLabel.setSize(targetLabel.getPrefWidth(), targetLabel.getPrefHeight());
        targetLabel.setVisible(true);
        SequenceAction seq = null;

        if (delay > 0) {
            seq = Actions.sequence();
            seq.addAction(Actions.delay(delay));
        }
        Action effect = animBlink ? ActionX.blink(0.3f, 0.5f, 0.3f, -1, 0) : Actions.fadeIn(0.3f);
        // The slide is a relative move of 100 units, so the label finishes 100 units away from
        // where the caller placed it. For example, top ends 100 below and right ends 100 to the
        // left.
        if (align2 != 0) {
            // slide in from the given side while fading in
            float xDist = 0, yDist = 0;
            if (align2 == Align.top) yDist = -100;
            else if (align2 == Align.bottom) yDist = 100;
            else if (align2 == Align.left) xDist = 100;
            else if (align2 == Align.right) xDist = -100;
            ParallelAction action = Actions.parallel();
            action.addAction(Actions.moveBy(xDist, yDist, 0.3f));
            action.addAction(effect);
            if (seq != null)
                seq.addAction(action);
            else
                targetLabel.addAction(action);
        } else if (seq != null) {
            seq.addAction(effect);
        } else
            targetLabel.addAction(effect);

        if (seq != null) targetLabel.addAction(seq);
    }

    /**
     * Fades any actor out over 0.2 s and then hides it; actions already running on it keep
     * running.
     */
    private void hideLabel(final Actor actor) {
        SequenceAction action = Actions.sequence();
        action.addAction(Actions.fadeOut(0.2f));
        action.addAction(Actions.visible(false));
        actor.addAction(action);
    }

    /**
     * Maps a world point to stage coordinates in cord. It is projected to screen pixels through
     * the game camera, y is flipped from bottom-based to top-based, and the result is converted to
     * the stage.
     */
    private void translateCord(float x, float y) {
        cord.set(x, y);
        ui.world.gameCamera.viewport.project(cord);
        cord.y = viewport.getScreenHeight() - cord.y;

        ui.stage.screenToStageCoordinates(cord.set(cord.x, cord.y));
    }

    /**
     * secondIndex changes at once, while the action runs only after delay. Another step that
     * changes secondIndex before then would redirect the queued call.
     */
    private void setNextStep(int actionIndex, int secondIndex, float delay) {
        this.secondIndex = secondIndex;
        groupEx.addAction(ActionX.process(this, actionIndex, delay));
    }

    /**
     * Finds the building whose type matches and stores its overlay slot index and first module
     * name. If none matches, both keep their previous values.
     */
    private void setItem(int building) {
        for (int i = 0; i < ItemHandler.buildings.size; i++) {
            BuildingType type = ItemHandler.buildings.getValueAt(i);
            if (type.type == building) {
                name = type.modules[0].name;
                itemIndex = i;
                break;
            }
        }
    }

    /**
     * Starts a linear pan by a given number of world units and a zoom change over speedInSecond
     * seconds; zoom −1 keeps the current zoom. When the pan ends, the stage secondIndexAfterAction
     * runs at secondIndex unless it is −1.
     */
    private void moveCameraBy(int secondIndexAfterAction, int secondIndex, float xPixels, float yPixels, float zoom, float speedInSecond) {
        cameraAfterAction = secondIndexAfterAction;
        cameraAfterSecondIndex = secondIndex;
        OrthographicCamera camera = world.gameCamera.camera;

        camSrcX = camera.position.x;
        camSrcY = camera.position.y;
        camSrcZoom = camera.zoom;

        camTargetX = camSrcX + xPixels;
        camTargetY = camSrcY + yPixels;

        camMoveTime = speedInSecond;

        camTargetZoom = zoom == -1 ? camSrcZoom : zoom;
        camMoveProgress = 0;

        cameraMoving = true;
    }

    /**
     * Interpolates by elapsed fraction. For example, a start x of 100, target −100 and time 2 s
     * give x 50 after 0.5 s. The last frame snaps to the exact target, and the camera is refreshed
     * on every moving frame.
     */
    public void act(float delta) {
        // moves the camera towards its target started by moveCameraBy
        if (cameraMoving) {
            OrthographicCamera camera = world.gameCamera.camera;
            camMoveProgress += delta;
            if (camMoveProgress >= camMoveTime) {
                cameraMoving = false;
                camera.position.set(camTargetX, camTargetY, 1);
                camera.zoom = camTargetZoom;
                if (cameraAfterAction != -1) setNextStep(cameraAfterAction, cameraAfterSecondIndex, 0);
            } else {
                float progress = camMoveProgress / camMoveTime;
                camera.position.x = MathUtils.lerp(camSrcX, camTargetX, progress);
                camera.position.y = MathUtils.lerp(camSrcY, camTargetY, progress);
                camera.zoom = MathUtils.lerp(camSrcZoom, camTargetZoom, progress);
            }
            world.gameCamera.updateCamera();
        }
    }

    /**
     * While the first research is watched, the bar shows its stepDone, or full when it has no
     * progress data, and stage 7 is queued 1 s after any research is recorded as done.
     */
    @Override
    public void update(boolean forced) {
        if (watchForResearchCompletion) {
            ResearchProgressData data = Research.get(1201).progressData;
            progressBar.setValue(data != null ? data.stepDone : progressBar.getMax());

            if (world.data.rcData.researchesDoneIndex.length > 0) {
                watchForResearchCompletion = false;
                setNextStep(7, secondIndex, 1f);
            }
        }
    }

    /**
     * Resets all labels, registers for updates, puts groupEx on the stage, fades in the dim layer,
     * and queues the welcome stage after 0.5 s.
     */
    @Override
    public void show() {
        for (Label label : labels) {
            label.clearActions();
            label.setVisible(false);
        }
        ui.updatableUis.add(ui.tutorialUi);
        bigLabel.clearActions();
        bigLabel.setVisible(false);
        rowIndex = 6;
        ui.stage.addActor(groupEx);
        curDirection = world.builder.currentDir;
        bg.getColor().a = 0;
        bg.addAction(Actions.alpha(0.65f, 0.5f));
        watchForResearchCompletion = false;
        setNextStep(1, 0, 0.5f);
    }

    /**
     * Converts the screen point to a tile. (int) applies to −point.y before the division, so world
     * y −200 gives row 200 / 64 = 3, and x 130 gives column 2.
     */
    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        world.gameCamera.viewport.unproject(point.set(x, y));
        int row = (int) -point.y / 64;
        int column = (int) point.x / 64;
        world.editModeBuilder.handleInput(ControlInputListener.touchDown, row, column, false);
        return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
        world.gameCamera.viewport.unproject(point.set(x, y));
        int row = (int) -point.y / 64;
        int column = (int) point.x / 64;
        world.editModeBuilder.handleInput(ControlInputListener.tap, row, column, false);
        return false;
    }

    /**
     * Ignored outside edit mode, outside the map, and in build mode on an occupied tile. An
     * accepted long press marks progress with editModeIndex 1, which panStop needs before it
     * advances.
     */
    @Override
    public boolean longPress(float x, float y) {
        if (editMode == 0) return true;
        world.gameCamera.viewport.unproject(point.set(x, y));
        int row = (int) -point.y / 64;
        int column = (int) point.x / 64;

        if (world.dataHandler.isOutsideArea(row, column)) return true;
        if (editMode == 1) {
            if (world.dataHandler.mapArray[row][column] != null) return true;
        }
        if (world.editModeBuilder.handleInput(ControlInputListener.longPress, row, column, false)) {
            if (editModeIndex == 0) {
                if (editMode == 1) {
                    editModeIndex = 1;
                } else if (editMode == 2) {
                    editModeIndex = 1;
                }
            }
            return false;
        }

        return true;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        return false;
    }

    /**
     * Forwards drags as tile positions to the edit-mode builder while an edit mode is active.
     */
    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        if (editMode == 0) return true;
        world.gameCamera.viewport.unproject(point.set(x, y));
        int row = (int) -point.y / 64;
        int column = (int) point.x / 64;
        world.editModeBuilder.handleInput(ControlInputListener.touchDragged, row, column, false);
        return false;
    }

    /**
     * Ends the drag in the builder, then advances stage 33 once per mode. Build mode only needs
     * the earlier long press; selection mode also needs at least one selected block.
     */
    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        if (editMode == 0) return true;
        world.gameCamera.viewport.unproject(point.set(x, y));
        int row = (int) -point.y / 64;
        int column = (int) point.x / 64;
        world.editModeBuilder.handleInput(ControlInputListener.panStop, row, column, false);
        if (editMode == 2 && editModeIndex == 1) {
            if (world.editModeBuilder.selectionHandler.selectedBlocks.size > 0) {
                processAction(33);
                editModeIndex = 2;
            }
        }
        if (editMode == 1 && editModeIndex == 1) {
            processAction(33);
            editModeIndex = 2;
        }
        return false;
    }

    /**
     * Zoom and pinch gestures are not passed on to the edit-mode builder.
     */
    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {

    }

    @Override
    public void hide(int type) {

    }

    @Override
    public void reset() {

    }

}
