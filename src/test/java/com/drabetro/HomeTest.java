/*
 * Exercises the news tab of the main frame, DrabeTroHome, after Host.start against the local CMS
 * server. It covers slides and news rows on start, pulling down for newly published items and up
 * for the next page, and opening an item's screen by its modelid. It also covers the back-key
 * rule, survey rows, a late column request and offline reading from what the start stored. Each
 * test takes the home screen from DrabeTro.getMyDrabeTroHome and drives it with taps, touch drags
 * and key events, waiting with Host.settle for the app's threads to post their results.
 */
package com.drabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.ListView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroActionDetail;
import com.drabetro.android.DrabeTroActivity;
import com.drabetro.android.DrabeTroArticaleDetail;
import com.drabetro.android.DrabeTroGroupPicsDetail;
import com.drabetro.android.DrabeTroHome;
import com.drabetro.android.DrabeTroLinktoDetail;
import com.drabetro.android.DrabeTroSpTopicDetail;
import com.drabetro.android.DrabeTroVideosDetail;
import com.drabetro.android.DrabeTroVoteDetail;
import com.drabetro.android.R;
import com.drabetro.db.SlideDbHelper;
import com.drabetro.model.News;
import com.drabetro.model.SlidePic;
import com.drabetro.view.GuideGallery;
import com.drabetro.view.PullToRefreshView;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The news tab (DrabeTroHome) from the start, against the CMS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void homeShowsSlidesAndNewsAndPullingDownShowsWhatWasPublished() {
		Host.start();
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		GuideGallery slides = home.findViewById(R.id.image_wall_gallery);
		// Four slides are expected for the home column once the start has settled.
		assertEquals(4, slides.getAdapter().getCount());
		assertTrue(Host.newsTitles(home).contains("市政府发布今年十项民生实事"));

		// nanoTime makes the title new on every run, so only this publish can put it first.
		String title = "快讯" + System.nanoTime();
		// Publishes to column 0 on the server; the home column must show the item after a pull
		// down.
		Host.cms().getCms().publish(0, title);
		Host.pull((PullToRefreshView) home.findViewById(R.id.main_pull_refresh_view), true);
		// first returns null on an empty list, so the wait keeps polling instead of throwing while
		// the list reloads.
		assertTrue(Host.settle(() -> title.equals(first(home))));
	}

	@Test
	public void pullingUpAtTheEndLoadsTheNextPage() {
		Host.start();
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		pullUp(home);
		// After one pull up the list must hold exactly 10 news titles, and the set check proves
		// none repeats across the two pages.
		assertTrue(Host.settle(() -> Host.newsTitles(home).size() == 10));
		assertEquals(10, new HashSet<String>(Host.newsTitles(home)).size());
	}

	@Test
	public void tappingASlideOrARowOpensTheItemsScreenByItsModelid() {
		DrabeTroActivity main = Host.start();
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		// Switches the column through the left menu. The wait below checks the rows and also the
		// first slide, whose catid 3 shows the slides belong to the new column too.
		MenuTest.tapRow(main, "体育");
		GuideGallery slides = home.findViewById(R.id.image_wall_gallery);
		ListView list = home.findViewById(R.id.news_listview);
		assertTrue(Host.settle(() -> Host.newsTitles(home).contains("市足球队主场三比一取胜")
				&& ((SlidePic) slides.getAdapter().getItem(0)).getCatid() == 3));
		HashSet<Integer> seen = new HashSet<Integer>();
		for (int i = 0; i < slides.getAdapter().getCount(); i++) {
			SlidePic slide = (SlidePic) slides.getAdapter().getItem(i);
			// Each tap starts one intent, and getNextStartedActivity takes it off the queue, so
			// every assertOpened sees only the intent of its own tap.
			slides.performItemClick(null, i, i);
			assertOpened(home, slide.getModelid(), slide.getContentid());
		}
		// Starts at 1 because adapter position 0 is not a news row, the same offset the survey
		// test adds.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			News news = (News) list.getAdapter().getItem(i);
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			assertOpened(home, news.getModelid(), news.getContentid());
			seen.add(news.getModelid());
		}
		// At least three distinct modelids must appear among the rows, so several screen types get
		// checked.
		assertTrue("rows of several models: " + seen, seen.size() > 2);
	}

	@Test
	public void backOnceWarnsAndBackTwiceLeavesAndOtherKeysAreLeftToTheSystem() {
		Host.start();
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		// false means the key was not consumed, so volume keys are left to the system.
		assertFalse(home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		// The first back only warns with the AgainToExit toast and keeps the screen open.
		assertEquals(home.getString(R.string.AgainToExit), ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.dispatchKeyEvent(back);
		assertTrue(home.isFinishing());
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void aSurveyRowHasNoScreenAndShowsTheCantUseTip() {
		DrabeTroActivity main = Host.start();
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		MenuTest.tapRow(main, "财经");
		assertTrue(Host.settle(() -> Host.newsTitles(home).contains("调查：市民消费习惯问卷")));
		ListView list = home.findViewById(R.id.news_listview);
		// newsTitles skips adapter items that are not News, so the adapter position is the title's
		// index plus one for the leading non-news item.
		int row = Host.newsTitles(home).indexOf("调查：市民消费习惯问卷") + 1;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// The dialog can appear after a posted step, so the looper is idled until one exists.
		Host.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(main.getString(R.string.FuntionCantUse),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No screen is started for a survey row.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aColumnsRequestEndingAfterTheUserLeftItChangesNothingShown() throws Exception {
		Host.start();
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		GuideGallery slides = home.findViewById(R.id.image_wall_gallery);
		List<String> shown = Host.newsTitles(home);
		int slide = ((SlidePic) slides.getAdapter().getItem(0)).getContentid();
		// Runs a request for catid 3 on its own thread while home still shows its own column; join
		// waits for it to end, and the idle below delivers whatever it posted.
		Thread late = home.new RequestNewsTask(3, "体育"); // the home column is shown
		late.start();
		late.join();
		Host.settle(() -> true);
		// Neither the rows nor the first slide may change because of a column the user is not on.
		assertEquals(shown, Host.newsTitles(home));
		assertEquals(slide, ((SlidePic) slides.getAdapter().getItem(0)).getContentid());
	}

	@Test
	public void offlineTheHomeShowsTheNewsItKeptAndSaysTheNetworkIsDown() {
		DrabeTroActivity main = Host.start();
		List<String> kept = Host.newsTitles(DrabeTro.getMyDrabeTroHome());
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network from here on; the shadow belongs to the application, so the next
		// screen sees it too.
		shadowOf(cm).setActiveNetworkInfo(null);
		DrabeTroHome offline = Robolectric.buildActivity(DrabeTroHome.class).setup().get();
		// The new screen must show the same titles the online start stored.
		assertTrue(Host.settle(() -> Host.newsTitles(offline).equals(kept)));
		assertEquals(main.getString(R.string.net_isnot_response), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aColumnKeepsItsSlidesForOfflineReadingThoughTheHomeKeptSomeOfThem() {
		DrabeTroActivity main = Host.start();
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		MenuTest.tapRow(main, "要闻");
		GuideGallery slides = home.findViewById(R.id.image_wall_gallery);
		// Waits until the slides belong to catid 1 before the stored count is read.
		assertTrue(Host.settle(() -> slides.getAdapter().getCount() > 0
				&& ((SlidePic) slides.getAdapter().getItem(0)).getCatid() == 1));
		SlideDbHelper db = new SlideDbHelper(home);
		// Every slide shown for the column must be stored under catid 1, including those the home
		// column had already stored.
		assertEquals(slides.getAdapter().getCount(), db.GetFavListByCatid(1).size());
		db.Close();
	}

	// ------------------------------------------------------------------

	private static String first(DrabeTroHome home) {
		List<String> titles = Host.newsTitles(home);
		// Returns null for an empty list so callers can compare with equals while waiting.
		return titles.isEmpty() ? null : titles.get(0);
	}

	/** Scrolls the list to its end, then drags up there. */
	private static void pullUp(DrabeTroHome home) {
		ListView list = home.findViewById(R.id.news_listview);
		list.setSelection(list.getCount() - 1);
		// The drag waits until layout has put the last row on screen, where a user would pull up.
		Host.settle(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		Host.pull((PullToRefreshView) home.findViewById(R.id.main_pull_refresh_view), false);
	}

	/** The screen of each modelid (ActivityTool.JumpActivity). */
	private static final Class<?>[] SCREENS = { null, DrabeTroArticaleDetail.class, DrabeTroGroupPicsDetail.class,
			DrabeTroLinktoDetail.class, DrabeTroVideosDetail.class, null, null, DrabeTroActionDetail.class,
			DrabeTroVoteDetail.class, null, DrabeTroSpTopicDetail.class };

	private static void assertOpened(DrabeTroHome home, int modelid, int contentid) {
		Intent next = shadowOf(home).getNextStartedActivity();
		// SCREENS is indexed by modelid: 1 article, 2 photo group, 3 link, 4 video, 7 action, 8
		// vote, 10 special topic; 0, 5, 6 and 9 have no screen.
		assertEquals(SCREENS[modelid].getName(), next.getComponent().getClassName());
		assertEquals(contentid, next.getIntExtra("contentid", -1));
	}
}
