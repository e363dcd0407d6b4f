/*
 * Builds the app's main frame: a bottom RadioGroup of menu buttons and a TabHost whose tabs are
 * activities run inside this one by a LocalActivityManager. Menus come from the JSON menu array in
 * the saved splash data, with four built-in defaults when it is empty or unreadable; each menu's
 * url is both the tab tag and the key for choosing the tab's activity class. Checking a button
 * switches to the tab with that url tag, and the sliding menu can be dragged out only while the
 * first button is checked. Lifecycle calls, saved state and some activity results are passed on to
 * the embedded activities.
 */
package com.drabetro.android;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.drabetro.exception.DataInvalidException;
import com.drabetro.group.WaterPullActivity;
import com.drabetro.model.AppMenu;
import com.drabetro.model.SplashData;
import com.drabetro.tool.Tool;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 功能描述：主框架，显示Tabhost、所有菜单
 *
 */
public class DrabeTroActivity extends BaseActivity {

    /**
     * Public and static, so other code can reach it without this instance; reassigned on each
     * onCreate.
     */
    public static RadioGroup radioGroup;
    private TabHost mTabHost;
    private LocalActivityManager mLocalActivityManager;
    private Display display;

    private ArrayList<AppMenu> AppMenus;
    /**
     * Bundle key under which the embedded activities' state is saved in onSaveInstanceState and
     * read back in onCreate.
     */
    private static final String KEY_STATE_BUNDLE = "localActivityManagerState";

    public DrabeTroActivity() {
        super(R.string.viewpager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Build.VERSION.SDK is the API level as a string; the theme is applied only above level
        // 14.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) > 14)
            setTheme(R.style.Apptheme);
        setContentView(R.layout.main);
        DrabeTro.setMySlidingMenu(this.getSlidingMenu());
        display = ((WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mTabHost = (TabHost) findViewById(R.id.mytabhost);
        // dispatchCreate comes before mTabHost.setup, which needs the manager to start tab
        // activities; on a recreate the saved bundle restores their state.
        mLocalActivityManager = new LocalActivityManager(this, false);
        mLocalActivityManager
                .dispatchCreate(savedInstanceState == null ? null
                        : savedInstanceState.getBundle(KEY_STATE_BUNDLE));
        mTabHost.setup(mLocalActivityManager);
        radioGroup = (RadioGroup) findViewById(R.id.main_radio);

        // initGroupAndMenus fills AppMenus, which setupIntent then turns into tabs, so this order
        // matters.
        initGroupAndMenus();
        setupIntent();
        mTabHost.setCurrentTab(0);
        // 全屏可滑出侧边菜单
        this.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

    }

    /**
     * 设置菜单组
     */
    private void initGroupAndMenus() {
        AppMenus = new ArrayList<AppMenu>();
        getMenuArray();
        // Drops any buttons from the layout so only the menus built here remain.
        radioGroup.removeAllViews();
        radioGroup.setGravity(Gravity.CENTER);
        int length = AppMenus.size();
        for (int i = 0; i < length; ++i) {
            RadioButton radioButtonModel = new RadioButton(this);
            radioButtonModel.setText(AppMenus.get(i).getName());
            radioButtonModel.setTag(AppMenus.get(i));
            radioButtonModel.setGravity(Gravity.CENTER);
            // Only the first button starts with the pressed background; the listener resets it
            // once any button is checked.
            if (0 == i) {
                radioButtonModel
                        .setBackgroundResource(R.drawable.bottom_news_btn_press);
            } else {
                radioButtonModel
                        .setBackgroundResource(R.drawable.home_bottom_news_btn_status);
            }
            radioButtonModel.setButtonDrawable(android.R.color.transparent);
            radioButtonModel.setTextColor(getResources().getColor(
                    R.color.home_bottom_bg_checked));
            radioButtonModel.setPadding(0, 2, 0, 0);
            radioButtonModel.setSingleLine(true);
            // Each button gets an equal share of the screen width plus weight 1, e.g. 720 px over
            // 4 menus is 180 px; getMenuArray leaves at least one menu on its handled paths, so
            // the division has a non-zero divisor there.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(display.getWidth()
                    / AppMenus.size(), LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            radioButtonModel.setGravity(Gravity.CENTER);
            radioGroup.addView(radioButtonModel, i, lp);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // RadioGroup assigns ids to added buttons, so the checked id finds the button, and
                // its tag holds the AppMenu.
                RadioButton tempButton = (RadioButton) findViewById(checkedId);
                AppMenu appmenu = (AppMenu) tempButton.getTag();

                try {
                    // The url doubles as the tab tag set in setupIntent; a failure shows a dialog
                    // instead of switching.
                    mTabHost.setCurrentTabByTag(appmenu.getUrl());
                } catch (Exception e) {
                    Tool.showSureDialog(DrabeTroActivity.this, getString(R.string.WenXinTip), getString(R.string.FuntionCantUse));
                }
                radioGroup.getChildAt(0)
                        .setBackgroundResource(R.drawable.home_bottom_news_btn_status);
                if (checkedId != radioGroup.getChildAt(0).getId()) {
                    // 非首个菜单时禁止滑出侧边菜单
                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                } else {
                    // 全屏可滑出侧边菜单
                    getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                }
            }
        });
    }

    /**
     * 配置mtabhost
     */
    private void setupIntent() {
        final TabHost localTabHost = this.mTabHost;
        int length = AppMenus.size();
        for (int i = 0; i < length; ++i) {
            // One tab per menu, tagged by its url; every tab uses the same label and icon
            // resources.
            localTabHost.addTab(buildTabSpec(AppMenus.get(i).getUrl(),
                    R.string.info, R.drawable.ic_menu_home,
                    getMenuIntent(AppMenus.get(i).getUrl())));
        }
    }

    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
                                         final Intent content) {
        return this.mTabHost
                .newTabSpec(tag)
                .setIndicator(getString(resLabel),
                        getResources().getDrawable(resIcon)).setContent(content);
    }

    /**
     * 获取所有的菜单
     */
    private void getMenuArray() {
        SplashData splashData = Tool.fetchSplashData(this);
        try {
            // A JSONException, a DataInvalidException from an AppMenu, or an empty array all end
            // in the defaults.
            JSONArray BigArray = new JSONArray(splashData.getMenuArray());
            int length = BigArray.length();
            if (length == 0) {

            } else {
                for (int i = 0; i < length; ++i) {
                    AppMenus.add(new AppMenu(BigArray.getJSONObject(i)));
                }
            }
            if (AppMenus.size() < 1) {
                getDefaultAppMenus();
            }
        } catch (JSONException e) {
            getDefaultAppMenus();
        } catch (DataInvalidException e) {
            getDefaultAppMenus();
        }
    }

    /**
     * 加载默认的菜单
     */
    public void getDefaultAppMenus() {
        // Clears first so menus from a partly parsed array are not mixed with the defaults.
        AppMenus.clear();

        AppMenus.add(new AppMenu("资讯","app:news"));
        AppMenus.add(new AppMenu("图片","app:picture"));
        AppMenus.add(new AppMenu("视频","app:video"));
        AppMenus.add(new AppMenu("专题","app:special"));

        
    }

    /**
     * 根据菜单地址生成跳转的Intent
     */
    private Intent getMenuIntent(String url) {
        Intent intent = new Intent();
        // Every tab gets isTab true; DrabeTroActions reads it to hide its title bar and use the
        // press-twice exit.
        intent.putExtra("isTab", true);
        if ("app:baoliao".equals(url)) {
            intent.setClass(this, DrabeTroBaoLiao.class);
        } else if ("app:news".equals(url)) {
            intent.setClass(this, DrabeTroHome.class);
        } else if ("app:picture".equals(url)) {
            intent.setClass(this, WaterPullActivity.class);
        } else if ("app:special".equals(url)) {
            intent.setClass(this, DrabeTroSpTopic.class);
        } else if ("app:video".equals(url)) {
            intent.setClass(this, DrabeTroVideos.class);
        } else if ("app:vote".equals(url)) {
            // Votes and surveys share DrabeTroVoteAndSurveys; isVote 1 or 0 tells them apart.
            intent.putExtra("isVote", 1);
            intent.setClass(this, DrabeTroVoteAndSurveys.class);
        } else if ("app:activity".equals(url)) {
            intent.setClass(this, DrabeTroActions.class);
        } else if ("app:survey".equals(url)) {
            intent.putExtra("isVote", 0);
            intent.setClass(this, DrabeTroVoteAndSurveys.class);
        } else if ("app:weibo".equals(url)) {
            // The weibo tab gets a class only when weibo is enabled (1) and a platform is set;
            // otherwise, as for an unknown url, the intent has no class.
            SplashData lastSplashData = Tool.fetchSplashData(this);
            if (lastSplashData.getWeiboEnabled() == 1 && !Tool.isStringDataNull(lastSplashData.getWeiboPlatform())) {
                intent.setClass(this, DrabeTroWeibo.class);
            }
        }

        return intent;
    }

    /**
     * 重写 当打开baoliao activity 时，处理返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded only when a baoliao menu exists, since only then is there an
        // embedded activity under that id.
        boolean containBaoliao = false;
        int length = AppMenus.size();
        for (int i = 0; i < length; ++i) {
            if ("app:baoliao".equals(AppMenus.get(i)
                    .getUrl()) ){
                containBaoliao = true;
                break;
            }
        }
        if (containBaoliao) {
            switch (requestCode) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // TabHost starts each tab's activity under its tag, so the url finds the
                    // embedded instance; request codes 0 to 3 go to it.
                    DrabeTroBaoLiao activity = (DrabeTroBaoLiao) this.mLocalActivityManager
                            .getActivity("app:baoliao");
                    activity.handleActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
        // Called on every path, whether the result was forwarded or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the embedded activities' state under the key read back in onCreate.
        outState.putBundle(KEY_STATE_BUNDLE,
                mLocalActivityManager.saveInstanceState());
    }

    /**
     * Embedded activities get their lifecycle only through the manager, so pause, resume, stop and
     * destroy are each passed on here.
     */
    protected void onPause() {
        super.onPause();
        // isFinishing tells the embedded activities whether they are being finished along with
        // this one.
        this.mLocalActivityManager
                .dispatchPause(isFinishing());
    }

    protected void onResume() {
        super.onResume();
        this.mLocalActivityManager
                .dispatchResume();
    }

    public void onStop() {
        super.onStop();
        this.mLocalActivityManager.dispatchStop();
    }

    public void onDestroy() {
        super.onDestroy();
        this.mLocalActivityManager
                .dispatchDestroy(isFinishing());
    }
}
