/*
 * Static helpers that launch activities and check network access. Some launchers also finish the
 * calling activity, and checkInternet reports failure through a dialog built by genDialog.
 */
package wellelin.ble.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import wellelin.ble.test.ShareActivity;

import taiwan.wellelin.ble.R;

public class Util{

	private static final String TAG = "Util";
	
	public static void startActivity(Activity ctx, Class<? extends Activity> cls){
		Intent intent = new Intent(ctx, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
	}
	
	public static void startActivityWithString(Activity ctx, Class<? extends Activity> cls, Alert alert){
		Intent intent = new Intent(ctx, cls);
		// The alert is sent as its toString() text, so the receiver reads a string extra, not the
		// object.
		intent.putExtra("message", alert.toString());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
		// Finishing after the launch removes the caller, so Back does not return to it.
		ctx.finish();
	}
	
	public static void startShareActivity(Activity ctx, String message, String share){
		Intent intent = new Intent(ctx, ShareActivity.class);
		intent.putExtra("message", message);
		intent.putExtra("share", share);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ctx.startActivity(intent);
		ctx.finish();
	}
	
	/**
	 * Without CLEAR_TOP or finish, the caller stays beneath the new screen.
	 */
	public static void startActivityWithoutFinish(Activity ctx, Class<? extends Activity> cls){
		Intent intent = new Intent(ctx, cls);
		ctx.startActivity(intent);
	}
	
	public static boolean checkInternet(Context context){
	    ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
	    // A null NetworkInfo means no active network, and a network that is still connecting
	    // counts as online.
	    if (netInfo == null || !netInfo.isConnectedOrConnecting()){
	    	UtilLog.d(TAG, "checkInternet fail");
	        genDialog(context, context.getResources().getString(R.string.internet_error)).show();
	        return false;
	    }else{
	    	UtilLog.d(TAG, "checkInternet pass");
	    }
		return true;
	}
	
	public static AlertDialog genDialog(Context c, String message){
	    AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setMessage(message);
	    // A null listener makes OK simply dismiss the dialog.
	    builder.setNegativeButton(android.R.string.ok, null);
		return builder.create();
	}
}
