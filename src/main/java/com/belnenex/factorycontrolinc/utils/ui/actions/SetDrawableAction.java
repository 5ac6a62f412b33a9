/*
 * After a delay, swaps the drawable on the target when it is an Image; other actors finish
 * unchanged.
 */
package com.belnenex.factorycontrolinc.utils.ui.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public final class SetDrawableAction extends Action
{
	private Drawable drawable;
	private float time;
	@Override public boolean act( float delta )
	{
		time -= delta;
		if( time <= 0f )
		{
			// target is the Action's target actor, which libGDX sets to the owning actor when no
			// other target was given.
			if( target instanceof Image ) ((Image) target).setDrawable( drawable );
			return true;
		} return false;
	}
	public void setDrawable( Drawable d, float delay ) { drawable = d; time = delay; }
}
