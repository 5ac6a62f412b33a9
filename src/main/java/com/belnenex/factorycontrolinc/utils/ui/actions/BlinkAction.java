package com.belnenex.factorycontrolinc.utils.ui.actions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** Action which changes the actor's color alpha for smooth fade in/out of UI Elements */
public final class BlinkAction extends Action
{
	private float fadeInTime, waitTime, fadeOutTime, gapeTime, timer;
	private int stat, repeat, repeatCount;
	private Color color;
	@Override public boolean act( float delta )
	{
		switch( stat )
		{
			case 0://--Fade in
				timer += delta;
				if( timer >= fadeInTime )
				{
					// Overshoot carries into the wait; e.g. fadeIn 0.5, timer 0.52, wait 1 gives
					// 1.02.
					timer -= fadeInTime;
					timer += waitTime;
					stat = 1;
					color.a = 1f;
				}
				else color.a = timer / fadeInTime;
				break;
			case 1://--Waiting
				timer -= delta;
				if( timer <= 0f )
				{
					stat = 2;
					// Timer is at or below zero here, so the leftover shortens the fade out.
					timer += fadeOutTime;
				}
				break;
			case 2://--Fade out
				timer -= delta;
				if( timer <= 0f )
				{
					color.a = 0f;
					// -1 loops forever; otherwise the blink plays rp+1 times, e.g. rp 2 gives
					// three, and any other negative gives one.
					if( -1 != repeatCount && repeatCount <= 0 ) return true;
					if( repeatCount > 0 ) repeatCount--;
					stat = 3;
					timer += gapeTime;
				}
				else color.a = timer / fadeOutTime;
				break;
			// Gap between repeats; the next fade in starts from the leftover timer.
			case 3:
				timer -= delta;
				if( timer <= 0f ) stat = 0;
				break;
		} return false;
	}
	/** @param fadeIn Time to fade in
	 * @param wait Time to wait before fading out
	 * @param fadeOut Time to fade out
	 * @param rp Amount of repeats. -1 to repeat infinitely
	 * @param gape Gape time between repeats */
	public void set( float fadeIn, float wait, float fadeOut, int rp, float gape )
	{
		fadeInTime = fadeIn;
		waitTime = wait;
		fadeOutTime = fadeOut;
		repeat = rp;
		gapeTime = gape;
		repeatCount = repeat;
		stat = 0;
		timer = 0f;
	}
	/**
	 * Alpha is written straight into the actor's Color; color stays null until an actor is
	 * attached.
	 */
	@Override public void setActor( Actor actor ) { super.setActor( actor ); if( null != actor ) color = actor.getColor(); }
	@Override public void reset()
	{
		super.reset(); timer = 0f;
		stat = 0;
		repeatCount = repeat;
	}
	@Override public void restart()
	{
		timer = 0f;
		stat = 0;
		repeatCount = repeat;
	}
}
