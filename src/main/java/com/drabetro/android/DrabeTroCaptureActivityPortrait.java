/*
 * Takes a photo with the camera app and reads a QR code from it. takePicture asks the camera to
 * write into a new file whose path is kept in imagePath. onActivityResult then starts a worker
 * thread that loads and downsamples that file, or falls back to the thumbnail in the result
 * intent, and decodes it with zxing. The worker sends only a message to the handler, which updates
 * the views on the main thread. On success the handler opens DrabeTroLinkErWeiMa with the text as
 * "content" and closes this screen. On failure it shows a tip so the user can retake the photo
 * with the capture button.
 */
package com.drabetro.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.tool.CloseMe;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 二维码：用相机拍一张照片，识别其中的二维码，再用 DrabeTroLinkErWeiMa 打开
 */
public class DrabeTroCaptureActivityPortrait extends DrabeTroAbscractActivity implements View.OnClickListener {
	/**
	 * Request code passed to startActivityForResult and checked in onActivityResult; results with
	 * any other code are ignored.
	 */
	private static final int CAMERA = 0; // 拍照
	/**
	 * Limit on the longer side used when choosing the decode sample size in loadPicture.
	 */
	private static final int MAX_SIDE = 1024; // 识别时图片的最大边长

	private TextView capture_tip_tv;
	private ProgressBar loading_progressBar;
	/**
	 * Written by takePicture and read by loadPicture on the worker thread. Empty means the camera
	 * was given no output file.
	 */
	private String imagePath = ""; // 照片的保存路径

	/**
	 * Created with the activity, so handleMessage runs on the main thread and may touch views.
	 * Codes 1 and 2 must match the ones the worker sets in onActivityResult.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 识别成功
				loading_progressBar.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.setClass(DrabeTroCaptureActivityPortrait.this, DrabeTroLinkErWeiMa.class);
				intent.putExtra("content", (String) msg.obj);
				startActivity(intent);
				// Finishing here means Back from the link page does not return to the scanner.
				finish();
				break;
			// The activity stays open, so the capture button can start a new attempt.
			case 2: // 图片中没有二维码
				loading_progressBar.setVisibility(View.GONE);
				capture_tip_tv.setText(getString(R.string.ErWeiMaNotFound));
				Tool.ShowToast(DrabeTroCaptureActivityPortrait.this, getString(R.string.ErWeiMaNotFound));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_capture_portrait;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		Button send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setVisibility(View.GONE);
		cancel_btn.setOnClickListener(this);
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.ErWeiMaScan));

		capture_tip_tv = (TextView) findViewById(R.id.capture_tip_tv);
		capture_tip_tv.setText(getString(R.string.ErWeiMaTip));
		loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
		loading_progressBar.setVisibility(View.GONE);
		Button capture_btn = (Button) findViewById(R.id.capture_btn);
		capture_btn.setOnClickListener(this);

		// The camera opens as soon as the screen is created, without waiting for a tap.
		takePicture();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.capture_btn:
			takePicture();
			break;
		}
	}

	/**
	 * 调用相机拍照，照片保存到 imagePath
	 */
	private void takePicture() {
		Intent myIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A name built from the current time in milliseconds, so each shot gets its own file.
		String picName = System.currentTimeMillis() + ".jpg";
		try {
			imagePath = ImageUtil.saveFilePaht(picName);
			File file = new File(imagePath);
			Uri uri = Uri.fromFile(file);
			myIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		} catch (FileNotFoundException e) {
			imagePath = "";
		}
		// startActivityForResult throws when no app handles ACTION_IMAGE_CAPTURE; that case shows
		// a toast asking the user to check the camera.
		try {
			startActivityForResult(myIntent, CAMERA);
		} catch (Exception e) {
			Tool.ShowToast(this, getString(R.string.msg_check_camera));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != CAMERA) {
			return;
		}
		// Cancelling the camera closes the whole scanner screen, not only the camera.
		if (resultCode != RESULT_OK) { // 取消拍照
			finish();
			return;
		}
		capture_tip_tv.setText(getString(R.string.isLoading));
		loading_progressBar.setVisibility(View.VISIBLE);
		// Decoding a full photo and running zxing are slow, so they run off the main thread.
		// Results go back only through the handler.
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = loadPicture(data);
				String content = decodeQrCode(bitmap);
				Message msg = new Message();
				// A null result means no code was found, or the image could not be read; both
				// cases are sent as code 2.
				if (Tool.isStringDataNull(content)) {
					msg.what = 2;
				} else {
					msg.what = 1;
					msg.obj = content;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 读取拍到的照片：先读保存的文件，没有时用相机返回的缩略图
	 */
	private Bitmap loadPicture(Intent data) {
		Bitmap bitmap = null;
		File file = new File(imagePath);
		if (!Tool.isStringDataNull(imagePath) && file.exists()) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds set, the first pass reads only outWidth and outHeight
				// and allocates no pixels.
				options.inJustDecodeBounds = true;
				FileInputStream in = new FileInputStream(file);
				BitmapFactory.decodeStream(in, null, options);
				in.close();
				int sampleSize = 1;
				// Doubles the sample size until both sides fit within MAX_SIDE. For example, a
				// 3264x2448 photo goes 1, 2, 4 and is decoded at about 816x612.
				while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
					sampleSize *= 2;
				}
				// Fresh options so inJustDecodeBounds is not carried over; with it still set, the
				// second decode would return no bitmap.
				options = new BitmapFactory.Options();
				options.inSampleSize = sampleSize;
				in = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(in, null, options);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The thumbnail is used when there is no saved file or the file could not be decoded.
		if (bitmap == null && data != null && data.getExtras() != null) {
			Object thumb = data.getExtras().get("data");
			if (thumb instanceof Bitmap) {
				bitmap = (Bitmap) thumb;
			}
		}
		return bitmap;
	}

	/**
	 * 用 zxing 识别图片中的二维码，识别不到返回 null
	 */
	private String decodeQrCode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// One ARGB int per pixel; an 816x612 bitmap needs 499,392 ints.
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			// zxing converts the pixels to luminance, and HybridBinarizer turns them black or
			// white using local thresholds before the reader searches for a code.
			RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
			// Limits the search to QR codes, asks for the slower but more thorough search, and
			// reads the text as UTF-8.
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
			formats.add(BarcodeFormat.QR_CODE);
			hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
			Result result = new MultiFormatReader().decode(binaryBitmap, hints);
			return result.getText();
		} catch (Exception e) { // NotFoundException：图片中没有二维码
			return null;
		}
	}

	public void onPause() {
		super.onPause();
		// Ends the analytics session for this screen, paired with the call in onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removes this activity from CloseMe, paired with CloseMe.add in onCreate.
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}
}
