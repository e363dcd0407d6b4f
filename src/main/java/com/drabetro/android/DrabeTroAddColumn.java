/*
 * Shows every stored column, ordered by its local sort value, so the user can switch each one's
 * visibility, and saves those switches when the finish button is pressed. onCreate reads the list
 * once through ColumnDBHelper and closes the helper. The adapter draws rows from that list. Each
 * tap changes the shared Column object in place and records it in changeColumn. On finish, onClick
 * opens a new helper, writes every recorded entry, and closes the activity.
 */
package com.drabetro.android;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.db.ColumnDBHelper;
import com.drabetro.model.Column;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 栏目添加
 */
public class DrabeTroAddColumn extends DrabeTroAbscractActivity implements OnClickListener{

	private List<Column> column;
	/**
	 * Holds the same Column objects as column, so each write uses the column's latest state; a
	 * column tapped twice appears twice here.
	 */
	private List<Column> changeColumn = new ArrayList<Column>();
	
	private ColumnDBHelper cdb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		CloseMe.add(this);
		Button send_btn = (Button)findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);
		Button cancel_btn = (Button)findViewById(R.id.cancel_btn);
		cancel_btn.setVisibility(View.GONE);
		send_btn.setText(getString(R.string.finish));
		send_btn.setBackgroundResource(R.drawable.btn_blue_status);
		TextView title_tv = (TextView)findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.addlanm));
		
		ListView add_listview = (ListView)findViewById(R.id.add_listview);
		cdb = new ColumnDBHelper(this);
		// The list is loaded only here, so the adapter keeps showing this snapshot even while
		// changes are being made.
		column = cdb.GetColumnListByPage("localsort asc");
		// The helper is closed right after loading, so onClick has to create a fresh one before
		// writing.
		cdb.Close();
		add_listview.setAdapter(new List1Adapter());
	}
	
	@Override
	protected int getLayoutId() { 
		return R.layout.activity_add_column;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			// With no taps, nothing is written and the activity simply finishes.
			if(changeColumn.size()>0){
				cdb = new ColumnDBHelper(this);
				int length = changeColumn.size();
				for(int i=0;i<length;i++){
					// Each entry is written with its current visibility; a column switched on and
					// then off is written twice, both times with 0.
					if(cdb.SynchronyVisiable2DB(changeColumn.get(i).getCatid(), changeColumn.get(i).getIsvisiable())){
						}
				}
				cdb.Close();
			}
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 在需要PageView统计的Activity中增加MobclickAgent.onResume(mContext)调用
	 */
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}
	
	class List1Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return column.size();
		}

		@Override
		public Object getItem(int position) {
			return column.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") @Override
	    public View getView(int position, View convertView, ViewGroup paramViewGroup)
	    {
			ColumnItem columnItem;
	        // Recycled rows reuse the ColumnItem stored in the view tag, so findViewById runs only
	        // when a row is first inflated.
	        if (convertView == null)
	        {
	        	convertView = LayoutInflater.from(DrabeTroAddColumn.this).inflate( R.layout.addcolumn_item_layout, null);
	
	        	columnItem = new ColumnItem();
	     
	        	columnItem.mIconIV = (ImageView) convertView.findViewById(R.id.column_icon);
	        	columnItem.chooseIV = (ImageView) convertView.findViewById(R.id.column_chooseIm);
	        	columnItem.mName = (TextView) convertView.findViewById(R.id.column_text);
	      
	        	convertView.setTag(columnItem);

	        } else {
	        	columnItem = (ColumnItem) convertView.getTag();
	        }
	        // A value of 1 shows the selected image; any other value shows the add image.
	        if(column.get(position).getIsvisiable() == 1){
        		columnItem.chooseIV.setBackgroundResource(R.drawable.left_column_seleced_btn);
        	}
        	else{
        		columnItem.chooseIV.setBackgroundResource(R.drawable.left_column_add_list_btn);
        	}
	        columnItem.mName.setText(column.get(position).getCatname());
	        
	        // Declared final so the listener below can capture it; the listener is set again on
	        // every bind, so a recycled row acts on its current column.
	        final Column coul = column.get(position);
	        columnItem.mIconIV.setImageBitmap(null);// 复用的行先清掉上一个栏目的图标
	        // When an icon is set, the code tries the cached local file first; a missing file or
	        // any exception, such as a null local path, falls back to downloading.
	        if(!Tool.isStringDataNull(coul.getIco())){
	        	try{
	        		File file = new File(coul.getLocalico());
	        		if(file.exists()){
	        			Bitmap bt = ImageUtil.compressPicToBitmap(file);
	        			columnItem.mIconIV.setImageBitmap(bt);
	        		}else{
	        			LoadImage(columnItem.mIconIV,column.get(position));
	        		}
	        	}catch(Exception e){
	        		LoadImage(columnItem.mIconIV,column.get(position));
	        	}
	        }else{
	        	// This sets the background, not the image, so the cleared bitmap above stays
	        	// empty.
	        	columnItem.mIconIV.setBackgroundResource(R.drawable.left_column_default);
	        }
	        //点击切换栏目是否可见
	        columnItem.chooseIV.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 0 becomes 1, and any other value becomes 0.
					if(coul.getIsvisiable()==0){
						coul.setIsvisiable(1);
						v.setBackgroundResource(R.drawable.left_column_seleced_btn);
					}else{
						coul.setIsvisiable(0);
						v.setBackgroundResource(R.drawable.left_column_add_list_btn);
					}
					changeColumn.add(coul);
				}
			});
	        return convertView;
	    }
		
		

		/**
		 * Row holder that caches the three child views of one inflated row.
		 */
		class ColumnItem  {
			ImageView mIconIV;
			TextView mName;
			ImageView  chooseIV;
		}
	}
	
	/**
	 * 加载图片
	 */
	public void LoadImage(ImageView view,Column column){
		// Without a network connection nothing is downloaded, and the icon stays cleared.
		if(Tool.isInternet(this)){
	        DownLoadUtil.addDrabeTroItemHeader(this,column,view,this);
		}
	}
	
	
}
