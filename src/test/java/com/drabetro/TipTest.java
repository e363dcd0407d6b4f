package com.drabetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroActivity;
import com.drabetro.android.DrabeTroBaoLiao;
import com.drabetro.android.DrabeTroHome;
import com.drabetro.android.DrabeTroHomeRightFragmentActivity;
import com.drabetro.android.R;
import com.drabetro.cms.Cms;
import com.drabetro.net.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * News tips (DrabeTroBaoLiao), as the bottom tab and as the right panel's screen: the form's checks, pictures from
 * the gallery or the camera within the server's limits (4 pictures of at most 2 MB, videos under 20 MB), the video
 * through the 56.com stand-in, and the tip the CMS stores.
 */
@RunWith(RobolectricTestRunner.class)
public class TipTest {

	/**
	 * Picture content for the tests; the CMS's stored upload bytes are compared with it.
	 */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	@Before
	public void gallery() {
		// Registers Gallery under the "media" authority before each test, so the screen's queries
		// for picked Uris reach it.
		Robolectric.buildContentProvider(Gallery.class).create("media");
	}

	@Test
	public void tipFromTheTabSendsAGalleryPictureAndA56VideoAndTheServerStoresThem() throws Exception {
		DrabeTroActivity main = Host.start();
		DrabeTroBaoLiao tip = tipTab(main);
		fill(tip, "路灯坏了", "人民路口的路灯三天没亮", "张三", "13800138000", "zhang@example.com");

		tip.findViewById(R.id.take_photos).performClick();
		// take_photos opens a dialog whose item 1 leads to the gallery chooser; the chooser is
		// answered with a Uri that Gallery maps to the PNG file.
		pick(main, 1, Gallery.add("images", file(".png", PNG)));
		GridView pictures = tip.findViewById(R.id.baoliao_pics_gridview);
		// The grid's adapter counts each picture plus one add cell.
		assertEquals("the picture and the add button", 2, pictures.getAdapter().getCount());

		// 300000 bytes, each 7, make the clip whose MD5 hex the server should store as the video
		// id.
		byte[] clip = new byte[300000];
		Arrays.fill(clip, (byte) 7);
		tip.findViewById(R.id.take_videos).performClick();
		pick(main, 1, Gallery.add("video", file(".mp4", clip)));

		// Counting first puts the new tip at index before, even when the CMS holds tips from
		// earlier tests.
		int before = tips().size();
		tip.findViewById(R.id.send_btn).performClick();
		Host.settle(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("爆料成功，感谢您的参与", ShadowToast.getTextOfLatestToast());
		// The progress label ends at HadDone followed by 99%, and the upload panel is hidden after
		// success.
		assertEquals(tip.getString(R.string.HadDone) + "99%", text(tip, R.id.textShowProgress));
		assertEquals(View.GONE, tip.findViewById(R.id.upvideo_layout_show).getVisibility());

		assertEquals(before + 1, tips().size());
		Map<String, Object> stored = tips().get(before);
		assertEquals("路灯坏了", stored.get("title"));
		assertEquals("人民路口的路灯三天没亮", stored.get("content"));
		assertEquals("张三", stored.get("name"));
		assertEquals("13800138000", stored.get("phone"));
		assertEquals("zhang@example.com", stored.get("email"));
		assertEquals(md5(clip), stored.get("videoid"));
		List<?> aids = (List<?>) stored.get("pics");
		assertEquals(1, aids.size());
		assertArrayEquals(PNG, upload(aids.get(0)).bytes);

		// the tab stays, emptied for the next tip
		assertEquals("", text(tip, R.id.baoliao_title));
		// A count of 1 is the add cell alone, so the pictures were cleared along with the fields.
		assertEquals(1, pictures.getAdapter().getCount());
	}

	@Test
	public void tipScreenTakesUpToTheServersNumberOfCameraPicturesAndCloses() throws Exception {
		// a phone with a camera and its SD card in
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA,
				true);
		// Storage is set mounted as well as the camera feature before the app starts, for the
		// camera path below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.start();
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		// The home's send button opens the right panel; the test waits until its app grid's
		// adapter has entries.
		home.findViewById(R.id.send_btn).performClick();
		DrabeTroHomeRightFragmentActivity right = Host.follow(home, DrabeTroHomeRightFragmentActivity.class);
		GridView apps = right.findViewById(R.id.app_square_gridview);
		Host.settle(() -> apps.getAdapter() != null && apps.getAdapter().getCount() > 0);
		// getView(0, null, apps) builds the first cell straight from the adapter, and its icon
		// opens the tip screen.
		apps.getAdapter().getView(0, null, apps).findViewById(R.id.ivAppIcon).performClick();
		DrabeTroBaoLiao tip = Host.follow(right, DrabeTroBaoLiao.class);
		// Opened as its own screen, the tip form shows a cancel button.
		assertEquals(View.VISIBLE, tip.findViewById(R.id.cancel_btn).getVisibility());

		// Five camera shots against the server's limit of four. Each round picks dialog item 0,
		// writes the PNG to the EXTRA_OUTPUT path and returns RESULT_OK; the fifth is refused with
		// HadEnoughImages.
		for (int i = 0; i < 5; i++) {
			tip.findViewById(R.id.take_photos).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			ShadowActivity.IntentForResult camera = started(tip, MediaStore.ACTION_IMAGE_CAPTURE);
			Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			write(new File(output.getPath()), PNG);
			shadowOf(tip).receiveResult(camera.intent, Activity.RESULT_OK, null);
		}
		assertEquals(tip.getString(R.string.HadEnoughImages), ShadowToast.getTextOfLatestToast());
		GridView pictures = tip.findViewById(R.id.baoliao_pics_gridview);
		// Four pictures plus the add cell make 5.
		assertEquals("4 pictures and the add button", 5, pictures.getAdapter().getCount());

		int before = tips().size();
		// Name, phone and email left empty are accepted together.
		fill(tip, "积水", "地下通道积水很深", "", "", "");
		tip.findViewById(R.id.send_btn).performClick();
		// Both the new tip and the screen's finishing are waited on, since in this mode a sent tip
		// closes the screen.
		Host.settle(() -> tips().size() > before && tip.isFinishing());
		assertEquals(4, ((List<?>) tips().get(before).get("pics")).size());
		assertTrue(tip.isFinishing());
	}

	@Test
	public void formIsCheckedBeforeAnythingIsSent() {
		DrabeTroBaoLiao tip = tipTab(Host.start());
		int before = tips().size();

		// Each row is title, content, name, phone, email and the expected toast. Each row breaks
		// one rule, so its toast shows which check fires. The last row gives phone and email
		// without a name, which is refused even though all three empty pass.
		String[][] cases = {
				{ "", "内容", "", "", "", tip.getString(R.string.BaolliaoAppTitleNotNull) },
				{ "标题", "", "", "", "", tip.getString(R.string.BaolliaoAppContentNotNull) },
				{ "标题", "内容", "", "", "zhang@", tip.getString(R.string.userEmailNotIllegal) },
				{ "标题", "内容", "", "12345", "", tip.getString(R.string.BaolliaoAppPhoneNotillegal) },
				{ "标题", "内容", "", "13800138000", "zhang@example.com", tip.getString(R.string.BaolliaoAppNameNotNull) }, };
		for (String[] c : cases) {
			fill(tip, c[0], c[1], c[2], c[3], c[4]);
			tip.findViewById(R.id.send_btn).performClick();
			Host.settle(() -> true);
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
		}
		// No case reached the server, so the count is unchanged.
		assertEquals(before, tips().size());
	}

	@Test
	public void aVideoOfTheServersLimitIsRefusedAndAPictureOverItsLimitIsLeftOut() throws Exception {
		DrabeTroActivity main = Host.start();
		DrabeTroBaoLiao tip = tipTab(main);
		fill(tip, "占道", "早市占道经营", "", "", "");

		// setLength makes a file of exactly 20 × 1024 × 1024 = 20971520 bytes without writing
		// them, and a video of that size is refused with VideoCantBigger and 20M.
		File big = file(".mp4", new byte[0]);
		RandomAccessFile sized = new RandomAccessFile(big, "rw");
		sized.setLength(20L * 1024 * 1024);
		sized.close();
		tip.findViewById(R.id.take_videos).performClick();
		pick(main, 1, Gallery.add("video", big));
		int before = tips().size();
		tip.findViewById(R.id.send_btn).performClick();
		Host.settle(() -> true);
		assertEquals(tip.getString(R.string.VideoCantBigger) + "20M", ShadowToast.getTextOfLatestToast());
		assertEquals(before, tips().size());

		tip.findViewById(R.id.take_videos).performClick();
		// Dialog item 2, confirmed with the positive button, drops the chosen video, so the tip
		// below goes out with an empty videoid.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(() -> true);
		// copyOf pads the PNG with zeros to 3 × 1024 × 1024 = 3145728 bytes, over the 2 MB picture
		// limit. That picture is left out of the tip, and only the small one is stored.
		byte[] heavy = Arrays.copyOf(PNG, 3 * 1024 * 1024);
		tip.findViewById(R.id.take_photos).performClick();
		pick(main, 1, Gallery.add("images", file(".png", heavy)));
		tip.findViewById(R.id.take_photos).performClick();
		pick(main, 1, Gallery.add("images", file(".png", PNG)));
		tip.findViewById(R.id.send_btn).performClick();
		Host.settle(() -> tips().size() > before);
		Map<String, Object> stored = tips().get(before);
		assertEquals("", stored.get("videoid"));
		List<?> aids = (List<?>) stored.get("pics");
		assertEquals(1, aids.size());
		assertArrayEquals(PNG, upload(aids.get(0)).bytes);
	}

	@Test
	public void aTipThatCantBeSentEndsTheWait() throws Exception {
		DrabeTroActivity main = Host.start();
		DrabeTroBaoLiao tip = tipTab(main);
		fill(tip, "井盖丢失", "建设路的井盖丢了", "", "", "");
		View progress = tip.findViewById(R.id.progressBar_baoliao_up);
		int before = tips().size();

		// the video picked is deleted before it is sent
		File clip = file(".mp4", new byte[1000]);
		tip.findViewById(R.id.take_videos).performClick();
		pick(main, 1, Gallery.add("video", clip));
		// Deleting the file after the pick but before sending makes the video upload fail. The
		// wait ends when the progress bar is gone, and the send button must be clickable again.
		assertTrue(clip.delete());
		tip.findViewById(R.id.send_btn).performClick();
		assertTrue("the video's upload failed", Host.settle(() -> progress.getVisibility() == View.GONE));
		assertTrue(tip.findViewById(R.id.send_btn).isClickable());
		assertEquals(tip.getString(R.string.network_not_connected_right), ShadowToast.getTextOfLatestToast());

		// without the video, the server can't be reached
		tip.findViewById(R.id.take_videos).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(() -> true);
		HttpHelper.setHost("127.0.0.1:1");
		try {
			tip.findViewById(R.id.send_btn).performClick();
			assertTrue("the tip wasn't sent", Host.settle(() -> progress.getVisibility() == View.GONE));
		} finally {
			HttpHelper.setHost(Host.cms().getHost());
		}
		assertEquals(before, tips().size());

		// the picture picked is deleted, and its cell drawn again
		File picture = file(".png", PNG);
		tip.findViewById(R.id.take_photos).performClick();
		pick(main, 1, Gallery.add("images", picture));
		assertTrue(picture.delete());
		tip.findViewById(R.id.take_photos).performClick();
		GridView pictures = tip.findViewById(R.id.baoliao_pics_gridview);
		// The grid still counts the deleted picture's cell plus the add cell, giving 2.
		assertEquals("the picture and the add button", 2, pictures.getAdapter().getCount());
	}

	// ------------------------------------------------------------------ helpers

	/** The gallery's media store: a picked content://media/... Uri answers the file behind it. */
	public static class Gallery extends ContentProvider {
		/**
		 * Maps Uri strings to absolute file paths. Being static, it is shared by every provider
		 * instance and grows across tests in the JVM, which keeps the numbers in new Uris
		 * distinct.
		 */
		private static final Map<String, String> files = new HashMap<String, String>();

		static Uri add(String kind, File file) {
			// The trailing number is the map's size plus one, so the first add gives .../media/1
			// and the second .../media/2.
			Uri uri = Uri.parse("content://media/external/" + kind + "/media/" + (files.size() + 1));
			files.put(uri.toString(), file.getAbsolutePath());
			return uri;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			String path = files.get(uri.toString());
			// A Uri never added answers a null cursor.
			if (path == null)
				return null;
			// One row with the file's path in the MediaColumns.DATA column.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Taps the tips tab and answers its activity, whose parent is the main frame (as LocalActivityManager makes it). */
	static DrabeTroBaoLiao tipTab(DrabeTroActivity main) {
		// Clicks the radio button whose text is 爆料; if none matches, the tab stays as it was and
		// the cast below fails.
		RadioGroup group = main.findViewById(R.id.main_radio);
		for (int i = 0; i < group.getChildCount(); i++)
			if ("爆料".equals(((RadioButton) group.getChildAt(i)).getText().toString()))
				group.getChildAt(i).performClick();
		Host.settle(() -> true);
		TabHost tabs = main.findViewById(R.id.mytabhost);
		// The current tab view's first child has the tab activity as its Context, which is how the
		// activity is reached.
		DrabeTroBaoLiao tip = (DrabeTroBaoLiao) ((ViewGroup) tabs.getCurrentView()).getChildAt(0).getContext();
		// Robolectric's Activity shadow answers getParent() itself, and knows nothing of the embedding
		shadowOf(tip).setParent(main);
		return tip;
	}

	/** Picks the dialog's item, then answers the chooser the tab's parent started with the picked Uri. */
	static void pick(DrabeTroActivity main, int item, Uri picked) {
		// Clicks the dialog item, then answers the chooser on main, because the tab's parent is
		// the one that started it for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowActivity.IntentForResult chooser = started(main, Intent.ACTION_CHOOSER);
		// The chooser must wrap an ACTION_GET_CONTENT request.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
	}

	/** The last activity started for a result with this action (Robolectric keeps every start in one list). */
	static ShadowActivity.IntentForResult started(Activity from, String action) {
		// Drains every start for a result and keeps the last one with the action; non-matching
		// starts are used up too, so a later call won't see them.
		ShadowActivity.IntentForResult found = null;
		for (ShadowActivity.IntentForResult next; (next = shadowOf(from).getNextStartedActivityForResult()) != null;)
			if (action.equals(next.intent.getAction()))
				found = next;
		assertNotNull("nothing started with " + action, found);
		return found;
	}

	static void fill(Activity tip, String title, String content, String name, String phone, String email) {
		((EditText) tip.findViewById(R.id.baoliao_title)).setText(title);
		((EditText) tip.findViewById(R.id.baoliao_content)).setText(content);
		((EditText) tip.findViewById(R.id.baoliao_name_et)).setText(name);
		((EditText) tip.findViewById(R.id.baoliao_phone_et)).setText(phone);
		((EditText) tip.findViewById(R.id.baoliao_email_et)).setText(email);
	}

	static List<Map<String, Object>> tips() {
		return Host.cms().getCms().tips();
	}

	static Cms.Upload upload(Object aid) {
		return Host.cms().getCms().upload(((Number) aid).intValue());
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static File file(String suffix, byte[] bytes) throws Exception {
		// A temp file with the "tip" prefix and the given suffix, filled with the bytes.
		File file = File.createTempFile("tip", suffix);
		write(file, bytes);
		return file;
	}

	static void write(File file, byte[] bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}

	static String md5(byte[] bytes) throws Exception {
		// BigInteger with signum 1 reads the digest as non-negative, and %032x pads with zeros to
		// 32 hex digits, so a digest that begins with zero bytes keeps its full length.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
	}
}
