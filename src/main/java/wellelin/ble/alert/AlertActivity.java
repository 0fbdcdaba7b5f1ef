/*
 * Shows an alert screen whose image and title text are chosen from the "message" string extra of
 * the launching Intent, then opens MainActivity when a five-second countdown ends. The views are
 * set up and the timer is started in onResume rather than onCreate, and onPause cancels the timer,
 * so each resume starts a new full five-second countdown. The screen size is also written into the
 * shared Constants fields, as TitleActivity does.
 */
package wellelin.ble.alert;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import wellelin.ble.MainActivity;
import wellelin.ble.util.Alert;
import wellelin.ble.util.Constants;
import wellelin.ble.util.ResizeTextView;
import wellelin.ble.util.Util;
import wellelin.ble.util.UtilLog;

import taiwan.wellelin.ble.R;

/**
 * This class is for alerting some error situation
 */
public class AlertActivity extends Activity {
	private String TAG = AlertActivity.class.getSimpleName();

	ImageView aiv;
	ResizeTextView titletv;
	/** The countdown back to the main menu; cancelled on pause, and a resume starts a new one */
	CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert);
		UtilLog.d(TAG, "====onCreate====");

	}

	@Override
	protected void onResume() {
		super.onResume();
		UtilLog.d(TAG, "====onResume====");
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The timer stays null when the message matched no case, since only the matched branches
		// call countdown.
		if (timer != null) {
			timer.cancel();
		}
	}

	private void init() {
		// To keep the screen size of the Android device
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		Constants.screenHeight = displaymetrics.heightPixels;
		Constants.screenWidth = displaymetrics.widthPixels;

		aiv = (ImageView) findViewById(R.id.a_iv);

		titletv = (ResizeTextView) findViewById(R.id.tb_tv);
		// The title gets half the screen width from the value stored just above; for example, a
		// 1080-pixel-wide screen gives 540.
		titletv.getLayoutParams().width = Constants.screenWidth / 2;
		titletv.setMaxTextSize(50f);

		/* get the error message from the Intent */
		String alert = getIntent().getStringExtra("message");

		// BLOW_ERROR and FLOW_ERROR share one image and text. A message that matches none of the
		// five cases keeps the layout's own content and starts no countdown.
		if (alert.contentEquals(Alert.WIRELESS_ERROR.toString())) {
			aiv.setImageResource(R.drawable.wireless_error);
			titletv.setText(R.string.wireless_error);
			countdown(5000);
		} else if (alert.contentEquals(Alert.BLOW_ERROR.toString())
				|| alert.contentEquals(Alert.FLOW_ERROR.toString())) {
			aiv.setImageResource(R.drawable.blow_error);
			titletv.setText(R.string.blow_error);
			countdown(5000);
		} else if (alert.contentEquals(Alert.CALIBRATION_ERROR.toString())) {
			aiv.setImageResource(R.drawable.calibration_error);
			titletv.setText(R.string.calibration_error);
			countdown(5000);
		} else if (alert.contentEquals(Alert.TEMPERATURE_ERROR.toString())) {
			aiv.setImageResource(R.drawable.temperature);
			titletv.setText(R.string.temperature_error);
			countdown(5000);
		} else if (alert.contentEquals(Alert.CALIBRATION_FINISHED.toString())) {
			aiv.setImageResource(R.drawable.calibration_finished);
			titletv.setText(R.string.calibration_finished);
			countdown(5000);
		}
	}

	private void countdown(long time) {
		// The timer ticks each second, but onTick does nothing, so only onFinish has an effect.
		// The timer is kept in the field so that onPause can cancel it.
		timer = new CountDownTimer(time, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				Util.startActivity(AlertActivity.this, MainActivity.class);
			}
		}.start();
	}
}
