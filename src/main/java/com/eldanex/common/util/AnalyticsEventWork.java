/*
 * Holds one analytics event as a unit of Work and sends it when the work runs. The constructors
 * store the tracking id, category and action, plus a label and value if given, and either take a
 * client id or make a random one. execute builds a GoogleAnalytics for the tracking and client ids
 * and copies fields into its extras. It then sends the four-argument event if a label was given,
 * or the two-argument one if not.
 */
package com.eldanex.common.util;

import com.eldanex.common.work.Work;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class AnalyticsEventWork extends Work {

	private String trackingId;
	private String category;
	private String action;
	private String label;
	private String clientId;
	private int value;
	/**
	 * Set only by the two constructors that take a label; execute uses it to choose the event
	 * overload, so a null label passed there is still sent.
	 */
	private boolean hasLabel = false;
	/** Hit fields that no constructor takes, sent with the event. */
	final Map<String, String> fields = new LinkedHashMap<String, String>();

	public AnalyticsEventWork(String trackingId, String category, String action) {
		this.trackingId = trackingId;
		this.category = category;
		this.action = action;
		// Each instance built without a client id gets a new random UUID, so two such events do
		// not share a client id.
		this.clientId = UUID.randomUUID().toString();
	}

	public AnalyticsEventWork(String trackingId, String category, String action, String label, int value) {
		this.trackingId = trackingId;
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = value;
		hasLabel = true;
		this.clientId = UUID.randomUUID().toString();
	}

	public AnalyticsEventWork(String clientId, String trackingId, String category, String action) {
		this.trackingId = trackingId;
		this.category = category;
		this.action = action;
		this.clientId = clientId;
	}

	public AnalyticsEventWork(String clientId, String trackingId, String category, String action, String label, int value) {
		this.trackingId = trackingId;
		this.category = category;
		this.action = action;
		this.label = label;
		this.value = value;
		hasLabel = true;
		this.clientId = clientId;
	}

	@Override
	public final void execute() throws Exception {
		try {
			final GoogleAnalytics g = new GoogleAnalytics(trackingId, clientId);
			g.extras.putAll(fields);
			if (hasLabel) {
				g.event(category, action, label, value);
			} else {
				g.event(category, action);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Override
	public final String toString() {
		return "id:" + trackingId + ", cat:" + category + ", act:" + action + ", lbl?" + hasLabel + ", lbl:" + label + ", val:" + value;
	}
}
