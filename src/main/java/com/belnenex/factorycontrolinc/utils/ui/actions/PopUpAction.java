/*
 * Makes the actor pop: it grows from a source scale to a target scale, holds, shrinks back and,
 * after a gap, repeats. stat steps through 0 grow, 1 hold, 2 shrink and 3 gap, with timer counting
 * down each phase. Each phase ends by snapping to its exact end scale, so frame rounding does not
 * carry into the next phase.
 */
package com.belnenex.factorycontrolinc.utils.ui.actions;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class PopUpAction extends Action
{
	private float srcScale, targetScale, scaleGape, inTime, outTime, waitTime, timer, repeatTimer;
	private int stat, repeat, repeatCount;
	@Override public boolean act( float delta )
	{
		timer -= delta;
		switch( stat )
		{
			case 0:
				if( timer <= 0f )
				{
					actor.setScale( targetScale );
					// A wait of zero skips the hold phase and goes straight to shrinking.
					if( waitTime > 0f ){ timer = waitTime; stat = 1; }
					else{ timer = outTime; stat = 2; }
				}
				else actor.scaleBy( delta * scaleGape / inTime );
				break;
			case 1:
				if( timer <= 0f )
				{
					timer = outTime;
					stat = 2;
				} break;
			case 2:
				if( timer <= 0f )
				{
					actor.setScale( srcScale );
					// Zero ends the action and a positive count is decremented, so rp 1 plays two
					// pops; a negative count is never decremented and repeats forever.
					if( repeatCount == 0 ) return true;
					else if( repeatCount > 0 ) repeatCount--;
					stat = 3;
					timer = repeatTimer;
				}
				else actor.scaleBy( -delta * scaleGape / outTime );
				break;
			case 3:
				if( timer <= 0f )
				{
					stat = 0;
					timer = inTime;
				} break;
		} return false;
	}
	public PopUpAction set( float src, float target, float in, float wait, float out, int rp, float repeatDelay )
	{
		srcScale = src;
		targetScale = target;
		inTime = in;
		outTime = out;
		waitTime = wait;
		repeatTimer = repeatDelay;
		repeat = rp;
		repeatCount = repeat;
		stat = 0;
		this.timer = inTime;
		scaleGape = targetScale - srcScale;
		return this;
	}
	@Override public void setActor( Actor actor )
	{
		super.setActor( actor );
		// set must be called before the action is attached, or the actor starts at the old
		// srcScale.
		if( null != actor ) actor.setScale( srcScale );
	}
	@Override public void reset() { super.reset(); timer = inTime; stat = 0; repeatCount = repeat; }
	@Override public void restart() { timer = inTime; stat = 0; repeatCount = repeat; }
}
