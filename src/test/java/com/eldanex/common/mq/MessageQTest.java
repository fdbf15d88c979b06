/*
 * Exercises a named queue with its default size set to three. getQ hands back the same queue each
 * time for a name, a message equal to the last one added is not added again, a full queue drops
 * its oldest message, and timed reads wait for messages from other threads.
 */
package com.eldanex.common.mq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class MessageQTest {

	@Test
	void namedQueuesSkipDuplicatesAndDropTheOldest() throws Exception {
		MessageQ.setDefaultQueueSize(3);
		Queue queue = MessageQ.getInstance().getQ("orders");
		assertSame(queue, MessageQ.getInstance().getQ("orders"));
		// Worked: the second "a" is skipped, so a, b and c fill the three slots and "d" pushes out
		// "a", leaving b, c, d.
		for (String message : new String[] { "a", "a", "b", "c", "d" })
			queue.addMessage(message);
		assertEquals("b", queue.readNextMessage());
		assertEquals("c", queue.readNextMessage());
		assertEquals("d", queue.readNextMessage(1, TimeUnit.SECONDS));
		// The timed read blocks until the message arrives from the other thread.
		new Thread(() -> queue.addMessage("late")).start();
		assertEquals("late", queue.readNextMessage(5, TimeUnit.SECONDS));
		// an empty queue has no message to give
		assertNull(queue.readNextMessage());
		// A timed read on an empty queue gives null once the wait runs out.
		assertNull(queue.readNextMessage(10, TimeUnit.MILLISECONDS));
	}
}
