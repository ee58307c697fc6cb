/*
 * Formats and parses dates through one shared, lazily created SimpleDateFormat, and turns a past
 * time into a short relative label. SimpleDateFormat is not thread-safe, so format, parse and
 * getFormatter are synchronized on the class. formatAfterDays and both formatTime overloads reach
 * the formatter only through format and parse. Every call sets its own pattern before formatting
 * or parsing, so no pattern carries over between callers.
 */
package com.cw.gamebox.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间相关操作
 * 
 */
public class TimeUtil
{
  /**
   * Single instance shared by every caller. It is created on first use by getFormatter and gets a
   * new pattern before each use.
   */
  private static SimpleDateFormat formatter;
  
  public static synchronized String format(Date date,String pattern){
	  SimpleDateFormat fmt = getFormatter();
	  // The pattern is applied on every call because the previous caller may have left a different
	  // one in place.
	  fmt.applyPattern(pattern);
	  return fmt.format(date);
  }
  /** 按 pattern 解析时间文字，例如 parse("2019-03-05 10:00:00", "yyyy-MM-dd HH:mm:ss")。 */
  public static synchronized Calendar parse(String time, String pattern) throws ParseException {
	  SimpleDateFormat fmt = getFormatter();
	  fmt.applyPattern(pattern);
	  Calendar calendar = Calendar.getInstance();
	  calendar.setTime(fmt.parse(time));
	  return calendar;
  }

  /** 今天之后第 days 天的日期，按 pattern 格式化；days 为 0 即今天。 */
  public static String formatAfterDays(int days, String pattern) {
	  Calendar calendar = Calendar.getInstance();
	  calendar.add(Calendar.DAY_OF_MONTH, days);
	  return format(calendar.getTime(), pattern);
  }

  /** 先按 pattern 解析 time，再给出相对现在的时间文字，见 {@link #formatTime(Calendar)}。 */
  public static String formatTime(String time, String pattern) throws TimeBiggerThanNowException, ParseException {
	  return formatTime(parse(time, pattern));
  }

  /**
   * 相对现在的时间文字：不到 1 分钟为“刚刚”，不到 1 小时为“N分钟前”，不到 1 天为“N小时前”，
   * 不到 30 天为“N天前”；再早的，今年的为“MM-dd”，往年的为“yyyy-MM-dd”。
   * time 晚于现在时抛出 TimeBiggerThanNowException。
   */
  public static String formatTime(Calendar time) throws TimeBiggerThanNowException {
	  Calendar now = Calendar.getInstance();
	  // Example: a time 150 minutes ago gives 150 minutes, which is at least 60, so it becomes 2
	  // hours and the label "2小时前".
	  long diff = now.getTimeInMillis() - time.getTimeInMillis();
	  if (diff < 0) {
		  throw new TimeBiggerThanNowException(time.getTime().toString());
	  }
	  // Integer division truncates toward zero, so 59,999 ms becomes 0 minutes and yields "刚刚".
	  long minutes = diff / 60000L;
	  if (minutes < 1) {
		  return "刚刚";
	  }
	  if (minutes < 60) {
		  return minutes + "分钟前";
	  }
	  long hours = minutes / 60;
	  if (hours < 24) {
		  return hours + "小时前";
	  }
	  long days = hours / 24;
	  if (days < 30) {
		  return days + "天前";
	  }
	  // Past the 30-day cutoff, only the calendar year decides whether the year is shown.
	  if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
		  return format(time.getTime(), "MM-dd");
	  }
	  return format(time.getTime(), "yyyy-MM-dd");
  }

  private static synchronized SimpleDateFormat getFormatter()
  {
    if (formatter == null)
    {
      formatter = new SimpleDateFormat();
    }
    return formatter;
  }

  /**
   * Thrown by formatTime(Calendar) when the time is later than now. The message holds that time's
   * Date.toString().
   */
  public static class TimeBiggerThanNowException extends Exception
  {
    private static final long serialVersionUID = 1428029368082129392L;

    public TimeBiggerThanNowException(){};

    public TimeBiggerThanNowException(String msg)
    {
      super(msg);
    }

    public TimeBiggerThanNowException(String msg, Throwable e)
    {
      super(msg, e);
    }

    public TimeBiggerThanNowException(Throwable e)
    {
      super(e);
    }
  }
}
