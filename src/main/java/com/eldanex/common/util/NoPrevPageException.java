/*
 * Signals that paging went before the first page of results.
 */
package com.eldanex.common.util;

public class NoPrevPageException extends Exception {
    public NoPrevPageException() {
        super("Beginning of results reached");
    }
}
