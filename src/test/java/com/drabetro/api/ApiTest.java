/*
 * Calls the Api directly, without any screen, against the host from Host.cms(), with one test per
 * server job. setUp builds HttpHelper and a new Api for each test, plus an activity. The list
 * calls take that activity, and the news list stores its paging state in NewsRefreshInFoDBHelper,
 * which pagingOf reads back. get fetches raw bytes over HttpURLConnection, and content reads the
 * server's own JSON for an item. Tests compare those with what the Api and the model constructors
 * parse.
 */
package com.drabetro.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import com.drabetro.Host;
import com.drabetro.android.DrabeTro;
import com.drabetro.db.NewsRefreshInFoDBHelper;
import com.drabetro.exception.ApiException;
import com.drabetro.exception.DataInvalidException;
import com.drabetro.exception.VerifyErrorException;
import com.drabetro.model.ApiBackDataStatus;
import com.drabetro.model.Article;
import com.drabetro.model.ApiBackPicStatus;
import com.drabetro.model.Column;
import com.drabetro.model.Comment;
import com.drabetro.model.CommentReportBack;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.GroupPicItem;
import com.drabetro.model.LinkToNews;
import com.drabetro.model.News;
import com.drabetro.model.NewslistPublishInfo;
import com.drabetro.model.User;
import com.drabetro.model.VoteContent;
import com.drabetro.model.VoteOption;
import com.drabetro.net.HttpHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Api against the CMS stand-in on a free loopback port: one test per job.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	private Api api;
	/**
	 * This activity is the context passed to list and comment calls, and pagingOf opens the paging
	 * store with it.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		// The host comes first, then initHttp on the application, then the Api that uses
		// HttpHelper.
		Host.cms();
		Application app = RuntimeEnvironment.getApplication();
		HttpHelper.initHttp(app);
		api = new Api(app);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void newsListPagesWithMoreAndStoresThePagingState() throws Exception {
		// Category 1, page 1: the five items returned are the first page of eight.
		List<DrabetroItem> first = api.requestNewsList(activity, 1, 1, "", "", false);
		assertEquals(5, first.size());
		NewslistPublishInfo info = pagingOf(1);
		assertTrue("page 1 of 8 says there is more", info.isMoreNews());
		assertEquals(1, info.getCurrentPage());

		// The next page is the stored current page plus one, sent with the stored last refresh
		// time. Here it returns the remaining 3 items.
		List<DrabetroItem> second = api.requestNewsList(activity, 1, info.getCurrentPage() + 1, "",
				info.getLastRefreshTime(), true);
		assertEquals(3, second.size());
		info = pagingOf(1);
		assertFalse("the last page says there is no more", info.isMoreNews());
		assertEquals(2, info.getCurrentPage());

		Set<Integer> ids = new HashSet<Integer>();
		for (DrabetroItem item : first) {
			ids.add(((News) item).getContentid());
		}
		for (DrabetroItem item : second) {
			// Set.add returns false for an id already seen, so any repeat from page 1 fails here.
			assertTrue("page 2 repeats nothing of page 1", ids.add(((News) item).getContentid()));
		}
	}

	@Test
	public void searchFindsTheKeywordAndAnUnknownOneFindsAnEmptyList() throws Exception {
		List<DrabetroItem> found = api.requestSearchNewsList(activity, 0, 1, "地铁", "");
		assertEquals(1, found.size());
		assertEquals("地铁三号线年底通车", ((News) found.get(0)).getTitle());
		List<DrabetroItem> none = api.requestSearchNewsList(activity, 0, 1, "没有这样的新闻", "");
		// An unknown keyword must give an empty list, not null.
		assertNotNull(none);
		assertEquals(0, none.size());
	}

	@Test
	public void aCommentPostedIsThenListedAndSupportedOnce() throws Exception {
		// nanoTime makes the text unique, so get(0) matching it shows the new comment is listed
		// first.
		String text = "评论 " + System.nanoTime();
		assertTrue(api.requestToComment(activity, 3, "", 0, text, 0));
		List<DrabetroItem> comments = api.requestCommentsList(activity, 3, 1, "");
		Comment posted = (Comment) comments.get(0);
		assertEquals(text, posted.getContent());

		CommentReportBack back = api.requestSurportComment(activity, posted.getCommentid(), "");
		assertTrue(back.isState());
		assertEquals(1, back.getSupports());
		// Supporting the same comment again returns a false state, and the count stays at the 1
		// shown above.
		assertFalse("a second support is refused", api.requestSurportComment(activity, posted.getCommentid(), "")
				.isState());

		assertFalse("an empty comment is refused", api.requestToComment(activity, 3, "", 0, "  ", 0));
		// A refused comment leaves the server's message in DrabeTro.getCommentBack().
		assertEquals("评论内容不能为空", DrabeTro.getCommentBack());
	}

	@Test
	public void aVoteIsCountedAndThePercentagesFollow() throws Exception {
		VoteContent before = api.requestVoteNewsDetail(10);
		// The options are sent as a JSON array of option ids, here just option 4.
		VoteContent after = api.requestToVote(10, "[4]", "");
		assertEquals(before.getTotal() + 1, after.getTotal());
		assertTrue("the chosen option's share grows", option(after, 4).getPercent() > option(before, 4).getPercent());
		double sum = 0;
		for (VoteOption o : after.getOptions()) {
			sum += o.getPercent();
		}
		// Rounded percentages may not add to exactly 100, hence the 0.5 tolerance.
		assertEquals(100.0, sum, 0.5);
		try {
			// Three ids exceed the vote's limit of two, and the server's message comes back as the
			// ApiException message.
			api.requestToVote(10, "[1,2,3]", "");
			fail("more options than allowed");
		} catch (ApiException e) {
			assertEquals("最多只能选择2项", e.getMessage());
		}
	}

	@Test
	public void registerThenLoginAndAWrongPasswordIsRefused() throws Exception {
		// nanoTime keeps the name unique, since a second registration with the same name is
		// refused even with a different email.
		String name = "u" + System.nanoTime() % 100000000;
		JSONObject registered = api.requestToRegister(name, name + "@example.com", "secret1");
		assertTrue(registered.getBoolean("state"));
		User user = new User(registered.getJSONObject("data"));

		JSONObject login = api.requestToLogin(name, "secret1");
		assertTrue(login.getBoolean("state"));
		User logged = new User(login.getJSONObject("data"));
		assertEquals(user.getUserid(), logged.getUserid());
		// Login returns the same userid and userauth that registration gave.
		assertEquals(user.getUserauth(), logged.getUserauth());

		JSONObject wrong = api.requestToLogin(name, "secret2");
		assertFalse(wrong.getBoolean("state"));
		assertEquals("用户名或密码错误", wrong.getString("message"));
		assertFalse("the same name twice", api.requestToRegister(name, "x" + name + "@example.com", "secret1")
				.getBoolean("state"));
	}

	@Test
	public void anUploadIsStoredAndServedBack() throws Exception {
		byte[] bytes = "picture bytes".getBytes("UTF-8");
		File file = File.createTempFile("upload", ".png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();

		// An aid above zero identifies the upload, and /upload/ plus that aid serves the same
		// bytes back.
		ApiBackPicStatus status = api.uploadPic(file);
		assertTrue(status.getAid() > 0);
		assertArrayEquals(bytes, get("http://" + HttpHelper.getHost() + "/upload/" + status.getAid()));

		String name = "a" + System.nanoTime() % 100000000;
		User member = new User(api.requestToRegister(name, name + "@example.com", "secret1").getJSONObject("data"));
		// An avatar upload needs the member's userauth. It returns the user with an avatar URL
		// that serves the file, and an empty userauth raises VerifyErrorException.
		User withAvatar = api.uploadPicForHead(file, member.getUserauth());
		assertArrayEquals(bytes, get(withAvatar.getAvatar()));
		try {
			api.uploadPicForHead(file, "");
			fail("an avatar needs a login");
		} catch (VerifyErrorException e) {
		}
	}

	@Test
	public void theModelRulesTheJobsRestOn() throws Exception {
		try {
			// Each constructor below refuses data that lacks what it needs by throwing
			// DataInvalidException.
			new News(null);
			fail("no data");
		} catch (DataInvalidException e) {
		}
		try {
			new User(new JSONObject("{\"username\":\"demo\"}"));
			fail("a member without id and userauth is no login");
		} catch (DataInvalidException e) {
		}
		try {
			new ApiBackDataStatus(new JSONObject("{\"message\":\"x\"}"));
			fail("an answer without state");
		} catch (DataInvalidException e) {
		}
		List<Column> columns = api.requestLanMuSort();
		assertEquals(3, columns.size());
		// Columns arrive in order, and the first keeps catid 1.
		assertEquals("columns keep their catid", 1, columns.get(0).getCatid());
		try {
			// An unknown contentid comes back as an ApiException carrying the server's message.
			api.requestArticalContent(9999);
			fail("unknown content");
		} catch (ApiException e) {
			assertEquals("内容不存在", e.getMessage());
		}
	}

	@Test
	public void theModelsReadTheSortTimeAndWhatFollowsAKeyTheServerMayLeaveOut() throws Exception {
		JSONObject group = content("picture", 601);
		assertEquals(group.getString("sorttime"), api.requestGroupPicsContent(601).getSorttime());
		assertEquals(group.getString("sorttime"), new GroupPicItem(group, "/offline").getSorttime());
		assertNotNull(api.requestGroupPics(activity, 1, "").get(0).getSorttime());

		JSONObject article = content("article", 1);
		// With modelid removed, Article still reads content, both with and without the "/offline"
		// argument.
		article.remove("modelid");
		assertEquals(article.getString("content"), new Article(article).getContent());
		assertEquals(article.getString("content"), new Article(article, "/offline").getContent());
		assertEquals(article.getString("sorttime"), new News(article, "/offline", 1, "要闻").getSorttime());

		JSONObject link = content("link", 5);
		// Without shareurl, LinkToNews still reads linkto.
		link.remove("shareurl");
		assertEquals(link.getString("linkto"), new LinkToNews(link).getLinkto());
	}

	/** The data of the server's answer to an item's content call. */
	private static JSONObject content(String controller, int contentid) throws Exception {
		// The URL picks the controller and contentid. Only the answer's "data" object is returned.
		return new JSONObject(new String(get("http://" + HttpHelper.getHost()
				+ "/mobile/index.php?app=mobile&controller=" + controller + "&action=content&contentid=" + contentid),
				"UTF-8")).getJSONObject("data");
	}

	private NewslistPublishInfo pagingOf(int catid) {
		NewsRefreshInFoDBHelper helper = new NewsRefreshInFoDBHelper(activity);
		NewslistPublishInfo info = helper.GetNewslistPublishInfoItemEntity(catid);
		// The helper is closed before the null check, so a failing assertion does not leave it
		// open.
		helper.Close();
		assertNotNull("the Api stored the paging state", info);
		return info;
	}

	private static VoteOption option(VoteContent vote, int optionid) {
		for (VoteOption o : vote.getOptions()) {
			if (o.getOptionid() == optionid) {
				return o;
			}
		}
		// A missing option fails the test here rather than with a null later.
		throw new AssertionError("no option " + optionid);
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Any status other than 200 fails before the body is read.
		assertEquals(200, conn.getResponseCode());
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// The body is copied in 4096-byte chunks until read returns -1.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
