/*
 * Receives a result of type T together with the topic it belongs to.
 */
package com.eldanex.common.util;

public interface ICallback<T> {
	public void handleEvent(String topic, T result);
}
