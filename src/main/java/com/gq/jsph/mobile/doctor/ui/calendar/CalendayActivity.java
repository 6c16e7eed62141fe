/*
 * Shows a month grid in which the user picks a day, and returns that day to the calling activity
 * as a year-MM-dd string in the result intent. onCreate builds a weekday header row and six rows
 * of seven DayView cells once. showMonth moves the static displayedMonth back to the grid's first
 * cell, and refreshDays walks 42 days from there, giving each cell its date, today and weekend
 * flags, and whether it lies in the allowed range. The four navigation listeners change
 * displayMonth and displayYear, call showMonth and then refreshDays, and recompute startDate and
 * endDate. Colors loaded in onCreate sit in static fields that the cell views read while drawing.
 */
package com.gq.jsph.mobile.doctor.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gq.jsph.mobile.doctor.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

public class CalendayActivity extends Activity {

	/**
	 * Static, so every instance shares it; after showMonth it holds the first cell of the grid,
	 * which may fall in the previous month.
	 */
	public static Calendar displayedMonth = Calendar.getInstance();
	/**
	 * Colors loaded from resources at the end of onCreate; DayView and WeekHeaderView read these
	 * static fields in onDraw.
	 */
	public static int weekBgColor = 0;
	public static int dayBgColor = 0;
	public static int holidayBgColor = 0;
	public static int outMonthFontColor = 0;
	public static int inMonthFontColor = 0;
	public static int todayBgColor = 0;
	public static int specialReminderColor = 0;
	public static int commonReminderColor = 0;
	public static int weekFontColor = 0;
	/**
	 * Picks the selectable range in refreshDays: 0 is the past year up to today, 1 is the days
	 * after today up to two weeks ahead, and any other value enables every day.
	 */
	private static int rangeMode = 0;
	private LinearLayout gridContainer = null;
	private ArrayList<DayView> dayViews = new ArrayList<DayView>();
	private Calendar today = Calendar.getInstance();
	private Calendar cursor = Calendar.getInstance();
	private Calendar selectedDate = Calendar.getInstance();
	/**
	 * Zero-based month and the year actually shown; they are kept apart from displayedMonth,
	 * because showMonth rewinds that calendar into the previous month.
	 */
	private int displayMonth = 0;
	private int displayYear = 0;
	private int firstDayOfWeek = Calendar.MONDAY; // 周一
	private int screenWidth = 0;
	/**
	 * Side of one square cell in pixels, used for both the day cells and the header cells.
	 */
	private int cellSize = 0;
	TextView titleView = null;
	ImageView prevMonthButton = null;
	ImageView nextMonthButton = null;
	ImageView prevYearButton = null;
	ImageView nextYearButton = null;
	LinearLayout rootLayout = null;
	LinearLayout contentLayout = null;
	ArrayList<String> weekLabels = null;
	Hashtable<Integer, Integer> dayMarks = new Hashtable<Integer, Integer>();
	Boolean[] flags = null;
	/**
	 * First and 42nd cells of the grid; see getGridEnd.
	 */
	Calendar startDate = null;
	Calendar endDate = null;
	int markedDay = -1;
	String lastText = "";

	private DayView.DayClickListener dayClickListener = new DayView.DayClickListener() {
		@Override
		public final void onDayClick(DayView dayView) {
			// 选择日期操作
			CalendayActivity.this.selectedDate.setTimeInMillis(dayView.getDate().getTimeInMillis());
			countDayByTime(CalendayActivity.this.selectedDate, CalendayActivity.this.startDate);
			dayView.setSelected(true);
			// refreshDays recomputes every cell's selected flag from selectedDate, so the clicked
			// cell stays selected and any earlier selection is cleared.
			refreshDays();

			// Pads month and day to two digits, so month 3 and day 5 become 03 and 05 in the
			// returned text.
			String month = String.valueOf(1 + CalendayActivity.this.selectedDate.get(Calendar.MONTH));
			if ((1 + CalendayActivity.this.selectedDate.get(Calendar.MONTH)) < 10)
				month = "0" + String.valueOf(1 + CalendayActivity.this.selectedDate.get(Calendar.MONTH));
			String day = String.valueOf(CalendayActivity.this.selectedDate.get(Calendar.DAY_OF_MONTH));
			if (CalendayActivity.this.selectedDate.get(Calendar.DAY_OF_MONTH) < 10)
				day = "0" + String.valueOf(CalendayActivity.this.selectedDate.get(Calendar.DAY_OF_MONTH));
			String dateText = CalendayActivity.this.selectedDate.get(Calendar.YEAR) + "-" + month + "-" + day;

			// Only an enabled cell returns its date: the date goes into the intent that started
			// this activity, is returned with RESULT_OK, and the activity closes. A disabled cell
			// is still shown selected, but it only raises a toast and the calendar stays open.
			if (dayView.isDayEnabled()) {
				Intent intent = getIntent();
				intent.putExtra("date", dateText);
				setResult(RESULT_OK, intent);
				CalendayActivity.this.finish();
			} else {
				Toast.makeText(CalendayActivity.this, R.string.time_out_of_bounds, 1500).show();
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Adds one pixel so seven cells cover the width; a 720-pixel screen gives 720 / 7 + 1 =
		// 103, and 7 × 103 = 721.
		cellSize = screenWidth / 7 + 1;
		rootLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.calendar_main, null);
		setContentView(rootLayout);
		titleView = ((TextView) findViewById(R.id.Top_Date));
		prevMonthButton = ((ImageView) findViewById(R.id.btn_pre_month));
		nextMonthButton = ((ImageView) findViewById(R.id.btn_next_month));
		prevMonthButton.setOnClickListener(new PrevMonthListener());
		nextMonthButton.setOnClickListener(new NextMonthListener());
		prevYearButton = ((ImageView) findViewById(R.id.btn_pre_year));
		nextYearButton = ((ImageView) findViewById(R.id.btn_next_year));
		prevYearButton.setOnClickListener(new PrevYearListener());
		nextYearButton.setOnClickListener(new NextYearListener());

		today.setTimeInMillis(System.currentTimeMillis());
		today.setFirstDayOfWeek(firstDayOfWeek);

		// A zero selectedDate means no chosen day, and the grid opens on the current month;
		// otherwise it opens on the month of selectedDate.
		if (selectedDate.getTimeInMillis() == 0) {
			displayedMonth.setTimeInMillis(System.currentTimeMillis());
			displayedMonth.setFirstDayOfWeek(firstDayOfWeek);
		} else {
			displayedMonth.setTimeInMillis(selectedDate.getTimeInMillis());
			displayedMonth.setFirstDayOfWeek(firstDayOfWeek);
		}
		// titleView must already be found at this point, since showMonth writes the month title
		// into it.
		showMonth();

		// =====生成日历
		// One vertical box holds a weekday header row and six rows of seven cells. Six rows fit
		// any month, since a 31-day month starting on the last weekday spans six weeks.
		gridContainer = createRow(LinearLayout.VERTICAL);
		gridContainer.setBackgroundColor(Color.argb(255, 105, 105, 103));

		LinearLayout hbox = createRow(LinearLayout.HORIZONTAL);
		for (int i = 0; i < 7; ++i) {
			WeekHeaderView headerView = new WeekHeaderView(this, this.cellSize);
			headerView.setWeekday(WeekHelper.nextWeekDay(i, firstDayOfWeek));
			hbox.addView(headerView);
		}
		gridContainer.addView(hbox);

		// dayViews keeps the 42 cells in reading order, row by row, which is the order in which
		// refreshDays fills them.
		dayViews.clear();
		for (int row = 0; row < 6; ++row) {
			LinearLayout hboxLine = createRow(LinearLayout.HORIZONTAL);
			for (int column = 0; column < 7; ++column) {
				DayView dayView = new DayView(this, cellSize, cellSize);
				dayView.setOnDayClickListener(dayClickListener);
				dayViews.add(dayView);
				hboxLine.addView(dayView);
			}
			gridContainer.addView(hboxLine);
		}

		rootLayout.addView(gridContainer);

		// refreshDays returns the cell that matches selectedDate, if there is one, so that cell
		// can take focus.
		DayView dv = refreshDays();
		if (null != dv) {
			dv.requestFocus();
		}

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		ScrollView scroll = new ScrollView(this);

		contentLayout = createRow(LinearLayout.VERTICAL);
		contentLayout.setPadding(5, 2, 0, 0);
		rootLayout.setBackgroundColor(Color.WHITE);

		// This is the same rewind as showMonth, applied to the current month: the first of the
		// month moves back to its Monday. A Sunday gives -1, which becomes 6, so a month starting
		// on a Sunday begins its grid six days earlier.
		Calendar start = Calendar.getInstance();
		start.set(Calendar.DAY_OF_MONTH, 1);
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.setFirstDayOfWeek(java.util.Calendar.MONDAY);
		int week = start.get(Calendar.DAY_OF_WEEK) - java.util.Calendar.MONDAY;
		if (week < 0)
			week = 6;
		start.add(Calendar.DAY_OF_WEEK, -week);
		startDate = start;

		// today is replaced by the current time with hour, minute and second zeroed; later day
		// offsets are measured from it.
		Calendar now = Calendar.getInstance();
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.setFirstDayOfWeek(java.util.Calendar.MONDAY);
		today = now;

		endDate = getGridEnd(startDate);

		scroll.addView(contentLayout, param);
		rootLayout.addView(scroll);

		// Looks up a mark for today's day offset from the grid start on a separate thread and
		// stores it in markedDay.
		new Thread() {
			public void run() {
				int index = countDayByTime(CalendayActivity.this.today, CalendayActivity.this.startDate);
				if (dayMarks != null && dayMarks.containsKey(index))
					CalendayActivity.this.markedDay = dayMarks.get(Integer.valueOf(index)).intValue();
			}
		}.start();

		// The cells draw only after onCreate returns, so they see these colors even though the
		// grid was built above.
		weekBgColor = getResources().getColor(R.color.Calendar_WeekBgColor);
		dayBgColor = getResources().getColor(R.color.Calendar_DayBgColor);
		holidayBgColor = getResources().getColor(R.color.isHoliday_BgColor);
		outMonthFontColor = getResources().getColor(R.color.unPresentMonth_FontColor);
		inMonthFontColor = getResources().getColor(R.color.isPresentMonth_FontColor);
		todayBgColor = getResources().getColor(R.color.isToday_BgColor);
		specialReminderColor = getResources().getColor(R.color.specialReminder);
		commonReminderColor = getResources().getColor(R.color.commonReminder);
		weekFontColor = getResources().getColor(R.color.Calendar_WeekFontColor);
	}

	/**
	 * Zeroes the time of day in place, down to milliseconds, so two calendars on the same day
	 * compare equal.
	 */
	private static void clearTime(Calendar date) {
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Returns a LinearLayout in the given orientation that fills its parent's width and wraps its
	 * content's height.
	 */
	private LinearLayout createRow(int orientation) {
		LinearLayout vbox = new LinearLayout(this);
		vbox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		vbox.setOrientation(orientation);
		return vbox;
	}

	/**
	 * Reads the month and year first, because the rewind below can move displayedMonth into the
	 * previous month. It then sets day 1 at midnight, writes the title as year-MM, and steps back
	 * to the grid's first cell.
	 */
	private void showMonth() {
		this.displayMonth = this.displayedMonth.get(Calendar.MONTH);
		this.displayYear = this.displayedMonth.get(Calendar.YEAR);
		this.displayedMonth.set(Calendar.DAY_OF_MONTH, 1);
		this.displayedMonth.set(Calendar.HOUR_OF_DAY, 0);
		this.displayedMonth.set(Calendar.MINUTE, 0);
		this.displayedMonth.set(Calendar.SECOND, 0);
		// Months 10 to 12 need no leading zero; the else branch pads months 1 to 9.
		if (this.displayedMonth.get(Calendar.MONTH) + 1 > 9) {
			String title = String.valueOf(this.displayedMonth.get(Calendar.YEAR)) + "-"
					+ String.valueOf(1 + this.displayedMonth.get(Calendar.MONTH));
			titleView.setText(title);
		} else {
			String title = String.valueOf(this.displayedMonth.get(Calendar.YEAR)) + "-0"
					+ String.valueOf(1 + this.displayedMonth.get(Calendar.MONTH));
			titleView.setText(title);
		}

		// Move back to the first cell of the grid's first week
		int delta = 0;
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. With Monday first, a month starting on
		// a Wednesday (4) gives delta 2, so the grid opens on the Monday before; a Sunday gives
		// -1, which becomes 6.
		if (this.firstDayOfWeek == Calendar.MONDAY) { // 周一
			delta = -2 + this.displayedMonth.get(Calendar.DAY_OF_WEEK);
			if (delta < 0)
				delta = 6;
		}
		// With Sunday first, delta is DAY_OF_WEEK - 1, which is never negative.
		if (this.firstDayOfWeek == Calendar.SUNDAY) { // 周日
			delta = -1 + this.displayedMonth.get(Calendar.DAY_OF_WEEK);
			if (delta < 0)
				delta = 6;
		}
		displayedMonth.add(Calendar.DAY_OF_WEEK, -delta);
	}

	// 设置月份循环
	final class NextMonthListener implements View.OnClickListener {
		NextMonthListener() {
		}

		public final void onClick(View view) {
			// Clearing selectedDate means no cell is selected in the new month.
			CalendayActivity.this.selectedDate.setTimeInMillis(0L);
			CalendayActivity.this.displayMonth = (1 + CalendayActivity.this.displayMonth);
			// Month 11 plus one wraps to January of the next year.
			if (CalendayActivity.this.displayMonth == 12) {
				CalendayActivity.this.displayMonth = 0;
				CalendayActivity.this.displayYear = (1 + CalendayActivity.this.displayYear);
			}
			// Day 1 is set before the month, so a short target month cannot push the date into the
			// month after, as a day 30 or 31 would.
			displayedMonth.set(Calendar.DAY_OF_MONTH, 1);
			displayedMonth.set(Calendar.MONTH, CalendayActivity.this.displayMonth);
			displayedMonth.set(Calendar.YEAR, CalendayActivity.this.displayYear);
			showMonth();
			// After showMonth, the grid start becomes startDate, and endDate becomes its 42nd
			// cell.
			startDate = (Calendar) displayedMonth.clone();
			endDate = getGridEnd(startDate);
			new Thread() {
				public void run() {
					// Looks up the mark stored under the fixed key 5.
					if (dayMarks != null && dayMarks.containsKey(Integer.valueOf(5)))
						markedDay = dayMarks.get(Integer.valueOf(5)).intValue();
				}
			}.start();
			refreshDays();
		}
	}

	final class NextYearListener implements View.OnClickListener {
		NextYearListener() {
		}

		public final void onClick(View view) {
			CalendayActivity.this.selectedDate.setTimeInMillis(0L);

			// Only the year changes; the month stays as it was.
			CalendayActivity.this.displayYear = (1 + CalendayActivity.this.displayYear);

			displayedMonth.set(Calendar.DAY_OF_MONTH, 1);
			displayedMonth.set(Calendar.MONTH, CalendayActivity.this.displayMonth);
			displayedMonth.set(Calendar.YEAR, CalendayActivity.this.displayYear);
			showMonth();
			startDate = (Calendar) displayedMonth.clone();
			endDate = getGridEnd(startDate);
			new Thread() {
				public void run() {
					if (dayMarks != null && dayMarks.containsKey(Integer.valueOf(5)))
						markedDay = dayMarks.get(Integer.valueOf(5)).intValue();
				}
			}.start();
			refreshDays();
		}
	}

	final class PrevMonthListener implements View.OnClickListener {
		PrevMonthListener() {
		}

		public final void onClick(View view) {
			CalendayActivity.this.selectedDate.setTimeInMillis(0L);
			CalendayActivity.this.displayMonth = (-1 + CalendayActivity.this.displayMonth);
			// January minus one wraps to December of the year before.
			if (CalendayActivity.this.displayMonth == -1) {
				CalendayActivity.this.displayMonth = 11;
				CalendayActivity.this.displayYear = (-1 + CalendayActivity.this.displayYear);
			}
			displayedMonth.set(Calendar.DAY_OF_MONTH, 1);
			displayedMonth.set(Calendar.MONTH, CalendayActivity.this.displayMonth);
			displayedMonth.set(Calendar.YEAR, CalendayActivity.this.displayYear);

			displayedMonth.set(Calendar.HOUR_OF_DAY, 0);
			displayedMonth.set(Calendar.MINUTE, 0);
			displayedMonth.set(Calendar.SECOND, 0);
			displayedMonth.set(Calendar.MILLISECOND, 0);
			showMonth();
			startDate = (Calendar) displayedMonth.clone();
			endDate = getGridEnd(startDate);
			new Thread() {
				public void run() {
					int index = CalendayActivity.this.countDayByTime(CalendayActivity.this.today,
							CalendayActivity.this.startDate);
					if (dayMarks != null && dayMarks.containsKey(index))
						CalendayActivity.this.markedDay = dayMarks.get(Integer.valueOf(index)).intValue();
				}
			}.start();
			refreshDays();
		}
	}

	final class PrevYearListener implements View.OnClickListener {
		PrevYearListener() {
		}

		public final void onClick(View view) {
			CalendayActivity.this.selectedDate.setTimeInMillis(0L);
			CalendayActivity.this.displayYear = (-1 + CalendayActivity.this.displayYear);
			displayedMonth.set(Calendar.DAY_OF_MONTH, 1);
			displayedMonth.set(Calendar.MONTH, CalendayActivity.this.displayMonth);
			displayedMonth.set(Calendar.YEAR, CalendayActivity.this.displayYear);
			displayedMonth.set(Calendar.HOUR_OF_DAY, 0);
			displayedMonth.set(Calendar.MINUTE, 0);
			displayedMonth.set(Calendar.SECOND, 0);
			displayedMonth.set(Calendar.MILLISECOND, 0);
			showMonth();
			startDate = (Calendar) displayedMonth.clone();
			endDate = getGridEnd(startDate);
			new Thread() {
				public void run() {
					int index = CalendayActivity.this.countDayByTime(CalendayActivity.this.today,
							CalendayActivity.this.startDate);
					if (dayMarks != null && dayMarks.containsKey(Integer.valueOf(index)))
						CalendayActivity.this.markedDay = dayMarks.get(Integer.valueOf(index)).intValue();
				}
			}.start();
			refreshDays();
		}
	}

	/**
	 * Walks the 42 cells from the grid's first day, one day per cell, and gives each its date,
	 * flags and enabled state. Returns the last cell that matches selectedDate, or null when
	 * selectedDate is zero or falls outside the grid.
	 */
	private DayView refreshDays() {
		DayView selectedDayView = null;
		boolean selectEnabled = this.selectedDate.getTimeInMillis() != 0L;
		int day = this.selectedDate.get(Calendar.DAY_OF_MONTH);
		int month = this.selectedDate.get(Calendar.MONTH);
		int year = this.selectedDate.get(Calendar.YEAR);
		// cursor is reused, and it restarts at the grid start on each call.
		this.cursor.setTimeInMillis(this.displayedMonth.getTimeInMillis());
		for (int i = 0; i < this.dayViews.size(); ++i) {
			int cursorYear = this.cursor.get(Calendar.YEAR);
			int cursorMonth = this.cursor.get(Calendar.MONTH);
			int cursorDay = this.cursor.get(Calendar.DAY_OF_MONTH);
			int cursorDOW = this.cursor.get(Calendar.DAY_OF_WEEK);

			DayView dv = this.dayViews.get(i);
			boolean isToday = cursorYear == this.today.get(Calendar.YEAR)
					&& cursorMonth == this.today.get(Calendar.MONTH) && cursorDay == this.today.get(Calendar.DAY_OF_MONTH);

			boolean future = false;
			if (today.before(cursor))
				future = true;
			boolean isHoliday = false;
			boolean isSaturday = false;// 周六
			boolean isSunday = false;// 周日
			// Saturday and Sunday count as holidays; the two checks exclude each other because a
			// day has only one weekday.
			if (!isHoliday && (cursorDOW == Calendar.SATURDAY)) {
				isHoliday = true;
				isSaturday = true;
			}
			if (!isHoliday && (cursorDOW == Calendar.SUNDAY)) {
				isHoliday = true;
				isSunday = true;
			}
			// True only for the cell that equals the selected date.
			boolean isSelected = selectEnabled && (cursorYear == year) && (cursorMonth == month) && (cursorDay == day);
			selectedDayView = isSelected ? dv : selectedDayView;
			dv.setSelected(isSelected);

			Calendar now = Calendar.getInstance();
			now.set(Calendar.HOUR, 0);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);

			// cellDate is midnight of the cell's date with all other fields cleared, so the range
			// checks compare the date alone.
			Calendar cellDate = Calendar.getInstance();
			cellDate.clear();
			cellDate.set(Calendar.YEAR, cursorYear);
			cellDate.set(Calendar.MONTH, cursorMonth);
			cellDate.set(Calendar.DAY_OF_MONTH, cursorDay);

			boolean isEnabled;// 该日期能否选择
			// Range 0 runs from one year ago up to today. Today's cell is enabled because its
			// midnight is not after now; tomorrow's midnight is after now, so tomorrow is
			// disabled.
			if (rangeMode == 0) { // 过去一年
				Calendar old = Calendar.getInstance();
				old.set(Calendar.HOUR, 0);
				old.set(Calendar.MINUTE, 0);
				old.set(Calendar.SECOND, 0);
				old.add(Calendar.YEAR, -1);
				if (cellDate.after(now) || old.after(cellDate)) {
					isEnabled = false;
				} else
					isEnabled = true; // 填写时距今年份限制在可选年份之内
			} else if (rangeMode == 1) { // 今后两周
				// Range 1 needs a cell strictly after now and before max, which is fourteen days
				// ahead. Today's midnight is not after now, so today is disabled and the first
				// enabled cell is tomorrow.
				Calendar max = Calendar.getInstance();
				max.set(Calendar.HOUR, 0);
				max.set(Calendar.MINUTE, 0);
				max.set(Calendar.SECOND, 0);
				max.add(Calendar.DAY_OF_MONTH, 14);
				if (cellDate.compareTo(max) >= 0 || now.compareTo(cellDate) >= 0) {
					isEnabled = false;
				} else {
					isEnabled = true;
				}
			} else {
				isEnabled = true;
			}
			// isToday is passed as the cell's marked flag, which gives today's cell its own
			// background and an underlined white number.
			dv.setDay(cursorYear, cursorMonth, cursorDay, Boolean.valueOf(isToday), Boolean.valueOf(isHoliday),
					this.displayMonth, isEnabled, future, isSaturday, isSunday);
			// Adding one day rolls over month and year ends, so the 42 cells run on without gaps.
			cursor.add(Calendar.DATE, 1);
		}
		this.gridContainer.invalidate();
		return selectedDayView;
	}

	/**
	 * Counts whole days from origin to date; the result is negative when date is
	 * earlier. Both are cloned, so the callers' objects keep their times. Two dates three days
	 * apart give 3.
	 */
	static int countDayByTime(final Calendar date, final Calendar origin) {
		Calendar first = (Calendar) date.clone();
		Calendar second = (Calendar) origin.clone();
		clearTime(first);
		clearTime(second);
		long time = first.getTimeInMillis();
		long time2 = second.getTimeInMillis();
		// Rounding instead of truncating absorbs a day of 23 or 25 hours at a daylight-saving
		// change; 23 hours would otherwise give 0.958 and truncate to 0.
		return (int) Math.round((time - time2) / 86400000d);
	}

	/**
	 * Returns a new calendar 41 days after start, the last of the 42 cells; start is cloned and
	 * left unchanged. A grid starting on day 1 of a 30-day month ends on day 12 of the next month.
	 */
	public static Calendar getGridEnd(Calendar start) {
		Calendar c = (Calendar) start.clone();
		c.add(Calendar.DAY_OF_MONTH, 41);
		return c;
	}

	/**
	 * Reports resume and pause to the Umeng analytics agent, paired in onResume and onPause.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
