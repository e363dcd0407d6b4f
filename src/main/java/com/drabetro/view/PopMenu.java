/*
 * Wraps a PopupWindow holding a ListView whose rows are centred TextViews built by the inner
 * adapter from itemList. Callers add item texts, set a click listener on the list, record the
 * Comment to act on with setComment, then show the menu under a view; the listener can read it
 * back with getComment when a row is chosen. addItems only appends, so calling it twice repeats
 * entries.
 */
package com.drabetro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drabetro.model.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论的弹出菜单(顶、回复、举报)，记下所操作的评论
 */
public class PopMenu {

	private final Context context;
	/**
	 * Shared with the adapter, which reads the size and each entry from it.
	 */
	private final List<String> itemList = new ArrayList<String>();
	private final PopupWindow popupWindow;
	private final ListView listView;
	private final PopAdapter adapter;
	// 当前操作的评论
	private Comment comment;

	public PopMenu(Context context, int width) {
		this.context = context;
		listView = new ListView(context);
		listView.setBackgroundColor(0xf0333333);
		listView.setCacheColorHint(Color.TRANSPARENT);
		adapter = new PopAdapter();
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(listView, width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 点击外部时消失
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		// Focusable also lets the popup receive key events such as back while it is shown.
		popupWindow.setFocusable(true);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void addItems(String[] items) {
		for (String s : items) {
			itemList.add(s);
		}
		// Tells the list to re-read the adapter so new rows appear.
		adapter.notifyDataSetChanged();
	}

	/**
	 * 在parent下方显示
	 */
	public void showAsDropDown(View parent) {
		// Directly below the anchor, shifted right by a quarter of its width.
		popupWindow.showAsDropDown(parent, parent.getWidth() / 4, 0);
		popupWindow.update();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public Comment getComment() {
		return comment;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	private final class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are always TextViews made here, so the cast holds; styling is applied
			// once at creation and only the text is set per row.
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView = new TextView(context);
				// 12 dp converted to pixels with the screen density; setTextSize(16) is in sp.
				int padding = (int) (12 * context.getResources()
						.getDisplayMetrics().density);
				textView.setPadding(padding, padding, padding, padding);
				textView.setGravity(Gravity.CENTER);
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(16);
			}
			textView.setText(itemList.get(position));
			return textView;
		}
	}
}
