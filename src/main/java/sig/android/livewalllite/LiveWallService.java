/*
 * Runs a live wallpaper that, on each redraw, picks a random JPEG from the device's camera
 * folders, turns it a quarter turn, scales it to fit the screen and paints it over a black
 * background. A redraw happens when the surface changes size or becomes visible. Each redraw then
 * schedules the next through the service's handler, at an interval read from the "siglive"
 * preferences that the settings screen writes. drawFrame is the one path that both draws and
 * reschedules. Hiding or destroying the surface cancels the pending redraw.
 */
package sig.android.livewalllite;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Random;

public class LiveWallService extends WallpaperService {

	// Redraw interval in milliseconds
	long Interval;

	/**
	 * Carries the delayed redraws; because drawFrame removes drawRunnable before posting it, at
	 * most one redraw per engine is queued.
	 */
	private final Handler mHandler = new Handler();

	public Engine onCreateEngine() {
		return new LiveEngine();
	}

	public class LiveEngine extends Engine implements
			SharedPreferences.OnSharedPreferenceChangeListener {
		private int width;
		private int height;
		/**
		 * x and y stay 0, so both bitmaps are drawn at the top-left corner of the canvas.
		 */
		private int x = 0;
		private int y = 0;
		private boolean flag = false;
		private Bitmap image;
		private Bitmap back;
		private boolean visible;
		/**
		 * drawFrame posts this with a delay, so each run draws a frame and schedules the following
		 * one.
		 */
		private final Runnable drawRunnable = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		public LiveEngine() {

			// Black background painted under every picture, so screen areas the scaled picture
			// does not cover are filled by it.
			back = BitmapFactory.decodeResource(getResources(), R.drawable.black);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Listening to the same file the settings screen writes lets a new interval take
			// effect; drawFrame also re-reads it before each scheduling.
			getSharedPreferences("siglive", MODE_PRIVATE)
					.registerOnSharedPreferenceChangeListener(this);
			getInterval();
		}

		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			getInterval();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			LiveWallService.this.mHandler.removeCallbacks(drawRunnable);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				// Draws at once on becoming visible, and because visible is already true,
				// drawFrame then schedules the later redraws.
				drawFrame();
			} else {
				LiveWallService.this.mHandler.removeCallbacks(drawRunnable);
			}
		}

		private void getInterval() {
			// The stored value is the spinner position as a string; for example "1" becomes 900000
			// ms, which is 15 minutes, and a non-numeric value makes parseInt throw
			// NumberFormatException.
			int select = Integer.parseInt(getSharedPreferences("siglive",
					MODE_PRIVATE).getString("interval", "0"));
			switch (select) {
			case 0:
				LiveWallService.this.Interval = 600000;
				break;
			case 1:
				LiveWallService.this.Interval = 900000;
				break;
			case 2:
				LiveWallService.this.Interval = 1800000;
				break;
			// Any position other than 0, 1 or 2 falls back to the 10-minute value.
			default:
				LiveWallService.this.Interval = 600000;
				break;
			}

		}

		@Override
		public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
			super.onSurfaceCreated(surfaceHolder);

		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.width = width;
			this.height = height;
			drawFrame();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Clearing visible stops drawFrame from rescheduling itself if it runs after the
			// surface is gone.
			this.visible = false;
			LiveWallService.this.mHandler.removeCallbacks(drawRunnable);
		}

		private void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				// lockCanvas may return null; then nothing is drawn, but the redraw is still
				// rescheduled below.
				c = holder.lockCanvas();
				if (c != null) {
					this.image = drawData();
					// Background first and picture second, so the picture sits on top.
					c.drawBitmap(back, x, y, null);
					c.drawBitmap(this.image, x, y, null);

				}
			} finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
			// Removing any queued run first keeps a single pending redraw when drawFrame is
			// reached from both a surface change and the timer.
			LiveWallService.this.mHandler.removeCallbacks(drawRunnable);
			if (this.visible) {
				getInterval();
				LiveWallService.this.mHandler.postDelayed(drawRunnable,
						LiveWallService.this.Interval);
			}
		}

		public Bitmap resizeBitmapToDisplaySize(Bitmap src) {
			Bitmap dst;
			final int bmWidth = src.getWidth();
			final int bmHeight = src.getHeight();

			try {
				final Matrix mat = new Matrix();

				// 画面サイズを取得

				DisplayMetrics metrics = new DisplayMetrics();
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(metrics);
				final float displayWidth = metrics.widthPixels;
				final float displayHeight = metrics.heightPixels;

				// 画像サイズの変換比率(scale)を算出
				final float scaleWidth = displayWidth / bmWidth;
				final float scaleHeight = displayHeight / bmHeight;
				// Uses the smaller ratio so the whole picture fits with its aspect kept: a
				// 3000×4000 bitmap on a 1080×1920 display gives 0.36 and 0.48, so 0.36 is applied
				// and the result is 1080×1440.
				if (scaleWidth > scaleHeight) {
					mat.postScale(scaleHeight, scaleHeight);
				} else {
					mat.postScale(scaleWidth, scaleWidth);
				}
				dst = Bitmap.createBitmap(src, 0, 0, bmWidth, bmHeight, mat,
						true);
			} catch (Exception e) {
				// Any failure while measuring the display or scaling yields the default drawable
				// instead of the scaled picture.
				dst = BitmapFactory.decodeResource(getResources(),
						R.drawable.image);
			}

			return dst;
		}

		/**
		 * Picks a random file from the two camera folders. Only names ending in jpg or JPG are
		 * listed; with none, or a file that does not decode, the default image is shown.
		 */
		Bitmap drawData() {

			final String Folder = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
			final String Folder2 = Environment.getExternalStorageDirectory() + "/DCIM/100ANDRO/";
			final FilenameFilter jpg = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith("jpg") || name.endsWith("JPG");
				}
			};
			final String[] fileNames1 = new File(Folder).list(jpg);
			final String[] fileNames2 = new File(Folder2).list(jpg);
			String subFile;
			final ArrayList<String> subFileName = new ArrayList<String>();
			Bitmap ret;
			try {
				// For a missing folder, list(jpg) returns null, and the exception is caught, so that
				// folder adds no names.
				for (int i = 0; i < fileNames1.length; i++) {

					subFileName.add(Folder + fileNames1[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				for (int i = 0; i < fileNames2.length; i++) {

					subFileName.add(Folder2 + fileNames2[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			final int size = subFileName.size();
			if (size == 0) {
				return BitmapFactory.decodeResource(getResources(), R.drawable.image);
			}
			final Random rnd = new Random();
			// nextInt(size) gives an index from 0 to size−1, and size is at least 1 here because
			// the empty case has already returned.
			final int index = rnd.nextInt(size);
			subFile = subFileName.get(index);
			if (subFile.endsWith("jpg") || subFile.endsWith("JPG")) {
				final BitmapFactory.Options bmOp = new BitmapFactory.Options();
				Bitmap bmp = BitmapFactory.decodeFile(subFile, bmOp);
				if (bmp == null) {
					return BitmapFactory.decodeResource(getResources(), R.drawable.image);
				}
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				Matrix matrix = new Matrix();
				// Turns the picture a quarter turn clockwise before scaling, so a 4000×3000 file
				// becomes 3000×4000.
				matrix.postRotate(90);
				bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix,
						true);
				ret = resizeBitmapToDisplaySize(bmp);
			} else {
				ret = drawData();
			}
			if (ret == null) {
				ret = drawData();
			}
			return ret;
		}
	}
}
