package com.drabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabetro.android.DrabeTroLoginActivity;
import com.drabetro.android.DrabeTroSetting;
import com.drabetro.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.test.platform.app.InstrumentationRegistry;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void resume(android.app.Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	@Test
	public void newUserRegistersFromSettingsLogsOutAndLogsBackIn() {
		DrabeTroSetting settings = Host.openSettings(Host.start());
		settings.findViewById(R.id.setting_register_btn).performClick();
		DrabeTroLoginActivity register = Host.follow(settings, DrabeTroLoginActivity.class);
		String name = "u" + System.nanoTime() % 100000000;
		type(register, R.id.setting_register_name_et, name);
		type(register, R.id.setting_register_email_et, name + "@mail.example");
		type(register, R.id.setting_register_password_et, "secret1");
		register.findViewById(R.id.setting_register_btn).performClick();
		assertTrue(Host.settle(register::isFinishing));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

		resume(settings);
		assertEquals(name, ((TextView) settings.findViewById(R.id.setting_login_name)).getText().toString());
		assertEquals(View.GONE, settings.findViewById(R.id.register_login_layout).getVisibility());

		settings.findViewById(R.id.setting_leave_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.register_login_layout).getVisibility());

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
}
