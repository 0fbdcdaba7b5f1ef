/*
 * Checks how SetupActivity saves the chosen unit and its limit to "unitPref". Picking a unit and
 * leaving with back saves both, and the next start shows them again. A limit outside the unit's
 * range shows that range in a dialog, keeps the screen open and saves nothing. Done saves the
 * focused field at once, and an empty field is saved as "0".
 */
package wellelin.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import wellelin.ble.data.DataCol;
import wellelin.ble.setup.SetupActivity;

import taiwan.wellelin.ble.R;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
	private final SharedPreferences sp = RuntimeEnvironment.getApplication()
			.getSharedPreferences("unitPref", Context.MODE_PRIVATE);

	@Test
	public void chosenUnitAndLimitAreSavedAndRestored() {
		ActivityController<SetupActivity> c = Robolectric.buildActivity(SetupActivity.class).setup();
		SetupActivity setup = c.get();
		// Tapping the third unit's image selects position 2, mg/L, so limit index 2 is the one
		// saved.
		setup.findViewById(R.id.su_iv3).performClick();
		((EditText) setup.findViewById(R.id.su_et3)).setText("0.3");
		setup.onBackPressed();
		assertTrue(setup.isFinishing());
		// The first instance is destroyed before the next is built, so the second must read the
		// values back from the preferences.
		c.pause().stop().destroy();

		assertEquals(2, sp.getInt("position", -1));
		assertEquals("mg/L", sp.getString("unit", null));
		assertEquals("0.3", sp.getString(DataCol.limit[2], null));

		SetupActivity again = Robolectric.buildActivity(SetupActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.su_ch3)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.su_ch1)).isChecked());
		assertEquals("0.3", ((EditText) again.findViewById(R.id.su_et3)).getText().toString());
	}

	@Test
	public void outOfRangeShowsTheRangeAndSavesNothing() {
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		setup.findViewById(R.id.su_ch4).performClick();
		EditText et = (EditText) setup.findViewById(R.id.su_et4);
		et.setText("500");

		// 500 is above the mg/100mL upper bound of 400 shown in the dialog message. Done rejects
		// the value, and back then refuses to finish the screen.
		et.onEditorAction(EditorInfo.IME_ACTION_DONE);
		setup.onBackPressed();

		assertFalse(setup.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("mg/100mL : 0~400", shadowOf(dialog).getMessage().toString());

		// A lone decimal point is no number, so it is out of range too.
		et.setText(".");
		et.onEditorAction(EditorInfo.IME_ACTION_DONE);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Each rejection opens a new dialog, so assertNotSame shows the range check ran again for
		// "." and once more on back.
		assertNotSame(dialog, again);
		setup.onBackPressed();
		assertNotSame(again, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(setup.isFinishing());
		// The mg/100mL limit key never appears, so neither rejected value reached the preferences.
		assertFalse(sp.contains(DataCol.limit[3]));
	}

	@Test
	public void focusedFieldSavesOnDoneAndEmptyCountsAsZero() {
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		EditText et = (EditText) setup.findViewById(R.id.su_et2);
		// Focusing a limit field checks that unit's box, here the second box, g/L.
		et.requestFocus();
		assertTrue(((CheckBox) setup.findViewById(R.id.su_ch2)).isChecked());
		et.setText("0.8");
		et.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("0.8", sp.getString(DataCol.limit[1], null));

		et.setText("");
		setup.onBackPressed();
		// Empty text on back is saved as "0" and, unlike an out-of-range value, lets the screen
		// finish.
		assertEquals("0", sp.getString(DataCol.limit[1], null));
		assertTrue(setup.isFinishing());
	}
}
