/*
 * Shows and submits a sign-up form for one event, built from field definitions fetched from the
 * server. onCreate reads the event id, title, participant count and sign-up window from Intent
 * extras and labels the window. It then fetches the fields on a worker thread and hands them to
 * the main-thread handler, which adds one custom view per field to addLinearLayout. Each view's
 * tag is a FiledsParam that the send button collects and checks. Files and photos are uploaded
 * first and their values swapped for attachment ids before the sign-up request is sent. Image
 * picking goes through CatchImageListener and onActivityResult, which share the listener of the
 * last tapped image view.
 */
package com.drabetro.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.cmsview.DrabeTroEditText;
import com.drabetro.cmsview.DrabeTroImageView;
import com.drabetro.cmsview.DrabeTroListView;
import com.drabetro.exception.ApiException;
import com.drabetro.exception.UpdateException;
import com.drabetro.exception.VerifyErrorException;
import com.drabetro.model.ActionSignUpContent;
import com.drabetro.model.ActionSignUpField;
import com.drabetro.model.ApiBackDataStatus;
import com.drabetro.model.ApiBackPicStatus;
import com.drabetro.model.FiledsParam;
import com.drabetro.model.User;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.ImageUtil;
import com.drabetro.tool.TimeUtil;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;

public class DrabeTroActionSignUpDetail extends DrabeTroAbscractActivity implements
		OnClickListener {
	/**
	 * Set from the server's status after each submit; while true, pressing send only shows an
	 * already-signed-up dialog.
	 */
	private boolean isJionActionSuccess = false;// 判断是否参加活动成功
	private boolean isStoped = false;// 默认未停止
	private boolean isStarted = true;// 默认已经开始
	private String title = "";
	/**
	 * Sign-up window bounds and the current time, all in seconds; 0 means the extra was absent.
	 */
	long startTime = 0;// 活动开始时间
	long endTime = 0;// 活动结束时间
	long nowTime = 0;// 现在时间
	private Button send_btn;
	private Button cancel_btn;
	private ProgressBar progressBar;
	private TextView news_title;
	private TextView jion_total;
	private TextView jion_what;
	private TextView end_time;
	// activity传递参数
	private int contentid;
	/**
	 * Participant count, displayed as-is in jion_total.
	 */
	private int Total;
	private int Topicid;
	// 选择图片方式
	private static final int CAMERA = 0;
	private static final int LOCATION = 1;
	/**
	 * Replaced on every tap of an image field, so onActivityResult delivers the picked picture to
	 * the view tapped last.
	 */
	private DrabeTroActionSignUpDetail.CatchImageListener catchImageListener;
	// 报名内容
	private LinearLayout addLinearLayout;
	// 报名活动
	ArrayList<ActionSignUpField> actionSignUpFields;
	ActionSignUpContent actionSignUpContent;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_action_sign_up;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加此页面到关闭类中
		CloseMe.add(this);

		actionSignUpContent = new ActionSignUpContent();

		progressBar = (ProgressBar) findViewById(R.id.progressBar_up);

		send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);
		send_btn.setBackgroundResource(R.drawable.btn_blue_status);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);

		send_btn.setText(getString(R.string.finish));

		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.ActionSignUp));

		news_title = (TextView) findViewById(R.id.news_title);
		jion_total = (TextView) findViewById(R.id.jion_total);
		end_time = (TextView) findViewById(R.id.endtime);
		jion_what = (TextView) findViewById(R.id.jion_what);
		jion_what.setText(getString(R.string.jionAction));

		addLinearLayout = (LinearLayout) findViewById(R.id.addLinearLayout);

		Intent intent = getIntent();
		// Each extra is copied only when present and non-zero, so absent values keep the field
		// defaults (0, or "" for the title).
		if (intent.getIntExtra("contentid", 0) != 0) {
			contentid = intent.getIntExtra("contentid", 0);
		}
		if (intent.getIntExtra("Total", 0) != 0) {
			Total = intent.getIntExtra("Total", 0);
		}
		if (intent.getIntExtra("Topicid", 0) != 0) {
			Topicid = intent.getIntExtra("Topicid", 0);
		}
		if (!Tool.isStringDataNull(intent.getStringExtra("Title"))) {
			title = intent.getStringExtra("Title");
		}
		if (intent.getLongExtra("Signstart", 0) != 0) {
			startTime = intent.getLongExtra("Signstart", 0);
		}
		if (intent.getLongExtra("Signend", 0) != 0) {
			endTime = intent.getLongExtra("Signend", 0);
		}
		// Converted to seconds to match the Signstart and Signend extras.
		nowTime = System.currentTimeMillis() / 1000;// 得到秒数

		news_title.setText(title);
		jion_total.setText(String.valueOf(Total));
		// Branch order matters. Example with start 1000 and end 2000: now 900 shows not started;
		// now 1500 shows the end date (end*1000 turns seconds into a Date); now 2500 shows
		// stopped. If end is 0, now <= end is false for any positive now, so the third branch
		// leaves the label blank.
		if (startTime != 0 && nowTime < startTime) {
			isStarted = false;
			end_time.setText(getString(R.string.ActionNotStart));
		} else if (isStarted && nowTime <= endTime) {
			end_time.setText(TimeUtil.fmtLongEnu(new Date(endTime * 1000))
					+ getString(R.string.HadEnd));
		} else if (isStarted && endTime == 0) {
			end_time.setText(" ");
		} else if (isStarted && nowTime > endTime && endTime != 0) {
			end_time.setText(getString(R.string.ActionHadStop));
			isStoped = true;
		}

		// The network check runs off the UI thread; the fetch only starts when there is a
		// connection and a non-zero contentid, otherwise the form stays empty.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Tool.isInternet(DrabeTroActionSignUpDetail.this)
						&& contentid != 0) {
					RequestNewsContentTask task = new RequestNewsContentTask();
					task.start();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			this.finish();
			break;
		case R.id.send_btn:
			// An empty avatar is taken as not logged in.
			final User user = Tool.fetchUserInfo(this);
			if (Tool.isStringDataNull(user.getAvatar())) {
				// 未登录，跳转到登录界面
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.WenXinTip));
				builder.setMessage(getString(R.string.NotLogin));
				// The positive button is labelled cancel and only closes the dialog; the negative
				// one, labelled sure, opens the login screen.
				builder.setPositiveButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setNegativeButton(getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setClass(
										DrabeTroActionSignUpDetail.this,
										DrabeTroLoginActivity.class);
								intent.putExtra("isRegistActivity", 0);
								startActivity(intent);
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {

				// 判断是否已参加
				if (isJionActionSuccess) {
					Tool.showSureDialog(this,
							getString(R.string.WenXinTip),
							getString(R.string.ActiovAppHadDone));
				} else if (addLinearLayout.getChildCount() == 0) {
					Tool.showSureDialog(this,
							getString(R.string.WenXinTip),
							getString(R.string.ActionAppNotNull));

				} else {
					final ArrayList<FiledsParam> filedsParams = new ArrayList<FiledsParam>();
					// 遍历linearlayout
					for (int i = 0, childLength = addLinearLayout
							.getChildCount(); i < childLength; i++) {
						// 图片项的值取回所选图片的路径（上次提交未成功时已换成附件ID）
						if (addLinearLayout.getChildAt(i) instanceof DrabeTroImageView) {
							DrabeTroImageView drabeTroImageView = (DrabeTroImageView) addLinearLayout
									.getChildAt(i);
							drabeTroImageView.setImagePath(drabeTroImageView
									.getImagePath());
						}
						// Every child must carry a FiledsParam tag; the child views are expected
						// to keep it up to date with what the user entered.
						FiledsParam filedsParam = (FiledsParam) addLinearLayout
								.getChildAt(i).getTag();
						filedsParams.add(filedsParam);
					}
					// 判断filed是否为空
					int filedsParamsLength = filedsParams.size();
					if (filedsParamsLength == 0) {
						Tool.showSureDialog(this,
								getString(R.string.WenXinTip),
								getString(R.string.ActionAppNotNull));
					} else if (!Tool.isInternet(this)) {
						Tool.showSureDialog(this,
								getString(R.string.WenXinTip),
								getString(R.string.net_isnot_response));

					} else {
						// 判断是否必填、文件大小
						boolean needBreak = false;
						// Stops at the first failing field, so only one dialog is shown. A file or
						// photo with a path must exist and fit its limit; an empty one only fails
						// when getIsNeed() is 1. Other types fail when required and empty.
						for (int i = 0; i < filedsParamsLength; i++) {
							FiledsParam filedsParam = filedsParams.get(i);
							if ("file".equals(filedsParam.getType())
									|| "photo".equals(filedsParam.getType())) {
								// 验证文件是否存在
								if (!Tool.isStringDataNull(filedsParam
										.getValue())) {
									File file = new File(
											filedsParam.getValue());
									if (file.exists()) {
										Float fileSize = ImageUtil
												.floatTwo(file
														.getAbsolutePath());
										// 验证文件大小
										if (filedsParam.getFileSizelimit() == 0
												|| (filedsParam
														.getFileSizelimit() != 0 && (fileSize
														- filedsParam
																.getFileSizelimit() <= 0))) {
											// 文件大小符合要求
										} else {
											Tool.showSureDialog(
													this,
													getString(R.string.WenXinTip),
													filedsParams.get(i)
															.getShowName()
															+ getString(R.string.FileIsTooBig));
											needBreak = true;
										}
									} else {
										System.out.println("filepath不存在"
												+ filedsParam.getValue()
												+ "  路径 "
												+ file.getAbsolutePath());
										Tool.showSureDialog(
												this,
												getString(R.string.WenXinTip),
												filedsParams.get(i)
														.getShowName()
														+ getString(R.string.network_not_connected_right));
										needBreak = true;
									}

								} else if (filedsParam.getIsNeed() == 1) {
									Tool.showSureDialog(this,
											getString(R.string.WenXinTip),
											getString(R.string.MustContentNotNull));
									needBreak = true;
								}
							} else if (filedsParam.getIsNeed() == 1
									&& Tool.isStringDataNull(filedsParam
											.getValue())) {
								Tool.showSureDialog(this,
										getString(R.string.WenXinTip),
										getString(R.string.MustContentNotNull));
								needBreak = true;
							}
							if (needBreak) {
								break;
							}
						}
						if (!needBreak) {
							// Both buttons are disabled while uploading so the request cannot be
							// sent twice or left behind; handler cases 0 and 2 enable them again.
							progressBar.setVisibility(View.VISIBLE);
							cancel_btn.setClickable(false);
							send_btn.setClickable(false);
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Message msg = new Message();
										// 处理文件上传并成功保存附件ID 并设置到filed的值中
										int filedsParamsLength = filedsParams
												.size();
										// Uploads every file or photo field that has a value and
										// overwrites that value with the returned attachment id.
										// The request below therefore sends ids, not local paths,
										// and the tag objects keep the ids afterwards.
										for (int i = 0; i < filedsParamsLength; i++) {
											FiledsParam filedsParam = filedsParams
													.get(i);
											if (("file"
													.equals(filedsParam
															.getType()) || "photo"
													.equals(filedsParam
															.getType()))
													&& !Tool.isStringDataNull(filedsParam
															.getValue())) {
												ApiBackPicStatus apiBackPicStatus = DrabeTro
														.getApi().uploadPic(
																new File(
																		filedsParam
																				.getValue()));
												filedsParam
														.setValue(String
																.valueOf(apiBackPicStatus
																		.getAid()));
											}
										}
										// 请求提交
										apiBackDataStatus = DrabeTro.getApi()
												.requestToJionAction(
														contentid,
														user.getUserauth(),
														filedsParams);
										// 验证是否成功，并成功提示内容
										if (apiBackDataStatus.isStatus()) {
											isJionActionSuccess = true;
										} else {
											isJionActionSuccess = false;
										}
										// The result is passed to the handler through the
										// apiBackDataStatus field; message 0 reads it on the UI
										// thread.
										msg.what = 0;
										handler.sendMessage(msg);
									} catch (VerifyErrorException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(2);
									} catch (ApiException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(2);
									} catch (UpdateException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(2);
									}

								}
							}).start();
						}
					}
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Created on the main thread, so it runs on the UI thread. Message 0 means the submit
	 * finished, 1 means the field definitions arrived, 2 means a failure.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressBar.setVisibility(View.GONE);
				cancel_btn.setClickable(true);
				send_btn.setClickable(true);
				// On success the server message is shown as a toast and the screen closes; on
				// failure it is shown in a dialog and the form stays open for another try.
				if (apiBackDataStatus.isStatus()) {
					Tool.ShowToast(DrabeTroActionSignUpDetail.this,
							apiBackDataStatus.getMessage());
					DrabeTroActionSignUpDetail.this.finish();
				} else {
					Tool.showSureDialog(DrabeTroActionSignUpDetail.this,
							getString(R.string.WenXinTip),
							apiBackDataStatus.getMessage());
				}

				break;
			case 1:
				if (!Tool.isObjectDataNull(actionSignUpFields)
						&& actionSignUpFields.size() > 0) {
					// Builds one view per field in server order. Types not matched below get no
					// view, so they are neither shown nor submitted.
					for (int i = 0, length = actionSignUpFields.size(); i < length; i++) {
						final ActionSignUpField actionSignUpField = actionSignUpFields
								.get(i);
						String type = actionSignUpField.getType();
						if ("checkbox".equals(type)) {
							DrabeTroListView drabeTroListView = new DrabeTroListView(
									DrabeTroActionSignUpDetail.this);
							// Checkbox lists take their limit from the field and pass 0 as the
							// third argument; radio and select pass 1 and 1 below.
							drabeTroListView.setActionSignUpField(
									actionSignUpField,
									actionSignUpField.getLimit(), 0);
							// The list height is set from its children, one entry per row.
							Tool.setListViewHeightBasedOnChildren(drabeTroListView
									.getListView());
							addLinearLayout.addView(drabeTroListView);
						} else if ("file".equals(type)) {
							final DrabeTroImageView drabeTroImageView = new DrabeTroImageView(
									DrabeTroActionSignUpDetail.this);
							drabeTroImageView
									.setActionSignUpField(actionSignUpField);
							// File and photo fields are built the same way. Tapping the image
							// binds a new CatchImageListener to this view before opening the
							// picker dialog.
							drabeTroImageView.getImageView().setOnClickListener(
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											catchImageListener = new CatchImageListener(
													drabeTroImageView);
											// With an image already set, the camera_clear items
											// add a third entry (index 2) that clears the picture.
											if (drabeTroImageView.isHasImage()) {
												new AlertDialog.Builder(
														DrabeTroActionSignUpDetail.this)
														.setTitle(
																getString(R.string.chooseFrom))
														.setItems(
																R.array.camera_clear,
																catchImageListener)
														.show();
											} else {
												new AlertDialog.Builder(
														DrabeTroActionSignUpDetail.this)
														.setTitle(
																getString(R.string.chooseFrom))
														.setItems(
																R.array.camera,
																catchImageListener)
														.show();
											}
										}
									});
							addLinearLayout.addView(drabeTroImageView);
						} else if ("photo".equals(type)) {
							final DrabeTroImageView drabeTroImageView = new DrabeTroImageView(
									DrabeTroActionSignUpDetail.this);
							drabeTroImageView
									.setActionSignUpField(actionSignUpField);
							drabeTroImageView.getImageView().setOnClickListener(
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											catchImageListener = new CatchImageListener(
													drabeTroImageView);
											if (drabeTroImageView.isHasImage()) {
												new AlertDialog.Builder(
														DrabeTroActionSignUpDetail.this)
														.setTitle(
																getString(R.string.chooseFrom))
														.setItems(
																R.array.camera_clear,
																catchImageListener)
														.show();
											} else {
												new AlertDialog.Builder(
														DrabeTroActionSignUpDetail.this)
														.setTitle(
																getString(R.string.chooseFrom))
														.setItems(
																R.array.camera,
																catchImageListener)
														.show();
											}
										}
									});
							addLinearLayout.addView(drabeTroImageView);
						} else if ("radio".equals(type)
								|| "select".equals(type)) {
							DrabeTroListView drabeTroListView = new DrabeTroListView(
									DrabeTroActionSignUpDetail.this);
							drabeTroListView.setActionSignUpField(
									actionSignUpField, 1, 1);
							Tool.setListViewHeightBasedOnChildren(drabeTroListView
									.getListView());
							addLinearLayout.addView(drabeTroListView);
						} else if ("text".equals(type)) {
							// Text and textarea differ only in the boolean passed to
							// DrabeTroEditText.
							DrabeTroEditText drabeTroEditView = new DrabeTroEditText(
									DrabeTroActionSignUpDetail.this, true);
							drabeTroEditView.setActionSignUpField(actionSignUpField);
							addLinearLayout.addView(drabeTroEditView);
						} else if ("textarea".equals(type)) {
							DrabeTroEditText drabeTroEditView = new DrabeTroEditText(
									DrabeTroActionSignUpDetail.this, false);
							drabeTroEditView.setActionSignUpField(actionSignUpField);
							addLinearLayout.addView(drabeTroEditView);
						}
					}
				}
				break;
			case 2:
				progressBar.setVisibility(View.GONE);
				cancel_btn.setClickable(true);
				send_btn.setClickable(true);
				Tool.ShowToast(DrabeTroActionSignUpDetail.this,
						getString(R.string.wrong_data_null));
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Written by the submit thread and read by handler case 0; it stays null until the first
	 * submit finishes.
	 */
	private ApiBackDataStatus apiBackDataStatus = null;

	@Override
	public void onPause() {
		super.onPause();
		// Analytics session calls; onResume reports before super, onPause after.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed pickers change nothing; so does a decode failure, since exceptions
		// are swallowed and leave btp null.
		if (resultCode == RESULT_OK) {
			Bitmap btp = null;
			switch (requestCode) {
			case CAMERA:
				try {
					// The camera wrote the photo to the path stored on the view in cameraImage, so
					// it is decoded from that file.
					btp = ImageUtil.compressPicToBitmap(new File(
							catchImageListener.drabeTroImageView.getImagePath()));
				} catch (Exception e) {
				}
				break;
			case LOCATION:
				btp = checkImage(data);
				break;
			}
			if (btp != null) {
				// 缩放到图片控件的大小
				btp = Bitmap.createScaledBitmap(btp,
						catchImageListener.drabeTroImageView.getImageView()
								.getWidth(),
						catchImageListener.drabeTroImageView.getImageView()
								.getHeight(), true);
				catchImageListener.drabeTroImageView.getImageView()
						.setImageBitmap(btp);
				// The view is marked as having an image so the next tap offers the clear option,
				// and the delete icon is shown.
				catchImageListener.drabeTroImageView.setHasImage(true);
				catchImageListener.drabeTroImageView.getImageViewDel()
						.setVisibility(View.VISIBLE);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Bitmap checkImage(Intent data) {
		Bitmap bitmap = null;
		String path = "";
		Uri uri = data.getData();
		if (uri != null) {
			// Turns the content Uri into a file path; with no Uri the path stays empty and the
			// decode below yields nothing.
			path = Tool.getPath(uri, this);
		}
		try {
			// Tries a thumbnail first and falls back to compressing the full file only when no
			// thumbnail comes back.
			bitmap = ImageUtil.getThumb(this, path);
			if (Tool.isObjectDataNull(bitmap)) {
				bitmap = ImageUtil.compressPicToBitmap(new File(path));
			}
		} catch (Exception e) {
		}
		// The path is stored only after a successful decode, so a failed pick keeps the view's
		// previous path.
		if (bitmap != null) {
			catchImageListener.drabeTroImageView.setImagePath(path);
		}
		return bitmap;
	}

	/**
	 * Handles the picker dialog for one image view; `which` is the chosen item index, compared to
	 * the request-code constants.
	 */
	private class CatchImageListener implements DialogInterface.OnClickListener {
		private DrabeTroImageView drabeTroImageView;

		public CatchImageListener(DrabeTroImageView drabeTroImageView) {
			this.drabeTroImageView = drabeTroImageView;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case CAMERA:
				cameraImage(this);
				break;
			case LOCATION:
				locationImage();
				break;

			// Index 2 exists only in the camera_clear list and asks for confirmation before
			// clearing.
			case 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DrabeTroActionSignUpDetail.this);
				builder.setTitle(getString(R.string.WenXinTip));
				builder.setMessage(getString(R.string.SureToClearPhoto));
				builder.setPositiveButton(getString(R.string.chooseFrom),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// Clearing restores the placeholder and sets the path to "", so
								// the submit skips the upload, and a required field then fails
								// validation.
								drabeTroImageView.setHasImage(false);
								drabeTroImageView.getImageView().setImageBitmap(
										null);
								drabeTroImageView.getImageView()
										.setBackgroundResource(
												R.drawable.up_img);
								drabeTroImageView.setImagePath("");
								drabeTroImageView.getImageViewDel().setVisibility(
										View.GONE);
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				AlertDialog dialogue = builder.create();
				dialogue.show();
				break;
			default:
				dialog.dismiss();
				break;
			}
		}

		/**
		 * Needs external storage; without it only a toast is shown and no camera is started.
		 */
		private void cameraImage(CatchImageListener catchImageListener) {
			if (!ImageUtil.isHasSdcard()) {
				Tool.ShowToast(DrabeTroActionSignUpDetail.this,
						getString(R.string.InsertSD));
			} else {
				Intent myIntent = new Intent(
						"android.media.action.IMAGE_CAPTURE");
				// 照片的命名
				String picName = System.currentTimeMillis() + ".jpg";
				try {
					// 将拍到的图片保存到指定的文件
					String path = ImageUtil.saveFilePaht(picName);
					File file = new File(path);
					Uri uri = Uri.fromFile(file);
					// The path is stored on the view before the camera starts because the CAMERA
					// result is read back from this path.
					catchImageListener.drabeTroImageView.setImagePath(path);
					myIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				} catch (FileNotFoundException e) {
				}
				startActivityForResult(myIntent, CAMERA);
			}
		}

		private void locationImage() {
			// Asks any app that can open image content to return one; the result arrives under the
			// LOCATION request code.
			Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
			getImage.addCategory(Intent.CATEGORY_OPENABLE);

			getImage.setType("image/*");
			startActivityForResult(
					Intent.createChooser(getImage,
							getString(R.string.ChoosePhoto)), LOCATION);
		}
	}

	/**
	 * Fetches the form definition for contentid off the UI thread and posts message 1 with the
	 * fields, or 2 when nothing came back. An exception is only printed, and no message is sent.
	 */
	public class RequestNewsContentTask extends Thread {
		@Override
		public void run() {
			try {
				actionSignUpContent = DrabeTro.getApi()
						.requestActionSignUpDetail(contentid);
				Message msg = new Message();
				if (!Tool.isObjectDataNull(actionSignUpContent)) {
					actionSignUpFields = actionSignUpContent.getActionSignUpField();
					msg.what = 1;
				} else {
					msg.what = 2;
				}
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes the CloseMe.add from onCreate.
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}
}
