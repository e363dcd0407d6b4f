/*
 * Exercises the event screens under Robolectric. It covers the event list and its reload after a
 * failed load, the detail's sign-up states, the map's marker, and the sign-up form, including a
 * photo upload, a missing required field and an unreachable server. Before each test, setUp
 * prepares the server from Host.cms and initialises the application's Api, so direct Api calls in
 * logIn and signed reach the server the screens use. Intents the screens start are read from their
 * shadows and are either checked or used to build the next screen.
 */
package com.drabetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.drabetro.adapter.ActionNewsListAdapter;
import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroActionDetail;
import com.drabetro.android.DrabeTroActionMapShow;
import com.drabetro.android.DrabeTroActionSignUpDetail;
import com.drabetro.android.DrabeTroActions;
import com.drabetro.android.R;
import com.drabetro.cmsview.CustomItemizedOverlay;
import com.drabetro.cmsview.DrabeTroEditText;
import com.drabetro.cmsview.DrabeTroImageView;
import com.drabetro.cmsview.DrabeTroListView;
import com.drabetro.model.DrabetroItem;
import com.drabetro.model.FiledsParam;
import com.drabetro.model.News;
import com.drabetro.model.User;
import com.drabetro.net.HttpHelper;
import com.drabetro.tool.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Events: the list (DrabeTroActions), the detail's sign-up states, the map and the sign-up form, against the CMS
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

	@Before
	public void setUp() {
		Host.cms();
		((DrabeTro) RuntimeEnvironment.getApplication()).initApi();
	}

	@Test
	public void theEventListShowsTheServersEventsAndOpensOne() {
		// With isTab set to true, the title bar must be hidden.
		DrabeTroActions list = Robolectric.buildActivity(DrabeTroActions.class, new Intent().putExtra("isTab", true))
				.setup().get();
		ListView rows = list.findViewById(R.id.news_listview);
		assertTrue(Host.settle(() -> rows.getCount() > 0));
		assertEquals(View.GONE, list.findViewById(R.id.titleBar).getVisibility());
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++)
			titles.add(((News) rows.getItemAtPosition(i)).getTitle());
		// The run event's index is kept for the click below, and a missing title gives -1, which
		// fails the combined check.
		int run = titles.indexOf("活动：城市定向越野赛报名");
		assertTrue(titles.contains("活动：社区篮球赛招募") && run >= 0);
		assertFalse("the volume key is left to the system", list.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		// Tapping the run event must open the detail with contentid 8, the id the detail tests use
		// for that event.
		shadowOf(rows).performItemClick(run);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(DrabeTroActionDetail.class.getName(), next.getComponent().getClassName());
		assertEquals(8, next.getIntExtra("contentid", 0));
	}

	@Test
	public void aFailedLoadOfTheEventListOffersTheReload() {
		// The screen is built while the server is unreachable, so the reload image must appear. A
		// reload that fails again must leave it shown with the loading bar hidden.
		HttpHelper.setHost("127.0.0.1:1");
		DrabeTroActions list;
		try {
			list = Robolectric.buildActivity(DrabeTroActions.class).setup().get();
			View reload = list.findViewById(R.id.reload_imageView);
			assertTrue(Host.settle(() -> reload.getVisibility() == View.VISIBLE));
			reload.performClick();
			assertTrue("the reload failed too", Host.settle(() -> reload.getVisibility() == View.VISIBLE
					&& list.findViewById(R.id.loading_progressBar).getVisibility() == View.GONE));
		} finally {
			HttpHelper.setHost(Host.cms().getHost());
		}
		// With the host restored, the same reload button must now fill the list.
		list.findViewById(R.id.reload_imageView).performClick();
		ListView rows = list.findViewById(R.id.news_listview);
		assertTrue(Host.settle(() -> rows.getCount() > 0));
	}

	@Test
	public void theDetailOpensTheFormOnlyWhileSignUpIsOpen() {
		// Three events cover the sign-up states: 8 is open, 16 has ended and 76 has not started,
		// as the sign-time text asserted for each shows.
		DrabeTroActionDetail open = openDetail(8);
		assertTrue(text(open, R.id.action_sign_time).startsWith(open.getString(R.string.ActionSignUpTime)));
		open.findViewById(R.id.action_sign_up_btn).performClick();
		Intent form = shadowOf(open).getNextStartedActivity();
		assertEquals(DrabeTroActionSignUpDetail.class.getName(), form.getComponent().getClassName());
		assertEquals("活动：城市定向越野赛报名", form.getStringExtra("Title"));

		DrabeTroActionDetail ended = openDetail(16);
		assertEquals(ended.getString(R.string.ActionHadStop), text(ended, R.id.action_sign_time));
		ended.findViewById(R.id.action_sign_up_btn).performClick();
		// When sign-up is closed, the button shows a dialog with the same message as the sign-time
		// text and starts no screen.
		assertEquals(ended.getString(R.string.ActionHadStop), dialogMessage());
		assertNull(shadowOf(ended).getNextStartedActivity());

		DrabeTroActionDetail notStarted = openDetail(76);
		assertEquals(notStarted.getString(R.string.ActionNotStart), text(notStarted, R.id.action_sign_time));
		assertEquals("no place on the map", View.GONE, notStarted.findViewById(R.id.action_map_btn).getVisibility());
		notStarted.findViewById(R.id.action_sign_up_btn).performClick();
		assertEquals(notStarted.getString(R.string.ActionNotStart), dialogMessage());
		assertNull(shadowOf(notStarted).getNextStartedActivity());
	}

	@Test
	public void theMapShowsTheEventsPlaceAndTappingItSaysTheAddress() throws Exception {
		DrabeTroActionDetail detail = openDetail(8);
		detail.findViewById(R.id.action_map_btn).performClick();
		// The map screen is built from the intent the detail started, so it gets whatever extras
		// the detail put there.
		DrabeTroActionMapShow map = Robolectric.buildActivity(DrabeTroActionMapShow.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();

		// The first overlay on the map must be the event's marker overlay, holding a single item.
		CustomItemizedOverlay marks = (CustomItemizedOverlay) ((MapView) map.findViewById(R.id.map_show))
				.getOverlays().get(0);
		assertEquals(1, marks.size());
		OverlayItem place = marks.getItem(0);
		// E6 values are degrees times a million, and each one is compared with a delta of 1.
		assertEquals(39915000, place.getPoint().getLatitudeE6(), 1);
		assertEquals(116404000, place.getPoint().getLongitudeE6(), 1);
		// onTap is reached by reflection and called with index 0, after which the toast must show
		// the place's address.
		java.lang.reflect.Method onTap = CustomItemizedOverlay.class.getDeclaredMethod("onTap", int.class);
		onTap.setAccessible(true);
		onTap.invoke(marks, 0);
		assertEquals("市民广场", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSignUpWithAPhotoIsUploadedCountedAndShownOnTheDetail() throws Exception {
		logIn();
		// The controller is kept so the detail can be paused and resumed later, as when returning
		// from the form.
		ActivityController<DrabeTroActionDetail> detailController = Robolectric.buildActivity(
				DrabeTroActionDetail.class, new Intent().putExtra("contentid", 8)).setup();
		DrabeTroActionDetail detail = detailController.get();
		assertTrue(Host.settle(() -> !text(detail, R.id.jion_total).isEmpty()));
		// The total is read only once it is shown, and it is the baseline for the plus-one check.
		int before = Integer.parseInt(text(detail, R.id.jion_total));
		detail.findViewById(R.id.action_sign_up_btn).performClick();
		DrabeTroActionSignUpDetail form = Robolectric.buildActivity(DrabeTroActionSignUpDetail.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		LinearLayout fields = form.findViewById(R.id.addLinearLayout);
		// The form builds five fields from the server. By position, 0 and 1 are text fields, 2 is
		// a list and 3 is an image field.
		assertTrue(Host.settle(() -> fields.getChildCount() == 5));
		assertTrue(fields.getChildAt(0) instanceof DrabeTroEditText);
		assertTrue(fields.getChildAt(2) instanceof DrabeTroListView);
		assertTrue(fields.getChildAt(3) instanceof DrabeTroImageView);

		((DrabeTroEditText) fields.getChildAt(0)).getEditText().setText("张三");
		((DrabeTroEditText) fields.getChildAt(1)).getEditText().setText("13800000000");
		ListView group = ((DrabeTroListView) fields.getChildAt(2)).getListView();
		shadowOf(group).performItemClick(1); // 成人组
		File photo = takePhoto(form, (DrabeTroImageView) fields.getChildAt(3));

		form.findViewById(R.id.send_btn).performClick();
		assertTrue(Host.settle(form::isFinishing));
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		// After sending, field 3's FiledsParam tag holds the upload id. The server must serve the
		// photo's exact bytes at /upload/ followed by that id.
		String aid = ((FiledsParam) fields.getChildAt(3).getTag()).getValue();
		assertArrayEquals("the photo was uploaded", Files.readAllBytes(photo.toPath()), served("/upload/" + aid));

		// Pausing and resuming the detail must refresh it, so the total shows one more than
		// before.
		detailController.pause().resume(); // back on the detail
		assertTrue(Host.settle(() -> text(detail, R.id.jion_total).equals(String.valueOf(before + 1))));
	}

	@Test
	public void anEmptyRequiredFieldIsRefusedBeforeAnythingIsSent() throws Exception {
		logIn();
		// The server's total for event 8 before any attempt, which must be unchanged at the end.
		int before = signed(8);
		DrabeTroActionSignUpDetail form = Robolectric.buildActivity(DrabeTroActionSignUpDetail.class,
				new Intent().putExtra("contentid", 8)).setup().get();
		LinearLayout fields = form.findViewById(R.id.addLinearLayout);
		assertTrue(Host.settle(() -> fields.getChildCount() == 5));
		((DrabeTroEditText) fields.getChildAt(1)).getEditText().setText("13800000000"); // no name

		form.findViewById(R.id.send_btn).performClick();
		assertEquals(form.getString(R.string.MustContentNotNull), dialogMessage());

		// a form whose photo is required, sent without one
		AlertDialog noName = ShadowAlertDialog.getLatestAlertDialog();
		((DrabeTroEditText) fields.getChildAt(0)).getEditText().setText("张三");
		shadowOf(((DrabeTroListView) fields.getChildAt(2)).getListView()).performItemClick(1);
		((FiledsParam) fields.getChildAt(3).getTag()).setIsNeed(1);
		// Name and group are now filled, but field 3 is marked required through its tag and has no
		// photo. The send must show a new dialog, not the earlier one, with the same message.
		form.findViewById(R.id.send_btn).performClick();
		assertNotSame(noName, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(form.getString(R.string.MustContentNotNull), dialogMessage());
		// The always-true settle runs before the server's total is read again.
		Host.settle(() -> true);
		assertEquals(before, signed(8));
	}

	@Test
	public void aSignUpThatCantBeSentEndsTheWait() throws Exception {
		logIn();
		DrabeTroActionSignUpDetail form = Robolectric.buildActivity(DrabeTroActionSignUpDetail.class,
				new Intent().putExtra("contentid", 8)).setup().get();
		LinearLayout fields = form.findViewById(R.id.addLinearLayout);
		assertTrue(Host.settle(() -> fields.getChildCount() == 5));
		((DrabeTroEditText) fields.getChildAt(0)).getEditText().setText("张三");
		((DrabeTroEditText) fields.getChildAt(1)).getEditText().setText("13800000000");
		shadowOf(((DrabeTroListView) fields.getChildAt(2)).getListView()).performItemClick(1);

		// With the server unreachable, the send must end with the progress bar hidden and both
		// buttons clickable again.
		HttpHelper.setHost("127.0.0.1:1");
		try {
			form.findViewById(R.id.send_btn).performClick();
			assertTrue(Host.settle(() -> form.findViewById(R.id.progressBar_up).getVisibility() == View.GONE));
		} finally {
			HttpHelper.setHost(Host.cms().getHost());
		}
		assertTrue(form.findViewById(R.id.send_btn).isClickable());
		assertTrue(form.findViewById(R.id.cancel_btn).isClickable());
	}

	@Test
	public void theAdapterBuiltWithAContextRefreshesFromTheServer() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<DrabetroItem> events = new ArrayList<DrabetroItem>();
		// The activity is passed as both of the first two constructor arguments.
		// refreshHeader(null) must return as many events as the Api's first page of the event
		// list.
		ActionNewsListAdapter adapter = new ActionNewsListAdapter(activity, activity, events);
		List<DrabetroItem> fresh = adapter.refreshHeader(null);
		assertEquals(DrabeTro.getApi().requestActionsList(activity, 1, "").size(), fresh.size());
	}

	/** Takes the photo through the field's camera choice; the camera writes a picture where it was asked to. */
	private static File takePhoto(DrabeTroActionSignUpDetail form, DrabeTroImageView field) throws Exception {
		// The storage state is set to mounted before the field's camera choice is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		field.getImageView().performClick();
		AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(choose).clickOnItem(0); // 拍照
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 40 by 30 PNG is written at the path the form put in EXTRA_OUTPUT. The result carries
		// no data, so the field can only get the picture from that file.
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(photo);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(field.isHasImage());
		return photo;
	}

	/** What the server the app talks to serves at the path. */
	private static byte[] served(String path) throws Exception {
		// Reads over HTTP from the host HttpHelper currently points at, closing the stream in
		// finally even when the read fails.
		InputStream in = new URL("http://" + HttpHelper.getHost() + path).openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	private static void logIn() throws Exception {
		// Registers a new member and stores it, so the sign-up screens act for a logged-in user.
		// nanoTime is read separately for the name and the address, so their digits can differ.
		JSONObject member = DrabeTro.getApi().requestToRegister("runner" + System.nanoTime() % 100000000,
				"r" + System.nanoTime() + "@example.com", "secret1");
		Tool.storeUserInfo(Robolectric.buildActivity(Activity.class).get(), new User(member.getJSONObject("data")));
	}

	private static DrabeTroActionDetail openDetail(int contentid) {
		DrabeTroActionDetail detail = Robolectric.buildActivity(DrabeTroActionDetail.class,
				new Intent().putExtra("contentid", contentid)).setup().get();
		// Returns only once both the sign-up total and the address are shown, since the state
		// checks read those views.
		assertTrue(Host.settle(() -> !text(detail, R.id.jion_total).isEmpty()
				&& !text(detail, R.id.action_adress_detail).isEmpty()));
		return detail;
	}

	private static int signed(int contentid) throws Exception {
		// The event's current sign-up total as the server reports it through the Api.
		return DrabeTro.getApi().requestActionNewsDetail(contentid).getTotal();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String dialogMessage() {
		// Takes the latest dialog of any kind as an AlertDialog and fails if none was shown. A
		// dialog of another type throws ClassCastException.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		return shadowOf(dialog).getMessage().toString();
	}
}
