/*
 * Exercises an item's comment screen under Robolectric. It covers the list matching the server,
 * posting, paging by pulling up, an empty comment, the login requirement from the splash
 * configuration, the row menu's three actions, and a failed load or post. Screens are opened with
 * a topicid extra, comments are sent through send, and the list is read back by rendering each
 * adapter row in shown. onServer fetches the same item's first page through the Api, newest first,
 * so the screen can be compared with what the server holds.
 */
package com.drabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroArticaleDetail;
import com.drabetro.android.DrabeTroComment;
import com.drabetro.android.DrabeTroLoginActivity;
import com.drabetro.android.R;
import com.drabetro.model.Comment;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.SplashData;
import com.drabetro.net.HttpHelper;
import com.drabetro.tool.Tool;
import com.drabetro.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Comments (issue 5): the list of an item's comments, posting, and the 顶 / 回复 / 举报 menu, against the CMS
 * stand-in. Other tests post comments too, so counts are relative and texts unique.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	@Test
	public void anArticlesCommentsListAndTakeANewOne() throws Exception {
		Host.start();
		DrabeTroArticaleDetail article = ReadingTest.fromHome("市政府发布今年十项民生实事");
		ReadingTest.loaded(article);
		article.findViewById(R.id.tool_comment_imgBtn).performClick();
		DrabeTroComment comments = Host.follow(article, DrabeTroComment.class);
		// The server's first page is read once, and the list must come to show exactly these texts
		// in the same order.
		List<String> first = new ArrayList<String>();
		for (DrabetroItem c : onServer(1))
			first.add(((Comment) c).getContent());
		assertTrue(first.size() > 0);
		assertTrue(Host.settle(() -> shown(comments).equals(first)));

		// nanoTime makes the text unique, so matching it on the screen and on the server cannot
		// pick up another test's comment.
		String text = "说得好 " + System.nanoTime();
		send(comments, text);
		assertTrue(Host.settle(() -> comments.getString(R.string.CommentSuccess).equals(ShadowToast.getTextOfLatestToast())));
		// A new comment goes to the top of the list and is also first on the server's first page.
		assertEquals(text, shown(comments).get(0));
		assertEquals(text, ((Comment) onServer(1).get(0)).getContent());
	}

	@Test
	public void commentsPageOnPullingUp() throws Exception {
		ReadingTest.ready();
		String mark = "翻页 " + System.nanoTime() + " ";
		// Six comments are posted straight through the Api to item 7, numbered 1 to 6 in posting
		// order.
		for (int i = 1; i <= 6; i++)
			DrabeTro.getApi().requestToComment(Robolectric.buildActivity(Activity.class).get(), 7, "", 0,
					mark + i, 0);
		DrabeTroComment comments = open(7);
		// The first page is expected to hold five rows, newest first, so comment 6 is on top and
		// comment 1 is left for the next page.
		assertTrue(Host.settle(() -> shown(comments).size() == 5));
		assertEquals(mark + 6, shown(comments).get(0));

		// Pulling up must load the next page, which brings in comment 1.
		ReadingTest.pullUp(comments);
		assertTrue(Host.settle(() -> shown(comments).contains(mark + 1)));
	}

	@Test
	public void anEmptyCommentIsRefusedAndNotSent() throws Exception {
		DrabeTroComment comments = open(2);
		int before = onServer(2).size();
		send(comments, "");
		// Waits only until some toast appears, then checks that it is the empty-content refusal.
		// The server's count for item 2 must not change.
		Host.settle(() -> ShadowToast.getLatestToast() != null);
		assertEquals(comments.getString(R.string.CommentContentNotNull), ShadowToast.getTextOfLatestToast());
		assertEquals(before, onServer(2).size());
	}

	@Test
	public void whenTheConfigWantsLoginCommentingAsksForIt() throws Exception {
		DrabeTroComment comments = open(2);
		SplashData config = Tool.fetchSplashData(comments);
		// An isCommentLogin of 1 in the stored splash data makes commenting require login. Sending
		// then starts the login screen and posts nothing.
		config.setIsCommentLogin(1);
		Tool.storeSplashData(comments, config);
		int before = onServer(2).size();

		send(comments, "未登录的评论");
		Intent next = shadowOf(comments).getNextStartedActivity();
		assertEquals(DrabeTroLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(before, onServer(2).size());
	}

	@Test
	public void theMenuOnACommentSupportsOnceReportsAndReplies() throws Exception {
		ReadingTest.ready();
		String original = "原帖 " + System.nanoTime();
		DrabeTro.getApi().requestToComment(Robolectric.buildActivity(Activity.class).get(), 3, "", 0,
				original, 0);
		DrabeTroComment comments = open(3);
		assertTrue(Host.settle(() -> shown(comments).contains(original)));

		// Menu item 0 supports the comment, and its count must read 1 followed by the Surport
		// text. A second support must be refused with HadSurportFailure.
		menu(comments, original, 0);
		assertTrue(Host.settle(() -> (1 + " " + comments.getString(R.string.Surport)).equals(ding(comments, original))));
		assertEquals(comments.getString(R.string.SurportSuccess), ShadowToast.getTextOfLatestToast());
		menu(comments, original, 0);
		assertTrue(Host.settle(() -> comments.getString(R.string.HadSurportFailure).equals(ShadowToast.getTextOfLatestToast())));

		menu(comments, original, 2);
		assertTrue(Host.settle(() -> comments.getString(R.string.ReportJUSuccess).equals(ShadowToast.getTextOfLatestToast())));

		// Item 1 starts a reply, so the next send posts a comment whose follow is the original.
		// That row must then show the followed text in its follow layout.
		menu(comments, original, 1);
		String reply = "回复 " + System.nanoTime();
		send(comments, reply);
		assertTrue(Host.settle(() -> shown(comments).contains(reply)));
		Comment sent = (Comment) onServer(3).get(0);
		assertEquals(reply, sent.getContent());
		assertEquals(original, sent.getFollow().getContent());
		View row = row(comments, reply);
		assertEquals(View.VISIBLE, row.findViewById(R.id.follow_content_layout).getVisibility());
		assertEquals(original, ((TextView) row.findViewById(R.id.comment_follow_item_content)).getText().toString());
	}

	@Test
	public void aFailedLoadOrPostIsToldAndAPullDownThenLoadsTheComments() throws Exception {
		ReadingTest.ready();
		// The server's list is read before the host changes, for comparison once the screen can
		// reach it again.
		List<String> all = new ArrayList<String>();
		for (DrabetroItem c : onServer(2))
			all.add(((Comment) c).getContent());
		HttpHelper.setHost("127.0.0.1:1");
		DrabeTroComment comments;
		try {
			// The screen is built while the server is unreachable, so its first load must fail
			// with the network toast.
			comments = Robolectric.buildActivity(DrabeTroComment.class, new Intent().putExtra("topicid", 2)).setup().get();
			assertTrue(Host.settle(() -> comments.getString(R.string.net_isnot_response).equals(ShadowToast.getTextOfLatestToast())));
			send(comments, "发不出去的评论");
			assertTrue(Host.settle(() -> comments.getString(R.string.CommentFaliure).equals(ShadowToast.getTextOfLatestToast())));
			// After the failed post, the progress bar must be hidden and the send button clickable
			// again.
			assertEquals(View.GONE, comments.findViewById(R.id.progressBar_up).getVisibility());
			assertTrue(comments.findViewById(R.id.send_comment_imagebutton).isClickable());
		} finally {
			HttpHelper.setHost(Host.cms().getHost());
		}
		// With the host restored, a pull down on the refresh view must load the full first page.
		Host.pull((PullToRefreshView) comments.findViewById(R.id.main_pull_refresh_view), true);
		assertTrue(Host.settle(() -> shown(comments).equals(all)));
	}

	// ------------------------------------------------------------------ helpers

	private static DrabeTroComment open(int topicid) {
		ReadingTest.ready();
		return Robolectric.buildActivity(DrabeTroComment.class, new Intent().putExtra("topicid", topicid)).setup().get();
	}

	private static void send(DrabeTroComment comments, String text) {
		((EditText) comments.findViewById(R.id.input_comment_edit)).setText(text);
		comments.findViewById(R.id.send_comment_imagebutton).performClick();
	}

	/** The comments as the list shows them, top down. */
	private static List<String> shown(DrabeTroComment comments) {
		// Each row is rendered through the adapter with no view to reuse, so every row is read
		// even if the ListView laid none out. A missing adapter gives an empty list.
		ListView list = comments.findViewById(R.id.news_listview);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.comment_item_content))
					.getText().toString());
		return texts;
	}

	private static View row(DrabeTroComment comments, String text) {
		ListView list = comments.findViewById(R.id.news_listview);
		// indexOf gives -1 for a text that is not shown, and getView is then asked for row -1.
		// ding treats the IndexOutOfBoundsException from this call as the comment being absent.
		return list.getAdapter().getView(shown(comments).indexOf(text), null, list);
	}

	/** The comment's 顶 count as shown; "" while it is not on the list. */
	private static String ding(DrabeTroComment comments, String text) {
		try {
			return ((TextView) row(comments, text).findViewById(R.id.news_list_item_ding)).getText().toString();
		} catch (IndexOutOfBoundsException notShown) {
			return "";
		}
	}

	/** Taps the comment's row, then the menu's item (0 顶, 1 回复, 2 举报). */
	private static void menu(DrabeTroComment comments, String text, int item) {
		ListView list = comments.findViewById(R.id.news_listview);
		// The row is clicked with both position and id set to its index. The menu is taken to be
		// the content view of the application's latest popup window, as a ListView.
		int at = shown(comments).indexOf(text);
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		// Toasts are cleared before the menu item is tapped, so the assertions after menu see only
		// what that action said.
		ShadowToast.reset();
		menu.performItemClick(null, item, item);
	}

	/** The item's comments on the server, newest first. */
	private static List<DrabetroItem> onServer(int topicid) throws Exception {
		// Reads page 1 of the item's comments through the Api, with the same empty last argument
		// every call here passes.
		return DrabeTro.getApi().requestCommentsList(Robolectric.buildActivity(Activity.class).get(),
				topicid, 1, "");
	}
}
