/*
 * Exercises the reading screens under Robolectric: article detail, link detail, the in-app
 * browser, the single image screen and the share popup. A test either starts the whole app and
 * taps a home list row (fromHome), or opens one screen by itself with open, whose ready step first
 * sets up the Api against the Host.cms server and stores the splash data. Web content is checked
 * through the shadow WebView's last loaded URL, and article pages are read back from the cached
 * file that URL points to. Link routing is tested by calling the WebViewClient's
 * shouldOverrideUrlLoading directly and reading the next started intent, while Host.settle waits
 * out background loading and ShadowToast gives the latest message.
 */
package com.drabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroArticaleDetail;
import com.drabetro.android.DrabeTroHome;
import com.drabetro.android.DrabeTroLinktoDetail;
import com.drabetro.android.DrabeTroSingleImageShow;
import com.drabetro.android.DrabeTroWeiboLinkDetail;
import com.drabetro.android.R;
import com.drabetro.model.AppSettingConfig;
import com.drabetro.model.News;
import com.drabetro.net.HttpHelper;
import com.drabetro.tool.Tool;
import com.drabetro.view.PullToRefreshView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Reading (issue 5): the article and link screens, the in-app browser, the single image and the share popup,
 * through the real screens against the CMS stand-in. Comments, favourites and search are in CommentTest,
 * FavouriteTest and SearchTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	// ------------------------------------------------------------------ one test per job

	@Test
	public void articleFromHomeShowsItsContentInTheChosenFontSizeAndIsMarkedRead() throws Exception {
		AppSettingConfig config = Tool.fetchSettingConfig(RuntimeEnvironment.getApplication());
		// The font size is stored before the app starts so the article reads it; position 2 turns
		// into the big() call asserted below.
		config.setTextSizePositon(2);
		Tool.storeSettingConfig(RuntimeEnvironment.getApplication(), config);
		Host.start();
		DrabeTroArticaleDetail article = fromHome("市政府发布今年十项民生实事");
		String page = loaded(article);
		assertTrue(page, fileText(page).contains("今天上午，市政府发布今年十项民生实事。"));
		// (?s) lets .* run across line breaks; the page has to define a controlFontSize object
		// with small, normal and big functions in that order.
		assertTrue("the page defines the text sizes it is set to", fileText(page)
				.matches("(?s).*\\$ = \\{controlFontSize: \\{small: function.*normal: function.*big: function.*"));
		WebView web = article.findViewById(R.id.news_content_webview);
		assertTrue("the page is kept in the app's own storage", page.startsWith("file://" + article.getCacheDir() + "/"));
		assertFalse("its script reaches no other file or origin", web.getSettings().getAllowUniversalAccessFromFileURLs());
		// Only after onPageFinished does the client load the script that applies the size, so the
		// last URL changes from the file to javascript:...big().
		finishLoading(web);
		assertEquals("javascript:$.controlFontSize.big()", shadowOf(web).getLastLoadedUrl());

		ListView list = DrabeTro.getMyDrabeTroHome().findViewById(R.id.news_listview);
		int row = rowOf(list, "市政府发布今年十项民生实事");
		TextView title = list.getAdapter().getView(row, null, list).findViewById(R.id.news_list_item_title);
		// The row is rebuilt through getView so it shows the read mark from the adapter's data;
		// 0xFF888888 is an opaque grey.
		assertEquals("read in the list", 0xFF888888, title.getCurrentTextColor());
	}

	@Test
	public void linkNewsLoadsItsLink() {
		// Item 5 on the server is a link item whose page is /page/memory, as the assertion below
		// expects.
		DrabeTroLinktoDetail link = open(DrabeTroLinktoDetail.class, 5);
		WebView web = link.findViewById(R.id.news_content_webview);
		Host.settle(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(base() + "/page/memory", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void anOutsideLinkInAnArticleOpensTheInAppBrowserWhichBackCloses() {
		DrabeTroArticaleDetail article = open(DrabeTroArticaleDetail.class, 1);
		loaded(article);
		WebView web = article.findViewById(R.id.news_content_webview);
		// true means the app handles the link itself instead of letting the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/more"));

		DrabeTroWeiboLinkDetail browser = Host.follow(article, DrabeTroWeiboLinkDetail.class);
		assertEquals("内部跳转", ((TextView) browser.findViewById(R.id.title_tv)).getText().toString());
		assertEquals("http://example.org/more",
				shadowOf((WebView) browser.findViewById(R.id.news_content_webview)).getLastLoadedUrl());
		// The back button must finish the browser.
		browser.findViewById(R.id.cancel_btn).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void singleImageShowsThePictureZoomsAndSavesIt() throws Exception {
		String url = base() + "/image/art_1.png";
		DrabeTroSingleImageShow show = Robolectric.buildActivity(DrabeTroSingleImageShow.class,
				new Intent().putExtra("url", url)).setup().get();
		// The progress bar turning GONE marks the end of loading, whether it worked or not.
		assertTrue(Host.settle(() -> show.findViewById(R.id.progressBar_up).getVisibility() == View.GONE));
		View picture = show.findViewById(R.id.image_data);
		// The width before zooming is the baseline the pinch has to beat.
		float shown = drawnWidth(picture);
		assertTrue("the picture is drawn", shown > 0);
		pinchOut(picture);
		assertTrue("zoomed in", drawnWidth(picture) > shown);

		show.findViewById(R.id.save_image).performClick();
		String saved = ShadowToast.getTextOfLatestToast();
		assertTrue(saved, saved.startsWith("图片已保存到"));
		// The toast text is the prefix followed by the saved path, so cutting off the prefix
		// leaves the file, which must not be empty.
		assertTrue(new File(saved.substring("图片已保存到".length())).length() > 0);
	}

	@Test
	public void shareBySmsAndEmailCarriesTheTitleAndLink() {
		DrabeTroArticaleDetail article = open(DrabeTroArticaleDetail.class, 1);
		loaded(article);
		String text = "@DrabeTro#市政府发布今年十项民生实事#" + base() + "/page/content_1";

		// The tool button is pressed again before each choice, and popup() reads the most recent
		// popup window.
		article.findViewById(R.id.tool_free_imgBtn).performClick();
		popup().findViewById(R.id.share_sms_btn).performClick();
		// getNextStartedActivity takes the intent off the queue, so the email step below reads
		// only the chooser.
		Intent sms = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals(text, sms.getStringExtra("sms_body"));

		article.findViewById(R.id.tool_free_imgBtn).performClick();
		popup().findViewById(R.id.share_email_btn).performClick();
		Intent chooser = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(article.getString(R.string.ShareArticalLink), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	// ------------------------------------------------------------------ the rules these jobs rest on

	@Test
	public void articleLinksRouteByTheirKind() {
		DrabeTroArticaleDetail article = open(DrabeTroArticaleDetail.class, 1);
		loaded(article);
		WebView web = article.findViewById(R.id.news_content_webview);

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "drabetro://5,3");
		Intent item = shadowOf(article).getNextStartedActivity();
		assertEquals(DrabeTroLinktoDetail.class.getName(), item.getComponent().getClassName());
		assertEquals(5, item.getIntExtra("contentid", 0));

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base() + "/video/bridge.mp4");
		Intent video = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());
		assertEquals(base() + "/video/bridge.mp4", video.getDataString());
	}

	@Test
	public void aPictureLinkInAnArticleShowsItsLocalFile() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "offline_a.png");
		try (InputStream in = new URL(base() + "/image/offline_a.png").openStream()) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		DrabeTroArticaleDetail article = open(DrabeTroArticaleDetail.class, 1);
		loaded(article);
		WebView web = article.findViewById(R.id.news_content_webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "pic:file://" + file.getAbsolutePath());

		DrabeTroSingleImageShow show = Host.follow(article, DrabeTroSingleImageShow.class);
		assertEquals(file.getAbsolutePath(), show.getIntent().getStringExtra("url"));
		assertTrue(Host.settle(() -> show.findViewById(R.id.progressBar_up).getVisibility() == View.GONE));
		assertTrue(drawnWidth(show.findViewById(R.id.image_data)) > 0);
	}

	@Test
	public void aPictureThatCannotBeLoadedSaysSoShowsNothingAndIsNotSaved() {
		DrabeTroSingleImageShow first = Robolectric.buildActivity(DrabeTroSingleImageShow.class,
				new Intent().putExtra("url", base() + "/image/first.png")).setup().get();
		assertTrue(Host.settle(() -> first.findViewById(R.id.progressBar_up).getVisibility() == View.GONE));

		DrabeTroSingleImageShow missing = Robolectric.buildActivity(DrabeTroSingleImageShow.class,
				new Intent().putExtra("url", "/sdcard/DrabeTro/image/gone.png")).setup().get();
		assertTrue("no picture: loading ends", Host.settle(() -> missing.findViewById(R.id.progressBar_up).getVisibility() == View.GONE));
		assertEquals(missing.getString(R.string.wrong_data_null), ShadowToast.getTextOfLatestToast());
		// drawnWidth answers 0 when nothing with a width was drawn.
		assertEquals(0f, drawnWidth(missing.findViewById(R.id.image_data)), 0f);
		missing.findViewById(R.id.save_image).performClick();
		assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anArticleReadOnceOpensWhenItsRequestFailsOrWithoutNetwork() throws Exception {
		DrabeTroArticaleDetail online = open(DrabeTroArticaleDetail.class, 2);
		// Loading article 2 once online leaves a copy for the failing and offline cases below.
		loaded(online);

		// Points the client at loopback port 1 so the request fails; finally puts the server host
		// back so later steps reach it.
		HttpHelper.setHost("127.0.0.1:1");
		try {
			DrabeTroArticaleDetail failed = Robolectric.buildActivity(DrabeTroArticaleDetail.class,
					new Intent().putExtra("contentid", 2)).setup().get();
			// The failed request still shows the copy kept from the first load, along with the
			// no-response toast.
			assertTrue(fileText(loaded(failed)).contains("地铁三号线将于年底通车"));
			assertEquals(failed.getString(R.string.net_isnot_response), ShadowToast.getTextOfLatestToast());
		} finally {
			HttpHelper.setHost(Host.cms().getHost());
		}

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info makes the app act as if it is offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		DrabeTroArticaleDetail offline = open(DrabeTroArticaleDetail.class, 2);
		assertEquals(offline.getString(R.string.net_isnot_response), ShadowToast.getTextOfLatestToast());
		assertTrue(fileText(loaded(offline)).contains("地铁三号线将于年底通车"));
	}

	@Test
	public void theInAppBrowserWithoutALinkSaysSo() {
		// Built without extras, so the browser has no link to load.
		DrabeTroWeiboLinkDetail browser = Robolectric.buildActivity(DrabeTroWeiboLinkDetail.class).setup().get();
		Host.settle(() -> true);
		assertEquals(browser.getString(R.string.wrong_data_null), ShadowToast.getTextOfLatestToast());
		assertEquals(browser.getString(R.string.WeiboInnerLink),
				((TextView) browser.findViewById(R.id.title_tv)).getText().toString());
	}

	// ------------------------------------------------------------------ helpers

	/** What the start leaves behind for a screen opened on its own: the Api on the stand-in and the server's config. */
	static void ready() {
		// Host.cms() runs first so the server is up before initApi.
		Host.cms();
		((DrabeTro) RuntimeEnvironment.getApplication()).initApi();
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		try {
			// The splash data is requested and stored as the app's start would do it; a failure
			// becomes an AssertionError so the test stops here.
			Tool.storeSplashData(any, DrabeTro.getApi().requestSplashData(480, 800));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** After the start: taps the home list's row of that title and answers the article it opens. */
	static DrabeTroArticaleDetail fromHome(String title) {
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		ListView list = home.findViewById(R.id.news_listview);
		int row = rowOf(list, title);
		// Same tap pattern as the menu: a fresh row view, with the position also used as the id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return Host.follow(home, DrabeTroArticaleDetail.class);
	}

	/** Opens a detail screen for an item as ActivityTool does. */
	static <T extends Activity> T open(Class<T> screen, int contentid) {
		ready();
		return Robolectric.buildActivity(screen, new Intent().putExtra("contentid", contentid)).setup().get();
	}

	/** Scrolls the screen's list to its end as a finger would, then pulls it up to load more. */
	static void pullUp(Activity screen) {
		ListView list = screen.findViewById(R.id.news_listview);
		// Selecting the last row and letting the looper run 100 ms scrolls the list to its end
		// before the pull.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Host.pull((PullToRefreshView) screen.findViewById(R.id.main_pull_refresh_view), false);
	}

	/** The server the app talks to (the drabetro.host setting HttpHelper reads). */
	static String base() {
		Host.cms();
		// Host.cms() is called first so the server is running before the host property is read.
		return "http://" + System.getProperty("drabetro.host");
	}

	/** Waits until the article's WebView loads a page and answers its URL. */
	static String loaded(Activity article) {
		WebView web = article.findViewById(R.id.news_content_webview);
		// Fails the test if the WebView never loads anything within the settle wait.
		assertTrue(Host.settle(() -> shadowOf(web).getLastLoadedUrl() != null));
		return shadowOf(web).getLastLoadedUrl();
	}

	private static void finishLoading(WebView web) {
		String page = shadowOf(web).getLastLoadedUrl();
		// Started then finished, in the order a real WebView reports them.
		shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
	}

	private static String fileText(String fileUrl) throws Exception {
		assertTrue(fileUrl, fileUrl.startsWith("file://"));
		return new String(Files.readAllBytes(new File(fileUrl.substring(7)).toPath()), StandardCharsets.UTF_8);
	}

	private static View popup() {
		// The application shadow keeps track of the most recent popup window, whichever screen
		// showed it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static int rowOf(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof News && title.equals(((News) list.getAdapter().getItem(i)).getTitle()))
				return i;
		// A title that is missing fails the test here rather than handing back -1.
		throw new AssertionError(title + " not in the list");
	}

	/** The width the view draws its picture at. */
	private static float drawnWidth(View view) {
		// The view is drawn into a bitmap of its own size; Robolectric's shadow canvas records the
		// draw calls as text, and the first "width=" value is read from it. For example
		// "width=240.0, height=..." splits at the comma to give 240.0.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		String drawn = shadowOf(canvas).getDescription();
		int at = drawn.indexOf("width=");
		return at < 0 ? 0 : Float.parseFloat(drawn.substring(at + 6).split("[^0-9.]")[0]);
	}

	/** Two fingers moving apart over the view. */
	private static void pinchOut(View view) {
		long t = SystemClock.uptimeMillis();
		float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
		// First finger down 20 px left of centre, second down 20 px right of it (40 px apart),
		// both move out to 60 px (120 px apart), then the second and first lift.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - 20, cy, 0));
		// Pointer-down and pointer-up events carry pointer index 1 in the action's index bits so
		// the second finger is the one that changes.
		view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 20));
		view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, cx, cy, 60));
		view.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 60));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, cx - 60, cy, 0));
	}

	private static MotionEvent twoFingers(long t, int action, float cx, float cy, float half) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? cx - half : cx + half;
			coords[i].y = cy;
		}
		// Two pointers, then zero meta and button state, x and y precision 1, and zero for device
		// id, edge flags, source and flags.
		return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
