/*
 * Draws one day cell of the calendar grid and reports taps and center or enter key presses to a
 * DayClickListener. The activity calls setDay to give the cell its date and flags, and onDraw then
 * paints the background and the day number from those fields and the activity's static colors.
 * getDate rebuilds a midnight calendar from the stored year, month and day.
 */
package com.gq.jsph.mobile.doctor.ui.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import java.util.Calendar;

public final class DayView extends View {

	/**
	 * Length in milliseconds of the fade played on touch down.
	 */
	public static int pressDuration = 100;
	private DayClickListener listener = null;
	private Paint paint = new Paint();
	private RectF bounds = new RectF();
	private String dayText = "";
	private int year = 0;
	private int month = 0;
	private int day = 0;
	private boolean selected = false;
	private boolean inCurrentMonth = false;
	private boolean marked = false;
	private boolean pressed = false;
	private boolean holiday = false;
	private boolean enabled = false;
	public boolean future = false;

	boolean saturday = false;
	boolean sunday = false;

	public interface DayClickListener {
		void onDayClick(DayView dv);
	}

	public DayView(Context context, int width, int height) {
		super(context);

		// Focusable, so keypad navigation can reach the cell and onKeyDown receives keys.
		this.setFocusable(true);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		setLayoutParams(layoutParams);
	}

	/**
	 * Builds a new calendar on each call, with every field cleared before the date is set, so the
	 * time is midnight and callers may change the result freely.
	 */
	public final Calendar getDate() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		return cal;
	}

	public final void setDay(int year, int month, int day, Boolean marked,
			Boolean holiday, int currentMonth, boolean enabled, boolean future,
			boolean saturday, boolean sunday) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.dayText = Integer.toString(this.day);
		// The cell counts as in the current month only when its zero-based month equals
		// currentMonth; the year is not compared.
		this.inCurrentMonth = (this.month == currentMonth);
		this.marked = marked;
		this.holiday = holiday;
		this.enabled = enabled;
		this.future = future;
		this.saturday = saturday;
		this.sunday = sunday;
	}

	protected final void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		bounds.set(0, 0, getWidth(), getHeight());
		bounds.inset(1, 1);

		// Pressed cells are drawn like focused ones, so a touch shows the highlight until release
		// or cancel.
		boolean focused = isFocused() || pressed;

		if (selected || focused) {
			Shader shader = null;
			// Focus and selection use the same fixed color; when both hold, the selected shader is
			// the one used.
			if (focused) {
				shader = new LinearGradient(bounds.left, 0, bounds.right, 0,
						-11945530, -11945530, Shader.TileMode.CLAMP);
			}
			if (selected) {
				shader = new LinearGradient(bounds.left, 0, bounds.right, 0,
						-11945530, -11945530, Shader.TileMode.CLAMP);
			}
			if (shader != null) {
				paint.setShader(shader);
				canvas.drawRect(bounds, paint);
			}
			paint.setShader(null);

		} else {

			// Marked cells get the today background, since the activity passes the today flag
			// here.
			paint.setColor(this.marked ? CalendayActivity.todayBgColor
					: CalendayActivity.dayBgColor);
			canvas.drawRect(bounds, paint);
		}

		paint.setTypeface(null);
		paint.setAntiAlias(true);
		paint.setShader(null);
		paint.setTextSize(32);
		paint.setColor(CalendayActivity.inMonthFontColor);
		paint.setUnderlineText(false);
		// The text-color checks run in order and each later one wins: out of month, then marked
		// white, Saturday green, Sunday red, and finally gray for a disabled day over all the
		// others.
		if (!inCurrentMonth) {
			paint.setColor(CalendayActivity.outMonthFontColor);
		}
		if (marked) {
			paint.setUnderlineText(true);
			paint.setColor(Color.WHITE);
		}
		if (saturday) {
			paint.setColor(Color.GREEN);
		}
		if (sunday) {
			paint.setColor(Color.RED);
		}
		if (!enabled) {
			paint.setColor(Color.GRAY);
		}

		// Centers the number: x is half the width minus half the text width, and y places the text
		// so that ascent plus descent sits centered in the height.
		int x = (int) bounds.left + ((int) bounds.width() >> 1)
				- ((int) paint.measureText(dayText) >> 1);
		int y = (int) (getHeight()
				- (getHeight() - (int) (-paint.ascent() + paint.descent())) / 2 - paint
				.getFontMetrics().bottom);
		canvas.drawText(this.dayText, x, y, paint);
		paint.setUnderlineText(false);
	}

	/**
	 * Redraws only when the selected state actually changes.
	 */
	@Override
	public final void setSelected(boolean select) {
		if (selected != select) {
			selected = select;
			invalidate();
		}
	}

	public final void setOnDayClickListener(DayClickListener dcl) {
		listener = dcl;
	}

	private void fireClick() {
		if (listener != null) {
			listener.onDayClick(this);
		}
	}

	public final boolean onTouchEvent(MotionEvent event) {

		boolean res = false;

		// ACTION_DOWN shows the pressed highlight and a fade from half to full opacity; ACTION_UP
		// clears it and fires the click; MOVE and other actions return false.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pressed = true;
			invalidate();
			AlphaAnimation animation = new AlphaAnimation(.5f, 1);
			animation.setDuration(pressDuration);
			animation.startNow();
			this.startAnimation(animation);
			res = true;
		}
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			pressed = false;
			invalidate();
			res = true;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			pressed = false;
			invalidate();
			fireClick();
			res = true;
		}
		return res;
	}

	public final boolean onKeyDown(int keyCode, KeyEvent event) {

		// The super result is returned unchanged, while center and enter also fire the click.
		boolean handled = super.onKeyDown(keyCode, event);

		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				|| keyCode == KeyEvent.KEYCODE_ENTER) {
			fireClick();
		}
		return handled;
	}

	public final boolean isDayEnabled() {
		return enabled;
	}
}
