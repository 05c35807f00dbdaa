/* Stand-in for com.act.MySurfaceView (a 3-D model renderer, not available here): a plain View that draws
   one filled circle, its radius the model size in dp, with the model's name on it. */
package com.act;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

public class MySurfaceView extends View {
	private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int size;
	private String name;

	public MySurfaceView(Context context) {
		super(context);
		shapePaint.setColor(Color.rgb(33, 102, 172));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
	}

	public void setSize(int size) {
		this.size = size;
		invalidate();
	}

	public int getSize() {
		return size;
	}

	public void setName(String name) {
		this.name = name;
		invalidate();
	}

	public String getName() {
		return name;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(size * getResources().getDisplayMetrics().density, Math.min(cx, cy));
		canvas.drawCircle(cx, cy, radius, shapePaint);
		if (name != null) {
			float baseline = cy - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(name, cx, baseline, textPaint);
		}
	}
}
