/*
 * Shows and manages the comment list for one topic, whose id arrives as the intent extra
 * "topicid", and lets the user post new comments or act on existing ones. Network calls run on
 * background threads and report back by sending Message codes to the handler, which updates the
 * list, adapter and toasts on the UI thread. The adapter exists only after message 1 has been
 * handled, so every path that touches it relies on that message coming first. The fields
 * followCommentId and isAanonymous are set by the popup's reply item and read by the next send.
 */
package com.drabetro.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.adapter.CommentsListAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.Comment;
import com.drabetro.model.CommentReportBack;
import com.drabetro.model.SplashData;
import com.drabetro.model.User;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.drabetro.view.PopMenu;
import com.drabetro.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the cancel and send buttons and as both the header and footer
 * refresh listener of the pull-to-refresh view.
 */
public class DrabeTroComment extends DrabeTroAbscractActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView mPullToRefreshView;
	// 评论数据集
	List<DrabetroItem> commentList;
	// 广告Id 新闻Id 隐藏
	private int topicid;
	// 回复人评论Id 默认0 （第一级评论）
	private int followCommentId = 0;
	/**
	 * Stays null until handler message 1 arrives; handler cases 0, 5, 7, 8, 10, 11 and 13 and both
	 * refresh callbacks call it, so they depend on that message having been handled.
	 */
	private CommentsListAdapter commentsListAdapter;
	private ProgressBar progressBar;
	private ListView comments_listview;
	// 弹出列表控件
	PopMenu popMenu;
	// 匿名评论
	int isAanonymous = 0;
	// 输入评论
	private EditText input_comment_edit;
	/**
	 * Holds the same EditText as input_comment_edit, assigned in onCreate; the reply menu item
	 * reaches it through getEditText.
	 */
	private EditText editText;
	// 发送评论
	private ImageButton send_comment_imagebutton;

	public EditText getEditText() {
		return editText;
	}

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	/**
	 * A single reused Toast, so each new message replaces the text of the one on screen instead of
	 * queuing another toast.
	 */
	Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content view is set, so this comes ahead
		// of super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        // The metrics are used only to size the popup menu.
        DisplayMetrics dm = new DisplayMetrics();
      	getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Registers this activity with CloseMe; onDestroy removes it again.
		CloseMe.add(this);
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
		
		
		
		
		commentList = new ArrayList<DrabetroItem>();
		// The multiplication happens before the integer division, so a 1080-pixel-wide screen
		// gives 1080 * 2 / 3 = 720 pixels.
		popMenu = new PopMenu(DrabeTroComment.this, dm.widthPixels * 2 / 3);
		// The order of these labels sets the positions 0, 1 and 2 that popmenuItemClickListener
		// switches on: support, reply, report.
		popMenu.addItems(new String[] { "顶", "回复", "举报" });
		popMenu.setOnItemClickListener(popmenuItemClickListener);

		progressBar = (ProgressBar) findViewById(R.id.progressBar_up);

		input_comment_edit = (EditText) findViewById(R.id.input_comment_edit);

		send_comment_imagebutton = (ImageButton) findViewById(R.id.send_comment_imagebutton);
		input_comment_edit.setOnClickListener(this);
		setEditText(input_comment_edit);
		send_comment_imagebutton.setOnClickListener(this);
		// 标题
		TextView title_tv = (TextView) findViewById(R.id.title_tv);
		comments_listview = (ListView) findViewById(R.id.news_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		title_tv.setText(getString(R.string.CommentsList));
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		// 发布按钮 隐藏
		Button send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setVisibility(View.GONE);
		cancel_btn.setOnClickListener(this);
		// A topicid of 0, whether absent or passed explicitly, is treated as missing data: only a
		// dialog is shown and no adapter is ever built.
		if (getIntent().getIntExtra("topicid", 0) != 0) {
			topicid = getIntent().getIntExtra("topicid", 0);
			// 联网发起的评论列表t请求
			if (Tool.isInternet(this)) {
				new Thread(new Runnable() {

					public void run() {
						// Asks for page 1 with an empty time string, which gives the first load.
						RequestCommentsTask requestTask = new RequestCommentsTask(
								topicid, 1, "");
						requestTask.start();
					}

				}).start();
			} else {
				// 空列表也建好适配器，供之后的下拉刷新、评论使用
				handler.sendEmptyMessage(1);
				// Queued after message 1, so the adapter already exists when the "network
				// unavailable" toast is shown.
				Message msg = new Message();
				// 网络不可用
				msg.what = 2;
				handler.sendMessage(msg);
			}

		} else {
			Tool.showSureDialog(DrabeTroComment.this,
					getString(R.string.WenXinTip),
					getString(R.string.wrong_data_null));
		}
		comments_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/*
			 * 评论列表项点击 弹出菜单
			 */
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position indexes commentList directly, and each item is cast to
				// Comment before it goes to the popup.
				Comment comment = (Comment) commentList.get(arg2);
				popMenu.setComment(comment);
				popMenu.showAsDropDown(arg1);
			}

		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_home_comments;
	}

	/**
	 * 弹出列表项点击事件
	 */
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {

		// The comment and the user are read on the UI thread before any worker thread starts, so
		// each request uses the comment that was tapped.
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			final Comment cm = popMenu.getComment();
			final User user = Tool.fetchUserInfo(DrabeTroComment.this);
			switch (position) {
			// Support: 7 means success, 11 means the server answered with a false state, and 8
			// means there was no result. An ApiException is only printed and sends no message.
			case 0: {
				new Thread(new Runnable() {
					public void run() {
						CommentReportBack commentReportBack;
						try {
							commentReportBack = DrabeTro.getApi()
									.requestSurportComment(
											DrabeTroComment.this,
											cm.getCommentid(),
											user.getUserauth());
							Message msg = new Message();
							if (!Tool.isObjectDataNull(commentReportBack)) {
								if (commentReportBack.isState()) {
									msg.what = 7;
								} else {
									msg.what = 11;
								}
							} else {
								msg.what = 8;
							}
							handler.sendMessage(msg);
						} catch (ApiException e) {
							e.printStackTrace();
						}

					}

				}).start();

				break;
			}
			case 1: {
				// 弹出软键盘
				getEditText().requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(DrabeTroComment.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
				// Remembers which comment the next send replies to, along with that comment's
				// anonymous flag; onClick passes both to requestToComment.
				followCommentId = popMenu.getComment().getCommentid();
				isAanonymous = popMenu.getComment().getAnonymous();
				break;
			}
			// Report: 10 means success, 12 means a false state, and 9 covers both a missing result
			// and an ApiException.
			case 2: {
				new Thread(new Runnable() {

					@Override
					public void run() {
						CommentReportBack commentReportBack;
						try {
							commentReportBack = DrabeTro.getApi()
									.requestReportComment(DrabeTroComment.this,
											cm.getCommentid(),
											user.getUserauth());
							Message msg = new Message();
							if (!Tool.isObjectDataNull(commentReportBack)) {
								if (commentReportBack.isState()) {
									msg.what = 10;
								} else {
									msg.what = 12;
								}
							} else {
								msg.what = 9;
							}
							handler.sendMessage(msg);
						} catch (ApiException e) {
							Message msg = new Message();
							msg.what = 9;
							handler.sendMessage(msg);
						}

					}

				}).start();
				break;
			}

			default:
				break;
			}
			// The popup closes after every choice, including unknown positions.
			popMenu.dismiss();
		}
	};

	// 刷新消息处理机制
	private Handler handler = new Handler() {
		// Created as a field initializer on the UI thread, so it handles messages there; all
		// changes to the list the adapter shows happen in these cases.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			String CommentBack;
			switch (msg.what) {
			// 通知更新有序列表（带刷新得到的第一页时，在UI线程替换列表）
			case 0:
				// obj is null when a header refresh ran offline or got a null list; the list is
				// then kept and only redrawn.
				if (msg.obj != null) {
					commentList.clear();
					commentList.addAll((List<DrabetroItem>) msg.obj);
				}
				commentsListAdapter.notifyDataSetChanged();
				break;
			// 上拉加载的下一页，在UI线程加入列表
			case 13:
				// The sender only posts 13 with a non-null, non-empty page, so obj needs no check
				// here.
				commentList.addAll((List<DrabetroItem>) msg.obj);
				commentsListAdapter.notifyDataSetChanged();
				break;
			// 评论列表首次加载完成
			case 1: {
				// Wraps whatever list commentList points to now; RequestCommentsTask replaces that
				// reference before sending 1, so the adapter sees the loaded data.
				commentsListAdapter = new CommentsListAdapter(DrabeTroComment.this, DrabeTroComment.this, commentList, topicid);
				comments_listview.setAdapter(commentsListAdapter);
				commentsListAdapter.notifyDataSetChanged();
				break;
			}
			case 2: {
				toast.setText(R.string.net_isnot_response);
				toast.show();
				break;
			}
			case 3: {
				// Codes 3 and 4 show the same text; onClick sends 4 for empty input.
				toast.setText(R.string.CommentContentNotNull);
				toast.show();
				break;
			}
			case 4: {
				toast.setText(R.string.CommentContentNotNull);
				toast.show();
				break;
			}
			// 评论成功
			case 5: {
				// A successful post hides the keyboard, clears the input, swaps in the reloaded
				// first page and re-enables the send button that onClick disabled.
				InputMethodManager imm = (InputMethodManager) getSystemService(DrabeTroComment.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(input_comment_edit.getWindowToken(), 0);
				input_comment_edit.setText("");
				commentList.clear();
				commentList.addAll((List<DrabetroItem>) msg.obj);
				commentsListAdapter.notifyDataSetChanged();
				toast.setText(R.string.CommentSuccess);
				toast.show();
				progressBar.setVisibility(View.GONE);
				send_comment_imagebutton.setClickable(true);
				break;

			}
			// 评论失败
			case 6: {
				// Shows the server's message if DrabeTro holds one, then clears it so a later
				// failure does not repeat it; otherwise it shows a generic failure text.
				CommentBack = DrabeTro.getCommentBack();
				if (Tool.isStringDataNull(CommentBack)) {
					toast.setText(R.string.CommentFaliure);
				} else {
					toast.setText(CommentBack);
					DrabeTro.setCommentBack("");
				}
				toast.show();
				progressBar.setVisibility(View.GONE);
				send_comment_imagebutton.setClickable(true);

				break;
			}
			// *******************************顶、举报****************************
			case 7: {
				toast.setText(R.string.SurportSuccess);
				toast.show();
				// After a successful support, the first page is fetched again off the UI thread
				// and delivered as message 0 to replace the list.
				new Thread(new Runnable() {

					public void run() {
						try {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = commentsListAdapter.refreshHeader(null);
							handler.sendMessage(msg);
						} catch (ApiException e) {
							e.printStackTrace();
						}

					}

				}).start();
				break;
			}
			case 8: {
				CommentBack = DrabeTro.getCommentBack();
				if (Tool.isStringDataNull(CommentBack)) {
					toast.setText(R.string.SurportFailure);
				} else {
					toast.setText(CommentBack);
					DrabeTro.setCommentBack("");
				}
				toast.show();
				commentsListAdapter.notifyDataSetChanged();
				break;
			}
			case 9: {
				CommentBack = DrabeTro.getCommentBack();
				if (Tool.isStringDataNull(CommentBack)) {
					toast.setText(R.string.ReportJUFailure);
				} else {
					toast.setText(CommentBack);
					DrabeTro.setCommentBack("");
				}
				toast.show();
				break;
			}
			case 10: {
				toast.setText(R.string.ReportJUSuccess);
				toast.show();
				commentsListAdapter.notifyDataSetChanged();
				break;
			}
			case 11: {
				toast.setText(R.string.HadSurportFailure);
				toast.show();
				commentsListAdapter.notifyDataSetChanged();
				break;
			}
			case 12: {
				toast.setText(R.string.HadReportJUFailure);
				toast.show();
				break;
			}
			default:
				break;
			}

		}

	};

	/**
	 * Handles the cancel button, which hides the keyboard and finishes, and the send button, which
	 * validates and posts a comment.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			InputMethodManager imm = (InputMethodManager) getSystemService(DrabeTroComment.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(input_comment_edit.getWindowToken(), 0);
			finish();
			break;
		case R.id.send_comment_imagebutton: {
			Message msg = new Message();
			// 判断是否允许评论
			SplashData splashData = Tool.fetchSplashData(DrabeTroComment.this);
			// An isOpen value of 0 means commenting is switched off, and only a dialog is shown.
			if (splashData.getIsOpen() == 0) {
				Tool.showSureDialog(DrabeTroComment.this,
						getString(R.string.WenXinTip),
						getString(R.string.CantComment));
			} else {
				// 如果允许评论 还要判断是否需要用户登录才能评论
				if (splashData.getIsCommentLogin() == 1) {

					// With login required and no user auth, the login screen opens from this
					// activity's own intent, so its extras such as topicid go along with it.
					if (Tool.isStringDataNull(Tool.fetchUserInfo(
							DrabeTroComment.this).getUserauth())) {
						Intent intent = getIntent();
						intent.setClass(DrabeTroComment.this,
								DrabeTroLoginActivity.class);
						intent.putExtra("isRegistActivity", 0);
						startActivity(intent);
						return;
					}
				} else {
					// When login is not required, the anonymous flag is reset to 0, overriding any
					// flag copied by the reply menu.
					isAanonymous = 0;
				}
				final String content = input_comment_edit.getText().toString();
				if (Tool.isStringDataNull(content)) {
					msg.what = 4;
					handler.sendMessage(msg);
					input_comment_edit.requestFocus();
				} else {
					// The progress bar and the disabled button stay that way until message 5 or 6
					// restores them.
					progressBar.setVisibility(View.VISIBLE);
					send_comment_imagebutton.setClickable(false);
					new Thread(new Runnable() {

						public void run() {
							try {
								boolean isCommentSuccess = DrabeTro
										.getApi()
										.requestToComment(
												DrabeTroComment.this,
												topicid,
												Tool.fetchUserInfo(
														DrabeTroComment.this)
														.getUserauth(),
												followCommentId, content,
												isAanonymous);
								Message msg = new Message();
								// followCommentId is reset only on success, so after a failed
								// reply the next send still targets the same comment.
								if (isCommentSuccess) {
									// 回复作者后不再回复作者
									followCommentId = 0;
									// 刷新评论列表（在UI线程替换）
									msg.obj = commentsListAdapter
											.refreshHeader(null);
									msg.what = 5;
								} else {
									msg.what = 6;
								}
								handler.sendMessage(msg);
							} catch (ApiException e) {
								e.printStackTrace();
								DrabeTro.setCommentBack("");// 没有服务器的提示，不显示上次顶、举报留下的
								Message msg = new Message();
								msg.what = 6;
								handler.sendMessage(msg);
							}
						}

					}).start();
				}
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 上啦加载
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The load waits 1000 ms, and it runs only when onFooterRefreshComplete returns true.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mPullToRefreshView.onFooterRefreshComplete()) {
					// 更新界
					new Thread() {
						public void run() {
							try {
								// 加载数据
								List<DrabetroItem> footRefreshList = commentsListAdapter
										.refreshFooter(null);
								// A null or empty page sends no message, so the list stays as it
								// is.
								if (!Tool.isObjectDataNull(footRefreshList)
										&& footRefreshList.size() > 0) {

									Message msg = new Message();
									msg.what = 13;
									msg.obj = footRefreshList;
									handler.sendMessage(msg);
								}
							} catch (ApiException e) {
								e.printStackTrace();
							}
						}
					}.start();

				}
			}
		}, 1000);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// As with the footer, the reload runs only when onHeaderRefreshComplete returns
				// true, after a 1000 ms delay.
				if (mPullToRefreshView.onHeaderRefreshComplete()) {

					new Thread() {
						public void run() {
							try {
								Message msg = new Message();
								// When offline, message 0 is still sent with a null obj, which
								// makes the handler only redraw.
								if (Tool.isInternet(DrabeTroComment.this)) {
									List<DrabetroItem> headRefreshList = commentsListAdapter.refreshHeader(null);
									// 加载数据（在UI线程替换列表）
									if (!Tool.isObjectDataNull(headRefreshList)) {
										msg.obj = headRefreshList;
									}
									
								}
								msg.what = 0;
								handler.sendMessage(msg);
							} catch (ApiException e) {
								e.printStackTrace();
							}

						}
					}.start();

				}
			}
		}, 1000);

	}

	/**
	 * 请求评论数据集合线程
	 */
	public class RequestCommentsTask extends Thread {
		/**
		 * These three fields are passed to requestCommentsList exactly as given; the empty
		 * constructor leaves them at 0, 0 and null.
		 */
		int topicid;
		int page;
		String time;

		public RequestCommentsTask() {

		}

		public RequestCommentsTask(int topicid, int page, String time) {
			super();
			this.topicid = topicid;
			this.page = page;
			this.time = time;
		}

		public void run() {
			try {
				// The field is reassigned from this background thread, and the new list only gets
				// an adapter when the handler processes the message 1 that follows.
				commentList = DrabeTro.getApi().requestCommentsList(
						DrabeTroComment.this, topicid, page, time);
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				// 请求失败：空列表也建好适配器，供之后的下拉刷新、评论使用
				handler.sendEmptyMessage(1);
				handler.sendEmptyMessage(2);
			}
		}
	}

	public void onPause() {
		super.onPause();
		// Forwards the pause to MobclickAgent, matching the onResume call.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removes the registration made by CloseMe.add in onCreate.
		CloseMe.remove(this);
		System.gc();
		super.onDestroy();
	}
}
