/*
 * A Robolectric test of the calendar screen. It moves by month and by year, and checks today's
 * cell colour by drawing that cell onto a recording Canvas. It then checks that tapping a future
 * day shows a toast while tapping today returns the date. find walks the view tree for a day's
 * cell, and tap sends a press and release.
 */
package com.gq.jsph.mobile.doctor.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gq.jsph.mobile.doctor.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CalendarTest {

	/** Month and year navigation, today marked, a past day returned and a future one refused. */
	@Test
	public void navigatesAndPicksADay() {
		Activity a = Robolectric.buildActivity(CalendayActivity.class).setup().get();
		TextView title = a.findViewById(R.id.Top_Date);
		Calendar day = Calendar.getInstance();
		SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
		assertEquals(month.format(day.getTime()), title.getText().toString());
		// Next month, then previous year: from December 2026 the title goes to January 2027 and
		// then to January 2026, which the same two adds on day reproduce.
		a.findViewById(R.id.btn_next_month).performClick();
		a.findViewById(R.id.btn_pre_year).performClick();
		day.add(Calendar.MONTH, 1);
		day.add(Calendar.YEAR, -1);
		assertEquals(month.format(day.getTime()), title.getText().toString());
		a.findViewById(R.id.btn_next_year).performClick();
		a.findViewById(R.id.btn_pre_month).performClick();
		day = Calendar.getInstance();
		assertEquals(month.format(day.getTime()), title.getText().toString());

		DayView today = find(a.getWindow().getDecorView(), day);
		int[] background = new int[1];
		// The Canvas records the colour of every drawRect, so background ends up holding the paint
		// of the last rectangle drawn.
		today.draw(new Canvas() {
			@Override
			public void drawRect(RectF rect, Paint paint) {
				background[0] = paint.getColor();
			}
		});
		assertEquals(a.getResources().getColor(R.color.isToday_BgColor), background[0]);

		day.add(Calendar.DATE, 1);
		// Tomorrow is out of bounds: tapping it only shows a toast, and the screen stays open.
		tap(find(a.getWindow().getDecorView(), day));
		assertEquals(a.getString(R.string.time_out_of_bounds), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		tap(today);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()),
				shadowOf(a).getResultIntent().getStringExtra("date"));
	}

	private static void tap(View v) {
		// A press and a release at (1, 1), both stamped with time 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The shown cell of the given day. */
	private static DayView find(View v, Calendar day) {
		// A cell matches on year and day of year; the search runs depth first.
		if (v instanceof DayView && ((DayView) v).getDate().get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
				&& ((DayView) v).getDate().get(Calendar.YEAR) == day.get(Calendar.YEAR))
			return (DayView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			DayView found = find(((ViewGroup) v).getChildAt(i), day);
			if (found != null)
				return found;
		}
		return null;
	}
}
