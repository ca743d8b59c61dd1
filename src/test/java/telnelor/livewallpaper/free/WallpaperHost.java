/*
 * Brings up an engine as Android would. The service creates the engine, its shadow gets the
 * preview flag and a bitmap, and then onCreate, onSurfaceCreated and onSurfaceChanged follow in
 * that order. Time passes only when run idles the main looper, where the engine's delayed frame
 * posts wait.
 */
package telnelor.livewallpaper.free;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/**
 * Starts the wallpaper as Android would, with Robolectric as its host:
 * mvn -B test -Dtest=WallpaperHost [-Dwidth=800 -Dheight=480]. It prints the frames posted in
 * about a second, writes the last one to target/wallpaper.png and prints the intent that
 * OpenActivity starts. The tests set up their engines through it too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHost {

	/** Creates an engine of the service and takes it through creation and a surface change. */
	static WallpaperEngine start(RootWallpaperService service, boolean preview, int width, int height) {
		WallpaperEngine engine = (WallpaperEngine) service.onCreateEngine();
		// The shadow itself is the surface holder passed to each callback.
		ShadowEngine surface = surface(engine);
		// Preview and size are set first because onSurfaceChanged already draws, and lockCanvas
		// gives null until setFixedSize has made a bitmap.
		surface.preview = preview;
		surface.setFixedSize(width, height);
		engine.onCreate(surface);
		engine.onSurfaceCreated(surface);
		engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, width, height);
		return engine;
	}

	static ShadowEngine surface(WallpaperEngine engine) {
		// This is the Robolectric shadow attached to the engine's WallpaperService.Engine part.
		return Shadow.extract(engine);
	}

	/** Runs the main looper, and so the frame chain, for that many milliseconds. */
	static void run(long millis) {
		// Idling runs every post that falls due in that span, so 100 ms covers 5 frames at 20 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void host() throws Exception {
		RootWallpaperService service = Robolectric.setupService(RootWallpaperService.class);
		// The size comes from the width and height system properties, 480 × 800 by default.
		WallpaperEngine engine = start(service, false, Integer.getInteger("width", 480), Integer.getInteger("height", 800));
		engine.onVisibilityChanged(true);
		// An xOffset of 0.5 with a step of 0.25 is the middle of five home screens.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, 0, 0);
		run(1000);
		ShadowEngine surface = surface(engine);
		System.out.println("Frames posted: " + surface.frames);
		try (OutputStream out = new FileOutputStream("target/wallpaper.png")) {
			surface.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Last frame: target/wallpaper.png");
		OpenActivity activity = Robolectric.setupActivity(OpenActivity.class);
		System.out.println("OpenActivity started: " + shadowOf(activity).getNextStartedActivityForResult().intent);
	}
}
