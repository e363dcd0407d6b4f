/*
 * Shows a list of cities grouped by province, from which the user picks one. On create it either
 * parses a cached JSON city string or, when the cache is empty or the weather-change flag is set,
 * fetches city data on a background thread. Both paths fill cityInfoList and then post message 1
 * to the handler. The handler flattens the provinces into section items and installs a
 * pinned-header adapter on the list. Pause and resume are reported to MobclickAgent.
 */
package com.drabetro.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.model.CityInfo;
import com.drabetro.special.CitySectionListAdapter;
import com.drabetro.special.PinnedHeaderListView;
import com.drabetro.special.SectionListItem;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择城市
 */
public class DrabeTroChooseCity extends DrabeTroAbscractActivity implements OnClickListener{

	private PinnedHeaderListView  listView;
	private ArrayList<CityInfo> cityInfoList;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_choose_city;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    CloseMe.add(this);
	    TextView title_tv = (TextView)findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.ChangeCity));
		Button cancel_btn = (Button)findViewById(R.id.cancel_btn);
		cancel_btn.setBackgroundResource(R.drawable.rec_btn_status);
		Button send_btn = (Button)findViewById(R.id.send_btn);
		send_btn.setVisibility(View.GONE);
		cancel_btn.setOnClickListener(this);
		listView = (PinnedHeaderListView)findViewById(R.id.section_list_view);
	    // Cached city JSON; parsed below only when it is present and no change is flagged.
	    String allcity = Tool.fetchAllCity(this);
	    //获取城市信息
	    if(Tool.isStringDataNull(allcity) || Tool.fetchIsWeatherChange(this)){
	    	if(Tool.isInternet(this)){
	    		RequestCityTask requestTask = new RequestCityTask();
	    		requestTask.start();
	    	}else{
	    		 // Offline, nothing is requested, so the list gets no adapter.
	    		 Tool.ShowToast(this, getString(R.string.net_isnot_response));
	    	}
	    }else{
	    	try {
				JSONObject jsonObject = new JSONObject(allcity);
				cityInfoList = new ArrayList<CityInfo>();
			    // If "state" is false, cityInfoList stays empty but the message is still sent,
			    // giving an empty list.
			    boolean state = jsonObject.getBoolean("state");
			    if(state){
			    	JSONArray jarray = jsonObject.getJSONArray("data");
			    	
			    	int length = jarray.length();
			    	for(int i=0;i<length;i++){
			    		cityInfoList.add(new CityInfo(jarray.getJSONObject(i)));
			    	}
			    }
			    // Sent from the UI thread, the message is queued and handled only after onCreate
			    // returns.
			    Message msg = new Message();
			    msg.what = 1;
			    handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (DataInvalidException e) {
				e.printStackTrace();
			}
	    }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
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
	
	/**
	 * Runs off the UI thread and writes cityInfoList before posting, so the handler reads the new
	 * list; any exception is only printed and no message is sent.
	 */
	public class RequestCityTask extends Thread{
	
		@Override
		public void run() {
			try{
				cityInfoList = DrabeTro.getApi().requestCityData(DrabeTroChooseCity.this);
				Message msg = new Message();
			    msg.what = 1;
			    handler.sendMessage(msg);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Created during field initialisation on the UI thread, so handleMessage and the adapter setup
	 * run on the UI thread.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1:
				List<SectionListItem> exampleArray = new ArrayList<SectionListItem>();
				// Flattens provinces into one list, e.g. province A with 2 cities and B with 1
				// gives 3 items, each tagged with its province name for the section header.
				int theLength = cityInfoList.size();
				for(int i=0;i<theLength;i++){
					int len = cityInfoList.get(i).getCityList().size();
					for(int j=0;j<len;j++){
						exampleArray.add(new SectionListItem(cityInfoList.get(i).getCityList().get(j),cityInfoList.get(i).getProvinceName()));
					}
				}
				StandardArrayAdapter arrayAdapter = new StandardArrayAdapter(DrabeTroChooseCity.this, R.id.city_item,
						exampleArray);
				final CitySectionListAdapter sectionAdapter = new CitySectionListAdapter(
						getLayoutInflater(), arrayAdapter, DrabeTroChooseCity.this);
				
				listView.setAdapter(sectionAdapter);
				listView.setOnScrollListener(sectionAdapter);
				// The header is inflated against listView for layout parameters but not attached
				// to it.
				listView.setPinnedHeaderView(getLayoutInflater().inflate(
						R.layout.special_list_section, listView, false));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Plain ArrayAdapter that also exposes its backing item list through the public items field.
	 */
	public class StandardArrayAdapter extends ArrayAdapter<SectionListItem> {

		public final List<SectionListItem> items;

		public StandardArrayAdapter(final Context context, final int resource,
				final List<SectionListItem> items) {
			super(context, resource, items);
			this.items = items;
		}


	}
}
