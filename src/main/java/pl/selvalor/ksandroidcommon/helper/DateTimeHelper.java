/*
 * Static helpers for java.util.Date cover reading calendar fields, truncating to a day, shifting
 * by hours, days, months or years, comparing with now, and converting to and from text in four
 * fixed patterns. Methods create their own Calendar or SimpleDateFormat on each call, in the
 * default time zone and locale. The exceptions are the Calendar overloads of addYears, addDays and
 * addMonths, which change the Calendar passed in. Parsing turns null or empty text into null.
 * Formatting a null date gives an empty string in dateTimeToString and dateTimeShortToString, and
 * null in the parse...ToString methods.
 */
package pl.selvalor.ksandroidcommon.helper;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeHelper {
	private static final String SHORT_DATE_FORMAT_WITHOUT_SEPARATOR = "yyyyMMdd";
	private static final String SHORT_DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * In SimpleDateFormat, S counts milliseconds, so six S letters pad the millisecond value to
	 * six digits, e.g. 42 ms formats as 000042.
	 */
	private static final String SHORT_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSSSSS";
	private static final String SHORT_DATETIME_SHORT_FORMAT = "yyyy-MM-dd HH:mm";

	public static Date getCurrentDate() {
		return Calendar.getInstance().getTime();
	}

	public static Date getCurrentTimeDatePart() {
		return getDatePart(Calendar.getInstance().getTime());
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * Calendar.MONTH is zero-based: January gives 0 and December 11, as in getMonth.
	 */
	public static int getCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH);
	}

	public static int getDayOfMonth() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	public static int getYear(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR);
	}

	public static int getMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.MONTH);
	}

	public static int getDayOfMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Returns 1 for Sunday through 7 for Saturday, the same scale the getDateFirstDay methods take
	 * as input.
	 */
	public static int getDayOfWeek() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}
	
	public static Date getDatePart(Date date){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		return c.getTime();
	}
	
	public static String dateTimeToString(Date date) {
		if (date != null) {
			return getDateTimeFormatter().format(date);
		}
		else {
			return "";
		}
	}
	
	public static String dateTimeShortToString(Date date) {
		if (date != null) {
			return getDateTimeShortFormatter().format(date);
		}
		else {
			return "";
		}
	}

	public static Date parseDate(String date) throws ParseException {
		// TextUtils.isEmpty covers both null and empty text, so those give null rather than a
		// ParseException; text that does not match the pattern still throws.
		if (!TextUtils.isEmpty(date)) {
			return getDateFormatter().parse(date);
		}
		else {
			return null;
		}
	}
	
	public static String parseDateToString(Date date) {
		if (date == null) return null;
		return getDateFormatter().format(date);
	}

	public static Date parseDateWithoutSeparator(String date) throws ParseException {
		if (!TextUtils.isEmpty(date)) {
			return getDateFormatterWithoutSeparator().parse(date);
		}
		else {
			return null;
		}
	}
	
	public static String parseDateWithoutSeparatorToString(Date date) {
		if (date == null) return null;
		return getDateFormatterWithoutSeparator().format(date);
	}

	public static Date parseDateTime(String datetime) throws ParseException {		
		if (!TextUtils.isEmpty(datetime)) {
			return getDateTimeFormatter().parse(datetime);
		}
		else {
			return null;
		}
	}

	public static String parseDateTimeToString(Date date) {
		if (date == null) return null;
		return getDateTimeFormatter().format(date);
	}
	
	private static DateFormat getDateFormatter() {
		// A fresh formatter is built per call because SimpleDateFormat keeps mutable state and is
		// not thread-safe.
		return new SimpleDateFormat(SHORT_DATE_FORMAT, Locale.getDefault());
	}
	
	private static DateFormat getDateFormatterWithoutSeparator() {
		return new SimpleDateFormat(SHORT_DATE_FORMAT_WITHOUT_SEPARATOR, Locale.getDefault());
	}
	
	private static DateFormat getDateTimeFormatter() {
		return new SimpleDateFormat(SHORT_DATETIME_FORMAT, Locale.getDefault());
	}
	
	private static DateFormat getDateTimeShortFormatter() {
		return new SimpleDateFormat(SHORT_DATETIME_SHORT_FORMAT, Locale.getDefault());
	}
	
	public static Date getDateFirstDayBefore(int dayOfWeek) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		
		// Shifts within the current Sunday-to-Saturday week and keeps the time of day: on
		// Wednesday (4), Monday (2) gives -2 days, Friday (6) gives +2, and Wednesday itself gives
		// 0.
		cal.add(Calendar.DAY_OF_WEEK, -(cal.get(Calendar.DAY_OF_WEEK)) + dayOfWeek);
		
		return cal.getTime();
	}

	public static Date getDateFirstDayAfter(int dayOfWeek) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());

		// Adding 7 keeps the modulo non-negative: on Friday (6), Monday (2) gives (2-6+7)%7 = 3
		// days. A 0 means today's weekday and becomes a full week, so the result is always after
		// now.
		int days = (dayOfWeek - cal.get(Calendar.DAY_OF_WEEK) + 7) % 7;
		cal.add(Calendar.DAY_OF_WEEK, days == 0 ? 7 : days);
		
		return cal.getTime();
	}
	
	public static Date getDateFirstDayOfMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		
		return cal.getTime();
	}
	
	public static Date getDateLastDayOfMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// getActualMaximum gives the length of the month the calendar is in, e.g. 29 for February
		// 2024; the time of day from the input is kept.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		
		return cal.getTime();
	}
	
	public static Date addHours(Date date, int hours){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.HOUR_OF_DAY, hours);
		
		return cal.getTime();
	}
	
	public static Date addMonths(Date date, int months){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.add clamps the day to the target month's length, so January 31 plus one month
		// gives the last day of February.
		cal.add(Calendar.MONTH, months);
		return cal.getTime();
	}
	
	public static Date addDays(Date date, int days){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}
	
	public static Date addYears(Date date, int years){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.YEAR, years);
		return cal.getTime();
	}
	
	/**
	 * These Calendar overloads change the passed instance in place and return that same object.
	 */
	public static Calendar addYears(Calendar date, int years){
		date.add(Calendar.YEAR, years);
		return date;
	}
	
	public static Calendar addDays(Calendar date, int days){
		date.add(Calendar.DAY_OF_MONTH, days);
		return date;
	}
	
	public static Calendar addMonths(Calendar date, int months){
		date.add(Calendar.MONTH, months);
		return date;
	}
	
	public static boolean isBeforeNow(Date date) {
		// A null date counts as neither before nor after now, so both isBeforeNow and isAfterNow
		// return false for it.
		if (date != null) {
			return date.before(new Date());
		}
		else {
			return false;
		}
	}
	
	public static boolean isAfterNow(Date date) {
		if (date != null) {
			return date.after(new Date());
		}
		else {
			return false;
		}
	}
	
	/**
	 * Porównuje dwie daty. Zwraca -1 gdy date1 jest wcześniejsza od date2, 0 gdy są równe lub 1 jeżeli date 1 jest późniejsza od date2
	 */
	public static int compareDates(Date date1, Date date2) {
		// Nulls order first: (null, d) gives -1, (d, null) gives 1, and two nulls give 0.
		if (date1 != null) {
			return date2 != null ? date1.compareTo(date2) : 1;
		}
		else if (date2 != null) {
			return -1;
		}
		else {
			return 0;
		}
	}
	
	/**
	 * Usuwa z przekazanej daty część czasową i zwraca ustawioną na północ
	 */
	public static Date clearTimePartFromDate(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.clear(Calendar.MILLISECOND);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MINUTE);
		// HOUR_OF_DAY, HOUR and AM_PM are all cleared because Calendar can rebuild the hour from
		// either form, and one left set could bring back the original hour.
		calendar.clear(Calendar.HOUR_OF_DAY);
		calendar.clear(Calendar.HOUR);
		calendar.clear(Calendar.AM_PM);
		
		return calendar.getTime();
	}

	public static Date today() {
		return Calendar.getInstance(Locale.getDefault()).getTime();
	}

	public static Date tommorow() {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		return calendar.getTime();
	}
	
	/**
	 * Returns date with time starting at 00:00:00
	 */
	public static Date startOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		// This set overload leaves MILLISECOND as it was, so 10:15:30.250 becomes 00:00:00.250,
		// unlike getDatePart, which zeroes it.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 
				calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		
		return calendar.getTime();
	}
	
	/**
	 * Returns date with time starting at 23:59:59
	 */
	public static Date endOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		// Milliseconds survive here too, so 10:15:30.250 becomes 23:59:59.250.
		calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 
				calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		
		return calendar.getTime();
	}
}
