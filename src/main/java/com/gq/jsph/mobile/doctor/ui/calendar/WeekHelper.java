package com.gq.jsph.mobile.doctor.ui.calendar;

/**
 * 星期标签帮助类
 */
public final class WeekHelper {

	/**
	 * Index 0, 8 and 9 map to null; any index outside 0 to 9 throws.
	 */
	private static final String[] weekNames = { null, "周日", "周一", "周二", "周三", "周四", "周五", "周六", null, null };

	/**
	 * 获取星期名称
	 * 
	 * @param index
	 *            1到7分别表示周日到周六
	 */
	public static String getWeekName(int index) {
		return weekNames[index];
	}

	/**
	 * @param currentIndex
	 * @param type
	 *            1: currentIndex + 1; 2: currentIndex + 2, wrapping after 7 (8 becomes 1, 9 becomes 2)
	 * @return the resulting index, or -1 for any other type
	 */
	public static int nextWeekDay(int currentIndex, int type) {
		if (type == 1) {
			return currentIndex + 1;
		} else if (type == 2) {
			// For example 6 becomes 8, which wraps to 1.
			currentIndex += 2;
			return currentIndex > 7 ? currentIndex - 7 : currentIndex;
		}
		return -1;
	}

}
