/*
 * Reports whether two dates fall on the same calendar day in the default time zone by comparing
 * year, month and day of month; the time of day plays no part.
 */
package com.go.screennotify.message;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	public static boolean isSameDay(Date first, Date second) {
		Calendar calendar1 = Calendar.getInstance();
		Calendar calendar2 = Calendar.getInstance();
		calendar1.setTime(first);
		calendar2.setTime(second);
		if (calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
				&& calendar1.get(Calendar.MONTH) == calendar2
						.get(Calendar.MONTH)
				&& calendar1.get(Calendar.DAY_OF_MONTH) == calendar2
						.get(Calendar.DAY_OF_MONTH)) {
			return true;
		}
		return false;
	}
}
