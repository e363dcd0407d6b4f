/*
 * Loads a list item's picture off the UI thread and shows it in an ImageView. Each public method
 * only picks its model's URL field and passes it to loadImage. loadImage starts one thread per
 * call: it reuses the cache file ImageUtil derives from the URL or downloads it, records the entry
 * through PicDBHelper, decodes a reduced bitmap and posts it back with runOnUiThread. The
 * ImageView's tag holds the URL it last asked for, and a result is shown only while the tag still
 * matches.
 */
package com.drabetro.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.drabetro.db.PicDBHelper;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.Favdata;
import com.drabetro.model.GroupPicSingle;
import com.drabetro.model.ImageInfo;
import com.drabetro.model.News;
import com.drabetro.model.SlidePic;

import java.io.File;

/**
 * 在后台线程下载列表项的图片，保存到本地缓存并记录到picTable（无网络时从picTable读取），
 * 下载完在UI线程显示到ImageView（ImageView已换成别的图片时不显示）
 */
public class DownLoadUtil {

	/**
	 * 加载数据项的图片（getUserface）
	 */
	public static void addDrabeTroItemHeader(Activity activity,
			DrabetroItem item, ImageView imageView, Context context) {
		loadImage(activity, item.getUserface(), imageView, context);
	}

	/**
	 * 加载新闻的缩略图
	 */
	public static void addNewsHeader(Activity activity, News news,
			ImageView imageView, Context context) {
		loadImage(activity, news.getThumb(), imageView, context);
	}

	/**
	 * 加载收藏的缩略图
	 */
	public static void addFavSingleHeader(Activity activity, Favdata favdata,
			ImageView imageView, Context context) {
		loadImage(activity, favdata.getThumb(), imageView, context);
	}

	/**
	 * 加载组图中的单张图片
	 */
	public static void addGroupSingleHeader(Activity activity,
			GroupPicSingle groupPicSingle, ImageView imageView, Context context) {
		loadImage(activity, groupPicSingle.getImage(), imageView, context);
	}

	/**
	 * 加载幻灯片图片
	 */
	public static void addSlidePicHeader(Activity activity, SlidePic slidePic,
			ImageView imageView, Context context) {
		loadImage(activity, slidePic.getThumb(), imageView, context);
	}

	private static void loadImage(final Activity activity, final String url,
			final ImageView imageView, Context context) {
		// 记下ImageView现在要显示的图片，列表复用后先前的下载不再覆盖
		imageView.setTag(url);
		// Because the tag is set first, an empty or non-http URL also keeps an older download from
		// filling this view. Any URL that doesn't contain "http" is skipped.
		if (Tool.isStringDataNull(url) || !url.contains("http")) {
			return;
		}
		// Falls back to the activity when no separate context is given.
		final Context dbContext = context != null ? context : activity;
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					ImageInfo imageInfo;
					String localPath = ImageUtil.createImageLocalPathByUrl(url);
					File file = new File(localPath);
					// A non-empty cached file is reused without network access; a zero-length file
					// is downloaded again.
					if (file.exists() && file.length() > 0) {
						imageInfo = new ImageInfo();
						imageInfo.setImageUrl(url);
						imageInfo.setLocalPath(localPath);
						imageInfo.setUri(Uri.fromFile(file));
					} else {
						imageInfo = ImageUtil.getImageInfoFromNet(url);
					}
					// 记录到图片缓存表，没有网络时按网络地址找本地图片
					synchronized (PicDBHelper._writeLock) {
						// Writes from all loader threads are serialised on PicDBHelper._writeLock;
						// each call opens its own helper and closes it even when the write fails.
						PicDBHelper picDBHelper = new PicDBHelper(dbContext);
						try {
							picDBHelper.SynchronyData2DB(imageInfo);
						} finally {
							picDBHelper.Close();
						}
					}
					// ImageUtil caps the longest side at about 800 px through power-of-two
					// sampling.
					bitmap = ImageUtil.compressPicToBitmap(new File(imageInfo
							.getLocalPath()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					final Bitmap image = bitmap;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Checked again on the UI thread, because the view may have been
							// reused for another URL while this thread ran.
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(image);
							}
						}
					});
				}
			}
		}.start();
	}
}
