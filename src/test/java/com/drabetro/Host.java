package com.drabetro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.widget.ListView;
import android.widget.RadioGroup;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroActivity;
import com.drabetro.android.DrabeTroSetting;
import com.drabetro.android.R;
import com.drabetro.android.SplashActivity;
import com.drabetro.cms.CmsServer;
import com.drabetro.model.News;

import java.util.ArrayList;
import java.util.List;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The host's part for the tests and the start command: the CMS stand-in on 127.0.0.1, pointed at by the
 * drabetro.host setting, and the waiting for the app's threads, whose Handlers post to the main looper.
 */
public class Host {
	private static CmsServer cms;

	public static CmsServer cms() {
		if (cms == null) {
			// Port 0 lets the system pick a free port. The server is started once and kept for the
			// whole JVM, so tests share its data.
			cms = CmsServer.start(0);
			// Set on first use, before start() builds any screen that reads the host.
			System.setProperty("drabetro.host", "127.0.0.1:" + cms.getPort());
		}
		return cms;
	}

	/** Idles the main looper while the app's threads work, until the condition holds (at most 15 s). */
	public static boolean settle(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Idles first, so results the app's threads have posted run before the condition is
			// checked on this thread.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as if it had timed out.
				return false;
			}
		}
	}

	/** The start: SplashActivity, followed into the main frame, until the home column shows its news. */
	public static DrabeTroActivity start() {
		cms();
		// Clears the home of an earlier test, so the wait below only succeeds on the home built
		// now.
		DrabeTro.setMyDrabeTroHome(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		DrabeTroActivity main = follow(splash, DrabeTroActivity.class);
		settle(() -> DrabeTro.getMyDrabeTroHome() != null && !newsTitles(DrabeTro.getMyDrabeTroHome()).isEmpty());
		return main;
	}

	/** The left menu's settings button, from the main frame. */
	public static DrabeTroSetting openSettings(DrabeTroActivity main) {
		main.getSupportFragmentManager().findFragmentById(R.id.left_menu_frame).getView()
				.findViewById(R.id.send_btn).performClick();
		return follow(main, DrabeTroSetting.class);
	}

	public static List<String> tabs(Activity main) {
		RadioGroup group = main.findViewById(R.id.main_radio);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++)
			names.add(((android.widget.TextView) group.getChildAt(i)).getText().toString());
		return names;
	}

	public static List<String> newsTitles(Activity home) {
		ListView list = home.findViewById(R.id.news_listview);
		List<String> titles = new ArrayList<String>();
		// Rows that are not News, such as a slide header, are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof News)
				titles.add(((News) list.getAdapter().getItem(i)).getTitle());
		return titles;
	}

	/**
	 * Drags a PullToRefreshView down (pull to refresh) or up (pull to load more) past its edge as a finger
	 * would, and runs the delayed refresh it posts; the caller then settles on what the refresh brings.
	 */
	public static void pull(com.drabetro.view.PullToRefreshView view, boolean down) {
		long t = android.os.SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		// Eighth-height steps, six of them: for a height of 800 the finger moves 100 px a step and
		// ends 600 px past where it went down.
		float step = (down ? 1 : -1) * view.getHeight() / 8f;
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 6; i++)
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x,
					y + i * step, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, x,
				y + 6 * step, 0));
		// Long enough to run the refresh the view posts with a delay after the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
	}

	/** Waits for the activity to start the next one, and starts that one as the system would. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so it is kept in the array the
		// first time it is non-null.
		settle(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull(from.getClass().getSimpleName() + " started nothing", next[0]);
		assertEquals(type.getName(), next[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, next[0]).setup().get();
	}
}
