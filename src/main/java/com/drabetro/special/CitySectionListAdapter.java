/*
 * Wraps a list adapter of SectionListItem entries holding City objects and flattens them into
 * rows, inserting a section title wherever the section changes from the previous item. It rebuilds
 * the rows on every change of the wrapped adapter. It also feeds a PinnedHeaderListView the
 * section text and header state for the top row. When a city is tapped, it stores the city,
 * returns it to the activity with result code 5 and finishes the activity.
 */
package com.drabetro.special;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.drabetro.android.R;
import com.drabetro.model.CityInfo.City;
import com.drabetro.tool.Tool;

import java.util.ArrayList;
import java.util.List;

/**
 * 按省份分组的城市列表：在每组城市前插入省份标题，标题固定在列表顶部。
 * 点选城市后保存，并以结果码5返回城市名(cityName)和天气代码(cityWeatherid)
 */
public class CitySectionListAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedHeaderAdapter, OnScrollListener {

	// 选择城市的结果码
	public static final int RESULT_CITY_CHOSEN = 5;

	/**
	 * Title rows and city rows use separate view types, so getView always receives a convertView
	 * of the matching kind.
	 */
	private static final int TYPE_SECTION = 0;
	private static final int TYPE_ITEM = 1;

	private final LayoutInflater inflater;
	private final ListAdapter linkedAdapter;
	private final Activity activity;

	// 每一行：省份标题(String)或城市(SectionListItem)
	private final List<Object> rows = new ArrayList<Object>();
	// 每一行所在的省份
	private final List<String> rowSections = new ArrayList<String>();

	/**
	 * Rows are rebuilt before notifying, so the list never reads a stale row count.
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			updateRows();
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			updateRows();
			notifyDataSetInvalidated();
		}
	};

	public CitySectionListAdapter(LayoutInflater inflater,
			ListAdapter linkedAdapter, Activity activity) {
		this.inflater = inflater;
		this.linkedAdapter = linkedAdapter;
		this.activity = activity;
		linkedAdapter.registerDataSetObserver(dataSetObserver);
		updateRows();
	}

	/**
	 * Grouping compares only neighbouring items, so items must arrive sorted by section; a section
	 * that appears again later gets a second title. Example: items in sections A, A, B give rows
	 * A, city, city, B, city, with rowSections A, A, A, B, B.
	 */
	private void updateRows() {
		rows.clear();
		rowSections.clear();
		String currentSection = null;
		int count = linkedAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Assumes every item of the wrapped adapter is a SectionListItem; any other type fails
			// this cast.
			SectionListItem item = (SectionListItem) linkedAdapter.getItem(i);
			if (currentSection == null || !currentSection.equals(item.section)) {
				currentSection = item.section;
				rows.add(currentSection);
				rowSections.add(currentSection);
			}
			rows.add(item);
			rowSections.add(currentSection);
		}
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSection(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	private boolean isSection(int position) {
		// Titles are stored as String and cities as SectionListItem, so the row's type tells them
		// apart.
		return rows.get(position) instanceof String;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Title rows are disabled, so they cannot be clicked or selected.
		return !isSection(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isSection(position)) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.special_list_section, parent,
						false);
			}
			setSectionText(view, (String) rows.get(position));
			return view;
		}
		// City rows are plain TextViews built in code. A reused convertView here is always one of
		// these, because getItemViewType keeps the two kinds apart.
		TextView cityView = (TextView) convertView;
		if (cityView == null) {
			cityView = new TextView(activity);
			cityView.setId(R.id.city_item);
			// 12 dp converted to pixels, doubled on the left to indent cities under their section
			// title.
			int padding = (int) (12 * activity.getResources()
					.getDisplayMetrics().density);
			cityView.setPadding(padding * 2, padding, padding, padding);
			cityView.setTextSize(16);
			cityView.setTextColor(0xff333333);
		}
		final City city = (City) ((SectionListItem) rows.get(position)).item;
		cityView.setText(city.getName());
		// The listener is replaced on each bind, so a recycled view always chooses the city it now
		// shows.
		cityView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chooseCity(city);
			}
		});
		return cityView;
	}

	/**
	 * 保存所选城市并返回
	 */
	private void chooseCity(City city) {
		// Stores the city through Tool before handing it back in the result intent.
		Tool.storeCity(activity, city);
		Intent intent = new Intent();
		intent.putExtra("cityName", city.getName());
		intent.putExtra("cityWeatherid", city.getWeatherid());
		activity.setResult(RESULT_CITY_CHOSEN, intent);
		activity.finish();
	}

	/**
	 * 把省份名显示在标题布局的文字上
	 */
	private static void setSectionText(View view, String section) {
		TextView textView = findTextView(view);
		if (textView != null) {
			textView.setText(section);
		}
	}

	/**
	 * Depth-first search that returns the first TextView found, so the section layout may nest its
	 * text view at any depth.
	 */
	private static TextView findTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView textView = findTextView(group.getChildAt(i));
				if (textView != null) {
					return textView;
				}
			}
		}
		return null;
	}

	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0 || position >= getCount()) {
			return PINNED_HEADER_GONE;
		}
		// 下一行是新的省份标题时，当前标题被推上去
		if (position + 1 < getCount() && isSection(position + 1)) {
			// Example: with rows A, city1, B, position 1 is followed by title B, so the pinned A
			// header is pushed up as B arrives; at position 0 it stays visible.
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		// rowSections gives the section of any row, title or city, so the pinned header shows the
		// section of the top visible row.
		if (position >= 0 && position < rowSections.size()) {
			setSectionText(header, rowSections.get(position));
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Keeps the pinned header in step with the first visible row while scrolling.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
