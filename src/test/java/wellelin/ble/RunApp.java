package wellelin.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.facebook.FacebookServers;
import stub.tester.BreathTester;
import stub.tester.Host;

import taiwan.wellelin.ble.R;

/**
 * The start: launches the app as Android does and prints the screen it shows after the splash.
 * Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		// The tester lies nearby, so the menu's test button finds it.
		Host.provideBleService();
		new BreathTester("0.4");
		// Facebook's servers are the stand-in's.
		FacebookServers.install();
		Robolectric.buildActivity(SplashActivity.class).setup();
		Activity screen = null;
		// Polls up to 100 times at 100 ms, about 10 s. If no screen opens, screen stays null and
		// the print below throws.
		for (int i = 0; i < 100 && screen == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			screen = Host.openNext();
		}
		// Prints the class name and title, so a run shows which screen followed the splash.
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println("Title: " + ((TextView) screen.findViewById(R.id.tb_tv)).getText());
	}
}
