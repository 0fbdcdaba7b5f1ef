/*
 * Stand-in for the part of the Android host that Robolectric leaves out: creating the service an
 * activity binds, and opening the activity another one starts. Used by the start and the tests.
 */
package stub.tester;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import wellelin.ble.logic.BleService;

public class Host {

	/** Creates BleService as Android does when an activity binds it, and hands on its binder */
	public static void provideBleService() {
		Application app = RuntimeEnvironment.getApplication();
		// Created now with onBind(null); Android creates it at bind, passing the intent.
		BleService service = Robolectric.setupService(BleService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BleService.class), service.onBind(null));
	}

	/** Opens the activity that the app started last, as Android does; null when it started none */
	@SuppressWarnings("unchecked")
	public static Activity openNext() throws ClassNotFoundException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class
				.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
