/*
 * Runs a scripted session of the game, one step at a time, with a screenshot after each step. The
 * activity is built, and its surface callbacks are called as a device calls them. Then run draws
 * frames onto a bitmap the size of the Graphics screen and moves the looper clock on with the wall
 * clock. After every step the game runs one second more and shot writes that frame, with the ad
 * view and any showing dialog drawn over it. The security manager turns System.exit into an
 * exception, which ends the script.
 */
package hll.luoyi.game.duiduip;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.game.tool.Graphics;

import hll.luoyi.duidui.wq.R;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the game with Robolectric as its host: a 480x854 screen, a surface that is created as a
 * device creates it, and the device's part of showing frames. Plays the steps of -Dtaps= (x,y;
 * wait:ms; back; ok; cancel) and writes the screen to target/play/NN.png after each step.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h854dp")
public class Play {

	MyActivity activity;
	Bitmap screen;
	Canvas canvas;
	/**
	 * The wall-clock time up to which the looper clock has been advanced.
	 */
	long wall;

	@Test
	public void play() throws Exception {
		// Every media source reports 3000 ms, so the music player can prepare.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		activity = Robolectric.buildActivity(MyActivity.class).setup().get();
		wall = System.currentTimeMillis();
		SurfaceHolder holder = activity.view.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(activity.view).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(holder);
		screen = Bitmap.createBitmap(Graphics.screenWidth, Graphics.screenHeight, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(screen);
		new File("target/play").mkdirs();
		// One second of play before the first screenshot, 00.png.
		run(1000);
		shot(0);
		// the dialog's ok ends the app with System.exit: the launcher stops there instead
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("the game exited");
			}
		});
		// With no taps, the single empty step only runs and takes one more shot.
		String[] steps = System.getProperty("taps", "").split(";");
		for (int n = 0; n < steps.length; n++) {
			String step = steps[n].trim();
			if (step.startsWith("wait:")) {
				// "wait:500", for example, runs 500 ms more before the usual second.
				run(Integer.parseInt(step.substring(5)));
			} else if (step.equals("back")) {
				activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else if (step.equals("ok") || step.equals("cancel")) {
				AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
				dialog.getButton(step.equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
			} else if (step.length() > 0) {
				// A step "x,y" presses, runs 100 ms and releases at that point.
				String[] xy = step.split(",");
				touch(MotionEvent.ACTION_DOWN, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
				run(100);
				touch(MotionEvent.ACTION_UP, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			}
			try {
				// An exit from the dialog's ok surfaces while the looper runs. The loop stops
				// there without taking a shot for that step.
				run(1000);
			} catch (SecurityException e) {
				System.out.println(e.getMessage());
				break;
			}
			shot(n + 1);
		}
		System.setSecurityManager(null);
		activity.view.stopRendering();
	}

	void touch(int action, float x, float y) {
		// Event times come from the looper clock that run keeps moving.
		long now = SystemClock.uptimeMillis();
		activity.view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Lets the game run on for ms of the wall clock, a frame shown each loop, and the device's clock
	 * moved on by the wall-clock time since the last loop, so both of the game's clocks keep to it.
	 */
	void run(int ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		// The do-while draws at least one frame, even for 0 ms.
		do {
			Thread.sleep(20);
			long now = System.currentTimeMillis();
			// Each 20 ms sleep moves the looper clock on by the real time that passed, so timers
			// and SystemClock keep pace with the wall clock.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - wall));
			wall = now;
			// Draws while holding the holder's monitor, so the frame does not overlap code that
			// locks the same holder.
			synchronized (activity.view.getHolder()) {
				Graphics.canvas = canvas;
				activity.view.draw(canvas);
			}
		} while (System.currentTimeMillis() < end);
	}

	void shot(int n) throws Exception {
		// Overlays go on a copy, so the game's screen bitmap stays as it was drawn.
		Bitmap copy = screen.copy(Bitmap.Config.ARGB_8888, true);
		Canvas over = new Canvas(copy);
		View ad = activity.findViewById(R.id.adview);
		over.translate(ad.getLeft(), ad.getTop());
		ad.draw(over);
		// a device shows the dialog's window over the game, centred on the screen
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			// Undoes the ad's offset, then centres the window. A 400-pixel window on the 480-pixel
			// screen starts at x 40.
			over.translate(-ad.getLeft(), -ad.getTop());
			over.translate((copy.getWidth() - window.getWidth()) / 2, (copy.getHeight() - window.getHeight()) / 2);
			window.draw(over);
		}
		// The %02d pattern names the shots 00.png, 01.png and so on, so they sort in step order.
		try (FileOutputStream out = new FileOutputStream(String.format("target/play/%02d.png", n))) {
			copy.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
