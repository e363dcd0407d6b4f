/*
 * Drives the vote and survey screens through their real views under Robolectric, using the host
 * that Host.cms() supplies. The tests also call the application's Api directly to read a vote's
 * total before and after the UI acts, so count changes are checked on the server's side. The vote
 * tab, the survey tab and the offline case go through openTab or a plain activity build. Voting
 * goes through openVote, and the helpers wait until rows are shown before any test touches them.
 * Tests that point HttpHelper elsewhere put the host back in a finally block, so later tests reach
 * the right host again.
 */
package com.drabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroLoginActivity;
import com.drabetro.android.DrabeTroVoteAndSurveys;
import com.drabetro.android.DrabeTroVoteDetail;
import com.drabetro.android.R;
import com.drabetro.model.News;
import com.drabetro.model.User;
import com.drabetro.model.VoteContent;
import com.drabetro.model.VoteOption;
import com.drabetro.net.HttpHelper;
import com.drabetro.tool.Tool;
import com.drabetro.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Votes and surveys: the tabs (DrabeTroVoteAndSurveys) and a vote (DrabeTroVoteDetail), against the CMS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoteTest {

	/**
	 * Host.cms() runs first and initApi second, so each test starts with the application's Api
	 * ready for both the screens and the direct total checks.
	 */
	@Before
	public void setUp() {
		Host.cms();
		((DrabeTro) RuntimeEnvironment.getApplication()).initApi();
	}

	@Test
	public void voteTabListsTheServersVotesPagesAndOpensAVote() {
		// isVote 1 is the vote tab and 0 the survey tab. isTab true is what hides the title bar,
		// as the next assertions check.
		DrabeTroVoteAndSurveys tab = openTab(1);
		ListView list = tab.findViewById(R.id.news_listview);
		assertEquals(View.GONE, tab.findViewById(R.id.titleBar).getVisibility());
		assertEquals("投票：你最关心的民生问题", titles(list).get(0));
		// The first page holds five votes, and page 2 adds exactly one more, giving the 6 awaited
		// below.
		assertEquals(5, list.getCount());

		PullToRefreshView pull = tab.findViewById(R.id.main_pull_refresh_view);
		ReadingTest.pullUp(tab);
		assertTrue("pull up loads page 2", Host.settle(() -> list.getCount() == 6));
		assertEquals("投票：年度十大新闻", titles(list).get(5));
		// After the pull up the list rests at its end, so it is put back on its first row and the
		// test waits for that before pulling down.
		list.setSelection(0); // back at the top
		Host.settle(() -> list.getFirstVisiblePosition() == 0);
		Host.pull(pull, true);
		// A pull down replaces the list with the first page, dropping the page-2 row: 6 goes back
		// to 5.
		assertTrue("pull down shows the server's first page", Host.settle(() -> list.getCount() == 5));
		ReadingTest.pullUp(tab);
		// Getting 6 again, rather than 5 or 7, shows that the pull down also reset the paging, so
		// the next pull up asks for page 2 once more.
		assertTrue("pull up after pull down loads page 2 again", Host.settle(() -> list.getCount() == 6));

		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(DrabeTroVoteDetail.class.getName(), next.getComponent().getClassName());
		// The first row's vote has contentid 10, the same vote the other tests open and count.
		assertEquals(10, next.getIntExtra("contentid", 0));
	}

	@Test
	public void aLoggedInUserVotesWithinTheLimitAndSeesTheServersNewPercentages() throws Exception {
		// nanoTime keeps the name and email unique per run, since the server refuses a name
		// registered twice. The modulo keeps the name to "voter" plus at most eight digits.
		JSONObject member = DrabeTro.getApi().requestToRegister("voter" + System.nanoTime() % 100000000,
				"v" + System.nanoTime() + "@example.com", "secret1");
		// Storing the registered member makes the detail screen treat the user as logged in.
		Tool.storeUserInfo(Robolectric.buildActivity(Activity.class).get(), new User(member.getJSONObject("data")));
		int before = DrabeTro.getApi().requestVoteNewsDetail(10).getTotal();

		DrabeTroVoteDetail detail = openVote(10);
		ListView choices = detail.findViewById(R.id.vote_choiceList);
		// Child 0 is not an option, so the options start at child 1. That is why openVote waits
		// for more than one child.
		choices.getChildAt(1).performClick(); // 住房
		choices.getChildAt(2).performClick(); // 交通
		choices.getChildAt(3).performClick(); // 教育: over the limit of 2
		assertEquals(detail.getString(R.string.OverItemNumber), dialogMessage());
		// The refused third pick must leave its checkbox unchecked, so only two options are sent.
		assertFalse(((android.widget.CheckBox) choices.getChildAt(3).findViewById(R.id.item_cb)).isChecked());

		detail.findViewById(R.id.send_btn).performClick();
		ListView results = detail.findViewById(R.id.show_result_choiceList);
		assertTrue(Host.settle(() -> results.getVisibility() == View.VISIBLE));
		assertEquals(detail.getString(R.string.TouPiaoAppSuccess), ShadowToast.getTextOfLatestToast());

		VoteContent counted = DrabeTro.getApi().requestVoteNewsDetail(10);
		// One submission raises the server's total by exactly one, and the screen's total shows
		// the same number.
		assertEquals(before + 1, counted.getTotal());
		assertEquals(String.valueOf(before + 1), ((TextView) detail.findViewById(R.id.jion_total)).getText()
				.toString());
		for (int i = 0; i < counted.getOptions().size(); i++) {
			// The result list has one row before the options, so adapter item i + 1 is the
			// server's option i.
			VoteOption shown = (VoteOption) results.getAdapter().getItem(i + 1);
			assertEquals("the percentage after the vote", counted.getOptions().get(i).getPercent(),
					shown.getPercent(), 0.001);
		}
	}

	@Test
	public void aVoteThatCantBeLoadedSaysSo() {
		// This host makes loading fail. The finally block restores the Host.cms() host even when
		// the assertion fails.
		HttpHelper.setHost("127.0.0.1:1");
		try {
			DrabeTroVoteDetail detail = Robolectric.buildActivity(DrabeTroVoteDetail.class,
					new Intent().putExtra("contentid", 10)).setup().get();
			assertTrue(Host.settle(() -> detail.getString(R.string.wrong_data_null).equals(
					ShadowToast.getTextOfLatestToast())));
		} finally {
			HttpHelper.setHost(Host.cms().getHost());
		}
	}

	@Test
	public void votingWithoutLoginAsksToLogInAndSendsNothing() {
		// The total is read before anything happens, so the last assertion can show that no vote
		// reached the server.
		int before = total(10);
		DrabeTroVoteDetail detail = openVote(10);
		((ListView) detail.findViewById(R.id.vote_choiceList)).getChildAt(1).performClick();
		detail.findViewById(R.id.send_btn).performClick();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(detail.getString(R.string.NotLogin), dialogMessage());
		// The negative button of the not-logged-in dialog is the one that opens the login screen.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.settle(() -> true);
		assertEquals(DrabeTroLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent()
				.getClassName());
		// An unchanged total shows that sending without a login posted nothing.
		assertEquals(before, total(10));
	}

	@Test
	public void surveyTabListsSurveysAndASurveyGetsTheCantUseTip() {
		DrabeTroVoteAndSurveys tab = openTab(0);
		ListView list = tab.findViewById(R.id.news_listview);
		assertEquals("调查：市民消费习惯问卷", titles(list).get(0));
		shadowOf(list).performItemClick(0);
		// A survey row opens no activity. It only raises the FuntionCantUse dialog, so the test
		// waits for a dialog to exist.
		Host.settle(() -> ShadowAlertDialog.getLatestDialog() != null);
		assertEquals(tab.getString(R.string.FuntionCantUse), dialogMessage());
		assertNull(shadowOf(tab).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkTheTabShowsTheFirstPageCachedByTheLastVisit() {
		// An online visit loads the first page, which the offline visit then shows, and finishing
		// it ends that first screen.
		openTab(1).finish();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// With no active network info, the screen treats the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Here the activity is opened without isTab, unlike openTab.
		DrabeTroVoteAndSurveys offline = Robolectric.buildActivity(DrabeTroVoteAndSurveys.class,
				new Intent().putExtra("isVote", 1)).setup().get();
		Host.settle(() -> true);
		ListView list = offline.findViewById(R.id.news_listview);
		// The same five rows as online come back from the cache, together with the no-network
		// toast.
		assertEquals(5, list.getCount());
		assertEquals("投票：你最关心的民生问题", titles(list).get(0));
		assertEquals(offline.getString(R.string.net_isnot_response), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The screen counts as loaded only once there are rows and the progress bar is GONE.
	 * assertTrue fails the test if that never happens.
	 */
	private static DrabeTroVoteAndSurveys openTab(int isVote) {
		Intent intent = new Intent().putExtra("isTab", true).putExtra("isVote", isVote);
		DrabeTroVoteAndSurveys tab = Robolectric.buildActivity(DrabeTroVoteAndSurveys.class, intent).setup().get();
		ListView list = tab.findViewById(R.id.news_listview);
		assertTrue(Host.settle(() -> list.getCount() > 0 && tab.findViewById(R.id.loading_progressBar)
				.getVisibility() == View.GONE));
		return tab;
	}

	private static DrabeTroVoteDetail openVote(int contentid) {
		DrabeTroVoteDetail detail = Robolectric.buildActivity(DrabeTroVoteDetail.class,
				new Intent().putExtra("contentid", contentid)).setup().get();
		ListView choices = detail.findViewById(R.id.vote_choiceList);
		// More than one child means the option rows, not just the first child, are in place before
		// the test clicks them.
		assertTrue(Host.settle(() -> choices.getChildCount() > 1));
		return detail;
	}

	/**
	 * Wraps the Api's checked exception in an AssertionError, so tests can call this without a
	 * throws clause.
	 */
	private static int total(int contentid) {
		try {
			return DrabeTro.getApi().requestVoteNewsDetail(contentid).getTotal();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Reads the most recently shown AlertDialog, so it must be called right after the dialog under
	 * test appears.
	 */
	private static String dialogMessage() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	/**
	 * Each item is cast to News, so this only suits lists whose items are all News.
	 */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			titles.add(((News) list.getItemAtPosition(i)).getTitle());
		return titles;
	}
}
