/*
 * Schedules counting works on the BasicScheduler singleton: once after a delay, repeatedly with no
 * start time, and from a Calendar start in the past or the future, plus cancelling by work name.
 * It also checks the ranges of the ItemBeans that the weekly and daily schedule builders produce.
 * Stopping after each test makes getInstance return a new scheduler, so every test starts with an
 * empty one.
 */
package com.eldanex.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.eldanex.common.work.Work;

class BasicSchedulerTest {
	/**
	 * JUnit makes a new test instance per test method by default, so this picks up the scheduler
	 * created after the previous test's stop.
	 */
	private final BasicScheduler scheduler = BasicScheduler.getInstance();

	/** A work that counts its runs. */
	private static class CountingWork extends Work {
		/**
		 * An AtomicInteger because execute runs on scheduler threads while the test thread reads
		 * the count.
		 */
		final AtomicInteger runs = new AtomicInteger();

		CountingWork(String name) {
			super(name);
		}

		@Override
		public void execute() {
			runs.incrementAndGet();
		}
	}

	private static void waitFor(CountingWork work, int runs) throws InterruptedException {
		// Polls up to 100 times 50 ms, about 5 seconds, before failing.
		for (int i = 0; i < 100 && work.runs.get() < runs; i++)
			Thread.sleep(50);
		// At least, not exactly, since a repeating work may run again while being checked.
		assertTrue(work.runs.get() >= runs, work + " ran " + work.runs);
	}

	@AfterEach
	void stop() {
		scheduler.stop();
		assertNotSame(scheduler, BasicScheduler.getInstance());
	}

	@Test
	void delayedRepeatingAndCancelled() throws Exception {
		CountingWork once = new CountingWork("once");
		scheduler.scheduleWorkAfterDelay(once, 50, TimeUnit.MILLISECONDS);
		CountingWork repeating = new CountingWork("repeating");
		// No start time and a period of 20 ms.
		scheduler.scheduleWork(repeating, null, 20, TimeUnit.MILLISECONDS);
		waitFor(repeating, 3);
		// Works are cancelled by the name given to their constructor.
		scheduler.cancelWork("repeating");
		int runs = repeating.runs.get();
		Thread.sleep(200);
		// The count did not move during 200 ms, so cancelling stopped the repeats.
		assertEquals(runs, repeating.runs.get());
		// The delayed work ran exactly once and did not repeat.
		assertEquals(1, once.runs.get());
	}

	@Test
	void fromCalendarTime() throws Exception {
		Calendar past = Calendar.getInstance();
		past.add(Calendar.HOUR, -1);
		CountingWork late = new CountingWork("late");
		// A start an hour in the past runs right away instead of waiting a full day.
		scheduler.scheduleWork(late, past, 1, TimeUnit.DAYS);
		waitFor(late, 1);
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.MILLISECOND, 500);
		CountingWork future = new CountingWork("future");
		scheduler.scheduleWork(future, soon, 1, TimeUnit.DAYS);
		Thread.sleep(200);
		// 200 ms into a 500 ms wait the work has not run yet.
		assertEquals(0, future.runs.get());
		waitFor(future, 1);
		Calendar later = Calendar.getInstance();
		later.add(Calendar.MILLISECOND, 200);
		CountingWork cancelled = new CountingWork("cancelled");
		scheduler.scheduleWork(cancelled, later, 1, TimeUnit.DAYS);
		// Cancelling before the start time means it never runs, checked after 500 ms.
		scheduler.cancelWork("cancelled");
		Thread.sleep(500);
		assertEquals(0, cancelled.runs.get());
	}

	@Test
	void scheduleBeansInRange() {
		for (ItemBean bean : scheduler.createWeeklySchedule("report", 20, 9, 17)) {
			assertEquals("JOB", bean.getType());
			assertTrue((Integer) bean.getProperty("DAYOFWEEK") >= 1 && (Integer) bean.getProperty("DAYOFWEEK") <= 7);
			// Hours 9 to 17 are both inclusive bounds.
			assertTrue((Integer) bean.getProperty("HOUR") >= 9 && (Integer) bean.getProperty("HOUR") <= 17);
		}
		for (ItemBean bean : scheduler.createDailySchedule("backup", 5, 3, 1, 2)) {
			// Every daily bean carries the given day of week, 3, and an hour between 1 and 2.
			assertEquals(3, bean.getProperty("DAYOFWEEK"));
			assertTrue((Integer) bean.getProperty("HOUR") >= 1 && (Integer) bean.getProperty("HOUR") <= 2);
		}
	}
}
