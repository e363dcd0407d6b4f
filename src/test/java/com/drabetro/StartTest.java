/*
 * Starts the app from its splash and checks that the main frame shows the server's five tabs in
 * order and that home lists a known CMS news title.
 */
package com.drabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensTheMainFrameWithTheServersTabsAndHomeNews() {
		DrabeTroActivity main = Host.start();
		assertEquals(Arrays.asList("资讯", "图片", "视频", "专题", "爆料"), Host.tabs(main));
		assertTrue(Host.newsTitles(DrabeTro.getMyDrabeTroHome()).contains("市政府发布今年十项民生实事"));
	}
}
