package com.belnenex.factorycontrolinc.utils.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An actor that draws one region stretched over its bounds, tinted by its colour. It draws
 * nothing until it has a region.
 */
public final class SimpleImage extends Actor {

	private TextureRegion region;

	public SimpleImage() {
	}

	public SimpleImage(TextureRegion region) {
		this.region = region;
	}

	public void setRegion(TextureRegion region) {
		this.region = region;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if(region == null)
			return;
		Color c = getColor();
		batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
		batch.draw(region, getX(), getY(), getWidth(), getHeight());
	}
}
