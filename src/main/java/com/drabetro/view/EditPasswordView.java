/*
 * EditText that every constructor sets to a single line with PasswordTransformationMethod, so
 * typed characters are shown masked while getText still returns them as typed.
 */
package com.drabetro.view;

import android.content.Context;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 密码输入框：输入的内容以圆点显示
 */
public class EditPasswordView extends EditText {

	public EditPasswordView(Context context) {
		super(context);
		init();
	}

	public EditPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditPasswordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setTransformationMethod(PasswordTransformationMethod.getInstance());
	}
}
