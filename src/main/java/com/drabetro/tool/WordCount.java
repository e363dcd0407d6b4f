/*
 * TextWatcher that caps an EditText at MAX_COUNT characters and, after each change, writes the
 * number still allowed into a TextView; only afterTextChanged does any work.
 */
package com.drabetro.tool;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 分享内容的字数限制：超过140字截掉，并显示还能输入的字数
 */
public class WordCount implements TextWatcher {

	private static final int MAX_COUNT = 140;

	private EditText editText;
	private TextView countView;

	public WordCount(EditText editText, TextView countView) {
		this.editText = editText;
		this.countView = countView;
	}

	public int getMaxCount() {
		return MAX_COUNT;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > MAX_COUNT) {
			// Deleting here fires this watcher again; that pass finds the length within the cap
			// and only refreshes the count. The cursor goes to the end because the removed tail
			// may have held it.
			s.delete(MAX_COUNT, s.length());
			editText.setSelection(s.length());
		}
		countView.setText(String.valueOf(MAX_COUNT - s.length()));
	}
}
