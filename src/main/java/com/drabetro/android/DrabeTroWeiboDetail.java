/*
 * Shows one microblog post, chosen by the "id" intent extra, and lists its comments under it. The
 * post itself sits in a list header. onCreate wires the views and starts RequestWeiBoDetailTask on
 * a worker thread. That thread posts message 1 to the handler, which fills the header (avatar,
 * highlighted text, video thumbnail, image grid, reposted source) and then starts
 * RequestWeiboCommentsListTask. Comment pages come back as handler messages: 2 replaces the list,
 * 3 appends to it, 6 hides the spinner and 4 shows a no-network toast. onResume and
 * pull-to-refresh ask the adapter for newer or older pages, passing the shared
 * cmsWeiboCommentData, and the worker threads write cmsWeibo, cmsWeiboCommentData and
 * cmsWeiboCommentList while the UI thread reads them.
 */
package com.drabetro.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.adapter.WeiboCommentListAdapter;
import com.drabetro.adapter.WeiboGridViewAdapter;
import com.drabetro.model.CmsWeibo;
import com.drabetro.model.CmsWeiboComment;
import com.drabetro.model.CmsWeiboCommentData;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.SplashData;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;
import com.drabetro.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DrabeTroWeiboDetail extends DrabeTroAbscractActivity implements
		OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	
	/**
	 * The list the comment adapter shows. Message 2 replaces it with a new adapter, message 3
	 * appends to it in place, and RequestWeiboCommentsListTask reassigns it from its own thread.
	 */
	List<CmsWeiboComment> cmsWeiboCommentList ;
	/**
	 * Most recent comment page received, passed to the adapter's refreshHeader/refreshFooter. It
	 * is replaced only by a page holding at least one comment and stays null until the first
	 * comment request succeeds.
	 */
	CmsWeiboCommentData cmsWeiboCommentData = null;
	private String lastid = "";
	private String lasttime = "";
	PullToRefreshView mPullToRefreshView;
	WeiboCommentListAdapter weiboCommentListAdapter;
	private TextView title_tv;
	private ListView weiboComents_listview;

	private ProgressBar loading_progressBar;
	private ImageView reload_imageView;
	
	/**
	 * Follower and following counts come only from the intent; a missing or zero extra leaves 0.
	 */
	private int Followers=0;
	private int Following=0;

	private ImageView weibo_header_flag;
	private ImageView weibo_header_image;
	private TextView username_tv;
	private TextView user_audience_tv;
	private TextView user_listen_tv;

	private TextView weibo_content, weibo_from, weibo_report_count,
			weibo_comment_count;

	private ImageView vedio_show;
	private RelativeLayout vedio_show_layout;

	private LinearLayout weibo_report_content_layout;
	private TextView weibo_report_content;
	private ImageView weibo_report_vedio_show;
	private RelativeLayout weibo_report_vedio_show_layout;
	private TextView weibo_report__from, weibo_report__report_count,
			weibo_report__comment_count;

	private GridView gridview, weibo_report_gridview;

	/**
	 * The post on screen, null until RequestWeiBoDetailTask returns one; onClick checks it before
	 * reading its id.
	 */
	CmsWeibo cmsWeibo;
	/**
	 * Stays empty when the intent has no usable "id", in which case no detail request is made.
	 */
	private String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before onCreateDefault because a window feature must be requested before a
		// content view is installed, and the findViewById calls that follow rely on the layout
		// being set by then.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreateDefault(savedInstanceState);
		// Registered here and removed again in onDestroy.
		CloseMe.add(this);
		cmsWeibo = null;

		Button weibo_transmit_btn = (Button) findViewById(R.id.weibo_transmit_btn);
		weibo_transmit_btn.setOnClickListener(this);
		Button weibo_comment_btn = (Button) findViewById(R.id.weibo_comment_btn);
		weibo_comment_btn.setOnClickListener(this);
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);

		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.officWeibo));

		weiboComents_listview = (ListView) findViewById(R.id.weibos_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);

		loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		// Spinner and reload button start hidden; the spinner is shown only while the first
		// comment page loads, and the reload button retries the detail request.
		loading_progressBar.setVisibility(View.GONE);

		reload_imageView = (ImageView) findViewById(R.id.reload_imageView);
		reload_imageView.setVisibility(View.GONE);
		reload_imageView.setOnClickListener(this);
		
		LayoutInflater inflater = LayoutInflater.from(DrabeTroWeiboDetail.this);
		// The post is drawn in a list header so it scrolls with the comments; it is added here,
		// before any adapter is set on the list in message 1.
		View  headerView  = inflater.inflate(R.layout.weibo_detail_header_view, null);
		headerView.setClickable(false);
		weiboComents_listview.addHeaderView(headerView);
		weibo_header_image = (ImageView) headerView.findViewById(R.id.weibo_header_image);
		weibo_header_flag = (ImageView) headerView.findViewById(R.id.weibo_header_flag);
		username_tv = (TextView) headerView.findViewById(R.id.username_tv);
		user_audience_tv = (TextView) headerView.findViewById(R.id.user_audience_tv);
		user_listen_tv = (TextView) headerView.findViewById(R.id.user_listen_tv);
		weibo_content = (TextView) headerView.findViewById(R.id.weibo_content);
		weibo_from = (TextView) headerView.findViewById(R.id.weibo_from);
		weibo_report_count = (TextView) headerView.findViewById(R.id.weibo_report_count);
		weibo_comment_count = (TextView) headerView.findViewById(R.id.weibo_comment_count);
		gridview = (GridView) headerView.findViewById(R.id.gridview);
		vedio_show = (ImageView) headerView.findViewById(R.id.vedio_show);
		vedio_show_layout = (RelativeLayout) headerView.findViewById(R.id.vedio_show_layout);
		weibo_report_content_layout = (LinearLayout) headerView.findViewById(R.id.weibo_report_content_layout);
		weibo_report_content = (TextView) headerView.findViewById(R.id.weibo_report_content);
		weibo_report_vedio_show_layout = (RelativeLayout) headerView.findViewById(R.id.weibo_report_vedio_show_layout);
		weibo_report_vedio_show = (ImageView) headerView.findViewById(R.id.weibo_report_vedio_show);
		weibo_report_gridview = (GridView) headerView.findViewById(R.id.weibo_report_gridview);
		weibo_report__from = (TextView) headerView.findViewById(R.id.weibo_report__from);
		weibo_report__comment_count = (TextView) headerView.findViewById(R.id.weibo_report__comment_count);
		weibo_report__report_count = (TextView) headerView.findViewById(R.id.weibo_report__report_count);
	
		  
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        
		cmsWeiboCommentList = new ArrayList<CmsWeiboComment>();
		
        // The id is overwritten only by a non-empty extra, so a blank one keeps the empty default.
        if (!Tool.isStringDataNull(getIntent().getStringExtra("id"))) {
			id = getIntent().getStringExtra("id");
		}
        
        
        if (getIntent().getIntExtra("Followers", 0) != 0) {
        	Followers = getIntent().getIntExtra("Followers", 0);
		}
        if (getIntent().getIntExtra("Following", 0) != 0) {
        	Following = getIntent().getIntExtra("Following", 0);
		}

		// Both network and an id are required; either missing sends message 4, so a blank id with
		// network also shows the no-network toast.
		if (Tool.isInternet(DrabeTroWeiboDetail.this) && !Tool.isStringDataNull(id))
        {
        	RequestWeiBoDetailTask requestTask = new RequestWeiBoDetailTask();
        	requestTask.start();
        }
        else
        {
        	Message msg = new Message();
        	msg.what = 4;
        	handler.sendMessage(msg);
        }
	}
	

	/**
	 * Runs on its own thread and stores the result in cmsWeibo before posting, so the handler
	 * reads the field rather than the message. A null post posts 6; an exception posts nothing.
	 */
	public class RequestWeiBoDetailTask extends Thread{
		public void run(){
			try {
				cmsWeibo = DrabeTro.getApi().requestWeiboDataDetail(id);
				Message msg = new Message();
				if (!Tool.isObjectDataNull(cmsWeibo)) {
					msg.what = 1;

				}else{
					msg.what = 6;
				}
				handler.sendMessage(msg);

			} catch (Exception dataNull) {
				dataNull.printStackTrace();
			}
		}
	}
	
	/**
	 * Fetches the first comment page with two empty string arguments. It stores the page and its
	 * comment array in the fields and posts 2 with no obj, so case 2 uses the field set here. A
	 * null page, an empty array or an exception all post 6, which only hides the spinner.
	 */
	public class RequestWeiboCommentsListTask extends Thread{
		public void run(){
			try {
				cmsWeiboCommentData = DrabeTro.getApi().requestCmsWeiboCommentData(id,"","");
				Message msg = new Message();
				if (Tool.isObjectDataNull(cmsWeiboCommentData)) {
					msg.what = 6;
				}else{
					cmsWeiboCommentList = cmsWeiboCommentData.getCmsWeiboCommentArray();
					if (cmsWeiboCommentList.size()>0) {
						msg.what = 2;
					}else{
						msg.what = 6;
					}
				}
				handler.sendMessage(msg);
			} catch (Exception dataNull) {
				dataNull.printStackTrace();
				handler.sendEmptyMessage(6);
			}
		}
	}
	

	

	/**
	 * Created while the activity is constructed on the main thread, so every message runs on the
	 * UI thread. A message whose what is still 0, as the refresh threads send when nothing new
	 * arrives, matches no case and is ignored.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// The avatar is loaded from the cached local file when one exists; any
					// exception here, such as a null path, falls back to LoadImage.
					File file = new File(cmsWeibo.getUser()
							.getLocalHeaderPath());
					if (file.exists()) {
						Bitmap bt = ImageUtil.compressPicToBitmap(file);
						weibo_header_image.setImageBitmap(bt);
					} else {
						LoadImage(weibo_header_image, cmsWeibo.getUser(),
								cmsWeibo.getUser().getPhoto());
					}
				} catch (Exception e) {
					LoadImage(weibo_header_image, cmsWeibo.getUser(),
							cmsWeibo.getUser().getPhoto());
				}

				username_tv.setText(cmsWeibo.getUser().getNickname());
				user_audience_tv.setText(Followers+"听众");
				user_listen_tv.setText(Following+"收听");
				// An isvip of 1 shows the badge; any other value clears the flag's background.
				if(cmsWeibo.getUser().getIsvip()==1)
				{
					weibo_header_flag.setBackgroundResource(R.drawable.weibo_v_yellow);
				}
				else
				{
					weibo_header_flag.setBackgroundResource(0);
				}
				try {
					Pattern pattern = Pattern
							.compile("((http://|https://){1}[\\w\\.\\-/:]+)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)");

					// 对要分析的字符串进行分析。并且把找到的字符串加亮。
					Matcher matcher = pattern.matcher(cmsWeibo.getText());
					SpannableString ss = new SpannableString(cmsWeibo.getText());

					while (matcher.find()) {
						String subString = ss.toString().substring(
								matcher.start(), matcher.end());
						// Any match containing "http" gets a clickable span that opens the in-app
						// link page; every other match is only coloured.
						if (subString.contains("http")) {
							MyURLSpan myURLSpan = new MyURLSpan(subString,DrabeTroWeiboDetail.this);
							ss.setSpan(myURLSpan, matcher.start(),
									matcher.end(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						}
						else
						{
							ss.setSpan(new ForegroundColorSpan(Color.argb(255, 54, 108, 142)),
									matcher.start(),
									matcher.end(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
					weibo_content.setText(ss);
					// If a web URL is found, Linkify also installs a link movement method, which
					// clickable spans need in order to receive taps.
					Linkify.addLinks(weibo_content, Linkify.WEB_URLS);
				} catch (Exception e) {
					// Falls back to the plain text, for example when the text is null and the
					// SpannableString constructor throws.
					weibo_content.setText(cmsWeibo.getText());
				}
				// A repost with empty text of its own shows the fixed label "转发微博" instead.
				if (Tool.isStringDataNull(cmsWeibo.getText()) && !Tool.isObjectDataNull(cmsWeibo.getSource())) {
					weibo_content.setText("转发微博");
				}else{
					weibo_content.setVisibility(View.VISIBLE);
				}
				// A non-empty thumbnail shows the video block, and a tap opens the link page with
				// the video URL under the "vedioUrl" key. The thumbnail uses the same
				// cache-then-download order as the avatar.
				if (!Tool.isStringDataNull(cmsWeibo.getVideoThumb())) {
					vedio_show_layout.setVisibility(View.VISIBLE);
					vedio_show_layout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(DrabeTroWeiboDetail.this,
									DrabeTroWeiboLinkDetail.class);
							intent.putExtra("vedioUrl", cmsWeibo.getVideoUrl());
							intent.putExtra("title", cmsWeibo.getText());
							startActivity(intent);
						}
					});
					try {
						File file = new File(cmsWeibo.getLocalVideoThumb());
						if (file.exists()) {
							Bitmap bt = ImageUtil.compressPicToBitmap(file);
							vedio_show.setImageBitmap(bt);
						} else {
							LoadImage(vedio_show, cmsWeibo,
									cmsWeibo.getVideoThumb());
						}
					} catch (Exception e) {
						LoadImage(vedio_show, cmsWeibo,
								cmsWeibo.getVideoThumb());
					}
				} else {
					vedio_show_layout.setVisibility(View.GONE);
				}

				try {
					// Each image takes a 120-pixel column plus 6 pixels of spacing, so the grid is
					// sized to 126 per image: three images give a 378-pixel-wide, single-row grid.
					// A null image list throws and hides the grid.
					if (cmsWeibo.getWeiboImages().size() > 0) {
						gridview.setVisibility(View.VISIBLE);
						gridview.setStretchMode(GridView.NO_STRETCH);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								cmsWeibo.getWeiboImages().size() * 126,
								LayoutParams.WRAP_CONTENT);
						gridview.setLayoutParams(params);
						gridview.setColumnWidth(120); // 每个item的宽度
						gridview.setHorizontalSpacing(6);
						gridview.setNumColumns(cmsWeibo.getWeiboImages().size());

						WeiboGridViewAdapter adapter = new WeiboGridViewAdapter(
								DrabeTroWeiboDetail.this,
								cmsWeibo.getWeiboImages());
						gridview.setAdapter(adapter);
					} else {
						gridview.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					gridview.setVisibility(View.GONE);
				}

				// The reposted block is shown only when the source exists and has text.
				if (!Tool.isObjectDataNull(cmsWeibo.getSource())
						&& !Tool.isStringDataNull(cmsWeibo.getSource().getText())) {
					weibo_report_content_layout.setVisibility(View.VISIBLE);
					// The author is prefixed as "@nick:", so the same pattern highlights the
					// original author as a mention.
					String need = "@"+cmsWeibo.getSource().getUser().getNickname()+":"+cmsWeibo.getSource().getText();
					try {
						Pattern pattern = Pattern
								.compile("((http://|https://){1}[\\w\\.\\-/:]+)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)");

						// 对要分析的字符串进行分析。并且把找到的字符串加亮。
						Matcher matcher = pattern.matcher(need);
						SpannableString ss = new SpannableString(need);

						while (matcher.find()) {
							String subString = ss.toString().substring(
									matcher.start(), matcher.end());
							if (subString.contains("http")) {
								MyURLSpan myURLSpan = new MyURLSpan(subString,
										DrabeTroWeiboDetail.this);
								ss.setSpan(myURLSpan, matcher.start(),
										matcher.end(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							}
							else
							{
								ss.setSpan(new ForegroundColorSpan(Color.argb(255, 54, 108, 142)),
										matcher.start(),
										matcher.end(),
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}

						}

						weibo_report_content.setText(ss);
						Linkify.addLinks(weibo_report_content,
								Linkify.WEB_URLS);
					} catch (Exception e) {
						weibo_report_content.setText(need);
					}
					if (!Tool.isStringDataNull(cmsWeibo.getSource()
							.getVideoThumb())) {
						weibo_report_vedio_show_layout
								.setVisibility(View.VISIBLE);
						weibo_report_vedio_show_layout
								.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(
												DrabeTroWeiboDetail.this,
												DrabeTroWeiboLinkDetail.class);
										intent.putExtra(
												"vedioUrl",
												cmsWeibo.getSource()
														.getVideoUrl());
										intent.putExtra("title", cmsWeibo
												.getSource().getText());
										startActivity(intent);
									}
								});
						try {
							File file = new File(cmsWeibo.getSource()
									.getLocalVideoThumb());
							if (file.exists()) {
								Bitmap bt = ImageUtil
										.compressPicToBitmap(file);
								weibo_report_vedio_show.setImageBitmap(bt);
							} else {
								LoadImage(weibo_report_vedio_show, cmsWeibo
										.getSource(), cmsWeibo.getSource()
										.getVideoThumb());
							}
						} catch (Exception e) {
							LoadImage(weibo_report_vedio_show, cmsWeibo
									.getSource(), cmsWeibo.getSource()
									.getVideoThumb());
						}
					} else {
						weibo_report_vedio_show_layout.setVisibility(View.GONE);
					}

					try {
						if (cmsWeibo.getSource().getWeiboImages().size() > 0) {
							weibo_report_gridview.setVisibility(View.VISIBLE);
							weibo_report_gridview
									.setStretchMode(GridView.NO_STRETCH);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									cmsWeibo.getSource().getWeiboImages()
											.size() * 126,
									LayoutParams.WRAP_CONTENT);
							weibo_report_gridview.setLayoutParams(params);
							weibo_report_gridview.setColumnWidth(120); // 每个item的宽度
							weibo_report_gridview.setHorizontalSpacing(6);
							weibo_report_gridview.setNumColumns(cmsWeibo
									.getSource().getWeiboImages().size());

							WeiboGridViewAdapter adapter = new WeiboGridViewAdapter(
									DrabeTroWeiboDetail.this,
									cmsWeibo.getSource().getWeiboImages());
							weibo_report_gridview.setAdapter(adapter);
						} else {
							weibo_report_gridview.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						weibo_report_gridview.setVisibility(View.GONE);
					}
					// Source location and counts are shown as given; "来自" is prefixed to the
					// location.
					weibo_report__from.setText("来自"
							+ cmsWeibo.getSource().getFrom());
					weibo_report__comment_count.setText(""
							+ cmsWeibo.getSource().getComments());
					weibo_report__report_count.setText(""
							+ cmsWeibo.getSource().getReposts());
				} else {
					weibo_report_content_layout.setVisibility(View.GONE);
				}

				weibo_from.setText("来自" + cmsWeibo.getFrom());
				weibo_report_count.setText(cmsWeibo.getReposts() + "");
				weibo_comment_count.setText(cmsWeibo.getComments() + "");
				
				//请求数据
				if (Tool.isInternet(DrabeTroWeiboDetail.this))
		        {
					loading_progressBar.setVisibility(View.VISIBLE);
					// This outer thread only starts the comment task, which then runs on its own
					// thread.
					new Thread(new Runnable() {
						public void run() {
							RequestWeiboCommentsListTask requestTask = new RequestWeiboCommentsListTask();
							requestTask.start();
						}
					}).start();
		        }
				
             // An adapter is set right away with the current, usually empty, list so the header
             // appears before comments arrive; case 2 later replaces this adapter.
             weiboCommentListAdapter = new WeiboCommentListAdapter(cmsWeibo.getId(), DrabeTroWeiboDetail.this, cmsWeiboCommentList);
             weiboComents_listview.setAdapter(weiboCommentListAdapter);
             weiboCommentListAdapter.notifyDataSetChanged();
				
				break;
			case 2:
				// 刷新得到的第一页，在UI线程换用（新建的适配器用它）
				if (msg.obj != null) {
					cmsWeiboCommentList = (List<CmsWeiboComment>) msg.obj;
				}
				loading_progressBar.setVisibility(View.GONE);
				// A new adapter is built instead of notifying the old one, because the list field
				// may now point to a different list object.
				weiboCommentListAdapter = new WeiboCommentListAdapter(cmsWeibo.getId(), DrabeTroWeiboDetail.this, cmsWeiboCommentList);
                weiboComents_listview.setAdapter(weiboCommentListAdapter);
                weiboCommentListAdapter.notifyDataSetChanged();
				
				break;
			case 3: // 下一页，在UI线程加入列表
				// Appends to the same list the adapter holds, so notifying it is enough; this
				// needs the adapter from case 1 or 2 to exist.
				cmsWeiboCommentList.addAll((List<CmsWeiboComment>) msg.obj);
				weiboCommentListAdapter.notifyDataSetChanged();
				break;
			case 6: // 评论为空或请求失败
				loading_progressBar.setVisibility(View.GONE);
				break;

			case 4:
				Toast.makeText(DrabeTroWeiboDetail.this,
						getString(R.string.net_isnot_response),
						Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_app_weibo_detail;
	}

	@Override
	public void onClick(View v) {
		// Reuses the launching intent, so its own extras such as "id" and the counts travel on to
		// DrabeTroShare with the ones added here.
		Intent intent = this.getIntent();
		SplashData splashData = Tool.fetchSplashData(this);
		String type = splashData.getWeiboPlatform();
		// "tencent_weibo" maps to "qq" and "sina_weibo" to "sina"; any other platform value is
		// passed through unchanged.
		if("tencent_weibo".equals(type))
		{
			type = "qq";
		}
		else if("sina_weibo".equals(type))
		{
			type = "sina";
		}
		
		// The share intent is filled in for every click, but only the repost and comment buttons
		// start it; transmitOrComent is 1 for repost and 2 for comment.
		intent.putExtra("shareType", type);
		// the detail may not have loaded yet (e.g. offline)
		if (cmsWeibo != null) {
			intent.putExtra("weiboid", cmsWeibo.getId());
		}
		intent.setClass(this, DrabeTroShare.class);
		switch (v.getId()) {

		case R.id.cancel_btn:
			finish();
			break;
		case R.id.weibo_transmit_btn:
			intent.putExtra("transmitOrComent", 1);
			intent.putExtra("defaultContent", getString(R.string.Weibo_repost));
			startActivity(intent);
			break;
		case R.id.weibo_comment_btn:
			intent.putExtra("transmitOrComent", 2);
			intent.putExtra("defaultContent", getString(R.string.Comment));
			startActivity(intent);
			break;
			case R.id.reload_imageView:
			// Retries the detail request like onCreate, but without checking the id.
			if (Tool.isInternet(DrabeTroWeiboDetail.this))
	        {
	        	RequestWeiBoDetailTask requestTask = new RequestWeiBoDetailTask();
	        	requestTask.start();
	        }
	        else
	        {
	        	Message msg = new Message();
	        	msg.what = 4;
	        	handler.sendMessage(msg);
	        }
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
		// On every resume, including the first one after onCreate, a worker asks the adapter for
		// newer comments. A non-empty page is sent as message 2 with the comments in obj and
		// becomes the new cmsWeiboCommentData; otherwise the message keeps what 0 and the handler
		// ignores it.
		new Thread(new Runnable() {
			public void run() {
				try {
					Message msg = new Message();
					if(Tool.isInternet(DrabeTroWeiboDetail.this))
					{
						List<DrabetroItem> ListRefreshHead = weiboCommentListAdapter.refreshHeader(cmsWeiboCommentData);
						if (!Tool.isObjectDataNull(ListRefreshHead) && ListRefreshHead.size()>0) {
							CmsWeiboCommentData cmsWeiboCommentDataNew = (CmsWeiboCommentData)ListRefreshHead.get(0);
							if (cmsWeiboCommentDataNew.getCmsWeiboCommentArray().size()>0) {
								cmsWeiboCommentData = cmsWeiboCommentDataNew;
								msg.obj = cmsWeiboCommentDataNew.getCmsWeiboCommentArray();
								msg.what = 2;	
							}
						}
					}
					handler.sendMessage(msg);

				} catch (Exception dataNull) {
					dataNull.printStackTrace();
				}
			}
		}).start();
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	/**
	 * Static, so it holds the activity it was given instead of the enclosing instance.
	 */
	public static class MyURLSpan extends ClickableSpan {

		private String mUrl;
		private Activity activity;

		MyURLSpan(String url,Activity activity) {
			mUrl = url;
			this.activity = activity;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Uses the same colour as the topic and mention highlights, plus an underline.
			ds.setColor(Color.argb(255, 54, 108, 142));
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent();
			intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
			// The link is sent under the "vedioUrl" key, the same key the video blocks use, with a
			// fixed title.
			intent.putExtra("vedioUrl", mUrl);
			intent.putExtra("title", "微博内部链接");
			activity.startActivity(intent);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Waits 1000 ms and fetches only if onFooterRefreshComplete returns true. An older page
		// with comments becomes the new cmsWeiboCommentData and is sent as 3 to append, or as 2
		// when the list is empty so a fresh adapter is built. Offline sends 4; an empty result
		// sends what 0, which is ignored.
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPullToRefreshView.onFooterRefreshComplete()) {
                	new Thread(){
        				public void run(){
        					try {
        							Message msg = new Message();
        							if(Tool.isInternet(DrabeTroWeiboDetail.this))
        							{
        								List<DrabetroItem> ListRefreshFoot = weiboCommentListAdapter.refreshFooter(cmsWeiboCommentData);
        								if (!Tool.isObjectDataNull(ListRefreshFoot) && ListRefreshFoot.size()>0) {
        									CmsWeiboCommentData cmsWeiboCommentDataNew = (CmsWeiboCommentData)ListRefreshFoot.get(0);
        									if (cmsWeiboCommentDataNew.getCmsWeiboCommentArray().size()>0) {
        										cmsWeiboCommentData = cmsWeiboCommentDataNew;
        										if (cmsWeiboCommentList.size()>0) {
        											msg.what = 3;
												}else
												{
													msg.what = 2;
												}
        										msg.obj = cmsWeiboCommentDataNew.getCmsWeiboCommentArray();	
        									}
        								}
        							}else
        							{
        								msg.what = 4;
        							}
        							handler.sendMessage(msg);
        						
        					} catch (Exception dataNull) {
        						dataNull.printStackTrace();
        					}
        				}
        			}.start();
                }
            }
        }, 1000);
		
	}



	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Same delay and guard as the footer, but newer comments always replace the list through
		// message 2 rather than being appended.
		mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPullToRefreshView.onHeaderRefreshComplete()) {
                	new Thread(){
        				public void run(){
        					try {
        							Message msg = new Message();
        							if(Tool.isInternet(DrabeTroWeiboDetail.this))
        							{
        								List<DrabetroItem> ListRefreshHead = weiboCommentListAdapter.refreshHeader(cmsWeiboCommentData);
        								if (!Tool.isObjectDataNull(ListRefreshHead) && ListRefreshHead.size()>0) {
        									CmsWeiboCommentData cmsWeiboCommentDataNew = (CmsWeiboCommentData)ListRefreshHead.get(0);
        									if (cmsWeiboCommentDataNew.getCmsWeiboCommentArray().size()>0) {
        										cmsWeiboCommentData = cmsWeiboCommentDataNew;
        										msg.obj = cmsWeiboCommentDataNew.getCmsWeiboCommentArray();
        										msg.what = 2;	
        									}
        								}
        							}else
        							{
        								msg.what = 4;
        							}
        							handler.sendMessage(msg);
        						
        					} catch (Exception dataNull) {
        						dataNull.printStackTrace();
        					}
        				}
        			}.start();
                }
            }
        }, 1000);
	}
	
	/**
	 * The cmsWeibo parameter hides the field: it is the item handed to the downloader, the user
	 * for the avatar or the post or its source for thumbnails. A URL containing "http" is
	 * downloaded only with network; otherwise the bundled tx drawable is shown.
	 */
	public void LoadImage(ImageView imageView,DrabetroItem cmsWeibo,String url){
		if (url.contains("http") && Tool.isInternet(DrabeTroWeiboDetail.this)) {
			DownLoadUtil.addDrabeTroItemHeader(DrabeTroWeiboDetail.this, cmsWeibo, imageView,DrabeTroWeiboDetail.this);
		}else{
			Bitmap bitmap=BitmapFactory.decodeStream(DrabeTroWeiboDetail.this.getResources().openRawResource(R.drawable.tx));
			imageView.setImageBitmap(bitmap);
		}
	}
	
	@Override
    protected void onDestroy() {
		  // Pairs with CloseMe.add in onCreate.
		  CloseMe.remove(this);//将此activity移除堆栈
		  System.gc();

	        super.onDestroy();
	    }
}
