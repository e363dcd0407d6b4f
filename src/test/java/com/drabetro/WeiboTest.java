/*
 * Reaches the weibo feed the way a user does, from the home screen through the right panel's app
 * grid, then checks the feed, a post's detail, links, video, the picture gallery and the follow
 * button. Static helpers do the navigation and read what the lists hold: openFeed, pullUp, texts,
 * comments, row and text. Some are package-visible so other tests can use them. After every test,
 * the AppConfig access info is reset, so follow state set by one test does not reach the next.
 * Tests that switch the HttpHelper host restore it in a finally block.
 */
package com.drabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroHome;
import com.drabetro.android.DrabeTroHomeRightFragmentActivity;
import com.drabetro.android.DrabeTroWeibo;
import com.drabetro.android.DrabeTroWeiboDetail;
import com.drabetro.android.DrabeTroWeiboLinkDetail;
import com.drabetro.android.DrabeTroWeiboPics;
import com.drabetro.android.R;
import com.drabetro.model.CmsWeibo;
import com.drabetro.model.CmsWeiboComment;
import com.drabetro.net.HttpHelper;
import com.drabetro.share.AppConfig;
import com.drabetro.tool.Tool;
import com.drabetro.view.PullToRefreshView;

import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The official weibo, from the right panel's app grid: the feed, a post's detail, its links and pictures, and
 * following the account through the Sina stand-in (the platform the CMS configures).
 */
@RunWith(RobolectricTestRunner.class)
public class WeiboTest {

	@After
	public void signOut() {
		// AppConfig keeps the first Application it is handed, so a sign-in would outlive this test
		AppConfig.getAppConfig(RuntimeEnvironment.getApplication()).setAccessInfo("", "", 0, "");
	}

	@Test
	public void feedShowsTheAccountAndItsPostsAndPagesOnPullUp() {
		DrabeTroWeibo feed = openFeed();
		ListView list = feed.findViewById(R.id.weibos_listview);

		// When the account is not followed, the header shows the account's counts and the tolisten
		// label on send_btn.
		assertEquals("cityreport", text(feed, R.id.username_tv));
		assertEquals("120000听众", text(feed, R.id.user_audience_tv));
		assertEquals("150收听", text(feed, R.id.user_listen_tv));
		assertEquals(feed.getString(R.string.tolisten), text(feed, R.id.send_btn));
		assertEquals(Arrays.asList("【早安】今天全市晴，最高气温二十五度。", "地铁三号线年底通车 http://127.0.0.1/news/2",
				"#城市记忆# 老照片里的城市变迁。", "跨江大桥合龙视频来了", "@市民热线 本周末有哪些活动？"), texts(list));
		// Post 101 carries 3 reposts and 2 comments, each shown in its own field of the row.
		View first = row(list, "101");
		assertEquals("3", text(first, R.id.weibo_report_count));
		assertEquals("2", text(first, R.id.weibo_comment_count));

		pullUp(feed, list);
		Host.settle(() -> texts(list).size() == 7);
		// The pull up adds two posts, so the list grows from five to seven, and the new ones sit
		// at indexes 5 and 6.
		assertEquals(Arrays.asList("一季度经济数据发布。", "全民健身季开幕。"), texts(list).subList(5, 7));
		// false from dispatchKeyEvent means the activity did not consume the key.
		assertFalse("the volume key is left to the system",
				feed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void detailShowsThePostAndItsCommentsAndPagesThemOnPullUp() {
		DrabeTroWeibo feed = openFeed();
		ListView list = feed.findViewById(R.id.weibos_listview);
		// Post 106 is on page 2, so the feed is pulled up before its row can be found.
		pullUp(feed, list);
		Host.settle(() -> texts(list).size() == 7);

		row(list, "106").performClick();
		DrabeTroWeiboDetail detail = Host.follow(feed, DrabeTroWeiboDetail.class);
		ListView comments = detail.findViewById(R.id.weibos_listview);
		// The first comment page holds five comments. The post's count of 6 leaves one for the
		// pull up below.
		Host.settle(() -> comments(comments).size() == 5);
		assertEquals("市报官方微博", text(detail, R.id.username_tv));
		assertEquals("120000听众", text(detail, R.id.user_audience_tv));
		assertEquals("一季度经济数据发布。", text(detail, R.id.weibo_content));
		assertEquals("6", text(detail, R.id.weibo_comment_count));
		assertEquals(Arrays.asList("第一季度开门红。", "关注就业。", "等详细数据。", "外贸怎么样？", "消费回暖了。"),
				comments(comments));
		// Once the comments are shown, the loading spinner must be hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.loading_progressBar).getVisibility());

		pullUp(detail, comments);
		Host.settle(() -> comments(comments).size() == 6);
		assertEquals("增速超预期。", comments(comments).get(5));
	}

	@Test
	public void aPostsLinkVideoAndPicturesOpenTheBrowserAndTheGallery() {
		DrabeTroWeibo feed = openFeed();
		ListView list = feed.findViewById(R.id.weibos_listview);

		// a tap on the link runs its first clickable span, as LinkMovementMethod does
		TextView linked = row(list, "102").findViewById(R.id.weibo_content);
		Spanned spanned = (Spanned) linked.getText();
		int at = spanned.toString().indexOf("http://") + 3;
		spanned.getSpans(at, at, ClickableSpan.class)[0].onClick(linked);
		Intent link = shadowOf(feed).getNextStartedActivity();
		assertEquals(DrabeTroWeiboLinkDetail.class.getName(), link.getComponent().getClassName());
		// The link opens DrabeTroWeiboLinkDetail and carries the address in the "vedioUrl" extra.
		assertEquals("http://127.0.0.1/news/2", link.getStringExtra("vedioUrl"));

		row(list, "104").findViewById(R.id.vedio_show).performClick();
		Intent video = shadowOf(feed).getNextStartedActivity();
		assertEquals(DrabeTroWeiboLinkDetail.class.getName(), video.getComponent().getClassName());
		// The expected video address uses the port that Host.cms() reports, so it matches
		// whichever port the host uses.
		assertEquals("http://127.0.0.1:" + Host.cms().getPort() + "/video/bridge.mp4", video.getStringExtra("vedioUrl"));
		assertEquals("跨江大桥合龙视频来了", video.getStringExtra("title"));

		GridView pictures = row(list, "102").findViewById(R.id.gridview);
		assertEquals(View.VISIBLE, pictures.getVisibility());
		// Tapping the second picture, at index 1, must open the gallery on that picture.
		pictures.getAdapter().getView(1, null, pictures).performClick();
		DrabeTroWeiboPics gallery = Host.follow(feed, DrabeTroWeiboPics.class);
		ViewPager pager = gallery.findViewById(R.id.weibo_pics_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("the tapped picture shows first", 1, pager.getCurrentItem());
		// The counter reads current index + 1 over the count: index 1 of 2 shows "2/2", and moving
		// to 0 shows "1/2".
		assertEquals("2/2", text(gallery, R.id.weibo_pics_number));
		pager.setCurrentItem(0);
		assertEquals("1/2", text(gallery, R.id.weibo_pics_number));
	}

	@Test
	public void followingThroughSinaAsksForSignInAndReportsWhenTheServiceCantBeReached() {
		DrabeTroWeibo feed = openFeed();

		// With no access info stored, a tap on follow fails authorisation, and the toast starts
		// with that failure's prefix.
		feed.findViewById(R.id.send_btn).performClick();
		Host.settle(() -> true);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("授权失败"));

		// The expiry is one hour ahead in milliseconds (3600 × 1000 = 3,600,000), so the stored
		// token counts as valid.
		long inAnHour = System.currentTimeMillis() + 3600 * 1000;
		AppConfig.getAppConfig(feed).setAccessInfo("sina-token", "sina-secret", inAnHour, "2900000001");
		feed.findViewById(R.id.send_btn).performClick();
		// With a valid token, the follow request itself fails. The button stays on tolisten, and
		// no followed status is stored for "sinaWeibo".
		Host.settle(() -> feed.getString(R.string.Weibo_Listen_Error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(feed.getString(R.string.Weibo_Listen_Error), ShadowToast.getTextOfLatestToast());
		assertEquals(feed.getString(R.string.tolisten), text(feed, R.id.send_btn));
		assertFalse(Tool.fetchListenerStatus(feed, "sinaWeibo"));
	}

	@Test
	public void aRepostShowsTheOriginalsRepostAndCommentCountsInTheirOwnPlaces() {
		DrabeTroWeibo feed = openFeed();
		ListView list = feed.findViewById(R.id.weibos_listview);
		// 103 reposts 102, which has 10 reposts and 1 comment
		View repost = row(list, "103");
		// A repost row shows the original's text and its counts (10 reposts, 1 comment) in the
		// report__ fields.
		assertEquals("@市报官方微博:地铁三号线年底通车 http://127.0.0.1/news/2", text(repost, R.id.weibo_report_content));
		assertEquals("10", text(repost, R.id.weibo_report__report_count));
		assertEquals("1", text(repost, R.id.weibo_report__comment_count));

		repost.performClick();
		DrabeTroWeiboDetail detail = Host.follow(feed, DrabeTroWeiboDetail.class);
		// Waits for the original's from field to fill in, which shows the detail has drawn the
		// repost.
		Host.settle(() -> !text(detail, R.id.weibo_report__from).isEmpty());
		// it has no comments: the spinner stops all the same
		assertTrue(Host.settle(() -> detail.findViewById(R.id.loading_progressBar).getVisibility() == View.GONE));
		assertEquals("10", text(detail, R.id.weibo_report__report_count));
		assertEquals("1", text(detail, R.id.weibo_report__comment_count));
		// The repost's own counts, 4 reposts and 0 comments, stay in the plain fields, apart from
		// the original's.
		assertEquals("4", text(detail, R.id.weibo_report_count));
		assertEquals("0", text(detail, R.id.weibo_comment_count));
	}

	@Test
	public void aFailedFirstLoadStopsTheSpinnerAndTheButtonReloadsKeepingTheFollowShown() {
		ReadingTest.ready();
		// A followed status stored before the screen opens should survive the failed load and show
		// after the reload.
		Tool.storeListenerStatus(Robolectric.buildActivity(android.app.Activity.class).get(), "sinaWeibo", true);
		HttpHelper.setHost("127.0.0.1:1");
		DrabeTroWeibo feed;
		try {
			feed = Robolectric.buildActivity(DrabeTroWeibo.class).setup().get();
			// Even when the first load fails, progressBar_up must end up GONE.
			assertTrue(Host.settle(() -> feed.findViewById(R.id.progressBar_up).getVisibility() == View.GONE));
		} finally {
			HttpHelper.setHost(Host.cms().getHost());
		}
		// After a failed first load, send_btn stays clickable and acts as a reload rather than a
		// follow.
		assertTrue(feed.findViewById(R.id.send_btn).isClickable());
		feed.findViewById(R.id.send_btn).performClick();
		ListView list = feed.findViewById(R.id.weibos_listview);
		assertTrue(Host.settle(() -> !texts(list).isEmpty()));
		assertEquals(feed.getString(R.string.AlreadyTolisten), text(feed, R.id.send_btn));
		// Once loaded with the stored followed status, the button shows AlreadyTolisten and can no
		// longer be clicked.
		assertFalse(feed.findViewById(R.id.send_btn).isClickable());
	}

	// ------------------------------------------------------------------ helpers

	/** From the start: the home's right button opens the right panel, whose app grid opens the weibo. */
	static DrabeTroWeibo openFeed() {
		// Host.start brings up the home screen. Its send_btn opens the right panel, and
		// Host.follow returns the activity that the click started.
		Host.start();
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		home.findViewById(R.id.send_btn).performClick();
		DrabeTroHomeRightFragmentActivity right = Host.follow(home, DrabeTroHomeRightFragmentActivity.class);
		GridView apps = right.findViewById(R.id.app_square_gridview);
		// The app grid fills after the panel opens, so the loop below waits until the adapter has
		// items.
		Host.settle(() -> apps.getAdapter() != null && apps.getAdapter().getCount() > 0);
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh row whose click listener is set up
			// like the one on screen. Clicking its icon starts the app.
			View app = apps.getAdapter().getView(i, null, apps);
			if ("微博".equals(text(app, R.id.tvAppName)))
				app.findViewById(R.id.ivAppIcon).performClick();
		}
		DrabeTroWeibo feed = Host.follow(right, DrabeTroWeibo.class);
		ListView list = feed.findViewById(R.id.weibos_listview);
		// Returns only once at least one post is listed.
		Host.settle(() -> !texts(list).isEmpty());
		return feed;
	}

	/** Scrolls the list to its end, as a reader does, and pulls it up to load more. */
	static void pullUp(android.app.Activity screen, ListView list) {
		// The pull up is made from the last row. The test waits until that row is visible before
		// pulling with false, the pull-up direction.
		list.setSelection(list.getCount() - 1);
		Host.settle(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		Host.pull((PullToRefreshView) screen.findViewById(R.id.main_pull_refresh_view), false);
	}

	/** The posts' texts, as the list holds them. */
	static List<String> texts(ListView list) {
		List<String> texts = new ArrayList<String>();
		// Only CmsWeibo items are collected, so any other rows are skipped. A null adapter yields
		// an empty list.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof CmsWeibo)
				texts.add(((CmsWeibo) list.getAdapter().getItem(i)).getText());
		return texts;
	}

	/**
	 * Same as texts, but collects the CmsWeiboComment items of a detail's comment list.
	 */
	static List<String> comments(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof CmsWeiboComment)
				texts.add(((CmsWeiboComment) list.getAdapter().getItem(i)).getText());
		return texts;
	}

	/** The row the list shows for the post with this id. */
	static View row(ListView list, String id) {
		// Builds a new row view for the post through getView, not the one on screen. It throws
		// AssertionError when no post has that id.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof CmsWeibo && id.equals(((CmsWeibo) list.getAdapter().getItem(i)).getId()))
				return list.getAdapter().getView(i, null, list);
		throw new AssertionError("no post " + id);
	}

	/**
	 * Looks the id up in a View or an Activity. Any other argument fails its cast.
	 */
	static String text(Object where, int id) {
		View view = where instanceof View ? ((View) where).findViewById(id) : ((android.app.Activity) where).findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
