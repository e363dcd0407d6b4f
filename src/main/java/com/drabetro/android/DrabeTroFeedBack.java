/*
 * Runs a feedback screen where the user types a message and an optional email, may attach a photo
 * from the camera or a picker, and sends it. Tapping the picture opens a dialog whose click
 * listener is the inner Image object; its choices start the camera or a chooser, and
 * onActivityResult decodes the returned picture, stores its path in image and sets hasImage. Send
 * validates the fields, then a worker thread calls the API, stores the reply in backdata and posts
 * message 0 to handler. Handler then shows the reply on the main thread and closes the screen on
 * success.
 */
package com.drabetro.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.exception.ApiException;
import com.drabetro.exception.UpdateException;
import com.drabetro.exception.VerifyErrorException;
import com.drabetro.model.ApiBackDataStatus;
import com.drabetro.model.User;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DrabeTroFeedBack extends DrabeTroAbscractActivity implements
		View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult. CAMERA_WITH_DATA equals CAMERA, so a camera
	 * result lands in the CAMERA branch of onActivityResult.
	 */
	private static final int LOCATION = 1;
	private static final int CAMERA = 0;
	private static final int CAMERA_WITH_DATA = CAMERA;
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/DrabeTro");
	private ImageView feedback_iv;
	private Button cancel_btn, send_btn;
	private EditText feedback_content_tv, feedback_email_tv;
	private TextView title_tv;
	private User user;
	/**
	 * Holds the attached picture's path and also serves as the click listener for the image
	 * dialog.
	 */
	private Image image;
	/**
	 * Set by cameraImage before the camera starts, and read back in onActivityResult to find the
	 * file the camera wrote.
	 */
	private File mCurrentPhotoFile;
	/**
	 * Chooses between the image and text-only API calls, and between the two dialog item lists.
	 */
	private boolean hasImage = false;
	/**
	 * Written by the worker thread in onClick and read only after the handler receives message 0.
	 */
	ApiBackDataStatus backdata = new ApiBackDataStatus();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before any content is set, so it precedes
		// super.onCreateDefault.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreateDefault(savedInstanceState);
		// Registration is undone by CloseMe.remove in onDestroy.
		CloseMe.add(this);
		if (image == null)
			image = new Image();
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setBackgroundResource(R.drawable.btn_blue_status);
		cancel_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		send_btn.setText(getString(R.string.finish));

		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.advices_feedback));

		feedback_content_tv = (EditText) findViewById(R.id.feedback_content_tv);
		feedback_email_tv = (EditText) findViewById(R.id.feedback_email_tv);
		
		feedback_iv = (ImageView) findViewById(R.id.feedback_iv);
		feedback_iv.setOnClickListener(this);

		user = Tool.fetchUserInfo(this);
		// Prefills the email only when the stored user has one.
		if (!Tool.isStringDataNull(user.getEmail()))
			feedback_email_tv.setText(user.getEmail());

		feedback_email_tv.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 强制弹出输入法
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_feedback;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(feedback_email_tv.getWindowToken(), 0);
			finish();
			break;
		case R.id.send_btn:
			// Content is required. Email is optional but must pass checkEmail when filled, so an
			// empty email is accepted while "abc" is rejected.
			if (Tool.isStringDataNull(feedback_content_tv.getText().toString())) {
				Toast.makeText(DrabeTroFeedBack.this,
						getString(R.string.feedbackNotNull), Toast.LENGTH_SHORT)
						.show();
				feedback_content_tv.requestFocus();
				break;
			}
			if (!Tool.isStringDataNull(feedback_email_tv.getText().toString())
					&& !Tool.checkEmail(feedback_email_tv.getText().toString())) {
				Toast.makeText(DrabeTroFeedBack.this,
						getString(R.string.userEmailNotIllegal),
						Toast.LENGTH_SHORT).show();
				feedback_email_tv.requestFocus();
				break;
			}
			// The network call runs off the main thread. If it throws, the stack trace is printed
			// and no message is posted, so no toast appears and the screen stays open.
			new Thread(new Runnable() {
				public void run() {
					try {
						if (hasImage)
							backdata = DrabeTro
									.getApi()
									.requestToFeedBackWithImage(
											user.getUserauth(),
											feedback_content_tv.getText()
													.toString(),
											feedback_email_tv.getText()
													.toString(),
											"",
											new File(image.getImagePath()));
						else
							backdata = DrabeTro.getApi()
									.requestToFeedBack(
											user.getUserauth(),
											feedback_content_tv.getText()
													.toString(),
											feedback_email_tv.getText()
													.toString(), "");
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					} catch (ApiException e) {
						e.printStackTrace();
					} catch (VerifyErrorException e) {
						e.printStackTrace();
					} catch (UpdateException e) {
						e.printStackTrace();
					}
				}
			}).start();
			break;
		case R.id.feedback_iv:
			// Only the camera_clear array has the third "clear" item, which Image.onClick handles
			// at index 2.
			if (hasImage)
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.chooseFrom))
						.setItems(R.array.camera_clear, image).show();
			else
				new AlertDialog.Builder(this)
						.setTitle(getString(R.string.chooseFrom))
						.setItems(R.array.camera, image).show();
			break;
		}
	}

	/**
	 * 根据系统时间、前缀、后缀产生一个文件
	 */
	public String getPhotoFileName() {
		// The quoted 'IMG' is literal text, so names look like IMG_ followed by date digits, an
		// underscore and time digits, plus ".jpg".
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Canceled results are ignored, so any picture already attached stays.
		if (resultCode == RESULT_OK) {
			Bitmap btp = null;
			// 强制隐藏键盘
			feedback_content_tv.requestFocus();
			InputMethodManager imm = (InputMethodManager) feedback_content_tv
					.getContext().getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			switch (requestCode) {
			case CAMERA:
				try {
					// Compression errors are swallowed. btp then stays null, so neither the path
					// nor hasImage changes.
					btp = ImageUtil.compressPicToBitmap(mCurrentPhotoFile);
				} catch (Exception e) {
				}
				// 拍到了照片才换用它
				if (btp != null)
					image.setImagePath(mCurrentPhotoFile.getPath());
				break;
			case LOCATION:
				btp = checkImage(data);
				break;
			}
			// Both sources end here: the bitmap is scaled to the view's current size, and hasImage
			// is set only when a picture was decoded.
			if (btp != null) {
				btp = Bitmap.createScaledBitmap(btp, feedback_iv.getWidth(),
						feedback_iv.getHeight(), true);
				feedback_iv.setImageBitmap(btp);
				hasImage = true;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 检查图片是用本地选择的还是相机拍摄的，调用方法得到Bitmap
	 * 
	 * @param data
	 * @return
	 */
	private Bitmap checkImage(Intent data) {
		Bitmap bitmap = null;
		try {
			String path = "";
			// A null intent or a failure while resolving the path is caught by the outer catch,
			// which logs it and returns null.
			Uri uri = data.getData();
			if (uri != null) {
				path = Tool.getPath(uri, DrabeTroFeedBack.this);
			}
			try {
				// Tries a thumbnail first and falls back to compressing the file itself when
				// getThumb gives nothing.
				bitmap = ImageUtil.getThumb(DrabeTroFeedBack.this, path);
				if (Tool.isObjectDataNull(bitmap)) // 还是选择的相机拍摄的图片，先压缩一次
					bitmap = ImageUtil.compressPicToBitmap(new File(path));
			} catch (Exception e) {
			}
			// The path is recorded only when a bitmap was obtained, so a failed pick keeps the
			// previous path.
			if (bitmap != null)
				image.setImagePath(path);
		} catch (Exception e) {
			Log.e("checkImage", e.getMessage());
		}
		return bitmap;
	}

	private class Image implements DialogInterface.OnClickListener {
		private String imagePath;

		Image() {
			imagePath = "";
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			// i is the index of the tapped item: 0 is the camera, 1 the picker, 2 clearing the
			// picture.
			switch (i) {
			case 0:
				cameraImage();
				break;
			case 1:
				locationImage();
				break;
			case 2:
				// 清除图片提示框
				AlertDialog.Builder builder = new AlertDialog.Builder(DrabeTroFeedBack.this);
				builder.setTitle(getString(R.string.WenXinTip));
				builder.setMessage(getString(R.string.SureToClearPhoto));
				builder.setPositiveButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Clearing resets hasImage, so the next send uses the text-only
								// request even though imagePath keeps its value.
								hasImage = false;
								feedback_iv.setImageDrawable(null);
								feedback_iv
										.setBackgroundResource(R.drawable.up_pic_btn);
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				AlertDialog dialogue = builder.create();
				dialogue.show();
				break;
			default:
				dialogInterface.dismiss();
			}
		}

		private void cameraImage() {
			if (!ImageUtil.isHasSdcard()) {
				Toast.makeText(DrabeTroFeedBack.this,
						getString(R.string.InsertSD), Toast.LENGTH_LONG).show();
			} else {
				Intent myIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 为拍摄的图片指定一个存储的路径
				String picName = System.currentTimeMillis() + ".jpg";
				try {
					String path = ImageUtil.saveFilePaht(picName);
					File file = new File(path);
					Uri uri = Uri.fromFile(file);
					mCurrentPhotoFile = file;
					myIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				} catch (FileNotFoundException e) {
				}
				startActivityForResult(myIntent, CAMERA_WITH_DATA);
			}
		}

		private void locationImage() {
			// Asks any app that can open an image, shown through a chooser. The result returns
			// under LOCATION and is decoded by checkImage.
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);
			getImage.setType("image/*");
			startActivityForResult(Intent.createChooser(getImage,
					getString(R.string.ChoosePhoto)), LOCATION);
		}

		public String getImagePath() {
			return imagePath;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and may touch views and finish().
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			switch (msg.what) {
			case 0:
				// The server message is toasted whether or not the request succeeded. Only on
				// success is the keyboard hidden and the screen closed.
				if (backdata.isStatus()) {
					imm.hideSoftInputFromWindow(
							feedback_email_tv.getWindowToken(), 0);
					finish();
				}
				Tool.ShowToast(DrabeTroFeedBack.this, backdata.getMessage());
				break;
			}
		}

	};

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	public void onPause() {
		super.onPause();
		// Analytics pause and resume calls are paired with the activity's own lifecycle.
		MobclickAgent.onPause(this);
	}
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	protected void onDestroy() {
		// Unregisters the activity added to CloseMe in onCreate.
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}
}
