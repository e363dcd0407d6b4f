/*
 * Binds vote or survey news items to list rows, with isVote choosing which kind is stored time and
 * requested. getView picks a row layout from the splash thumb alignment, hides the comment icon,
 * and loads the thumbnail from the local cache or through LoadImage. It then sets the comment
 * label and shows already-recorded items in the secondary title colour. Each refresh method first
 * reads the last request time for the key chosen by isVote and then calls
 * requestVoteAndSurveyList. refreshHeader and refreshNew ask for page 1, and refreshFooter asks
 * for the page counter's current value.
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
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoteAndSurveyNewsListAdapter extends DrabeTroListAdapter {

	private ColorStateList black;
	private ColorStateList text_secondtext_color;
	/**
	 * Holds the caller's list object itself; getView casts each entry to News.
	 */
	private List<DrabetroItem> VoteAndSurveyNewslist; // 新闻列表

	/**
	 * 0 selects the survey time key and 1 the vote time key, and the same value is passed on to
	 * requestVoteAndSurveyList.
	 */
	int isVote;

	Api api;
	Activity activity;

	/**
	 * Next footer page; the first footer fetch requests page 2 because page 1 comes from the other
	 * refresh methods.
	 */
	private int page = 2;
	
	// 新闻内容适配器的构造函数
	public VoteAndSurveyNewsListAdapter(Activity activity,
			List<DrabetroItem> VoteAndSurveyNewslist,int  isVote) {
		this.activity = activity;
		api = DrabeTro.getApi();
		this.VoteAndSurveyNewslist = VoteAndSurveyNewslist;
		this.isVote = isVote;
		Resources resource = activity.getBaseContext()
				.getResources();

		black = resource.getColorStateList(R.color.black);
		text_secondtext_color = resource
				.getColorStateList(R.color.text_secondtext_color);
	}
	@Override
	public int getCount() {

		return VoteAndSurveyNewslist.size();
	}

	@Override
	public News getItem(int position) {

		return (News)VoteAndSurveyNewslist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		Holder holder;
		final News newsItem = (News) VoteAndSurveyNewslist.get(position);

		if (view == null) {
			holder = new Holder();
			// "right" selects centerlist and any other alignment selects
			// centerlist_left_imageview; a recycled row keeps its original layout.
			if ("right".equals(Tool.fetchSplashData(activity)
					.getThumb_align())) {
				view = LayoutInflater.from(activity).inflate(
						R.layout.centerlist, null);
			} else {
				view = LayoutInflater.from(activity).inflate(
						R.layout.centerlist_left_imageview, null);
			}

			holder.news_content_header_layout = (RelativeLayout) view
					.findViewById(R.id.news_content_header_layout);
			holder.textContent = (TextView) view
					.findViewById(R.id.news_list_item_content);
			holder.textTitle = (TextView) view
					.findViewById(R.id.news_list_item_title);
			holder.textgentie = (TextView) view
					.findViewById(R.id.news_list_item_gentie);
			holder.gentie_mark = (ImageView) view
					.findViewById(R.id.gentie_mark);
			// Hidden only when the row is created, but every recycled row comes from this branch,
			// so the icon stays hidden.
			holder.gentie_mark.setVisibility(View.GONE);
			holder.imageHeader = (ImageView) view
					.findViewById(R.id.news_content_header);

			view.setTag(holder);
		}

		else {
			holder = (Holder) view.getTag();
		}

		// Hiding both the image and its container collapses the row's image area when there is no
		// thumbnail.
		if (Tool.isStringDataNull(newsItem.getThumb())) {			
			holder.imageHeader.setVisibility(View.GONE);
			holder.news_content_header_layout.setVisibility(View.GONE);
		}else{
			holder.imageHeader.setVisibility(View.VISIBLE);
			holder.news_content_header_layout.setVisibility(View.VISIBLE);
			// 加载图片
			holder.imageHeader.setScaleType(ImageView.ScaleType.FIT_XY);
			// A missing cached file or any exception while reading it falls back to LoadImage.
			try {
				File file = new File(newsItem.getLocalImagePath());

				if (file.exists()) {
					Bitmap bt = ImageUtil.compressPicToBitmap(file);
					holder.imageHeader.setImageBitmap(bt);
				} else {
					LoadImage(holder.imageHeader,newsItem);
				}
			}catch (Exception e) {
				LoadImage(holder.imageHeader,newsItem);
			}
		}

		showTheNewsType(newsItem, holder.textgentie);
		holder.textTitle.setText(newsItem.getTitle());
		holder.textContent.setText(newsItem.getDescription());
		// Opened for each bind and closed after the lookup; a record for the content id switches
		// the title to the secondary colour.
		NewsDealDBHelper newsDealDBHelper =new NewsDealDBHelper(activity);
		if(newsDealDBHelper.Exist(newsItem.getContentid())){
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
		ImageView gentie_mark;
		ImageView imageHeader;
	}

	@Override
	public List<DrabetroItem> refreshHeader(DrabetroItem obj) throws ApiException {

		NewslistPublishInfo newsInfo = null;
		// Only 0 and 1 assign newsInfo; case 1 falls through to default, which just breaks.
		switch (isVote) {
		case 0:
			newsInfo = Tool.fetchLastRequestTime(activity,
					"last_request_survey_news_time");
			break;	
		case 1:
			newsInfo = Tool.fetchLastRequestTime(activity,
					"last_request_vote_news_time");
		default:
			break;
		}

		// Always page 1, limited by the last refresh time read for the selected key.
		return api.requestVoteAndSurveyList(activity, 1,newsInfo.getLastRefreshTime(), isVote);
	}

	@Override
	public List<DrabetroItem> refreshFooter(DrabetroItem obj) throws ApiException {
		
		List<DrabetroItem> voteAndSurveys = new ArrayList<DrabetroItem>();
		NewslistPublishInfo newsInfo = null;
		switch (isVote) {
		case 0:
			newsInfo = Tool.fetchLastRequestTime(
					activity, "last_request_survey_news_time");
			
			break;
		case 1:
			newsInfo = Tool.fetchLastRequestTime(
					activity, "last_request_vote_news_time");
		default:
			break;
		}

		// When no more news is flagged, the empty list is returned and page stays the same.
		if (newsInfo.isMoreNews()) {
			// The post-increment passes the current page and advances the counter before the
			// request runs, so consecutive calls ask for pages 2, 3 and so on.
			voteAndSurveys = api.requestVoteAndSurveyList(activity, page++,
					newsInfo.getLastRefreshTime(), isVote);
			
		} 
		return voteAndSurveys;
	}

	@Override
	public List<DrabetroItem> refreshNew(DrabetroItem obj) throws ApiException {

		// This empty list is always replaced by the request's result.
		List<DrabetroItem> voteAndSurveys = new ArrayList<DrabetroItem>();
		NewslistPublishInfo newsInfo = null;

		switch (isVote) {
		case 0:
			newsInfo = Tool.fetchLastRequestTime(activity,
					"last_request_survey_news_time");
			break;
		case 1:
			newsInfo = Tool.fetchLastRequestTime(activity,
					"last_request_vote_news_time");
		default:
			break;
		}
		// Same request as refreshHeader: page 1 with the stored refresh time for the selected key.
		voteAndSurveys = api.requestVoteAndSurveyList(activity, 1,newsInfo.getLastRefreshTime() , isVote);
		return voteAndSurveys;
	}


	//显示评论数
	public void showTheNewsType(final News newsItem, final TextView textgentie) {

			// Zero comments hides the label; otherwise it shows the count, two spaces and the
			// Comment string.
			if (newsItem.getComments() == 0) {
				textgentie.setVisibility(View.GONE);
			} else {
				textgentie.setVisibility(View.VISIBLE);
				textgentie.setText(String.valueOf(newsItem.getComments()) + "  "
						+ activity.getString(R.string.Comment));
			}

   
		}

	// 请求图片
	public void LoadImage(ImageView imageView ,News newsItem) {

		// Online "http" thumbs go through addNewsHeader, which takes the News item. Any other
		// thumb is read as a local file path and left blank when the file is absent.
		if (newsItem.getThumb().contains("http")
				&& Tool.isInternet(activity)) {
			
			DownLoadUtil.addNewsHeader(activity,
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
