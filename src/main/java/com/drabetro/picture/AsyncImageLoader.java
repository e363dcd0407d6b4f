package com.drabetro.picture;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.drabetro.tool.ImageUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步加载网络图片，加载过的图片缓存在内存中
 */
public class AsyncImageLoader {

	private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * 加载图片：已缓存的直接返回，否则在线程中下载，完成后在调用者的线程回调
	 * 
	 * @return 缓存中的图片，没有则返回null
	 */
	public Bitmap loadBitmap(final String imageUrl,
			final ImageCallback imageCallback) {
		synchronized (imageCache) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			if (softReference != null && softReference.get() != null) {
				return softReference.get();
			}
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = ImageUtil.returnBitMap(imageUrl);
				if (bitmap != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Bitmap>(
								bitmap));
					}
				}
				handler.sendMessage(handler.obtainMessage(0, bitmap));
			}
		}.start();
		return null;
	}

	/**
	 * 图片加载完成的回调
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}
}
