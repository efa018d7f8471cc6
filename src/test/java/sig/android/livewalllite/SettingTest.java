/*
 * Checks that the setting activity's interval spinner offers 10, 15 and 30 minutes, and that it
 * selects the entry matching the position stored as a string under "interval" in the "siglive"
 * preferences. A new choice is saved by the time the activity is paused and stopped, and
 * destroying the activity leaves it unchanged.
 */
package sig.android.livewalllite;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Test
	public void showsSavedIntervalAndSavesChoiceOnClose() {
		final SharedPreferences pref = RuntimeEnvironment.getApplication()
				.getSharedPreferences("siglive", Context.MODE_PRIVATE);
		// The value stored is the spinner position, not minutes: "1" means 15min.
		pref.edit().putString("interval", "1").commit();
		final ActivityController<setting> controller = Robolectric.buildActivity(setting.class).setup();
		final Spinner spinner = controller.get().findViewById(R.id.interval);

		assertEquals(3, spinner.getCount());
		assertEquals("10min", spinner.getItemAtPosition(0));
		assertEquals("15min", spinner.getItemAtPosition(1));
		assertEquals("30min", spinner.getItemAtPosition(2));
		assertEquals("15min", spinner.getSelectedItem());

		spinner.setSelection(2);
		controller.pause().stop();
		assertEquals("2", pref.getString("interval", null));
		controller.destroy();
		assertEquals("2", pref.getString("interval", null));
	}
}
