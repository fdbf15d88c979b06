/*
 * Holds one license: a set of denied action names and named numeric counters, plus a flag marking
 * it as the default. An action is allowed unless it is listed as denied, and a counter is created
 * by its first reset, increment or decrement.
 */
package com.eldanex.common.license;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class License {
	public String licenseName;
	
	private Set<String> deniedActions;
	/**
	 * Counter name to current value; a name that was never set reads as zero through getCounter.
	 */
	private Map<String, AtomicLong> counters = new HashMap<String, AtomicLong>();
	public boolean isDefault = false;

	public License(String licenseName) {
		deniedActions = new HashSet<String>();
		this.licenseName = licenseName;
	}

	public License(String licenseName, Set<String> deniedActions, boolean isDefault) {
		this.licenseName = licenseName;
		// The given set is stored by reference, so later changes by the caller show in allowAction
		// and getDeniedActions.
		this.deniedActions = deniedActions;
		this.isDefault = isDefault;
	}

	public boolean allowAction(String action) {
		if (deniedActions.contains(action))
			return false;
		return true;
	}

	public void resetCounter(String counterName, long value) {
		AtomicLong c = counters.get(counterName);
		if (c == null) {
			c = new AtomicLong(value);
			counters.put(counterName, c);
		}
		else
			c.set(value);
	}

	public void incrementCounter(String counterName, long value) {
		AtomicLong c = counters.get(counterName);
		if (c == null) {
			c = new AtomicLong(value);
			counters.put(counterName, c);
		}
		else {
			c.set(c.get() + value);
		}
	}

	public void decrementCounter(String counterName, long value) {
		AtomicLong c = counters.get(counterName);
		if (c == null) {
			c = new AtomicLong(value);
			counters.put(counterName, c);
		}
		else {
			// Results below zero are clamped to zero: a counter at 3 decremented by 5 becomes 0.
			long newvalue = c.get() - value;
			if (newvalue < 0)
				c.set(0);
			else
				c.set(newvalue);
		}
	}

	public long getCounter(String counterName) {
		try {
			// A counter that was never set makes this throw NullPointerException, which is caught
			// to return 0.
			return counters.get(counterName).get();
		}
		catch (Exception e) {
			return 0;
		}
	}
	
	public Set<String> getDeniedActions() {
		return deniedActions;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("License Name:").append(licenseName).append(", denied:").append(deniedActions).append(", counters:").append(counters);
		return b.toString();
	}
}
