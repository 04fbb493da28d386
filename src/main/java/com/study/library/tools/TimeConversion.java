/*
 * Converts between formatted date strings and timestamp strings, and turns millisecond times and
 * durations into short Chinese labels. The string methods parse or format with a new
 * SimpleDateFormat per call in the default time zone, falling back to a Chinese year-to-second
 * pattern. The relative-time methods split the seconds since a moment into units, counting 30-day
 * months and 360-day years.
 */
package com.study.library.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeConversion {

	/**
	 * 时间转时间戳（秒）
	 * @param timeStr
	 * @param pattern
	 * @return
	 */
	public static String getTimestamp(String timeStr, String pattern) {
		// Stays null when parsing fails, and that null is returned.
		String timestamp = null;

		if (pattern == null) {
			pattern = "yyyy年MM月dd日HH时mm分ss秒";
		}

		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		try {
			Date d = sdf.parse(timeStr);
			long l = d.getTime();
			// Keeps the first 10 digits of the millisecond count, which equals the count divided
			// by 1000 when it has 13 digits: 1500000000000 becomes "1500000000".
			timestamp = String.valueOf(l).substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return timestamp;
	}
	
	public static String getDateTimeStr(String timestamp,String pattern){
		if (pattern == null) {
			pattern = "yyyy年MM月dd日HH时mm分ss秒";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// The timestamp is read as milliseconds; a non-numeric string throws
		// NumberFormatException.
		long long_time = Long.valueOf(timestamp);
		return sdf.format(new Date(long_time));
	}
	
	public static String getDateStr(String timestamp){
		// A null or empty timestamp gets a placeholder instead of reaching Long.valueOf.
		if (timestamp == null || timestamp.equals("")) {
			return "0000-00-00";
		}
		return getDateTimeStr(timestamp, "yyyy-MM-dd");
	}
	
	public static int getDateInt(String timestamp){
		if (timestamp == null || timestamp.trim().equals("")) {
			return 0;
		}
		// Formats as yyyyMMdd so the result parses to year*10000 + month*100 + day, which orders
		// dates numerically.
		String dataTimeStr = getDateTimeStr(timestamp, "yyyyMMdd");
		return dataTimeStr == null ? 0 : Integer.parseInt(dataTimeStr);
	}
	
	public static String getTimeStr(String timestamp){
		if (timestamp == null || timestamp.equals("")) {
			return "00:00";
		}
		return getDateTimeStr(timestamp, "HH:mm");
	}
	
	
	/**
	 * @Description 距今一小时以上显示日期时间，否则显示多久之前
	 * @param time   单位毫秒
	 */
	public static String TimeToAdditionalComment(long time) {
		String returnTime = "";
		long nowTime = System.currentTimeMillis();
		// Seconds elapsed. Unit checks run from largest down, so the first non-zero unit picks the
		// output: 360 days or more shows the full date, a day or more shows month-day and time, an
		// hour or more shows the time only, otherwise a minute or second count followed by 前.
		long cha = (nowTime - time) / 1000;
		long year = cha / (60 * 60 * 24 * 30 * 12);	//年
		long month = cha / (60 * 60 * 24 * 30);		//月
		long day = cha / (60 * 60 * 24);			//天
		// Remainder within the day; it is only read when day is 0, where it equals the whole hours
		// elapsed.
		long hour = (cha % (60 * 60 * 24)) / (60 * 60);	//小时
		long fen = (cha % (60 * 60)) / 60;				//分
		long miao = cha % 60;							//秒
		StringBuffer b = new StringBuffer();
		if (year != 0)
		{
			//返回时间
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String date = format.format(new Date(time));
			returnTime = date;
		}
		else
		{
			if (month != 0)
			{
				//返回时间
				SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
				String date = format.format(new Date(time));
				returnTime = date;
			}
			else
			{
				if (day != 0)
				{
					//返回时间
					SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
					String date = format.format(new Date(time));
					returnTime = date;
				}
				else
				{
					if (hour != 0)
					{
						//返回时间
						SimpleDateFormat format = new SimpleDateFormat("HH:mm");
						String date = format.format(new Date(time));
						returnTime = date;
					}
					else
					{
						if (fen != 0)
						{
							b.append(fen + "分钟");	
							returnTime = b.toString() + "前";
						}
						else
						{
							if (miao != 0)
							{
								b.append(miao + "秒");
								returnTime = b.toString() + "前";
							}
							else
							{
								returnTime = "刚刚";
							}
						}
					}
				}
			}
		}


		return returnTime;
	}
	
	
	
	/**
	 * @Description 显示距今多久之前
	 * @param time   单位毫秒
	 */
	public static String TimeToNowListShow(long time) {
		String returnTime = "";
		long nowTime = System.currentTimeMillis();
		// The first non-zero unit from year down gives the label: 90000 ms ago gives cha 90, so
		// fen 1 and "1分钟前"; under one second gives 刚刚.
		long cha = (nowTime - time) / 1000;
		long year = cha / (60 * 60 * 24 * 30 * 12);	//年
		long month = cha / (60 * 60 * 24 * 30);		//月
		long day = cha / (60 * 60 * 24);			//天
		long hour = (cha % (60 * 60 * 24)) / (60 * 60);	//小时
		long fen = (cha % (60 * 60)) / 60;				//分
		long miao = cha % 60;							//秒
		StringBuffer b = new StringBuffer();
		if (year != 0)
		{
			b.append(year + "年");
			returnTime = b.toString() + "前";
		}
		else
		{
			if (month != 0)
			{
				b.append(month + "个月");
				returnTime = b.toString() + "前";
			}
			else
			{
				if (day != 0)
				{
					b.append(day + "天");
					returnTime = b.toString() + "前";
				}
				else
				{
					if (hour != 0)
					{
						b.append(hour + "小时");
						returnTime = b.toString() + "前";
					}
					else
					{
						if (fen != 0)
						{
							b.append(fen + "分钟");
							returnTime = b.toString() + "前";
						}
						else
						{
							if (miao != 0)
							{
								b.append(miao + "秒");
								returnTime = b.toString() + "前";
							}
							else
							{
								returnTime = "刚刚";
							}
						}
					}
				}
			}
		}


		return returnTime;
	}
	
	
	/**
	 * @Description 时长转为秒、分钟、小时或天中最大的单位显示
	 * @param time   单位毫秒
	 */	
	public static String TimeToNow(Long time)
	{
		String s = "";
		// Whole seconds, truncated; each branch shows only the largest unit, floored: 5400000 ms
		// is 5400 s, then 90 min, then "1小时".
		int ss = (int) (time / 1000);
		if (ss < 60)
		{
			s = ss + "秒";
		}
		else
		{
			int mm = ss / 60;
			if (mm < 60)
			{
				s = mm + "分钟";
			}
			else
			{
				int hh = mm / 60;
				if (hh < 24)
				{
					s = hh + "小时";
				}
				else
				{
					s = hh / 24 + "天";
				}
			}
		}

		return s;
	}
	
	public static String TimeMinAndSec(Long time)
	{
		String s = "";
		int ss = (int) (time / 1000);
		if (ss < 60)
		{
			s = ss + "秒";
		}
		else
		{
			int mm = ss / 60;
			// Minutes are not capped at 60: 3725000 ms gives "62分钟5秒".
			s = mm + "分钟" + (ss - (mm * 60)) + "秒";
		}

		return s;
	}
	
	public static String TimeHourMinAndSec(Long time)
	{
		String s = "";
		int ss = (int) (time / 1000);
		if (ss < 60)
		{
			s = ss + "秒";
		}
		else
		{
			int mm = ss / 60;
			if (mm < 60)
			{
				s = mm + "分钟" + (ss - (mm * 60)) + "秒";
			}
			else
			{
				int hh = mm / 60;
				// For 3725000 ms: ss 3725, mm 62, hh 1, giving "1小时2分钟5秒".
				s = hh + "小时" + (mm - (hh * 60)) + "分钟" + (ss - (mm * 60)) + "秒";
			}
		}

		return s;
	}

}
