/*
 * Integer slider actor that snaps to multiples of stepValue between min and max. A touch is turned
 * into a step by dividing local x by stepSize, which splits the width into totalStep+1 equal
 * slots. When the step changes, value is set and reported to the listener. setValue changes the
 * value without notifying. draw renders the track, a fill up to the value and the knob from
 * TextureRegions in SliderXStyle.
 */
package com.belnenex.factorycontrolinc.utils.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class SliderX extends Actor {

	final public int id;
	private int currentStep;
	private int value, min, max;
	private final int stepValue;
	private int totalStep;
	private float stepSize, sideOffset;
	private float bgYOffset, beforeYOffset, knobYOffset;

	private final SliderXStyle style;
	private final SliderXListener listener;

	public SliderX(int id, int min, int max, int stepValue, Skin skin, SliderXListener listener) {
		this(id, min, max, stepValue, skin.get("default", SliderXStyle.class), listener);
	}

	public SliderX(int id, int min, int max, int stepValue, SliderXStyle style, SliderXListener listener) {
		this.id = id;
		this.min = min;
		this.max = max;
		this.stepValue = stepValue;
		this.style = style;
		this.listener = listener;
		// stepValue must be non-zero. The division is integer: min 0, max 100, stepValue 10 gives
		// 10 steps, and max 105 still gives 10.
		this.totalStep = (max - min) / stepValue;

		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				validateXPos(x);
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				validateXPos(x);
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				validateXPos(x);
			}
		});
	}

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);
		// Example: width 220 with 10 steps gives stepSize 20; x 45 maps to step 2, value min+20,
		// and x 215 maps to slot 10, the last.
		stepSize = getWidth() / (totalStep + 1);
		bgYOffset = (height - style.backGround.getRegionHeight()) / 2f;
		beforeYOffset = (height - style.beforeKnob.getRegionHeight()) / 2f;
		knobYOffset = (height - style.knob.getRegionHeight()) / 2f;
		sideOffset = style.knob.getRegionWidth() / 2f;
	}

	/**
	 * Neither value nor currentStep is adjusted here, so a value outside the new range stays until
	 * the next setValue or touch.
	 */
	public void setRange(int min, int max) {
		this.min = min;
		this.max = max;
		totalStep = (max - min) / stepValue;
		stepSize = getWidth() / (totalStep + 1);
	}

	public int getValue() {
		return value;
	}

	/**
	 * The value is clamped but need not be a multiple of stepValue. currentStep is updated so that
	 * touching the same step afterwards fires no event; with min 0 and stepValue 10, setValue(37)
	 * keeps 37 and sets step 3.
	 */
	public void setValue(int value) {
		this.value = MathUtils.clamp(value, min, max);
		int step = (this.value - min) / stepValue;
		if (currentStep == step)
			return;
		currentStep = step;
	}

	private void validateXPos(float x) {
		int step = MathUtils.clamp((int) (x / stepSize), 0, totalStep);
		if (currentStep == step)
			return;
		currentStep = step;
		value = min + (currentStep * stepValue);
		listener.sliderXvalueChanged(id, value);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// padding shifts only the drawing; touch x is mapped to steps without it.
		final float x = getX() + style.padding, y = getY();
		Color c = getColor();
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);

		float w = getWidth() - (sideOffset * 2f);
		batch.draw(style.backGround, x + sideOffset, y + bgYOffset, w, style.backGround.getRegionHeight());
		float f = 0;
		// The fill width is the value's share of the track: w 200, range 0..100, value 25 gives
		// 50.
		if (value > min) {
			f = w * (value - min) / (max - min);
			batch.draw(style.beforeKnob, x + sideOffset, y + beforeYOffset, f, style.beforeKnob.getRegionHeight());
		}
		// The knob's left edge sits at f, so with sideOffset its centre lands on the end of the
		// fill.
		batch.draw(style.knob, x + f, y + knobYOffset);
	}

	public static class SliderXStyle {

		TextureRegion backGround;
		TextureRegion beforeKnob;
		TextureRegion knob;
		float padding;
	}

	public static interface SliderXListener {

		void sliderXvalueChanged(int id, int value);
	}
}
