package wellelin.ble;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import wellelin.ble.data.DataCol;
import wellelin.ble.util.Util;
import wellelin.ble.util.UtilLog;

import taiwan.wellelin.ble.R;

/**
 * This class is the animation when launching the app.
 */
public class SplashActivity extends Activity {
	/** Tag for the log */
	private final String TAG = SplashActivity.class.getSimpleName();

	/** The object for reading setting value */
	SharedPreferences sp;

	/** The thread that waits out the splash; interrupted when the splash is destroyed */
	Thread delay;

	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);

		init();
	}

	/** Stop the delay, so a splash that is left or rotated opens no menu, and collect the garbage. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		delay.interrupt();
		System.gc();
	}

	/**
	 * Initialize the program first to establish some basic settings. Next launch
	 * main activity.
	 */
	private void init() {
		// Read setting value from memory
		sp = getSharedPreferences("unitPref", Context.MODE_PRIVATE);
		// Defaults are written only on first run, keyed on "position"; once it exists the other
		// keys are not rewritten, even if one is missing.
		if (!sp.contains("position")) {
			// Default setting value
			SharedPreferences.Editor e = sp.edit();
			e.putInt("position",
					getResources().getInteger(R.integer.default_position));
			e.putString(
					"unit",
					getResources().getString(R.string.default_unit));
			// Keys come from DataCol.limit in the same order as the unit list; Calculation reads
			// limit[position] and limit[0..3] by that order.
			e.putString(DataCol.limit[0],
					getResources().getString(R.string.percentage_limit));
			e.putString(DataCol.limit[1],
					getResources().getString(R.string.oo_limit));
			e.putString(DataCol.limit[2],
					getResources().getString(R.string.mgl_limit));
			e.putString(DataCol.limit[3],
					getResources().getString(R.string.mg100ml_limit));
			// commit is synchronous, so the defaults are stored before the delayed switch to
			// MainActivity.
			e.commit();
		}

		delay = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Runs on a worker thread so the splash layout stays on screen while this
					// thread sleeps for five seconds.
					Thread.sleep(5000); // Loading animation
					Util.startActivity(SplashActivity.this, MainActivity.class);
					finish();
				} catch (InterruptedException e) {
					UtilLog.e(TAG, "init()", e);
				}
			}
		});
		delay.start();
	}
}
