/*
 * Runs AlarmTask objects at a wall-clock time through the system AlarmManager, either once or
 * repeating. Scheduling stores the task in taskMap under its reference and arms a one-shot
 * broadcast that carries that reference. AlarmReceiver is registered in the constructor for this
 * class's own action. When a broadcast arrives, it looks the task up and hands it to a thread
 * pool. It then either re-arms the task period ms later or drops it from the map. The running flag
 * and each task's repeating flag together decide re-arming, which is how cancel, purge and
 * stopRepeating take effect.
 */
package cn.mibetia.common.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlarmTimer {
  private static final String ACTION = AlarmTimer.class.getName();
  private static final String REFERENCE = "REFERENCE";
  /**
   * The single shared instance is built from the application context, so it does not hold on to an
   * Activity.
   */
  private static AlarmTimer instance;
  AlarmManager alarmManager;
  ExecutorService executor;
  boolean running;
  Map<Integer, AlarmTask> taskMap;
  private Context context;
  private AlarmReceiver receiver;

  private AlarmTimer(Context context) {
    this.taskMap = new ConcurrentHashMap<Integer, AlarmTask>();
    this.running = false;
    // A cached pool lets onReceive submit the task and return without waiting for run() to finish.
    this.executor = Executors.newCachedThreadPool();
    this.context = context;
    this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    this.receiver = new AlarmReceiver(this);
    // From Android 13, a receiver registered at runtime must declare whether it is exported;
    // NOT_EXPORTED limits it to this app's broadcasts.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      this.context.registerReceiver(this.receiver, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
    } else {
      this.context.registerReceiver(this.receiver, new IntentFilter(ACTION));
    }
  }

  public synchronized static AlarmTimer getInstance(Context context) {
    if (instance == null) {
      instance = new AlarmTimer(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * Only clears running. Alarms already armed still fire and run their task once; the receiver
   * then removes the task instead of re-arming it.
   */
  public void cancel() {
    this.running = false;
  }

  @Override
  protected void finalize() throws Throwable {
    context.unregisterReceiver(this.receiver);
    super.finalize();
  }

  /**
   * Empties the map, so alarms still armed find no task and do nothing. ConcurrentHashMap allows
   * removal during this loop. Always returns 0.
   */
  public int purge() {
    for (AlarmTask task : this.taskMap.values()) {
      task.setRepeating(false);
      this.taskMap.remove(task.getReference());
    }
    this.running = false;
    return 0;
  }

  public void schedule(AlarmTask task, long delay) {
    // Turns the delay into an absolute time; for example, delay 5000 at time T fires at T+5000.
    this.schedule(task, new Date(System.currentTimeMillis() + delay));
  }

  public void schedule(AlarmTask task, long delay, long period) {
    this.scheduleAtFixedRate(task, delay, period);
  }

  public void schedule(AlarmTask task, Date time) {
    if ((task != null) && (time != null)) {
      this.running = true;
      task.setRepeating(false);
      task.setPeriod(0);
      this.taskMap.put(task.getReference(), task);
      Intent intent = new Intent(ACTION);
      intent.putExtra(REFERENCE, task.getReference());
      PendingIntent penIntent = PendingIntent.getBroadcast(this.context,
          task.getReference(), intent, PendingIntent.FLAG_ONE_SHOT);
      this.alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTime(), penIntent);
    }
  }

  public void schedule(AlarmTask task, Date time, long period) {
    this.scheduleAtFixedRate(task, time, period);
  }

  public void scheduleAtFixedRate(AlarmTask task, long delay, long period) {
    this.scheduleAtFixedRate(task, new Date(System.currentTimeMillis() + delay), period);
  }

  public void scheduleAtFixedRate(AlarmTask task, Date firstTime, long period) {
    if ((task != null) && (firstTime != null)) {
      this.running = true;
      task.setRepeating(true);
      task.setPeriod(period);
      this.taskMap.put(task.getReference(), task);
      Intent intent = new Intent(ACTION);
      intent.putExtra(REFERENCE, task.getReference());
      PendingIntent penIntent = PendingIntent.getBroadcast(this.context,
          task.getReference(), intent, PendingIntent.FLAG_ONE_SHOT);
      this.alarmManager.set(AlarmManager.RTC_WAKEUP, firstTime.getTime(), penIntent);
    }
  }

  /**
   * The alarm already armed still fires and runs the task one last time, and the receiver then
   * removes it from the map.
   */
  public void stopRepeating(AlarmTask task) {
    if (task != null)
      task.setRepeating(false);
  }

  /** Runs the task whose reference arrives with the alarm and re-arms it while it repeats. */
  public static class AlarmReceiver extends BroadcastReceiver {
    final AlarmTimer timer;

    public AlarmReceiver(AlarmTimer timer) {
      super();
      this.timer = timer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        // A missing extra reads as 0 and is looked up under that key.
        int reference = intent.getIntExtra(REFERENCE, 0);
        AlarmTask task = this.timer.taskMap.get(reference);
        if (task != null) {
          this.timer.executor.execute(task);
          if (this.timer.running && task.isRepeating()) {
            // Reuses the incoming intent so the REFERENCE extra carries over. The next firing
            // counts from this moment: period 60000 received at T re-arms for T+60000, whatever
            // the first scheduled time was.
            PendingIntent penIntent = PendingIntent.getBroadcast(context, task.getReference(), intent,
                PendingIntent.FLAG_ONE_SHOT);
            this.timer.alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + task.getPeriod(), penIntent);
          } else {
            this.timer.taskMap.remove(reference);
          }
        }
      }
    }
  }
}
