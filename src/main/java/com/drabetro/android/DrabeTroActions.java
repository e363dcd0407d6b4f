/*
 * Shows a pull-to-refresh list of action items, first filled from a locally cached JSON string and
 * then replaced by a network request. Worker threads never touch views: they post Messages to
 * handler, whose what codes mean append a page (0), show a no-network toast (4), replace the list
 * and show it (5), show only the reload image (6), or show the list unchanged (7). newsList is the
 * one list shared by the adapter, the handler and the worker threads, so every change is followed
 * by notifyDataSetChanged. Header and footer pulls go through the adapter's refreshHeader and
 * refreshFooter, and tapping a row opens DrabeTroActionDetail with its content id.
 */
package com.drabetro.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.adapter.ActionNewsListAdapter;
import com.drabetro.exception.ApiException;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.News;
import com.drabetro.tool.CloseMe;
import com.drabetro.tool.Tool;
import com.drabetro.view.PullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DrabeTroActions extends DrabeTroAbscractActivity implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Built over newsList itself, so it renders whatever the handler puts into that list.
     */
    ActionNewsListAdapter actionNewsListAdapter;
    /**
     * Items are cast to News wherever ids are read, so every entry must be a News; assigned once
     * in onCreate before the adapter is created over it.
     */
    List<DrabetroItem> newsList;
    PullToRefreshView mPullToRefreshView;
    private ListView news_listview;
    private ProgressBar loading_progressBar;
    private ImageView reload_imageView;
    /**
     * Created on the main thread, so its messages are handled there; worker threads hand their
     * results here instead of changing newsList themselves.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 在主线程中更新UI
                case 0: // 下一页
                    // Appends the next page from a footer refresh after the items already shown.
                    newsList.addAll((List<DrabetroItem>) msg.obj);
                    actionNewsListAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    Tool.ShowToast(DrabeTroActions.this, getString(R.string.net_isnot_response));
                    break;
                case 5:
                    // A null obj means the caller already filled newsList, as onCreate does with
                    // the cached first page, so only the visibility switch is done.
                    if (msg.obj != null) {
                        newsList.clear();
                        newsList.addAll((List<DrabetroItem>) msg.obj);
                    }
                    mPullToRefreshView.setVisibility(View.VISIBLE);
                    loading_progressBar.setVisibility(View.GONE);
                    reload_imageView.setVisibility(View.GONE);
                    actionNewsListAdapter.notifyDataSetChanged();
                    break;
                // Nothing to show: the reload image becomes the only visible view, and clicking it
                // retries the request.
                case 6:
                    loading_progressBar.setVisibility(View.GONE);
                    mPullToRefreshView.setVisibility(View.GONE);
                    reload_imageView.setVisibility(View.VISIBLE);
                    break;
                // Used when the server result matches what is shown, or could not be fetched while
                // items exist; the list stays as it is.
                case 7:
                    loading_progressBar.setVisibility(View.GONE);
                    mPullToRefreshView.setVisibility(View.VISIBLE);
                    reload_imageView.setVisibility(View.GONE);
                    break;
            }
        }
    };
    /**
     * Time of the last back press that showed the exit toast; 0 means none yet, so the first press
     * always only warns.
     */
    private long exitTime = 0;
    /**
     * True when launched as a tab of the main frame; it hides the title bar and turns back into
     * the press-twice exit.
     */
    boolean isTab = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature only takes effect before a content view is set, so it stays ahead
        // of the base setup call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreateDefault(savedInstanceState);
        CloseMe.add(this);
        View view = findViewById(R.id.titleBar);
        view.setVisibility(View.VISIBLE);
        // A failure reading the extra falls back to showing the title bar.
        try {
            isTab = getIntent()
                    .getBooleanExtra("isTab", false);
            if (isTab) {
                findViewById(R.id.titleBar).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
        }

        Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
        Button send_btn = (Button) findViewById(R.id.send_btn);
        // Only the cancel button is used on this screen; the send button is hidden.
        send_btn.setVisibility(View.GONE);

        cancel_btn.setOnClickListener(this);
        TextView title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(getString(R.string.ActionApp));

        newsList = new ArrayList<DrabetroItem>();
        news_listview = (ListView) findViewById(R.id.news_listview);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        // Starts in the loading state: list hidden, progress shown, reload hidden, until a handler
        // message decides.
        mPullToRefreshView.setVisibility(View.GONE);
        loading_progressBar = (ProgressBar) findViewById(R.id.loading_progressBar);
        loading_progressBar.setVisibility(View.VISIBLE);
        reload_imageView = (ImageView) findViewById(R.id.reload_imageView);
        reload_imageView.setVisibility(View.GONE);
        reload_imageView.setOnClickListener(this);

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        news_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Reuses the launching intent, so extras such as isTab travel with contentid to
                // the detail screen; position indexes newsList directly because the adapter is
                // built on that list.
                Intent intent = getIntent();
                intent.putExtra("contentid", (((News) newsList.get(position)).getContentid()));
                intent.setClass(DrabeTroActions.this,DrabeTroActionDetail.class);
                startActivity(intent);
            }
        });
        actionNewsListAdapter = new ActionNewsListAdapter(this, newsList);
        news_listview.setAdapter(actionNewsListAdapter);
        try {
            // The cached page is put straight into newsList here, so message 5 goes out with a
            // null obj and only switches views; an empty cache sends 6. Both are handled after
            // onCreate returns, so their visibility changes land after the progress bar set below.
            List<DrabetroItem> localPageActions = getFirstPageActions();
            Message msg = new Message();
            if (localPageActions.size() > 0) {
                newsList.clear();
                newsList.addAll(localPageActions);
                msg.what = 5;
            } else {
                msg.what = 6;
            }
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a connection no request is made and message 4 shows a toast; the views keep
        // whatever the cached-page message sets.
        if (Tool.isInternet(this)) {
            loading_progressBar.setVisibility(View.VISIBLE);
            RequestNewsListTask requestTask = new RequestNewsListTask();
            requestTask.start();
        } else {
            Message msg = new Message();
            msg.what = 4;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected int getLayoutId() {
        // Every view looked up in onCreate must exist in this layout, or findViewById returns null
        // and onCreate fails.
        return R.layout.activity_home_videos;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                finish();
                break;
            // Retry from the empty state: back to the loading views, then the same request as
            // onCreate.
            case R.id.reload_imageView:
                if (Tool.isInternet(DrabeTroActions.this)) {
                    mPullToRefreshView.setVisibility(View.GONE);
                    loading_progressBar.setVisibility(View.VISIBLE);
                    reload_imageView.setVisibility(View.GONE);
                    RequestNewsListTask requestTask = new RequestNewsListTask();
                    requestTask.start();
                } else {
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
                break;
        }
    }

    /**
     * Fetches page 1 and decides between replacing, keeping or emptying the list; run() starts an
     * inner thread that does the request and posts the result to handler.
     */
    public class RequestNewsListTask extends Thread {
        /**
         * Set just before the message code is chosen; true means the server ids match the ids
         * shown.
         */
        private boolean isDataSame = false;

        public void run() {
            new Thread() {
                public void run() {
                    try {
                        // Size of the shown list taken before the request; the id loop below walks
                        // this many entries of newsList.
                        int newslistLength = newsList.size();
                        // Page 1 with an empty string argument; a thrown exception lands in the
                        // catch below.
                        List<DrabetroItem> netnewsList = DrabeTro.getApi()
                                .requestActionsList(DrabeTroActions.this, 1, "");
                        int netnewsListLength = netnewsList.size();
                        // Example: 10 items shown and 20 returned gives unequal sizes, so
                        // Tool.isTwoArrayDataSame is not consulted and message 5 replaces the
                        // list; equal sizes defer to that helper.
                        if (netnewsListLength > 0) {
                            if (newslistLength > 0) {
                                int i = 0;
                                List<Integer> alist = new ArrayList<Integer>();
                                News news = new News();
                                for (i = 0; i < netnewsListLength; i++) {
                                    news = (News) netnewsList.get(i);
                                    alist.add(news.getContentid());
                                }
                                List<Integer> blist = new ArrayList<Integer>();
                                for (i = 0; i < newslistLength; i++) {
                                    news = (News) newsList.get(i);
                                    blist.add(news.getContentid());
                                }
                                // 两次请求的news id完全相同，则不更新列表
                                if (alist.size() == blist.size()
                                        && Tool.isTwoArrayDataSame(alist,
                                        blist)) {
                                    isDataSame = true;
                                } else {
                                    isDataSame = false;
                                }
                            } else {
                                // Nothing shown yet, so any non-empty server result is taken.
                                isDataSame = false;
                            }
                            Message msg = new Message();
                            if (!isDataSame) {
                                msg.obj = netnewsList; // 列表在主线程中替换
                                if (netnewsList.size() > 0) {
                                    msg.what = 5;
                                } else {
                                    msg.what = 6;
                                }
                            } else {
                                msg.what = 7;
                            }
                            handler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            if (newsList.size() > 0) {
                                msg.what = 7;
                            } else {
                                msg.what = 6;
                            }
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        // Any failure, including a non-News item in either list, ends the same way
                        // as an empty result.
                        msg.what = newsList.size() > 0 ? 7 : 6;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Waits 1000 ms, then loads more only if onFooterRefreshComplete returns true; the request
        // runs off the main thread and its items arrive through message 0.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPullToRefreshView.onFooterRefreshComplete()) {
                    new Thread() {
                        public void run() {
                            try {
                                List<DrabetroItem> newsListRefreshFoot = actionNewsListAdapter
                                        .refreshFooter(null);
                                // A result flagged by Tool.isObjectDataNull sends nothing, so the
                                // list stays as it is; an ApiException is only logged.
                                if (!Tool.isObjectDataNull(newsListRefreshFoot)) {
                                    Message msg = new Message();
                                    msg.what = 0;
                                    msg.obj = newsListRefreshFoot;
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

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Waits 1000 ms, then refreshes only if onHeaderRefreshComplete returns true.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPullToRefreshView.onHeaderRefreshComplete()) {
                    // 在主线程中取当前列表，供后台线程比较（翻过页时刷新回第一页）
                    final List<DrabetroItem> shownList = new ArrayList<DrabetroItem>(newsList);
                    new Thread() {
                        public void run() {
                            try {
                                
                                
                                
                                // Example: after two footer pages 40 items are shown and the
                                // refresh returns 20, so the sizes differ and message 5 replaces
                                // the 40 with the 20.
                                List<DrabetroItem> newsListRefreshHead = actionNewsListAdapter
                                        .refreshHeader(null);
                                // An empty or flagged result leaves the list untouched.
                                if (!Tool.isObjectDataNull(newsListRefreshHead)
                                        && newsListRefreshHead.size() > 0) {
                                    List<Integer> alist = new ArrayList<Integer>();
                                    News news = new News();
                                    int i = 0;
                                    int length = newsListRefreshHead.size();
                                    for (i = 0; i < length; i++) {
                                        news = (News) newsListRefreshHead.get(i);
                                        alist.add(Integer.valueOf(news
                                                .getContentid()));
                                    }
                                    List<Integer> blist = new ArrayList<Integer>();
                                    i = 0;
                                    int len = shownList.size();
                                    for (i = 0; i < len; i++) {
                                        news = (News) shownList.get(i);
                                        blist.add(Integer.valueOf(news
                                                .getContentid()));
                                    }
                                    // 刷新得到的news id与当前列表不一致时才更新列表
                                    if (alist.size() != blist.size()
                                            || !Tool.isTwoArrayDataSame(alist,
                                            blist)) {
                                        Message msg = new Message();
                                        msg.what = 5;
                                        msg.obj = newsListRefreshHead;
                                        handler.sendMessage(msg);
                                    }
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
     * Parses the JSON array cached under first_page_action_info into News items; the local list
     * shadows the field. Missing data gives an empty list, and if parsing fails at some item the
     * ones before it are still returned, because the catch falls through to the final return.
     */
    public List<DrabetroItem> getFirstPageActions() {
        List<DrabetroItem> newsList = new ArrayList<DrabetroItem>();
        try {
            String localData = Tool.fetchVideoAndGroupInfo(this, "first_page_action_info");
            if (!Tool.isStringDataNull(localData)) {
                JSONArray jarray = new JSONArray(localData);
                int length = jarray.length();
                for (int i = 0; i < length; i++) {
                    DrabetroItem entity = new News(jarray.getJSONObject(i));
                    newsList.add(entity);
                }
                return newsList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newsList;
    }

    @Override
    public void onPause() {
        super.onPause();
        /**
         * 应用统计
         */
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        /**
         * 应用统计
         */
        MobclickAgent.onResume(this);
        super.onResume();
    }

    /**
     * 功能： 删除当前activity
     */
    protected void onDestroy() {
        // Undoes the CloseMe.add from onCreate.
        CloseMe.remove(this);
        System.gc();
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed: inside the tab frame it needs a second press, on its own it
            // finishes at once.
            if (isTab) {
                ExitApp();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void ExitApp() {
        // Example: a press at 10000 ms warns and stores 10000; another at 11500 ms is 1500, not
        // over 2000, and finishes; one at 12500 ms would warn again and restart the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Tool.ShowToast(this, getString(R.string.AgainToExit));
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }
}
