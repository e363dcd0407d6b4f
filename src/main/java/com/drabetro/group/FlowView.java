/*
 * Shows a remote thumbnail in an ImageView. LoadImage or Reload starts a background thread that
 * calls loadBitmap with the tag's thumb URL, then hands the result to the UI thread through the
 * hosting Activity. loadBitmap first looks for an MD5-named PNG in a folder on external storage,
 * and otherwise downloads the image over HTTP and saves it there. The bitmap field is written on
 * the worker thread and read on the UI thread; recycle frees and clears it so a later Reload
 * fetches the image again. The Context must be an Activity, because it is cast for runOnUiThread.
 */
package com.drabetro.group;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drabetro.android.R;
import com.drabetro.tool.Tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * FlowView 显示图片
 * 
 * 
 */
public class FlowView extends ImageView {
  private FlowTag flowTag;
  private Handler viewHandler;
  private int columnIndex;
  private int rowIndex;
  private Context context;
  /**
   * Public and shared across threads; null means not yet loaded, failed, or recycled, which is the
   * state Reload checks for.
   */
  public Bitmap bitmap;

  public FlowView(Context c, AttributeSet attrs, int defStyle) {
    super(c, attrs, defStyle);
    context = c;
    Init();
  }

  public FlowView(Context c, AttributeSet attrs) {
    super(c, attrs);
    context = c;
    Init();
  }

  public FlowView(Context c) {
    super(c);
    context = c;
    Init();
  }

  private void Init() {
    // Lets the view adjust its bounds to keep the loaded bitmap's aspect ratio.
    setAdjustViewBounds(true);
  }

  // 加载图片
  public void LoadImage() {
    // Without a tag there is no URL, so nothing starts; each call starts a new thread even if one
    // is already running.
    if (getFlowTag() != null) {
      // 开启多线程加载图片
      new LoadImageThread().start();
    }
  }

  // 图片重新加载
  public void Reload() {
    // Fetches only when no bitmap is held, so it refills after recycle or a failed load.
    if (bitmap == null && getFlowTag() != null) {
      // 重新加载图片
      new ReloadImageThread().start();
    }
  }

  public void recycle() {
    // Detaches the bitmap from the view first, so the view never draws a recycled bitmap.
    setImageBitmap(null);
    if (bitmap != null && (!bitmap.isRecycled())) {
      bitmap.recycle();
      bitmap = null;
    }
  }

  public FlowTag getFlowTag() {
    return flowTag;
  }

  public void setFlowTag(FlowTag flowTag) {
    this.flowTag = flowTag;
  }

  public int getColumnIndex() {
    return columnIndex;
  }

  public void setColumnIndex(int columnIndex) {
    this.columnIndex = columnIndex;
  }

  public int getRowIndex() {
    return rowIndex;
  }

  public void setRowIndex(int rowIndex) {
    this.rowIndex = rowIndex;
  }

  public Handler getViewHandler() {
    return viewHandler;
  }

  /**
   * Returns this so calls can be chained.
   */
  public FlowView setViewHandler(Handler viewHandler) {
    this.viewHandler = viewHandler;
    return this;
  }

  public static Bitmap loadBitmap(String imageURL) {

    // The cache key is the URL's MD5 plus .png, the same name used when saving below.
    String bitmapName = Tool.md5(imageURL) + ".png";
    File cacheDir = getSdCardCachePath();
    if (cacheDir != null) {
      if (!cacheDir.exists()) {
        cacheDir.mkdirs();
      }
      File[] cacheFiles = cacheDir.listFiles();

      if (cacheFiles != null) {
        int i = 0;
        int len = cacheFiles.length;
        for (; i < len; i++) {
          if (bitmapName.equals(cacheFiles[i].getName())) {
            break;
          }
        }
        // i < len only when the loop broke on a match; a cached file that fails to decode returns
        // null without trying the network.
        if (i < len) {
          // For example, a cached 800x600 image decodes to 400x300, while a freshly downloaded one
          // is returned at full size.
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inSampleSize = 2;// 缩小一半
          return BitmapFactory.decodeFile(getSdCardCachePath().getPath() + File.separator + bitmapName,
              options);
        }
      }
    }
    if (imageURL != null && !"".equals(imageURL)) {
      HttpParams params = new BasicHttpParams();
      params.setParameter("geo", "{\"$circle\":{\"$center\":[\" + x + \"," + "\" + y + \"],\"$meters\":5000}}");
      InputStream content = null;
      HttpGet httpRequest = new HttpGet(imageURL);
      HttpClient httpclient = new DefaultHttpClient();
      try {
        HttpResponse response = httpclient.execute(httpRequest);
        HttpEntity entity = response.getEntity();
        // The whole body is buffered in memory before decoding; any request or read failure
        // returns null.
        BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
        content = bufferedHttpEntity.getContent();
      } catch (Exception e) {
        e.printStackTrace();
        System.out.println("异常发生");
        return null;
      }
      // A body that is not a decodable image gives null, which falls through to the final return
      // null.
      Bitmap bitmap = BitmapFactory.decodeStream(content);

      if (bitmap != null) {
        File dir = getSdCardCachePath();
        if (dir != null) {
          if (!dir.exists()) {
            dir.mkdirs();
          }
          File bitmapFile = new File(dir.getPath() + File.separator + Tool.md5(imageURL)
              + ".png");
          try {
            FileOutputStream fos = new FileOutputStream(bitmapFile);
            System.out.println("saveFilePath:" + bitmapFile.getPath());
            if (bitmap != null) {
              // PNG is lossless, so the quality value 85 does not change the saved file.
              bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);// 保存到内存卡里的是经过压缩后的文件
            }
            fos.flush();
            fos.close();
            return bitmap;
          } catch (FileNotFoundException e) {
            e.printStackTrace();
            return bitmap;
          } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
          }
        }
        return bitmap;
      }

    }
    return null;
  }

  /**
   * 判断SDCard存不存在
   * 
   * @return
   */
  public static File getSdCardCachePath() {
    File strPath = null;
    // Gives null when external storage is not mounted, which makes loadBitmap skip both the cache
    // lookup and the save.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

      strPath = new File(Environment.getExternalStorageDirectory() + File.separator
          + "careerbuilder");
    }
    return strPath;
  }

  // 读取图片的线程
  class LoadImageThread extends Thread {
    public void run() {
      // 读取图片
      if (flowTag != null) {
        try {
          bitmap = loadBitmap(flowTag.getBean().getThumb());
        } catch (Exception e) {
          // Only an exception escaping the thumb lookup or loadBitmap falls back to the bundled
          // default picture; a null return leaves bitmap null and just sets the scale type.
          bitmap = BitmapFactory.decodeStream(
              FlowView.this.getResources().openRawResource(R.drawable.weibo_default_pic));
        }

        // 更新页面
        ((Activity) context).runOnUiThread(new Runnable() {
          // View changes run on the UI thread through the Activity, never on the worker thread.
          public void run() {
            if (bitmap != null) {
              FlowView.this.setImageBitmap(bitmap);
              FlowView.this.setScaleType(ScaleType.FIT_XY);
            } else {
              FlowView.this.setScaleType(ScaleType.FIT_XY);
            }
          }
        });

      }// end if
    }// end run
  }

  // 重新读取并显示图片的线程
  class ReloadImageThread extends Thread {
    public void run() {
      if (flowTag != null) {
        // 图片已回收或未曾加载，重新读取
        if (bitmap == null) {
          // No fallback picture here, and the view is updated only if a bitmap was obtained.
          bitmap = loadBitmap(flowTag.getBean().getThumb());
        }
        // 更新页面
        ((Activity) context).runOnUiThread(new Runnable() {
          public void run() {
            if (bitmap != null) {
              FlowView.this.setImageBitmap(bitmap);
              FlowView.this.setScaleType(ScaleType.FIT_XY);
            }
          }
        });
      }// end if
    }// end run
  }
}
