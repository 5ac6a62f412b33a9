/*
 * Group with transform off that neither acts nor draws while invisible; setVisible also clears the
 * public hiding flag. refactorTouchable walks an actor tree and disables touch wherever nothing
 * can receive input.
 */
package com.belnenex.factorycontrolinc.utils.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class GroupEx extends Group {

    public boolean showing, hiding;

    public GroupEx() {
        setTransform(false);
    }

    public GroupEx(boolean visible) {
        setVisible(visible);
        setTransform(false);
    }

    @Override
    public void setVisible(boolean visible) {
        // Any explicit visibility change ends a hide in progress by clearing hiding; showing is
        // left as it is.
        hiding = false;
        super.setVisible(visible);
    }

    @Override
    public void act(float delta) {
        // Skipping act means actions on this group and its children stop advancing until it is
        // visible again.
        if(!isVisible()) return;
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!isVisible()) return;
        super.draw(batch, parentAlpha);
    }

    /**
     * Depth-first, returns whether the group or any descendant can still take touches. Example: a
     * group without listeners holding a listener-less Label and a Button with a listener; the
     * Label is disabled, the Button keeps touch, the group becomes childrenOnly and true is
     * returned.
     */
    public static boolean refactorTouchable(Group group) {
        Touchable projected = group.getTouchable();
        if(projected == Touchable.disabled)
            return false;

        // A group with no children and no listeners can receive nothing, so it is disabled
        // outright.
        if(!group.hasChildren() && group.getListeners().size == 0) {
            group.setTouchable(Touchable.disabled);
            return false;
        }

        boolean touchable = false;
        for(Actor actor : group.getChildren()) {
            if(actor.getTouchable() == Touchable.disabled)
                continue;
            if(actor instanceof Group) {
                if(!refactorTouchable((Group)actor))
                    continue;
            } else if(actor.getListeners().size == 0) {
                actor.setTouchable(Touchable.disabled);
                continue;
            }
            touchable = true;
        }

        // Without its own listeners the group only passes touches through, or is disabled if no
        // child can use them; with listeners it stays touchable whatever its children are.
        if(group.getListeners().size == 0) {
            group.setTouchable(touchable ? Touchable.childrenOnly : Touchable.disabled);
            return touchable;
        }
        return true;
    }
}
