/*
 * A custom view that draws a circular progress ring. A dashed cyan full circle sits behind an
 * orange dashed arc that starts at the top and sweeps clockwise in proportion to progress over
 * maxProgress. The progress value, followed by a percent sign, is drawn near the bottom.
 * setProgress redraws from the UI thread, and setProgressNotInUiThread posts the redraw for other
 * threads.
 */
package com.velmefen.chair.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View
{

	private final Context context;

	private final Paint paint;

	private String hint1;
	private String hint2;

	private int maxProgress = 100;
	private int progress = 0;
	private int strokeWidth = 0;

	private final RectF arcRect;
	private final int dashCount = 2;


	public CircleProgressView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		arcRect = new RectF();
		paint = new Paint();
		// The ring is 8 dp thick, converted to pixels once at construction.
		strokeWidth = (int)dpToPx(8);
	}

	private float dpToPx(final float dp) {
		if (context == null) {
			return 0;
		}
		// Adding 0.5 makes the later int cast round to the nearest pixel: 8 dp at density 2.0
		// gives 16.5, which becomes 16.
		return dp * context.getResources().getDisplayMetrics().density + 0.5f;
	}

	public int getMaxProgress() {
		return maxProgress;
	}

	public String getHint1() {
		return hint1;
	}



	public String getHint2() {
		return hint2;
	}



	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// A non-square view draws in a square of the shorter side, placed at the top-left.
		if (width != height) {
			width = Math.min(width, height);
			height = width;
		}

		paint.setAntiAlias(true);
		paint.setColor(Color.rgb(0, 255, 255));
		canvas.drawColor(0);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setPathEffect(new DashPathEffect(new float[]{5, 5, 5, 5}, 1));

		//画背景
		arcRect.left = (strokeWidth / 2);
		arcRect.top = (strokeWidth / 2);
		arcRect.right = width - strokeWidth / 2;
		arcRect.bottom = height - strokeWidth / 2;
		canvas.drawArc(arcRect, -90,  360, false, paint);

		//画外环
		paint.setColor(Color.rgb(248, 96, 48));

		// Sweep is the fraction times 360: progress 25 of 100 gives a 90-degree quarter arc.
		canvas.drawArc(arcRect, -90, (float) progress / maxProgress * 360.f, false, paint);

		paint.setStrokeWidth(2);
		//画上面的文字
		final String str = progress + "%";
		// Text height is a tenth of the side. The text is centred horizontally with its baseline
		// at 80% of the height.
		final int textHeight = height / 10;
		paint.setTextSize(textHeight);
		paint.setColor(Color.rgb(0, 255, 255));
		final int textWidth = (int) paint.measureText(str, 0, str.length());
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(str, width / 2 - textWidth / 2, (float) (height * 0.80), paint);

	}

	public void setMaxProgress(final int maxProgress) {
		// Does not redraw; the new maximum shows at the next draw.
		this.maxProgress = maxProgress;
	}

	public void setProgress(final int progress) {
		this.progress = progress;
		invalidate();
	}

	/**
	 * can be used in the not ui thread.
	 */
	public void setProgressNotInUiThread(final int progress) {
		this.progress = progress;
		postInvalidate();
	}

	public void setHint1(final String hint1) {
		this.hint1 = hint1;
	}

	public void setHint2(final String hint2) {
		this.hint2 = hint2;
	}

}
