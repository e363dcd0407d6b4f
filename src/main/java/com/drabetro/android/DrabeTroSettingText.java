/*
 * Screen for choosing one of three text sizes. onCreate builds the view, and an inner adapter
 * fills the list. The adapter reads the stored setting config to mark the current row, writes the
 * new choice back when a row is tapped, and then closes the screen. The activity is registered
 * with CloseMe on create and removed on destroy.
 */
package com.drabetro.android;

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

import com.drabetro.model.AppSettingConfig;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

public class DrabeTroSettingText extends DrabeTroAbscractActivity implements
		OnClickListener {

	private Button cancel_btn;
	private Button send_btn;
	private TextView title_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		   // Paired with CloseMe.remove in onDestroy, so the activity stays registered for its
		   // whole lifetime.
		   CloseMe.add(this);
		initView();
	}

	public void initView() {
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		send_btn = (Button) findViewById(R.id.send_btn);
		// The send button is hidden, yet its label, background and listener are still set, so the
		// screen closes through cancel or a row tap.
		send_btn.setVisibility(View.GONE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.SettingTextSize));
		send_btn.setText(getString(R.string.finish));
		send_btn.setBackgroundResource(R.drawable.btn_blue_status);
		cancel_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		ListView setting_textfont_listview = (ListView) findViewById(R.id.setting_textfont_listview);
		settingFontAdapter sAdapter = new settingFontAdapter();
		setting_textfont_listview.setAdapter(sAdapter);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_textsize;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons only call finish; nothing is saved here, because the choice is stored by
		// the row click handler.
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.send_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Paired with MobclickAgent.onPause for Umeng session tracking.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	class settingFontAdapter extends BaseAdapter {
		/**
		 * fontSize and Size are parallel arrays indexed by list position, so the label at position
		 * 1 is drawn at size 14.
		 */
		String[] fontSize = { "小", "中", "大" };
		int[] Size = {12,14,16};
		private ImageView setting_selectd_btn;
		private AppSettingConfig appSettingConfig;

		@Override
		public int getCount() {
			return fontSize.length;
		}

		@Override
		public String getItem(int position) {
			return fontSize[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int po, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is replaced, not reused.
			convertView = LayoutInflater.from(DrabeTroSettingText.this).inflate(
					R.layout.activity_setting_item, null);
			TextView setting_selectd_text = (TextView) convertView
					.findViewById(R.id.setting_selectd_text);
			setting_selectd_btn = (ImageView) convertView
					.findViewById(R.id.setting_selectd_btn);
			setting_selectd_text.setText(fontSize[po]);
			setting_selectd_text.setTextSize(Size[po]);
			// The config is reloaded for each row, and the stored position picks the one row whose
			// indicator shows.
			appSettingConfig = Tool.fetchSettingConfig(DrabeTroSettingText.this);
			if (po == appSettingConfig.getTextSizePositon()) {
				setting_selectd_btn.setVisibility(View.VISIBLE);
			} else {
				setting_selectd_btn.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both the size value and its position are saved, so tapping position 2 stores
					// 16 and 2 before the screen closes.
					appSettingConfig.setTextSize(Size[po]);
					appSettingConfig.setTextSizePositon(po);
					Tool.storeSettingConfig(DrabeTroSettingText.this, appSettingConfig);
					setting_selectd_btn.setVisibility(View.VISIBLE);
					notifyDataSetChanged();
					finish();
				}
			});
			return convertView;
		}

	}

	@Override
	protected void onDestroy() {
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}
}
