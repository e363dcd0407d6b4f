/*
 * Shows vote results as list rows, each with the option's name, its percentage as text and as a
 * progress bar, and a divider line. getView reuses recycled rows through a Holder stored in the
 * row's tag, so child views are only looked up when a new row is inflated. The list is kept by
 * reference, so getCount always reads its current size.
 */
package com.drabetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.android.R;
import com.drabetro.model.VoteOption;
import com.drabetro.tool.Tool;

import java.util.ArrayList;

public class VoteOptionsResultAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ArrayList<VoteOption> voteOptionslist;

	public VoteOptionsResultAdapter(ArrayList<VoteOption> voteOptionslist,
			Context context) {
		super();
		this.voteOptionslist = voteOptionslist;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return voteOptionslist.size();
	}

	@Override
	public Object getItem(int position) {
		return voteOptionslist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an item's id changes if options are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		VoteOption voteOption = voteOptionslist.get(position);
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.vote_choose_result_item,
					null);
			holder.column_name_show = (TextView) convertView
					.findViewById(R.id.column_name_show);
			holder.textShowProgress = (TextView) convertView
					.findViewById(R.id.textShowProgress);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.progress);
			holder.divide_line = (ImageView) convertView
					.findViewById(R.id.divide_line);
			// Storing the holder in the tag lets a recycled row skip the findViewById lookups in
			// the else branch below.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 最后一行隐藏分割线
		int voteOptionsNums = voteOptionslist.size();
		// With three options only position 2 hides the divider; the else branch is needed because
		// a recycled row may have been the last one and still have it hidden.
		if (position == voteOptionsNums - 1) {
			holder.divide_line.setVisibility(View.GONE);
		} else {
			holder.divide_line.setVisibility(View.VISIBLE);
		}
		holder.column_name_show.setText(voteOption.getName());
		holder.textShowProgress.setText(voteOption.getPercent() + "%");
		// The text label is already set, so if the conversion throws, only the bar is left at
		// whatever value it had before.
		try {
			holder.progress.setProgress(Tool.getIntegerFromDouble(voteOption
					.getPercent()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Caches one row's four child views.
	 */
	class Holder {
		TextView column_name_show;
		TextView textShowProgress;
		ProgressBar progress;
		ImageView divide_line;
	}

}
