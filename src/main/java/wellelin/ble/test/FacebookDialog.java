/*
 * Lets the user edit a prefilled message and post it through ShareService with Action.FACEBOOK;
 * the text arrives in the "message" extra of the starting Intent. Facebook login and permission
 * screens started while sharing report back to onActivityResult, which forwards them to the active
 * Facebook session.
 */
package wellelin.ble.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.Session;

import wellelin.ble.logic.ShareService;
import wellelin.ble.util.Action;
import wellelin.ble.util.UtilLog;

import taiwan.wellelin.ble.R;

/**
 * Dialog that lets the user edit the "message" extra before posting it to Facebook.
 */
public class FacebookDialog extends Activity implements OnClickListener {
	private final String TAG = FacebookDialog.class.getSimpleName();

	EditText et;
	Button cancelbtn, sharebtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog);
		UtilLog.d(TAG, "====onCreate====");

		et = (EditText) findViewById(R.id.d_et);
		// When the extra is missing, the field stays empty, because setText(null) shows no text.
		et.setText(getIntent().getStringExtra("message"));

		cancelbtn = (Button) findViewById(R.id.d_cancel_btn);
		cancelbtn.setOnClickListener(this);
		sharebtn = (Button) findViewById(R.id.d_share_btn);
		sharebtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The buttons are told apart by view id. Cancel closes the dialog, while share leaves it
		// open and passes the current edited text on.
		if (v.getId() == cancelbtn.getId()) {
			finish();
		} else if (v.getId() == sharebtn.getId()) {
			ShareService.getInstance().facade(this, Action.FACEBOOK,
					et.getText().toString());
		}
	}

	/** The Facebook login and permission screens answer here */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		if (session != null) {
			// The forward lets the session finish a pending login or permission request. When no
			// session is active, the result is ignored.
			session.onActivityResult(this, requestCode, resultCode, data);
		}
	}
}
