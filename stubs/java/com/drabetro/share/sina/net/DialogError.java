/*
 * Stand-in for the Sina weibo SDK's DialogError (kept by the app as com.drabetro.share.sina.net),
 * which can't be had here: the authorize dialog could not load its page.
 */
package com.drabetro.share.sina.net;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
