/*
 * Signals that paging went past the last page of results.
 */
package com.eldanex.common.util;

public class NoNextPageException extends Exception {
    public NoNextPageException() {
        super("End of results reached");
    }
}
