/*
 * Date helpers in the default time zone and locale: a calendar set to the start of today, a
 * same-day comparison, launching a date picker, and fixed-pattern formatting of millisecond
 * timestamps.
 */
package com.pritelor.creditcalc;

import android.app.Activity;
import android.app.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NullCalendar {
	static Calendar getInstance() {
		Calendar c = Calendar.getInstance();
		// HOUR_OF_DAY is used rather than HOUR so the time is set to midnight whatever the AM/PM
		// state.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}
	
	/**
	 * Returns true for two instants on the same calendar day in the default time zone, whatever
	 * their times. A null argument throws on unboxing.
	 */
	static boolean isEqualDate(Long date_1,Long date_2) {
		Calendar c_1=getInstance();
		Calendar c_2=getInstance();
		// setTimeInMillis replaces the midnight values that getInstance set, so only the day,
		// month and year fields are compared.
		c_1.setTimeInMillis(date_1);
		c_2.setTimeInMillis(date_2);
		return c_1.get(Calendar.DAY_OF_MONTH)==c_2.get(Calendar.DAY_OF_MONTH) && 
				c_1.get(Calendar.MONTH)==c_2.get(Calendar.MONTH) &&
				c_1.get(Calendar.YEAR)==c_2.get(Calendar.YEAR);
	}
	
	/*отображение датапикера*/
	static DialogDatePicker showDatePicker(DatePickerDialog.OnDateSetListener ondate,Calendar calendar, Activity activity) {
		DialogDatePicker date = new DialogDatePicker();
		// Passes the month zero-based, as Calendar stores it.
		date.setOndate(ondate, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
		date.show(activity.getFragmentManager(), "Date Picker");
		return date;
	}
	
	static String dateFormat(Long d) {
		// A new formatter is created on each call, so nothing is shared between threads.
		return new SimpleDateFormat("dd.MM.yyyy").format(d);
	}
	
	static String timeFormat(Long d) {
		return new SimpleDateFormat("HH:mm").format(d);
	}
	
	static String dateFormatWithTime(Long d) {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS").format(d);
	}
}
