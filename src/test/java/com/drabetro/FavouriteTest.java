/*
 * Drives favourites through the real screens and through FavDBHelper. Items are kept from the
 * article, link and photo group detail screens, listed and paged in DrabeTroFavNews, and opened
 * again from that list. Screens reach the server through Host. Each storage check opens its own
 * FavDBHelper and closes it, so what a screen wrote is read back from the database.
 */
package com.drabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.android.DrabeTroActivity;
import com.drabetro.android.DrabeTroArticaleDetail;
import com.drabetro.android.DrabeTroFavNews;
import com.drabetro.android.DrabeTroGroupPicsDetail;
import com.drabetro.android.DrabeTroLinktoDetail;
import com.drabetro.android.R;
import com.drabetro.db.FavDBHelper;
import com.drabetro.model.Favdata;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Favourites (issue 5): kept on the detail screens, listed and paged from the left menu, each opening its item.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

	@Test
	public void anArticleKeptAsFavouriteIsListedFromTheLeftMenuAndOpens() {
		DrabeTroActivity main = Host.start();
		DrabeTroArticaleDetail article = ReadingTest.fromHome("市政府发布今年十项民生实事");
		ReadingTest.loaded(article);
		// The favourite button keeps the loaded article; the toast is compared with the app's own
		// ToFav string, so the check follows the resource.
		article.findViewById(R.id.tool_favorite_imgBtn).performClick();
		assertEquals(article.getString(R.string.ToFav), ShadowToast.getTextOfLatestToast());
		// Back closes the article screen; the rest of the test drives the main frame.
		article.findViewById(R.id.tool_back_imgBtn).performClick();

		ListView menu = main.getSupportFragmentManager().findFragmentById(R.id.left_menu_frame).getView()
				.findViewById(R.id.unmove_listview);
		// Row 0 of the left menu's fixed list must start DrabeTroFavNews; Host.follow fails the
		// test if it starts anything else.
		menu.performItemClick(null, 0, 0);
		DrabeTroFavNews favourites = Host.follow(main, DrabeTroFavNews.class);
		assertEquals(List.of("市政府发布今年十项民生实事"), titles(favourites));

		ListView list = favourites.findViewById(R.id.news_listview);
		// Taps row 0 with the view the adapter draws for it; the reopened article must carry
		// contentid 1, the article kept above.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		DrabeTroArticaleDetail again = Host.follow(favourites, DrabeTroArticaleDetail.class);
		assertEquals(1, again.getIntent().getIntExtra("contentid", 0));
	}

	@Test
	public void theLinkAndPhotoGroupScreensKeepAndDropTheirFavourite() {
		DrabeTroLinktoDetail link = ReadingTest.open(DrabeTroLinktoDetail.class, 5);
		ReadingTest.loaded(link);
		assertToggles(link, 5);

		DrabeTroGroupPicsDetail group = ReadingTest.open(DrabeTroGroupPicsDetail.class, 4);
		// The photo group screen is toggled only once its pager has an adapter.
		assertTrue(Host.settle(() -> ((ViewPager) group.findViewById(R.id.guidePages)).getAdapter() != null));
		assertToggles(group, 4);
	}

	@Test
	public void theFavouritesListLoadsItsNextPageOnPullingUp() {
		ReadingTest.ready();
		FavDBHelper db = new FavDBHelper(RuntimeEnvironment.getApplication());
		List<String> kept = new ArrayList<String>();
		// Inserts ids 1001 to 1027, all with model 1, titled with the numbers 1 to 27 in insertion
		// order.
		for (int i = 1; i <= 27; i++) {
			Favdata fav = new Favdata();
			fav.setContentId(1000 + i);
			fav.setModelid(1);
			fav.setTitle("收藏 " + i);
			fav.setThumb("");
			db.SynchronyData2DB(fav);
			kept.add(fav.getTitle());
		}
		// two taken out again, so rows and ids no longer line up
		db.Delete(1003);
		db.Delete(1004);
		// kept now holds 25 titles, numbered 1, 2 and 5 to 27.
		kept.removeAll(List.of("收藏 3", "收藏 4"));
		db.Close();
		DrabeTroFavNews favourites = Robolectric.buildActivity(DrabeTroFavNews.class).setup().get();
		// One idle of the main looper lets the screen's first load show before the list is read.
		Host.settle(() -> true);
		// The first page must be 20 rows, titles 1, 2 and 5 to 22. Paging by ids 1001 to 1020
		// would have given only 18.
		assertEquals(kept.subList(0, 20), titles(favourites));

		ReadingTest.pullUp(favourites);
		// Waits for at least 25 rows, then the exact comparison fails if page two repeats or skips
		// a row: it must add titles 23 to 27.
		assertTrue(Host.settle(() -> titles(favourites).size() >= 25));
		assertEquals(kept, titles(favourites));
	}

	@Test
	public void aFavouriteIsPagedFoundAndDroppedByItsModelAndABatchKeepsTheNewOnes() {
		FavDBHelper db = new FavDBHelper(RuntimeEnvironment.getApplication());
		Favdata group = favourite(2001, 2);
		db.SynchronyData2DB(group);
		// The page query for model 2 returns only the model 2 favourite.
		assertEquals(List.of(2001), contentids(db.GetFavListByPage(1, 10, 2)));
		assertEquals(2001, db.GetFavEntity(2001, 2).getContentId());
		// A batch holding an already kept item and a new one still reports success and stores the
		// new one.
		assertTrue(db.SynchronyData2DB(List.of(group, favourite(2002, 1))));
		assertTrue(db.Exist(2002));
		// Dropping by content id and model removes the row, so Exist no longer finds 2001.
		assertTrue(db.Delete(2001, 2));
		assertFalse(db.Exist(2001));
		db.Close();
	}

	// ------------------------------------------------------------------ helpers

	private static Favdata favourite(int contentid, int modelid) {
		Favdata fav = new Favdata();
		fav.setContentId(contentid);
		fav.setModelid(modelid);
		fav.setTitle("收藏 " + contentid);
		fav.setThumb("");
		return fav;
	}

	private static List<Integer> contentids(List<Favdata> favs) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Favdata fav : favs)
			ids.add(fav.getContentId());
		return ids;
	}

	/**
	 * Two taps on the favourite button: the first keeps the item with the ToFav toast, the second
	 * drops it with the UnFav toast, and each tap is checked against storage.
	 */
	private static void assertToggles(Activity screen, int contentid) {
		screen.findViewById(R.id.tool_favorite_imgBtn).performClick();
		assertEquals(screen.getString(R.string.ToFav), ShadowToast.getTextOfLatestToast());
		assertTrue(kept(contentid));
		screen.findViewById(R.id.tool_favorite_imgBtn).performClick();
		assertEquals(screen.getString(R.string.UnFav), ShadowToast.getTextOfLatestToast());
		assertFalse(kept(contentid));
	}

	private static boolean kept(int contentid) {
		// A fresh helper for each check, closed before returning, so no helper stays open between
		// taps.
		FavDBHelper db = new FavDBHelper(RuntimeEnvironment.getApplication());
		boolean kept = db.Exist(contentid);
		db.Close();
		return kept;
	}

	private static List<String> titles(DrabeTroFavNews favourites) {
		ListView list = favourites.findViewById(R.id.news_listview);
		List<String> titles = new ArrayList<String>();
		// The adapter null check yields an empty list while the screen has not set its adapter
		// yet.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.news_list_item_title))
					.getText().toString());
		return titles;
	}
}
