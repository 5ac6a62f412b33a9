/*
 * Shared base for the game's UI panels. The constructor copies the world, skin, string builder,
 * viewport and sound references from the world and UI handler, then calls prepare. Subclasses
 * supply show, hide, reset and processAction, and inherit click handling from ClickListenerX.
 */
package com.belnenex.factorycontrolinc.world.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.belnenex.factorycontrolinc.handlers.SoundHandler;
import com.belnenex.factorycontrolinc.utils.StringBuilderX;
import com.belnenex.factorycontrolinc.utils.ui.ClickListenerX;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;
import com.belnenex.factorycontrolinc.utils.ui.actions.ActionHandler;
import com.belnenex.factorycontrolinc.world.GameWorld;

public abstract class UIX extends ClickListenerX implements ActionHandler {
    public final GameWorld world;
    public final UiHandler ui;
    public final Skin skin;
    protected final StringBuilderX sb;
    public final ExtendViewport viewport;
    public GroupEx groupEx;
    protected final SoundHandler sound;
    public boolean visible;
    public boolean clickable;

    public UIX(GameWorld world, UiHandler ui) {
        this.world = world;
        this.ui = ui;
        skin = ui.skin;
        sb = ui.sb;
        viewport = ui.viewport;
        sound = world.handler.sound;
        // prepare runs before the subclass constructor body and field initializers. Fields it
        // assigns must have no initializers, or those would overwrite them. It may rely on every
        // field set above.
        prepare();
    }

    public abstract void prepare();

    public abstract void show();

    public abstract void hide(int idx);

    @Override
    public abstract void processAction(int idx);

    public void update(final boolean isSecondTick) {

    }

    public abstract void reset();

    public boolean handleBgClick() {
        return false;
    }

    @Override
    public void setClickable(final boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Reports the visible flag, which is separate from groupEx's own visibility.
     */
    public boolean isVisible() {
        return visible;
    }

    public void loaded() {

    }

}
