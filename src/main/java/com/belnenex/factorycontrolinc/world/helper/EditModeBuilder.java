/*
 * Coordinates the world's edit modes. An integer `mode` decides which of four helpers (line
 * drawing, selection, copy and underground belt) receives input and drawing. `setMode` is the path
 * that keeps the edit UI panels, building slots and direction marker in step with the mode.
 * `handleInput` offers each event code to the helpers in a fixed priority and stops at the first
 * one that consumes it. `draw` renders the helpers' state, and `reset` clears them all.
 */
package com.belnenex.factorycontrolinc.world.helper;

import com.belnenex.factorycontrolinc.utils.graphic.CustomSpriteBatch;
import com.belnenex.factorycontrolinc.world.GameWorld;
import com.belnenex.factorycontrolinc.world.helper.editmodes.CopyHandler;
import com.belnenex.factorycontrolinc.world.helper.editmodes.LineDrawHandler;
import com.belnenex.factorycontrolinc.world.helper.editmodes.SelectionHandler;
import com.belnenex.factorycontrolinc.world.helper.editmodes.UGBeltBuilder;
import com.belnenex.factorycontrolinc.world.ui.popups.EditModeUi;

public final class EditModeBuilder {
    private final GameWorld world;
    /**
     * Holds 0 when no edit mode is active, otherwise one of the constants below. Writing it
     * directly, as `cancelEditMode` and `reset` do, skips the UI updates that `setMode` performs.
     */
    public int mode;

    public static final int lineDrawMode = 1;
    public static final int gradPreMode = 2;
    public static final int grabMode = 3;
    public static final int selectionMode = 4;
    public static final int copyMode = 5;

    public LineDrawHandler lineDrawHandler;
    public SelectionHandler selectionHandler;
    public CopyHandler copyHandler;
    public UGBeltBuilder ugBeltBuilder;

    /**
     * The line, selection and copy handlers get this instance as well as the world. The belt
     * builder gets only the world.
     */
    public EditModeBuilder(GameWorld world) {
        this.world = world;
        lineDrawHandler = new LineDrawHandler(world, this);
        selectionHandler = new SelectionHandler(world, this);
        copyHandler = new CopyHandler(world, this);
        ugBeltBuilder = new UGBeltBuilder(world);
    }

    /**
     * `this.mode` still holds the previous mode until the last line, so the cases can react to the
     * transition. For example, going from `copyMode` (5) to `selectionMode` (4) keeps the copy
     * commit UI open. It also shows the copy button only if something was copied.
     */
    public void setMode(int mode) {
        world.builder.setSelectedBlock(null);
        EditModeUi ui = world.ui.editModeUi;
        boolean showSlots = true;
        switch (mode) {
            case lineDrawMode:
            case grabMode:
                ui.showEditCommitUi(false);
                ui.showLineEditUi(null);
                world.ui.overlay.showBuildingSlots(false);
                // This hide is repeated after the switch through `showSlots`, so these two calls
                // only duplicate it.
                world.builder.validateDirectionVisible(false);
                showSlots = false;
                break;
            case selectionMode:
                if (this.mode == copyMode) {
                    ui.showCopyCommitUi(true, copyHandler.value);
                    world.ui.overlay.showCopyBtn(copyHandler.copiedBlocks.size > 0);
                }
                ui.showLineEditUi(null);
                ui.showEditCommitUi(false);
                ui.hideSelectionUi();
                showSlots = false;
                break;
            case copyMode:
                ui.showCopyCommitUi(true, copyHandler.value);
                world.ui.overlay.showCopyBtn(false);
                if (this.mode == selectionMode)
                    ui.hideSelectionUi();
                ui.showLineEditUi(null);
                ui.showEditCommitUi(false);
                showSlots = false;
                break;
            // Handles 0, `gradPreMode` and any unlisted value. It is the only branch that leaves
            // `showSlots` true. The copy button appears only if blocks were copied, and the line
            // edit UI follows the currently selected line, if there is one.
            default:
                ui.hideSelectionUi();
                ui.showCopyCommitUi(false, 0);
                world.ui.overlay.showCopyBtn(copyHandler.copiedBlocks.size > 0);
                ui.showEditCommitUi(lineDrawHandler.selectedLine != null);
                ui.showLineEditUi(lineDrawHandler.selectedLine);
        }
        world.ui.overlay.showBuildingSlots(showSlots);
        world.builder.validateDirectionVisible(showSlots);
        this.mode = mode;
    }

    // Dispatches an input event code to the active edit-mode handlers in priority order
    public boolean handleInput(short buttonCode, int r, int c, boolean overlapped) {
        // Each case returns true as soon as one handler consumes the code. Codes that no handler
        // takes, and codes other than 1 to 6, end up returning false.
        switch (buttonCode) {
            case 1:
                if (mode == copyMode && copyHandler.handleInput(buttonCode, r, c))
                    return true;


                // While `overlapped` is set, code 1 skips the selection handler and goes on to the
                // line drawer.
                if (!overlapped && mode == selectionMode && selectionHandler.handleInput((short) 1, r, c))
                    return true;

                if (lineDrawHandler.handleInput(buttonCode, r, c))
                    return true;

                break;

            case 2:
                // With no active mode, code 2 is dropped entirely. Otherwise it is offered to the
                // line, selection and copy handlers in that order, whatever the current mode.
                if (mode == 0)
                    return false;
                if (lineDrawHandler.handleInput((short) 2, r, c))
                    return true;
                if (selectionHandler.handleInput((short) 2, r, c))
                    return true;
                if (copyHandler.handleInput((short) 2, r, c))
                    return true;
                break;

            case 3:
                if (mode == selectionMode && selectionHandler.handleInput((short) 3, r, c))
                    return true;
                if (mode == copyMode && copyHandler.handleInput(buttonCode, r, c))
                    return true;
                if (lineDrawHandler.handleInput((short) 3, r, c))
                    return true;
                // The belt builder is reached only for code 3, and only when no earlier handler
                // consumed it and `overlapped` is false.
                if (!overlapped && ugBeltBuilder.handleInput((short) 3, r, c)) {
                    return true;
                }
                break;

            case 4:
                if (mode == selectionMode && selectionHandler.handleInput((short) 4, r, c))
                    return true;

                if (lineDrawHandler.handleInput((short) 4, r, c))
                    return true;
                break;
            case 5:
                if (mode == copyMode && copyHandler.handleInput((short) 5, r, c))
                    return true;
                if (selectionHandler.handleInput(buttonCode, r, c))
                    return true;
                if (lineDrawHandler.handleInput(buttonCode, r, c))
                    return true;
                break;
            case 6:
                if (mode == selectionMode && selectionHandler.handleInput((short) 6, r, c))
                    return true;
                if (mode == copyMode && copyHandler.handleInput((short) 6, r, c))
                    return true;
                if (lineDrawHandler.handleInput((short) 6, r, c))
                    return true;
        }
        return false;
    }

    public void draw(CustomSpriteBatch batch) {
        // The half-transparent red tint covers the line blocks, the belt preview and the
        // copied-block overlay. It is reset to white before the outlines are drawn so they keep
        // their own colours.
        batch.setColor(1, 0, 0, 0.5f);
        world.renderer.drawEditMode(lineDrawHandler.lineBlocks);
        ugBeltBuilder.draw();
        if (mode == copyMode)
            world.renderer.drawOverlay(copyHandler.copiedBlocks);
        batch.setColor(1, 1, 1, 1);

        lineDrawHandler.drawOutLine(batch);
        if (mode == selectionMode)
            selectionHandler.drawOutLine(batch);
        else if (mode == copyMode)
            copyHandler.drawOutLine(batch);
    }

    /**
     * Selection mode is left by setting `mode` to 0 directly rather than through `setMode`. The
     * commit UI is shown only when line blocks exist. Every other mode hands cancelling over to
     * the line drawer.
     */
    public void cancelEditMode() {
        if (mode == selectionMode) {
            mode = 0;
            world.ui.editModeUi.hideSelectionUi();
            world.ui.editModeUi.showEditCommitUi(lineDrawHandler.lineBlocks.size > 0);
        } else
            lineDrawHandler.cancelEditMode();
    }

    /**
     * Line and grab modes always report true. Selection mode reports true only while its handler
     * is extending, and copy mode only while its handler has grabbed.
     */
    public boolean dragOn() {
        return mode == lineDrawMode || mode == grabMode || (mode == selectionMode && selectionHandler.extending) || mode == copyMode && copyHandler.grabbed;
    }

    /**
     * Sets `mode` to 0 without `setMode`, so no UI panel is updated here. It also clears every
     * handler and deactivates the belt builder.
     */
    public void reset() {
        mode = 0;
        lineDrawHandler.reset();
        selectionHandler.reset();
        copyHandler.reset();
        ugBeltBuilder.activate(false);
    }
}
