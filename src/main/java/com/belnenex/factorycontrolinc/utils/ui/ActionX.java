/*
 * Static factories for the project's own scene2d actions. Each one gets an instance from
 * Actions.action, which takes it from the libGDX pool for that class and attaches that pool. It
 * then configures the instance with a single setter call and returns it, ready to add to an actor.
 * Overloads without a duration or delay pass 0f.
 */
package com.belnenex.factorycontrolinc.utils.ui;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.belnenex.factorycontrolinc.utils.ui.actions.ActionHandler;
import com.belnenex.factorycontrolinc.utils.ui.actions.ActionProcess;
import com.belnenex.factorycontrolinc.utils.ui.actions.BlinkAction;
import com.belnenex.factorycontrolinc.utils.ui.actions.ClickableAction;
import com.belnenex.factorycontrolinc.utils.ui.actions.HideAction;
import com.belnenex.factorycontrolinc.utils.ui.actions.PopUpAction;
import com.belnenex.factorycontrolinc.utils.ui.actions.SetDrawableAction;
import com.belnenex.factorycontrolinc.utils.ui.actions.SetVisibleAction;
import com.belnenex.factorycontrolinc.utils.ui.actions.TransformAction;

public final class ActionX {

	public static TransformAction transform(boolean transform) {
		return transform(transform, 0f);
	}
	
	public static TransformAction transform(boolean transform, float duration) {
		// A pooled instance may come back from an earlier use, so the setter call below is what
		// gives it this use's settings; the action returns to its pool once it finishes or is
		// removed from its actor.
		TransformAction action = Actions.action(TransformAction.class);
		action.setTransform(transform, duration);
		return action;
	}

	public static ClickableAction clickable(ActionHandler handler, boolean clickable) {
		return clickable(handler, clickable, 0f);
	}
	
	public static ClickableAction clickable(ActionHandler handler, boolean clickable, float duration) {
		ClickableAction action = Actions.action(ClickableAction.class);
		action.setClickable(handler, clickable, duration);
		return action;
	}
	
	/**
	 * Shorthand for the three-argument form with no delay.
	 */
	public static ActionProcess process(ActionHandler handler, int process) {
		return process(handler, process, 0f);
	}

	public static ActionProcess process(ActionHandler handler, int process, float delay) {
		// setClickProcess returns the action itself, so this factory chains on it instead of
		// keeping a local.
		return Actions.action(ActionProcess.class).setClickProcess(handler, process, delay);
	}

	public static SetVisibleAction visible(boolean visible, float duration) {
		SetVisibleAction action = Actions.action(SetVisibleAction.class);
		action.setVisible(visible, duration);
		return action;
	}
	
	/**
	 * The id and visible flag go to setHide together with the handler and delay, and are not
	 * interpreted here.
	 */
	public static HideAction hide(ActionHandler hideHandler, int id, boolean visible, float delay) {
		HideAction action = Actions.action(HideAction.class);
		action.setHide(hideHandler, id, visible, delay);
		return action;
	}

	public static SetDrawableAction drawable(Drawable drawable, float duration) {
		SetDrawableAction action = Actions.action(SetDrawableAction.class);
		action.setDrawable(drawable, duration);
		return action;
	}
	
	public static SetDrawableAction drawable(Drawable drawable) {
		return drawable(drawable, 0f);
	}
	
	/**
	 * Every timing argument, the repeat count and the gap between repeats are forwarded unchanged
	 * to BlinkAction.set.
	 */
	public static BlinkAction blink(float fadeInTime, float waitTime, float fadeOutTime, int repeat, float gapTime) {
		BlinkAction action = Actions.action(BlinkAction.class);
		action.set(fadeInTime, waitTime, fadeOutTime, repeat, gapTime);
		return action;
	}

	/**
	 * The scale range, in, wait and out times, repeat count and delay between repeats are
	 * forwarded unchanged to PopUpAction.set.
	 */
	public static PopUpAction popUp(float fromScale, float toScale, float inTime, float waitTime, float outTime, int repeat, float repeatDelay) {
		PopUpAction action = Actions.action(PopUpAction.class);
		action.set(fromScale, toScale, inTime, waitTime, outTime, repeat, repeatDelay);
		return action;
	}
}
