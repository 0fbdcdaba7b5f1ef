package wellelin.ble;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import wellelin.ble.memo.MemoActivity;
import wellelin.ble.setup.SetupActivity;
import wellelin.ble.test.ShareActivity;
import wellelin.ble.util.Constants;
import wellelin.ble.util.ResizeTextView;
import wellelin.ble.util.UtilLog;

import taiwan.wellelin.ble.R;

/**
 * Base for screens sharing the title bar; every subclass layout must contain tb_tv and bb_back_iv,
 * or onPostCreate fails on a null view.
 */
public class TitleActivity extends Activity {
	/** Tag for the log */
	private final String TAG = TitleActivity.class.getSimpleName();

	/** Title text view */
	protected ResizeTextView titletv;

	/** Back image view */
	protected ImageView backiv;

	/** Get current screen width and height */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// To keep the screen size of the Android device
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// Stored in shared Constants so other screens can size views from it; each new screen
		// overwrites it.
		Constants.screenHeight = displaymetrics.heightPixels;
		Constants.screenWidth = displaymetrics.widthPixels;
	}

	/** Get layout after onCreate of the subclass */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		UtilLog.d(TAG, "====onPostCreate====");

		// Done in onPostCreate because the subclass calls setContentView in its own onCreate,
		// after this class's onCreate has returned.
		titletv = (ResizeTextView) findViewById(R.id.tb_tv);
		// Title takes three quarters of the screen width, e.g. 1080 px gives 810 px.
		titletv.getLayoutParams().width = (Constants.screenWidth * 3) / 4;
		titletv.setMaxTextSize(50f);

		backiv = (ImageView) findViewById(R.id.bb_back_iv);
		backiv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed(); // Back to previous interface
			}
		});

		init();
	}

	/**
	 * Collect the garbage.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * Initialize the objects and set title content.
	 */
	private void init() {
		UtilLog.d(TAG, "init()");

		if (this instanceof MainActivity) {
			titletv.setText(R.string.main_title);
		} else if (this instanceof SetupActivity) {
			titletv.setText(R.string.setup_title);
			// The back arrow is made visible only for setup and memo; main and share screens keep
			// the layout's default visibility.
			backiv.setVisibility(View.VISIBLE);
		} else if (this instanceof MemoActivity) {
			titletv.setText(R.string.memo_title);
			backiv.setVisibility(View.VISIBLE);
		} else if (this instanceof ShareActivity) {
			titletv.setText(R.string.sober_estimation);
		}
	}
}
