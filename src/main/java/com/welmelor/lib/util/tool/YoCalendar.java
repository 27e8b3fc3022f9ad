/*
 * Static helpers that keep dates as strings in the pattern yyyy-MM-dd HH;mm;ss and turn any colons
 * in the input into semicolons before parsing. They add a day to a date, count the seconds until a
 * date, and compare two dates by calendar day. Each call builds its own SimpleDateFormat, and the
 * singleton holds no state.
 */
package com.welmelor.lib.util.tool;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 裡面的有關date參數,統一用getCurrentDate()做格式。
 *
 */
public final class YoCalendar {
	private static YoCalendar instance;
	
	public static YoCalendar getInstance() {
		if (instance == null) {
			instance = new YoCalendar();
		}
		return instance;
	}

	

	private YoCalendar() {
	}

	
	/**
	 * 
	 * @return Date and Time
	 * "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd HH;mm;ss" 成functiona parameter
	 * 因為":"會引發錯誤
	 */
	public static String getCurrentDate() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH;mm;ss");

		Calendar currentDate = Calendar.getInstance();

		return dateFormat.format(currentDate.getTime());
	}
	
	/**
	 * 
	 * @param date 可引入 getCurrentDate() 之類的
	 * @return Data and Time
	 */
	public static String getDateFromDate(String date) {
		// Returns the given date plus one day. If parsing fails, the calendar keeps the current
		// time, so the result is now plus one day.
		String newDate = date.replace(":", ";");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH;mm;ss");
		Calendar c = Calendar.getInstance(); 
		try {
			c.setTime( dateFormat.parse(newDate) );
			String currentDate = dateFormat.format(c.getTime());
			Log.e("Cal", "now = " + currentDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		c.add(Calendar.DAY_OF_YEAR, 1);
		
		return dateFormat.format(c.getTime());
	}
	
	/**
	 *  ex: 都為1938年4月15日,午後1時25分01秒 => getTimeBetween("1938-04-15 13:25:01") = 0
	 * @param futureDate
	 * @return difference in seconds between 2 calendar
	 */
	public static long getTimeBetween(String futureDate) {
		long remain;
		
	    String newDate = futureDate.replace(":", ";");
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH;mm;ss");
	    Calendar currentDate = Calendar.getInstance();
	    try {
			// Milliseconds from now to the parsed date: positive for a future date, negative for a
			// past one, and 0 when parsing fails.
			remain = dateFormat.parse(newDate).getTime() - currentDate.getTimeInMillis();
		} catch (ParseException e) {
			remain = 0;
		}
	    
	    // Integer division truncates toward zero, so 90500 ms gives 90 and -900 ms gives 0.
	    return (remain / 1000);
	}
	
	
	/**
	 * true: 是第2天 (或任一日期為空字串)
	 * false: 不是第2天
	 */
	public static boolean isNextDay(String nowDate, String nextDate) {
		if (!nextDate.equals("") && !nowDate.equals("") ) {
			String newNextDate = nextDate.replace(":", ";");
			String newNowDate = nowDate.replace(":", ";");
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH;mm;ss");
				Calendar nextDateCal = Calendar.getInstance();
				nextDateCal.setTime( dateFormat.parse(newNextDate) );
				Calendar now = Calendar.getInstance();
				now.setTime( dateFormat.parse(newNowDate) );
				
				// Moves nextDate one day forward and compares only year, month and day, so true
				// means nowDate is the day after nextDate whatever the times. For example,
				// nextDate on a month's last day matches nowDate on the 1st of the next month.
				nextDateCal.add(Calendar.DAY_OF_MONTH, 1);        // 加一天
				if (nextDateCal.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) &&
					nextDateCal.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
					nextDateCal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
					
					return true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Reached when the days differ or when either string fails to parse.
			return false;
		}
		return true;
	}
	
	/**
	 * 
	 * @param nowDate
	 * @param nextDate
	 * @return true = 已到達或超過指定的日期 (或任一日期為空字串)。
	 */
	public static boolean isPastGivenDay(String nowDate, String nextDate) {
		if (!nextDate.equals("") && !nowDate.equals("") ) {
			String newNextDate = nextDate.replace(":", ";");
			String newNowDate = nowDate.replace(":", ";");
			try {
				// With a date-only pattern, parsing stops after the day, so any time part is
				// ignored and the dates are compared by calendar day; equal days count as passed.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				Date nextDateDate = dateFormat.parse(newNextDate);
				Date now = dateFormat.parse(newNowDate);
				
				if (now.compareTo(nextDateDate) >= 0){
					return true;
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}
	
}
