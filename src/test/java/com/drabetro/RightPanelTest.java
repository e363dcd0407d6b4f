/*
 * Drives the home screen's right panel and the standalone app square through Robolectric. It
 * checks the city and weather text, the city chooser's result, which screen each grid icon starts,
 * and the back key. Most tests begin with openRight, which starts the app through Host, clicks the
 * home's send_btn, follows to the panel and waits until both the city text and the grid adapter
 * exist. Grid clicks go through tap, which finds an app by its AppsModel name, builds that item's
 * view, clicks its icon and returns the next activity the screen started, or null when there was
 * none. The text, grid, names and dialogMessage helpers read views by id and the latest dialog for
 * the assertions.
 */
package com.drabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroAPPsquare;
import com.drabetro.android.DrabeTroActions;
import com.drabetro.android.DrabeTroBaoLiao;
import com.drabetro.android.DrabeTroChooseCity;
import com.drabetro.android.DrabeTroHomeRightFragmentActivity;
import com.drabetro.android.DrabeTroVideos;
import com.drabetro.android.DrabeTroVoteAndSurveys;
import com.drabetro.android.DrabeTroWeibo;
import com.drabetro.android.R;
import com.drabetro.model.AppsModel;
import com.drabetro.model.SplashData;
import com.drabetro.tool.Tool;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The right panel (weather, city, app grid) behind the home's app button, and the app square. */
@RunWith(RobolectricTestRunner.class)
public class RightPanelTest {

	@Test
	public void theRightPanelShowsTheWeatherOfTheChosenCity() {
		DrabeTroHomeRightFragmentActivity right = openRight();
		// City and weather are compared as exact strings, so the temperature range must match
		// including the ℃ sign and the ~ between high and low.
		assertEquals("北京", text(right, R.id.topCity));
		assertEquals("晴", text(right, R.id.today_weather_dec));
		assertEquals("25℃~12℃", text(right, R.id.today_centigrate));
		assertEquals("小雨", text(right, R.id.third_weather_dec));
	}

	@Test
	public void choosingACityStoresItAndTheRightPanelShowsItsWeather() {
		DrabeTroHomeRightFragmentActivity right = openRight();
		right.findViewById(R.id.change_city).performClick();
		// The change_city click starts the chooser for a result; the recorded request gives the
		// intent the chooser is built with, and the same intent is later handed back to
		// receiveResult so the panel can match its own request.
		IntentForResult asked = shadowOf(right).getNextStartedActivityForResult();
		DrabeTroChooseCity choose = Robolectric.buildActivity(DrabeTroChooseCity.class, asked.intent).setup().get();
		ListView cities = choose.findViewById(R.id.section_list_view);
		// The rows may not exist right after setup, so the condition is passed as a lambda and
		// awaited before the children are searched.
		assertTrue(Host.settle(() -> cities.getChildCount() > 0));
		// Children that are not TextView are skipped; the row whose text is 广州 gets the click.
		for (int i = 0; i < cities.getChildCount(); i++)
			if (cities.getChildAt(i) instanceof TextView
					&& "广州".equals(((TextView) cities.getChildAt(i)).getText().toString()))
				cities.getChildAt(i).performClick();

		// Choosing a city finishes the chooser with result code 5 and carries the name and weather
		// id as extras. The city is already stored before the panel receives anything, as
		// Tool.fetchCity on the panel shows.
		assertTrue(choose.isFinishing());
		assertEquals(5, shadowOf(choose).getResultCode());
		Intent result = shadowOf(choose).getResultIntent();
		assertEquals("广州", result.getStringExtra("cityName"));
		assertEquals("101280101", result.getStringExtra("cityWeatherid"));
		assertEquals("广州", Tool.fetchCity(right).getName());
		// Robolectric does not route the chooser's result back to the panel by itself, so it is
		// delivered by hand. The new top city is awaited before the weather text is checked.
		shadowOf(right).receiveResult(asked.intent, 5, result);
		assertTrue(Host.settle(() -> "广州".equals(text(right, R.id.topCity))));
		assertEquals("雷阵雨", text(right, R.id.today_weather_dec));
	}

	@Test
	public void theAppGridOpensEachAppsScreenAndAnUnknownAppGetsTheTip() {
		DrabeTroHomeRightFragmentActivity right = openRight();
		// Each tap consumes the next started intent, so every check reads its own tap's intent. 投票
		// and 调查 open the same screen and differ only in isVote, 1 against 0; the default of -1
		// exposes a missing extra.
		assertEquals(DrabeTroBaoLiao.class.getName(), tap(right, "爆料").getComponent().getClassName());
		Intent vote = tap(right, "投票");
		assertEquals(DrabeTroVoteAndSurveys.class.getName(), vote.getComponent().getClassName());
		assertEquals(1, vote.getIntExtra("isVote", -1));
		assertEquals(0, tap(right, "调查").getIntExtra("isVote", -1));
		assertEquals(DrabeTroActions.class.getName(), tap(right, "活动").getComponent().getClassName());
		assertEquals(DrabeTroWeibo.class.getName(), tap(right, "微博").getComponent().getClassName());
		assertEquals(DrabeTroVideos.class.getName(), tap(right, "视频").getComponent().getClassName());

		// This test declares no camera feature, so 扫一扫 starts nothing and shows the
		// msg_check_camera toast. 路况 also starts nothing and shows the NotCanUse dialog instead.
		assertNull("no camera here", tap(right, "扫一扫"));
		assertEquals(right.getString(R.string.msg_check_camera), ShadowToast.getTextOfLatestToast());
		assertNull(tap(right, "路况"));
		assertEquals(right.getString(R.string.NotCanUse), dialogMessage());
	}

	@Test
	public void theAppSquareStartedOnItsOwnShowsTheSameGridAndItsWeiboOpensTheWeiboScreen() {
		// The panel's item names are taken first. List.equals compares in order, so the square
		// must list the same apps in the same order.
		List<String> panel = names(grid(openRight()));
		DrabeTroAPPsquare square = Robolectric.buildActivity(DrabeTroAPPsquare.class).setup().get();
		// The square's adapter can arrive after setup, so it is awaited before its names are read.
		assertTrue(Host.settle(() -> grid(square).getAdapter() != null));
		assertEquals(panel, names(grid(square)));
		assertEquals(DrabeTroWeibo.class.getName(), tap(square, "微博").getComponent().getClassName());
		assertEquals(DrabeTroBaoLiao.class.getName(), tap(square, "爆料").getComponent().getClassName());
	}

	// ------------------------------------------------------------------ rules

	@Test
	public void backClosesThePanelAndOtherKeysAreLeftToTheSystem() {
		DrabeTroHomeRightFragmentActivity right = openRight();
		// dispatchKeyEvent returns false for the volume key, which leaves the key to the system
		// and keeps the panel running; a back key down then finishes it.
		assertFalse(right.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(right.isFinishing());
		right.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(right.isFinishing());
	}

	@Test
	public void withWeiboTurnedOffTheWeiboAppGetsTheWeiboTip() {
		Host.start();
		Activity home = DrabeTro.getMyDrabeTroHome();
		SplashData splash = Tool.fetchSplashData(home);
		// Weibo is switched off by rewriting the stored splash data with weiboEnabled 0 after the
		// app has started. The panel is opened only after the store, so it sees the changed value.
		splash.setWeiboEnabled(0);
		Tool.storeSplashData(home, splash);
		DrabeTroHomeRightFragmentActivity right = openRight(home);
		assertNull(tap(right, "微博"));
		assertEquals(right.getString(R.string.WeiboNotCanUse), dialogMessage());
	}

	// ------------------------------------------------------------------

	private static DrabeTroHomeRightFragmentActivity openRight() {
		// Host.start comes first; the home it leads to is then read from
		// DrabeTro.getMyDrabeTroHome.
		Host.start();
		return openRight(DrabeTro.getMyDrabeTroHome());
	}

	/** The home's app button, until the panel shows its weather and apps. */
	private static DrabeTroHomeRightFragmentActivity openRight(Activity home) {
		home.findViewById(R.id.send_btn).performClick();
		DrabeTroHomeRightFragmentActivity right = Host.follow(home, DrabeTroHomeRightFragmentActivity.class);
		// The city text and the grid adapter both appear after loading. Requiring length > 0 keeps
		// an empty city view from passing the wait.
		assertTrue(Host.settle(() -> text(right, R.id.topCity).length() > 0 && grid(right).getAdapter() != null));
		return right;
	}

	private static String text(Activity activity, int id) {
		// The cast means the id must name a TextView, or a ClassCastException fails the test.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static GridView grid(Activity activity) {
		return activity.findViewById(R.id.app_square_gridview);
	}

	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		// Names come from the adapter's AppsModel items in adapter order rather than from laid-out
		// children, so they can be read before the grid has drawn anything.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((AppsModel) grid.getAdapter().getItem(i)).getName());
		return names;
	}

	/** Taps the app's icon in the grid; answers what that opened (null: nothing). */
	private static Intent tap(Activity activity, String name) {
		GridView grid = grid(activity);
		// The item's view is built fresh with a null convertView, and the click reaches whatever
		// listener getView put on ivAppIcon.
		grid.getAdapter().getView(names(grid).indexOf(name), null, grid).findViewById(R.id.ivAppIcon).performClick();
		// getNextStartedActivity removes the intent it returns, so a later call will not see this
		// start again.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String dialogMessage() {
		// This needs a dialog to have been shown, because getLatestAlertDialog gives null when
		// none exists.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
