/*
 * Android calls onCreateEngine once for each wallpaper instance, on the home screen or in a
 * preview, and each engine gets this service and its resources.
 */
package telnelor.livewallpaper.free;

import android.service.wallpaper.WallpaperService;

/**
 * Creates the wallpaper engines. isPreview and keepDrawing are shared by every engine it creates.
 */
public class RootWallpaperService extends WallpaperService
{
	// Read at Calendar.MONTH (0 to 11) and Calendar.DAY_OF_WEEK (1 to 7), so the date line reads
	// like "Dec.16 (Wed)".
	static final String[] monthLabels = { "Jan.", "Feb.", "Mar.", "Apr.", "May.", "Jun.", "Jul.", "Aug.", "Sep.", "Oct.", "Nov.", "Dec." };
	static final String[] dayOfWeekLabels = { "", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
	boolean isPreview;
	/**
	 * Stays true after a preview engine's onDestroy, as WallpaperEngineTest checks, so the other
	 * engines keep drawing.
	 */
	boolean keepDrawing;

	public Engine onCreateEngine()
	{
		return new WallpaperEngine(this, getResources());
	}
}
