/*
 * Drives WorkPool with Work subclasses to check its worker limit, thread naming, stopping, closing
 * and per-pool bookkeeping. Latches let each test wait for a work to start or be interrupted, with
 * no guessed sleep. The blocking work sleeps a minute, so only an interrupt ends it, which shows
 * whether stopAllWork or close reaches running work.
 */
package com.eldanex.common.work;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class WorkPoolTest {

	@Test
	void allWorksRunOnAtMostWorkersThreads() throws Exception {
		WorkPool pool = new WorkPool("pool", 2);
		AtomicInteger running = new AtomicInteger();
		AtomicInteger most = new AtomicInteger();
		Set<String> threadNames = ConcurrentHashMap.newKeySet();
		for (int i = 0; i < 6; i++) {
			pool.addWork(new Work("work" + i) {
				@Override
				public void execute() throws Exception {
					// The peak number of works running at once must equal the two workers.
					most.accumulateAndGet(running.incrementAndGet(), Math::max);
					// While a work runs, its thread is expected to carry the work's name.
					threadNames.add(Thread.currentThread().getName());
					Thread.sleep(50);
					running.decrementAndGet();
				}
			});
		}
		// Polls for up to about 5 seconds.
		for (int i = 0; i < 100 && pool.getCompletedTasks() < 6; i++)
			Thread.sleep(50);
		assertEquals(6, pool.getCompletedTasks());
		assertEquals(2, most.get());
		assertEquals(Set.of("work0", "work1", "work2", "work3", "work4", "work5"), threadNames);
		pool.close();
	}

	/** A work that waits until it is interrupted. */
	private static Work blocking(CountDownLatch started, CountDownLatch interrupted) {
		return new Work() {
			@Override
			public void execute() {
				started.countDown();
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					interrupted.countDown();
				}
			}
		};
	}

	@Test
	void stopAllWorkAndCloseCancel() throws Exception {
		WorkPool pool = new WorkPool(1);
		CountDownLatch started = new CountDownLatch(1);
		// Two counts: one interrupt from stopAllWork and one from close.
		CountDownLatch interrupted = new CountDownLatch(2);
		AtomicBoolean queuedRan = new AtomicBoolean();
		pool.addWork(blocking(started, interrupted));
		pool.addWork(new Work() {
			@Override
			public void execute() {
				queuedRan.set(true);
			}
		});
		assertTrue(started.await(5, TimeUnit.SECONDS));
		// This interrupts the running work and drops the queued one, yet the pool still accepts
		// new work afterwards.
		pool.stopAllWork();
		CountDownLatch startedAgain = new CountDownLatch(1);
		pool.addWork(blocking(startedAgain, interrupted));
		assertTrue(startedAgain.await(5, TimeUnit.SECONDS));
		pool.close();
		assertTrue(interrupted.await(5, TimeUnit.SECONDS));
		assertFalse(queuedRan.get());
		assertThrows(RejectedExecutionException.class, () -> pool.addWork(blocking(started, interrupted)));
	}

	@Test
	void eachPoolTracksItsOwnWork() throws Exception {
		WorkPool one = new WorkPool(1);
		WorkPool other = new WorkPool(1);
		CountDownLatch started = new CountDownLatch(2);
		CountDownLatch oneInterrupted = new CountDownLatch(1);
		CountDownLatch otherInterrupted = new CountDownLatch(1);
		one.addWork(blocking(started, oneInterrupted));
		other.addWork(blocking(started, otherInterrupted));
		assertTrue(started.await(5, TimeUnit.SECONDS));
		Work queued = new Work() {
			@Override
			public void execute() {
			}
		};
		other.addWork(queued);
		assertTrue(other.contains(queued));
		one.stopAllWork();
		assertTrue(oneInterrupted.await(5, TimeUnit.SECONDS));
		// Gives any stray interrupt time to reach the other pool before it is checked.
		Thread.sleep(100);
		assertEquals(1, otherInterrupted.getCount());
		// The count covers the running blocking work plus the queued one.
		assertEquals(2, other.getTasksInQueue());
		other.close();
		// a work that ends before addWork returns leaves no entry behind
		for (int i = 0; i < 100; i++) {
			one.addWork(new Work() {
				@Override
				public void execute() {
				}
			});
			// The interrupted blocking work already counts as completed, so after the i-th quick
			// work the total is i + 2, hence the wait until it exceeds i + 1.
			for (int wait = 0; wait < 1000 && one.getCompletedTasks() <= i + 1; wait++)
				Thread.sleep(1);
		}
		assertEquals(0, one.getTasksInQueue());
		one.close();
	}
}
