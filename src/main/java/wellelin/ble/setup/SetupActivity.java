/*
 * Lets the user pick one of four units and type a limit for it, kept in the "unitPref"
 * preferences. The field position holds the chosen index 0 to 3. Tapping an image or checkbox, or
 * focusing a field, sets position and checks only the matching box. A limit is saved under
 * DataCol.limit[position] when Done or Back is pressed and the value lies within that unit's min
 * and max string resources. Otherwise a range dialog appears, and on Back the screen stays open.
 * onPause stores position and the unit label.
 */
package wellelin.ble.setup;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import wellelin.ble.TitleActivity;
import wellelin.ble.data.DataCol;
import wellelin.ble.util.UtilLog;

import taiwan.wellelin.ble.R;

public class SetupActivity extends TitleActivity implements OnClickListener, OnFocusChangeListener, OnEditorActionListener{
	private final String TAG = SetupActivity.class.getSimpleName();
	
	//position:0-3 單位
	//position:0=%=percentage
	//position:1=oo=promile
	//position:2=mgl=mg/L
	//position:3=mg100ml
	int position;
	
	/**
	 * init fills all four arrays by index, so index i in each refers to the same unit row, and
	 * every handler relies on that alignment.
	 */
	TextView[] tvs = new TextView[4];
	EditText[] ets = new EditText[4];
	ImageView[] ivs = new ImageView[4];
	CheckBox[] chs = new CheckBox[4];

	SharedPreferences mSharedPreferences;
	/**
	 * Reused as a fresh editor for each write, and each write is committed at once.
	 */
	Editor e;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		UtilLog.d(TAG, "====onCreate====");
		init();
	}//onCreate

	private void init() {
		//initialize SharedPreferences
		mSharedPreferences = getSharedPreferences("unitPref", MODE_PRIVATE);
		
		ivs[0] = (ImageView) findViewById(R.id.su_iv1);
		ivs[1] = (ImageView) findViewById(R.id.su_iv2);
		ivs[2] = (ImageView) findViewById(R.id.su_iv3);
		ivs[3] = (ImageView) findViewById(R.id.su_iv4);

		for(int i = 0; i < ivs.length; i++){
			ivs[i].setOnClickListener(this);
		}//ivs

		tvs[0] = (TextView)findViewById(R.id.su_tv1);
		tvs[1] = (TextView)findViewById(R.id.su_tv2);
		tvs[2] = (TextView)findViewById(R.id.su_tv3);
		tvs[3] = (TextView)findViewById(R.id.su_tv4);

		ets[0] = (EditText)findViewById(R.id.su_et1);
		ets[1] = (EditText)findViewById(R.id.su_et2);
		ets[2] = (EditText)findViewById(R.id.su_et3);
		ets[3] = (EditText)findViewById(R.id.su_et4);
		
        // The enter key acts as "done" and is handled in onEditorAction
        for(int i = 0; i<ets.length; i++){
        	ets[i].setImeOptions(EditorInfo.IME_ACTION_DONE);
			ets[i].setOnEditorActionListener(this);
        	ets[i].setOnFocusChangeListener(this);
        }//ets
			
		
		chs[0] = (CheckBox)findViewById(R.id.su_ch1);
		chs[1] = (CheckBox)findViewById(R.id.su_ch2);
		chs[2] = (CheckBox)findViewById(R.id.su_ch3);
		chs[3] = (CheckBox)findViewById(R.id.su_ch4);
		for(int i = 0; i<chs.length;i++){
			chs[i].setOnClickListener(this);
		}//chs
		
		// On a first run nothing is restored: position keeps its default 0 and no box is checked
		// until the user picks one.
		if(mSharedPreferences.contains("position")){
			clearChs();
			position = mSharedPreferences.getInt("position", 0);
			UtilLog.d(TAG, position+"");
			
			for(int i = 0; i<ets.length; i++){
				// Each field shows its stored limit, or stays blank if none was saved.
				ets[i].setText(mSharedPreferences.getString(DataCol.limit[i],""));
			}
			
			chs[position].setChecked(true);
			
			// Focusing the field can trigger onFocusChange, which checks the same box again.
			ets[position].requestFocus();
		}//if
	}//init

	@Override
	protected void onPause() {
		super.onPause();
		
		e = mSharedPreferences.edit();
		e.putInt("position", position);
		// The label is read from the TextView's current text, so the stored unit follows the
		// displayed string rather than the index.
		e.putString("unit", tvs[position].getText().toString());
		e.commit();
	}
	
	@Override
	public void onBackPressed() {
		// An empty field counts as 0. Text that is not a number counts as out of range.
		String inputstring = ets[position].getText().toString();

		if(inputstring == null || inputstring.equals("")){
			inputstring = "0";
		}//if
		
		// For example, "0.5" parses to 0.5, while "." becomes infinity and fails the max check.
		double input = parseInput(inputstring);
		String min = "";
		String max = "";
		
		if(position==0){
			min = getResources().getString(R.string.percentage1);
			max = getResources().getString(R.string.percentage2);
		}else if(position==1){
			min = getResources().getString(R.string.oo1);
			max = getResources().getString(R.string.oo2);
		}else if(position==2){
			min = getResources().getString(R.string.mgl1);
			max = getResources().getString(R.string.mgl2);
		}else if(position==3){
			min = getResources().getString(R.string.mg100ml1);
			max = getResources().getString(R.string.mg100ml2);
		}//else if

		// The bounds are resource strings parsed as doubles, and both ends are inclusive, so a
		// value equal to min or max passes.
		if(input < Double.valueOf(min) || input > Double.valueOf(max)){
			getAlertDialog(tvs[position].getText().toString(),min,max).show();
		}else{
			e = mSharedPreferences.edit();
			// The raw text is stored rather than the parsed number, so an empty field is saved as
			// "0".
			e.putString(DataCol.limit[position], inputstring);
			e.commit();	
			super.onBackPressed();
		}//else
	}//onBackPressed

	@Override
	public void onClick(View v) {
		// All boxes are cleared first. If v matches none of the views, position keeps its last
		// value and that box is checked again.
		clearChs();
		
		if(v.getId() == ivs[0].getId() || v.getId() == chs[0].getId()){
			position = 0;
		}else if(v.getId() == ivs[1].getId() || v.getId() == chs[1].getId()){
			position = 1;
		}else if(v.getId() == ivs[2].getId() || v.getId() == chs[2].getId()){
			position = 2;
		}else if(v.getId() == ivs[3].getId() || v.getId() == chs[3].getId()){
			position = 3;
		}//else if
		
		chs[position].setChecked(true);
		ets[position].requestFocus();
	}//onClick
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus loss also arrives here. No branch matches when hasFocus is false, so the previous
		// position's box is checked again.
		clearChs();
		
		if(v.getId() == ets[0].getId() && hasFocus){
			position=0;
		}else if(v.getId() == ets[1].getId() && hasFocus){
			position=1;
		}else if(v.getId() == ets[2].getId() && hasFocus){
			position=2;
		}else if(v.getId() == ets[3].getId() && hasFocus){
			position=3;
		}//else if
		
		chs[position].setChecked(true);
	}//onFocusChange

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		
        if(actionId == EditorInfo.IME_ACTION_DONE){
        	String inputstring = v.getText().toString();
			if(inputstring.equals("")){
				inputstring = "0";
			}//if
			double input = parseInput(inputstring);
			String min = "";
			String max = "";
			
			// The bounds follow the edited field v, while the dialog label and the save key use
			// position. These agree when the field gained focus, because onFocusChange set
			// position.
			if(v.getId() == ets[0].getId()){
				min = getResources().getString(R.string.percentage1);
				max = getResources().getString(R.string.percentage2);
			}else if(v.getId() == ets[1].getId()){
				min = getResources().getString(R.string.oo1);
				max = getResources().getString(R.string.oo2);
			}else if(v.getId() == ets[2].getId()){
				min = getResources().getString(R.string.mgl1);
				max = getResources().getString(R.string.mgl2);
			}else if(v.getId() == ets[3].getId()){
				min = getResources().getString(R.string.mg100ml1);
				max = getResources().getString(R.string.mg100ml2);
			}//else if

			if(input < Double.valueOf(min) || input > Double.valueOf(max)){
				getAlertDialog(tvs[position].getText().toString(),min,max).show();
				// Returning true stops the default Done handling, so the keyboard stays up for a
				// correction. A valid value returns false.
				handled = true;
			}else{
				e = mSharedPreferences.edit();
				e.putString(DataCol.limit[position], inputstring);
				e.commit();	
			}//else
        }//if

		return handled;
	}//onEditorAction
	
	/**
	 * The typed limit; text such as a lone "." is no number, so it counts as out of range.
	 */
	private double parseInput(String inputstring){
		try{
			return Double.parseDouble(inputstring);
		}catch(NumberFormatException ex){
			return Double.POSITIVE_INFINITY;
		}//try
	}//parseInput

	/**
	 * error dialog
	 */
	private AlertDialog getAlertDialog(String unit, String min, String max) {
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.range_error);
		builder.setMessage(unit+" : "+ min + "~" + max);
		// With a null listener, OK only closes the dialog.
		builder.setNegativeButton("OK", null);
		return builder.create();
	}//getAlertDialog

	private void clearChs(){
		for(int i = 0; i<chs.length; i++){
			chs[i].setChecked(false);
		}//chs
	}//clearChs
}//class SetupActivity
