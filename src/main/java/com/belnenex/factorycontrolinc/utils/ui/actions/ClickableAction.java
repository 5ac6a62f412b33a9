/*
 * After a delay, sets an ActionHandler's clickability and, when the handler is a GroupEx, clears
 * its showing flag, then finishes.
 */
package com.belnenex.factorycontrolinc.utils.ui.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.belnenex.factorycontrolinc.utils.ui.GroupEx;

public final class ClickableAction extends Action
{
	private boolean clickable;
	private float time;
	private ActionHandler target;
	@Override public boolean act( float delta )
	{
		time -= delta;
		if( time <= 0f )
		{
			// target must be set through setClickable before this action runs.
			target.setClickable( clickable );
			if( target instanceof GroupEx ) ((GroupEx) target).showing = false;
			return true;
		} return false;
	}
	public void setClickable( ActionHandler target, boolean c, float delay )
	{
		this.target = target;
		clickable = c;
		time = delay;
	}
}
