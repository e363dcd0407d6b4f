/*
 * Drives the account screens end to end under Robolectric against the server that Host.cms
 * provides. It covers registering from the settings screen, logging out and back in, a refused
 * login, the register form's checks, the forgotten-password reset, each form's network failure,
 * and the avatar from the camera or the gallery. Screens are built with Robolectric or reached
 * with Host.follow from the screen that started them, fields are filled through type, and outcomes
 * are read from the latest toast, view visibility and the user Tool stores. Tests that point
 * HttpHelper at an unreachable host restore Host.cms().getHost() in a finally block.
 */
package com.drabetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroLoginActivity;
import com.drabetro.android.DrabeTroSetting;
import com.drabetro.android.R;
import com.drabetro.model.User;
import com.drabetro.net.HttpHelper;
import com.drabetro.tool.Tool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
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
 * Account (issue 9): register, log in and out from the settings screen, a refused login, the register form's
 * checks, the forgotten password and the avatar, against the CMS stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Replaces the text of the EditText with the given id. A view of another kind gives a
	 * ClassCastException, and an id the screen lacks gives a NullPointerException on setText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The screen shows again after the one it opened closed. */
	private static void resume(Activity a) {
		// Instrumentation.callActivityOnResume runs the activity's onResume directly. The tests
		// call it on the settings screen after the login screen has finished, and the assertions
		// that follow expect that screen to show the member's name.
		new Instrumentation().callActivityOnResume(a);
	}

	@Test
	public void newUserRegistersFromSettingsLogsOutAndLogsBackIn() {
		DrabeTroSetting settings = Host.openSettings(Host.start());
		settings.findViewById(R.id.setting_register_btn).performClick();
		DrabeTroLoginActivity register = Host.follow(settings, DrabeTroLoginActivity.class);
		// The remainder modulo 100000000 keeps at most eight digits: a nanoTime of 123456789012
		// gives u56789012. Each run therefore registers a fresh name rather than one the server
		// already holds.
		String name = "u" + System.nanoTime() % 100000000;
		type(register, R.id.setting_register_name_et, name);
		type(register, R.id.setting_register_email_et, name + "@example.com");
		type(register, R.id.setting_register_password_et, "secret1");
		register.findViewById(R.id.setting_register_btn).performClick();
		// The latest toast is the assertion's message, so if the register screen never finishes,
		// the failure shows what the form or the server said. The next line then requires the
		// success text.
		assertTrue(ShadowToast.getTextOfLatestToast(), Host.settle(register::isFinishing));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		// The settings screen stayed in the background while the register screen ran. Once
		// resumed, it must show the new name and hide the layout holding the register and login
		// buttons.
		resume(settings);
		assertEquals(name, ((TextView) settings.findViewById(R.id.setting_login_name)).getText().toString());
		assertEquals(View.GONE, settings.findViewById(R.id.register_login_layout).getVisibility());

		settings.findViewById(R.id.setting_leave_btn).performClick();
		// Leaving asks for confirmation in an AlertDialog, and only its positive button logs out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The condition is already true, so the result of this Host.settle call does not matter.
		// The visibility is read only after the call returns.
		Host.settle(() -> true);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.register_login_layout).getVisibility());

		// Logging in again with the registration password must succeed, which shows the account
		// outlived the logout.
		settings.findViewById(R.id.setting_login_btn).performClick();
		DrabeTroLoginActivity login = Host.follow(settings, DrabeTroLoginActivity.class);
		type(login, R.id.setting_login_name_et, name);
		type(login, R.id.setting_login_password_et, "secret1");
		login.findViewById(R.id.setting_login_btn).performClick();
		assertTrue(Host.settle(login::isFinishing));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		resume(settings);
		assertEquals(name, ((TextView) settings.findViewById(R.id.setting_login_name)).getText().toString());
	}

	// ------------------------------------------------------------------ rules and error paths

	private static DrabeTroLoginActivity loginScreen(int page) {
		// page picks the form through the isRegistActivity extra: the tests pass 0 for the login
		// form and 1 for the register form. Host.cms is called before the application's Api is
		// initialised, in the same order member uses.
		Host.cms();
		((DrabeTro) RuntimeEnvironment.getApplication()).initApi();
		return Robolectric.buildActivity(DrabeTroLoginActivity.class,
				new Intent().putExtra("isRegistActivity", page)).setup().get();
	}

	/** A member registered for this test, through the Api the register screen uses. */
	private static User member(String password) throws Exception {
		// Registers through the Api directly, so the member exists before any screen opens. The
		// User is built from the answer's data object, and getJSONObject throws if the answer has
		// none.
		Host.cms();
		((DrabeTro) RuntimeEnvironment.getApplication()).initApi();
		String name = "m" + System.nanoTime() % 100000000;
		JSONObject answer = DrabeTro.getApi().requestToRegister(name, name + "@example.com", password);
		return new User(answer.getJSONObject("data"));
	}

	@Test
	public void aWrongPasswordIsRefusedWithTheServersMessage() {
		DrabeTroLoginActivity login = loginScreen(0);
		type(login, R.id.setting_login_name_et, "demo");
		type(login, R.id.setting_login_password_et, "wrong99");
		login.findViewById(R.id.setting_login_btn).performClick();
		// Host.settle must report that the server's wrong-password text became the latest toast,
		// and the login screen must stay open.
		assertTrue(Host.settle(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
		// The refused login must leave the stored user's id at 0.
		assertEquals(0, Tool.fetchUserInfo(login).getUserid());
	}

	@Test
	public void registerChecksTheFormThenTheServerRefusesATakenName() {
		// Each click breaks one rule while the other fields stay valid, so each toast belongs to a
		// single check. The first three toasts are asserted without Host.settle, so those checks
		// answer on the click itself. Only the last click, with every field valid, waits on the
		// server.
		DrabeTroLoginActivity register = loginScreen(1);
		type(register, R.id.setting_register_name_et, "demo");
		type(register, R.id.setting_register_email_et, "demo2@example");
		type(register, R.id.setting_register_password_et, "secret1");
		register.findViewById(R.id.setting_register_btn).performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());

		type(register, R.id.setting_register_email_et, "demo2@example.com");
		// secret1-too-long has 16 characters and contains hyphens, which is outside the 6-to-10
		// letters, digits or underscore rule the toast names.
		type(register, R.id.setting_register_password_et, "secret1-too-long");
		register.findViewById(R.id.setting_register_btn).performClick();
		assertEquals("密码应为6到10位字母、数字或下划线", ShadowToast.getTextOfLatestToast());

		// With the password valid again, the cleared agreement box must be the only rule that
		// fails.
		type(register, R.id.setting_register_password_et, "secret1");
		((CheckBox) register.findViewById(R.id.agree_checkbox)).setChecked(false);
		register.findViewById(R.id.setting_register_btn).performClick();
		assertEquals("请先阅读并同意免责声明", ShadowToast.getTextOfLatestToast());

		((CheckBox) register.findViewById(R.id.agree_checkbox)).setChecked(true);
		// Every check passes, so the request reaches the server. The server refuses demo as an
		// existing name, and the screen stays open.
		register.findViewById(R.id.setting_register_btn).performClick();
		assertTrue(Host.settle(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(register.isFinishing());
	}

	@Test
	public void forgottenPasswordIsResetByTheServerAndTheOldOneNoLongerWorks() throws Exception {
		// A fresh member with a known password, so the test can show that the reset invalidates
		// it.
		User user = member("oldpass1");
		DrabeTroLoginActivity login = loginScreen(0);
		login.findViewById(R.id.setting_login_lostPassTv).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.setting_forget_layout).getVisibility());
		type(login, R.id.setting_forget_name_et, user.getUserName());
		// A well-formed address that is not the member's: the server must refuse the pair, and the
		// forget form stays shown.
		type(login, R.id.setting_forget_email_et, "other@example.com");
		login.findViewById(R.id.setting_forget_up_btn).performClick();
		assertTrue(Host.settle(() -> "用户名和邮箱不匹配".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.VISIBLE, login.findViewById(R.id.setting_forget_layout).getVisibility());

		// The matching address triggers the reset, and on success the screen switches back to the
		// login form.
		type(login, R.id.setting_forget_email_et, user.getEmail());
		login.findViewById(R.id.setting_forget_up_btn).performClick();
		assertTrue(Host.settle(() -> "新密码已发送到您的邮箱".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.VISIBLE, login.findViewById(R.id.setting_login_layout).getVisibility());

		type(login, R.id.setting_login_name_et, user.getUserName());
		// After the reset, the old password must be refused with the server's wrong-password text.
		type(login, R.id.setting_login_password_et, "oldpass1");
		login.findViewById(R.id.setting_login_btn).performClick();
		assertTrue(Host.settle(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void eachFormSaysSoWhenTheServerCannotBeReached() {
		// The login screen holds the fields of all three forms, so one activity fills every form
		// and each button is tried in turn.
		DrabeTroLoginActivity login = loginScreen(0);
		type(login, R.id.setting_login_name_et, "demo");
		type(login, R.id.setting_login_password_et, "secret1");
		type(login, R.id.setting_register_name_et, "nobody");
		type(login, R.id.setting_register_email_et, "nobody@example.com");
		type(login, R.id.setting_register_password_et, "secret1");
		type(login, R.id.setting_forget_name_et, "demo");
		type(login, R.id.setting_forget_email_et, "demo@example.com");
		// The expected text is read from resources before the host changes, and each of the three
		// buttons must produce it.
		String failed = login.getString(R.string.net_isnot_response);
		// Requests now go to port 1 on the loopback address, where the test expects no answer. The
		// finally block points HttpHelper back at the server afterwards.
		HttpHelper.setHost("127.0.0.1:1");
		try {
			for (int button : new int[] { R.id.setting_login_btn, R.id.setting_register_btn,
					R.id.setting_forget_up_btn }) {
				// Clearing toasts stops the previous button's failure message from satisfying the
				// next button's check.
				ShadowToast.reset();
				login.findViewById(button).performClick();
				// The button's resource entry name is the assertion message, so a failure names
				// the form that did not report the error.
				assertTrue(login.getResources().getResourceEntryName(button),
						Host.settle(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
			}
		} finally {
			HttpHelper.setHost(Host.cms().getHost());
		}
		assertFalse(login.isFinishing());
	}

	/** The gallery's media store: each content uri answers the file behind it as _data. */
	public static class Gallery extends ContentProvider {
		/**
		 * Maps a content uri's string form to a file path. The map is static, so the test fills it
		 * and the provider instance Robolectric creates reads it.
		 */
		static final Map<String, String> files = new HashMap<String, String>();

		@Override public boolean onCreate() { return true; }
		/**
		 * Answers any query with a one-column cursor named by MediaStore.Images.Media.DATA,
		 * ignoring projection, selection and sort. A uri that is not in files gives an empty
		 * cursor rather than null.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			if (files.containsKey(uri.toString()))
				c.addRow(new Object[] { files.get(uri.toString()) });
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void avatarFromTheCameraOrTheGalleryIsUploadedAndShownAndAFailureIsSaid() throws Exception {
		User user = member("secret1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildContentProvider(Gallery.class).create("media");
		// Storing the member through a bare Activity makes the settings screen built next start
		// logged in as that member.
		Tool.storeUserInfo(Robolectric.buildActivity(Activity.class).get(), user);
		DrabeTroSetting settings = Robolectric.buildActivity(DrabeTroSetting.class).setup().get();
		ImageView header = settings.findViewById(R.id.setting_user_header);

		// camera: the picture is written where the settings screen asked for it
		header.performClick();
		// Item 0 of the avatar choice dialog is the camera and item 1 the gallery, as the intents
		// asserted after each click show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		byte[] red = png(Color.RED);
		// Plays the camera: the PNG is written at the path the settings screen put in
		// EXTRA_OUTPUT. The result carries no data intent, so the picture exists only at that
		// path.
		write(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), red);
		shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(Host.settle(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast())));
		// The bytes the server stored must equal the PNG byte for byte, so the upload has to send
		// the file unchanged.
		assertArrayEquals(red, uploadedAvatar(settings));
		assertNotNull(header.getDrawable());

		// gallery: the picture the media store names
		header.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult gallery = shadowOf(settings).getNextStartedActivityForResult();
		// The gallery request wraps an ACTION_GET_CONTENT intent in EXTRA_INTENT, as a chooser
		// does.
		assertEquals(Intent.ACTION_GET_CONTENT,
				((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		byte[] blue = png(Color.BLUE);
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		write(picked.getPath(), blue);
		// This uri's authority is media, so Gallery answers it and returns the picked file's path
		// as _data.
		Uri uri = Uri.parse("content://media/external/images/media/7");
		Gallery.files.put(uri.toString(), picked.getPath());
		// The result carries the uri as its data. Unlike the camera case, no toast is awaited
		// first, so the byte comparison itself is passed to Host.settle.
		shadowOf(settings).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertTrue(Host.settle(() -> Arrays.equals(blue, uploadedAvatar(settings))));
		// The path found through Gallery is kept as the member's local header path.
		assertEquals(picked.getPath(), Tool.fetchUserInfo(settings).getLocalHeaderPath());

		// the picture removed since: the screen still opens
		assertTrue(picked.delete());
		// The stored local header path now names a deleted file, and building a fresh settings
		// screen must still succeed.
		Robolectric.buildActivity(DrabeTroSetting.class).setup();

		// an upload that fails says so
		HttpHelper.setHost("127.0.0.1:1");
		try {
			header.performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			camera = shadowOf(settings).getNextStartedActivityForResult();
			write(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), red);
			shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK, null);
			assertTrue(Host.settle(() -> "头像上传失败".equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			HttpHelper.setHost(Host.cms().getHost());
		}
	}

	/** The bytes the server stored as this member's avatar. */
	private static byte[] uploadedAvatar(Activity a) {
		// parseInt requires the stored avatar to end in a numeric upload id after its last slash:
		// /upload/42 gives 42, which is then looked up on the server's CMS. A tail that is not a
		// number throws NumberFormatException.
		String avatar = Tool.fetchUserInfo(a).getAvatar();
		return Host.cms().getCms().upload(Integer.parseInt(avatar.substring(avatar.lastIndexOf('/') + 1))).bytes;
	}

	private static void write(String path, byte[] bytes) throws Exception {
		FileOutputStream file = new FileOutputStream(path);
		file.write(bytes);
		file.close();
	}

	static byte[] png(int color) {
		// A 40 by 40 bitmap filled with one colour and encoded as PNG. Red and blue give different
		// bytes, which lets the camera and gallery uploads be told apart.
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
