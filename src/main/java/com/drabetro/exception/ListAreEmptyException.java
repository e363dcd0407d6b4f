/*
 * Checked exception signalling that a fetched list came back empty.
 */
package com.drabetro.exception;

public class ListAreEmptyException extends Exception
{

	private static final long serialVersionUID = 1L;

	public ListAreEmptyException() {
		// With no argument given, a fixed default message is used.
		super("暂无新数据");
	}

	public ListAreEmptyException(String message) {
		super(message);
	}

	public ListAreEmptyException(String message, Throwable cause) {
		super(message, cause);
	}
}
