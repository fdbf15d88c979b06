/*
 * Wraps a bounded blocking queue of messages, each tagged with an Adler-32 checksum of its Java
 * serialized form. Two messages count as the same when their checksums match, and addMessage uses
 * this to skip duplicates. Readers take messages in arrival order, either waiting or not.
 */
package com.eldanex.common.mq;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

public class Queue {
	private LinkedBlockingQueue<Wrapper> messages;
	private String name;

	Queue(String queueName, int maxQueueSize) {
		name = queueName;
		messages = new LinkedBlockingQueue<Wrapper>(maxQueueSize);
	}
	
	public Object readNextMessage() throws Exception {
		// Returns null at once when the queue is empty; the timed form waits up to the timeout
		// before returning null.
		Wrapper w = messages.poll();
		return w == null ? null : w.value;
	}

	public Object readNextMessage(long timeout, TimeUnit unit) throws Exception {
		Wrapper w = messages.poll(timeout, unit);
		return w == null ? null : w.value;
	}

	// Duplicates (same checksum) are skipped; when the queue is full the oldest message is dropped.
	public void addMessage(Object message) {
		if (name == null) return;
		Wrapper w = new Wrapper(message);
		try {
			// add throws IllegalStateException when the queue is at capacity, which sends control
			// to the eviction branch below.
			if (!messages.contains(w))
				messages.add(w);
		}
		catch (IllegalStateException e) {
			try {
				// Removes the head, the oldest message, to make room; if either this step or the
				// add throws, the whole queue is emptied.
				messages.remove();
				messages.add(w);
			}
			catch (Exception ee) {
				messages.clear();
			}
		}
	}
	
	public void close() {
		messages.clear();
	}

	private static long computeChecksum(Object message) {
		long checksum = 0;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			// A message that is not Serializable throws NotSerializableException, an IOException,
			// so its checksum falls back to hashCode.
			oos.writeObject(message);
			oos.flush();
			oos.close();
	
			ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
			CheckedInputStream cis = new CheckedInputStream(bais, new Adler32());
			// Reads to the end of the stream so that every byte passes through Adler32; the buffer
			// contents themselves are not used.
			byte[] buff = new byte[baos.size()];
			while (cis.read(buff) >= 0);
			checksum = cis.getChecksum().getValue();
			cis.close();
		}
		catch (IOException e) {
			e.printStackTrace();
			checksum = message.hashCode();
		}
		return checksum;
	}
	
	private class Wrapper {
		Object value;
		private long checksum;
		private int hash;
		
		public Wrapper(Object obj) {
			value = obj;
			checksum = computeChecksum(value);
			hash = value.hashCode();
		}
		
		@Override
		public int hashCode() {
			return hash;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof Wrapper) {
				Wrapper w = (Wrapper) obj;
				if (w.checksum == checksum)
					return true;
				return false;
			}
			else
				return super.equals(obj);
		}
	}
}
