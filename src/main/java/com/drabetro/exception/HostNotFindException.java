/*
 * Checked HTTP exception type for a host that cannot be found; each constructor passes its
 * optional message and cause unchanged to HttpException.
 */
package com.drabetro.exception;

import org.apache.http.HttpException;

/**
 *
 * @ClassName: HostNotFindException
 * @Description:主机未找到
 *
 */
public class HostNotFindException extends HttpException {

	private static final long serialVersionUID = 1L;

	public HostNotFindException() {
		super();
	}

	public HostNotFindException(String message) {
		super(message);

	}

	public HostNotFindException(String message, Throwable cause) {
		super(message, cause);
	}
}
