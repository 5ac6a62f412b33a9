/*
 * After a delay, turns transform on or off for a Group target; restart rewinds to the stored
 * delay.
 */
package com.belnenex.factorycontrolinc.utils.ui.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;

public final class TransformAction extends Action
{
	private boolean transform;
	private float targetTime, time;
	@Override public boolean act( float delta )
	{
		time -= delta;
		if( time <= 0f )
		{
			// Targets that are not a Group finish without any change.
			if( target instanceof Group ) ((Group) target).setTransform( transform );
			return true;
		} return false;
	}
	public void setTransform( boolean t, float delay ) { transform = t; targetTime = time = delay; }
	@Override public void restart() { time = targetTime; }
}
