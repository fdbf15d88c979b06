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
   * at a time. It is made, used and closed under the class lock.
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

  private static synchronized void ensureWorkPool() {
    if (workPool == null) {
      workPool = new WorkPool(1);
    }
  }

  public static synchronized void sendEventWork(String trackingId, String category, String action) {
    ensureWorkPool();
    workPool.addWork(new AnalyticsEventWork(trackingId, category, action));
  }

  public static synchronized void sendEventWork(String trackingId, String category, String action, String label, int val) {
    ensureWorkPool();
    workPool.addWork(new AnalyticsEventWork(trackingId, category, action, label, val));
  }

  public static synchronized void sendEventWork(String trackingId, String category, String action, String label) {
    ensureWorkPool();
    AnalyticsEventWork work = new AnalyticsEventWork(trackingId, category, action);
    work.fields.put("el", label);
    workPool.addWork(work);
  }

  public static synchronized void sendEventWork(String trackingId, String screen, String title, String action, String label, int val) {
    ensureWorkPool();
    // The screen is the event's category and the title goes with it as the document title.
    AnalyticsEventWork work = new AnalyticsEventWork(trackingId, screen, action, label, val);
    work.fields.put("dt", title);
    workPool.addWork(work);
  }

  /**
   * Sends one event hit: v, tid and cid, t=event, ec and ea, with any extras set before.
   */
  public String event(String category, String action) throws Exception {
    extras.put("t", "event");
    extras.put("ec", category);
    extras.put("ea", action);
    Map<String, String> hit = new LinkedHashMap<String, String>(params);
    hit.putAll(extras);
    return HttpConnStd.getInstance().executePost(url, null, hit, 10000, null, 0);
  }

  public String event(String category, String action, String label, int value) throws Exception {
    extras.put("el", label);
    extras.put("ev", Integer.toString(value));
    return event(category, action);
  }

  /**
   * Closes the shared pool for everyone. The next send creates a new one.
   */
  public static synchronized void close() {
    if (workPool != null) {
      workPool.close();
    }

    workPool = null;
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
    // Each sent event makes an instance, and the pool is shared: it is closed only when no event
    // waits or runs in it.
    synchronized (GoogleAnalytics.class) {
      if (workPool != null && workPool.getPendingTasks() == 0) {
        close();
      }
    }
  }

  public static void main(String args[]) throws Exception {
    new GoogleAnalytics("UA-XXXXXXXX-X", UUID.randomUUID().toString());

    sendEventWork("UA-XXXXXXXX-X", "Usage", "NEWAC");

    // Waits for queued events to be sent before the pool is closed.
    while (workPool.getPendingTasks() > 0) {
      Thread.sleep(1000L);
    }

    workPool.close();

    int readString = System.in.read();

    System.out.println("Exiting:" + readString);
  }
}
