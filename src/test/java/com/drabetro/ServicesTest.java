/*
 * Tests the background parts against the local server reached through Host. These are offline
 * packages fetched by DownloadService and read back without network, unzipping and the offline
 * database, and the update offered by SplashActivity and handed to the installer. They also cover
 * PushService notifications with its boot start and the QR capture screen fed a photo. The device
 * side is faked with Robolectric shadows: offline removes the network, started drains the
 * started-service queue, installedAs edits the app's own package info, photograph answers the
 * camera request and qr draws a code with ZXing. Services are not run when started, so tests build
 * them from the recorded start intent.
 */
package com.drabetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroActivity;
import com.drabetro.android.DrabeTroArticaleDetail;
import com.drabetro.android.DrabeTroCaptureActivityPortrait;
import com.drabetro.android.DrabeTroHome;
import com.drabetro.android.DrabeTroHomeRightFragmentActivity;
import com.drabetro.android.DrabeTroLinkErWeiMa;
import com.drabetro.android.DrabeTroSetting;
import com.drabetro.android.R;
import com.drabetro.android.SplashActivity;
import com.drabetro.db.OfflineDBHelper;
import com.drabetro.model.AppsModel;
import com.drabetro.model.News;
import com.drabetro.model.OfflineDataInfo;
import com.drabetro.net.HttpHelper;
import com.drabetro.service.DownloadService;
import com.drabetro.service.PushService;
import com.drabetro.tool.Tool;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Services (issue 9): offline reading through DownloadService, the app update, push through PushService and its
 * receivers, and the QR code screen, against the CMS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The phone loses its network. */
	private static void offline() {
		// With no active NetworkInfo, any connectivity check sees the phone as offline for the
		// rest of the test.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The last start of that service the app asked for (null: none). */
	private static Intent started(Class<?> service) {
		// getNextStartedService removes each entry, so the loop empties the whole queue and keeps
		// the last matching start. Starts of other services are dropped too, and a second call
		// finds nothing until another start.
		Intent found = null;
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;)
			if (service.getName().equals(i.getComponent().getClassName()))
				found = i;
		return found;
	}

	private static int row(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof News && title.equals(((News) list.getAdapter().getItem(i)).getTitle()))
				return i;
		// Failing with the title gives a readable message where an index of -1 would only fail
		// later.
		throw new AssertionError(title + " not in the list");
	}

	// ------------------------------------------------------------------ offline reading

	@Test
	public void offlinePackagesAreDownloadedFromSettingsAndArticlesOpenFromThemWithoutNetwork() {
		// External storage is set as mounted before the app starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DrabeTroActivity main = Host.start();
		DrabeTroSetting settings = Host.openSettings(main);
		settings.findViewById(R.id.lixianSetting_layout).performClick();
		// The download service is built from the start the settings click requested and created by
		// hand. The test then waits until the service stops itself.
		DownloadService service = Robolectric.buildService(DownloadService.class, started(DownloadService.class))
				.create().get();
		TextView state = settings.findViewById(R.id.lixian_text);
		assertTrue(Host.settle(() -> shadowOf(service).isStoppedBySelf()));
		// Once the service has stopped, the settings screen must show the finished text and a
		// progress of 100%.
		assertEquals("离线下载完成", state.getText().toString());
		assertEquals("100%", ((TextView) settings.findViewById(R.id.textShowProgress)).getText().toString());

		offline();
		// A new home built with no network must still list the article, so its rows come from the
		// downloaded packages.
		DrabeTroHome home = Robolectric.buildActivity(DrabeTroHome.class).setup().get();
		assertTrue(Host.settle(() -> Host.newsTitles(home).contains("城区新增五个口袋公园")));
		ListView list = home.findViewById(R.id.news_listview);
		int row = row(list, "城区新增五个口袋公园");
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		DrabeTroArticaleDetail article = Host.follow(home, DrabeTroArticaleDetail.class);
		WebView web = article.findViewById(R.id.news_content_webview);
		// The article body is handed to the WebView as data through loadDataWithBaseURL, and the
		// page must contain the article's sentence.
		assertTrue(Host.settle(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("城区新增五个口袋公园。"));
	}

	@Test
	public void anOfflineRowOpenedWhenTheNetworkIsBackShowsTheArticleFromTheServer() {
		// Host.cms is touched before initApi sets up the API.
		Host.cms();
		((DrabeTro) app()).initApi();
		DrabeTroArticaleDetail article = Robolectric.buildActivity(DrabeTroArticaleDetail.class,
				new Intent().putExtra("contentid", 3).putExtra("offlilne", true)).setup().get();
		WebView web = article.findViewById(R.id.news_content_webview);
		assertTrue(Host.settle(() -> shadowOf(web).getLastLoadedUrl() != null));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("file://"));
	}

	@Test
	public void aPackageUnpackedUnderAFolderWithADotKeepsEveryFileAndReadsItsList() throws Exception {
		File zip = new File(app().getFilesDir(), "offline_1.zip");
		// The zip holds a list.json, a PNG with a two-letter name and a file with no extension.
		// The target folder's name contains a dot.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("json/list.json"));
			out.write("{\"state\":true,\"data\":[]}".getBytes("UTF-8"));
			out.putNextEntry(new ZipEntry("image/ab.png"));
			out.write(new byte[] { 1, 2, 3 });
			out.putNextEntry(new ZipEntry("image/readme"));
			out.write(new byte[] { 1, 2, 3 });
		}
		File target = new File(app().getFilesDir(), "Drabe.Tro/offline_1");
		OfflineDataInfo info = new OfflineDataInfo();
		info.setCatid(1);
		info.setCatName("头条");
		// Unzip must write all three entries under the target and record the absolute path of
		// json/list.json on info.
		Tool.Unzip(zip.getPath(), target.getPath(), app(), info);
		assertTrue("a short name is unpacked", new File(target, "image/ab.png").exists());
		assertTrue("a name without extension is unpacked", new File(target, "image/readme").exists());
		assertEquals(new File(target, "json/list.json").getAbsolutePath(), info.getJsonListPath());
		assertTrue(new File(target, "json/list.json").exists());
	}

	@Test
	public void anOfflineDownloadThatCannotReachTheServerStopsInsteadOfRetrying() {
		// Nothing listens on loopback port 1, so each request fails and the service must stop
		// itself rather than keep trying. HttpHelper's host is set statically, so the finally puts
		// back the server's host for later tests.
		HttpHelper.setHost("127.0.0.1:1");
		try {
			DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
			assertTrue(Host.settle(() -> shadowOf(service).isStoppedBySelf()));
		} finally {
			HttpHelper.setHost(Host.cms().getHost());
		}
	}

	@Test
	public void aBatchOfOfflineRowsKeepsTheNewOnesBesideThoseAlreadyKept() {
		OfflineDBHelper db = new OfflineDBHelper(app());
		// Row 1 is stored alone first. The batch then repeats row 1 beside the new row 2, and the
		// call must still return true and keep row 2.
		db.SynchronyData2DB(offlineRow(1));
		assertTrue(db.SynchronyData2DB(Arrays.asList(offlineRow(1), offlineRow(2))));
		assertNotNull(db.GetFavEntity(2));
		db.Close();
	}

	private static OfflineDataInfo offlineRow(int contentid) {
		OfflineDataInfo row = new OfflineDataInfo();
		row.setCatid(1);
		row.setContentid(contentid);
		return row;
	}

	// ------------------------------------------------------------------ update

	/** The installed app says it is 0.9, signed as the package the server will hand out. */
	private static PackageInfo installedAs(String version) {
		// getInternalMutablePackageInfo returns the stored entry itself, so setting versionName
		// and signatures here changes what the app reads about its own package.
		PackageInfo own = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		own.versionName = version;
		own.signatures = new Signature[] { new Signature("0a0b0c") };
		return own;
	}

	@Test
	public void aNewerVersionNamedByTheServerIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageInfo own = installedAs("0.9");
		Host.start();
		File apk = new File(Environment.getExternalStorageDirectory(), "DrabeTro/1.0.apk");
		PackageInfo archive = new PackageInfo();
		// The archive registered at the expected APK path carries the installed package's name and
		// signatures, so comparing the download with the installed app finds them equal.
		archive.packageName = own.packageName;
		archive.signatures = own.signatures;
		shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The offer dialog only appears after the splash has asked the server, so it is awaited.
		assertTrue(Host.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda keep the intent it found, because a captured local
		// must be effectively final.
		Intent[] install = new Intent[1];
		assertTrue(Host.settle(() -> (install[0] = shadowOf(splash).getNextStartedActivity()) != null));
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The installer intent must point at the downloaded file, and that file must hold exactly
		// the bytes the server serves at /download/drabetro.apk.
		assertEquals(apk.getPath(), install[0].getData().getPath());
		assertArrayEquals(read("http://" + Host.cms().getHost() + "/download/drabetro.apk"),
				Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void theUpdateDeclinedGoesOnToTheMainFrameAndIsNotOfferedAgainTheSameDay() {
		installedAs("0.9");
		Host.start();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(Host.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// Declining must lead on to DrabeTroActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.follow(splash, DrabeTroActivity.class);

		// The dialog record is cleared, then a second splash must reach the main frame without any
		// new dialog, because the decline is remembered.
		ShadowAlertDialog.reset();
		Host.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), DrabeTroActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static byte[] read(String url) throws Exception {
		// The reference bytes are fetched with plain java.net rather than through the app's own
		// client.
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toByteArray();
	}

	// ------------------------------------------------------------------ push

	private static Notification posted() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns the first posted notification, or null when none has been posted.
		return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
	}

	@Test
	public void aPushedItemIsShownAsANotificationWhichOpensIt() throws Exception {
		// A unique ANDROID_ID for each run keeps this device apart from those registered by other
		// tests.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "phone" + System.nanoTime());
		DrabeTroActivity main = Host.start();
		// PushService is built from the start the app requested and given one start command, with
		// flags 0 and start id 1.
		Robolectric.buildService(PushService.class, started(PushService.class)).create().startCommand(0, 1);
		assertTrue(Host.settle(() -> posted() != null));
		Notification n = posted();
		assertEquals("市政府发布今年十项民生实事", n.extras.getString(Notification.EXTRA_TITLE));

		// A task whose top activity is DrabeTroActivity is faked before the notification's
		// PendingIntent is sent, so the code that opens the item sees the app in front.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(main, DrabeTroActivity.class);
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
		n.contentIntent.send();
		Intent[] opened = new Intent[1];
		assertTrue(Host.settle(() -> (opened[0] = shadowOf(app()).getNextStartedActivity()) != null));
		assertEquals(DrabeTroArticaleDetail.class.getName(), opened[0].getComponent().getClassName());
		// The opened screen must be the article detail for contentid 1.
		assertEquals(1, opened[0].getIntExtra("contentid", 0));
	}

	@Test
	public void bootStartsPushWhichAsksNothingWhileSwitchedOff() throws Exception {
		Host.cms();
		((DrabeTro) app()).initApi();
		String device = "phone" + System.nanoTime();
		// The device id is stored, and push data is requested for it before actionStop switches
		// push off.
		Tool.storeServiceId(app(), device);
		DrabeTro.getApi().requestPushData(device, app());
		PushService.actionStop(app());

		// The boot broadcast must start PushService with the drabetro.START action. Run while
		// switched off, the service stops itself straight away.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent[] boot = new Intent[1];
		assertTrue(Host.settle(() -> (boot[0] = started(PushService.class)) != null));
		assertEquals("drabetro.START", boot[0].getAction());
		ServiceController<PushService> off = Robolectric.buildService(PushService.class, boot[0]).create()
				.startCommand(0, 1);
		assertTrue(shadowOf(off.get()).isStoppedBySelf());

		// After actionStart and a fresh start command, a notification must be posted, so switching
		// off did not throw the earlier message away.
		PushService.actionStart(app());
		Robolectric.buildService(PushService.class, started(PushService.class)).create().startCommand(0, 1);
		assertTrue("the message was still queued", Host.settle(() -> posted() != null));
	}

	// ------------------------------------------------------------------ QR code

	@Test
	public void aQrCodePhotographedFromTheAppGridOpensItsLink() throws Exception {
		// The camera feature is declared present, so 扫一扫 starts capture instead of showing the
		// camera toast.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.start();
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		home.findViewById(R.id.send_btn).performClick();
		DrabeTroHomeRightFragmentActivity right = Host.follow(home, DrabeTroHomeRightFragmentActivity.class);
		GridView grid = right.findViewById(R.id.app_square_gridview);
		assertTrue(Host.settle(() -> grid.getAdapter() != null));
		// The grid is searched by AppsModel name, and the matching item's icon is clicked on a
		// freshly built view.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if ("扫一扫".equals(((AppsModel) grid.getAdapter().getItem(i)).getName()))
				grid.getAdapter().getView(i, null, grid).findViewById(R.id.ivAppIcon).performClick();
		DrabeTroCaptureActivityPortrait capture = Host.follow(right, DrabeTroCaptureActivityPortrait.class);

		String link = "http://" + Host.cms().getHost() + "/page/qr";
		// The code encodes a link to the local server. The decoded text must reach
		// DrabeTroLinkErWeiMa as content, and its WebView must load that same link.
		photograph(capture, qr(link));
		DrabeTroLinkErWeiMa page = Host.follow(capture, DrabeTroLinkErWeiMa.class);
		assertEquals(link, page.getIntent().getStringExtra("content"));
		assertTrue(Host.settle(() -> link.equals(
				shadowOf((WebView) page.findViewById(R.id.news_content_webview)).getLastLoadedUrl())));
	}

	@Test
	public void aPhotoWithoutACodeSaysSo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DrabeTroCaptureActivityPortrait capture = Robolectric.buildActivity(DrabeTroCaptureActivityPortrait.class)
				.setup().get();
		// A plain white PNG holds no code, so the tip text must change while the screen stays open
		// and starts nothing.
		photograph(capture, AccountTest.png(Color.WHITE));
		TextView tip = capture.findViewById(R.id.capture_tip_tv);
		assertTrue(Host.settle(() -> "照片中没有找到二维码，请重新拍摄".equals(tip.getText().toString())));
		assertFalse(capture.isFinishing());
		assertNull(shadowOf(capture).getNextStartedActivity());
	}

	/** Answers the screen's camera request with that picture, written where it asked. */
	private static void photograph(Activity screen, byte[] png) throws Exception {
		// The camera request carries EXTRA_OUTPUT, the file URI where the photo is expected.
		ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(screen).getNextStartedActivity(); // the same camera start
		// The PNG is written to that URI's path, and RESULT_OK is then delivered with no data
		// intent, as a camera does when it saves to EXTRA_OUTPUT.
		FileOutputStream out = new FileOutputStream(
				((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.write(png);
		out.close();
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	private static byte[] qr(String text) throws Exception {
		// Encodes the text as a 240 by 240 pixel matrix.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		// Each set bit becomes a black pixel and each clear bit a white one, giving a
		// dark-on-light code the capture screen can decode from the PNG.
		for (int x = 0; x < m.getWidth(); x++)
			for (int y = 0; y < m.getHeight(); y++)
				b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
