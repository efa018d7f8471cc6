/*
 * Plays the wallpaper host from the command line. It copies every file in the photos directory
 * into DCIM/Camera, then prints the setting spinner's entries and the selected one. If asked, it
 * picks a position and closes the activity so the choice is saved. Only after that does it build
 * the service, draw one frame into target/wallpaper.png, and print the minutes until the next
 * redraw.
 */
package sig.android.livewalllite;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part, as the live-wallpaper picker does it on a phone: run by the README's start
 * command, mvn -q test -Dtest=WallpaperHost -Dphotos=DIR [-Dinterval=N].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHost {

	@Test
	public void run() throws IOException {
		final File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		// A missing photos property, or a path that is not a directory, makes this loop throw.
		// Files.copy also fails on a name that already exists.
		for (File photo : new File(System.getProperty("photos")).listFiles()) {
			Files.copy(photo.toPath(), new File(camera, photo.getName()).toPath());
		}

		final ActivityController<setting> settings = Robolectric.buildActivity(setting.class).setup();
		final Spinner spinner = settings.get().findViewById(R.id.interval);
		for (int i = 0; i < spinner.getCount(); i++) {
			System.out.println("Settings entry: " + spinner.getItemAtPosition(i));
		}
		System.out.println("Selected: " + spinner.getSelectedItem());
		if (System.getProperty("interval") != null) {
			// The interval property is a spinner position (0, 1 or 2 for 10, 15 or 30 min), not a
			// number of minutes.
			spinner.setSelection(Integer.parseInt(System.getProperty("interval")));
			System.out.println("Chosen: " + spinner.getSelectedItem());
		}
		// Closing the activity first saves the choice before the service reads its interval at
		// setup.
		settings.pause().stop().destroy();

		final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		LiveWallServiceTest.shown(Robolectric.setupService(LiveWallService.class), screen);
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A value of -1 means no redraw is queued.
		System.out.println("Wrote target/wallpaper.png; next photo in "
				+ LiveWallServiceTest.queuedMinutes() + " min");
	}
}
