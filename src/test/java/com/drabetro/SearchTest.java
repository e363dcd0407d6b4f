/*
 * Tests news search from the screen and from its list adapter. A keyword is typed into
 * search_editer and sent with search_btn, and the result titles are read from freshly built row
 * views. The tests pull up for another page, open a row in DrabeTroLinktoDetail or the started
 * intent, and search for a keyword that matches nothing. The last test calls
 * SearchNewsListAdapter's refresh methods directly to check page order after a refresh. The search
 * and titles helpers are shared, and titles returns an empty list while the list has no adapter.
 */
package com.drabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.adapter.SearchNewsListAdapter;
import com.drabetro.android.DrabeTroActivity;
import com.drabetro.android.DrabeTroLinktoDetail;
import com.drabetro.android.DrabeTroSearchNews;
import com.drabetro.android.R;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.News;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Search (issue 5): from the left menu, a keyword's results, the next page, opening one; an empty result,
 * after which the rows shown still open (issue 12).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void aKeywordFromTheLeftMenuFindsPagesAndOpensAResult() {
		DrabeTroActivity main = Host.start();
		ListView menu = main.getSupportFragmentManager().findFragmentById(R.id.left_menu_frame).getView()
				.findViewById(R.id.unmove_listview);
		// Position 1 of the left menu's unmove_listview opens search. No row view is passed, so
		// the click relies only on position and id.
		menu.performItemClick(null, 1, 1);
		DrabeTroSearchNews search = Host.follow(main, DrabeTroSearchNews.class);

		search(search, "城市");
		// The first page holds exactly 5 rows. Pulling up must load more, and the wanted title is
		// checked only once the list has grown.
		assertTrue(Host.settle(() -> titles(search).size() == 5));
		ReadingTest.pullUp(search);
		assertTrue(Host.settle(() -> titles(search).size() > 5));
		// The title list is the failure message, so a miss shows everything that was found.
		assertTrue(titles(search).toString(), titles(search).contains("专题网站：城市记忆"));

		ListView list = search.findViewById(R.id.news_listview);
		int row = titles(search).indexOf("专题网站：城市记忆");
		// The clicked view is built from the adapter for that row, with the row number used as
		// both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		DrabeTroLinktoDetail link = Host.follow(search, DrabeTroLinktoDetail.class);
		// contentid defaults to 0 here, so 5 shows the extra came from the clicked row.
		assertEquals(5, link.getIntent().getIntExtra("contentid", 0));
	}

	@Test
	public void aKeywordWithNoResultSaysSoAndTheRowsShownStillOpen() {
		ReadingTest.ready();
		DrabeTroSearchNews search = Robolectric.buildActivity(DrabeTroSearchNews.class).setup().get();
		search(search, "城市");
		assertTrue(Host.settle(() -> titles(search).size() == 5));
		// Appending System.nanoTime makes the keyword unique, so no content can match it. The
		// data_is_null toast is awaited because the answer comes back later.
		search(search, "没有这样的新闻" + System.nanoTime());
		assertTrue(Host.settle(() -> ShadowToast.getLatestToast() != null));
		assertEquals(search.getString(R.string.data_is_null), ShadowToast.getTextOfLatestToast());

		ListView list = search.findViewById(R.id.news_listview);
		// After the empty answer the earlier rows stay listed. The last one is clicked, and the
		// started intent must carry that row's own contentid as read from its News item.
		int row = titles(search).size() - 1;
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertEquals(((News) list.getAdapter().getItem(row)).getContentid(),
				shadowOf(search).getNextStartedActivity().getIntExtra("contentid", 0));
	}

	@Test
	public void theAdapterPagesFromPageTwoAgainAfterARefresh() throws Exception {
		ReadingTest.ready();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The adapter starts with an empty list and the keyword 城市 on a plain Activity. Each
		// refreshFooter(null) returns the next page's items, so the first call gives page 2 and
		// the second gives page 3.
		SearchNewsListAdapter adapter = new SearchNewsListAdapter(activity, activity, new ArrayList<DrabetroItem>(), 0, "", "城市");
		List<DrabetroItem> second = adapter.refreshFooter(null);
		adapter.refreshFooter(null);
		// refreshHeader resets paging; the next footer call must return page 2 again, with the
		// same size and the same first contentid as the first call.
		adapter.refreshHeader(null);
		List<DrabetroItem> again = adapter.refreshFooter(null);
		assertEquals("after a refresh the next page is page 2 again", second.size(), again.size());
		assertEquals(((News) second.get(0)).getContentid(), ((News) again.get(0)).getContentid());
	}

	private static void search(DrabeTroSearchNews search, String keyword) {
		((EditText) search.findViewById(R.id.search_editer)).setText(keyword);
		// The click sends whatever text was set just before; the tests then wait on the list or a
		// toast, since results do not arrive synchronously.
		search.findViewById(R.id.search_btn).performClick();
	}

	private static List<String> titles(DrabeTroSearchNews search) {
		ListView list = search.findViewById(R.id.news_listview);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.news_list_item_title))
					.getText().toString());
		return titles;
	}
}
