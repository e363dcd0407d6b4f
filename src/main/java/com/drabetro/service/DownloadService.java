/*
 * Downloads offline content packages for a list of columns in the background, saves each as a zip,
 * unpacks it and reports progress. onCreate starts a worker thread that builds the list and calls
 * startDownload. startDownload fetches one package per column in order and broadcasts byte
 * progress and overall rate, then hands each zip to Tool.Unzip. The handler created at
 * construction gets a message after each unpacked column or on failure, and stops the service when
 * the rate reaches 100 or when the download failed. The static flags let other code read the
 * service's state.
 */
package com.drabetro.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.drabetro.android.R;
import com.drabetro.db.ColumnDBHelper;
import com.drabetro.model.Column;
import com.drabetro.model.OfflineDataInfo;
import com.drabetro.net.HttpHelper;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {

	private boolean cancelled;
	/**
	 * Category id given to the synthetic first-page column, which is put at the front of the list
	 * so it downloads first.
	 */
	private final int MY_NEWSTOP_CAT = 0;
	private Handler handler;
	/**
	 * Set to true on destroy, on failure, and when the last column's rate reaches 100.
	 */
	public static boolean stopService = false;

	public static boolean isStart = false;

	public static boolean isServiceStop() {
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The flag is set here and is not cleared anywhere in this class.
		DownloadService.isStart = true;
		new Thread() {
			public void run() {
				try {
					Column column = new Column();
					column.setCatname(getApplicationContext().getString(
							R.string.myFirstPage));
					column.setCatid(MY_NEWSTOP_CAT);
					column.setIsvisiable(1);
					List<Column> columnList = new ArrayList<Column>();
					columnList.add(column);
					ColumnDBHelper db = new ColumnDBHelper(
							DownloadService.this.getApplicationContext());
					// Only the first page of columns is taken, in ascending localsort order, and
					// appended after the first-page column.
					List<Column> visibleColumns = db.GetColumnListByPage(
							"localsort asc", 1);
					db.Close();
					columnList.addAll(visibleColumns);
					startDownload(columnList);
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelled = true;
		DownloadService.stopService = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * <strong>Desc : </strong>下载栏目zip文件并解压</br>
	 */
	private void startDownload(List<Column> columnList) throws IOException {
		// Each column gets at most one attempt: success breaks out of the inner loop, and every
		// failure sets cancelled. Once cancelled is set, later columns skip the inner loop, but
		// each of them still posts a what=0 message.
		cancelled = false;
		int rate = 0;
		String zipPath = "";
		int catid;
		int size = columnList.size();
		for (int i = 0; i < size; i++) {
			boolean downloaded = false;
			// rate is cumulative across columns, so after the last column it equals 100 and ends
			// the loop.
			while (!cancelled && rate < 100) {
				if (downloaded) {
					break;
				}
				try {

					catid = columnList.get(i).getCatid();

					String column_become = "http://" + HttpHelper.getHost() + "/mobile/index.php?app=mobile&controller=content&action=offline&catid="
							+ catid;

					URL url = new URL(column_become);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(10000);
					conn.setRequestMethod("GET");

					if (200 == conn.getResponseCode()) {
						String fileNameString = conn.getHeaderField("Content-Disposition");
						// For a header ending in filename="abc.zip", the substring from
						// "filename=" is filename="abc.zip". substring(9, length-1) then gives
						// "abc.zip with the closing quote dropped, and replace removes the opening
						// quote, leaving abc.zip.
						int charIndex = fileNameString.indexOf("filename=");
						// 获取文件名
						fileNameString = fileNameString.substring(charIndex);
						fileNameString = fileNameString.substring(9,
								fileNameString.length() - 1);
						fileNameString = fileNameString.replace("\"", "");
						System.out.println("fileNameString" + fileNameString);
						File fileUrl = new File(ImageUtil.getZipFileDir());
						File imageFile = new File(fileUrl, fileNameString);
						// An existing file with the same name is removed before the new download
						// is written.
						if (imageFile.exists()) {
							imageFile.delete();
						}
						// 文件下载
						InputStream is = conn.getInputStream();
						int fileLength = conn.getContentLength();
						int count = 0;
						// The length is the divisor of the progress percentage, so an unknown or
						// zero length raises an exception. The catch below turns it into a
						// cancellation.
						if (fileLength <= 0) {
							throw new RuntimeException("无法获知文件大小 ");
						}
						if (is == null) {
							throw new RuntimeException("stream is null");
						}
						FileOutputStream fos = new FileOutputStream(imageFile
								.getAbsolutePath());

						byte buf[] = new byte[1024];
						while (true) {
							int numread = is.read(buf);
							if (numread == -1) {
								break;
							}
							fos.write(buf, 0, numread);
							count += numread;
							// 更新进度
							Intent intent = new Intent();
							intent.setAction("android.intent.action.MY_RECEIVER");
							// Percent of this column's bytes: 512 of 2048 bytes gives 25.
							intent.putExtra("progress", count * 100 / fileLength);
							zipPath = imageFile.getAbsolutePath();
							if (count * 100 / fileLength == 100)
								intent.putExtra("columnName", columnList.get(i)
										.getCatname()
										+ "下载完毕，处理中...");
							else
								intent.putExtra("columnName", columnList.get(i)
										.getCatname());
							// Fraction of columns finished, counting the current one. With 4
							// columns, this gives 25 during the first column and 100 during the
							// last.
							rate = ((i + 1) * 100 / columnList.size());
							intent.putExtra("rate", rate);
							sendBroadcast(intent);
						}
						fos.close();
						rate = (((i + 1) * 100) / columnList.size());
						// 解压下载好的zip包
						String nameParts[] = zipPath.split("\\.");
						OfflineDataInfo offlineDataInfo = new OfflineDataInfo();
						offlineDataInfo.setCatid(columnList.get(i).getCatid());
						offlineDataInfo
								.setCatName(columnList.get(i).getCatname());
						offlineDataInfo.setZipPath(zipPath);
						Tool.Unzip(zipPath, nameParts[0], getApplicationContext(),
								offlineDataInfo);
						// arg1 carries the cumulative rate, and the handler stops the service once
						// it is at least 100.
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.arg1 = rate;
						handler.sendMessage(msg);
						downloaded = true;
						break;
					}
					// Reached only when the reply is not 200.
					cancelled = true;// 服务器没有给出离线包，不再重试
				} catch (Exception e) {
					e.printStackTrace();
					cancelled = true;// 下载或解压失败，不再重试
				}
			}
			// 下载过程手动取消或失败
			if (cancelled) {
				DownloadService.stopService = true;
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
	}

	{
		// The instance initializer creates the handler during construction, before onCreate starts
		// the worker. The handler is therefore bound to the constructing thread's looper, and
		// stopSelf runs there rather than on the worker.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (msg.arg1 >= 100) {
						stopSelf();
						DownloadService.stopService = true;
					}
					break;
				case 0:
					stopSelf();
					break;
				default:
					break;
				}
			}
		};
	}
}
