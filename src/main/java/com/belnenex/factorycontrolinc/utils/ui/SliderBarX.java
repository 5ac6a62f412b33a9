/*
 * Stepped slider actor with a title label above a row of totalStep segments. Segments before the
 * active one use the on drawable, the active one an enlarged drawable and the rest off. Touch
 * down, drag and up turn local x into a step through blockSize. Each change of step reports
 * (step+1)/totalStep, with the slider id, to the listener. The setValue overloads set the step
 * without notifying anyone. The five-argument setSize must run before input, because it computes
 * blockSize.
 */
package com.belnenex.factorycontrolinc.utils.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

public final class SliderBarX extends Actor {

	private final SliderBarXStyle style;

	private float barWidth, barHeight, bottomPad;
	
	private final int totalStep;
	/**
	 * -1 means no segment is active, reported as 0.
	 */
	private int activeStep = -1;
	private float blockSize;
	
	private final int sliderId;
	private final Label title;
	private final SliderBarXListener listener;
	
	public SliderBarX(String title, int sliderId, Skin skin, SliderBarXListener listener, int totalSteps) {
		style = skin.get("default", SliderBarXStyle.class);
		this.title = new Label(title, style.labelStyle);
		this.title.setAlignment(Align.center);	
		this.sliderId = sliderId;
		this.totalStep = totalSteps;
		this.listener = listener;
		
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Example: width 222 and totalStep 10 give blockSize 20; x 45 selects step 2,
				// reported as 0.3.
				setActiveStep((int)(x / blockSize));
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Releasing or dragging left of the actor selects -1, so the value can be pulled
				// down to 0.
				if (x < 0)
					setActiveStep(-1);
				else setActiveStep((int) (x / blockSize));
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				if(x < 0)
					setActiveStep(-1);
				else setActiveStep((int)(x / blockSize));
			}
		});
	}

	public void setSize(float width, float height, float barWidth, float barHeight, float bottomPad) {
		super.setSize(width, height);
		
		this.title.setSize(width, height / 2f);
		this.barWidth = barWidth;
		this.barHeight = barHeight;
		this.bottomPad = bottomPad;
		
		// The 22 matches the 11-pixel margin draw adds on each side, so the blocks fill the inner
		// width.
		blockSize = (width - 22f) / totalStep;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color c = getColor();
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		
		final float x = getX();
		final float y = getY();
		final float height = getHeight();
		
		// The background extends 11 pixels beyond the actor bounds on every side.
		style.background.draw(batch, x - 11f, y - 11f, getWidth() + 22f, height + 22f);

		title.setPosition(x, (height / 2f) + y);
		title.draw(batch, parentAlpha);
	
		// Centres the first segment in the first block, after the 11-pixel inset.
		float drawX = x + ((blockSize / 2f) + 11f - barWidth / 2f), drawY = y + bottomPad;
		
		for(int i = 0; i < totalStep; i++) {
			// The active segment is drawn 3 pixels wider and 5 pixels taller on each side.
			if(i < activeStep) style.on.draw(batch, drawX, drawY, barWidth, barHeight);
			else if(i == activeStep) style.active.draw(batch, drawX - 3f, drawY - 5f, barWidth + 6f, barHeight + 10f);
			else style.off.draw(batch, drawX, drawY, barWidth, barHeight);
			drawX+=blockSize;
		}
	}
	
	/**
	 * Clamps to -1..totalStep-1 and notifies only when the step changes; with totalStep 4, step 1
	 * reports 0.5.
	 */
	private void setActiveStep(int step) {
		if(step < -1) step = -1;
		if(step >= totalStep) step = totalStep - 1;
		if(activeStep == step) return;
		
		activeStep = step;
		float value = (1f / totalStep) * (activeStep + 1f);
		if(value < 0f) value = 0f;
		if(value > 1f) value = 1f;
		listener.sliderBarValueChanged(sliderId, value);
	}
	
	/**
	 * Compares before clamping, then clamps to the same range as setActiveStep; the listener is
	 * not called.
	 */
	public void setValue(int value) {
		if(activeStep == value)
			return;
		
		activeStep = value;
		if(activeStep < -1)
			activeStep = -1;
		if(activeStep >= totalStep)
			activeStep = totalStep -1;
	}
	
	/**
	 * Inverse of the reported fraction: with totalStep 4, a value of 0.6 gives round(2.4) - 1 =
	 * step 1.
	 */
	public void setValue(float value) {
		if(value <= 0f) activeStep = -1;
		else if(value >= 1f) activeStep = totalStep - 1;
		else {
			float pos = (1f / totalStep);
			activeStep = Math.round(value / pos) - 1;
		}
	}

	public static interface SliderBarXListener {

		void sliderBarValueChanged(int id, float percent);
	}
	
	public static class SliderBarXStyle {
		
		public Label.LabelStyle labelStyle;
		
		public Drawable background;
		
		public Drawable off, on, active;
	}
}
