/*
 * Builds a main-menu overlay that lists the saved games in a scroll pane, lets the player pick a
 * slot to load or delete, and opens a new-game sub-panel with a name field and three difficulty
 * choices. Every interactive actor stores a numeric tag as its name. clicked parses that tag and
 * plays a sound. It then either acts at once or runs a short press animation that ends in
 * processAction with the same tag. A single clickable flag gates all input: each accepted click
 * clears it, and processAction, the fade-in actions or the confirm-dialog callbacks set it again.
 * prepare builds the fixed widgets once, while validateList rebuilds the slot rows from the
 * saved-game list on each show and after a delete.
 */
package com.belnenex.factorycontrolinc.screens.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.belnenex.factorycontrolinc.screens.MainMenu;
import com.belnenex.factorycontrolinc.screens.data.SavedGameList;
import com.belnenex.factorycontrolinc.utils.StringBuilderX;
import com.belnenex.factorycontrolinc.utils.TextFormat;
import com.belnenex.factorycontrolinc.utils.Ui;
import com.belnenex.factorycontrolinc.utils.ui.ActionX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.actions.ActionHandler;
import com.belnenex.factorycontrolinc.world.research.Research;
import com.belnenex.factorycontrolinc.world.ui.popups.ConfirmUi;
import com.belnenex.factorycontrolinc.world.values.DifficultiesValues;

public class LoadGameUi extends ClickListener implements ActionHandler, ConfirmUi.ConfirmUiListener {
    private final MainMenu main;
    private final ExtendViewport viewport;
    private final Skin skin;
    private final StringBuilderX sb;
    /**
     * Tags are parsed back from actor names in clicked. Any tag of closeIndex (91) or more skips
     * the press animation, and slot i gets tag slotFirstIndex + i, so the third saved game is 102.
     */
    private static final int newGameIndex = 1;
    private static final int createGameIndex = 2;
    private static final int startGameIndex = 5;
    private static final int deleteGameIndex = 6;
    private static final int closeIndex = 91;
    private static final int closeNameField = 92;
    private static final int easyIndex = 93;
    private static final int mediumIndex = 94;
    private static final int hardIndex = 95;
    private static final int slotFirstIndex = 100;

    /**
     * Slot widgets are reused across rebuilds, and position i matches entry i of the saved-game
     * list. The list only grows; a rebuild after a delete leaves the extra widgets out of
     * scrollGroup rather than removing them.
     */
    private final Array<GameInfoLayout> layoutList;
    private Image bg;
    private Image newGameVisibleBg;
    private Image selectedSlotImage;
    private GroupEx groupEx, scrollGroup, slotBtnGroup, newGameGroup;
    private ScrollPane scrollPane;
    private boolean clickable;
    /**
     * Index into both the saved-game list and layoutList. It is read by the load and delete
     * actions, so it must point at a currently listed slot.
     */
    private int selectedSlotIndex;
    /**
     * Starts at -1 so the first setDifficulty call never hits the early return and always styles
     * the labels.
     */
    private int selectedDifficultyIndex = -1;
    private Label difLabels[];

    public LoadGameUi(MainMenu mainMenu) {
        this.main = mainMenu;
        this.viewport = mainMenu.handler.viewport;
        this.skin = mainMenu.skin;
        sb = new StringBuilderX(12);
        layoutList = new Array<>();
        prepare();
    }

    private void prepare() {
        groupEx = new GroupEx();
        I18NBundle local = this.main.handler.local;
        bg = new Image(skin.getDrawable("black"));
        // The backdrop carries closeIndex, so a click anywhere outside the panels closes the
        // overlay.
        bg.setName("" + closeIndex);
        bg.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        bg.addListener(this);

        TextButton newGame = new TextButton(local.get("newGame"), Ui.btnStyle);
        newGame.setName(newGameIndex + "");
        newGame.setSize(660, 120);
        newGame.setPosition(viewport.getWorldWidth() / 2 - newGame.getWidth() / 2, viewport.getWorldHeight() - newGame.getHeight() - 100);
        newGame.addListener(this);
        newGame.getLabel().setColor(Color.GREEN);
        newGame.setOrigin(Align.center);

        Image savedGamesPanel = new Image(skin.getDrawable("popup_bg"));
        savedGamesPanel.setSize(822, 600);
        savedGamesPanel.setPosition(viewport.getWorldWidth() / 2 - savedGamesPanel.getWidth() / 2, newGame.getY() - savedGamesPanel.getHeight() - 40);

        float margin = 20, paddingStartY = 84;
        Label savedGamesTitle = new Label(local.get("savedGames"), Ui.bigTitle);
        savedGamesTitle.setSize(savedGamesPanel.getWidth() - margin * 2 - 10, 64);
        savedGamesTitle.setPosition(savedGamesPanel.getX() + margin + 5, savedGamesPanel.getTop() - 81);
        savedGamesTitle.setColor(Color.YELLOW);
        savedGamesTitle.setAlignment(Align.center);

        groupEx.addActor(bg);
        groupEx.addActor(newGame);
        groupEx.addActor(savedGamesPanel);
        groupEx.addActor(savedGamesTitle);

        scrollGroup = new GroupEx();
        scrollPane = new ScrollPane(scrollGroup, skin);
        // The pane is inset by margin on the sides and bottom, and by paddingStartY at the top to
        // clear the title. With the 822x600 panel it is 782 wide and 600 - 84 - 20 = 496 tall.
        scrollPane.setSize(savedGamesPanel.getWidth() - margin * 2, savedGamesPanel.getHeight() - paddingStartY - margin);
        scrollPane.setPosition(viewport.getWorldWidth() / 2 - scrollPane.getWidth() / 2, savedGamesPanel.getY() + margin);
        scrollPane.setFadeScrollBars(false);

        selectedSlotImage = new Image(skin.getDrawable("game_selected"));
        // The highlight lies over a slot row, so it must not take touches, or it would block
        // clicks on the selected slot.
        selectedSlotImage.setTouchable(Touchable.disabled);
        selectedSlotImage.setVisible(false);

        groupEx.addActor(scrollPane);

        float btnSpacing = 20, btnPaddingY = 110;
        slotBtnGroup = new GroupEx(false);
        // The Load/Delete buttons sit btnPaddingY + btnSpacing (130) below the bottom of the
        // scroll pane.
        slotBtnGroup.setPosition(scrollPane.getX(), scrollPane.getY() - btnPaddingY - btnSpacing);

        TextButton startBtn = new TextButton(local.get("loadGame"), Ui.btnStyle);
        startBtn.setName(startGameIndex + "");
        startBtn.setSize(440, 110);
        startBtn.setPosition(20, 0);
        startBtn.addListener(this);
        startBtn.setOrigin(Align.center);
        startBtn.getLabel().setColor(Color.GREEN);

        TextButton deleteBtn = new TextButton(local.get("delete"), Ui.btnStyle);
        deleteBtn.setName(deleteGameIndex + "");
        deleteBtn.setSize(300, 110);
        deleteBtn.setPosition(startBtn.getX() + startBtn.getWidth() + 20, 0);
        deleteBtn.addListener(this);
        deleteBtn.setOrigin(Align.center);
        deleteBtn.getLabel().setColor(Color.RED);

        slotBtnGroup.addActor(startBtn);
        slotBtnGroup.addActor(deleteBtn);
        groupEx.addActor(slotBtnGroup);

        newGameGroup = new GroupEx(false);
        newGameVisibleBg = new Image(skin.getDrawable("black"));
        // Tag 0 is ignored in clicked, so this backdrop swallows clicks behind the new-game panel
        // without closing anything.
        newGameVisibleBg.setName("0");
        newGameVisibleBg.setSize(viewport.getWorldWidth(), viewport.getWorldHeight());
        newGameVisibleBg.addListener(this);

        Image newGamePanel = new Image(skin.getDrawable("deal_slot_bg_s"));
        newGamePanel.setSize(1120, viewport.getWorldHeight() / 2 - 120);
        // Centres the panel together with the 380-wide button column and the 50 gap to its right,
        // not the panel alone.
        newGamePanel.setPosition((viewport.getWorldWidth() - newGamePanel.getWidth() - 380 - 50) / 2, viewport.getWorldHeight() / 2 + 80);

        Label difficultyTitle = new Label(local.get("difficulty"), Ui.bigTitle);
        difficultyTitle.setSize(800, 60);
        Ui.pos(newGamePanel, Align.top, difficultyTitle, Align.top, 0, -40);
        difficultyTitle.setFontScale(1.2f);
        difficultyTitle.setAlignment(Align.center);

        difLabels = new Label[3];
        // Starts 450 left of the panel centre, so that the three 300-wide labels (900 in all) are
        // centred on the panel.
        float paddingX = newGamePanel.getX() + newGamePanel.getWidth() / 2 - 150 * 3, rowY;
        rowY = difficultyTitle.getY() - difficultyTitle.getHeight() - margin * 2;

        Image bottomBg = new Image(skin.getDrawable("item_table_row_s"));
        bottomBg.setSize(newGamePanel.getWidth() - 13 * 2, 100);
        bottomBg.setPosition(newGamePanel.getX() + 13, rowY - 20);
        for (int i = 0; i < 3; i++) {
            Label lbl = new Label(DifficultiesValues.difficultyNames[i], Ui.bigTitle);
            // These labels get tags 93, 94 and 95. Those are at least closeIndex, so a click
            // applies the difficulty without the press animation.
            lbl.setName((easyIndex + i) + "");
            lbl.setSize(300, 60);
            lbl.setPosition(paddingX, rowY);
            lbl.setAlignment(Align.center);
            lbl.addListener(this);
            difLabels[i] = lbl;
            paddingX += 300;
        }

        gameNameField = new TextField("", skin);
        gameNameField.setSize(newGamePanel.getWidth() - 100 * 2, 120);
        gameNameField.setAlignment(Align.center);
        gameNameField.setPosition(newGamePanel.getX() + 100, newGamePanel.getY() + 30);
        // Rejects every character once the text reaches 16, and any character that
        // TextFormat.checkCharAllowed refuses.
        gameNameField.setTextFieldFilter((textField, c) ->
                textField.getText().length() < 16 && TextFormat.checkCharAllowed(c));
        gameNameField.setTextFieldListener((textField, c) -> {
            if (c >= 'a' && c <= 'z')
                textField.setCursorPosition(textField.getCursorPosition());
        });

        TextButton startGameBtn = new TextButton(local.get("start"), Ui.btnStyle);
        startGameBtn.setName(createGameIndex + "");
        startGameBtn.setSize(380, 100);
        Ui.pos(newGamePanel, Align.right, startGameBtn, Align.topLeft, 50, -40);
        startGameBtn.addListener(this);
        startGameBtn.setColor(Color.GREEN);

        TextButton cancelBtn = new TextButton(local.get("cancel"), Ui.btnStyle);
        cancelBtn.setName(closeNameField + "");
        cancelBtn.setSize(380, 100);
        Ui.pos(newGamePanel, Align.right, cancelBtn, Align.bottomLeft, 50, 40);
        cancelBtn.addListener(this);
        cancelBtn.setColor(Color.RED);

        newGameGroup.addActor(newGameVisibleBg);
        newGameGroup.addActor(newGamePanel);
        newGameGroup.addActor(difficultyTitle);
        newGameGroup.addActor(bottomBg);
        for (int i = 0; i < 3; i++)
            newGameGroup.addActor(difLabels[i]);
        newGameGroup.addActor(gameNameField);
        newGameGroup.addActor(startGameBtn);
        newGameGroup.addActor(cancelBtn);
        groupEx.addActor(newGameGroup);
        GroupEx.refactorTouchable(groupEx);
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (!clickable)
            return;

        Actor actor = event.getListenerActor();
        // Every actor with this listener must have a numeric name, or parseInt throws.
        final int tag = Integer.parseInt(actor.getName());
        if (tag == 0)
            return;

        // Clearing the flag first drops repeated taps until processAction, a fade-in action or a
        // dialog callback restores it.
        this.clickable = false;
        if (tag == closeIndex || tag == closeNameField)
            main.handler.sound.close();
        else
            main.handler.sound.click();

        // Close, cancel, the difficulty labels and every slot (100 and up) act at once. Only tags
        // 1, 2, 5 and 6 play the 0.1 s shrink to 0.95 and back; ActionX.process then calls
        // processAction with the tag.
        if (tag >= closeIndex) {
            processAction(tag);
            return;
        }

        actor.clearActions();
        actor.addAction(Actions.sequence(
                ActionX.transform(true),
                Actions.scaleTo(0.95f, 0.95f, 0.1f),
                Actions.scaleTo(1, 1, 0.1f),
                ActionX.transform(false),
                ActionX.process(this, tag)
        ));
    }

    @Override
    public void processAction(int tag) {
        switch (tag) {
            case 0:
                // Tag 0 only restores input.
                clickable = true;
                break;
            case closeIndex:
                // Input stays disabled here; the next show turns it back on after its fade-in.
                hide();
                break;
            case easyIndex:
            case mediumIndex:
            case hardIndex:
                // Maps tags 93 to 95 onto difficulty 0 to 2, so 94 becomes 1.
                setDifficulty(tag - easyIndex);
                clickable = true;
                break;
            case newGameIndex:
                // showGameField re-enables input once the panel has faded in.
                showGameField(true);
                break;
            case createGameIndex:
                // The difficulty was already written to savedGameList by setDifficulty before this
                // call.
                main.menuUi.startGame(MainMenuUi.createNewGameIndex, 0);
                showGameField(false);
                hide();
                break;
            case startGameIndex:
                main.menuUi.startGame(12, selectedSlotIndex);
                hide();
                break;
            case deleteGameIndex:
                // The 1 passed as the dialog id is checked in confirmUiResult. Input is restored
                // by that callback or by confirmUiClosed.
                main.handler.screens.gameWorld.ui.confirmUi.showYesNo(main.stage, this, main.handler.local.get("deleteMsg"), 1);
                break;
            case closeNameField:
                // The fade-out sequence in showGameField restores input.
                showGameField(false);
                break;
            default:
                if (tag >= slotFirstIndex) {
                    setSelectedSlot(true, tag - slotFirstIndex);
                    clickable = true;
                }
        }
    }

    TextField gameNameField;

    /**
     * Shows or hides the highlight and the Load/Delete buttons together. When visible, index must
     * be below layoutList.size, and the highlight takes on that slot's bounds.
     */
    private void setSelectedSlot(boolean visible, int index) {
        this.selectedSlotImage.setVisible(visible);
        this.slotBtnGroup.setVisible(visible);

        if (visible) {
            selectedSlotIndex = index;
            GameInfoLayout slot = layoutList.get(selectedSlotIndex);
            selectedSlotImage.setSize(slot.getWidth(), slot.getHeight());
            selectedSlotImage.setPosition(slot.getX(), slot.getY());
        }
    }

    /**
     * Stores the choice in savedGameList.difficultyLevel, then styles the chosen label yellow at
     * scale 1.2 and the others light gray at 1.0. Nothing happens when the level is unchanged.
     */
    private void setDifficulty(int level) {
        if (selectedDifficultyIndex == level)
            return;

        main.handler.savedGameList.difficultyLevel = level;
        selectedDifficultyIndex = level;
        for (int i = 0; i < difLabels.length; i++) {
            Label lbl = difLabels[i];
            if (i == level) {
                lbl.setColor(Color.YELLOW);
                lbl.setFontScale(1.2f);
            } else {
                lbl.setColor(Color.LIGHT_GRAY);
                lbl.setFontScale(1f);
            }
        }
    }

    public void show() {
        // Input stays off until the 0.2 s group fade-in ends with ActionX.clickable. The new-game
        // panel is hidden so each show opens on the list.
        this.clickable = false;
        newGameGroup.setVisible(false);
        bg.getColor().a = 0;
        bg.clearActions();
        // The backdrop alone fades further, to 0.65 alpha over 1 s, while the whole group fades
        // in.
        bg.addAction(Actions.alpha(0.65f, 1f));
        groupEx.clearActions();
        groupEx.getColor().a = 0;
        main.stage.addActor(groupEx);
        groupEx.addAction(Actions.sequence(
                Actions.fadeIn(0.2f),
                ActionX.clickable(this, true)
        ));

        validateList(true);
    }

    /**
     * Lays out one row per saved game. Each row is 140 high with 20 gaps, so 3 games need 3*160+20
     * = 500, which exceeds the 496 pane and scrolls.
     */
    private void validateList(boolean scrollToStart) {
        Array<SavedGameList.SavedGameInfo> list = main.handler.savedGameList.games;
        float width = scrollPane.getWidth() - 20 * 2;
        float height = 140;
        float spacing = 20;
        float maxHeight = (list.size) * (spacing + height) + spacing;

        // Slots are stacked from the top when the list is shorter than the pane
        float startY = spacing;
        // With 2 games maxHeight is 340, so startY becomes 20 + (496 - 340) = 176. The rows land
        // at 176 and 336, and the last entry sits highest.
        if (!(maxHeight >= scrollPane.getHeight()))
            startY += scrollPane.getHeight() - maxHeight;

        // The group is never shorter than the pane, so the offset rows keep their place.
        float scrollHeight = maxHeight < scrollPane.getHeight() ? scrollPane.getHeight() : maxHeight;
        // clear also detaches selectedSlotImage; it is re-added after the rows.
        scrollGroup.clear();
        scrollGroup.setHeight(scrollHeight);
        scrollGroup.setTouchable(Touchable.childrenOnly);

        int totalResearch = Research.researches.size;
        for (int i = 0; i < list.size; i++) {
            SavedGameList.SavedGameInfo info = list.get(i);
            GameInfoLayout slot;
            if (i < layoutList.size)
                slot = layoutList.get(i);
            else {
                slot = new GameInfoLayout(skin.getDrawable("deal_slot_bg_s"));
                slot.setName((slotFirstIndex + i) + "");
                slot.setSize(width, height);
                slot.addListener(this);
                layoutList.add(slot);
            }


            // Stripes are counted from the last entry, so the topmost row is always the darker
            // one. With size 2, i=1 is dark and i=0 is light. Completed games override the stripe
            // with green.
            boolean darkStripe = (list.size % 2 == 0) != (i % 2 == 0);
            if (info.completed)
                slot.setColor(0.2f, 0.8f, 0.2f, 1f);
            else if (darkStripe)
                slot.setColor(0.6f, 0.6f, 0.6f, 1);
            else
                slot.setColor(0.8f, 0.8f, 0.8f, 1);

            slot.gameNameLbl.setText(info.factoryName);
            // difficultyLevel must be 0 to 2 to index difficultyNames.
            slot.difficulty.setText(DifficultiesValues.difficultyNames[info.difficultyLevel]);
            slot.completedResearch.setText(info.researchedDone);
            // The shared builder is refilled for each row, giving "/" plus the total research
            // count.
            slot.totalResearchCount.setText(sb.clearAppend("/").append(totalResearch));
            slot.timePlayedLbl.setText(TextFormat.formatTime(info.playTime, true));
            slot.setPosition(spacing, startY);
            startY += height + spacing;

            scrollGroup.addActor(slot);
        }
        scrollPane.setVelocityX(0);
        scrollPane.setVelocityY(0);
        // A scroll percent of 0 is the top. After a delete validateList(false) keeps the current
        // position.
        if (scrollToStart)
            scrollPane.setScrollPercentY(0);
        scrollPane.invalidateHierarchy();

        // It is added last so it draws over the rows.
        scrollGroup.addActor(selectedSlotImage);
        // Every rebuild drops the selection, so the Load/Delete buttons stay hidden until a slot
        // is clicked again.
        setSelectedSlot(false, 0);
    }

    private void hide() {
        // The clickable flag is left as the caller set it. Removal detaches the group, and show
        // adds it back.
        groupEx.clearActions();
        groupEx.addAction(Actions.sequence(
                Actions.fadeOut(0.2f),
                Actions.removeActor()
        ));
    }

    private void showGameField(boolean show) {
        if (show) {
            newGameGroup.setVisible(true);
            newGameVisibleBg.clearActions();
            newGameVisibleBg.getColor().a = 0;
            // The sub-panel backdrop fades to 0.75 alpha over 1 s, darker than the list backdrop.
            newGameVisibleBg.addAction(Actions.alpha(0.75f, 1f));
            newGameGroup.clearActions();
            newGameGroup.getColor().a = 0;
            newGameGroup.addAction(Actions.sequence(
                    Actions.fadeIn(0.1f),
                    ActionX.clickable(this, true)
            ));
            main.stage.setKeyboardFocus(gameNameField);
            // The default name is built from savedGameList.cId + 1, and the cursor is placed at
            // its end.
            gameNameField.setText("Factory - "+(main.handler.savedGameList.cId+1));
            gameNameField.setCursorPosition(gameNameField.getText().length());
            // Reapplies the stored difficulty so the labels match savedGameList.
            setDifficulty(main.handler.savedGameList.difficultyLevel);
            Gdx.input.setOnscreenKeyboardVisible(true);
        } else {
            newGameGroup.clearActions();
            // Input is re-enabled before the panel turns invisible, at the end of the 0.2 s fade.
            newGameGroup.addAction(Actions.sequence(
                    Actions.fadeOut(0.2f),
                    ActionX.clickable(this, true),
                    Actions.visible(false)
            ));
            main.stage.setKeyboardFocus(null);
            Gdx.input.setOnscreenKeyboardVisible(false);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public void confirmUiResult(boolean result, int which) {
        clickable = true;
        if (result) {
            if (which == 1) {
                main.handler.deleteGame(selectedSlotIndex);
                validateList(false);
            }
        }
    }

    @Override
    public void confirmUiClosed(int which) {
        clickable = true;
    }

    /**
     * A slot row is a tinted background Image that draws its five labels itself in draw. The
     * labels are not child actors, so clicks reach only the Image and its slot tag.
     */
    static class GameInfoLayout extends Image {
        Label difficulty, gameNameLbl;
        Label completedResearch, totalResearchCount, timePlayedLbl;

        GameInfoLayout(Drawable drawable) {
            super(drawable);
            gameNameLbl = new Label("", Ui.bigTitle);
            gameNameLbl.setAlignment(Align.center);
            difficulty = new Label("", Ui.defaultStyle);
            difficulty.setAlignment(Align.left);
            difficulty.setFontScale(0.8f);
            difficulty.setColor(Color.TAN);

            completedResearch = new Label("", Ui.bigTitle);
            completedResearch.setAlignment(Align.right);
            totalResearchCount = new Label("", Ui.bigTitle);
            totalResearchCount.setAlignment(Align.left);
            timePlayedLbl = new Label("", Ui.defaultStyle);
            timePlayedLbl.setAlignment(Align.right);
            timePlayedLbl.setColor(Color.SKY);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            super.draw(batch, parentAlpha);
            // The label alpha is multiplied by the row's own alpha, so the labels fade with the
            // row.
            parentAlpha *= getColor().a;

            float x = getX(), y = getY() + 5;
            float width = getWidth(), height = getHeight();
            float centerX = width / 2 + x;


            gameNameLbl.setPosition(centerX, y + height - 10, Align.top);
            gameNameLbl.draw(batch, parentAlpha);

            difficulty.setPosition(x + 31, y);
            difficulty.draw(batch, parentAlpha);

            // The completed count ends 10 left of centre and the total starts at centre, so the
            // pair reads as "done/total".
            completedResearch.setPosition(centerX - completedResearch.getWidth() - 10, y);
            completedResearch.draw(batch, parentAlpha);
            totalResearchCount.setPosition(centerX, y);
            totalResearchCount.draw(batch, parentAlpha);

            timePlayedLbl.setPosition(x + width - timePlayedLbl.getWidth() - 31, y);
            timePlayedLbl.draw(batch, parentAlpha);
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);

            // Called by the Image constructor before the labels exist
            if (gameNameLbl == null)
                return;

            // Every label is half the row height, and all but the name are 300 wide.
            gameNameLbl.setSize(width, height / 2);
            difficulty.setSize(300, height / 2);
            completedResearch.setSize(300, height / 2);
            totalResearchCount.setSize(300, height / 2);
            timePlayedLbl.setSize(300, height / 2);
        }
    }
}
