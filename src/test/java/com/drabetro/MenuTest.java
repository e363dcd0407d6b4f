/*
 * Drives the main frame's left sliding menu under Robolectric: each test starts the app with
 * Host.start, opens the menu with the home screen's button and then checks the menu's rows, the
 * screens its rows and buttons start, hiding a column through DrabeTroAddColumn, and drag sorting.
 * The helpers read row names from the ListView adapters as Column catnames, so every assertion
 * compares one ordered list: the three fixed rows first, then the columns in local sort order. The
 * home screen and sliding menu are reached through DrabeTro statics, and openMenu has to run
 * before any tap on a menu row.
 */
package com.drabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroActivity;
import com.drabetro.android.DrabeTroAddColumn;
import com.drabetro.android.DrabeTroFavNews;
import com.drabetro.android.DrabeTroHome;
import com.drabetro.android.DrabeTroSearchNews;
import com.drabetro.android.DrabeTroSetting;
import com.drabetro.android.R;
import com.drabetro.db.ColumnDBHelper;
import com.drabetro.model.Column;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The left menu (LeftFragment) of the main frame, and DrabeTroAddColumn behind its plus button. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void theMenuListsFavouritesSearchHeadlineThenTheServersColumnsInLocalOrder() {
		DrabeTroActivity main = Host.start();
		// rows reads the adapter rather than the laid-out children, so rows scrolled off screen
		// still count toward the expected order.
		assertEquals(Arrays.asList("我的收藏", "搜索", "头条", "要闻", "财经", "体育"), rows(menu(main)));
	}

	@Test
	public void tappingAColumnClosesTheMenuAndReloadsTheHomeListForIt() {
		DrabeTroActivity main = Host.start();
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		tapRow(main, "财经");
		assertFalse(DrabeTro.getMySlidingMenu().isMenuShowing());
		// Host.settle keeps checking until the condition holds; the home list must gain the 财经
		// headline and lose the 头条 one, which shows the list was replaced rather than added to.
		assertTrue(Host.settle(() -> Host.newsTitles(home).contains("一季度全市经济稳中向好")
				&& !Host.newsTitles(home).contains("市政府发布今年十项民生实事")));
		assertEquals("财经", ((TextView) home.findViewById(R.id.title_tv)).getText().toString());
	}

	@Test
	public void favouritesSearchAndSettingsOpenTheirScreens() {
		DrabeTroActivity main = Host.start();
		tapRow(main, "我的收藏");
		// Each call to next takes the oldest started intent off the queue, so every assertion sees
		// only what the tap just before it started.
		assertEquals(DrabeTroFavNews.class.getName(), next(main));
		tapRow(main, "搜索");
		assertEquals(DrabeTroSearchNews.class.getName(), next(main));
		// The settings screen is opened by the fragment's send_btn, not by a menu row.
		left(main).findViewById(R.id.send_btn).performClick();
		assertEquals(DrabeTroSetting.class.getName(), next(main));
	}

	@Test
	public void hidingAColumnInAddColumnTakesItOutOfTheMenuAndAddingItBringsItBack() {
		DrabeTroActivity main = Host.start();
		// The first toggle hides the column; the second brings it back in its old place between 要闻
		// and 体育, not at the end.
		toggleInAddColumn(main, "财经");
		assertEquals(Arrays.asList("我的收藏", "搜索", "头条", "要闻", "体育"), rows(menu(main)));
		toggleInAddColumn(main, "财经");
		assertEquals(Arrays.asList("我的收藏", "搜索", "头条", "要闻", "财经", "体育"), rows(menu(main)));
	}

	@Test
	public void sortingByDragSavesTheLocalOrder() {
		DrabeTroActivity main = Host.start();
		openMenu();
		left(main).findViewById(R.id.sortlanm_btn).performClick();
		// Dropping 体育 on 要闻 puts it ahead of 要闻, and edit_sort_btn then ends sorting and saves.
		drag(main, "体育", "要闻");
		left(main).findViewById(R.id.edit_sort_btn).performClick();
		assertEquals(Arrays.asList("我的收藏", "搜索", "头条", "体育", "要闻", "财经"), rows(menu(main)));
		// The table is read directly, ordered by localsort, so the saved order is checked as well
		// as the adapter; it holds only the three columns and none of the fixed rows.
		ColumnDBHelper db = new ColumnDBHelper(main);
		List<String> saved = new ArrayList<String>();
		for (Column c : db.GetColumnListByPage("localsort asc"))
			saved.add(c.getCatname());
		db.Close();
		assertEquals(Arrays.asList("体育", "要闻", "财经"), saved);
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void theFavouritesSearchAndHeadlineRowsCannotBeMoved() {
		DrabeTroActivity main = Host.start();
		openMenu();
		left(main).findViewById(R.id.sortlanm_btn).performClick();
		// Dropping a column on the fixed 头条 row must be refused with a toast.
		drag(main, "要闻", "头条");
		assertEquals(main.getString(R.string.Not_change_warning), ShadowToast.getTextOfLatestToast());
		// The check uses the sort list (move_listview), which must still be in its starting order
		// after the refused drop.
		assertEquals(Arrays.asList("我的收藏", "搜索", "头条", "要闻", "财经", "体育"),
				rows((ListView) left(main).findViewById(R.id.move_listview)));
	}

	// ------------------------------------------------------------------

	static View left(DrabeTroActivity main) {
		// Every helper reads the menu from the root view of the fragment in left_menu_frame.
		return main.getSupportFragmentManager().findFragmentById(R.id.left_menu_frame).getView();
	}

	static ListView menu(DrabeTroActivity main) {
		return left(main).findViewById(R.id.unmove_listview);
	}

	static List<String> rows(ListView list) {
		List<String> names = new ArrayList<String>();
		// Each item, the fixed rows included, is cast to Column; any other item type would throw
		// here.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((Column) list.getAdapter().getItem(i)).getCatname());
		return names;
	}

	/** The home's column button. */
	static void openMenu() {
		DrabeTro.getMyDrabeTroHome().findViewById(R.id.cancel_btn).performClick();
		// Fails early if the button did not open the menu, so later taps never land on a hidden
		// list.
		assertTrue(DrabeTro.getMySlidingMenu().isMenuShowing());
	}

	/** Opens the menu and taps the row of that name. */
	static void tapRow(DrabeTroActivity main, String name) {
		openMenu();
		ListView menu = menu(main);
		int row = rows(menu).indexOf(name);
		// The row view is built fresh through getView because the row may not be laid out; the
		// position also serves as the item id.
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
	}

	private static String next(DrabeTroActivity main) {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	/** Plus button, tap the column's mark in DrabeTroAddColumn, finish, and back in the main frame. */
	private static void toggleInAddColumn(DrabeTroActivity main, String name) {
		openMenu();
		left(main).findViewById(R.id.addlanm_btn).performClick();
		DrabeTroAddColumn add = Host.follow(main, DrabeTroAddColumn.class);
		ListView list = add.findViewById(R.id.add_listview);
		// Only rows drawn as children are searched, so the column has to be visible in the add
		// list; the mark of every row with that text is clicked.
		for (int i = 0; i < list.getChildCount(); i++)
			if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.column_text)).getText().toString()))
				list.getChildAt(i).findViewById(R.id.column_chooseIm).performClick();
		add.findViewById(R.id.send_btn).performClick();
		assertTrue(add.isFinishing());
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		// A pause and resume of the main frame, as when coming back from the add screen, is what
		// makes the menu show the change, as the hide test's assertions check.
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		// A condition that is always true just gives any pending work one settle pass.
		Host.settle(() -> true);
	}

	/** Holds the row's drag handle (its right end) and drops it on the other row. */
	private static void drag(DrabeTroActivity main, String from, String to) {
		ListView list = left(main).findViewById(R.id.move_listview);
		// Waits until the sort list has laid out rows, since child views are needed for their
		// positions.
		Host.settle(() -> list.getChildCount() > 0);
		List<String> names = rows(list);
		// Child index is the adapter position minus the first visible position, because a ListView
		// only holds views for visible rows.
		View source = list.getChildAt(names.indexOf(from) - list.getFirstVisiblePosition());
		View target = list.getChildAt(names.indexOf(to) - list.getFirstVisiblePosition());
		// Five pixels in from the right edge, where the drag handle sits.
		float x = list.getWidth() - 5;
		long t = SystemClock.uptimeMillis();
		// All three events share one timestamp; y is five pixels below a row's top so it falls
		// inside that row.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, source.getTop() + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, target.getTop() + 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, target.getTop() + 5, 0));
	}
}
