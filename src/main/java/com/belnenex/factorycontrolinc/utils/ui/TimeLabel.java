/*
 * Label showing a tick count formatted by TextFormat.formatTime, rebuilt only when the count
 * changes. Changing drawHour alone does not reformat.
 */
package com.belnenex.factorycontrolinc.utils.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.belnenex.factorycontrolinc.utils.TextFormat;

public final class TimeLabel extends Label {

	private int ticks;
	
	public TimeLabel(CharSequence text, LabelStyle style) {
		super(text, style);
	}

	public TimeLabel(CharSequence text, Skin skin) {
		super(text, skin);
	}
	
	public void updateTime(int time, boolean drawHour) {
		// ticks starts at 0, so updateTime(0, ...) as the first call keeps the constructor text.
		if(ticks == time)
			return;
		this.ticks = time;
		super.setText(TextFormat.formatTime(time, drawHour));
	}
}
