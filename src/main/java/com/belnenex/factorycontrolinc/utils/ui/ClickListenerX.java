/*
 * Click listener that stops a multi-tap count from carrying over between actors: a tap count above
 * one on an actor other than the last clicked one is reset to 1.
 */
package com.belnenex.factorycontrolinc.utils.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class ClickListenerX extends ClickListener {

	private Actor lastTapActor;
	
	@Override
	public void clicked(InputEvent event, float x, float y) {
		Actor actor = event.getListenerActor();
		if(getTapCount() > 1) {
			if(lastTapActor != actor) {
				setTapCount(1);
			}
		}
		lastTapActor = actor;
	}
}
