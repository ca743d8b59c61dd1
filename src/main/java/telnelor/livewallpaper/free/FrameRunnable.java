/*
 * Frame task that redraws only while the service's keepDrawing or isPreview flag is set; otherwise
 * the repost chain stops.
 */
package telnelor.livewallpaper.free;

final class FrameRunnable
	implements Runnable
{
	final WallpaperEngine engine;

	FrameRunnable(WallpaperEngine engine) {
		this.engine = engine;
	}

	public final void run()
	{
		if (engine.service.keepDrawing)
			engine.drawFrame();
		else if (engine.service.isPreview)
			engine.drawFrame();
	}
}
