package wellelin.ble.logic;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wellelin.ble.util.Action;
import wellelin.ble.util.Util;
import wellelin.ble.util.UtilLog;

import taiwan.wellelin.ble.R;

/**
 * Facade for sharing the result via Facebook, Twitter or SMS.
 */
public class ShareService {
	/** Tag for the log */
	private final String TAG = ShareService.class.getSimpleName();

	/**
	 * Single shared instance; activity holds the last caller passed to facade, which each share
	 * method and callback uses.
	 */
	private static ShareService instance = new ShareService();

	Activity activity;

	private ShareService() {
	}

	public static ShareService getInstance() {
		return instance;
	}

	public void facade(Activity activity, Action action, final String message) {
		UtilLog.d(TAG, "facade()");
		// activity is set only for known actions, so other actions leave the previous one in
		// place.
		switch (action) {
		case FACEBOOK:
			this.activity = activity;
			shareFacebook(message);
			break;
		case TWITTER:
			this.activity = activity;
			shareTwitter(message);
			break;
		case SMS:
			this.activity = activity;
			shareSMS(message);
			break;
		default:
			break;
		}
	}

	/**
	 * To facebook the result. First ask user to login to the facebook of user
	 * account.
	 * 
	 * @param message
	 *            the content which you want to share
	 */
	private void shareFacebook(final String message) {
		UtilLog.d(TAG, "shareFacebook()" + message);

		Session.openActiveSession(activity, true, new Session.StatusCallback() {

			/** This method callback from facebook after you login */
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				// The callback can fire several times as the session changes state; publishing
				// happens only when it is open.
				if (session.isOpened()) { // if the account is valid, ready to
											// share
					publishStory(message);
				}
			}
		});
	}

	/**
	 * Posts the message to the feed, first requesting "publish_actions" if it
	 * is not granted yet.
	 */
	private void publishStory(String message) {
		UtilLog.d(TAG, "publishStory()");
		List<String> PERMISSIONS = Arrays.asList("publish_actions");
		Session session = Session.getActiveSession();
		if (session != null) {

			// Check for publish permissions
			List<String> permissions = session.getPermissions();
			// Missing publish_actions triggers a permission request and this call posts nothing;
			// sharing must be started again after it is granted.
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
						activity, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);

			} else {
				Bundle postParams = new Bundle();
				postParams.putString("message", message);

				Request.Callback callback = new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						try {
							Log.d(TAG, "sharefacebook");

							FacebookRequestError error = response.getError();
							if (error != null) {
								Toast.makeText(activity, R.string.f_error,
										Toast.LENGTH_SHORT).show();
								UtilLog.d(TAG, error.getErrorMessage());
							} else {
								// A failed post has no graph object, so the id is read only here.
								String postId = null;
								JSONObject graphResponse = response
										.getGraphObject().getInnerJSONObject();
								try {
									postId = graphResponse.getString("id");
								} catch (JSONException e) {
									Log.i(TAG,
											"JSON error " + e.getMessage());
								}
								Toast.makeText(activity, R.string.f_success,
										Toast.LENGTH_SHORT).show();
								UtilLog.d(TAG, postId);
								// Leaves the share screen only after a successful post; on a
								// reported error the user stays to retry.
								activity.onBackPressed();
							}
						} catch (NullPointerException e) {
							UtilLog.e(TAG, "publishStory()", e);
							activity.onBackPressed();
						}
					}
				};

				Request request = new Request(session, "me/feed", postParams,
						HttpMethod.POST, callback);

				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			}
		}
	}

	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			// An empty subset always counts as contained.
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * To twitter the result through the installed Twitter app.
	 * 
	 * @param message
	 *            the content which you want to share
	 */
	private void shareTwitter(String message) {
		Intent twitterIntent = new Intent(Intent.ACTION_SEND);
		twitterIntent.setType("text/plain");
		twitterIntent.putExtra(Intent.EXTRA_TEXT, message);

		List<ResolveInfo> activityList = activity
				.getPackageManager()
				.queryIntentActivities(twitterIntent,
						PackageManager.MATCH_DEFAULT_ONLY);
		boolean twichk = false;
		for (final ResolveInfo app : activityList) {
			// Matches on the activity class name containing the Twitter package name, and uses the
			// first match only.
			if ((app.activityInfo.name).contains("com.twitter.android")) {
				final ActivityInfo activityInfo = app.activityInfo;
				final ComponentName name = new ComponentName(
						activityInfo.applicationInfo.packageName,
						activityInfo.name);
				twitterIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				twitterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				twitterIntent.setComponent(name);
				activity.startActivity(twitterIntent);
				twichk = true;
				break;
			}
		}

		// No matching app leads to an error dialog instead of a generic chooser.
		if (!twichk) {
			Util.genDialog(activity,
					activity.getResources().getString(R.string.twitter_error))
					.show();
		}
	}

	/**
	 * To send the result by SMS. You can input the number by yourself.
	 * 
	 * @param message
	 *            the content which you want to share
	 */
	private void shareSMS(String message) {
		try {
			Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
			// This MIME type opens the messaging app with the text prefilled, and no number is
			// set; if no app handles it, the exception below shows the error dialog.
			smsIntent.setType("vnd.android-dir/mms-sms");
			smsIntent.putExtra("sms_body", message);
			activity.startActivity(smsIntent);
		} catch (Exception e) {
			UtilLog.e(TAG, "you don't have message app", e);
			Util.genDialog(activity,
					activity.getResources().getString(R.string.sms_error))
					.show();
		}
	}
}
