/*
 * Stand-in for the 56.com upload SDK (com.wole56.sdk.Uploader), which can't be had here.
 * No network: the uploader reads the video file, reports its progress as it reads (0-99; success is
 * the last step) and answers {"videoId": <md5 of the file's bytes>}. It runs on the caller's thread.
 */
package com.wole56.sdk;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class Uploader {

	/** 上传结果与进度的回调 */
	public interface UploadCallback {

		void onProgress(int progress);

		void onSuccess(String info);

		void onFail(String info);
	}

	private static final int BUFFER_SIZE = 64 * 1024;

	/**
	 * @param context
	 * @param filePath 视频文件
	 * @param videoInfo 标题、描述等
	 * @param callback
	 */
	public static void uploadVideo(Context context, String filePath, JSONObject videoInfo, UploadCallback callback) {
		if (APP.appKey == null) {
			callback.onFail("APP.init has not been called");
			return;
		}
		File file = filePath == null ? null : new File(filePath);
		if (file == null || !file.isFile()) {
			callback.onFail("no such video file: " + filePath);
			return;
		}
		InputStream in = null;
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			long total = file.length();
			long done = 0;
			int lastProgress = -1;
			in = new FileInputStream(file);
			byte[] buffer = new byte[BUFFER_SIZE];
			int n;
			while ((n = in.read(buffer)) != -1) {
				md5.update(buffer, 0, n);
				done += n;
				int progress = (int) (done * 99 / total);
				if (progress != lastProgress) {
					lastProgress = progress;
					callback.onProgress(progress);
				}
			}
			if (lastProgress != 99) {
				callback.onProgress(99);
			}
			JSONObject back = new JSONObject();
			back.put("videoId", toHex(md5.digest()));
			callback.onSuccess(back.toString());
		} catch (IOException e) {
			callback.onFail(e.getMessage());
		} catch (NoSuchAlgorithmException e) {
			callback.onFail(e.getMessage());
		} catch (JSONException e) {
			callback.onFail(e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
