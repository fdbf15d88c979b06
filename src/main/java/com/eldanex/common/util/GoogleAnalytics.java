package com.eldanex.common.util;

import com.eldanex.common.work.WorkPool;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleAnalytics {
  String url = "http://www.google-analytics.com/collect";
  Map<String, String> extras = new LinkedHashMap<String, String>();
  Map<String, String> params = new LinkedHashMap<String, String>();
  /**
   * A single-thread pool shared by all instances, so events are sent off the caller's thread one
   * at a time.
   */
  private static WorkPool workPool;

  public GoogleAnalytics(String trackingId, String cid) {
    ensureWorkPool();
    params.put("v", "1");
    params.put("tid", trackingId);
    params.put("cid", cid);
  }

  public GoogleAnalytics(String trackingId) {
    ensureWorkPool();
    params.put("v", "1");
    params.put("tid", trackingId);
  }

  private static void ensureWorkPool() {
    if (workPool == null) {
      workPool = new WorkPool(1);
    }
  }

  public static void sendEventWork(String trackingId, String category, String action) {
    ensureWorkPool();
    workPool.addWork(new EventWork(trackingId, category, action));
  }

  public static void sendEventWork(String trackingId, String category, String action, String label, int val) {
    ensureWorkPool();
    workPool.addWork(new EventWork(trackingId, category, action, label, val));
  }

  public static void sendEventWork(String trackingId, String category, String action, String label) {
    ensureWorkPool();
    workPool.addWork(new EventWork(trackingId, category, action, label));
  }

  public static void sendEventWork(String trackingId, String screen, String title, String action, String label, int val) {
    ensureWorkPool();
    workPool.addWork(new EventWork(trackingId, screen, title, action, label, val));
  }

  /**
   * Closes the shared pool for everyone. The next send creates a new one.
   */
  public static void close() {
    if (workPool != null) {
      workPool.close();
    }

    workPool = null;
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    close();
  }

  public static void main(String args[]) throws Exception {
    new GoogleAnalytics("UA-XXXXXXXX-X", UUID.randomUUID().toString());

    sendEventWork("UA-XXXXXXXX-X", "Usage", "NEWAC");

    // Waits for queued events to be sent before the pool is closed.
    while (workPool.getPendingTasks() > 0) {
      Thread.currentThread().sleep(1000L);
    }

    workPool.close();

    int readString = System.in.read();

    System.out.println("Exiting:" + readString);
  }
}
