/*
 * Receives transfer progress as processed, remaining and size, or as current and total, and
 * exposes transfer state; nested enums name update messages and transfer modes.
 */
package com.eldanex.common.util;

public interface IProgressUpdateHandler {
	public static enum MESSAGES {PROGRESSCHANGED,QUOTAOVERSTOPSENDS};
	public static enum MODE {SENDING,RECEIVING,STOPPED,WAITING,};
	/**
	 * @param processed
	 * @param remaining
	 * @param size
	 */
	public void handleUpdate(long processed, long remaining, long size);
	
	/**
	 * @param current
	 * @param total
	 */
	public void handleUpdate(long current, long total);
	
	public boolean isEncrypted();
	public String getCode();
	public long getRemaining();
	public String getTXNID();
	public String getTO();
}
