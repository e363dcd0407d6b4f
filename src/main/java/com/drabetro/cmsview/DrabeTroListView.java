/*
 * Sign-up form choice entry: a label above a ListView of options in multiple or single choice
 * mode. The options list stays index-aligned with the adapter's texts, so a checked position maps
 * to options.get(position). After every click the checked options' values are joined with commas
 * into the FiledsParam tag. In multiple mode, a click that goes past the limit is undone.
 */
package com.drabetro.cmsview;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.android.R;
import com.drabetro.model.ActionSignUpField;
import com.drabetro.model.FiledsOption;
import com.drabetro.model.FiledsParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动报名表单中的选择项：多选(checkbox)或单选(radio、select)。
 * 标签(Tag)是该项的FiledsParam，值为选中选项的value，多个以逗号分隔
 */
public class DrabeTroListView extends LinearLayout {

	// 多选
	private static final int MODE_MULTIPLE = 0;

	private TextView titleView;
	private ListView listView;
	/**
	 * Position i in the ListView is options.get(i).
	 */
	private List<FiledsOption> options = new ArrayList<FiledsOption>();
	private FiledsParam filedsParam = new FiledsParam();
	// 最多可选的个数，0为不限
	private int limit = 0;

	public DrabeTroListView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, 0);

		titleView = new TextView(context);
		titleView.setTextColor(0xff333333);
		addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		listView = new ListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		setTag(filedsParam);
	}

	/**
	 * @param actionSignUpField
	 *            表单项
	 * @param limit
	 *            最多可选的个数，0为不限
	 * @param mode
	 *            0多选，1单选
	 */
	public void setActionSignUpField(ActionSignUpField actionSignUpField,
			int limit, int mode) {
		// Also read by the click listener, so a later call with a new limit takes effect there.
		this.limit = limit;
		filedsParam.setKey(actionSignUpField.getName());
		filedsParam.setType(actionSignUpField.getType());
		filedsParam.setIsNeed(actionSignUpField.getNeed());
		filedsParam.setLimit(limit);
		filedsParam.setShowName(actionSignUpField.getText());
		// The new adapter starts with nothing checked, so the value is reset to match.
		filedsParam.setValue("");
		// 必填项后加星号
		String title = actionSignUpField.getText() == null ? ""
				: actionSignUpField.getText();
		titleView.setText(actionSignUpField.getNeed() == 1 ? title + " *"
				: title);

		// Cleared first so repeated calls replace the options instead of appending to them.
		options.clear();
		if (actionSignUpField.getFiledsOptions() != null) {
			options.addAll(actionSignUpField.getFiledsOptions());
		}
		List<String> texts = new ArrayList<String>();
		for (FiledsOption option : options) {
			texts.add(option.getText());
		}
		// Only mode 0 is multiple choice; any other value gives single choice.
		final boolean multiple = mode == MODE_MULTIPLE;
		listView.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE
				: ListView.CHOICE_MODE_SINGLE);
		// Built-in list rows with a checkbox or a radio button to match the choice mode.
		listView.setAdapter(new ArrayAdapter<String>(getContext(),
				multiple ? android.R.layout.simple_list_item_multiple_choice
						: android.R.layout.simple_list_item_single_choice,
				texts));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The ListView has already toggled the row before this runs, so a checked row
				// means it was just checked. For example, with limit 2, checking a third row gives
				// a count of 3, and the row is unchecked again with a toast. With limit 0, or in
				// single mode, nothing is undone.
				if (multiple && DrabeTroListView.this.limit > 0
						&& listView.isItemChecked(position)
						&& getCheckedCount() > DrabeTroListView.this.limit) {
					// 超过可选个数
					listView.setItemChecked(position, false);
					Toast.makeText(
							getContext(),
							getContext().getString(R.string.choose_limit_tip,
									DrabeTroListView.this.limit),
							Toast.LENGTH_SHORT).show();
				}
				// Runs after any undo, so the value never includes a rejected choice.
				updateValue();
			}
		});
	}

	private int getCheckedCount() {
		int count = 0;
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		if (checked != null) {
			// Only positions inside options are counted; stored entries may be false, so each one
			// is tested.
			for (int i = 0; i < options.size(); i++) {
				if (checked.get(i)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 用选中选项的value更新表单值
	 */
	private void updateValue() {
		StringBuilder value = new StringBuilder();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		if (checked != null) {
			for (int i = 0; i < options.size(); i++) {
				if (checked.get(i)) {
					if (value.length() > 0) {
						value.append(",");
					}
					// For example, with values a, b and c and rows 0 and 2 checked, the value
					// becomes "a,c".
					value.append(options.get(i).getValue());
				}
			}
		}
		filedsParam.setValue(value.toString());
	}

	public ListView getListView() {
		return listView;
	}
}
