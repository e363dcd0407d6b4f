/*
 * Fills a grid with a Weibo post's image thumbnails and opens a full image viewer when a cell is
 * tapped. Each cell first shows a default background and then takes its thumbnail from a cached
 * local file if one exists. If not, LoadImage downloads the thumbnail or shows a bundled default.
 * The click handler passes the whole image list and the tapped position to DrabeTroWeiboPics.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drabetro.android.DrabeTroWeiboPics;
import com.drabetro.android.R;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.WeiboImage;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class WeiboGridViewAdapter extends BaseAdapter {
	private Activity activity;
	ArrayList<WeiboImage> weiboImages;

	public WeiboGridViewAdapter(Activity ctx, ArrayList<WeiboImage> weiboImages) {
		this.activity = ctx;
		this.weiboImages = weiboImages;
	}

	@Override
	public int getCount() {
		
		return weiboImages.size();
	}

	@Override
	public WeiboImage getItem(int position) {
		return weiboImages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final WeiboImage weiboImage = weiboImages.get(position);

		// A new cell is inflated on every call; convertView is never reused, so each getView call
		// builds a fresh view tree.
		View view = LayoutInflater.from(activity).inflate(
				R.layout.activity_app_baoliao_gridview_item, null);
		final ImageView item_image = (ImageView) view
				.findViewById(R.id.baoliao_gridview_item_image);
        ImageView item_button = (ImageView) view
                .findViewById(R.id.baliao_pic_choose);
        //设置默认图片
        item_image
                .setBackgroundResource(R.drawable.weibo_default_pic);
        // The layout includes a selection button, which is hidden in this grid.
        item_button.setVisibility(View.GONE);

        //判断缓存的图片在图库中是否存在
        try {
            // A missing file or any exception, including a null local path, falls back to
            // LoadImage with the remote thumb url.
            File file = new File(weiboImage.getLocalThumb());
            if (file.exists()) {
                Bitmap bt = ImageUtil.compressPicToBitmap(file);
                item_image.setImageBitmap(bt);
            }else{
                LoadImage(item_image, weiboImage, weiboImage.getThumb());
            }
        } catch (Exception e) {
            LoadImage(item_image, weiboImage, weiboImage.getThumb());
        }

		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, DrabeTroWeiboPics.class);
				Bundle bundle = new Bundle();
				// The full list goes in under "listItem" together with the tapped index under
				// "position", so the viewer can start at the tapped image and page through the
				// others.
				bundle.putSerializable("listItem",weiboImages);
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});

		return view;
	}
    /**
     * Same rule as in the comment list: download only for an http url while online, else decode
     * and show the bundled tx drawable; url must be non-null.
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
