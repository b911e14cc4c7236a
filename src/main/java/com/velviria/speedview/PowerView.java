package com.velviria.speedview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Analog speed gauge: a dial with ticks for 0..240 over a 270 degree sweep and a needle at the
 * target value. Values above 240 pin the needle at the end of the sweep.
 */
public class PowerView extends View {

	private static final int MAX = 240;
	private static final float START = 135f, SWEEP = 270f;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int targetValue = 0;

	public PowerView(Context context) {
		super(context);
	}

	public PowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTargetValue(int value) {
		targetValue = value;
		invalidate();
	}

	public int getTargetValue() {
		return targetValue;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float r = Math.min(cx, cy) * 0.9f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r / 30f);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, r, paint);
		for (int v = 0; v <= MAX; v += 20) {
			double a = Math.toRadians(START + SWEEP * v / MAX);
			canvas.drawLine(cx + (float) Math.cos(a) * r * 0.85f, cy + (float) Math.sin(a) * r * 0.85f,
					cx + (float) Math.cos(a) * r, cy + (float) Math.sin(a) * r, paint);
		}
		int v = Math.max(0, Math.min(targetValue, MAX));
		double a = Math.toRadians(START + SWEEP * v / MAX);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(r / 20f);
		canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * r * 0.8f, cy + (float) Math.sin(a) * r * 0.8f, paint);
	}
}
