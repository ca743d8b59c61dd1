/*
 * Runs WallpaperEngine through WallpaperHost and reads its frames from the shadow's bitmap. The
 * drawables are flat placeholder colours, so the pixel count or edge column of one colour shows
 * whether a layer is drawn and where. Time moves only when WallpaperHost.run idles the main
 * looper, where the engine's frame posts wait.
 */
package telnelor.livewallpaper.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperEngineTest {
	// The placeholder colours of back, houseki, coin2, hikari1 and hikari2.
	static final int BACK = Color.rgb(30, 70, 130), JEWEL = Color.rgb(220, 40, 140), COIN2 = Color.rgb(200, 120, 40);
	static final int HIKARI1 = Color.rgb(120, 230, 230), HIKARI2 = Color.rgb(160, 240, 160);

	/**
	 * JUnit makes a new instance for each test, so each test gets its own service.
	 */
	private final RootWallpaperService service = Robolectric.setupService(RootWallpaperService.class);

	/**
	 * Only exact ARGB matches count, so blended pixels at a layer's edges are left out.
	 */
	static int count(Bitmap frame, int color) {
		int n = 0;
		for (int y = 0; y < frame.getHeight(); y++)
			for (int x = 0; x < frame.getWidth(); x++)
				if (frame.getPixel(x, y) == color)
					n++;
		return n;
	}

	/** The smallest x, or with last the largest, at which the frame shows that colour. */
	static int edge(Bitmap frame, int color, boolean last) {
		// Stays -1 if the colour is absent. With last, each column that has a hit is kept and the
		// break skips to the next column, so the rightmost one remains.
		int edge = -1;
		for (int x = 0; x < frame.getWidth(); x++)
			for (int y = 0; y < frame.getHeight(); y++)
				if (frame.getPixel(x, y) == color) {
					if (!last)
						return x;
					edge = x;
					break;
				}
		return edge;
	}

	@Test
	public void drawsTheSceneEvery20MillisWhileVisible() {
		WallpaperEngine engine = WallpaperHost.start(service, false, 480, 800);
		ShadowEngine surface = WallpaperHost.surface(engine);
		// The draw in onSurfaceChanged during start is the only frame so far.
		assertEquals(1, surface.frames);
		assertTrue(count(surface.bitmap, BACK) > 480 * 800 / 2);
		// The light alternates between hikari1 and hikari2.
		boolean first = count(surface.bitmap, HIKARI1) > 0;
		assertEquals(first, count(surface.bitmap, HIKARI2) == 0);
		engine.onVisibilityChanged(true);
		assertEquals(!first, count(surface.bitmap, HIKARI1) > 0);

		engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
		WallpaperHost.run(100);
		// Becoming visible and the first offsets each draw at once, which makes 3, and then the
		// chain adds 100 / 20 = 5.
		assertEquals(3 + 5, surface.frames);
		engine.onVisibilityChanged(false);
		WallpaperHost.run(100);
		assertEquals(8, surface.frames);
		engine.onVisibilityChanged(true);
		engine.onSurfaceDestroyed(surface);
		WallpaperHost.run(100);
		// Showing the engine again draws frame 9, and then the destroyed surface stops the chain.
		assertEquals(9, surface.frames);
		// While the surface is not valid nothing is drawn, and the chain goes on until it is again.
		Bitmap valid = surface.bitmap;
		surface.bitmap = null;
		engine.onVisibilityChanged(true);
		WallpaperHost.run(100);
		assertEquals(9, surface.frames);
		surface.bitmap = valid;
		WallpaperHost.run(100);
		assertEquals(9 + 5, surface.frames);
	}

	@Test
	public void nonPreviewWaitsForOffsetsAndPreviewDrawsOn() {
		WallpaperEngine home = WallpaperHost.start(service, false, 480, 800);
		ShadowEngine homeSurface = WallpaperHost.surface(home);
		home.onVisibilityChanged(true);
		WallpaperHost.run(100);
		// A home-screen engine draws once on becoming visible but starts no chain before offsets
		// arrive.
		assertEquals(2, homeSurface.frames);
		home.onOffsetsChanged(0, 0, 0, 0, 0, 0);
		WallpaperHost.run(100);
		assertEquals(3 + 5, homeSurface.frames);

		WallpaperEngine preview = WallpaperHost.start(service, true, 480, 800);
		ShadowEngine previewSurface = WallpaperHost.surface(preview);
		preview.onVisibilityChanged(true);
		WallpaperHost.run(100);
		// A preview chains at once: 1 frame from start, 1 on becoming visible and 5 in 100 ms.
		assertEquals(2 + 5, previewSurface.frames);
		// Destroying the preview lets the other engines keep drawing.
		preview.onDestroy();
		// keepDrawing on the shared service stays true, so the home engine goes on posting while
		// the preview stays at 7.
		assertTrue(service.keepDrawing);
		WallpaperHost.run(100);
		assertEquals(7, previewSurface.frames);
		assertEquals(8 + 10, homeSurface.frames);
	}

	@Test
	public void scrollMovesEachLayerAtItsOwnRate() {
		WallpaperEngine engine = WallpaperHost.start(service, false, 480, 800);
		Bitmap frame = WallpaperHost.surface(engine).bitmap;
		int jewel = edge(frame, JEWEL, false), coin = edge(frame, COIN2, false);
		engine.onVisibilityChanged(true);
		engine.onOffsetsChanged(0, 0, 0, 0, -100, 0);
		// This gives the layers 50 frames at 20 ms to follow the new offset.
		WallpaperHost.run(1000);
		// The jewel follows the offset at rate 1, the lower coin at 1.5.
		int jewelShift = edge(frame, JEWEL, false) - jewel, coinShift = edge(frame, COIN2, false) - coin;
		// The jewel moves about -100 and the coin about 1.5 × -100 = -150, within a few pixels
		// either way.
		assertTrue("jewel moved " + jewelShift, jewelShift <= -98 && jewelShift >= -101);
		assertTrue("coin moved " + coinShift, coinShift <= -147 && coinShift >= -151);
	}

	@Test
	public void landscapeScalesFromTheShorterSideAsPortraitDoes() {
		Bitmap portrait = WallpaperHost.surface(WallpaperHost.start(service, false, 480, 800)).bitmap;
		Bitmap landscape = WallpaperHost.surface(WallpaperHost.start(service, false, 800, 480)).bitmap;
		// The 480-wide background at 1.6 times the shorter side over 480.
		assertEquals(767, edge(landscape, BACK, true));
		// The jewel covers the same columns in both orientations, so its scale does not come from
		// the longer side.
		assertEquals(edge(portrait, JEWEL, false), edge(landscape, JEWEL, false));
		assertEquals(edge(portrait, JEWEL, true), edge(landscape, JEWEL, true));
	}

	private static void tap(WallpaperEngine engine, long time) {
		engine.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
		engine.onTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** White trial text in the band above the clock, which the scene leaves background. */
	private static int trialText(Bitmap frame) {
		return count(Bitmap.createBitmap(frame, 0, 100, 300, 70), Color.WHITE);
	}

	@Test
	public void trialEndCoversEveryFrameAndDoubleTapOpensTheStore() {
		// Backdating this file's modification time by 3 days ends the trial, and finally restores
		// the time whatever the assertions do.
		File apk = new File(service.getApplicationInfo().publicSourceDir);
		long installed = apk.lastModified();
		WallpaperEngine engine = WallpaperHost.start(service, false, 480, 800);
		Bitmap frame = WallpaperHost.surface(engine).bitmap;
		assertTrue(count(frame, BACK) > 480 * 800 / 2);
		assertEquals(0, trialText(frame));
		try {
			assertTrue(apk.setLastModified(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
			engine.onVisibilityChanged(true);
			// The overlay replaces every background pixel on the very next frame.
			assertEquals(0, count(frame, BACK));
			assertTrue(trialText(frame) > 0);
			engine.onOffsetsChanged(0, 0, 0, 0, 0, 0);
			WallpaperHost.run(100);
			assertEquals(0, count(frame, BACK));
			assertTrue(trialText(frame) > 0);
		} finally {
			apk.setLastModified(installed);
		}

		long time = SystemClock.uptimeMillis();
		tap(engine, time);
		// Two taps 150 ms apart make a double tap.
		tap(engine, time + 150);
		Intent store = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=telnelor.livewallpaper", store.getDataString());
		// The intent is started from the service, not from an activity, which Android allows only
		// with FLAG_ACTIVITY_NEW_TASK.
		assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
