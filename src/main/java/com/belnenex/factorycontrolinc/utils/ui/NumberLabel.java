/*
 * Label that shows an int with comma grouping from TextFormat.addComa and rebuilds its text only
 * when the value changes.
 */
package com.belnenex.factorycontrolinc.utils.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belnenex.factorycontrolinc.utils.TextFormat;

public final class NumberLabel extends Label {

	public int number;

	/**
	 * Empty text becomes "0", matching the initial number of 0.
	 */
	public NumberLabel(CharSequence text, LabelStyle style) {
		super(text.length() == 0 ? "0" : text, style);
	}

	public NumberLabel(CharSequence text, Skin skin) {
		super(text.length() == 0 ? "0" : text, skin);
	}

	public NumberLabel(CharSequence text, Skin skin, String fontName) {
		super(text, skin, fontName);
	}

	public void updateNumber(int value) {
		// number starts at 0, so calling updateNumber(0) first keeps the constructor's text.
		if(number == value)
			return;
		this.number = value;
		super.setText(TextFormat.addComa(value));
	}
}
