/*
 * Base for work run by AlarmTimer. The subclass supplies run(), and the timer sets period and
 * repeating before arming an alarm, then reads both each time the alarm fires.
 */
package cn.mibetia.common.utility;

import java.util.Random;

public abstract class AlarmTask implements Runnable {
  private int reference;
  private boolean repeating;
  private long period;

  protected AlarmTask() {
    // A random int serves as the task's key in the timer's map and as its PendingIntent request
    // code.
    this.reference = new Random().nextInt();
  }

  public long getPeriod() {
    return this.period;
  }

  public int getReference() {
    return this.reference;
  }

  public boolean isRepeating() {
    return this.repeating;
  }

  public void setPeriod(long period) {
    this.period = period;
  }

  public void setRepeating(boolean repeating) {
    this.repeating = repeating;
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder("AlarmTask{");
    text.append("reference=").append(this.reference);
    text.append('}');
    return text.toString();
  }
}
