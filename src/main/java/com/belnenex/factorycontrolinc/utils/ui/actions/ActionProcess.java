/*
 * Counts down a delay, then reports its action index to an ActionHandler once and finishes;
 * restart rewinds to the same delay, so the instance can run again.
 */
package com.belnenex.factorycontrolinc.utils.ui.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public final class ActionProcess extends Action
{
	private ActionHandler target;
	private int actionIndex;
	private float time, targetTime;
	@Override public boolean act( float delta )
	{
		time -= delta;
		if( time <= 0f )
		{
			// A null handler still lets the action finish after the delay.
			if( null != target ) target.processAction( actionIndex );
			return true;
		} return false;
	}
	@Override public void restart()
	{
		time = targetTime;
	}
	public ActionProcess setClickProcess( ActionHandler target, int actionIndex, float clickTime )
	{
		this.target = target;
		this.actionIndex = actionIndex;
		// targetTime keeps the original delay for restart; returning this lets the call chain
		// straight into addAction.
		targetTime = time = clickTime;
		return this;
	}
}
