/*
 * Shows a weather panel and a grid of app shortcuts. Both come from local caches first and fall
 * back to network requests on worker threads. Worker threads touch no views. They write the shared
 * fields weather_Info and appsModelList, then post a code to the handler, which runs on the thread
 * that built the activity. Code 1 draws weather, 2 rebuilds the grid, 3 fetches weather for the
 * stored city and 4 shows a no-network toast. onStart reads cached weather and then always runs
 * requestApp, onResume refetches weather after ten minutes, and a city picked in
 * DrabeTroChooseCity triggers a fetch for that city.
 */
package com.drabetro.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.exception.ListAreEmptyException;
import com.drabetro.group.WaterPullActivity;
import com.drabetro.model.AppsModel;
import com.drabetro.model.CityInfo;
import com.drabetro.model.SplashData;
import com.drabetro.model.Weather_Info;
import com.drabetro.special.CitySectionListAdapter;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrabeTroHomeRightFragmentActivity extends DrabeTroAbscractActivity
												implements View.OnClickListener
{
	/**
	 * Shared between worker threads and the handler: RequestAppsTask replaces it directly before
	 * posting message 2 without an object, while requestApp sends its own list in msg.obj for case
	 * 2 to swap in.
	 */
	private ArrayList<AppsModel> appsModelList = new ArrayList<AppsModel>();
	
	private GridView app_square_gridview;
	private GridAdapter appsAdapter;
	
	private Weather_Info weather_Info;
	/**
	 * Filled only by case 1 of the handler from weather_Info; the four groups show the entries
	 * numbered 1 to 4 in Weather_Info, starting with today.
	 */
	private TextView topCity,topday,topday_nongli,
			today_centigrate,today_weather_dec,
			second_day,second_centigrate,second_weather_dec,
				third_day,third_centigrate,third_weather_dec,
					forth_day,forth_centigrate,forth_weather_dec,last_refresh_time;
	
	/**
	 * Set by the onStart worker: true leads to message 3 (fetch from network), false to message 1
	 * (draw the cached weather). If the cached state is true but the built object tests null, the
	 * flag keeps its earlier value.
	 */
	boolean needRequest=false;
	
	private ImageView weather_image;

	private Button change_city;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Only looked up here; it gets an adapter later, when message 2 reaches the handler.
		app_square_gridview = (GridView) findViewById(R.id.app_square_gridview);
		
		intiBtns();
	
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Reading and parsing the cached weather runs off the UI thread; the result reaches the
		// views only through a message to the handler.
		new Thread(new Runnable() {
	            @Override
	            public void run()
	            {
	            	try
	            	{
	            		String result = Tool.fetchWeatherInfo(DrabeTroHomeRightFragmentActivity.this);
	            		if(!Tool.isStringDataNull(result))
	            		{
	            			
	            			JSONObject jsonObject = new JSONObject(result);
	                         if (jsonObject.getBoolean("state"))
	                         {
	                        	 
	                        	  JSONObject objData = jsonObject.getJSONObject("data");
	                        	  
	                        	  weather_Info = new Weather_Info(objData);
	                        	  if(!Tool.isObjectDataNull(weather_Info))
	                        	  {
	                        		  needRequest = false;
	                        	  }
	                         }else
	                         {
	                        	 needRequest = true;
	                         }
	            		}else{
	            			needRequest = true;
	            		}
	            		
	            		// Example: an empty cache string or a cached "state" of false sets the
	            		// flag, so message 3 asks the server; a good cache sends message 1 and is
	            		// drawn without any request.
	            		if(needRequest)
	            		{
	            			setHandlerWhat(3);
	            		}else
	            		{
	            			setHandlerWhat(1);
	            		}
	            		
	            	}catch(Exception e)
	            	{
	            		// Any failure, such as malformed cached JSON or a missing "data" key, also
	            		// falls back to a network fetch.
	            		setHandlerWhat(3);
	            	}finally
	            	{
	            		// Placed in finally so the app grid loads whether the weather cache
	            		// succeeded, failed or threw.
	            		requestApp();
	            	}
	            }
	        }).start();

	}
	
	private void intiBtns()
	{
		TextView title_tv = (TextView)findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.appGround));
		Button cancel_btn  = (Button) findViewById(R.id.cancel_btn);
		Button send_btn = (Button) findViewById(R.id.send_btn);
		// The send button is hidden yet still gets the click listener and a back label; in onClick
		// it finishes the activity just as cancel does.
		send_btn.setVisibility(View.GONE);
		 cancel_btn.setOnClickListener(this);
		 send_btn.setOnClickListener(this);
		 send_btn.setBackgroundResource(R.drawable.btn_blue_status);
		 send_btn.setText(getString(R.string.back));
		
		 RelativeLayout weatherInfoLayout = (RelativeLayout) findViewById(R.id.weather_info_layout);
		

		
		// All weather views are looked up inside weather_info_layout, not the whole window.
		topCity = (TextView) weatherInfoLayout.findViewById(R.id.topCity);
		topday = (TextView) weatherInfoLayout.findViewById(R.id.topday);
		topday_nongli = (TextView) weatherInfoLayout.findViewById(R.id.topday_nongli);
	    weather_image = (ImageView) weatherInfoLayout.findViewById(R.id.weather_image);
		
		today_centigrate = (TextView) weatherInfoLayout.findViewById(R.id.today_centigrate);
		today_weather_dec = (TextView) weatherInfoLayout.findViewById(R.id.today_weather_dec);
		
		second_day = (TextView) weatherInfoLayout.findViewById(R.id.second_day);
		second_centigrate = (TextView) weatherInfoLayout.findViewById(R.id.second_centigrate);
		second_weather_dec = (TextView) weatherInfoLayout.findViewById(R.id.second_weather_dec);
		
		third_day = (TextView) weatherInfoLayout.findViewById(R.id.third_day);
		third_centigrate = (TextView) weatherInfoLayout.findViewById(R.id.third_centigrate);
		third_weather_dec = (TextView) weatherInfoLayout.findViewById(R.id.third_weather_dec);
		
		forth_day = (TextView) weatherInfoLayout.findViewById(R.id.forth_day);
		forth_centigrate = (TextView) weatherInfoLayout.findViewById(R.id.forth_centigrate);
		forth_weather_dec = (TextView) weatherInfoLayout.findViewById(R.id.forth_weather_dec);
		
		change_city = (Button) weatherInfoLayout.findViewById(R.id.change_city);
		change_city.setOnClickListener(this);
		
		last_refresh_time = (TextView) weatherInfoLayout.findViewById(R.id.last_refresh_time);
		
	}

	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		 case R.id.change_city:{

	        	Intent intent = new Intent();
	    		intent.setClass(DrabeTroHomeRightFragmentActivity.this, DrabeTroChooseCity.class);
	    		// The request code 1 is not checked in onActivityResult; only the result code
	    		// decides what happens.
	    		startActivityForResult(intent,1);
	              
	        	break;
	        }
		 case R.id.cancel_btn:
		 {
			this.finish();
			 break;
		}
		 case R.id.send_btn:
		 {
			 
			 finish();
			 break;
		 }
		}
	}

	@Override
	protected int getLayoutId()
	{
		// Layout resource handed to the base class; every findViewById in this class expects the
		// ids in rightview_layout.
		return R.layout.rightview_layout;
	}
	
	@Override
	public void onResume()
	{ super.onResume();
		
		CityInfo.City city = Tool.fetchCity(DrabeTroHomeRightFragmentActivity.this);
		
		//判断上次刷新时间超出10分钟没
		long lastRefreshTime = Tool.fetchWeatherRefreshTime(DrabeTroHomeRightFragmentActivity.this);
		
			// Minutes are whole numbers from integer division: 9 min 59 s gives 9 and skips the
			// fetch, 600000 ms gives 10 and fetches. A stored time of 0, meaning none saved,
			// always fetches.
			if((((System.currentTimeMillis()-lastRefreshTime)/1000)/60)<10&&lastRefreshTime!=0){
				System.out.println("没到十分钟");
			}else{
				RequestWeatherTask task = new RequestWeatherTask(city.getWeatherid(),city.getName());
				task.start();
			}
			
		
		
	}
	
	 @Override  
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        switch (resultCode) {  
	        case CitySectionListAdapter.RESULT_CITY_CHOSEN:  
	            // Both extras must be non-empty; otherwise the result is ignored and the weather
	            // already shown stays.
	            if(!Tool.isStringDataNull(data.getStringExtra("cityName"))&&!Tool.isStringDataNull(data.getStringExtra("cityWeatherid"))){
	            	String weatherid = data.getStringExtra("cityWeatherid");
	            	String cityname = data.getStringExtra("cityName");
					RequestWeatherTask task = new RequestWeatherTask(weatherid, cityname);
					task.start();
	            }
	            break;  
	        default:  
	            break;  
	        }  
	        super.onActivityResult(requestCode, resultCode, data);  
	    }

	/**
	 * Adapter over the list passed at construction. The handler builds a new one for each list
	 * instead of changing this one's list.
	 */
	private class GridAdapter extends BaseAdapter
	{
		private ArrayList<AppsModel> appsModelList;
		public GridAdapter(ArrayList<AppsModel> appsModelList)
		{
				this.appsModelList = appsModelList;
		}

		@Override
		public int getCount()
		{
			return appsModelList.size();
		}

		@Override
		public AppsModel getItem(int position)
		{
			return appsModelList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final int pos=position;
			final AppsModel appsModel = appsModelList.get(pos);
			AppItem appItem;
			// A recycled cell keeps its AppItem in the view tag, so findViewById runs only when a
			// cell is first inflated.
			if(convertView==null)
			{
				convertView = LayoutInflater.from(DrabeTroHomeRightFragmentActivity.this).inflate(R.layout.rightfrag_app_item, null);
				   
				        appItem = new AppItem();
				        appItem.mAppIcon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
				 		appItem.mAppName = (TextView) convertView.findViewById(R.id.tvAppName);
				 		convertView.setTag(appItem);
			}else
			{
				appItem = (AppItem)convertView.getTag();
			}

			appItem.mAppName.setText(appsModel.getName());
			appItem.mAppIcon.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
			try
			{
					 
					    // A local copy of the icon at getLocalImagePath is used first; otherwise
					    // LoadImage downloads the icon or reads getIconurl as a file path.
					    File file = new File(appsModel.getLocalImagePath());
					    
						if(file.exists())
						{

									Bitmap bt =ImageUtil.compressPicToBitmap(file);
									appItem.mAppIcon.setImageBitmap(bt);
	
						}else
						{
							LoadImage(appItem.mAppIcon, appsModel);	
						}
				
			}catch(Exception e)
			{
				// Any exception while loading shows the bundled default icon; for example a null
				// local path makes the File constructor throw and lands here.
				Bitmap bitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.app_default_btn));// 这里的R就是当前APP下的对象
		    
				appItem.mAppIcon.setImageBitmap(bitmap);
			}
			// A new listener is set on every bind, so a recycled cell always opens the entry for
			// its current position.
			appItem.mAppIcon .setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					
					Intent intent = new Intent();
					intent.putExtra("isTab", false);
					// The url field holds an internal "app:" key that selects the screen to open;
					// every intent carries isTab set to false.
					if ("app:baoliao".equals(appsModel.getUrl())) 
					{
						intent.setClass(DrabeTroHomeRightFragmentActivity.this, DrabeTroBaoLiao.class);
						startActivity(intent);
					}else if("app:picture".equals(appsModel.getUrl()))
					{
						intent.setClass(DrabeTroHomeRightFragmentActivity.this, WaterPullActivity.class);
						startActivity(intent);
					}else if ("app:special".equals(appsModel.getUrl())) 
					{
						intent.setClass(DrabeTroHomeRightFragmentActivity.this, DrabeTroSpTopic.class);
						startActivity(intent);
					}else if ("app:video".equals(appsModel.getUrl())) 
					{
						intent.setClass(DrabeTroHomeRightFragmentActivity.this, DrabeTroVideos.class);
						startActivity(intent);
					}else if ("app:qrcode".equals(appsModel.getUrl())) 
					{
						// The scanner opens only when Tool reports camera hardware; otherwise a
						// toast explains why nothing opened.
						if(Tool.checkCameraHardware(DrabeTroHomeRightFragmentActivity.this)){
							intent.setClass(DrabeTroHomeRightFragmentActivity.this, DrabeTroCaptureActivityPortrait.class);
							startActivity(intent);
						}else{
							Tool.ShowToast(DrabeTroHomeRightFragmentActivity.this,getString(R.string.msg_check_camera));
						}
						
					}else if ("app:vote".equals(appsModel.getUrl())) 
					{
						// Votes and surveys share one screen: isVote 1 opens it for votes, and the
						// survey branch below passes 0.
						intent.putExtra("isVote", 1);
						intent.setClass(DrabeTroHomeRightFragmentActivity.this,DrabeTroVoteAndSurveys.class);
						startActivity(intent);
					}else if ("app:activity".equals(appsModel.getUrl())) 
					{
						intent.setClass(DrabeTroHomeRightFragmentActivity.this, DrabeTroActions.class);
						startActivity(intent);
					}else if ("app:survey".equals(appsModel.getUrl())) 
					{
						intent.putExtra("isVote", 0);
						intent.setClass(DrabeTroHomeRightFragmentActivity.this,DrabeTroVoteAndSurveys.class);
						startActivity(intent);
					}else if ("app:weibo".equals(appsModel.getUrl())) 
					{
						SplashData lastSplashData = Tool.fetchSplashData(DrabeTroHomeRightFragmentActivity.this);
						// Weibo opens only when the cached splash data has weiboEnabled equal to 1
						// and a non-empty platform; otherwise a dialog says it cannot be used.
						if(lastSplashData.getWeiboEnabled()==1&&!Tool.isStringDataNull(lastSplashData.getWeiboPlatform()))
						{
							intent.setClass(DrabeTroHomeRightFragmentActivity.this, DrabeTroWeibo.class);
							startActivity(intent);
						}else
						{
							
							Tool.showSureDialog(DrabeTroHomeRightFragmentActivity.this, getString(R.string.WenXinTip), getString(R.string.WeiboNotCanUse));
						}
						
					}else
					{
						
						// Any url without a matching key, including a plain web address, only
						// shows a not-available dialog.
						Tool.showSureDialog(DrabeTroHomeRightFragmentActivity.this, getString(R.string.WenXinTip), getString(R.string.NotCanUse));
						
					}
					
				}
			});
		    
			return convertView;
		}
		
		
		/**
		 * Holder for one grid cell's views, stored in the cell's tag.
		 */
		class AppItem
		{
			ImageView mAppIcon;
			 TextView mAppName;
		}
		
	}

	public void LoadImage(ImageView imageView,AppsModel appsModel) {

		// An icon url containing "http" goes to DownLoadUtil when online. Offline, or for any
		// other string, the url is tried as a file path, and if no such file exists the view keeps
		// whatever image it already had.
		if (appsModel.getIconurl().contains("http") && Tool.isInternet(this)) {
			DownLoadUtil.addDrabeTroItemHeader(this, appsModel, imageView,this);
		}else{

			File file = new File(appsModel.getIconurl());

			if (file.exists()) {

				Bitmap bt = ImageUtil.compressPicToBitmap(file);
				imageView.setImageBitmap(bt);

			} 
		}

	}
	/**
	 * Created with no Looper argument, so messages run on the thread that built the activity. Only
	 * here are views changed and grid adapters set.
	 */
	private Handler handler = new Handler()
	{
		
		
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
				{
					if(weather_Info!=null)
					{
						
						try {
							String urlstr=null;
						
						// Example: getImages1 returning "2" loads the asset "ct_2.png".
						urlstr="ct_"+weather_Info.getImages1()+".png";

					    Drawable drawable = Drawable.createFromStream(getResources().getAssets().open(urlstr),urlstr);
					    
						weather_image.setBackgroundDrawable(drawable);
						
						
						} catch (Exception e) {
							// A missing or unreadable asset only skips the icon; the text fields
							// below are still filled.
							e.printStackTrace();
						}
						
						topCity.setText(weather_Info.getCity());
						topday.setText(weather_Info.getWeek1());
						topday_nongli.setText(weather_Info.getData_y());
						today_centigrate.setText(weather_Info.getTemp1());
						today_weather_dec.setText(weather_Info.getWeather1());
						
						second_day.setText(weather_Info.getWeek2());
						second_centigrate.setText(weather_Info.getTemp2());
						second_weather_dec.setText(weather_Info.getWeather2());
						
						third_day.setText(weather_Info.getWeek3());
						third_centigrate.setText(weather_Info.getTemp3());
						third_weather_dec.setText(weather_Info.getWeather3());
						
						forth_day.setText(weather_Info.getWeek4());
						forth_centigrate.setText(weather_Info.getTemp4());
						forth_weather_dec.setText(weather_Info.getWeather4());
						
						last_refresh_time.setText(getString(R.string.UpdataTime)+weather_Info.getRefreshTime());
						
					}
					break;
				}
				case 2:
				{
					// A message from requestApp carries the parsed cache in obj; the one from
					// RequestAppsTask has none because that task already replaced the field.
					if(msg.obj!=null)
					{
						//缓存的应用列表在UI线程替换
						appsModelList = (ArrayList<AppsModel>) msg.obj;
					}
					// A fresh adapter is built for the list now in the field and set on the grid.
					appsAdapter = new GridAdapter(appsModelList);
					app_square_gridview.setAdapter(appsAdapter);
					appsAdapter.notifyDataSetChanged();
					break;
				}
				case 3:
				{
					//向服务器发送请求
					CityInfo.City city = Tool.fetchCity(DrabeTroHomeRightFragmentActivity.this);
					// Offline, this becomes message 4, so the user sees the no-network toast
					// instead of a fetch.
					if(Tool.isInternet(DrabeTroHomeRightFragmentActivity.this))
					{
						RequestWeatherTask task = new RequestWeatherTask(city.getWeatherid(),city.getName());
						task.start();
					}else
					{
						Message msg1 = new Message();
						msg1.what = 4;
						handler.sendMessage(msg1);
					}
					break;
				}
				case 4:
				{
					Tool.ShowToast(DrabeTroHomeRightFragmentActivity.this,getString(R.string.net_isnot_response));
					break;
				}
				
			}
				
		}
	};
	
	   /**
	    * Starts RequestAppsTask when online, or posts message 4 otherwise. Called from
	    * requestApp's worker thread whenever the cached app list cannot be used.
	    */
	   public void request()
		{
			if(Tool.isInternet(DrabeTroHomeRightFragmentActivity.this))
			{
				RequestAppsTask requestTask = new RequestAppsTask();
				requestTask.start();
			}else
			{
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		}
	   /**
	    * Posts an empty message with the given code; the handler acts on codes 1 to 4 and ignores
	    * any other.
	    */
	   public void setHandlerWhat(int num)
	   {
		   Message msg = new Message();
		   msg.what = num;
		   handler.sendMessage(msg);
	   }
	   
	 //发请求去拿应用的数据
		public class RequestAppsTask extends Thread
		{
			/**
			 * Writes appsModelList on this worker thread, then posts message 2 without obj so the
			 * handler builds the grid from the field. An empty result posts nothing and failures
			 * are only logged.
			 */
			@Override
			public void run()
			{
				
				try
				{
					 
					appsModelList = DrabeTro.getApi().requestAppModelArray(DrabeTroHomeRightFragmentActivity.this);
			         if(appsModelList.size()>0&&!Tool.isObjectDataNull(appsModelList))
			         {
				        	Message msg = new Message();
				        	msg.what=2;
				        	handler.sendMessage(msg);
			         }
				
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
			
		}
	   /**
	    * Tries the cached app list on a worker thread and falls back to request() when the cache
	    * cannot be used. It is run once for each onStart, from the finally block there.
	    */
	   private void requestApp()
	   {

	        new Thread(new Runnable() {
	            @Override
	            public void run()
	            {
	            	String appAll = Tool.fetchAllApp(DrabeTroHomeRightFragmentActivity.this);
                   // The cache is used only when SplashActivity reports the square version
                   // unchanged; otherwise the list is fetched again.
                   if (SplashActivity.isSquareVersionSame())
                   {
                   	if(!Tool.isStringDataNull(appAll))
    				    {
                   		
                   		 		try
    				       	     { 
    				       		    
    				       		    JSONObject jsonObject = new JSONObject(appAll);
    				                // With a cached "state" of false nothing is posted and no
    				                // request is made, so the grid keeps its current content.
    				                if (jsonObject.getBoolean("state"))
    				                {
    				               	   JSONArray BigArray = jsonObject.getJSONArray("data");
    				               	  
    				               	   int length = BigArray.length();
    				               	   // An empty "data" array throws ListAreEmptyException, and
    				               	   // the catch below turns it into a network request, as with
    				               	   // parse errors.
    				               	   if(length==0){
    				               		   throw new ListAreEmptyException();
    				             	   	}
    				               	   // A local list, separate from the field, so the shared
    				               	   // field changes only when case 2 runs on the handler
    				               	   // thread.
    				               	   ArrayList<AppsModel> appsModelList = new ArrayList<AppsModel>();
    				               	   if(length!=0)
    				               	   {
    				               		   appsModelList.clear();
    				               		   for(int i=0;i<length;i++)
        					               	   {
        					               		   appsModelList.add(new AppsModel(BigArray.getJSONObject(i)));
        					               	   }
    				               	   }
   	               			  
    				               	  if(appsModelList.size()>0&&!Tool.isObjectDataNull(appsModelList))
    					              {
    						            	Message msg = new Message();
    						            	msg.what=2;
    						            	msg.obj=appsModelList;
    						            	handler.sendMessage(msg);
    					              }
    				               	   
    				                 }
    				   			}catch(Exception e)
    				   			{
    				   				
    				   				request();
    				   			}
    				          
    				   			
         				   }else
 			               {
 			            	  request();
 			               }
                   	
                   }else
                   {
                	   request();
                   }
               			   
	            }
	        }).start();
	

	   }
	   
	 //发请求去拿当前城市的天气数据
		public class RequestWeatherTask extends Thread
		{
            /**
             * City the task asks weather for; the no-argument constructor leaves both null.
             */
            String weatherid;
            String cityname;
            
            public RequestWeatherTask (){}
            
            public RequestWeatherTask (String weatherid,String cityname){
             this.weatherid=weatherid;
             this.cityname=cityname;
            }
            
			@Override
			public void run()
			{
				
				try
				{
					if (Tool.isInternet(DrabeTroHomeRightFragmentActivity.this))
					{
						// weather_Info is written here on the worker thread and read by case 1
						// once message 1 is delivered.
						weather_Info = DrabeTro.getApi().requestWeatherData(DrabeTroHomeRightFragmentActivity.this,weatherid,cityname);
					
						if(!Tool.isObjectDataNull(weather_Info))
						{
							Message msg = new Message();
							msg.what=1;
							handler.sendMessage(msg);
						}

					} else
					{
						Message msg = new Message();
						msg.what=4;
						handler.sendMessage(msg);

					}
				}catch(Exception e)
				{
					
					// Failures are only logged and no message is sent, so the weather already on
					// screen stays.
					e.printStackTrace();
				}
				
			}
			
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			// Menu and back both close the screen and consume the key by returning true; every
			// other key goes to the default handling.
			if(keyCode == KeyEvent.KEYCODE_MENU)
			{
				finish();
			}else if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				finish();
			}else
			{
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}

		
}
