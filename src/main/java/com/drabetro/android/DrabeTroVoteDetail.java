/*
 * Shows one vote item fetched by its content id and lets a logged-in user submit a choice.
 * onCreate sets up two lists, each with its own header, records the item as read in the local
 * database, then starts a background request. Worker threads report back only through handler
 * message codes 0, 1, 2 and 4, and the handler makes every view update on the main thread.
 * voteContent is the state shared between workers and handler: the detail request fills it, and a
 * successful vote replaces it with the server's reply. The voting list is shown first, and after a
 * vote the result list takes its place.
 */
package com.drabetro.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.adapter.VoteOptionsAdapter;
import com.drabetro.adapter.VoteOptionsResultAdapter;
import com.drabetro.db.NewsDealDBHelper;
import com.drabetro.exception.ApiException;
import com.drabetro.model.NewsDealInfo;
import com.drabetro.model.User;
import com.drabetro.model.VoteContent;
import com.drabetro.model.VoteOption;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.TimeUtil;
import com.drabetro.tool.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

/**
 * 投票
 *
 */
public class DrabeTroVoteDetail extends DrabeTroAbscractActivity implements View.OnClickListener {

	/**
	 * Header fields of the voting list. Each has a twin with suffix 1 in the result header, and
	 * the handler writes both, so either list shows the same title, total, end text and
	 * description.
	 */
	private TextView news_title, jion_total, jion_what, end_time, description_tv;

	private Button send_btn;
	


	private TextView news_title1, jion_total1, jion_what1, end_time1, description_tv1;

	/**contentid **/
	private int contentid = 0;

	/**
	 * The same header layout is inflated twice because one View can be the header of only one
	 * ListView.
	 */
	private View headDetailView, headResultView;
	private ListView vote_choiceList, show_result_choiceList;


	/**
	 * Written by worker threads and read by the handler after the message that follows each write;
	 * a successful vote replaces it with the vote reply.
	 */
	VoteContent voteContent;

	/**投票选项 **/
	private ArrayList<VoteOption> voteOptions;

	/**投票是否成功 **/
	private boolean isVoteSuccess = false, isStoped = false, isStarted = true;

	/**获取参数  **/
	private String getParam = "";

	/**vote适配器**/
	private VoteOptionsAdapter voteOptionsAdapter = null;

	/**result适配器**/
	private VoteOptionsResultAdapter voteOptionsResultAdapter = null;
	/**
	 * Set from the static VoteOptionsAdapter.getBackList, so the list is reached through the
	 * adapter class, not through a particular adapter instance.
	 */
	ArrayList<VoteOption> selectOptions = null;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_vote_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseMe.add(this);// 这段代码专门为关闭所有activity 可以忽略

		voteContent = new VoteContent();

		send_btn = (Button) this.findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);
		send_btn.setBackgroundResource(R.drawable.btn_blue_status);

		Button cancel_btn = (Button) this.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(this);

		send_btn.setText(this.getString(R.string.finish));
		TextView title_tv = (TextView) this.findViewById(R.id.title_tv);
		title_tv.setText(this.getString(R.string.TouPiaoApp));


		headDetailView = LayoutInflater.from(this).inflate(R.layout.activity_vote_head_detail, null);
		vote_choiceList = (ListView) this.findViewById(R.id.vote_choiceList);
		vote_choiceList.setSelector(R.color.transparent);
		// A cache color hint of 0 lets the transparent list background show while scrolling.
		vote_choiceList.setCacheColorHint(0);
		vote_choiceList.setVisibility(View.VISIBLE);
		vote_choiceList.addHeaderView(headDetailView);


		headResultView = LayoutInflater.from(this).inflate(R.layout.activity_vote_head_detail, null);
		show_result_choiceList = (ListView) this.findViewById(R.id.show_result_choiceList);
		// Hidden until handler case 2 swaps it in for the voting list.
		show_result_choiceList.setVisibility(View.GONE);
		show_result_choiceList.setSelector(R.color.transparent);
		show_result_choiceList.setCacheColorHint(0);
		show_result_choiceList.addHeaderView(headResultView);


		//投票明细
		news_title = (TextView) headDetailView.findViewById(R.id.news_title);
		jion_total = (TextView) headDetailView.findViewById(R.id.jion_total);
		jion_what = (TextView) headDetailView.findViewById(R.id.jion_what);
		jion_what.setText(this.getString(R.string.jionVote));
		end_time = (TextView) headDetailView.findViewById(R.id.endtime);
		description_tv = (TextView) headDetailView.findViewById(R.id.description_tv);
		//投票结果
		news_title1 = (TextView) headResultView.findViewById(R.id.news_title);
		jion_total1 = (TextView) headResultView.findViewById(R.id.jion_total);
		jion_what1 = (TextView) headResultView.findViewById(R.id.jion_what);
		jion_what1.setText(this.getString(R.string.jionVote));
		end_time1 = (TextView) headResultView.findViewById(R.id.endtime);
		description_tv1 = (TextView) headResultView.findViewById(R.id.description_tv);

		//判读不为空
		if (this.getIntent().getIntExtra("contentid", 0) != 0) {
			contentid = this.getIntent().getIntExtra("contentid", 0);
		}

		if (contentid != 0) {
			//数据库添加数据
			NewsDealInfo newsDealInfo = new NewsDealInfo();
			newsDealInfo.setContentid(contentid);
			newsDealInfo.setDealSuccess(0);
			newsDealInfo.setIsRead(1);
			NewsDealDBHelper newsDealDBHelper = new NewsDealDBHelper(this);
			// Inserts the read record only when none exists for this id, so reopening a vote does
			// not add a second row; the helper is closed either way.
			if (!newsDealDBHelper.Exist(contentid)) {
				newsDealDBHelper.SynchronyData2DB(newsDealInfo);
			}
			newsDealDBHelper.Close();

			if (Tool.isInternet(this)) {
				// The outer thread only starts RequestNewsContentTask, itself a Thread, so the
				// network call stays off the main thread.
				new Thread(new Runnable() {
					public void run() {
						RequestNewsContentTask task = new RequestNewsContentTask();
						task.start();
					}
				}).start();
			} else {
				// Without a connection, message 4 shows a toast and both lists stay empty.
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			}
		} else {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Loads the vote detail for contentid into voteContent and posts 1 when Tool.isObjectDataNull
	 * reports data, or 0 when it reports none or the request throws.
	 */
	public class RequestNewsContentTask extends Thread {
		public void run() {
			try {
				voteContent = DrabeTro.getApi().requestVoteNewsDetail(contentid);

				Message msg = new Message();
				if (!Tool.isObjectDataNull(voteContent)) {
					msg.what = 1;
				} else {
					msg.what = 0;
				}
				handler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
			}
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.cancel_btn:
				this.finish();
				break;
			case R.id.send_btn:
				// Checks run in this order: no avatar counts as not logged in and offers the login
				// screen; then already voted, not yet started, stopped; only then is a selection
				// sent. isStarted and isStoped are set by handler case 1, so until the detail
				// loads they keep their defaults of true and false.
				final User user = Tool.fetchUserInfo(DrabeTroVoteDetail.this);
				if (Tool.isStringDataNull(user.getAvatar())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.WenXinTip));
					builder.setMessage(getString(R.string.NotLogin));
					builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

					builder.setNegativeButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(DrabeTroVoteDetail.this, DrabeTroLoginActivity.class);
							intent.putExtra("isRegistActivity", 0);
							startActivity(intent);
							dialog.dismiss();
						}
					});

					builder.create().show();
				} else if (isVoteSuccess) {
					Tool.showSureDialog(DrabeTroVoteDetail.this, getString(R.string.WenXinTip), getString(R.string.TouPiaoAppHadSuccess));
				} else if (!isStarted) {
					Tool.showSureDialog(DrabeTroVoteDetail.this, getString(R.string.WenXinTip), getString(R.string.TouPiaoAppNotStart));
				} else if (isStoped) {
					Tool.showSureDialog(DrabeTroVoteDetail.this, getString(R.string.WenXinTip), getString(R.string.TouPiaoAppHadStop));
				} else if (!Tool.isObjectDataNull(voteOptionsAdapter) && VoteOptionsAdapter.getBackList().size() != 0) {

					selectOptions = VoteOptionsAdapter.getBackList();

					// 选中的选项id拼成 [id1,id2,...] 形式
					if (selectOptions.size() != 1) {
						StringBuilder sb = new StringBuilder();

						int selectOptionsSize = selectOptions.size();
						for (int i = 0; i < selectOptionsSize; i++) {
							if (i == 0) {
								sb.append("[" + selectOptions.get(i).getOptionid());
							} else if (i == selectOptions.size() - 1) {
								sb.append("," + selectOptions.get(i).getOptionid() + "]");
							} else {
								sb.append("," + selectOptions.get(i).getOptionid());
							}
						}
						getParam = sb.toString();
					} else {
						getParam = "[" + selectOptions.get(0).getOptionid() + "]";
					}


					if (Tool.isStringDataNull(getParam)) {
						Toast.makeText(this, this.getString(R.string.HadNotChooseItem), Toast.LENGTH_SHORT).show();
					} else {
						new Thread(new Runnable() {
							public void run() {
								try {
									// Sends the user's auth value with the ids. On a reply with
									// data, isVoteSuccess is set before message 2 is posted, so a
									// later tap shows the already-voted dialog instead of voting
									// again.
									voteContent = DrabeTro.getApi().requestToVote(contentid, getParam, user.getUserauth());

									Message msg = new Message();
									if (!Tool.isObjectDataNull(voteContent)) {
										msg.what = 2;
										isVoteSuccess = true;
									} else {
										msg.what = 0;
									}
									handler.sendMessage(msg);

								} catch (ApiException e) {
								}
							}
						}).start();
					}
				} else {
					Toast.makeText(this, this.getString(R.string.HadNotChooseItem), Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so its messages are handled
	 * there and it can touch views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Toast.makeText(DrabeTroVoteDetail.this, DrabeTroVoteDetail.this.getString(R.string.wrong_data_null), Toast.LENGTH_SHORT).show();
					break;
				case 1:
					long startTime = voteContent.getStarttime();
					long endTime = voteContent.getEndtime();
					// Server times are in seconds, so current milliseconds are divided by 1000
					// before comparing; a start or end of 0 means that bound is not set.
					long nowTime = System.currentTimeMillis() / 1000;

					//开始时间
					if (startTime != 0 && nowTime < startTime) {
						isStarted = false;
						end_time.setText(getString(R.string.TouPiaoAppNotStart));
						end_time1.setText(getString(R.string.TouPiaoAppNotStart));
					}
					if (isStarted && endTime == 0) {
						end_time.setText(" ");
						end_time1.setText(" ");
					}
					//结束时间
					if (isStarted && nowTime <= endTime && endTime != 0) {
						// Multiplies by 1000 because Date expects milliseconds.
						end_time.setText(TimeUtil.fmtLongEnu(new Date(1000 * endTime)) + getString(R.string.HadEnd));
						end_time1.setText(TimeUtil.fmtLongEnu(new Date(1000 * endTime)) + getString(R.string.HadEnd));
						isStarted = true;
						isStoped = false;
					}

					if (isStarted && nowTime > endTime && endTime != 0) {
						end_time.setText(getString(R.string.TouPiaoAppHadStop));
						end_time1.setText(getString(R.string.TouPiaoAppHadStop));
						isStoped = true;
					}

					news_title.setText(voteContent.getTitle());
					news_title1.setText(voteContent.getTitle());
					jion_total.setText(String.valueOf(voteContent.getTotal()));
					jion_total1.setText(String.valueOf(voteContent.getTotal()));
					description_tv.setText(voteContent.getDescription());
					description_tv1.setText(voteContent.getDescription());

					news_title.setText(voteContent.getTitle());
					news_title1.setText(voteContent.getTitle());
					//调用设置选项
					voteOptions = voteContent.getOptions();
					//result用于显示投票结果
					voteOptionsResultAdapter = new VoteOptionsResultAdapter(voteOptions, DrabeTroVoteDetail.this);
					show_result_choiceList.setAdapter(voteOptionsResultAdapter);
					//vote用于投票
					if (voteContent.getMaxoptions() == 0) {
						voteOptionsAdapter = new VoteOptionsAdapter(voteOptions, DrabeTroVoteDetail.this, voteOptions.size(), isStoped);
					} else {
						voteOptionsAdapter = new VoteOptionsAdapter(voteOptions, DrabeTroVoteDetail.this, voteContent.getMaxoptions(), isStoped);
					}
					vote_choiceList.setAdapter(voteOptionsAdapter);

					break;
				// Redraws the headers from the vote reply and hides the send button. When the
				// reply carries options, the result list replaces the voting list.
				case 2:
					Tool.ShowToast(DrabeTroVoteDetail.this, DrabeTroVoteDetail.this.getString(R.string.TouPiaoAppSuccess));
					news_title.setText(voteContent.getTitle());
					news_title1.setText(voteContent.getTitle());
					jion_total.setText(String.valueOf(voteContent.getTotal()));
					jion_total1.setText(String.valueOf(voteContent.getTotal()));
					description_tv.setText(voteContent.getDescription());
					description_tv1.setText(voteContent.getDescription());

					news_title.setText(voteContent.getTitle());
					news_title1.setText(voteContent.getTitle());

					send_btn.setClickable(false);
					send_btn.setVisibility(View.GONE);

					voteOptions = voteContent.getOptions();
					if (!Tool.isObjectDataNull(voteOptions)) {

						show_result_choiceList.setVisibility(View.VISIBLE);
						vote_choiceList.setVisibility(View.GONE);
						voteOptionsResultAdapter = new VoteOptionsResultAdapter(voteOptions, DrabeTroVoteDetail.this);
						show_result_choiceList.setAdapter(voteOptionsResultAdapter);
					}
					break;
				case 4:
					Toast.makeText(DrabeTroVoteDetail.this, DrabeTroVoteDetail.this.getString(R.string.net_isnot_response), Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Analytics session call, paired with MobclickAgent.onResume in onResume.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onDestroy() {
		// Removes the entry added by CloseMe.add in onCreate.
		CloseMe.remove(this);// 这段代码专门为关闭所有activity 可以忽略
		System.gc();
		super.onDestroy();
	}
}
