/*
 * Draws one weekday label centered in a header cell of the calendar, using the activity's static
 * week background and font colors. The activity sets the weekday with setWeekday before the view
 * draws, and the label text comes from WeekHelper.getWeekName.
 */
package com.gq.jsph.mobile.doctor.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;

public final class WeekHeaderView extends View {
	private Paint paint = new Paint();
	private RectF bounds = new RectF();
	private int weekday = -1;

	public WeekHeaderView(Context context, int cellSize) {
		super(context);

		// Width matches the day cells; the height is a fixed 55 pixels.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cellSize,
				55);
		setLayoutParams(layoutParams);
	}

	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		bounds.set(0, 0, getWidth(), getHeight());
		bounds.inset(0, 0);
		paint.setColor(CalendayActivity.weekBgColor);
		canvas.drawRect(bounds, paint);
		paint.setTypeface(null);
		paint.setTextSize(24);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setColor(CalendayActivity.weekFontColor);
		String text = WeekHelper.getWeekName(this.weekday);
		// Uses the same centering as DayView: half the width minus half the text width, with
		// ascent plus descent centered vertically.
		canvas.drawText(text, (int) bounds.left + ((int) bounds.width() >> 1)
				- ((int) paint.measureText(text) >> 1), (int) (getHeight()
				- (getHeight() - (int) (-paint.ascent() + paint.descent())) / 2 - paint
				.getFontMetrics().bottom), paint);
	}

	public final void setWeekday(int weekday) { this.weekday = weekday; }
}
