/*
 * Shows the result layout filled with fixed sample content. The result panel is made visible, and
 * its resizable text view is sized from the stored screen width. It shows a fixed reading, with
 * the text size capped by a dimension resource.
 */
package wellelin.ble.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import wellelin.ble.util.Constants;
import wellelin.ble.util.ResizeTextView;
import wellelin.ble.util.UtilLog;

import taiwan.wellelin.ble.R;

public class ScanActivity extends Activity {
	private final String TAG = ScanActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cal);
		UtilLog.d(TAG, "onCreate----------------------------------------");
		LinearLayout ll = (LinearLayout) findViewById(R.id.r_ll);
		ImageView passiv = (ImageView) findViewById(R.id.r_pass_iv);
		ImageView boxiv = (ImageView) findViewById(R.id.r_box_iv);
		ResizeTextView resulttv = (ResizeTextView) findViewById(R.id.r_tv);	
		// Multiplying before dividing keeps precision: with screenWidth 1080, (1080*7)/13 is 581
		// after integer division.
		resulttv.getLayoutParams().width = (Constants.screenWidth*7)/13;
		resulttv.setMaxTextSize(getResources().getDimension(R.dimen.result_text_size));
		
		ll.setVisibility(View.VISIBLE);
		resulttv.setText("80mg/100mL");
	}//onCreate


}//class ScanActivity
