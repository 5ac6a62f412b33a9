/*
 * After a delay, sets the target actor's visibility and finishes.
 */
package com.belnenex.factorycontrolinc.utils.ui.actions;

import com.badlogic.gdx.scenes.scene2d.Action;

public final class SetVisibleAction extends Action
{
	private float time;
	private boolean visible;
	@Override public boolean act( float delta )
	{
		time -= delta;
		if( time <= 0f )
		{
			// A delay of zero or less applies on the first act.
			target.setVisible( visible );
			return true;
		} return false;
	}
	public void setVisible( boolean value, float delay ) { visible = value; time = delay; }
}
