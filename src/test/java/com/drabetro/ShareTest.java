/*
 * Exercises the share screen in each mode it is opened with, the "sina", "qq" and "other" share
 * types, plus the qq sign-in WebView. The weibo services can't be reached from the test, so a
 * signed-in share is expected to end in the screen's failure toast while the screen stays open.
 * Signed-in state is created by writing tokens through AppConfig or Tool.storeUserQQToken, the
 * storage the screen reads. open() stores the splash config returned by the API before building
 * the screen, and the @After step wipes the AppConfig access info after every test.
 */
package com.drabetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroShare;
import com.drabetro.android.DrabeTroWeibo;
import com.drabetro.android.DrabeTroWeiboDetail;
import com.drabetro.android.R;
import com.drabetro.share.AppConfig;
import com.drabetro.share.qq.QqShare;
import com.drabetro.share.qq.WebviewActivity;
import com.drabetro.tool.Tool;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * DrabeTroShare: Sina and Tencent through their stand-ins (which can't reach their services, so a share ends in
 * the screen's failure report; a signed-in state is set through the app's own storage), other apps through an
 * ACTION_SEND chooser, the word counter, and the Tencent sign-in page.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Computed once when the class loads: now plus 3600 × 1000 ms, so it lies in the future for
	 * any test that runs within that hour.
	 */
	private static final long IN_AN_HOUR = System.currentTimeMillis() + 3600 * 1000;

	/**
	 * Writes empty token, secret and uid with expiry 0 over whatever access info a test stored.
	 */
	@After
	public void signOut() {
		// AppConfig keeps the first Application it is handed, so a sign-in would outlive this test
		AppConfig.getAppConfig(RuntimeEnvironment.getApplication()).setAccessInfo("", "", 0, "");
	}

	@Test
	public void repostingAWeiboPostThroughSinaAsksForSignInThenReportsTheFailure() {
		DrabeTroWeibo feed = WeiboTest.openFeed();
		// Opens weibo post "101" from the feed through WeiboTest's helpers, then follows it to its
		// detail screen.
		WeiboTest.row((ListView) feed.findViewById(R.id.weibos_listview), "101").performClick();
		DrabeTroWeiboDetail detail = Host.follow(feed, DrabeTroWeiboDetail.class);
		Host.settle(() -> !text(detail, R.id.weibo_content).isEmpty());
		detail.findViewById(R.id.weibo_transmit_btn).performClick();
		DrabeTroShare share = Host.follow(detail, DrabeTroShare.class);
		// In repost mode the screen shows the repost title, the submit-repost button and the
		// default repost text.
		assertEquals(share.getString(R.string.sinaWeiboTransmit), text(share, R.id.title_tv));
		assertEquals(share.getString(R.string.SubmitTransmit), text(share, R.id.send_btn));
		assertEquals(share.getString(R.string.Weibo_repost), text(share, R.id.share_content));

		type(share, "好天气，出门走走");
		share.findViewById(R.id.send_btn).performClick();
		Host.settle(() -> true);
		// With no access info stored, the send asks for sign-in, which fails with a toast starting
		// with 授权失败; the screen stays open for another try.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("授权失败"));
		assertFalse(share.isFinishing());

		// Access info expiring IN_AN_HOUR counts as signed in, so this click gets past sign-in to
		// the repost call, which fails with Weibo_repost_Error.
		AppConfig.getAppConfig(share).setAccessInfo("sina-token", "sina-secret", IN_AN_HOUR, "2900000001");
		share.findViewById(R.id.send_btn).performClick();
		Host.settle(() -> share.getString(R.string.Weibo_repost_Error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(share.getString(R.string.Weibo_repost_Error), ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
	}

	@Test
	public void sharingThroughTencentSignedInReportsTheFailure() {
		DrabeTroShare share = open("qq", 0);
		assertEquals(share.getString(R.string.qqWeiboShare), text(share, R.id.title_tv));

		// not signed in: the sign-in's request token can't be had, so no sign-in page opens
		QqShare.oauth = null;
		// Because QqShare.oauth was cleared, a non-null value with status 1 can only come from
		// this click.
		share.findViewById(R.id.send_btn).performClick();
		Host.settle(() -> QqShare.oauth != null && QqShare.oauth.getStatus() == 1);
		// The failed request-token step opens no activity and shows no toast.
		assertNull(shadowOf(share).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());

		// A token and secret stored through Tool.storeUserQQToken count as signed in, so the
		// second click goes to the share itself, which fails with DoneFaliuer.
		OAuth signedIn = new OAuth("unew://WebviewActivity");
		signedIn.setOauth_token("qq-token");
		signedIn.setOauth_token_secret("qq-secret");
		Tool.storeUserQQToken(share, signedIn);
		share.findViewById(R.id.send_btn).performClick();
		Host.settle(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(share.getString(R.string.DoneFaliuer), ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
	}

	@Test
	public void aTencentSignInWhoseAccessTokenCannotBeHadIsNotStored() throws Exception {
		// The request-token step is set up by hand, and QqShare.auth is replaced by a client whose
		// accessToken always throws, so the exchange after the redirect fails.
		QqShare.oauth = new OAuth("qq-key", "qq-secret", "unew://WebviewActivity");
		QqShare.oauth.setOauth_token("request-token");
		QqShare.oauth.setOauth_token_secret("request-secret");
		QqShare.auth = new OAuthClient() {
			@Override
			public OAuth accessToken(OAuth oauth) throws Exception {
				throw new IOException("open.t.qq.com can't be reached");
			}
		};
		// The "wv" extra carries the authorize URL the page loads.
		WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class,
				new Intent().putExtra("wv", "https://open.t.qq.com/cgi-bin/authorize?oauth_token=request-token"))
				.setup().get();
		ViewGroup content = page.findViewById(android.R.id.content);
		// The WebView has no id here, so it is reached as the first child of the content frame's
		// first child.
		WebView view = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		// Feeding the callback URL with a verifier stands for approval on the page; the override
		// is what starts the access-token exchange.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
				"unew://WebviewActivity?oauth_token=request-token&oauth_verifier=123456");
		Host.settle(() -> ShadowToast.getTextOfLatestToast() != null);
		// After the first toast, the sleep and a further settle give any later toast or token
		// write time to land, so the checks see the final state.
		Thread.sleep(200);
		Host.settle(() -> true);
		assertEquals(page.getString(R.string.OAUTH_RequestToken_ERROR), ShadowToast.getTextOfLatestToast());
		// A failed exchange stores no token: the first entry that fetchUserQQToken returns is
		// null.
		assertNull(Tool.fetchUserQQToken(page)[0]);
		assertFalse(page.isFinishing());
	}

	@Test
	public void otherAppsGetTheTextThroughAnActionSendChooser() {
		DrabeTroShare share = open("other", 0);
		assertEquals(share.getString(R.string.otherWeiboShare), text(share, R.id.title_tv));

		share.findViewById(R.id.send_btn).performClick();
		// The send starts a chooser wrapping an ACTION_SEND of text/plain.
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(share.getString(R.string.ChooseShareWay), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		// The shared text is the default content followed by two spaces.
		assertEquals("@DrabeTro#市政府发布今年十项民生实事#  ", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void wordCounterShowsWhatIsLeftAndStopsAt140() {
		DrabeTroShare share = open("sina", 0);
		String start = "@DrabeTro#市政府发布今年十项民生实事#";
		// The default text is 24 characters, so the counter starts at 140 − 24 = 116.
		assertEquals(String.valueOf(140 - start.length()), text(share, R.id.overWordCount));

		// 150 characters typed are cut to 140, and the counter reads 0.
		type(share, repeat("字", 150));
		assertEquals(repeat("字", 140), text(share, R.id.share_content));
		assertEquals("0", text(share, R.id.overWordCount));

		type(share, "短一点");
		// Replacing the text with three characters gives 140 − 3 = 137.
		assertEquals("137", text(share, R.id.overWordCount));
	}

	@Test
	public void a140CharacterShareIsNotRefusedAsTooLong() {
		DrabeTroShare share = open("sina", 0);
		AppConfig.getAppConfig(share).setAccessInfo("sina-token", "sina-secret", IN_AN_HOUR, "2900000001");
		type(share, repeat("字", 140));
		// Exactly 140 characters pass the length check and reach the share call, which fails with
		// Weibo_Share_Error rather than a too-long refusal.
		share.findViewById(R.id.send_btn).performClick();
		Host.settle(() -> share.getString(R.string.Weibo_Share_Error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(share.getString(R.string.Weibo_Share_Error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyShareIsNotSent() {
		DrabeTroShare share = open("other", 0);
		type(share, "");
		share.findViewById(R.id.send_btn).performClick();
		Host.settle(() -> true);
		// Empty text starts no chooser and puts the focus back on the content field.
		assertNull(shadowOf(share).getNextStartedActivity());
		assertTrue(share.findViewById(R.id.share_content).hasFocus());
	}

	@Test
	public void anExpiredSinaSignInIsAskedForAgain() {
		// Mode 2 is the comment screen. Access info that expired a second ago draws the expiry
		// toast and then a sign-in failure, which is why the test waits for at least two toasts.
		DrabeTroShare share = open("sina", 2);
		assertEquals(share.getString(R.string.WeiboComent), text(share, R.id.title_tv));
		AppConfig.getAppConfig(share).setAccessInfo("sina-token", "sina-secret", System.currentTimeMillis() - 1000,
				"2900000001");
		type(share, "评论一下");
		share.findViewById(R.id.send_btn).performClick();
		Host.settle(() -> ShadowToast.shownToastCount() >= 2);
		assertTrue(ShadowToast.showedToast(share.getString(R.string.OAUTH_AccessToken_SXPIRED)));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("授权失败"));
	}

	// ------------------------------------------------------------------ helpers

	/**
	 * The share screen as an article's share popup (0) or a weibo post's comment button (2) opens it, with the
	 * server's config stored as the start leaves it.
	 */
	static DrabeTroShare open(String shareType, int transmitOrComent) {
		// The CMS and the API are made ready first, since the splash request below goes through
		// DrabeTro.getApi().
		Host.cms();
		((DrabeTro) RuntimeEnvironment.getApplication()).initApi();
		// A throwaway plain Activity serves as the Context for storing the splash data requested
		// at 480 × 800.
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		try {
			Tool.storeSplashData(any, DrabeTro.getApi().requestSplashData(480, 800));
		} catch (Exception e) {
			// A failed fetch becomes an AssertionError carrying the cause, so the test stops here.
			throw new AssertionError(e);
		}
		Intent intent = new Intent().putExtra("shareType", shareType).putExtra("transmitOrComent", transmitOrComent)
				.putExtra("defaultContent", "@DrabeTro#市政府发布今年十项民生实事#");
		// Only the repost and comment modes carry the weibo id; a plain share, mode 0, has none.
		if (transmitOrComent != 0)
			intent.putExtra("weiboid", "101");
		return Robolectric.buildActivity(DrabeTroShare.class, intent).setup().get();
	}

	static void type(Activity share, String text) {
		((EditText) share.findViewById(R.id.share_content)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Appends s n times; an n of 0 or less gives the empty string.
	 */
	static String repeat(String s, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(s);
		return sb.toString();
	}
}
