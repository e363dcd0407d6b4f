/*
 * Checked exception for server JSON that lacks the expected data. The no-argument form uses the
 * default message; DrabetroItem throws that form when given null JSON.
 */
package com.drabetro.exception;

/**
 *
 * @ClassName: DataInvalidException
 * @Description:数据无效异常（服务器返回的JSON不是想要的数据）
 *
 */
public class DataInvalidException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataInvalidException() {
		super("数据无效");
	}

	public DataInvalidException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying cause, such as the JSONException caught by the model constructors.
	 */
	public DataInvalidException(String message, Throwable cause) {
		super(message, cause);
	}
}
