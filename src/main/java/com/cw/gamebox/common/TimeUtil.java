package com.cw.gamebox.common;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间相关操作
 * 
 */
public class TimeUtil
{
  private static SimpleDateFormat formatter;
  
  public static synchronized String format(Date date,String pattern){
	  SimpleDateFormat fmt = getFormatter();
	  fmt.applyPattern(pattern);
	  return fmt.format(date);
  }
  private static synchronized SimpleDateFormat getFormatter()
  {
    if (formatter == null)
    {
      formatter = new SimpleDateFormat();
    }
    return formatter;
  }
}
