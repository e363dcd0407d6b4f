/*
 * Binds a list of News items to list rows and supplies the pull-to-refresh callbacks that fetch
 * items for one category. getView inflates one of two row layouts, chosen by the thumb alignment
 * from Tool.fetchSplashData, and caches the row's views in a Holder stored as the view's tag. It
 * fills the thumbnail from a local file or through LoadImage and colors the title by whether
 * NewsDealDBHelper has a record for the item. The three refresh methods read the category's saved
 * NewslistPublishInfo and pass its page and last refresh time to Api.requestNewsList.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.drabetro.db.NewsRefreshInFoDBHelper;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.News;
import com.drabetro.model.NewslistPublishInfo;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;
import com.umeng.common.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewsListAdapter extends DrabeTroListAdapter {

    private Context context;
    private List<DrabetroItem> news;
    Activity activity;
    Api api;
    int catid;
    String lastRequestTime;
    String keywords;
    private int page = 2;
    private ColorStateList black;
    private ColorStateList text_secondtext_color;
    boolean isRefresh = true;

    /**
     * Sets only context and the list; activity, api, catid and both colors stay unset, and getView
     * and the refresh methods read them, so those need the six-argument constructor.
     */
    public NewsListAdapter(Context context, List<DrabetroItem> news) {
        super();
        this.context = context;
        this.news = news;
    }

    /**
     * Resolves the two title ColorStateLists once here, so getView can switch a title's color per
     * row without another resource lookup.
     */
    public NewsListAdapter(Activity c, Context context, List<DrabetroItem> news, int catid, String lastRequestTime, String keywords) {
        super();
        this.context = context;
        this.news = news;
        this.activity = c;
        this.api = DrabeTro.getApi();
        this.catid = catid;
        this.keywords = keywords;
        this.lastRequestTime = lastRequestTime;
        Resources resource = activity.getBaseContext().getResources();
        this.black = resource.getColorStateList(R.color.black);
        this.text_secondtext_color = resource.getColorStateList(R.color.text_secondtext_color);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        News currentNews = (News) news.get(position);
        // The layout is chosen only when a row is first inflated, so a recycled row keeps the
        // layout it was built with.
        if (convertView == null) {
            holder = new Holder();
            // Any align value other than exactly "right", including null, takes the left-image
            // layout, because equals is called on the literal.
            if("right".equals(Tool.fetchSplashData(activity).getThumb_align())){
                convertView = LayoutInflater.from(context).inflate(R.layout.centerlist, null);
            }else{
                convertView = LayoutInflater.from(context).inflate(R.layout.centerlist_left_imageview, null);
            }

            holder.news_content_header_layout = (RelativeLayout) convertView.findViewById(R.id.news_content_header_layout);
            holder.textContent = (TextView) convertView.findViewById(R.id.news_list_item_content);
            holder.textTitle = (TextView) convertView.findViewById(R.id.news_list_item_title);
            holder.textgentie = (TextView) convertView.findViewById(R.id.news_list_item_gentie);
            holder.gentie_mark = (ImageView) convertView.findViewById(R.id.gentie_mark);
            holder.imageHeader = (ImageView) convertView.findViewById(R.id.news_content_header);
            // Storing the Holder as the tag lets recycled rows skip every findViewById call.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (Tool.isStringDataNull(currentNews.getThumb())) {//imageview的布局空间将被释放,避免显示bound

            holder.imageHeader.setVisibility(View.GONE);
            holder.news_content_header_layout.setVisibility(View.GONE);
        } else {
            // Both views are set back to VISIBLE because a recycled row may still carry GONE from
            // an earlier row without a thumbnail.
            holder.imageHeader.setVisibility(View.VISIBLE);
            holder.news_content_header_layout.setVisibility(View.VISIBLE);
            holder.imageHeader.setScaleType(ImageView.ScaleType.FIT_XY);//填充整个抵制时形变的
            // getItem returns the same list element as currentNews, cast to News again.
            final News model = getItem(position);
            try {
                // A cached local copy is preferred; only when that file is absent does LoadImage
                // fetch the image or read the thumb path.
                File image = new File(model.getLocalImagePath());
                if (image.exists()) {
                    Bitmap bitmap = ImageUtil.compressPicToBitmap(image);
                    holder.imageHeader.setImageBitmap(bitmap);
                } else {
                    LoadImage(holder.imageHeader, model);
                }
            } catch (Exception e) {
            }
        }

        // Sets the comment text and type icon by modelid.
        showTheNewsType(currentNews, holder.textgentie, holder.gentie_mark);

        holder.textTitle.setText(currentNews.getTitle());
        holder.textContent.setText(currentNews.getDescription());
        try {
            // One helper is opened and closed per row; an existing record for the contentid gives
            // the secondary color, otherwise black. If the lookup throws, a message is logged and
            // the title keeps the color it already had.
            NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(activity);
            if (newsDealDBHelper.Exist(currentNews.getContentid())) {
                holder.textTitle.setTextColor(text_secondtext_color);
            } else {
                holder.textTitle.setTextColor(black);
            }
            newsDealDBHelper.Close();
        } catch (Exception e) {
            Log.a("test", "同步异常");
        }

        return convertView;
    }

    private class Holder {
        TextView textgentie;
        TextView textTitle;
        TextView textContent;
        ImageView imageHeader;
        ImageView  gentie_mark;
        RelativeLayout news_content_header_layout;

    }


    public int getCount() {
        return news.size();
    }

    public News getItem(int arg0) {
        return (News) news.get(arg0);
    }


    /**
     * The id is the position itself, so ids follow list order, not the item's content.
     */
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Always requests page 1. The saved last refresh time for catid is used when a record exists,
     * otherwise the lastRequestTime passed to the constructor. The helper is closed before the
     * network call.
     */
    @Override
    public List<DrabetroItem> refreshHeader(DrabetroItem obj) throws ApiException {
        List<DrabetroItem> modelList = new ArrayList<DrabetroItem>();
        NewsRefreshInFoDBHelper helper = new NewsRefreshInFoDBHelper(activity);
        NewslistPublishInfo info = helper.GetNewslistPublishInfoItemEntity(catid);
        helper.Close();
        if(!Tool.isObjectDataNull(info)) {
            modelList = api.requestNewsList(activity, catid, 1, this.keywords, info.getLastRefreshTime(), this.isRefresh);
        }else{
            modelList = api.requestNewsList(activity, catid, 1, this.keywords, this.lastRequestTime, this.isRefresh);
        }
        return modelList;
    }

    @Override
    public List<DrabetroItem> refreshFooter(DrabetroItem obj) throws ApiException {
        List<DrabetroItem> modelList = new ArrayList<DrabetroItem>();
        NewsRefreshInFoDBHelper helper = new NewsRefreshInFoDBHelper(activity);
        NewslistPublishInfo info = helper.GetNewslistPublishInfoItemEntity(catid);
        helper.Close();
        if(!Tool.isObjectDataNull(info)) {
            if (info.isMoreNews()) {
                modelList = api.requestNewsList(activity, catid, info.getCurrentPage() + 1, this.keywords, info.getLastRefreshTime(), this.isRefresh);
            }
        }
        return modelList;
    }

    @Override
    public List<DrabetroItem> refreshNew(DrabetroItem obj) throws ApiException {
        List<DrabetroItem> modelList = new ArrayList<DrabetroItem>();
        NewsRefreshInFoDBHelper helper = new NewsRefreshInFoDBHelper(activity);
        NewslistPublishInfo info = helper.GetNewslistPublishInfoItemEntity(catid);
        helper.Close();
        if(!Tool.isObjectDataNull(info)) {
            modelList = api.requestNewsList(activity, catid, 1, this.keywords, info.getLastRefreshTime(), this.isRefresh);
        }else{
            modelList = api.requestNewsList(activity, catid, 1, this.keywords, this.lastRequestTime, this.isRefresh);
        }
        return modelList;
    }

    /**
     * Both views are reset first because they may be recycled. Only cases 1 and 3 make the text
     * visible, and only for a nonzero count; with 5 comments the text reads "5", two spaces, then
     * the Comment string. The other cases set text and an icon, but the text stays GONE, so only
     * the icon shows. An unlisted modelid leaves the icon visible with whatever background it
     * already had.
     */
    public void showTheNewsType(News currentNews,TextView textgentie,ImageView imageview ) {

        textgentie.setVisibility(View.GONE);
        imageview.setVisibility(View.VISIBLE);

        switch (currentNews.getModelid()) {
            case 1: // article
                imageview.setVisibility(View.GONE);
                if(currentNews.getComments()!=0) {
                    textgentie.setVisibility(View.VISIBLE);
                    textgentie.setText(currentNews.getComments() + "  " + activity.getString(R.string.Comment));
                }
                break;
            case 2: // pic
                textgentie.setText(currentNews.getComments() + activity.getString(R.string.newsPics));
                imageview.setBackgroundResource(R.drawable.mark_icon_pics);
                break;
            case 3://typeid:3
                imageview.setVisibility(View.GONE);
                if(currentNews.getComments()!=0) {
                    textgentie.setVisibility(View.VISIBLE);
                    textgentie.setText(currentNews.getComments() + "  " + activity.getString(R.string.Comment));
                }
                break;
            case 4: // video
                textgentie.setText(currentNews.getComments() + activity.getString(R.string.newsVideos));
                imageview.setBackgroundResource(R.drawable.mark_icon_video);
                break;
            case 10:
                textgentie.setText(currentNews.getComments() + activity.getString(R.string.newsSpTopic));
                imageview.setBackgroundResource(R.drawable.mark_icon_special);
                break;
            case 7:
                textgentie.setText(currentNews.getComments() + activity.getString(R.string.ActionApp));
                imageview.setBackgroundResource(R.drawable.mark_icon_activity);
                break;
            case 8:
                textgentie.setText(currentNews.getComments() + activity.getString(R.string.TouPiaoApp));
                imageview.setBackgroundResource(R.drawable.mark_icon_vote);
                break;
            case 9:
                textgentie.setText(currentNews.getComments() + activity.getString(R.string.SurveyApp));
                imageview.setBackgroundResource(R.drawable.mark_icon_survey);
                break;
        }
    }


    /**
     * Downloads through DownLoadUtil only when the thumb contains "http", does not contain
     * "local", and the network is up. Otherwise the thumb is treated as a file path; if no such
     * file exists, the view is left unchanged.
     */
    public void LoadImage(ImageView imageHeader, News model) {
        if (model.getThumb().contains("http") &&
                !model.getThumb().contains("local")
                && Tool.isInternet(activity)) {
            DownLoadUtil.addNewsHeader(activity,model,imageHeader,context);
        } else {
            File image = new File(model.getThumb());
            if (image.exists()) {
                Bitmap bitmap = ImageUtil.compressPicToBitmap(image);
                imageHeader.setImageBitmap(bitmap);
            }
        }
    }

}
