/*
 * Supplies the image cells of a Gallery that shows a topic's slide items, and each item is cast to
 * SpecialNews. getView reuses a cell through its Holder tag and shows the thumbnail from the
 * item's cached local file when that file exists. Otherwise it hands the cell to LoadImage, which
 * downloads the image through DownLoadUtil when online or reads the thumb value as a file path. A
 * Handler calls notifyDataSetChanged on message 0 through the self-reference that only the
 * one-argument constructor sets.
 */
package com.drabetro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.drabetro.android.R;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.SpecialNews;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 专题栏目页图集栏目图片适配类
 */
public class SpecialPage_imagesAdapter extends BaseAdapter {

	private Context context;

	private SpecialPage_imagesAdapter specialPage_imagesAdapter;
	
	/**
	 * Starts as an empty list, so getCount returns 0 when the one-argument constructor is used.
	 */
	public List<DrabetroItem> spTopicSlides = new ArrayList<DrabetroItem>();
	
	Intent intent;
	Uri uri;
	
	ImageView imageView;
	
	Activity activity;

	public SpecialPage_imagesAdapter(Context context) {
		this.context = context;
		specialPage_imagesAdapter = this;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	public SpecialPage_imagesAdapter(Context context, Activity activity, List<DrabetroItem> spTopicSlides) {
		
		this.context = context;
		this.spTopicSlides = spTopicSlides;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return spTopicSlides.size();
	}

	@Override
	public Object getItem(int position) {
		// Since getCount is the list size, the modulo leaves valid positions unchanged: with 5
		// items, position 3 gives index 3.
		return (SpecialNews) spTopicSlides
				.get(position % spTopicSlides.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		View view;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.pagegallery_item, null);
			// The cell is inflated with a null parent, so it gets no layout params from the XML;
			// Gallery-specific ones are set here.
			Gallery.LayoutParams params = new Gallery.LayoutParams(
					Gallery.LayoutParams.WRAP_CONTENT,
					Gallery.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(params);
			holder = new Holder();
			holder.imageView = (ImageView) view
					.findViewById(R.id.pagegallery_item_image);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Holder) view.getTag();
		}
		final SpecialNews spn = (SpecialNews) spTopicSlides.get(position
				% spTopicSlides.size());
		holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// When the thumb is empty, no bitmap is set on the cell's image.
		if (!Tool.isStringDataNull(spn.getThumb())) {
			// Any exception, such as new File throwing NullPointerException on a null local path,
			// falls back to LoadImage.
			try {
				File file = new File(spn.getLocalImagePath());
				if (file.exists()) {
					Bitmap bt =ImageUtil.compressPicToBitmap(file);
					holder.imageView.setImageBitmap(bt);
				} else {
					LoadImage(holder.imageView,spn);
					
				}
			} catch (Exception e) {
				LoadImage(holder.imageView,spn);

			}
		}
		return view;
	}

	class Holder {
		ImageView imageView;
	}
	
	// 请求图片
	public void LoadImage(ImageView imageView ,SpecialNews spn) {

		
		// Downloads only when the thumb contains "http" but not "local" and a network is
		// available. In every other case the thumb is read as a file path, and nothing is shown if
		// that file is absent.
		if (spn.getThumb().contains("http")
				&& !spn.getThumb().contains("local")
				&& Tool.isInternet(activity)) {
			DownLoadUtil.addDrabeTroItemHeader(activity,
					spn, imageView, context);
		} else {
			File file = new File(spn
					.getThumb());
			if (file.exists()) {
				Bitmap bt =ImageUtil.compressPicToBitmap(file);
				imageView.setImageBitmap(bt);
			}
		}
	}

	/**
	 * Message what 0 refreshes the adapter; every other message is ignored apart from the
	 * superclass call.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (specialPage_imagesAdapter != null)
					specialPage_imagesAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
