/*
 * Robolectric tests for the screen that shares a breath test result, and for the Facebook dialog
 * it opens. Each test builds that screen with a result and the fixed share text, taps its icons,
 * and runs the main looper so posted work finishes. They then check the screen's estimates, the
 * intents it starts and the dialogs or toasts it shows. Apps are made present through the package
 * manager shadow, the network is cut through the connectivity shadow, and FacebookServers stands
 * in for sign-in and the Graph feed.
 */
package wellelin.ble.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stub.facebook.FacebookServers;
import wellelin.ble.MainActivity;
import wellelin.ble.data.DataCol;
import wellelin.ble.util.Constants;

import taiwan.wellelin.ble.R;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/**
	 * The tests expect this exact text as the SMS body, as the tweet text and as the Facebook
	 * dialog's starting text.
	 */
	private static final String SHARE = "2013/05/01  21:10:05\r\n0.090 %";

	private final Context app = RuntimeEnvironment.getApplication();

	/** The share screen for a result of 0.09 % with a limit of 0.05 % */
	private Activity share(String result) {
		// The share screen reads the unit and the limit from these preferences, so they are
		// written before each build.
		app.getSharedPreferences("unitPref", 0).edit().putInt("position", 0)
				.putString("unit", "%").putString(DataCol.limit[0], "0.05").commit();
		Intent intent = new Intent(app, ShareActivity.class).putExtra("message", result)
				.putExtra("share", SHARE);
		// setup() runs the activity through create, start and resume, so its views are filled
		// before any assertion.
		return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Clicks may post work to the main looper, and idling runs it so dialogs and started
		// intents show up at once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void offline() {
		// With no active network the share paths that need the internet show their error instead
		// of starting anything.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	/** Tells the package manager that an app handles the intent */
	private void install(Intent intent, String packageName, String activity) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = activity;
		info.activityInfo.applicationInfo = app.getApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		// After this, intents that match the given one resolve to the named activity, so the app
		// counts as installed.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	@Test
	public void soberEstimateTitleIconsAndRetest() {
		// Set before the screen is built, since the title bar icons are checked right after setup.
		Constants.lowBattery = true;
		Constants.recalibration = false;
		Activity over = share("0.09");
		assertEquals("Sober estimate", BreathTestTest.text(over, R.id.tb_tv));
		// The expected values fit 0.02 % an hour: 0.09 / 0.02 = 4.5, and (0.09 - 0.05) / 0.02 =
		// 2.0.
		assertEquals("4.5", BreathTestTest.text(over, R.id.s_zero_tv));
		assertEquals("2.0", BreathTestTest.text(over, R.id.s_safe_tv));
		assertEquals(View.VISIBLE, over.findViewById(R.id.tb_iv1).getVisibility());
		assertEquals(R.drawable.low_battery, BreathTestTest.drawn(over, R.id.tb_iv1));
		assertEquals(View.INVISIBLE, over.findViewById(R.id.tb_iv2).getVisibility());

		Activity under = share("0.03");
		assertEquals("1.5", BreathTestTest.text(under, R.id.s_zero_tv));
		// 0.03 is under the 0.05 limit, so no wait is expected for the safe limit.
		assertEquals("0.0", BreathTestTest.text(under, R.id.s_safe_tv));

		click(under, R.id.s_retest_iv);
		assertEquals(MainActivity.class.getName(), shadowOf(under).getNextStartedActivity()
				.getComponent().getClassName());
	}

	@Test
	public void smsOpensTheMessagingAppOrShowsTheError() {
		// With this, starting an activity that nothing resolves throws, which is the case the
		// first tap checks.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Activity share = share("0.09");
		click(share, R.id.s_sms_iv);
		assertEquals("No messaging app is installed", dialogMessage());

		install(new Intent(Intent.ACTION_VIEW).setType("vnd.android-dir/mms-sms"),
				"com.android.mms", "com.android.mms.ComposeMessageActivity");
		// The same screen is tapped again, so it needs no rebuild once the app is installed.
		click(share, R.id.s_sms_iv);
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals(SHARE, sms.getStringExtra("sms_body"));
	}

	@Test
	public void twitterNeedsTheNetworkAndTheApp() {
		Activity share = share("0.09");
		click(share, R.id.s_twi_iv);
		assertEquals("Twitter is not installed", dialogMessage());

		install(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.twitter.android",
				"com.twitter.android.composer.ComposerActivity");
		click(share, R.id.s_twi_iv);
		Intent tweet = shadowOf(share).getNextStartedActivity();
		assertEquals(new ComponentName("com.twitter.android",
				"com.twitter.android.composer.ComposerActivity"), tweet.getComponent());
		assertEquals(SHARE, tweet.getStringExtra(Intent.EXTRA_TEXT));

		// Going offline last shows the network check fails even with the app installed.
		offline();
		click(share, R.id.s_twi_iv);
		assertEquals("No internet connection", dialogMessage());
		assertNull(shadowOf(share).getNextStartedActivity());
	}

	/** Opens the Facebook dialog from the share screen */
	private Activity facebookDialog() {
		Activity share = share("0.09");
		click(share, R.id.s_fb_iv);
		Intent intent = shadowOf(share).getNextStartedActivity();
		return Robolectric.buildActivity(FacebookDialog.class, intent).setup().get();
	}

	/**
	 * The SDK keeps the first context it sees for the whole class loader, which Robolectric
	 * shares between tests: every share through a session stays in this one test.
	 */
	@Test
	public void facebookAsksForPublishPermissionThenPostsTheEditedText() {
		// Background tasks run inline, so the Graph post completes inside the click's looper idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Without publish permission the tap asks for it through the SDK's login screen, and
		// nothing is posted.
		FacebookServers.signIn(app, "amy", false);
		Activity dialog = facebookDialog();
		click(dialog, R.id.d_share_btn);
		assertEquals("com.facebook.LoginActivity", shadowOf(dialog)
				.getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertTrue(FacebookServers.feed("amy").isEmpty());

		FacebookServers.signIn(app, "amy", true);
		dialog = facebookDialog();
		EditText et = (EditText) dialog.findViewById(R.id.d_et);
		assertEquals(SHARE, et.getText().toString());
		// An empty message gets an error answer from the stub Graph server, which the dialog
		// reports in a toast.
		et.setText("");
		click(dialog, R.id.d_share_btn);
		assertEquals("Facebook sharing failed", ShadowToast.getTextOfLatestToast());
		assertFalse("the user stays to retry", dialog.isFinishing());

		et.setText("Sober in 4.5 hours");
		click(dialog, R.id.d_share_btn);

		assertEquals("[Sober in 4.5 hours]", FacebookServers.feed("amy").toString());
		assertEquals("Shared on Facebook", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void facebookOfflineOrCancelled() {
		FacebookServers.signIn(app, "cat", true);
		Activity dialog = facebookDialog();
		// Cancel closes the dialog without posting.
		click(dialog, R.id.d_cancel_btn);
		assertTrue(dialog.isFinishing());

		offline();
		Activity share = share("0.09");
		click(share, R.id.s_fb_iv);
		assertEquals("No internet connection", dialogMessage());
		// Offline, the tap only shows the dialog, so no Facebook dialog starts and cat's feed
		// stays empty.
		assertNull(shadowOf(share).getNextStartedActivity());
		assertTrue(FacebookServers.feed("cat").isEmpty());
	}
}
