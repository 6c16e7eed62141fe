/*
 * Formats dates for the server, reformats the server's date-time strings, reads the app's version
 * code and checks passwords. Each call creates its own SimpleDateFormat, so no formatter instance
 * is shared between threads.
 */
package com.gq.jsph.mobile.doctor.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式、版本号与密码规则
 */
public final class DateUtils {

	/** The format of query dates sent to the server. */
	private static final String DATE = "yyyy-MM-dd";

	/** The format of the dates the server sends back. */
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	public static String format(Date date) {
		return new SimpleDateFormat(DATE, Locale.CHINA).format(date);
	}

	public static String formatDate(Date date) {
		return format(date);
	}

	/** The day of a server date and time, or the text itself when it is no such date. */
	public static String format(String dateTime) {
		return reformat(dateTime, DATE);
	}

	/** A server date and time to the minute, or the text itself when it is no such date. */
	public static String formatDateString(String dateTime) {
		return reformat(dateTime, "yyyy-MM-dd HH:mm");
	}

	/**
	 * Parses with the full date-time pattern, then formats with the shorter one: "2026-12-15
	 * 08:40:00" gives "2026-12-15 08:40" or "2026-12-15". Parsing is lenient, so "2026-13-01
	 * 00:00:00" rolls over to January 2027. Text that does not parse, such as "2026-12-15", comes
	 * back unchanged, and null stays null.
	 */
	private static String reformat(String dateTime, String pattern) {
		if (dateTime == null) {
			return null;
		}
		try {
			Date date = new SimpleDateFormat(DATE_TIME, Locale.CHINA).parse(dateTime);
			return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
		} catch (ParseException e) {
			return dateTime;
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	/** Letters and digits only; the length is checked by the caller. */
	public static boolean isValidPassword(String password) {
		// The pattern must match the whole string, so an empty password is invalid.
		return password.matches("[0-9A-Za-z]+");
	}
}
