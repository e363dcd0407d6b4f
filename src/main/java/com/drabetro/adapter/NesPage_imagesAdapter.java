/*
 * Builds the rows of a gallery of slide pictures, each row showing a title and an image. getView
 * wraps the row index with modulo over the static slidePics list, which every instance shares and
 * each three-argument constructor replaces. Images come first from the picture's local cached
 * path. If that fails, LoadImage either hands off to DownLoadUtil for remote thumbs or reads the
 * thumb as a file path. A message with what 0 sent to mHandler makes the adapter redraw.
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
import android.widget.TextView;

import com.drabetro.android.R;
import com.drabetro.model.SlidePic;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.io.File;
import java.util.List;

public class NesPage_imagesAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Static, so every instance reads the list set by the most recent three-argument constructor.
	 */
	public static List<SlidePic> slidePics;
	Activity activity;
	Uri uri;
	Intent intent;
	ImageView imageView;
	/**
	 * Holds this instance so the anonymous handler below can call notifyDataSetChanged on it.
	 */
	private NesPage_imagesAdapter Nespage_imagesAdapter;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Nespage_imagesAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public NesPage_imagesAdapter(Context context) {
		this.context = context;
		// The one-argument constructor leaves slidePics as it was, so getCount depends on an
		// earlier constructor having set it.
		Nespage_imagesAdapter = this;
	}

	public NesPage_imagesAdapter(Context context, Activity activity,
			List<SlidePic> slidePics) {
		this.context = context;
		Nespage_imagesAdapter = this;
		NesPage_imagesAdapter.slidePics = slidePics;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return slidePics.size();
	}

	@Override
	public Object getItem(int position) {
		// Wraps the position, e.g. with 3 pictures position 4 returns index 1.
		return slidePics.get(position % slidePics.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {
		Holder holder;
		if (view == null) {
			holder = new Holder();
			// Inflation and view lookups happen only for new rows; recycled rows reuse the Holder
			// stored in their tag.
			view = LayoutInflater.from(context).inflate(
					R.layout.pagegallery_item, null);
			Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
					Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(layoutParams);
			holder.imageView = (ImageView) view
					.findViewById(R.id.pagegallery_item_image);
			holder.pagegallery_item_title = (TextView) view
					.findViewById(R.id.pagegallery_item_title);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		// Guards the modulo below, which would divide by zero on an empty list.
		if (slidePics.size() != 0) {
			SlidePic page = slidePics.get(i % slidePics.size());
			holder.pagegallery_item_title.setText(page.getTitle());
			try {
				File file = new File(page.getLocalImagePath());
				if (file.exists()) {
					Bitmap bitmap = ImageUtil.compressPicToBitmap(file);
					holder.imageView.setImageBitmap(bitmap);
				} else {
					LoadImage(holder.imageView, page);
				}
			} catch (Exception e) {
				LoadImage(holder.imageView, page);
			}
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		return view;
	}

	class Holder {
		ImageView imageView;
		TextView pagegallery_item_title;
	}

	public void LoadImage(ImageView imageView, SlidePic page) {
		// A remote fetch needs all three: an "http" thumb, no "local" marker and a network
		// connection; anything else treats the thumb as a local path.
		if (page.getThumb().contains("http") && !page.getThumb().contains("local") && Tool.isInternet(activity)) {
			DownLoadUtil.addSlidePicHeader(activity, page, imageView, context);
		} else {
			File file = new File(page.getThumb());
			// If neither source exists, the image view keeps whatever bitmap it already showed.
			if (file.exists()) {
				Bitmap bitmap = ImageUtil.compressPicToBitmap(file);
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
