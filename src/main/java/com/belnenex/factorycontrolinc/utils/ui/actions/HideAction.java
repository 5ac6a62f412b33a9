/*
 * After a delay, shows or hides the actor this action runs on, then optionally notifies an
 * ActionHandler with an index.
 */
package com.belnenex.factorycontrolinc.utils.ui.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public final class HideAction extends Action
{
	private ActionHandler target;
	private int actionIndex;
	private boolean visible;
	private float time;
	@Override public boolean act( float delta )
	{
		time -= delta;
		if( time <= 0f )
		{
			actor.setVisible( visible );
			// Visibility changes first, so the handler already sees the new state; a null target
			// skips the callback.
			if( null != target ) target.processAction( actionIndex );
			return true;
		} return false;
	}
	public void setHide( ActionHandler target, int actionIndex, boolean visible, float time ) { this.target = target; this.actionIndex = actionIndex; this.visible = visible; this.time = time; }
}
