/*
 * Tests the LiveWallService engine under Robolectric by having it draw into a 480x800 Bitmap. The
 * SurfaceHolder is a proxy whose lockCanvas wraps that Bitmap, so each test can read pixels to see
 * what the engine drew. Solid-colour JPEGs are written into DCIM/Camera on Robolectric's external
 * storage before the engine is shown. Redraw scheduling is measured from the paused main looper's
 * queue. The suites cover photo choice by extension, rotation and fitting, the "interval"
 * preference, and the fallback image.
 */
package sig.android.livewalllite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallServiceTest {
	private final LiveWallService service = Robolectric.setupService(LiveWallService.class);
	private final Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

	/** The host's part: shows an engine of the service drawing on a Bitmap surface. */
	static LiveWallService.LiveEngine shown(LiveWallService service, Bitmap screen) {
		// Only lockCanvas answers, with a fresh Canvas on the Bitmap; every other call returns
		// null. That is fine for void methods, but a method with a primitive return type would
		// make the proxy throw.
		final SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(
				SurfaceHolder.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(screen) : null);
		// Overriding getSurfaceHolder sends every draw through the proxy; the inner class needs
		// the outer service instance to be built.
		final LiveWallService.LiveEngine engine = service.new LiveEngine() {
			@Override
			public SurfaceHolder getSurfaceHolder() {
				return holder;
			}
		};
		// The calls run in host order: create, size, then visible. The tests expect a draw once
		// the engine is visible. Null holders are passed, so the engine must reach the surface
		// only through getSurfaceHolder.
		engine.onCreate(null);
		engine.onSurfaceChanged(null, 0, screen.getWidth(), screen.getHeight());
		engine.onVisibilityChanged(true);
		return engine;
	}

	/**
	 * Writes a 200x100 JPEG of one colour at quality 100. Only the name decides whether the engine
	 * should pick it, since even the .txt files hold JPEG bytes.
	 */
	private static void file(String name, int color) throws IOException {
		final File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			final Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
			photo.eraseColor(color);
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
	}

	/**
	 * Gives -1 when nothing is queued. For example, a task due at uptime plus 600000 ms gives 10;
	 * integer division drops partial minutes.
	 */
	static long queuedMinutes() {
		final Duration next = shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime();
		return next.isZero() ? -1 : (next.toMillis() - SystemClock.uptimeMillis()) / 60000;
	}

	/**
	 * A tolerance of 8 allows for JPEG compression. Only red and blue are compared, which is
	 * enough to tell apart red, blue and the fallback colour.
	 */
	private boolean shows(int color) {
		final int pixel = screen.getPixel(5, 5);
		return Math.abs(Color.red(pixel) - Color.red(color)) < 8
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 8;
	}

	@Test
	public void showsRandomCameraPhotoRotatedAndFitted() throws IOException {
		file("red.jpg", Color.RED);
		// The upper-case .JPG must count as a photo too.
		file("blue.JPG", Color.BLUE);
		file("notes.txt", Color.GREEN);
		shown(service, screen);

		assertTrue(shows(Color.RED) || shows(Color.BLUE));
		final int displayHeight = service.getResources().getDisplayMetrics().heightPixels;
		// The 200x100 landscape photo is rotated to portrait and scaled to the display height h.
		// Its area is h/2 wide and h high, so for h = 470 it covers 235x470, and everything right
		// of it or below it stays black.
		assertTrue(screen.getPixel(displayHeight / 2 - 3, displayHeight - 3) != Color.BLACK);
		assertEquals(Color.BLACK, screen.getPixel(displayHeight / 2 + 3, 5));
		assertEquals(Color.BLACK, screen.getPixel(5, displayHeight + 3));
	}

	@Test
	public void redrawsAtChosenIntervalWhileVisible() throws IOException {
		file("red.jpg", Color.RED);
		final SharedPreferences pref = service.getSharedPreferences("siglive", Context.MODE_PRIVATE);
		final LiveWallService.LiveEngine engine = shown(service, screen);
		// The default interval is 10 minutes.
		assertEquals(10, queuedMinutes());
		// Whitening the Bitmap first proves that the red came from the scheduled redraw.
		screen.eraseColor(Color.WHITE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		assertTrue(shows(Color.RED));

		// Each pair is a stored value and the minutes it should give. "7" is outside the spinner's
		// range and gives the default of 10.
		final String[][] cases = { { "1", "15" }, { "2", "30" }, { "7", "10" } };
		for (String[] c : cases) {
			pref.edit().putString("interval", c[0]).commit();
			// Interval follows the commit without any engine call; making the engine visible again
			// then queues the new delay.
			assertEquals(Long.parseLong(c[1]) * 60000, service.Interval);
			engine.onVisibilityChanged(true);
			assertEquals(Long.parseLong(c[1]), queuedMinutes());
		}
		// Hiding the engine, losing the surface and destroying it must each leave no redraw
		// queued.
		engine.onVisibilityChanged(false);
		assertEquals(-1, queuedMinutes());
		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(null);
		assertEquals(-1, queuedMinutes());
		engine.onVisibilityChanged(true);
		engine.onDestroy();
		assertEquals(-1, queuedMinutes());
	}

	@Test
	public void showsTheOneJpgAmongOtherFiles() throws IOException {
		file("a.txt", Color.RED);
		file("b.png", Color.RED);
		file("c.gif", Color.RED);
		file("only.jpg", Color.BLUE);
		shown(service, screen);
		assertTrue(shows(Color.BLUE));
	}

	@Test
	public void showsDefaultImageWithoutAReadableJpg() throws IOException {
		// This is the fallback colour drawn when no decodable .jpg exists.
		final int image = Color.rgb(40, 90, 160);
		final LiveWallService.LiveEngine engine = shown(service, screen);
		assertTrue(shows(image));
		file("notes.txt", Color.RED);
		screen.eraseColor(Color.WHITE);
		engine.onVisibilityChanged(true);
		assertTrue(shows(image));
		// A .jpg that fails to decode must also lead to the fallback image.
		try (FileOutputStream out = new FileOutputStream(
				new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/broken.jpg"))) {
			out.write("not a photo".getBytes());
		}
		screen.eraseColor(Color.WHITE);
		engine.onVisibilityChanged(true);
		assertTrue(shows(image));
	}
}
