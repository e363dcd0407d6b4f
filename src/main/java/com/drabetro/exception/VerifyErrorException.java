/*
 * Checked HTTP exception type for a failed verification; each constructor passes its optional
 * message and cause unchanged to HttpException.
 */
package com.drabetro.exception;

import org.apache.http.HttpException;

/**
 *
 * @ClassName: VerifyErrorException
 * @Description:验证失败异常
 *
 */

public class VerifyErrorException extends HttpException {

	private static final long serialVersionUID = 1L;

	public VerifyErrorException() {
		super();
	}

	public VerifyErrorException(String message) {
		super(message);

	}

	public VerifyErrorException(String message, Throwable cause) {
		super(message, cause);
	}
}
