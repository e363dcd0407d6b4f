/*
 * Checks the picture, video and special topic parts of the app against the local CMS server. The
 * picture tab's two-column waterfall of photo groups and the photo list in ContentActivity are
 * covered, with paging and opening a group. The photo group, video and topic detail screens are
 * tested with their favourite, comment and share buttons. Other tests cover paging by pull-up,
 * refresh by pull-down, offline and failed loads, and the adapters, image loading and database
 * helpers behind these screens. Tab tests go through Host.start and tap a bottom tab; the rest
 * build a screen directly, with Host.settle for waits and getNextStartedActivity to read the
 * screens started.
 */
package com.drabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.drabetro.adapter.SpecialNewsListAdapter;
import com.drabetro.adapter.SpecialPage_imagesAdapter;
import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroActivity;
import com.drabetro.android.DrabeTroComment;
import com.drabetro.android.DrabeTroGroupPicsDetail;
import com.drabetro.android.DrabeTroShare;
import com.drabetro.android.DrabeTroSingleImageShow;
import com.drabetro.android.DrabeTroSpTopic;
import com.drabetro.android.DrabeTroSpTopicDetail;
import com.drabetro.android.DrabeTroVideos;
import com.drabetro.android.DrabeTroVideosDetail;
import com.drabetro.android.R;
import com.drabetro.db.FavDBHelper;
import com.drabetro.db.GroupPicDBHelper;
import com.drabetro.db.PicDBHelper;
import com.drabetro.group.FlowNum;
import com.drabetro.group.WaterPullActivity;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.GroupPic;
import com.drabetro.model.GroupPicItem;
import com.drabetro.model.ImageInfo;
import com.drabetro.model.News;
import com.drabetro.net.HttpHelper;
import com.drabetro.picture.ContentActivity;
import com.drabetro.picture.InfosListAdapter;
import com.drabetro.tool.DownLoadUtil;
import com.drabetro.view.PullToRefreshView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Pictures, videos and special topics (issue 6): the picture, video and special tabs of the main frame, their
 * detail screens and the second photo list, through the real screens against the CMS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	@Before
	public void setUp() {
		// Starts the server once per JVM and points drabetro.host at it; this runs before every
		// test because several tests build screens directly, without Host.start.
		Host.cms();
		((DrabeTro) RuntimeEnvironment.getApplication()).initApi(); // as the start does
	}

	// ------------------------------------------------------------------ one test per job

	@Test
	public void pictureTabLaysGroupsInColumnsLoadsTheNextPageAtTheBottomAndOpensATile() {
		DrabeTroActivity main = Host.start();
		WaterPullActivity pictures = tab(main, "图片", WaterPullActivity.class);
		// Page one brings five photo groups.
		assertTrue(Host.settle(() -> tiles(pictures).size() == 5));
		// Inside the tab host the screen hides its own title bar.
		assertEquals("a tab has no title bar", View.GONE, pictures.findViewById(R.id.titleBar).getVisibility());
		ViewGroup columns = pictures.findViewById(R.id.waterfall_container);
		assertTrue("both columns are filled", ((ViewGroup) columns.getChildAt(0)).getChildCount() > 0
				&& ((ViewGroup) columns.getChildAt(1)).getChildCount() > 0);
		assertTrue(tileTitles(pictures).contains("图集：春日花海"));

		ScrollView scroll = pictures.findViewById(R.id.waterfall_scroll);
		// Scrolls by the full measured height of the scroll content, which puts the view at its
		// bottom.
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
		// the next frame tells the scroll listeners; Robolectric draws no frames
		ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
		// Page two adds one group, six tiles in all.
		assertTrue("the bottom loads page 2", Host.settle(() -> tiles(pictures).size() == 6));
		assertTrue(tileTitles(pictures).contains("图集：湿地公园候鸟归来"));

		// tiles and tileTitles walk the columns in the same order, so a title's index picks its
		// tile.
		tiles(pictures).get(tileTitles(pictures).indexOf("图集：春日花海")).performClick();
		Intent open = shadowOf(pictures).getNextStartedActivity();
		assertEquals(DrabeTroGroupPicsDetail.class.getName(), open.getComponent().getClassName());
		// The tile opened here is group 4.
		assertEquals(4, open.getIntExtra("contentid", 0));

		// onKeyDown is called directly; false means the volume key was not consumed.
		assertFalse("other keys are left to the system",
				pictures.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The first back only shows the toast and keeps the screen; the second back finishes it.
		pictures.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(pictures.isFinishing());
		pictures.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue("back twice leaves", pictures.isFinishing());
	}

	@Test
	public void secondPhotoListShowsTheFirstPageLoadsMoreAndOpensAGroup() {
		// Built directly; setUp's initApi lets it reach the server without the start.
		ContentActivity photos = Robolectric.buildActivity(ContentActivity.class).setup().get();
		assertTrue(Host.settle(() -> photoTitles(photos).size() == 5));
		assertTrue(photoTitles(photos).contains("图集：新落成的会展中心"));

		// The load more button fetches page two, which holds one more group.
		photos.findViewById(R.id.picture_load_more).performClick();
		assertTrue(Host.settle(() -> photoTitles(photos).size() == 6));
		assertTrue(photoTitles(photos).contains("图集：湿地公园候鸟归来"));

		// The tap goes to the picture inside the item, which opens group 4.
		photoItems(photos).get(photoTitles(photos).indexOf("图集：春日花海")).findViewById(R.id.news_pic).performClick();
		Intent open = shadowOf(photos).getNextStartedActivity();
		assertEquals(DrabeTroGroupPicsDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(4, open.getIntExtra("contentid", 0));
	}

	@Test
	public void photoGroupDetailPagesImagesOpensOneAndFavouritesCommentsAndShares() {
		DrabeTroGroupPicsDetail group = Robolectric
				.buildActivity(DrabeTroGroupPicsDetail.class, new Intent().putExtra("contentid", 4)).setup().get();
		// The counter reads current image over image count, so 1/3 means group 4 has three images
		// and the first one is shown.
		assertTrue(Host.settle(() -> "1/3".equals(text(group, R.id.image_number))));
		assertEquals("图集：春日花海", text(group, R.id.image_title));
		assertEquals("郊野公园的郁金香", text(group, R.id.image_note));

		ViewPager pages = group.findViewById(R.id.guidePages);
		// setCurrentItem needs a laid out pager to place its pages, so the wait lets layout finish
		// first.
		Host.settle(() -> !pages.isLayoutRequested());
		// false turns off smooth scrolling, so the page changes at once and the counter reads 2/3
		// without waiting.
		pages.setCurrentItem(1, false);
		assertEquals("2/3", text(group, R.id.image_number));
		assertEquals("游人在花海中拍照", text(group, R.id.image_note));
		// The tap goes to the image of the page actually on screen, found by its scroll offset.
		shownPage(pages).findViewById(R.id.image).performClick();
		DrabeTroSingleImageShow image = Host.follow(group, DrabeTroSingleImageShow.class);
		// The single image screen receives a URL ending in group 4's second image file.
		assertTrue(image.getIntent().getStringExtra("url").endsWith("/image/group_4_2.png"));
		// The progress bar is hidden once the image has loaded from the server.
		assertTrue("the image is loaded",
				Host.settle(() -> image.findViewById(R.id.progressBar_up).getVisibility() == View.GONE));

		// The first tap keeps group 4 in the favourites table, and the second tap drops it again.
		group.findViewById(R.id.tool_favorite_imgBtn).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(isFavourite(group, 4));
		group.findViewById(R.id.tool_favorite_imgBtn).performClick();
		assertFalse(isFavourite(group, 4));

		group.findViewById(R.id.tool_comment_imgBtn).performClick();
		Intent comment = shadowOf(group).getNextStartedActivity();
		assertEquals(DrabeTroComment.class.getName(), comment.getComponent().getClassName());
		// The comment screen is keyed by the content id, passed as topicid.
		assertEquals(4, comment.getIntExtra("topicid", 0));

		// The free tool button opens the share popup that tapShare taps into.
		group.findViewById(R.id.tool_free_imgBtn).performClick();
		Intent share = tapShare(group);
		// The shared text starts with a fixed tag and the group title, followed by a link.
		assertTrue(share.getStringExtra("defaultContent").startsWith("@NewsPortal#图集：春日花海#http://"));
	}

	@Test
	public void videoTabListsOpensAVideoThatPlaysFavouritesCommentsSharesAndPagesOnPullUp() {
		DrabeTroActivity main = Host.start();
		DrabeTroVideos videos = tab(main, "视频", DrabeTroVideos.class);
		ListView list = videos.findViewById(R.id.news_listview);
		// Page one holds five videos, and the marathon video is expected on top.
		assertTrue(Host.settle(() -> titles(list).size() == 5));
		assertEquals("视频：马拉松精彩瞬间", titles(list).get(0));

		// Opens the first row and follows the video screen it starts.
		list.performItemClick(list.getChildAt(0), 0, 0);
		DrabeTroVideosDetail video = Host.follow(videos, DrabeTroVideosDetail.class);
		assertTrue(Host.settle(() -> "视频：马拉松精彩瞬间".equals(text(video, R.id.video_title_tv))));
		assertEquals("两万名跑者参赛。", text(video, R.id.video_description_tv));
		// The play button is visible for a video the server has, unlike the missing video test
		// below.
		assertEquals(View.VISIBLE, video.findViewById(R.id.video_play_btn).getVisibility());

		video.findViewById(R.id.video_play_btn).performClick();
		Intent play = shadowOf(video).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertTrue(play.getData().toString().endsWith("/video/marathon.mp4"));

		video.findViewById(R.id.tool_favorite_imgBtn).performClick();
		// The marathon video's content id is 14.
		assertTrue(isFavourite(video, 14));
		video.findViewById(R.id.tool_comment_imgBtn).performClick();
		assertEquals(14, shadowOf(video).getNextStartedActivity().getIntExtra("topicid", 0));
		video.findViewById(R.id.tool_free_imgBtn).performClick();
		// The video screen's shared text uses its own tag before the title.
		assertTrue(tapShare(video).getStringExtra("defaultContent").startsWith("@DrabeTro#视频：马拉松精彩瞬间#http://"));

		// Pulling up at the end of the list loads page two, whose single video lands at row 5.
		pullUp(videos.findViewById(R.id.main_pull_refresh_view), list);
		assertTrue("pulling up loads page 2", Host.settle(() -> titles(list).size() == 6));
		assertEquals("视频：老字号的手艺人", titles(list).get(5));
	}

	@Test
	public void specialTabShowsTopicsUnderASlideHeaderOpensATopicWhoseItemsOpenAndPagesOnPullUp() {
		DrabeTroActivity main = Host.start();
		DrabeTroSpTopic specials = tab(main, "专题", DrabeTroSpTopic.class);
		ListView list = specials.findViewById(R.id.news_listview);
		assertTrue(Host.settle(() -> titles(list).size() == 5));
		assertEquals("专题：全民健身季", titles(list).get(0));
		assertEquals(View.GONE, specials.findViewById(R.id.titleBar).getVisibility());
		AdapterView<?> slides = specials.findViewById(R.id.image_wall_gallery);
		assertEquals("the slides are the topics with a picture", 4, slides.getAdapter().getCount());

		list.performItemClick(list.getChildAt(1), 1, 0); // 0 is the slide header
		// The topic opened from that row supplies the title, header image and sections checked
		// below.
		DrabeTroSpTopicDetail topic = Host.follow(specials, DrabeTroSpTopicDetail.class);
		ExpandableListView sections = topic.findViewById(R.id.expandableListView);
		// The adapter is set once the topic's data has arrived.
		assertTrue(Host.settle(() -> sections.getExpandableListAdapter() != null));
		assertEquals("专题：全民健身季", text(topic, R.id.title_tv));
		assertEquals(View.VISIBLE, topic.findViewById(R.id.special_detail_header_image).getVisibility());
		// There are two sections, and child 1 of the first is a video, so tapping it must open the
		// video screen with id 14.
		assertEquals(2, sections.getExpandableListAdapter().getGroupCount());
		assertEquals("赛事", sections.getExpandableListAdapter().getGroup(0));
		assertEquals("视频：马拉松精彩瞬间",
				((News) sections.getExpandableListAdapter().getChild(0, 1)).getTitle());

		// getChildView builds the row as the list would, with the click listener that starts the
		// item's screen.
		View video = sections.getExpandableListAdapter().getChildView(0, 1, false, null, sections);
		video.performClick();
		Intent open = shadowOf(topic).getNextStartedActivity();
		assertEquals(DrabeTroVideosDetail.class.getName(), open.getComponent().getClassName());
		assertEquals(14, open.getIntExtra("contentid", 0));

		pullUp(specials.findViewById(R.id.main_pull_refresh_view), list);
		// Pull-up adds one topic as the sixth row.
		assertTrue("pulling up loads page 2", Host.settle(() -> titles(list).size() == 6));
		assertEquals("专题：暑期安全提示", titles(list).get(5));
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void videoAndSpecialTabsOfflineOfferReloadThenShowTheFirstPageTheyCached() {
		// Both screens run the same offline, reload and cache cycle in turn.
		for (Class<? extends Activity> type : Arrays.asList(DrabeTroVideos.class, DrabeTroSpTopic.class)) {
			online(false);
			// Started with no network and nothing stored yet, the screen shows the reload image
			// and a toast.
			Activity first = Robolectric.buildActivity(type).setup().get();
			Host.settle(() -> true);
			assertEquals(View.VISIBLE, first.findViewById(R.id.reload_imageView).getVisibility());
			assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());

			online(true);
			// Reloading with the network back loads page one, five rows.
			first.findViewById(R.id.reload_imageView).performClick();
			ListView list = first.findViewById(R.id.news_listview);
			assertTrue(type.getSimpleName(), Host.settle(() -> titles(list).size() == 5));

			online(false);
			// A second instance started offline must show the rows the first one stored and hide
			// the reload image.
			Activity again = Robolectric.buildActivity(type).setup().get();
			Host.settle(() -> true);
			// list still refers to the first instance, so the two screens are compared row by row.
			assertEquals(type.getSimpleName() + " shows its cached first page", titles(list),
					titles((ListView) again.findViewById(R.id.news_listview)));
			assertEquals(View.GONE, again.findViewById(R.id.reload_imageView).getVisibility());
		}
	}

	@Test
	public void aVideoListWhoseRequestFailsOffersReloadAgain() {
		// HttpHelper's host is shared static state; it is pointed at port 1, where the test
		// expects the request to fail, and finally restores the server's host so later tests reach
		// it.
		HttpHelper.setHost("127.0.0.1:1");
		try {
			DrabeTroVideos videos = Robolectric.buildActivity(DrabeTroVideos.class).setup().get();
			View reload = videos.findViewById(R.id.reload_imageView);
			assertTrue(Host.settle(() -> reload.getVisibility() == View.VISIBLE));
			reload.performClick();
			// A second failed request brings the reload image back again and leaves the progress
			// bar hidden.
			assertTrue(Host.settle(() -> reload.getVisibility() == View.VISIBLE));
			assertEquals(View.GONE, videos.findViewById(R.id.loading_progressBar).getVisibility());
		} finally {
			HttpHelper.setHost(Host.cms().getHost());
		}
	}

	@Test
	public void videoAndSpecialListsCloseOnBackAndLeaveOtherKeysToTheSystem() {
		for (Class<? extends Activity> type : Arrays.asList(DrabeTroVideos.class, DrabeTroSpTopic.class)) {
			Activity screen = Robolectric.buildActivity(type).setup().get();
			// Volume keys pass through unhandled.
			assertFalse(type.getSimpleName(),
					screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
			assertFalse(screen.isFinishing());
			// A single back finishes these screens, unlike the tabs that warn first.
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void specialTabPulledDownAfterPagingStartsAgainFromPageOneAndPagesAgain() {
		DrabeTroSpTopic specials = Robolectric.buildActivity(DrabeTroSpTopic.class).setup().get();
		ListView list = specials.findViewById(R.id.news_listview);
		PullToRefreshView pull = specials.findViewById(R.id.main_pull_refresh_view);
		assertTrue(Host.settle(() -> titles(list).size() == 5));
		// Loads page two first, so the pull down has paging to reset.
		pullUp(pull, list);
		assertTrue(Host.settle(() -> titles(list).size() == 6));

		// The list is scrolled back to its top first, where a user pulls down.
		list.setSelection(0);
		Host.settle(() -> list.getFirstVisiblePosition() == 0);
		Host.pull(pull, true);
		// After the refresh the list shows page one again, five rows.
		assertTrue("pulling down shows page 1 again", Host.settle(() -> titles(list).size() == 5));
		pullUp(pull, list);
		// Page two loads again, so the refresh reset the page counter instead of moving on to page
		// three.
		assertTrue("and pulling up brings page 2 again", Host.settle(() -> titles(list).size() == 6));
	}

	@Test
	public void aVideoTheServerLacksSaysSoAndWillNotPlay() {
		DrabeTroVideosDetail video = Robolectric
				.buildActivity(DrabeTroVideosDetail.class, new Intent().putExtra("contentid", 99999)).setup().get();
		// The server has no video with content id 99999; the test waits for the toast the screen
		// shows for that.
		assertTrue(Host.settle(() -> "数据为空，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
		// Without data the play button stays hidden.
		assertEquals(View.GONE, video.findViewById(R.id.video_play_btn).getVisibility());
		// Tapping the thumbnail only shows a toast and starts nothing.
		video.findViewById(R.id.video_thumb_iv).performClick();
		assertEquals("离线状态下不能使用此功能", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(video).getNextStartedActivity());
	}

	@Test
	public void aTopicWithoutABannerHidesTheHeaderImageAndStillListsItsItems() {
		DrabeTroSpTopicDetail topic = Robolectric
				.buildActivity(DrabeTroSpTopicDetail.class, new Intent().putExtra("contentid", 610)).setup().get();
		// Topic 610 has no banner picture.
		ExpandableListView sections = topic.findViewById(R.id.expandableListView);
		assertTrue(Host.settle(() -> sections.getExpandableListAdapter() != null));
		// The header image is hidden, yet the sections still list the topic's items.
		assertEquals(View.GONE, topic.findViewById(R.id.special_detail_header_image).getVisibility());
		assertEquals("报道", sections.getExpandableListAdapter().getGroup(0));
		assertEquals("地铁三号线年底通车", ((News) sections.getExpandableListAdapter().getChild(0, 0)).getTitle());
	}

	@Test
	public void theSpecialTabsAdaptersPageFromTwoAfterARefreshAndKeepTheirOwnSlides() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SpecialNewsListAdapter list = new SpecialNewsListAdapter(activity, activity, new ArrayList<DrabetroItem>(), "");
		// refreshHeader loads page one and returns its items, which are reused below as slides.
		List<DrabetroItem> first = list.refreshHeader(null);
		// refreshFooter loads the next page, page two, which holds one topic.
		assertEquals(1, list.refreshFooter(null).size());
		// The second refresh must reset paging, so the following footer load is page two again,
		// not page three.
		list.refreshHeader(null);
		assertEquals("after a refresh the next page is page 2 again", 1, list.refreshFooter(null).size());

		// The first slides adapter gets the page one topics.
		SpecialPage_imagesAdapter slides = new SpecialPage_imagesAdapter(activity, activity, first);
		// A second adapter with no items must leave the first one's count unchanged, so each
		// instance keeps its own list.
		new SpecialPage_imagesAdapter(activity, activity, new ArrayList<DrabetroItem>());
		assertEquals("a second adapter leaves the first one's slides", first.size(), slides.getCount());
	}

	@Test
	public void aReusedPictureRowShowsNothingOfTheItemBefore() throws Exception {
		// a download still running when the view gets an item whose picture can't be loaded
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A single ImageView plays a recycled row.
		ImageView reused = new ImageView(activity);
		News before = new News();
		before.setThumb("http://" + HttpHelper.getHost() + "/image/group_4_1.png");
		News after = new News();
		after.setThumb("http://127.0.0.1:1/image/none.png");
		// The first call starts a download of a picture the server has; the second hands the same
		// view to the item whose picture is on port 1.
		DownLoadUtil.addNewsHeader(activity, before, reused, activity);
		DownLoadUtil.addNewsHeader(activity, after, reused, activity);
		// Sleeps while the main looper has nothing queued, up to 15 s; the loop ends once the
		// earlier download posts its result.
		long end = System.currentTimeMillis() + 15000;
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
			Thread.sleep(20); // until the earlier download hands its picture to the UI thread
		// Runs what was posted; the view must stay empty because it now belongs to the second
		// item.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull("the earlier download shows nothing there", reused.getDrawable());

		ContentActivity photos = Robolectric.buildActivity(ContentActivity.class).setup().get();
		File png = new File(photos.getFilesDir(), "row.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// Writes a real 20 by 10 PNG into the app's files directory, used as a local thumb
			// path.
			Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		GroupPic shown = new GroupPic();
		shown.setThumb(png.getPath());
		// The second GroupPic has no thumb.
		InfosListAdapter rows = new InfosListAdapter(photos, Arrays.asList(shown, new GroupPic()));
		// The first row is drawn fresh and shows the PNG.
		View row = rows.getView(0, null, null);
		ImageView image = row.findViewById(R.id.news_pic);
		assertNotNull(image.getDrawable());
		// The same row view is reused for the item without a thumb; its image becomes a
		// BitmapDrawable with no bitmap, not the old PNG.
		rows.getView(1, row, null);
		assertNull("the row of an item without a picture shows none", ((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	@Test
	public void aBatchOfPhotoGroupsOrPicturesKeepsTheNewOnesBesideThoseAlreadyKept() {
		GroupPicDBHelper groups = new GroupPicDBHelper(RuntimeEnvironment.getApplication());
		// 601 is stored first, so each batch that follows contains one row already stored.
		groups.SynchronyData2DB(group(601));
		groups.SynchronyData2DB(Arrays.asList(group(601), group(602)));
		// The batch form that also takes a catid and a column name gets the same check.
		groups.SynchronyData2DB(Arrays.<DrabetroItem>asList(group(601), group(603)), 4, "图片");
		// 602 and 603 are both present, so a stored row in a batch does not keep the new rows out.
		assertNotNull(groups.GetGroupPicItemEntity(602));
		assertNotNull(groups.GetGroupPicItemEntity(603));
		groups.Close();

		PicDBHelper pics = new PicDBHelper(RuntimeEnvironment.getApplication());
		pics.SynchronyData2DB(image("a.png"));
		// The picture helper follows the same rule, checked by image URL.
		pics.SynchronyData2DB(Arrays.asList(image("a.png"), image("b.png")));
		assertTrue(pics.ExistByImageUrl(image("b.png").getImageUrl()));
		pics.Close();
	}

	// ------------------------------------------------------------------ helpers

	private static GroupPicItem group(int contentid) {
		GroupPicItem group = new GroupPicItem();
		group.setContentid(contentid);
		return group;
	}

	private static ImageInfo image(String name) {
		ImageInfo image = new ImageInfo();
		image.setImageUrl("http://127.0.0.1/image/" + name);
		image.setLocalPath("/sdcard/DrabeTro/" + name);
		image.setUri(Uri.parse("file:///sdcard/DrabeTro/" + name));
		return image;
	}

	/** Taps the bottom tab with this name and answers the activity it shows. */
	private static <T extends Activity> T tab(DrabeTroActivity main, String name, Class<T> type) {
		// Taps every button whose text matches the name.
		RadioGroup group = main.findViewById(R.id.main_radio);
		for (int i = 0; i < group.getChildCount(); i++)
			if (((RadioButton) group.getChildAt(i)).getText().toString().equals(name))
				group.getChildAt(i).performClick();
		// One idle lets the tab switch run.
		Host.settle(() -> true);
		TabHost tabs = main.findViewById(R.id.mytabhost);
		// The current tab content's context is the activity hosted there; cast throws if a tab of
		// another type is shown.
		return type.cast(((ViewGroup) tabs.getCurrentView()).getChildAt(0).getContext());
	}

	private static void online(boolean connected) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Sets or clears the active network on the application's ConnectivityManager, which every
		// screen in the test reads.
		shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}

	private static List<FlowNum> tiles(WaterPullActivity pictures) {
		List<FlowNum> tiles = new ArrayList<FlowNum>();
		ViewGroup columns = pictures.findViewById(R.id.waterfall_container);
		// Walks column by column, then top to bottom within each column, so the order is not the
		// visual order across columns.
		for (int c = 0; c < columns.getChildCount(); c++)
			for (int i = 0; i < ((ViewGroup) columns.getChildAt(c)).getChildCount(); i++)
				tiles.add((FlowNum) ((ViewGroup) columns.getChildAt(c)).getChildAt(i));
		return tiles;
	}

	private static List<String> tileTitles(WaterPullActivity pictures) {
		// Each tile carries the item it draws in its flow tag.
		List<String> titles = new ArrayList<String>();
		for (FlowNum tile : tiles(pictures))
			titles.add(tile.getFlowTag().getBean().getTitle());
		return titles;
	}

	private static List<View> photoItems(ContentActivity photos) {
		List<View> items = new ArrayList<View>();
		ViewGroup columns = photos.findViewById(R.id.picture_news_list_layout);
		// Uses the same column walk as tiles, over ContentActivity's layout.
		for (int c = 0; c < columns.getChildCount(); c++)
			for (int i = 0; i < ((ViewGroup) columns.getChildAt(c)).getChildCount(); i++)
				items.add(((ViewGroup) columns.getChildAt(c)).getChildAt(i));
		return items;
	}

	private static List<String> photoTitles(ContentActivity photos) {
		List<String> titles = new ArrayList<String>();
		for (View item : photoItems(photos))
			titles.add(((TextView) item.findViewById(R.id.news_title)).getText().toString());
		return titles;
	}

	/** The titles of the list's rows, as the adapter draws them (header views left out). */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Positions before the header count and after the rows belong to header and footer views,
		// so only the rows in between are read; a null adapter gives an empty list. Each row is
		// drawn fresh with no convertView, so the titles come from the adapter's data.
		for (int i = list.getHeaderViewsCount(); list.getAdapter() != null
				&& i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.news_list_item_title))
					.getText().toString());
		return titles;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean isFavourite(Activity activity, int contentid) {
		// Opened and closed around one Exist call, and closed even if the call throws.
		FavDBHelper fav = new FavDBHelper(activity);
		try {
			return fav.Exist(contentid);
		} finally {
			fav.Close();
		}
	}

	/** The page of the ViewPager that is on screen. */
	private static View shownPage(ViewPager pages) {
		// The child whose left edge equals the pager's scroll offset is the page shown.
		for (int i = 0; i < pages.getChildCount(); i++)
			if (pages.getChildAt(i).getLeft() == pages.getScrollX())
				return pages.getChildAt(i);
		throw new AssertionError("no page on screen");
	}

	/** With the share popup open, taps Sina and answers the share screen's intent. */
	private static Intent tapShare(Activity detail) {
		// The popup is the latest one shown in the application.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.share_sina_btn).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(DrabeTroShare.class.getName(), share.getComponent().getClassName());
		assertEquals("sina", share.getStringExtra("shareType"));
		return share;
	}

	/** Shows the list's end and pulls up past it, as a finger would to load the next page. */
	private static void pullUp(PullToRefreshView view, ListView list) {
		list.setSelection(list.getCount() - 1);
		// Waits for layout to bring the last row on screen before the drag.
		Host.settle(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		Host.pull(view, false);
	}
}
