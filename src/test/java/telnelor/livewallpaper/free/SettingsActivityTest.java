/*
 * Checks that choosing theme 2 in SettingsActivity changes what an already running engine draws,
 * with nothing between the two but the shared preference file.
 */
package telnelor.livewallpaper.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.ListPreference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {

	@Test
	public void themeTwoLeavesTheMovingLayersOverBlack() {
		RootWallpaperService service = Robolectric.setupService(RootWallpaperService.class);
		WallpaperEngine engine = WallpaperHost.start(service, false, 480, 800);
		Bitmap frame = WallpaperHost.surface(engine).bitmap;
		// More than half of 480 × 800, that is 192,000 pixels, starts as the placeholder
		// background.
		assertTrue(WallpaperEngineTest.count(frame, WallpaperEngineTest.BACK) > 480 * 800 / 2);

		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		ListPreference theme = (ListPreference) settings.findPreference(settings.getString(R.string.preference_key));
		theme.setValue("2");
		// Becoming visible draws a frame at once, so the new theme shows without running the
		// looper.
		engine.onVisibilityChanged(true);
		assertEquals(0, WallpaperEngineTest.count(frame, WallpaperEngineTest.BACK));
		// Black now fills what the background filled before.
		assertTrue(WallpaperEngineTest.count(frame, Color.BLACK) > 480 * 800 / 2);
	}
}
