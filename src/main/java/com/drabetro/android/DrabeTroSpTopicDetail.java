/*
 * Shows a special topic as a header image, a title and an expandable list whose groups are column
 * names and whose children are each column's news. onCreate wires the views and starts a worker
 * thread that records the content as read, then loads the topic either from an offline JSON file
 * or, when online, through RequestSpecialDetailTask. Both paths store the result in
 * specialNewsDetail and post message 1 to handler, which binds the title and image, fills the two
 * list fields, then posts message 0 to build the adapter. Codes 2 and 4 show no-data and
 * no-network toasts.
 */
package com.drabetro.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.adapter.ExpandableAdapter;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.db.OfflineDBHelper;
import com.drabetro.exception.DataInvalidException;
import com.drabetro.model.ImageInfo;
import com.drabetro.model.News;
import com.drabetro.model.NewsDealInfo;
import com.drabetro.model.OfflineDataInfo;
import com.drabetro.model.SpecialColumnNews;
import com.drabetro.model.SpecialNewsDetail;
import com.drabetro.special.SectionListItem;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrabeTroSpTopicDetail extends DrabeTroAbscractActivity implements View.OnClickListener {

	DrabeTro app;
	/**
	 * Zero means no id was given; the worker thread overwrites it from the "contentid" extra.
	 */
	int contentid = 0;
	List<SpecialColumnNews> mdata = new ArrayList<SpecialColumnNews>();
	/**
	 * Taken from the "offlilne" extra; false selects the network path.
	 */
	boolean offline = false;
	private TextView title_tv;
	private ExpandableListView elv;
	/**
	 * Parallel to childListData: index i here names a column and the same index there holds its
	 * news, and handler case 1 appends to both together.
	 */
	private ArrayList<String> groupListData = new ArrayList<String>();
	private ArrayList<ArrayList<News>> childListData = new ArrayList<ArrayList<News>>();
	private ImageView extendImage;
	/**
	 * Assigned on a worker thread before message 1 is posted, so handler case 1 reads it after it
	 * is set.
	 */
	private SpecialNewsDetail specialNewsDetail;
	private ExpandableAdapter viewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Runs before onCreateDefault because Android requires window features to be requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreateDefault(savedInstanceState);

		// Registers the activity with CloseMe; onDestroy removes it, so the two calls stay paired.
		CloseMe.add(DrabeTroSpTopicDetail.this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setBackgroundResource(R.drawable.rec_btn_status);
		Button send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setBackgroundResource(R.drawable.top_app_btn);
		cancel_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		send_btn.setVisibility(View.GONE);
		elv = (ExpandableListView) findViewById(R.id.expandableListView);

		// The header is added here, before handler case 0 calls setAdapter, so the list is built
		// with the header already in place.
		View view = LayoutInflater.from(this).inflate(R.layout.special_single_image, null);
		// 第一个image赋值为专栏头部image，如果第一个image为null则隐藏该imageview
		extendImage = (ImageView) view.findViewById(R.id.special_detail_header_image);
		extendImage.setScaleType(ImageView.ScaleType.FIT_XY);
		// Stays hidden until handler case 1 finds an image path.
		extendImage.setVisibility(View.GONE);
		elv.setGroupIndicator(null);
		elv.addHeaderView(view);

		new Thread(new Runnable() {

			public void run() {

				if (getIntent().getIntExtra("contentid", 0) != 0) {
					contentid = getIntent().getIntExtra("contentid", 0);
				}
				// Inserts a read record (isRead 1, dealSuccess 0) only if none exists for this id,
				// so reopening the topic adds no duplicate row.
				if (contentid != 0) {
					// 新建数据
					NewsDealInfo newsDealInfo = new NewsDealInfo();
					newsDealInfo.setContentid(contentid);
					newsDealInfo.setDealSuccess(0);
					newsDealInfo.setIsRead(1);
					// 数据库操作
					NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(DrabeTroSpTopicDetail.this);
					if (!newsDealDBHelper.Exist(contentid)) {
						newsDealDBHelper.SynchronyData2DB(newsDealInfo);
					}
					// 关闭数据库链接
					newsDealDBHelper.Close();
				} else {
					// Without an id this posts the no-data toast, yet the thread still goes on to
					// the offline or online branch.
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}

				if (getIntent().getBooleanExtra("offlilne", false)) {
					offline = getIntent().getBooleanExtra("offlilne", false);
				}
				// Loads the stored file path by id and parses it; a message is posted only when
				// "state" is true, and JSON or data errors are printed only.
				if (offline) {
					OfflineDBHelper dbHelper = new OfflineDBHelper(DrabeTroSpTopicDetail.this);
					OfflineDataInfo offlineDataInfo = dbHelper.GetFavEntity(contentid);
					dbHelper.Close();
					String jsonContent = Tool.readText(offlineDataInfo.getContentFilePath());

					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(jsonContent);
						Boolean isRightData = jsonObject.getBoolean("state");
						if (isRightData) {
							specialNewsDetail = new SpecialNewsDetail(jsonObject.getJSONObject("data"), offlineDataInfo);
							Message msg = new Message();
							// Same checks as RequestSpecialDetailTask: a null detail or an empty
							// column list gives 2, otherwise 1, and msg.obj carries no image here.
							if (Tool.isObjectDataNull(specialNewsDetail)) {
								msg.what = 2;
							} else {
								List<SpecialColumnNews> specialColumnNewsList = specialNewsDetail.getSpecialColumnNews();
								if (Tool.isObjectDataNull(specialColumnNewsList) || specialColumnNewsList.size() <= 0) {
									msg.what = 2;
								} else {
									msg.what = 1;
								}
							}
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (DataInvalidException e) {
						e.printStackTrace();
					}
				} else {
					// 网络类型
					if (Tool.isInternet(DrabeTroSpTopicDetail.this)) {
						RequestSpecialDetailTask requestSpecialDetailTask = new RequestSpecialDetailTask(contentid);
						requestSpecialDetailTask.start();
					} else {
						Message msg = new Message();
						msg.what = 4;
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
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
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_topics_detail;
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {
		private ImageInfo imageInfo;
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				// Case 0 builds the adapter from the two lists and expands every group.
				viewAdapter = new ExpandableAdapter(DrabeTroSpTopicDetail.this, groupListData, childListData);
				elv.setAdapter(viewAdapter);

				int groupCount = groupListData.size();
				if (groupCount > 0) {
					for (int i = 0; i < groupCount; i++) {
						elv.expandGroup(i);
					}
				}
				elv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

						// Returning true consumes the click, so the expanded groups cannot be
						// collapsed.
						v.setEnabled(false);
						return true;
					}
				});
				viewAdapter.notifyDataSetChanged();
				break;
			case 1:
				if (!Tool.isStringDataNull(specialNewsDetail.getTitle())) {
					title_tv.setText(specialNewsDetail.getTitle());
				}
				//先查找特殊的栏目中是否有image为空
				if(Tool.isStringDataNull(specialNewsDetail.getImage())){
					extendImage.setVisibility(View.GONE);
				}else{
					extendImage.setVisibility(View.VISIBLE);
					try {
						// Any path containing "http" uses the ImageInfo the task downloaded into
						// msg.obj; any other path is read as a local file.
						if(specialNewsDetail.getImage().contains("http")){
							//网络图片（已在后台线程下载）
							imageInfo = (ImageInfo) message.obj;
						}else{
							//本地图片
							imageInfo = new ImageInfo();
							imageInfo.setLocalPath(specialNewsDetail.getImage());
						}
						Bitmap bt;
						try {
							BitmapFactory.Options options=new BitmapFactory.Options();   
							// A sample size of 2 halves width and height, so an 800x600 file
							// decodes to 400x300, a quarter of the pixels.
							options.inSampleSize = 2; //值必须是2的指数倍
							bt = BitmapFactory.decodeFile(imageInfo.getLocalPath(),options);
							extendImage.setImageBitmap(bt);
						} catch (Exception e) {
							// A decode that throws hides the header instead of leaving an empty
							// frame.
							extendImage.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				List<SpecialColumnNews> dateList = specialNewsDetail.getSpecialColumnNews();
				int columnCount = dateList.size();
				// Appends each column's catname and news in list order, keeping both lists the
				// same length.
				for (int i = 0; i < columnCount; i++) {
					groupListData.add(dateList.get(i).getCatname());
					childListData.add(dateList.get(i).getNews());
				}
				// Adapter binding happens in a later pass through message 0; empty lists post the
				// no-data toast instead.
				if (groupListData.size() > 0 && childListData.size() > 0) {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
				break;
			case 2:	//无数据
				Tool.ShowToast(DrabeTroSpTopicDetail.this, getString(R.string.wrong_data_null));
				break;
			case 4:
				Tool.ShowToast(DrabeTroSpTopicDetail.this, getString(R.string.net_isnot_response));
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Worker thread that fetches the topic through the API; the no-argument constructor leaves
	 * contentid at 0.
	 */
	public class RequestSpecialDetailTask extends Thread {
		int contentid;

		public RequestSpecialDetailTask() {
		};

		public RequestSpecialDetailTask(int contentid) {
			this.contentid = contentid;
		}

		@Override
		public void run() {
			try {
				Message msg = new Message();
				// Any exception from here on is printed and no message is posted, so the screen
				// stays empty.
				specialNewsDetail = DrabeTro.getApi().requestSpecialContentList(contentid);
				if (Tool.isObjectDataNull(specialNewsDetail)) {
					msg.what = 2;
				} else {
					List<SpecialColumnNews> specialColumnNewsList = specialNewsDetail.getSpecialColumnNews();
					if (Tool.isObjectDataNull(specialColumnNewsList) || specialColumnNewsList.size() <= 0) {
						msg.what = 2;
					} else {
						msg.what = 1;
						// The network header image is downloaded here to keep network I/O off the
						// main thread; if the download fails, obj stays null.
						if (!Tool.isStringDataNull(specialNewsDetail.getImage()) && specialNewsDetail.getImage().contains("http")) {
							try {
								msg.obj = ImageUtil.getImageInfoFromNet(specialNewsDetail.getImage()); // 头部网络图片在后台线程下载
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * ArrayAdapter over SectionListItem that also exposes the list it was built with through
     * items.
     */
    public class StandardArrayAdapter extends ArrayAdapter<SectionListItem> {

        public final List<SectionListItem> items;

        public StandardArrayAdapter(Context context, int textViewResourceId, List<SectionListItem> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

    }
	/**
	 * Unregisters from CloseMe, matching the add in onCreate.
	 */
	@Override
	protected void onDestroy() {
		CloseMe.remove(DrabeTroSpTopicDetail.this);
		System.gc();
		super.onDestroy();
	}
}
