package com.talrilio.util.time;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Local time as the records store it: format(t) gives "2013-05-21 14:03:09".
 */
public class DateTimeUtil {

	private static DateTimeUtil instance;

	private final SimpleDateFormat dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final SimpleDateFormat toMinute = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public static synchronized DateTimeUtil getInstance() {
		if (instance == null) {
			instance = new DateTimeUtil();
		}
		return instance;
	}

	public synchronized String format(long millis) {
		return dateTime.format(new Date(millis));
	}

	/**
	 * "2013-05-21 14:03".
	 */
	public synchronized String formatYearMonthDayHourMin(long millis) {
		return toMinute.format(new Date(millis));
	}
}
