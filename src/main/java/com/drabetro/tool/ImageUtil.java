/*
 * Manages the app's picture files under the DrabeTro directory on external storage: creating
 * directories, mapping URLs to cache files, downloading, saving and decoding within a size limit.
 * A download runs getImageInfoFromNet, which opens the connection, then getImageInfoByStream,
 * which writes the cache file named by createImageLocalPathByUrl and returns an ImageInfo.
 * Decoding goes through decodeFile, which reads the bounds first and picks a power-of-two sample
 * size for a maximum side. Every directory getter goes through makeDir, which creates the
 * directory when it is missing.
 */
package com.drabetro.tool;

import android.app.Activity;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.drabetro.model.ImageInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具：本地缓存路径、下载、压缩和缩放
 * 
 * 所有目录都在SD卡的 DrabeTro 目录下，目录名里没有“.”
 * （DownloadService 按第一个“.”拆分离线zip包的路径）
 */
public class ImageUtil {

	// SD卡上的根目录
	private static final String ROOT_DIR = "DrabeTro";
	// 图片缓存目录（设置里“清除缓存”删除的就是这个目录）
	private static final String CACHE_DIR = "cache";
	// 离线下载的zip包目录
	private static final String ZIP_DIR = "offline";
	// 拍照的图片目录
	private static final String CAMERA_DIR = "camera";
	// 用户保存的图片目录
	private static final String SAVE_DIR = "image";
	// 压缩图片时最长边的像素
	private static final int MAX_SIDE = 800;

	/**
	 * Both timeouts are in milliseconds: 10 s to connect and 20 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 20000;

	/**
	 * SD卡是否可用
	 */
	public static boolean isHasSdcard() {
		// Only the MEDIA_MOUNTED state counts; read-only media gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 图片缓存目录，不存在时创建
	 */
	public static String getSDPath() {
		// Returns the path even when the directory could not be created, since makeDir ignores the
		// result of mkdirs.
		return makeDir(CACHE_DIR).getAbsolutePath();
	}

	/**
	 * 离线zip包的下载目录，不存在时创建；路径里没有“.”
	 */
	public static String getZipFileDir() {
		return makeDir(ZIP_DIR).getAbsolutePath();
	}

	/**
	 * 拍照图片的保存路径
	 * 
	 * @param fileName 图片文件名
	 * @throws FileNotFoundException 目录不能创建时
	 */
	public static String saveFilePaht(String fileName)
			throws FileNotFoundException {
		File dir = makeDir(CAMERA_DIR);
		// makeDir doesn't report failure, so this check turns a missing directory into the
		// declared exception.
		if (!dir.isDirectory()) {
			throw new FileNotFoundException(dir.getAbsolutePath());
		}
		return new File(dir, fileName).getAbsolutePath();
	}

	/**
	 * 保存图片到SD卡
	 * 
	 * @return 提示信息
	 */
	public static String saveImage(String fileName, Bitmap bitmap)
			throws FileNotFoundException {
		// A null bitmap fails before any file is created.
		if (bitmap == null) {
			return "保存失败";
		}
		File file = new File(makeDir(SAVE_DIR), fileName);
		// A FileNotFoundException here reaches the caller instead of becoming the message.
		FileOutputStream out = new FileOutputStream(file);
		boolean saved;
		try {
			// Quality 100; the format follows the file name: PNG for ".png", JPEG otherwise.
			saved = bitmap.compress(formatOf(fileName), 100, out);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				// A failed close counts as a failed save, and the partial file is deleted below.
				saved = false;
			}
		}
		if (!saved) {
			file.delete();
			return "保存失败";
		}
		return "图片已保存到" + file.getAbsolutePath();
	}

	/**
	 * 根据网络图片地址生成本地缓存路径（缓存目录下，以地址的md5命名，保留扩展名）
	 * 
	 * @return 本地路径，地址为空时为null
	 */
	public static String createImageLocalPathByUrl(String url) {
		if (Tool.isStringDataNull(url)) {
			return null;
		}
		return getSDPath() + "/" + Tool.md5(url) + extensionOf(url);
	}

	/**
	 * 下载网络图片到本地缓存
	 * 
	 * @return 图片信息（网络地址、本地路径、本地Uri）
	 */
	public static ImageInfo getImageInfoFromNet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		try {
			int code = conn.getResponseCode();
			// Any final status other than 200 is an error carrying the code and URL.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("下载图片失败(" + code + ")：" + url);
			}
			InputStream in = conn.getInputStream();
			try {
				return getImageInfoByStream(url, in);
			} finally {
				// The stream is closed before the connection is disconnected.
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 把图片流保存到网络地址对应的本地缓存
	 * 
	 * @return 图片信息（网络地址、本地路径、本地Uri）
	 */
	public static ImageInfo getImageInfoByStream(String url, InputStream in)
			throws IOException {
		String localPath = createImageLocalPathByUrl(url);
		if (localPath == null) {
			throw new IOException("图片地址为空");
		}
		File file = new File(localPath);
		// 先写临时文件，写完再改名，避免显示写了一半的图片
		File tmp = new File(localPath + ".part" + Thread.currentThread().getId());
		OutputStream out = new FileOutputStream(tmp);
		try {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			// On a read or write failure the temp file is removed and the original exception
			// rethrown; an existing cache file is left as it was.
			out.close();
			tmp.delete();
			throw e;
		}
		out.close();
		// The old file goes first because File.renameTo may not replace an existing target on
		// every platform.
		if (file.exists()) {
			file.delete();
		}
		// When renaming fails the temp file is removed too, so no partial file is left behind.
		if (!tmp.renameTo(file)) {
			tmp.delete();
			throw new IOException("不能保存图片：" + localPath);
		}
		ImageInfo imageInfo = new ImageInfo();
		imageInfo.setImageUrl(url);
		imageInfo.setLocalPath(localPath);
		imageInfo.setUri(Uri.fromFile(file));
		return imageInfo;
	}

	/**
	 * 下载网络图片
	 * 
	 * @return 图片，失败时为null
	 */
	public static Bitmap returnBitMap(String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			// A non-200 status returns null; the finally block still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = new FlushedInputStream(conn.getInputStream());
			// decodeStream returns null for data it cannot decode.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 压缩读取本地图片（最长边不超过800像素）
	 * 
	 * @return 图片，文件不存在或不是图片时为null
	 */
	public static Bitmap compressPicToBitmap(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		return decodeFile(file.getAbsolutePath(), MAX_SIDE);
	}

	/**
	 * 按屏幕宽度读取本地图片
	 */
	public static Bitmap outputScaleBitmapByFile(String path, Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The limit is the longer screen side, e.g. 1280 on a 720x1280 screen.
		return decodeFile(path, Math.max(dm.widthPixels, dm.heightPixels));
	}

	/**
	 * 把本地图片缩小到屏幕大小后保存回原文件（启动图）
	 */
	public static void outputScaleBitmap(File file) {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the bounds; a file that isn't a picture gives outWidth -1, which counts as
		// already small enough.
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (maxSide <= 0
				|| Math.max(options.outWidth, options.outHeight) <= maxSide) {
			return;
		}
		Bitmap bitmap = decodeFile(file.getAbsolutePath(), maxSide);
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// Quality 90 with the format taken from the file name; the original file is
				// overwritten.
				bitmap.compress(formatOf(file.getName()), 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把图片缩小一半（加载中的占位图）
	 */
	public static Bitmap outputSmallScaleBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		// Halves each side with filtering, e.g. 400x300 becomes 200x150.
		matrix.postScale(0.5f, 0.5f);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	/**
	 * 取相册图片的缩略图
	 * 
	 * @return 缩略图，相册里没有时为null
	 */
	public static Bitmap getThumb(Activity activity, String path) {
		if (Tool.isStringDataNull(path)) {
			return null;
		}
		Cursor cursor = null;
		try {
			// Looks up the MediaStore id of the image whose DATA column equals path; no matching
			// row gives null.
			cursor = activity.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID },
					MediaStore.Images.Media.DATA + "=?",
					new String[] { path }, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			long id = cursor.getLong(0);
			return MediaStore.Images.Thumbnails.getThumbnail(
					activity.getContentResolver(), id,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (cursor != null) {
				// Closed on every path, including the early null return.
				cursor.close();
			}
		}
	}

	/**
	 * 取视频的缩略图
	 * 
	 * @return 缩略图，失败时为null
	 */
	public static Bitmap getVideoThumbnail(Activity activity, String videoPath) {
		try {
			return ThumbnailUtils.createVideoThumbnail(videoPath,
					MediaStore.Images.Thumbnails.MINI_KIND);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 文件（或目录下所有文件）的大小，单位M，保留两位小数
	 */
	public static Float floatTwo(String path) {
		long size = sizeOf(new File(path));
		// Bytes to megabytes, rounded half-up to two places: 1572864 bytes gives 1.50.
		BigDecimal m = new BigDecimal(size).divide(new BigDecimal(1024 * 1024),
				2, BigDecimal.ROUND_HALF_UP);
		return m.floatValue();
	}

	private static long sizeOf(File file) {
		if (file.isDirectory()) {
			long size = 0;
			File[] files = file.listFiles();
			// listFiles gives null for a directory it cannot read, which then counts as 0 bytes; a
			// missing path also has length 0.
			if (files != null) {
				for (File f : files) {
					size += sizeOf(f);
				}
			}
			return size;
		}
		return file.length();
	}

	private static File makeDir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), ROOT_DIR
				+ "/" + name);
		if (!dir.exists()) {
			// The result of mkdirs is ignored; callers that need the directory must check it
			// themselves.
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 按最长边解码图片
	 */
	private static Bitmap decodeFile(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		int side = Math.max(options.outWidth, options.outHeight);
		// Doubles the sample until the longest side fits: 3000 px with maxSide 800 goes 3000,
		// 1500, 750, giving sample 4. A maxSide of 0 or less, or unreadable bounds (side -1),
		// keeps sample 1.
		while (maxSide > 0 && side / sample > maxSide) {
			sample *= 2;
		}
		// New options, so inJustDecodeBounds is off for the real decode.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 地址最后一段的扩展名（如 .jpg），没有时为空
	 */
	private static String extensionOf(String url) {
		String name = url;
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return "";
		}
		String ext = name.substring(dot + 1).toLowerCase();
		// An extension longer than four characters, or containing anything but lower-case letters
		// and digits after lowering, is dropped, e.g. "x.tar-gz" gives "".
		if (ext.length() == 0 || ext.length() > 4 || !ext.matches("[a-z0-9]+")) {
			return "";
		}
		return "." + ext;
	}

	private static Bitmap.CompressFormat formatOf(String fileName) {
		// Case-insensitive; anything but .png, including no extension at all, is saved as JPEG.
		return fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
	}
}
