package com.cw.gamebox.common;

public class TimeUtil$TimeBiggerThanNowException extends Exception
{
  private static final long serialVersionUID = 1428029368082129392L;

  public TimeUtil$TimeBiggerThanNowException(){};
  
  public TimeUtil$TimeBiggerThanNowException(String msg)
  {
    super(msg);
  }
  
  public TimeUtil$TimeBiggerThanNowException(String msg, Throwable e)
  {
    super(msg, e);
  }
  
  public TimeUtil$TimeBiggerThanNowException(Throwable e)
  {
    super(e);
  }
}
