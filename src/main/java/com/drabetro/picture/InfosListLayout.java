/*
 * Horizontal layout of two equal-weight vertical columns that form a waterfall. Each adapter row
 * is appended to the column with the smallest estimated height, where the estimate is the sum of
 * each item's height-to-width ratio taken from view tags. clearData empties the columns and resets
 * these sums. setAdapter can be called once per page to append more rows.
 */
package com.drabetro.picture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.drabetro.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片瀑布流布局：几列竖排，适配器的每一项放到当前最短的一列。
 * setAdapter追加适配器中的各项(加载更多)，clearData清空
 */
public class InfosListLayout extends LinearLayout {

	// 列数
	private static final int COLUMN_COUNT = 2;

	private final List<LinearLayout> columns = new ArrayList<LinearLayout>();
	// 各列按图片宽高比估算的高度(以列宽为1)
	private final float[] columnHeights = new float[COLUMN_COUNT];

	public InfosListLayout(Context context) {
		super(context);
		init();
	}

	public InfosListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < COLUMN_COUNT; i++) {
			LinearLayout column = new LinearLayout(getContext());
			column.setOrientation(LinearLayout.VERTICAL);
			LayoutParams params = new LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1);
			addView(column, params);
			columns.add(column);
		}
	}

	/**
	 * 把适配器中的各项追加到最短的列
	 */
	public void setAdapter(BaseAdapter adapter) {
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A null convertView makes the adapter build a fresh view for every item; views are
			// not recycled here.
			View view = adapter.getView(i, null, this);
			int column = getShortestColumn();
			columns.get(column).addView(view, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// The estimate is in units of column width: a 300x600 image adds 2.0, and an item
			// without usable size tags adds 1.0.
			columnHeights[column] += getItemRatio(view);
		}
	}

	/**
	 * 清空所有列
	 */
	public void clearData() {
		for (int i = 0; i < COLUMN_COUNT; i++) {
			columns.get(i).removeAllViews();
			columnHeights[i] = 0;
		}
	}

	private int getShortestColumn() {
		int shortest = 0;
		// Ties keep the lower index, so the first item of an empty layout goes to column 0 and the
		// second to column 1.
		for (int i = 1; i < COLUMN_COUNT; i++) {
			if (columnHeights[i] < columnHeights[shortest]) {
				shortest = i;
			}
		}
		return shortest;
	}

	/**
	 * 由适配器记在项上的图片宽高得到高宽比，没有则按正方形
	 */
	private static float getItemRatio(View view) {
		Object width = view.getTag(R.id.group_data_width);
		Object height = view.getTag(R.id.group_data_height);
		if (width instanceof Integer && height instanceof Integer
				&& (Integer) width > 0 && (Integer) height > 0) {
			return (float) (Integer) height / (Integer) width;
		}
		return 1f;
	}
}
