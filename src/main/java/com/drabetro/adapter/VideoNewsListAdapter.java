/*
 * Binds video news items to list rows and fetches more pages of them from the Api. getView picks a
 * row layout from the splash thumb alignment and loads the thumbnail from the local cache or
 * through LoadImage. It then fills the comment count and play time via showTheNewsType, and shows
 * the title in the secondary colour when NewsDealDBHelper has a record for the item. refreshHeader
 * and refreshNew request page 1, while refreshFooter requests successive pages from the page
 * counter. All three use the last refresh time stored under the video news key.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.R;
import com.drabetro.api.Api;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.News;
import com.drabetro.model.NewslistPublishInfo;
import com.drabetro.model.VideoNews;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoNewsListAdapter extends DrabeTroListAdapter {

	private ColorStateList black;
	private ColorStateList text_secondtext_color;
	
	/**
	 * Next page for refreshFooter. Page 1 comes from refreshHeader and refreshNew, so the first
	 * footer fetch asks for page 2, then page 3, and so on.
	 */
	private int page = 2;
	
	/**
	 * Holds the caller's list object itself; getView casts each entry to VideoNews.
	 */
	private List<DrabetroItem> videoNewsList; // 视频新闻列表

	Api api;
	Activity activity;

	// 新闻内容适配器的构造函数
	public VideoNewsListAdapter(Activity activity,
			List<DrabetroItem> videoNewsList) {

		this.activity = activity;
		this.videoNewsList = videoNewsList;
        api = DrabeTro.getApi();
		Resources resource = activity.getBaseContext()
				.getResources();

		black = resource.getColorStateList(R.color.black);
		text_secondtext_color = resource
				.getColorStateList(R.color.text_secondtext_color);

	}

	@Override
	public int getCount() {

		return videoNewsList.size();
	}

	@Override
	public News getItem(int position) {

		return (News) videoNewsList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		Holder holder;
		final VideoNews videoNewsItem = (VideoNews) videoNewsList
				.get(position);

		if (view == null) {
			holder = new Holder();
			// The layout is chosen only when a row is created; a recycled row keeps the layout it
			// was inflated with. "right" selects video_centerlist, and any other value selects
			// video_centerlist_imageview.
			if ("right".equals(Tool.fetchSplashData(activity)
					.getThumb_align())) {
				view = LayoutInflater.from(activity).inflate(
						R.layout.video_centerlist, null);
			} else {
				view = LayoutInflater.from(activity).inflate(
						R.layout.video_centerlist_imageview, null);
			}

			holder.news_content_header_layout = (RelativeLayout) view
					.findViewById(R.id.news_content_header_layout);
			holder.textContent = (TextView) view
					.findViewById(R.id.news_list_item_content);
			holder.textTitle = (TextView) view
					.findViewById(R.id.news_list_item_title);
			holder.textgentie = (TextView) view
					.findViewById(R.id.news_list_item_gentie);
			holder.playtime_tv = (TextView) view.findViewById(R.id.playtime_tv);
			holder.playtime_tv_layout = (RelativeLayout) view.findViewById(R.id.playtime_tv_layout);
			holder.imageHeader = (ImageView) view
					.findViewById(R.id.news_content_header);

			view.setTag(holder);
		}

		else {
			holder = (Holder) view.getTag();
		}

		// Hiding both the image and its container lets the row collapse when there is no
		// thumbnail.
		if (Tool.isStringDataNull(videoNewsItem.getThumb())) {			
			holder.imageHeader.setVisibility(View.GONE);
			holder.news_content_header_layout.setVisibility(View.GONE);
		}else{
			holder.imageHeader.setVisibility(View.VISIBLE);
			holder.news_content_header_layout.setVisibility(View.VISIBLE);
			// 加载图片
			holder.imageHeader.setScaleType(ImageView.ScaleType.FIT_XY);

			// A missing cached file or any exception while reading it falls back to LoadImage.
			try {
				File file = new File(videoNewsItem.getLocalImagePath());

				if (file.exists()) {
					Bitmap bt = ImageUtil.compressPicToBitmap(file);
					holder.imageHeader.setImageBitmap(bt);
				} else {
					LoadImage(holder.imageHeader,videoNewsItem);
				}
			} catch (Exception e) {
				LoadImage(holder.imageHeader,videoNewsItem);
				
			}
		}

		showTheNewsType(videoNewsItem, holder.textgentie,holder.playtime_tv,holder.playtime_tv_layout);
		holder.textTitle.setText(videoNewsItem.getTitle());
		holder.textContent.setText(videoNewsItem.getDescription());
		// A helper is opened for each row bind and closed once the content id lookup is done.
		NewsDealDBHelper newsDealDBHelper =new NewsDealDBHelper(activity);
		if(newsDealDBHelper.Exist(videoNewsItem.getContentid())){
			holder.textTitle.setTextColor(text_secondtext_color);;
		}else{
			holder.textTitle.setTextColor(black);
		}
		newsDealDBHelper.Close();
		return view;

	}

	private class Holder {
		RelativeLayout news_content_header_layout;
		TextView textTitle;
		TextView textContent;
		TextView textgentie;
		TextView playtime_tv;
		RelativeLayout playtime_tv_layout;
		ImageView imageHeader;
	}

	@Override
	public List<DrabetroItem> refreshHeader(DrabetroItem obj) throws ApiException {

		// Always page 1, limited by the stored last refresh time.
		NewslistPublishInfo newsInfo = Tool.fetchLastRequestTime(activity,
				"last_request_video_news_time");
		return api.requestVideoList(activity, 1,newsInfo.getLastRefreshTime());
	}

	@Override
	public List<DrabetroItem> refreshFooter(DrabetroItem obj) throws ApiException {
		List<DrabetroItem> vedios = new ArrayList<DrabetroItem>();
		NewslistPublishInfo newsInfo = Tool.fetchLastRequestTime(
				activity, "last_request_video_news_time");
		// When no more news is flagged, an empty list is returned and page is left as it is.
		if (newsInfo.isMoreNews()) {
			// The post-increment passes the current page and advances the counter before the
			// request runs.
			vedios = api.requestVideoList(activity, page++,
					newsInfo.getLastRefreshTime());
			
		} 
		return vedios;
	}

	@Override
	public List<DrabetroItem> refreshNew(DrabetroItem obj) throws ApiException {

		NewslistPublishInfo newsInfo = Tool.fetchLastRequestTime(activity,
				"last_request_video_news_time");
		return api.requestVideoList(activity, 1,newsInfo.getLastRefreshTime());
	}

	//显示评论数和播放时长
	public void showTheNewsType(final VideoNews newsItem, final TextView textgentie,TextView playtime_tv,RelativeLayout playtime_tv_layout) {

			// Zero comments hides the label. Otherwise it reads as the count, two spaces and the
			// Comment string, for example "3  " followed by that text.
			if (newsItem.getComments() == 0) {
				textgentie.setVisibility(View.GONE);
			} else {
				textgentie.setVisibility(View.VISIBLE);
				textgentie.setText(String.valueOf(newsItem.getComments()) + "  "
						+ activity.getString(R.string.Comment));
			}
			
			// The play time is split into whole minutes and a remainder: 125 gives 125/60 = 2 and
			// 125%60 = 5, shown as "2: 5".
			if (newsItem.getPlaytime() > 0) {
				playtime_tv_layout.setVisibility(View.VISIBLE);
				playtime_tv.setVisibility(View.VISIBLE);
				playtime_tv.setText(String.valueOf(newsItem.getPlaytime() / 60)+": "+ newsItem.getPlaytime()%60);
			} else {
				playtime_tv.setVisibility(View.GONE);
				playtime_tv_layout.setVisibility(View.GONE);
			}
		}

	// 加载图片
	public void LoadImage(ImageView imageView ,VideoNews newsItem) {
		// A thumb containing "http" is downloaded only while online; otherwise it is treated as a
		// local path and left blank if the file is missing.
		if (newsItem.getThumb().contains("http")
				&& Tool.isInternet(activity)) {
			
			DownLoadUtil.addDrabeTroItemHeader(activity,
					newsItem, imageView,activity);
		} else {
			File file = new File(newsItem
					.getThumb());
			if (file.exists()) {
				Bitmap bt = ImageUtil.compressPicToBitmap(file);
				imageView.setImageBitmap(bt);
			}
		}
	}
}
