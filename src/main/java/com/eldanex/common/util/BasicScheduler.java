/*
 * Runs Work tasks on one shared thread pool and keeps the latest future for each task name, so a
 * task can be rescheduled or cancelled by name. scheduleWork either repeats a task at once or
 * waits until a calendar time and then repeats it, cancelling any earlier future under that name
 * first. stop cancels everything and drops the singleton, so the next getInstance builds a new
 * pool. The two create methods only build lists of ItemBean entries with random day and hour
 * values; they schedule nothing.
 */
package com.eldanex.common.util;

import com.eldanex.common.work.Work;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A simple scheduler to run tasks
 */
public class BasicScheduler {
  private int poolSize = 5;
  /**
   * Cleared by stop, so getInstance then makes a fresh scheduler with its own executor.
   */
  private static BasicScheduler instance;
  ScheduledThreadPoolExecutor executor;
  /**
   * Maps each task name to the future that cancelWork and stop act on; a later schedule under the
   * same name replaces the entry.
   */
  private final Map<String, Future> futures = new ConcurrentHashMap<String, Future>();

  public enum PROPS {

    JOB, DAYOFWEEK, HOUR
  }

  private BasicScheduler() {
    if (executor != null) {
      executor.shutdownNow();
    }

    this.executor = new ScheduledThreadPoolExecutor(poolSize);
    this.executor.setMaximumPoolSize(poolSize << 1);
  }

  public static BasicScheduler getInstance() {
    if (instance == null) {
      instance = new BasicScheduler();
    }
    return instance;
  }

  public void scheduleWork(final Work work, Calendar calendar, final long period, final TimeUnit unit) {
    ScheduledFuture future;

    cancelWork(work.getTaskName());

    if (calendar == null) {
      future = this.executor.scheduleAtFixedRate(work, 0, period, unit);

      if (futures.containsKey(work.getTaskName())) {
        try {
          futures.get(work.getTaskName()).cancel(true);
        } catch (Exception ex) {
        }
      }
      futures.put(work.getTaskName(), future);

      return;
    }

    long delay = calendar.getTimeInMillis() - System.currentTimeMillis();

    // A time already past still runs the task once now, then moves the caller's calendar on by one
    // day. For example, 08:00 asked for at 10:00 gives an immediate run and then a 22 hour wait.
    if (delay < 0) {
      this.executor.schedule(work, 0, TimeUnit.MILLISECONDS);
      calendar.add(Calendar.DATE, 1);

      // compute delay
      delay = calendar.getTime().getTime() - System.currentTimeMillis();
    }

    // The delayed start is kept under the task name too, so cancelWork stops it before it starts.
    futures.put(work.getTaskName(), executor.schedule(new Runnable() {
      @Override
      public void run() {
        // When the start time arrives, the repeating run begins and replaces the delayed-start
        // future stored under the name.
        ScheduledFuture lastFuture = executor.scheduleAtFixedRate(work, 0, period, unit);

        if (futures.containsKey(work.getTaskName())) {
          try {
            futures.get(work.getTaskName()).cancel(true);
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
        futures.put(work.getTaskName(), lastFuture);
      }
    }, delay, TimeUnit.MILLISECONDS));
  }

  public void scheduleWorkAfterDelay(Work work, long delay, TimeUnit unit) {
    cancelWork(work.getTaskName());
    try {
      this.executor.schedule(work, delay, unit);
    } catch (Exception ex) {
      ex.printStackTrace();
      System.out.println("BasicScheduler.work:" + work + ", delay:" + executor);
    }
  }

  /**
   * Holders of the old instance have a null executor after this, so they must call getInstance
   * again.
   */
  public synchronized void stop() {
    try {
      for (String taskName : futures.keySet()) {
        try {
          futures.get(taskName).cancel(true);
        } catch (Exception e) {
        }
      }
    } catch (Exception ex) {
    }

    futures.clear();

    if (executor != null) {
      executor.shutdownNow();
    }

    System.out.println("basic scheduler stopped");
    executor = null;
    instance = null;
  }

  public List<ItemBean> createWeeklySchedule(String name, int count, int hourStart, int hourEnd) {
    List<ItemBean> result = new ArrayList<ItemBean>();
    int counter = 0;

    for (int i = 0; i < count; i++) {
      // Each entry is named name-day-hour-counter, e.g. backup-3-14-0; the counter keeps names
      // distinct within one call even when day and hour repeat.
      int day = NumberUtil.getRandomNumber(1, 7);
      int hour = NumberUtil.getRandomNumber(hourStart, hourEnd);
      ItemBean bean = new ItemBean(name + "-" + day + "-" + hour + "-" + (counter++), PROPS.JOB.toString());

      bean.setProperty(PROPS.DAYOFWEEK.toString(), day);
      bean.setProperty(PROPS.HOUR.toString(), hour);
      result.add(bean);
    }

    return result;
  }

  public List<ItemBean> createDailySchedule(String name, int count, int day, int hourStart, int hourEnd) {
    List<ItemBean> result = new ArrayList<ItemBean>();
    int counter = 0;

    for (int i = 0; i < count; i++) {
      int hour = NumberUtil.getRandomNumber(hourStart, hourEnd);
      ItemBean bean = new ItemBean(name + "-" + day + "-" + hour + "-" + (counter++), PROPS.JOB.toString());

      bean.setProperty(PROPS.DAYOFWEEK.toString(), day);
      bean.setProperty(PROPS.HOUR.toString(), hour);
      result.add(bean);
    }

    return result;
  }

  public void cancelWork(String taskName) {
    try {
      // An unknown name gives null from the map, and the resulting exception is swallowed, so
      // cancelling it does nothing; a cancelled entry stays in the map.
      futures.get(taskName).cancel(true);
    } catch (Exception ex) {
    }
  }
}
