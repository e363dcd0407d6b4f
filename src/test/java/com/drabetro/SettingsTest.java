/*
 * Drives the settings screen against the CMS from Host.cms() and checks each setting by what it
 * leaves behind. The font-size choice is checked through the script an article page runs, and push
 * through the service intents and the "isStarted" preference. Cache clearing is checked through
 * the image directory and its toasts, the three info pages through what their WebViews load, and
 * feedback through the entries the CMS records. Most tests begin with settings(); tap clicks a row
 * and returns the screen it opened, and last() reads back the newest feedback.
 */
package com.drabetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroAboutUs;
import com.drabetro.android.DrabeTroArticaleDetail;
import com.drabetro.android.DrabeTroFeedBack;
import com.drabetro.android.DrabeTroSetting;
import com.drabetro.android.DrabeTroSettingText;
import com.drabetro.android.R;
import com.drabetro.service.PushService;
import com.drabetro.tool.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings (issue 9): text size, push on and off, clear cache, about, disclaimer and more apps, feedback,
 * against the CMS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Makes the CMS ready and calls initApi() before the activity is built, so the screen finds
	 * both in place as it starts; setup() takes it through create, start and resume, so its views
	 * exist on return.
	 */
	private static DrabeTroSetting settings() {
		Host.cms();
		((DrabeTro) RuntimeEnvironment.getApplication()).initApi();
		return Robolectric.buildActivity(DrabeTroSetting.class).setup().get();
	}

	/**
	 * Clicks the view with this id, then hands the source activity and the expected class to
	 * Host.follow; the type parameter lets callers use the opened screen without a cast.
	 */
	private static <T extends Activity> T tap(Activity from, int id, Class<T> opens) {
		from.findViewById(id).performClick();
		return Host.follow(from, opens);
	}

	@Test
	public void textSizeChosenInSettingsIsUsedByArticles() {
		DrabeTroSetting settings = Host.openSettings(Host.start());
		DrabeTroSettingText sizes = tap(settings, R.id.textsetting_layout, DrabeTroSettingText.class);
		ListView list = sizes.findViewById(R.id.setting_textfont_listview);
		// Row 1, the middle entry 中, is marked as the current size before anything is chosen.
		assertEquals("中", ((TextView) list.getChildAt(1).findViewById(R.id.setting_selectd_text)).getText());
		// Clicking row 0 picks the first size, and the list screen finishes itself on the choice.
		list.getChildAt(0).performClick();
		assertTrue(sizes.isFinishing());

		// A new article with contentid 2 is the only link to the settings screen, so it must pick
		// up the size from what the choice stored.
		DrabeTroArticaleDetail article = Robolectric.buildActivity(DrabeTroArticaleDetail.class,
				new Intent().putExtra("contentid", 2)).setup().get();
		WebView web = article.findViewById(R.id.news_content_webview);
		assertTrue(Host.settle(() -> shadowOf(web).getLastLoadedUrl() != null));
		// The shadow WebView runs no page, so the client's start and finish callbacks are fired by
		// hand with the last loaded URL.
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// Row 0 chosen above comes out as the small() call of the page's font-size script.
		assertEquals("javascript:$.controlFontSize.small()", shadowOf(web).getLastLoadedUrl());
	}

	// ------------------------------------------------------------------ the other settings

	@Test
	public void pushIsSwitchedOnAndOff() {
		DrabeTroSetting settings = settings();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		ToggleButton push = settings.findViewById(R.id.setting_push_alert);
		assertFalse(push.isChecked());
		// Drains the services started so far, so the next getNextStartedService answers the start
		// this toggle makes and not an earlier one.
		while (app.getNextStartedService() != null)
			;
		push.performClick();
		// The stored flag is checked as well as the intent, so one click must both write the
		// preference and start the service.
		assertTrue(started(settings));
		Intent service = app.getNextStartedService();
		assertEquals(PushService.class.getName(), service.getComponent().getClassName());
		assertEquals("drabetro.START", service.getAction());

		// The same drain for stopped services, so the check below sees the stop caused by the
		// second click.
		while (app.getNextStoppedService() != null)
			;
		push.performClick();
		assertFalse(started(settings));
		assertEquals(PushService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}

	/**
	 * Reads "isStarted" from the "DrabeTroService" preferences in mode 0 (private); a missing flag
	 * reads as false, the off state the toggle shows at first.
	 */
	private static boolean started(Activity a) {
		return a.getSharedPreferences("DrabeTroService", 0).getBoolean("isStarted", false);
	}

	@Test
	public void clearCacheEmptiesTheImageCacheAndSaysWhenThereIsNone() throws Exception {
		// The file is written before the screen is built, so the size shown on opening includes
		// it: 300 × 1024 = 307200 bytes, 307200 / 1048576 ≈ 0.293, shown as 0.29M.
		FileOutputStream cached = new FileOutputStream(new File(ImageUtil.getSDPath(), "cached.png"));
		cached.write(new byte[300 * 1024]);
		cached.close();
		DrabeTroSetting settings = settings();
		TextView size = settings.findViewById(R.id.qingchu_text);
		assertEquals("0.29M", size.getText().toString());
		settings.findViewById(R.id.qcSetting_layout).performClick();
		assertEquals("0.0M", size.getText().toString());
		assertEquals("缓存清除成功", ShadowToast.getTextOfLatestToast());
		// The directory itself must be empty after the clear, not only the label reset.
		assertEquals(0, new File(ImageUtil.getSDPath()).list().length);

		// A second clear finds nothing and answers with the no-cache toast instead of the success
		// toast.
		settings.findViewById(R.id.qcSetting_layout).performClick();
		assertEquals("没有需要清除的缓存", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutAndDisclaimerComeFromTheAssetsAndMoreAppsFromTheServer() throws Exception {
		DrabeTroSetting settings = settings();
		DrabeTroAboutUs about = tap(settings, R.id.guanyuSetting_layout, DrabeTroAboutUs.class);
		// The about page is loaded as data with a base URL, so its HTML is read from
		// getLastLoadDataWithBaseURL().data; the disclaimer below is loaded by asset URL instead.
		String page = shadowOf((WebView) about.findViewById(R.id.news_content_webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("版本 1.0"));

		DrabeTroAboutUs disclaimer = tap(settings, R.id.smSetting_layout, DrabeTroAboutUs.class);
		assertEquals("file:///android_asset/disclaimer.html",
				shadowOf((WebView) disclaimer.findViewById(R.id.news_content_webview)).getLastLoadedUrl());

		DrabeTroAboutUs more = tap(settings, R.id.tuijianSetting_layout, DrabeTroAboutUs.class);
		String url = shadowOf((WebView) more.findViewById(R.id.news_content_webview)).getLastLoadedUrl();
		// More apps loads a page on the CMS host; read then fetches that URL over real HTTP to
		// check what the server serves.
		assertTrue(url, url.startsWith("http://" + Host.cms().getHost() + "/mobile/index.php?"));
		String html = read(url);
		assertTrue(html, html.contains("更多应用") && html.contains("扫一扫") && html.contains("版本 1.0"));
	}

	/**
	 * Copies the whole response body into memory and decodes it as UTF-8 so the Chinese page text
	 * can be matched.
	 */
	private static String read(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void feedbackIsSentWithAndWithoutAPicture() throws Exception {
		// Storage is set mounted before the screens are built, for the camera option used in the
		// second half.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DrabeTroSetting settings = settings();
		DrabeTroFeedBack feedback = tap(settings, R.id.backfeedSetting_layout, DrabeTroFeedBack.class);
		feedback.findViewById(R.id.send_btn).performClick();
		// Sending with an empty content field is refused with the empty-content toast.
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		// System.nanoTime() makes the text differ on every run, so the entry last() finds can be
		// told apart from feedback other tests left in the CMS.
		String text = "字太小了 " + System.nanoTime();
		((EditText) feedback.findViewById(R.id.feedback_content_tv)).setText(text);
		((EditText) feedback.findViewById(R.id.feedback_email_tv)).setText("reader@example.com");
		feedback.findViewById(R.id.send_btn).performClick();
		assertTrue(Host.settle(feedback::isFinishing));
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		Map<String, Object> sent = last();
		assertEquals(text, sent.get("content"));
		assertEquals("reader@example.com", sent.get("email"));
		// With no picture taken, the stored entry has no pic value.
		assertNull(sent.get("pic"));

		// A new feedback screen is opened because the first one finished after sending.
		feedback = tap(settings, R.id.backfeedSetting_layout, DrabeTroFeedBack.class);
		feedback.findViewById(R.id.feedback_iv).performClick();
		// Item 0 of the picture dialog starts the camera for a result. The test writes the picture
		// bytes to the EXTRA_OUTPUT path the screen passed, then returns RESULT_OK as a camera
		// would.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(feedback).getNextStartedActivityForResult();
		byte[] png = AccountTest.png(0xFF00FF00);
		FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.write(png);
		out.close();
		shadowOf(feedback).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// a second shot, cancelled, keeps the first picture
		feedback.findViewById(R.id.feedback_iv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		camera = shadowOf(feedback).getNextStartedActivityForResult();
		shadowOf(feedback).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		((EditText) feedback.findViewById(R.id.feedback_content_tv)).setText(text + " 见图");
		feedback.findViewById(R.id.send_btn).performClick();
		assertTrue(Host.settle(feedback::isFinishing));
		sent = last();
		assertEquals(text + " 见图", sent.get("content"));
		// The stored pic is an upload number; its bytes matching png tie the sent file to the
		// first shot.
		assertArrayEquals(png, Host.cms().getCms().upload(((Number) sent.get("pic")).intValue()).bytes);
	}

	/**
	 * Takes the last entry of the CMS's feedback list as the one just sent; with no entries,
	 * get(-1) throws IndexOutOfBoundsException.
	 */
	private static Map<String, Object> last() {
		List<Map<String, Object>> all = Host.cms().getCms().feedbacks();
		return all.get(all.size() - 1);
	}
}
