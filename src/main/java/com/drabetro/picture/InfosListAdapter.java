/*
 * Binds a list of GroupPic entries to rows of the infos_list layout inside a ContentActivity.
 * getView reuses or inflates a row, tags it with the entry and its size, sets the title and loads
 * the thumbnail. A thumbnail containing "http" goes through DownLoadUtil when a network is
 * available, otherwise through a copy recorded in PicDBHelper; any other thumbnail is read as a
 * local file. Tapping the image opens DrabeTroGroupPicsDetail with the entry's contentid, while
 * touches on the row toggle a cover overlay and, on release, record the row in the activity.
 */
package com.drabetro.picture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.android.DrabeTroGroupPicsDetail;
import com.drabetro.android.R;
import com.drabetro.db.PicDBHelper;
import com.drabetro.model.GroupPic;
import com.drabetro.model.ImageInfo;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 新闻中图片详情适配器，该适配器提供了主页面的图片效果
 */
public class InfosListAdapter extends BaseAdapter {
	/**
	 * Held as passed in, not copied; getCount and getView read it, and setList and removeObject
	 * change what they report.
	 */
	public List<GroupPic> GroupPiclist;
	public Bitmap bitmap;
	public ContentActivity context;
	public AsyncImageLoader asyncImageLoader;

	/**
	 * 通过构造函数构造新闻适配器
	 * 
	 * @param context
	 *            上下文
	 * @param GroupPiclist
	 *            新闻栏中内容列表
	 */
	public InfosListAdapter(Context context, List<GroupPic> GroupPiclist) {
		this.GroupPiclist = GroupPiclist;
		// The cast requires a ContentActivity; any other Context throws ClassCastException here.
		this.context = (ContentActivity) context;
		asyncImageLoader = new AsyncImageLoader();
	}

	/**
	 * 返回新闻列表总数量
	 * 
	 */
	public int getCount() {
		return GroupPiclist.size();
	}

	/**
	 * 未使用，始终返回 null
	 * 
	 * @param position
	 *            新闻在列表中的位置
	 */ 
	public Map<String, Object> getItem(int position) {
		return null;
	}

	/**
	 * 未使用，始终返回 0
	 * 
	 * @param position
	 *            新闻在列表中的位置
	 */ 
	public long getItemId(int position) {
		return 0;
	}

	public void setList(List<GroupPic> list) {
		// The list view is not notified, so it shows the new list only after the caller triggers a
		// refresh.
		this.GroupPiclist = list;
	}

	/**
	 * 获取每一项位置的视图
	 * 
	 * @param position
	 *            新闻在列表中的位置
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; otherwise the row is inflated with no parent, so it gets
		// its layout params only when the list adds it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.infos_list,
					null);
		}
		final View view = convertView;
		final GroupPic newsInfo = GroupPiclist
				.get(position);
		final String imgUrl = newsInfo.getThumb();
		// The plain tag holds the whole entry, while keyed tags carry its height and width for
		// code that reads the row later.
		view.setTag(newsInfo);
		view.setTag(R.id.group_data_height,  newsInfo.getHeight() );
		view.setTag(R.id.group_data_width, newsInfo.getWidth()  );
		final InfoImageView imageView = (InfoImageView) view
				.findViewById(R.id.news_pic);
		imageView.setTag(imgUrl);
		imageView.setScaleType(ScaleType.FIT_XY);
		// Each bind installs a new listener capturing this entry, replacing the one from the row's
		// previous use.
		imageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("contentid", newsInfo.getContentid());
				intent.setClass(context, DrabeTroGroupPicsDetail.class);  
				context.startActivity(intent);  
			}
			
		});
		TextView newsTitle = (TextView) view.findViewById(R.id.news_title);
		newsTitle.setText(newsInfo.getTitle());
		final ImageView newsCover = (ImageView) view.findViewById(R.id.news_cover);
		final LinearLayout news_list = (LinearLayout) view.findViewById(R.id.news_list);
		
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.VISIBLE); 
		context.getWindowManager().getDefaultDisplay().getHeight();   
		// Fills the row's width and lets the height follow the loaded image.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT
				, LayoutParams.WRAP_CONTENT 
				));
		// 复用的行先清掉上一项的图片
		imageView.setImageBitmap(null);
		// Rows without a thumbnail stay blank because the image was cleared above; visibility is
		// not changed for them.
		if(!Tool.isStringDataNull(newsInfo.getThumb()))
		{
			imageView.setVisibility(View.VISIBLE);
			
			System.out.println("newsInfo.getThumb()"+newsInfo.getThumb());
			//判断链接里是否包含http看是否为本地路径
			if(newsInfo.getThumb().contains("http"))
			{
				if(Tool.isInternet(context)){
					//存在网络
					DownLoadUtil.addDrabeTroItemHeader(context, newsInfo, imageView, context);
				}
				else{
					//不存在网络
					PicDBHelper picDBHelper = new PicDBHelper(context);
					// Offline, the thumbnail URL is looked up in the local image records; only a
					// record with a local path gets its file decoded and shown, otherwise the
					// image stays empty.
					ImageInfo imageInfo = picDBHelper.GetImageInfoEntityByImageUri(newsInfo.getThumb()); 
					if(!Tool.isObjectDataNull(imageInfo) && !Tool.isStringDataNull(imageInfo.getLocalPath()))
					{
						File file = new File(imageInfo.getLocalPath());
						Bitmap bt = ImageUtil.compressPicToBitmap(file);
						imageView.setImageBitmap(bt);
					}
					
				}
			}else
			{
				//本地路径
				//加载本地图片，先压缩,再显示
				File file = new File(newsInfo.getThumb());
				Bitmap bt = ImageUtil.compressPicToBitmap(file);
				imageView.setImageBitmap(bt);
			}
			
		}
		// Returning true consumes every touch on the row: the cover shows on press and hides on
		// release or cancel, and a release also stores this row and sets isDetailBcak to 1 in the
		// activity.
		news_list.setOnTouchListener(new OnTouchListener(){

			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					newsCover.setVisibility(View.VISIBLE);
				}else if(event.getAction() == MotionEvent.ACTION_CANCEL){
					newsCover.setVisibility(View.INVISIBLE);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					newsCover.setVisibility(View.INVISIBLE);
					
					context.selectedView = view;
					context.isDetailBcak = 1;
					
				}
				return true;
			}
			
		});
		return view;
	}

	//回收对象所占的空间
	public void removeObject(){
		// Because the list is held directly, this empties the caller's list as well.
		GroupPiclist.clear();
		GroupPiclist.size();
	}
	
	//从 Drawable 中取出位图
	public Bitmap drawToBmp(Drawable drawable) {
		Bitmap bitmap = null;
		// A null drawable yields null; any non-null drawable must be a BitmapDrawable or the cast
		// throws.
		if (drawable != null) {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			bitmap = bd.getBitmap();
		}
		return bitmap;
	}
}
