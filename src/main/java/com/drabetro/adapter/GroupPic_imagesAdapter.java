/*
 * Feeds a gallery with group pictures, showing each GroupPicSingle's cached local file when it
 * exists and otherwise loading its image string as a download or local file. getView reuses
 * inflated views through a Holder kept in the view tag and wraps positions modulo the list size. A
 * handler receiving message 0 calls notifyDataSetChanged on the adapter itself.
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
import com.drabetro.model.GroupPicSingle;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;
import com.drabetro.view.MyImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupPic_imagesAdapter extends BaseAdapter {
	private Context context;
	public List<GroupPicSingle> slidePics = new ArrayList<GroupPicSingle>();
	Activity activity;
	Uri uri;
	Intent intent;
	ImageView imageView;
	private GroupPic_imagesAdapter groupPic_imagesAdapter;
	/**
	 * Message 0 refreshes views through the self-reference set by both constructors; other message
	 * codes only reach the base handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (groupPic_imagesAdapter != null) {
					groupPic_imagesAdapter.notifyDataSetChanged();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	public GroupPic_imagesAdapter(Context context) {
		this.context = context;
		groupPic_imagesAdapter = this;
	}

	public GroupPic_imagesAdapter(Context context, Activity activity,
			List<GroupPicSingle> slidePics) {
		this.context = context;
		groupPic_imagesAdapter = this;
		// The caller's list is kept by reference, so changes to it appear after a data refresh.
		this.slidePics = slidePics;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return slidePics.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions wrap modulo the list size; for example, position 7 in a list of 5 returns item
		// 2.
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
			view = LayoutInflater.from(context).inflate(
					R.layout.activity_groupitem_gallery, null);
			Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(layoutParams);
			holder.imageView = (MyImageView) view
					.findViewById(R.id.pagegallery_item_image);
			// The holder stored as the tag lets recycled views skip findViewById.
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		i = i % slidePics.size();
		GroupPicSingle page = slidePics.get(i);
		try {
			File file = new File(page.getLocalImagePath());
			if (file.exists()) {
				Bitmap bitmap = ImageUtil.outputScaleBitmapByFile(
						file.getAbsolutePath(), activity);
				// The bitmap's own height and width are given to MyImageView before the bitmap is
				// set.
				holder.imageView.setImageHeight(bitmap.getHeight());
				holder.imageView.setImageWidth(bitmap.getWidth());
				holder.imageView.setImageBitmap(bitmap);
			} else {
				LoadImage(holder.imageView, page);
			}
		} catch (Exception e) {
			LoadImage(holder.imageView, page);
		}
		return view;
	}

	class Holder {
		MyImageView imageView;
	}

	public void LoadImage(ImageView imageView, GroupPicSingle page) {
		// Downloads only when the string contains "http" but not "local" and the device is online.
		// Otherwise the string is read as a file path, and the view is left unchanged if that file
		// is missing.
		if (page.getImage().contains("http")
				&& !page.getImage().contains("local")
				&& Tool.isInternet(activity)) {
			DownLoadUtil.addGroupSingleHeader(activity, page, imageView,
					context);
		} else {
			File file = new File(page.getImage());
			if (file.exists()) {
				Bitmap bitmap = ImageUtil.compressPicToBitmap(file);
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
