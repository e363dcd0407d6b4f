/*
 * Signals a failed API request; as an Apache HttpException, callers that catch HttpException also
 * receive it, and it offers the three common constructors.
 */
package com.drabetro.exception;

import org.apache.http.HttpException;

/**
 *
 * @ClassName: ApiException
 * @Description:接口请求失败异常
 *
 */
public class ApiException extends HttpException {

	private static final long serialVersionUID = 1L;

	public ApiException() {
		super();
	}

	public ApiException(String message) {
		super(message);

	}

	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}
}
