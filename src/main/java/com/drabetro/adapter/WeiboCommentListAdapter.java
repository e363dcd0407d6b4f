/*
 * Binds a list of Weibo comments to rows and fetches pages of comment data for one Weibo id.
 * getView shows each comment's avatar, nickname, VIP badge, relative time and text, with links,
 * #topics# and @mentions coloured. The avatar comes from a cached local file when it exists;
 * otherwise LoadImage downloads it or shows a bundled default. The three refresh methods call the
 * same API request. Header and new refreshes pass empty cursors, and footer refresh passes the
 * last id and time taken from the previous result, so each call returns one CmsWeiboCommentData
 * wrapped in a list.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.R;
import com.drabetro.api.Api;
import com.drabetro.exception.ApiException;
import com.drabetro.model.CmsWeiboComment;
import com.drabetro.model.CmsWeiboCommentData;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.WeiboUser;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.TimeUtil;
import com.drabetro.tool.Tool;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeiboCommentListAdapter extends DrabeTroListAdapter {

	private List<CmsWeiboComment> cmsWeiboComments;
	boolean isRefresh = true;
	Activity activity;
	int catid;
	Api api;
	String keywords;
	private String weiboId;
    String lastRequestTime ;

	/**
	 * The comment list is stored as given, not copied, so getCount and getView always read the
	 * caller's current list.
	 */
	public WeiboCommentListAdapter(String weiboId,Activity context,
			List<CmsWeiboComment> cmsWeiboComments) {
		this.cmsWeiboComments = cmsWeiboComments;
		this.activity = context;
		api = DrabeTro.getApi();
		this.weiboId = weiboId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// position must be a valid index of cmsWeiboComments; get throws otherwise.
		final CmsWeiboComment cmsWeiboComment = cmsWeiboComments.get(position);
		final WeiboUser user = cmsWeiboComment.getUser();
		 // A row's views are looked up once, after inflation, and cached in a Holder stored as the
		 // view's tag; recycled rows reuse that Holder instead of searching again.
		 if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.app_weibo_comment_list, null);

				holder.user_header = (ImageView) convertView
						.findViewById(R.id.user_header);
				holder.user_header_flag= (ImageView) convertView
						.findViewById(R.id.user_header_flag);
				holder.user_name = (TextView) convertView
						.findViewById(R.id.user_name);
				/**
				 * 时间
				 */
				holder.weibo_ctime = (TextView) convertView
						.findViewById(R.id.weibo_ctime);
				holder.weibo_content = (TextView) convertView
						.findViewById(R.id.weibo_content);
				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}

			/**
			 * 头像
			 */
			holder.user_header.setScaleType(ScaleType.CENTER_CROP);
			// Any exception while reading the cached avatar also falls back to LoadImage; for
			// example, a null path makes the File constructor throw NullPointerException.
			try {
                File file = new File(user.getLocalHeaderPath());
                if (file.exists()) {
                    Bitmap bt = ImageUtil.compressPicToBitmap(file);
                    holder.user_header.setImageBitmap(bt);
                }else{
                    LoadImage(holder.user_header, user, user.getPhoto());
                }
			} catch (Exception e) {
				LoadImage(holder.user_header, user, user.getPhoto());
			} 
			/**
			 * 用户名称
			 */
			holder.user_name.setText(user.getNickname());
            // Only isvip == 1 shows the yellow badge. Resource 0 clears the background so a
            // recycled row does not keep a badge from an earlier user.
            if (user.getIsvip() == 1) {
                holder.user_header_flag.setBackgroundResource(R.drawable.weibo_v_yellow);
            } else{
                holder.user_header_flag.setBackgroundResource(0);
            }
            /**
             * 创建时间
             */

            try{
                // created must be a decimal integer string. A non-numeric value makes
                // Integer.valueOf throw, which is swallowed, and the time field keeps whatever
                // text it already had.
                holder.weibo_ctime.setText(TimeUtil.friendlyTime(Integer.valueOf(cmsWeiboComment.getCreated())));
            }catch (Exception e){

            }

            /**
			 * 微博内容
			 */
            try{
                Pattern pattern = Pattern
                        .compile("((http://|https://){1}[\\w\\.\\-/:]+)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)");
                Matcher matcher = pattern.matcher(cmsWeiboComment.getText());
                SpannableString ss = new SpannableString(cmsWeiboComment.getText());
                while (matcher.find()) {
                    // Each match gets the same blue-grey colour (54, 92, 124). With
                    // exclusive-exclusive flags, text inserted at a span's edges is not coloured.
                    ss.setSpan(
                            new ForegroundColorSpan(Color.argb(
                                    255, 54, 92, 124)), matcher.start(),
                            matcher.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.weibo_content.setText(ss);
            }catch (Exception e){
                // If building the spans throws, the row falls back to the raw, uncoloured text.
                holder.weibo_content.setText(cmsWeiboComment.getText());
            }

		return convertView;

	}
    @Override
    public boolean isEnabled(int position) {
        // The first row is never enabled. Every other position follows the parent class's rule.
        if (position == 0)
            return false;
        return super.isEnabled(position);
    }


    @Override
	public int getCount() {
		return cmsWeiboComments.size();
	}

	@Override
	public CmsWeiboComment getItem(int position) {
		return cmsWeiboComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable when the list changes.
		return position;
	}

	/**
	 * Caches one row's child views so getView can skip findViewById on recycled rows.
	 */
	private class Holder {
		ImageView user_header;
		ImageView user_header_flag;
		TextView user_name;
		/** 时间 */
		TextView weibo_ctime;
		TextView weibo_content;
	}

	@Override
	public List<DrabetroItem> refreshHeader(DrabetroItem drabeTroItem)
			throws ApiException {
		List<DrabetroItem> moreItem = null;
		moreItem = new ArrayList<DrabetroItem>();
		// Empty last-id and last-time arguments request comments from the start; the single result
		// is wrapped in a one-element list.
		CmsWeiboCommentData cmsWeiboCommentData = api.requestCmsWeiboCommentData(weiboId,"","");
		moreItem.add(cmsWeiboCommentData);
		return moreItem;
	}

	@Override
	public List<DrabetroItem> refreshFooter(DrabetroItem drabeTroItem)
			throws ApiException {
		// The passed item must be a CmsWeiboCommentData, or the cast throws ClassCastException.
		// Its lastid and lasttime serve as the cursor for the next page.
		CmsWeiboCommentData tempItem = (CmsWeiboCommentData)drabeTroItem;
		List<DrabetroItem> moreItem = null;
		moreItem = new ArrayList<DrabetroItem>();
		CmsWeiboCommentData cmsWeiboCommentData = api.requestCmsWeiboCommentData(weiboId,tempItem.getLastid(),tempItem.getLasttime());
		moreItem.add(cmsWeiboCommentData);
		return moreItem;
	}

	@Override
	public List<DrabetroItem> refreshNew(DrabetroItem drabeTroItem) throws ApiException {
		List<DrabetroItem> moreItem = null;
		moreItem = new ArrayList<DrabetroItem>();
		CmsWeiboCommentData cmsWeiboCommentData = api.requestCmsWeiboCommentData(weiboId,"","");
		moreItem.add(cmsWeiboCommentData);
		return moreItem;
	}

    /**
     * A download starts only when the url contains "http" and Tool.isInternet reports a
     * connection; otherwise the bundled tx drawable is decoded and shown. url must be non-null,
     * since contains is called on it directly.
     */
    public void LoadImage(ImageView download_image, DrabetroItem cmsWeibo, String url){
        //加载图片
        if (url.contains("http")&&Tool.isInternet(activity)) {
            DownLoadUtil.addDrabeTroItemHeader(activity, cmsWeibo, download_image , activity);
        }else{
            InputStream s;
            Bitmap bitmap;
                s = activity.getResources().openRawResource(R.drawable.tx);
                bitmap = BitmapFactory.decodeStream(s);
                download_image.setImageBitmap(bitmap);
        }

    }
}
