/*
 * Downloads a file over HTTP to external storage as DrabeTro/<version>.apk and returns it,
 * throwing IOException on a non-200 status or a failed transfer.
 */
package com.drabetro.tool;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本的安装包
 */
public class ImageService {

	/**
	 * 从服务器下载安装包到 SD卡/DrabeTro/版本号.apk
	 * 
	 * @param url 安装包地址
	 * @param version 版本号
	 * @return 下载好的文件
	 * @throws IOException 下载失败
	 */
	public static File getFile(String url, String version) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "DrabeTro");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A file left by an earlier download of the same version is overwritten, since
		// FileOutputStream truncates it.
		File file = new File(dir, version + ".apk");
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("下载安装包失败(" + code + ")：" + url);
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} catch (IOException e) {
				out.close();
				file.delete();
				throw e;
			} finally {
				in.close();
			}
			out.close();
		} finally {
			// The connection is disconnected whether the download succeeds or throws.
			conn.disconnect();
		}
		return file;
	}
}
