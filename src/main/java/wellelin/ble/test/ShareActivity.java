/*
 * Shows a result's zero-hour and safe-time texts and offers sharing by SMS, Facebook or Twitter,
 * or a retest. init passes the "message" extra to Calculation.zeroHour to get both texts, and
 * keeps the "share" extra as the text every share action sends. Layout sizes come from the
 * Constants screen dimensions. Each onResume refreshes the title-bar icons from the static
 * lowBattery and recalibration flags.
 */
package wellelin.ble.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import wellelin.ble.MainActivity;
import wellelin.ble.TitleActivity;
import wellelin.ble.logic.Calculation;
import wellelin.ble.logic.ShareService;
import wellelin.ble.util.Action;
import wellelin.ble.util.Constants;
import wellelin.ble.util.Util;
import wellelin.ble.util.UtilLog;

import taiwan.wellelin.ble.R;

public class ShareActivity extends TitleActivity implements OnClickListener{
	private final String TAG = ShareActivity.class.getSimpleName();
	
	EditText et;
	ImageView smsbtn,fbbtn,twibtn,retestbtn;
	TextView safetv,zerotv;
	String result,share;
	Bundle savedState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		UtilLog.d(TAG, "====onCreate====");
		savedState = savedInstanceState;
		init();
	}//onCreate
	
	@Override
	protected void onResume() {
		super.onResume();
		setView();
	}
	
	
	private void init(){
		UtilLog.d(TAG, "init()");
		smsbtn = (ImageView) findViewById(R.id.s_sms_iv);
		smsbtn.setOnClickListener(this);
		
		fbbtn = (ImageView) findViewById(R.id.s_fb_iv);
		fbbtn.setOnClickListener(this);
		
		twibtn = (ImageView) findViewById(R.id.s_twi_iv);
		twibtn.setOnClickListener(this);
		retestbtn = (ImageView)findViewById(R.id.s_retest_iv);
		// The retest button is a square one seventh of the screen height on each side; with height
		// 1920 that is 274 pixels.
		int size = Constants.screenHeight/7;
		RelativeLayout.LayoutParams rllp =  new RelativeLayout.LayoutParams(size, size);
		rllp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		retestbtn.setLayoutParams(rllp);
		retestbtn.setOnClickListener(this);
		
		safetv = (TextView) findViewById(R.id.s_safe_tv);
		RelativeLayout.LayoutParams rllp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT ,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A right margin of a fifth of the screen width keeps the safe-time text in from the right
		// edge, level with view1's bottom.
		rllp1.setMargins(0, 0, Constants.screenWidth/5, 0);
		rllp1.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.view1);
		rllp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		safetv.setLayoutParams(rllp1);
		
		zerotv = (TextView) findViewById(R.id.s_zero_tv);
		RelativeLayout.LayoutParams rllp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT ,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Same right margin as the safe-time text, plus a bottom margin of one eleventh of the
		// screen height above the parent's bottom.
		rllp2.setMargins(0, 0, Constants.screenWidth/5, Constants.screenHeight/11);
		rllp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rllp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		zerotv.setLayoutParams(rllp2);

		result = getIntent().getStringExtra("message");
		// zeroHour returns the zero-hour text at index 0 and the safe-time text at index 1.
		String[] hours = Calculation.zeroHour(this,result);
		zerotv.setText(hours[0]);
		safetv.setText(hours[1]);
		
		share = getIntent().getStringExtra("share");
	}//init
	

	@Override
	public void onClick(View v) {
		if(v.getId() == smsbtn.getId()){
			ShareService.getInstance().facade(this,Action.SMS,share);
		}else if(v.getId() ==fbbtn.getId()){
			// Facebook and Twitter act only when Util.checkInternet returns true, otherwise the
			// tap does nothing here. SMS has no such check.
			if(Util.checkInternet(this)){
				// Facebook goes through its own dialog activity, which receives the share text
				// under "message".
				Intent intent = new Intent(this,FacebookDialog.class);
				intent.putExtra("message", share);
				startActivity(intent);
			}//if
		}else if(v.getId() ==twibtn.getId()){
			if(Util.checkInternet(this)){
				ShareService.getInstance().facade(this,Action.TWITTER,share);		
			}//if
		}else if(v.getId() ==retestbtn.getId()){
			Util.startActivity(this, MainActivity.class);
		}//else if
	}//onClick
	
	/**
	 * Called from onResume rather than init, so flag changes made while the screen was away show
	 * when it returns.
	 */
	private void setView(){
		ImageView titleiv1 = (ImageView) findViewById(R.id.tb_iv1);
		ImageView titleiv2 = (ImageView) findViewById(R.id.tb_iv2);
		
		// Both are hidden first, so an icon whose flag is cleared does not stay. When both flags
		// are set, recalibration goes in the first slot and low battery in the second.
		titleiv1.setVisibility(View.INVISIBLE);
		titleiv2.setVisibility(View.INVISIBLE);
		if(Constants.lowBattery && !Constants.recalibration){
			titleiv1.setImageResource(R.drawable.low_battery);
			titleiv1.setVisibility(View.VISIBLE);
		}else if(!Constants.lowBattery && Constants.recalibration){
			titleiv1.setImageResource(R.drawable.recalibration);
			titleiv1.setVisibility(View.VISIBLE);
		}else if(Constants.lowBattery && Constants.recalibration){
			titleiv1.setImageResource(R.drawable.recalibration);
			titleiv2.setImageResource(R.drawable.low_battery);
			titleiv1.setVisibility(View.VISIBLE);
			titleiv2.setVisibility(View.VISIBLE);
		}//else if
		
	}
}//class ShareActivity
