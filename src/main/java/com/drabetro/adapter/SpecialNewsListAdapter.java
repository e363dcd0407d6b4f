/*
 * Lists special-topic items with the same row layouts as the news lists, but with no comment count
 * or type icon. Paging uses the page field here, together with a saved NewslistPublishInfo that
 * Tool.fetchLastRequestTime reads under the key "last_request_special_news_time". That record
 * supplies the last refresh time for every request and decides whether a footer refresh may fetch
 * more. Titles are colored by whether NewsDealDBHelper holds the item's contentid.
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
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.R;
import com.drabetro.api.Api;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.News;
import com.drabetro.model.NewslistPublishInfo;
import com.drabetro.model.SpecialNews;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpecialNewsListAdapter extends DrabeTroListAdapter {
	 
	private Context context;
	private List<DrabetroItem> spTopics;
	Activity activity;
	Api api;
	int catid;
	String lastRequestTime;
	private int page=2;
    private ColorStateList black;
    private ColorStateList text_secondtext_color;

	/**
	 * Leaves activity, api and the colors unset, and getView and the refresh methods read them, so
	 * rows need the four-argument constructor.
	 */
	public SpecialNewsListAdapter(Context context, List<DrabetroItem> spTopics) {
		super();
		this.context = context;
		this.spTopics = spTopics;

	}
	public SpecialNewsListAdapter(Activity c, Context context, List<DrabetroItem> spTopics, String lastRequestTime ) {
		super();
		this.context = context;
		this.spTopics = spTopics;
		this.activity=c;
		this.api=DrabeTro.getApi();
		this.lastRequestTime= lastRequestTime;
        Resources resource = activity.getBaseContext().getResources();
        this.black =resource.getColorStateList(R.color.black);
        this.text_secondtext_color = resource.getColorStateList(R.color.text_secondtext_color);
    }
	/**
	 * Items are cast to SpecialNews here, and getItem casts the same elements to News. Unlike the
	 * news lists, there is no header container; only the image view is hidden when the thumb is
	 * empty.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		SpecialNews currentNews = (SpecialNews) spTopics.get(position);
		if (convertView == null) {
			holder = new Holder();
            if("right".equals(Tool.fetchSplashData(activity).getThumb_align())){
                convertView = LayoutInflater.from(context).inflate(R.layout.centerlist, null);
            }else{
                convertView = LayoutInflater.from(context).inflate(R.layout.centerlist_left_imageview, null);
            }
			holder.textContent = (TextView) convertView.findViewById(R.id.news_list_item_content);
			holder.textTitle= (TextView) convertView.findViewById(R.id.news_list_item_title);
			holder.textgentie= (TextView) convertView.findViewById(R.id.news_list_item_gentie);
			holder.gentie_mark=(ImageView) convertView.findViewById(R.id.gentie_mark);
			holder.imageHeader=(ImageView)convertView.findViewById(R.id.news_content_header);
			
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
        if(Tool.isStringDataNull(currentNews.getThumb())){//imageview的布局空间将被释放,避免显示bound
            holder.imageHeader.setVisibility(View.GONE);
        }
        else{
            holder.imageHeader.setVisibility(View.VISIBLE);
            holder.imageHeader.setScaleType(ImageView.ScaleType.FIT_XY);
            // The local file is checked first; an exception such as a null path falls back to
            // LoadImage.
            final SpecialNews model = currentNews;
            try {
                File image =new File(model.getLocalImagePath());
                if(image.exists()){
                    Bitmap bitmap = ImageUtil.compressPicToBitmap(image);
                    holder.imageHeader.setImageBitmap(bitmap);
                }
                else{
                    LoadImage(holder.imageHeader,model);
                }}
            catch(Exception e){
                LoadImage(holder.imageHeader,model);
            }

        }
        showTheNewsType(currentNews,holder.textgentie,holder.gentie_mark);
        holder.textTitle.setText(currentNews.getTitle());
		holder.textContent.setText(currentNews.getDescription());
        // A stored contentid shows the title in the secondary color; the helper is opened and
        // closed per bind.
        NewsDealDBHelper newsDealDBHelper=new NewsDealDBHelper(activity);
        if(newsDealDBHelper.Exist(currentNews.getContentid())){
            holder.textTitle.setTextColor(text_secondtext_color);
        }
        else{
            holder.textTitle.setTextColor(black);
        }
        newsDealDBHelper.Close();

		return convertView;
	}

	private class Holder {
		TextView textgentie;
		TextView textTitle;
		TextView textContent;
		ImageView imageHeader;
        ImageView gentie_mark;

	}
	
	public int getCount() {
		return spTopics.size();
	}
	
	public News getItem(int arg0) {
		return(News) spTopics.get(arg0);
	}

	
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Always fetches page 1 with the saved refresh time; unlike the category list there is no
	 * fallback to lastRequestTime.
	 */
	@Override
	public List<DrabetroItem> refreshHeader(DrabetroItem obj) throws ApiException {
		List<DrabetroItem> modelList = new ArrayList<DrabetroItem>();
		NewslistPublishInfo info=Tool.fetchLastRequestTime(activity,"last_request_special_news_time");
		modelList=api.requestSpecialList(activity, 1,info.getLastRefreshTime());
		page = 2; // 重新取了第一页，下一页从第2页开始
		return modelList;
	}
	@Override
	public List<DrabetroItem> refreshFooter(DrabetroItem obj) throws ApiException {
		List<DrabetroItem> modelList = new ArrayList<DrabetroItem>();
		NewslistPublishInfo Sinfo=Tool.fetchLastRequestTime(activity,"last_request_special_news_time");
		if(Sinfo.isMoreNews()){
			modelList=api.requestSpecialList(activity, page++, Sinfo.getLastRefreshTime());
		}
		return modelList;
	}

	@Override
	public List<DrabetroItem> refreshNew(DrabetroItem obj) throws ApiException {
		List<DrabetroItem> modelList = new ArrayList<DrabetroItem>();
		NewslistPublishInfo info=Tool.fetchLastRequestTime(activity,"last_request_special_news_time");
		modelList=api.requestSpecialList(activity, 1, info.getLastRefreshTime());
		page = 2; // 重新取了第一页，下一页从第2页开始
		return modelList;
	}

    /**
     * Special topics show neither the count text nor a type icon, so both are always hidden.
     */
    public void showTheNewsType(SpecialNews currentNews,TextView textgentie,ImageView imageview ) {
        textgentie.setVisibility(View.GONE);
        imageview.setVisibility(View.GONE);
    }
    /**
     * Uses addDrabeTroItemHeader instead of the News download path. Remote loading needs "http",
     * no "local" and a connection; otherwise the thumb is read as a file path, and the view is
     * left unchanged if that file does not exist.
     */
    public void LoadImage(ImageView imageHeader,SpecialNews model) {
        if(model.getThumb().contains("http") &&
                !model.getThumb().contains("local")
                && Tool.isInternet(activity)){
            DownLoadUtil.addDrabeTroItemHeader(activity,model,imageHeader,context);}
        else{
            File image =new File(model.getThumb());
            if(image.exists()){
                Bitmap bitmap = ImageUtil.compressPicToBitmap(image);
                imageHeader.setImageBitmap(bitmap);
            }
        }
    }
}
