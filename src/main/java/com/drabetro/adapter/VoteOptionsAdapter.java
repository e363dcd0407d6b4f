/*
 * Binds a list of vote options to rows that each show a name and a check box, and tracks which
 * options are chosen. The constructor stores the options in static fields and seeds a selection
 * map with false for each index. getView fills recycled rows from that map and attaches a click
 * handler that toggles the box, writes the new state back and keeps a running count against the
 * maximum. When voting is stopped, clicks only show a dialog. getBackList reads the static map and
 * list to return the chosen options, so it reflects whichever adapter was built last.
 */
package com.drabetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.drabetro.android.R;
import com.drabetro.model.VoteOption;
import com.drabetro.tool.Tool;

import java.util.ArrayList;
import java.util.HashMap;

/*投票选项的适配器*/
public class VoteOptionsAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * Static, so every instance shares one selection map keyed by position; each constructor
	 * replaces it.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	/**
	 * Maps a position to the check box of the row last bound to it; rows are recycled, so the
	 * entry is overwritten on each bind.
	 */
	private static HashMap<Integer, CheckBox> checkBoxs;
	private static ArrayList<VoteOption> voteOptionslist;
	private int maxselect; //最多可以选几项

	private boolean isStop;

	/**
	 * Count of boxes checked by clicks on this adapter, starting at 0; only the click handler
	 * changes it, and it is not read back from isSelected.
	 */
	private int checkNum;

	public VoteOptionsAdapter(ArrayList<VoteOption> voteOptionslist,
			Context context,int maxselect,boolean isStop) {
		// 成员变量inflater用于填充布局
		this.context = context;

		inflater = LayoutInflater.from(context);

		isSelected = new HashMap<Integer, Boolean>();
		checkBoxs = new HashMap<Integer, CheckBox>();
		this.maxselect =maxselect;
		this.isStop = isStop;
		VoteOptionsAdapter.voteOptionslist = voteOptionslist;
		
		// 初始化数据
		initDate();
	}

	// 初始化isSelected的数据
	private void initDate() {
		int voteOptionslistlength = voteOptionslist.size();
		for (int i = 0; i < voteOptionslistlength; i++) {
			getIsSelected().put(i, false);
		}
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 根据布局文件vote_choose_item生成转换视图对象
		Holder holder;
		final int index = position;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.vote_choose_item, null);
			holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
			holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final CheckBox cb = holder.cb;
		checkBoxs.put(index, cb);
		// 将数据绑定到布局项上
		holder.tv.setText(voteOptionslist.get(index).getName());

		// 根据isSeletcted来设置checkbox的选中状况
		cb.setChecked(getIsSelected().get(position));

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                if(isStop){
            		Tool.showSureDialog(context,
            				context.getString(R.string.WenXinTip),
            				context.getString(R.string.ActionHadStop));

                }else{
				// Below the limit any click toggles the box; for example, with maxselect 2 and two
				// boxes already checked, checkNum is 2, so the else branch runs instead.
				if(checkNum<maxselect){
				 checkBoxs.get(index).toggle();

				// 再将checkBox的选中状况记录下来
				getIsSelected().put(index, checkBoxs.get(index).isChecked());

				if (checkBoxs.get(index).isChecked()) {
					checkNum++;
				} else {
					checkNum--;
				}
				}else{
                     // At the limit a checked row can still be unchecked, which drops checkNum
                     // from 2 to 1, while an unchecked row only gets the over-limit dialog.
                     if(checkBoxs.get(index).isChecked()){
        	    	 checkBoxs.get(index).toggle();

        	    	// 再将checkBox的选中状况记录下来
    		    	getIsSelected().put(index, checkBoxs.get(index).isChecked());
    		    	checkNum--;
    		    	
                     }else{
         				Tool.showSureDialog(context,
         						context.getString(R.string.WenXinTip),
         						context.getString(R.string.OverItemNumber));
                    	 
                     }
				}
				
				getBackList();
                }
			}

		});

		return convertView;
	}

	// 存放控件-加速View的显示
	class Holder {
		CheckBox cb;
		TextView tv;
	}

	// 用于记录每个CheckBox的选择状态
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		VoteOptionsAdapter.isSelected = isSelected;
	}

	// 返回选中的投票项
	public static ArrayList<VoteOption> getBackList() {
		ArrayList<VoteOption> selectVoteOptionslist = new ArrayList<VoteOption>();
		HashMap<Integer, Boolean> getBack = getIsSelected();
		int getBacklength = getBack.size();
		// Walks keys 0 to size-1, so the map must hold a Boolean for each such position.
		for (int i = 0; i < getBacklength; i++) {
			if (getBack.get(i)) {
				selectVoteOptionslist.add(voteOptionslist.get(i));
			}
		}
		return selectVoteOptionslist;

	}
}
