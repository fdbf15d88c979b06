/*
 * Keeps a process-wide registry of named, bounded queues and creates each one on first request
 * with the current default capacity. close empties every queue and forgets them all, so later getQ
 * calls create fresh ones.
 */
package com.eldanex.common.mq;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageQ {
	private static Map<String, Queue> queues = new ConcurrentHashMap<String, Queue>();
	private static MessageQ instance = new MessageQ();

	/**
	 * Applies only to queues created after it changes; existing queues keep their capacity.
	 */
	private int defaultQueueSize = 20;
	
	MessageQ() {
	}
	
	public static void setDefaultQueueSize(int maxMessages) {
		instance.defaultQueueSize = maxMessages;
	}
	
	public static MessageQ getInstance() {
		return instance;
	}
	
	public Queue getQ(String queueName) throws Exception {
		if (queueName == null)
			throw new NullPointerException("qName is NULL");
		
		// made and put in one step, so two callers of a new name get the same queue
		return queues.computeIfAbsent(queueName, name -> new Queue(name, defaultQueueSize));
	}
	
	public Collection getQueues() {
		// A live view of the concurrent map's values, not a copy.
		return queues.values();
	}
	
	public void close() {
		Iterator<Queue> itr = queues.values().iterator();
		while (itr.hasNext()) {
			itr.next().close();
		}
		queues.clear();
	}
	
	public static void main(String[] args) throws Exception {
		Queue q = MessageQ.getInstance().getQ("test1");
		q.addMessage("blah");
		q.addMessage("blah");
		q.addMessage("Hello world");
		q.addMessage("Hello woRld");
		q.addMessage("Hello woRld".toLowerCase());
		q.addMessage("Hello woRld".toUpperCase());
	}
}
