/*
 * Shows the main menu, with three buttons that open the test, memo and setup screens, and clears
 * two status flags in Constants each time this screen is created. TitleActivity adds the title
 * text and back button in onPostCreate, which runs after this onCreate has set the layout.
 */
package wellelin.ble;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import wellelin.ble.memo.MemoActivity;
import wellelin.ble.setup.SetupActivity;
import wellelin.ble.test.BleControlActivity;
import wellelin.ble.util.Constants;
import wellelin.ble.util.Util;
import wellelin.ble.util.UtilLog;

import taiwan.wellelin.ble.R;

public class MainActivity extends TitleActivity implements View.OnClickListener {
	/** Tag for the log */
	private final String TAG = MainActivity.class.getSimpleName();

	/** Button of main interface */
	private Button testbtn, memobtn, setupbtn;

	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before init, so that findViewById finds the buttons and
		// TitleActivity's onPostCreate finds the title views.
		setContentView(R.layout.activity_main);

		UtilLog.d(TAG, "onCreate----------------------------------------");

		init();
	}

	/**
	 * Initialize and ready to use.
	 */
	private void init() {
		testbtn = (Button) findViewById(R.id.m_test_btn);
		testbtn.setOnClickListener(this);

		memobtn = (Button) findViewById(R.id.m_memo_btn);
		memobtn.setOnClickListener(this);

		setupbtn = (Button) findViewById(R.id.m_setup_btn);
		setupbtn.setOnClickListener(this);

		/* Reset some important variables */
		Constants.lowBattery = false;
		// These flags are static and outlive any one screen, so clearing them here resets them on
		// every fresh creation of the menu.
		Constants.recalibration = false;
	}

	/** Click any button to switch interface */
	@Override
	public void onClick(View v) {
		// The click is matched by comparing view ids with the stored buttons; the test screen is
		// opened with Util.startActivity, while memo and setup use startActivityWithoutFinish.
		if (v.getId() == testbtn.getId()) {
			Util.startActivity(this, BleControlActivity.class);
		} else if (v.getId() == memobtn.getId()) {
			Util.startActivityWithoutFinish(this, MemoActivity.class);
		} else if (v.getId() == setupbtn.getId()) {
			Util.startActivityWithoutFinish(this, SetupActivity.class);
		}
	}
}
