package com.drabetro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroActivity;
import com.drabetro.android.DrabeTroHome;
import com.drabetro.android.R;
import com.drabetro.view.GuideGallery;
import com.drabetro.view.PullToRefreshView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void explore() {
		DrabeTroActivity main = Host.start();
		DrabeTroHome home = DrabeTro.getMyDrabeTroHome();
		System.out.println("TITLES " + Host.newsTitles(home));
		ListView list = home.findViewById(R.id.news_listview);
		PullToRefreshView pull = home.findViewById(R.id.main_pull_refresh_view);
		String t = "快讯" + System.nanoTime();
		Host.cms().getCms().publish(0, t);
		Host.pull(pull, true);
		Host.settle(() -> Host.newsTitles(home).contains(t));
		System.out.println("TITLES2 " + Host.newsTitles(home));
		list.setSelection(list.getCount() - 1);
		Host.settle(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		System.out.println("LIST h=" + list.getHeight() + " children=" + list.getChildCount() + " count=" + list.getCount() + " last=" + list.getLastVisiblePosition());
		Host.pull(pull, false);
		Host.settle(() -> Host.newsTitles(home).size() > 5);
		System.out.println("TITLES3 " + Host.newsTitles(home));
		GuideGallery g = home.findViewById(R.id.image_wall_gallery);
		g.performItemClick(null, 1, 1);
		System.out.println("SLIDE " + shadowOf(home).getNextStartedActivity());
		android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
		home.dispatchKeyEvent(back);
		System.out.println("BACK1 " + home.isFinishing() + main.isFinishing() + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		home.dispatchKeyEvent(back);
		System.out.println("BACK2 " + home.isFinishing() + main.isFinishing());
	}

	static void drag(PullToRefreshView v, int dy) {
		long t = SystemClock.uptimeMillis();
		int x = 50, y = 200;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 3, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
