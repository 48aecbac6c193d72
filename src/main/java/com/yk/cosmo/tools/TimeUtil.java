/*
 * Converts epoch-millisecond timestamps, given as long values or numeric strings, into display
 * strings: fixed date patterns, relative labels such as today, yesterday or minutes ago, weekday
 * names and day-of-week codes. Most fixed-pattern methods first set the process-wide default time
 * zone to GMT+8 and then build a SimpleDateFormat that picks it up. The relative and weekday
 * methods set no zone, so they format in whatever default was last set. The relative methods share
 * one scheme: they find midnight at the start of the current year and of today, then place the
 * timestamp against those bounds.
 */
package com.yk.cosmo.tools;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
	public static final String TAG = "TimeUtil";

	/**
	 * Pattern strings for SimpleDateFormat; getTimeFullChina and getTimeYYYY build their
	 * formatters from these constants.
	 */
	public static final String PATTERN_FULL_CHINA_TIME = "MM月dd日 HH:mm:ss";
	public static final String PATTERN_FULL_CHINA_TIME_MONTH = "MM-dd";
	public static final String PATTERN_FULL_CHINA_TIME_SIMPLE = "MM-dd HH:mm";
	public static final String PATTERN_FULL_CHINA_TIME_YEAR = "yyyy";
	public static final String PATTERN_FULL_CHINA_TIME_diffence = "yyyy-MM-dd";
	public static final String PATTERN_FULL_CHINA_TIME_DAY = "dd";
	public static final String PATTERN_FULL_CHINA_TIME_HOURS = "HH";
	public static final String PATTERN_FULL_CHINA_TIME_MONTHS = "MM";
	public static final String PATTERN_FULL_CHINA_TIME_MINUTES = "mm";
	public static final String PATTERN_FULL_CHINA_TIME_HOURSEMINUTE = "HH:mm";
	public static final String PATTERN_FULLS_CHINA_TIME = "yyyy年MM月dd日 HH:mm";
	/**
	 * Parses the string as milliseconds with Long.parseLong, so null or non-numeric input throws
	 * NumberFormatException to the caller.
	 */
	public static String getTimeYYMMDDHHMMSS(String msec) {
		long ms = Long.parseLong(msec);
		// Changes the default zone for the whole process, not just this formatter; every later
		// formatter or Calendar created without an explicit zone, in this class or elsewhere, uses
		// GMT+8 from here on.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(new Date(ms));
	}

	public static String getTimeYYMMDDHHMMSS(long msec) {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(new Date(msec));
	}

	public static String getTimeYYMMDD(long msec) {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		return dateFormat.format(new Date(msec));
	}

	public static String getTimeMMDD(long msec) {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
		return dateFormat.format(new Date(msec));
	}
	
	public static String getTimeDD(long msec) {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd日");
		return dateFormat.format(new Date(msec));
	}
	public static String getTimeMMDDHHMM(long msec) {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		return dateFormat.format(new Date(msec));
	}

	public static String getTimeHHMMSS(long msec) {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
		return dateFormat.format(new Date(msec));
	}

	public static String getTimeHHMM(long msec) {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		return dateFormat.format(new Date(msec));
	}

	/**
	 * The trailing "a" adds the locale's AM/PM marker after a 24-hour time.
	 */
	public static String getTimeHHMMa(long msec) {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm a");
		return dateFormat.format(new Date(msec));
	}

	/**
	 * Prefixes the HH:mm time with a period-of-day label chosen from the GMT+8 hour: below 6, 6–7,
	 * 8–10, 11–12, 13–17, and 18 or later. For example 14:05 falls in the 13–17 bucket, giving
	 * that label, a space and then "14:05".
	 */
	public static String getTimeHHMMPrefix(long msec) {
		String sTime = "";

		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		SimpleDateFormat dateformat = new SimpleDateFormat("HH");
		String hour = dateformat.format(new Date(msec));
		LogUtil.v(TAG, "---hour =" + hour);

		// The label is added only when Utils.isDigit accepts the formatted hour; otherwise the
		// result is just the HH:mm time.
		if (Utils.isDigit(hour)) {
			int h = Integer.valueOf(hour);

			if (h < 6) {
				sTime = "凌晨 ";
			} else if (h >= 6 && h < 8) {
				sTime = "早上 ";
			} else if (h >= 8 && h < 11) {
				sTime = "上午 ";
			} else if (h >= 11 && h < 13) {
				sTime = "中午 ";
			} else if (h >= 13 && h < 18) {
				sTime = "下午 ";
			} else {
				sTime = "晚上 ";
			}
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		sTime += dateFormat.format(new Date(msec));

		return sTime;
	}

	public static String getTimeFullChina(long msec) {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
		SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_FULLS_CHINA_TIME);
		return dateFormat.format(new Date(msec));
	}

	/**
	 * Null or empty input (as judged by StringUtil.isEmpty) returns ""; any other non-numeric text
	 * throws NumberFormatException.
	 */
	public static String getTimeYYYY(String msec) {
		String result = "";

		if (StringUtil.isEmpty(msec)) {
			result = "";
		} else {
			long ms = Long.parseLong(msec);
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
			SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_FULL_CHINA_TIME_YEAR);
			result = dateFormat.format(new Date(ms));
		}

		return result;
	}
	
	/**
	 * Sets no zone, so the output depends on the current default time zone.
	 */
	public static String timeToDataTime(String time){
		Date data_time1=new Date(Long.valueOf(time));
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String newTime=formatter.format(data_time1);
		return newTime;
	}

	/**
	 * For today and yesterday it shows only HH:mm; for anything else it shows only the day of the
	 * month. Null input or any parse failure returns "".
	 */
	public static String setDynamicTime(String createdate) {
		String displayDate = "";
		// One day is 86,400,000 ms, which still fits in an int.
		int tMin = 60 * 1000;
		int tHour = tMin * 60;
		int tDay = tHour * 24;
		if (createdate != null)
			try {
				Date curDate = new Date(Long.valueOf(createdate));
				Date currentTime = new Date(System.currentTimeMillis());
				SimpleDateFormat df = new SimpleDateFormat("yyyy");
				SimpleDateFormat ddf = new SimpleDateFormat("yyyy-MM-dd");
				// Formatting now as "yyyy" and parsing it back gives midnight on January 1 of the
				// current year; the same trick with "yyyy-MM-dd" gives midnight today.
				Date currentYear = new Date(df.parse(df.format(currentTime)).getTime());
				Date currentDay = new Date(ddf.parse(ddf.format(currentTime)).getTime());
				Date yesterday = new Date(currentDay.getTime() - tDay);
				if (curDate != null) {
					SimpleDateFormat dfff = new SimpleDateFormat("dd日");
					SimpleDateFormat dataFormat = new SimpleDateFormat("HH:mm");
					long dTime = currentTime.getTime() - curDate.getTime();
					// The checks use strict before/after. A timestamp exactly at midnight today is
					// neither after currentDay nor before it, so it falls through to the
					// day-of-month branch.
					if (curDate.before(currentYear)) {
						displayDate = dfff.format(curDate);
					} else if (dTime < tDay && curDate.after(currentDay))
						displayDate = dataFormat.format(curDate);
					else if (curDate.after(yesterday) && curDate.before(currentDay))
						displayDate = dataFormat.format(curDate);
					else
						displayDate = dfff.format(curDate);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return displayDate;
	}
	
	/**
	 * Uses the same bounds as setDynamicTime but returns the "today" or "yesterday" label instead
	 * of a time, and the month number with 月 for everything else.
	 */
	public static String setDynamicTime2(String createdate) {
		String displayDate = "";
		int tMin = 60 * 1000;
		int tHour = tMin * 60;
		int tDay = tHour * 24;
		if (createdate != null)
			try {
				Date curDate = new Date(Long.valueOf(createdate));
				Date currentTime = new Date(System.currentTimeMillis());
				SimpleDateFormat df = new SimpleDateFormat("yyyy");
				SimpleDateFormat ddf = new SimpleDateFormat("yyyy-MM-dd");
				Date currentYear = new Date(df.parse(df.format(currentTime)).getTime());
				Date currentDay = new Date(ddf.parse(ddf.format(currentTime)).getTime());
				Date yesterday = new Date(currentDay.getTime() - tDay);
				if (curDate != null) {
					SimpleDateFormat dfff = new SimpleDateFormat("M月");
					long dTime = currentTime.getTime() - curDate.getTime();
					if (curDate.before(currentYear)) {
						displayDate = dfff.format(curDate);
					} else if (dTime < tDay && curDate.after(currentDay))
						displayDate = "今天";
					else if (curDate.after(yesterday) && curDate.before(currentDay))
						displayDate = "昨天";
					else
						displayDate = dfff.format(curDate);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return displayDate;
	}

	/**
	 * Takes a long instead of a string; 0 returns "" without formatting. Dates other than today or
	 * yesterday are shown as MM/dd.
	 */
	public static String getDynHisTime(long createtime) {
		String displayDate = "";
		int tMin = 60 * 1000;
		int tHour = tMin * 60;
		int tDay = tHour * 24;
		if (createtime != 0)
			try {
				Date curDate = new Date(createtime);
				Date currentTime = new Date(System.currentTimeMillis());
				SimpleDateFormat df = new SimpleDateFormat("yyyy");
				SimpleDateFormat ddf = new SimpleDateFormat("yyyy-MM-dd");
				Date currentYear = new Date(df.parse(df.format(currentTime)).getTime());
				Date currentDay = new Date(ddf.parse(ddf.format(currentTime)).getTime());
				Date yesterday = new Date(currentDay.getTime() - tDay);
				if (curDate != null) {
					SimpleDateFormat dfff = new SimpleDateFormat("MM/dd");
					long dTime = currentTime.getTime() - curDate.getTime();
					if (curDate.before(currentYear)) {
						displayDate = dfff.format(curDate);
					} else if (dTime < tDay && curDate.after(currentDay))
						displayDate = "今天";
					else if (curDate.after(yesterday) && curDate.before(currentDay))
						displayDate = "昨天";
					else
						displayDate = dfff.format(curDate);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return displayDate;
	}

	/**
	 * Past timestamps get graded labels: a full date before this year, "just now" under a minute,
	 * rounded-up minutes under an hour, rounded-up hours for today, the yesterday label plus
	 * HH:mm, and otherwise M月d日.
	 */
	public static String formatDisplayTime(String createtime) {
		String displayDate = "";
		int tMin = 60 * 1000;
		int tHour = tMin * 60;
		int tDay = tHour * 24;
		if (createtime != null)
			try {
				Date curDate = new Date(Long.valueOf(createtime));
				Date currentTime = new Date(System.currentTimeMillis());
				SimpleDateFormat df = new SimpleDateFormat("yyyy");
				SimpleDateFormat ddf = new SimpleDateFormat("yyyy-MM-dd");
				Date currentYear = new Date(df.parse(df.format(currentTime)).getTime());
				Date currentDay = new Date(ddf.parse(ddf.format(currentTime)).getTime());
				Date yesterday = new Date(currentDay.getTime() - tDay);
				if (curDate != null) {
					SimpleDateFormat dfff = new SimpleDateFormat("M月d日");
					long dTime = currentTime.getTime() - curDate.getTime();
					// Timestamps at or after the current instant skip the relative labels and use
					// M月d日. Rounding is upward: a 90,000 ms gap gives ceil(1.5) = 2 minutes, and
					// 3.2 hours gives 4 hours.
					if (currentTime.getTime() > curDate.getTime()) {
						if (curDate.before(currentYear))
							displayDate = new SimpleDateFormat("yyyy年MM月dd日").format(curDate);
						else if (dTime < tMin)
							displayDate = "刚刚";
						else if (dTime < tHour)
							displayDate = (int) Math.ceil((double) dTime / tMin) + "分钟前";
						else if (dTime < tDay && curDate.after(currentDay))
							displayDate = (int) Math.ceil((double) dTime / tHour) + "小时前";
						else if (curDate.after(yesterday) && curDate.before(currentDay))
							displayDate = "昨天" + new SimpleDateFormat("HH:mm").format(curDate);
						else
							displayDate = dfff.format(curDate);
					} else
						displayDate = dfff.format(curDate);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return displayDate;
	}

	/**
	 * Input must be non-empty and accepted by Utils.isDigit, otherwise "" is returned.
	 */
	public static String getNearFormatTime(String createtime) {
		String displayDate = "";
		int tMin = 60 * 1000;
		int tHour = tMin * 60;
		int tDay = tHour * 24;
		if (!StringUtil.isEmpty(createtime) && Utils.isDigit(createtime))
			try {
				Date curDate = new Date(Long.valueOf(createtime));
				Date currentTime = new Date(System.currentTimeMillis());
				SimpleDateFormat df = new SimpleDateFormat("yyyy");
				SimpleDateFormat ddf = new SimpleDateFormat("yyyy-MM-dd");
				Date currentYear = new Date(df.parse(df.format(currentTime)).getTime());
				Date currentDay = new Date(ddf.parse(ddf.format(currentTime)).getTime());
				Date yesterday = new Date(currentDay.getTime() - tDay);
				// Midnight tomorrow caps the "today" branch, so future times on later days fall to
				// the full MM月dd日 HH:mm pattern.
				Date tomorrow = new Date(currentDay.getTime() + tDay);
				if (curDate != null) {
					SimpleDateFormat dfff = new SimpleDateFormat("MM月dd日 HH:mm");
					long dTime = currentTime.getTime() - curDate.getTime();
					// Yesterday is tested first; both labelled branches append the HH:mm time.
					if (curDate.after(yesterday) && curDate.before(currentDay))
						displayDate = "昨天" + new SimpleDateFormat("HH:mm").format(curDate);
					else if (dTime < tDay && curDate.before(tomorrow) && curDate.after(currentDay))
						displayDate = "今天" + new SimpleDateFormat("HH:mm").format(curDate);
					else
						displayDate = dfff.format(curDate);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return displayDate;
	}

	/**
	 * Builds the weekday-name prefix plus a day character, then a space and HH:mm, all in the
	 * default zone.
	 */
	public static String getWeekHHmmTime(long createtime) {
		String Week = "星期";
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");

		Date curDate = new Date(createtime);

		String pTime = format.format(curDate);
		Calendar c = Calendar.getInstance();
		c.setTime(curDate);

		// Calendar numbers days from 1 for Sunday to 7 for Saturday; each case appends the
		// matching day character.
		switch (c.get(Calendar.DAY_OF_WEEK)) {
		case 1:
			Week += "天";
			break;

		case 2:
			Week += "一";
			break;

		case 3:
			Week += "二";
			break;

		case 4:
			Week += "三";
			break;

		case 5:
			Week += "四";
			break;

		case 6:
			Week += "五";
			break;

		case 7:
			Week += "六";
			break;
		}

		return Week + " " + pTime;
	}

	/**
	 * Maps Calendar's 1–7 (Sunday to Saturday) to 0–6, so Sunday is 0 and Saturday is 6, evaluated
	 * in the default zone.
	 */
	public static int getWeekCode(long createtime) {
		int Week = 0;

		Date curDate = new Date(createtime);
		Calendar c = Calendar.getInstance();
		c.setTime(curDate);

		switch (c.get(Calendar.DAY_OF_WEEK)) {
		case 1:
			Week = 0;

			break;

		case 2:
			Week = 1;
			break;

		case 3:
			Week = 2;
			break;

		case 4:
			Week = 3;
			break;

		case 5:
			Week = 4;
			break;

		case 6:
			Week = 5;
			break;

		case 7:
			Week = 6;
			break;
		}

		return Week;
	}


	/**
	 * Reduces a date string to its yyyy-MM-dd part. Null, "" or the literal "null" return null.
	 */
	public static String cutDateTime(String date) {
		String time = null ;
		// An ISO-style "yyyy-MM-ddTHH:mm:ss" value is first cut at the "T", leaving "yyyy-MM-dd".
		if(!(date==null||date.equals("")||date.equals("null"))){
			int cut_index = date.indexOf("T");
			time = date;
			if(cut_index!=-1){
				time = date.substring(0,date.indexOf("T"));
			}

			// An all-digit value is treated as epoch milliseconds and formatted with Android's
			// DateFormat in the default zone.
			if(Utils.isDigit(time)){
				long times = Long.parseLong(time);
				time = DateFormat.format("yyyy-MM-dd", times).toString();
			}

			// Text such as "yyyy-MM-dd HH:mm" is cut at the first space, so only the date part
			// remains.
			if(time.indexOf(" ")!=-1){
				time = time.substring(0,time.indexOf(" "));
			}
		}
		return time;
	}

	/**
	 * Returns the raw Calendar day of week for now, from 1 (Sunday) to 7 (Saturday). It is not the
	 * 0–6 code from getWeekCode.
	 */
	public static int DataToWeek(){
		Calendar c= Calendar.getInstance();
		// The zone is set on this Calendar only, before the field is read, so the day is taken in
		// GMT+8 and the process default is left unchanged.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		int dayIndex=c.get(Calendar.DAY_OF_WEEK);
		return dayIndex;
	}
}
