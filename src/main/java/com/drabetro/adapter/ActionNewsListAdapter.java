/*
 * Binds a list of action news items, each cast to News, to rows that show a title and a header
 * image, and loads pages of action news through the shared Api. refreshHeader and refreshNew
 * reload page 1 and reset the page counter. refreshFooter uses and advances that counter, but only
 * when the stored request info says more news exists. All three read the last request time saved
 * under Tool.ACTION_NEWS_LAST_REQUEST_TIME. A row image comes from the item's local image path
 * when that file exists; otherwise LoadImage either downloads the thumb or reads it as a file
 * path.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Context;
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

public class ActionNewsListAdapter extends DrabeTroListAdapter {
    private List<DrabetroItem> actionNewsList;
    Activity activity;
    Api api;
    /**
     * Page number the next refreshFooter call will request. It starts at 2 because page 1 always
     * comes from refreshHeader or refreshNew, and both set it back to 2.
     */
    private int page =2;
    private class Holder
    {
        TextView action_title;
        ImageView imageHeader;
    }

    public ActionNewsListAdapter(Activity activity,Context context, List<DrabetroItem> actionNewsList) {
        this.actionNewsList = actionNewsList;
        this.activity = activity;
        api = DrabeTro.getApi();
    }
    public ActionNewsListAdapter(Activity activity,List<DrabetroItem> actionNewsList) {
        this.activity = activity;
        this.actionNewsList = actionNewsList;
        api = DrabeTro.getApi();

    }


    /**
     * A new row is inflated only when no convertView is given. A recycled row brings back its
     * Holder through the view tag, so findViewById runs once per inflated row.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View contentView;
        final Holder holder;
        // Every item in the list must be a News, or this cast throws ClassCastException while the
        // row is drawn.
        final News news = (News) actionNewsList.get(position);
        if (convertView == null) {
            holder = new Holder();
            contentView = LayoutInflater.from(activity).inflate(R.layout.action_list_item,null);
            holder.action_title = (TextView) contentView.findViewById(R.id.action_title);
            holder.imageHeader = (ImageView) contentView.findViewById(R.id.action_content_header);
            // The scale type is set only at inflation because recycled rows keep it.
            holder.imageHeader.setScaleType(ImageView.ScaleType.FIT_XY);
            contentView.setTag(holder);
        } else {
            contentView = convertView;
            holder=(Holder)contentView.getTag();
        }

        // The image is touched only when the thumb is not empty; otherwise the row shows just the
        // title.
        if (!Tool.isStringDataNull(news.getThumb())) {
            // Any failure while reading or decoding the image is swallowed, so the title below is
            // still set.
            try {
                // An already-saved local copy is preferred over the thumb, which avoids a download
                // when the file exists.
                File file = new File(news.getLocalImagePath());
                if (file.exists()) {
                    Bitmap bt = ImageUtil.compressPicToBitmap(file);
                    holder.imageHeader.setImageBitmap(bt);
                } else {
                    LoadImage(holder.imageHeader, news);
                }
            } catch (Exception e) {

            }
        }


        holder.action_title.setText(news.getTitle());

        return contentView;
    }
    public int getCount() {
        return actionNewsList.size();
    }

    public News getItem(int position) {
        return (News)actionNewsList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    @Override
    public List<DrabetroItem> refreshHeader(DrabetroItem obj) throws ApiException {

        NewslistPublishInfo newsInfo = Tool.fetchLastRequestTime(activity, Tool.ACTION_NEWS_LAST_REQUEST_TIME);

        // Always asks for page 1, filtered by the stored last refresh time.
        List<DrabetroItem> newsList = api.requestActionsList(activity, 1, newsInfo.getLastRefreshTime());
        page = 2; // 重新取了第一页，下一页从第2页开始
        return newsList;
    }

    @Override
    public List<DrabetroItem> refreshFooter(DrabetroItem obj) throws ApiException {
        // Stays empty when the stored info reports no more news, so the caller gets an empty list
        // rather than null.
        List<DrabetroItem> newsList = new ArrayList<DrabetroItem>();

        NewslistPublishInfo newsInfo = Tool.fetchLastRequestTime(activity, Tool.ACTION_NEWS_LAST_REQUEST_TIME);
        if (newsInfo.isMoreNews()) {
            // Post-increment sends the current page and then advances it. For example, after a
            // header refresh the page is 2, so this call loads page 2 and the next one loads page
            // 3.
            newsList = api.requestActionsList(activity, page++ , newsInfo.getLastRefreshTime());

        }

        return newsList;
    }

    @Override
    public List<DrabetroItem> refreshNew(DrabetroItem obj) throws ApiException {
        NewslistPublishInfo newsInfo = Tool.fetchLastRequestTime(activity, Tool.ACTION_NEWS_LAST_REQUEST_TIME);

        List<DrabetroItem> newsList = api.requestActionsList(activity, 1, newsInfo.getLastRefreshTime());
        page = 2; // 重新取了第一页，下一页从第2页开始
        return newsList;
    }
    /**
     * Hides the comment count when it is zero and the play-time views when the play time is not
     * positive.
     */
    public void showTheNewsType(final VideoNews videoNews, TextView gentie, TextView gentie_mark, RelativeLayout playtime_tv_layout)
    {
        if(videoNews.getComments()==0){
            gentie.setVisibility(View.GONE);
        }else {
            gentie.setVisibility(View.VISIBLE);
            gentie.setText(videoNews.getComments()+"  "+activity.getString(R.string.Comment));
        }
        if(videoNews.getPlaytime()>0)
        {
            playtime_tv_layout.setVisibility(View.VISIBLE);
            gentie_mark.setVisibility(View.VISIBLE);
            // Splits seconds into minutes and remainder without zero padding. For example, 125
            // shows as "2: 5".
            gentie_mark.setText(videoNews.getPlaytime()/60+": "+videoNews.getPlaytime()%60);

        }
        else
        {
            gentie_mark.setVisibility(View.GONE);
            playtime_tv_layout.setVisibility(View.GONE);
        }


    }


    public void LoadImage(ImageView imageView,News news){

        // Only a thumb containing "http" on a device with network access goes to DownLoadUtil.
        // Otherwise the thumb is treated as a file path, and nothing is set when that file is
        // missing.
        if (news.getThumb().contains("http")&&Tool.isInternet(activity)) {
            DownLoadUtil.addDrabeTroItemHeader(activity,news, imageView, activity);
        } else {
            File file = new File(news.getThumb());
            if (file.exists()) {
                Bitmap bt = ImageUtil.compressPicToBitmap(file);
                imageView.setImageBitmap(bt);
            }
        }



    }

}
