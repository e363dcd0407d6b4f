/*
 * HttpException subtype reporting a failed submit or upload; each constructor passes its arguments
 * to the matching parent constructor.
 */
package com.drabetro.exception;

import org.apache.http.HttpException;

/**
 *
 * @ClassName: UpdateException
 * @Description:提交（上传）失败异常
 *
 */
public class UpdateException extends HttpException {

	private static final long serialVersionUID = 1L;

	public UpdateException() {
		super();
	}

	public UpdateException(String message) {
		super(message);

	}

	public UpdateException(String message, Throwable cause) {
		super(message, cause);
	}
}
