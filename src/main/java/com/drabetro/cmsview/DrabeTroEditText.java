/*
 * Sign-up form entry made of a label above an EditText. Its FiledsParam is set as the view tag and
 * updated on every edit, so code holding only the view can read the key, rules and current value.
 * setActionSignUpField fills in the field metadata and the label.
 */
package com.drabetro.cmsview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.model.ActionSignUpField;
import com.drabetro.model.FiledsParam;

/**
 * 活动报名表单中的文本项(text单行、textarea多行)。
 * 标签(Tag)是该项的FiledsParam，值随输入更新
 */
public class DrabeTroEditText extends LinearLayout {

	private TextView titleView;
	private EditText editText;
	/**
	 * The same object is used as the tag, so setters on it are seen by anyone reading getTag.
	 */
	private FiledsParam filedsParam = new FiledsParam();

	/**
	 * @param singleLine
	 *            true单行文本，false多行文本
	 */
	public DrabeTroEditText(Context context, boolean singleLine) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		// 8 dp padding on three sides, none at the bottom; density 3.0 gives 24 px.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, 0);

		titleView = new TextView(context);
		titleView.setTextColor(0xff333333);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		editText = new EditText(context);
		// The multi-line form shows at least three lines, with text starting at the top left.
		if (singleLine) {
			editText.setSingleLine(true);
		} else {
			editText.setSingleLine(false);
			editText.setMinLines(3);
			editText.setGravity(Gravity.TOP | Gravity.LEFT);
		}
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the tag's value in step with every edit.
				filedsParam.setValue(s.toString());
			}
		});
		addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		setTag(filedsParam);
	}

	public void setActionSignUpField(ActionSignUpField actionSignUpField) {
		filedsParam.setKey(actionSignUpField.getName());
		filedsParam.setType(actionSignUpField.getType());
		filedsParam.setIsNeed(actionSignUpField.getNeed());
		filedsParam.setLimit(actionSignUpField.getLimit());
		filedsParam.setShowName(actionSignUpField.getText());
		// The watcher fires only on changes, so text typed before this call is copied here
		// directly.
		filedsParam.setValue(editText.getText().toString());
		// 必填项后加星号
		String title = actionSignUpField.getText() == null ? ""
				: actionSignUpField.getText();
		// Only need == 1 adds the " *" mark. A null text is shown as an empty label, while
		// ShowName still stores the raw value.
		titleView.setText(actionSignUpField.getNeed() == 1 ? title + " *"
				: title);
	}

	public EditText getEditText() {
		return editText;
	}
}
