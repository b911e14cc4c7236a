package com.velviria.hudview;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

/**
 * Heads-up speed readout. It is read as a reflection in the windscreen, so the text is drawn
 * mirrored left to right.
 */
public class HUDView extends TextView {

	public HUDView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
