/*
 * Stand-in for the system's side of a wallpaper engine, which Robolectric has no window for. It
 * answers isPreview() with what the host set and is itself the surface holder: setFixedSize gives
 * the surface a bitmap, lockCanvas draws on it (null without one, as for a surface that is not
 * valid) and unlockCanvasAndPost counts posted frames.
 */
package telnelor.livewallpaper.free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowEngine implements SurfaceHolder {
	public boolean preview;
	public Bitmap bitmap;
	public int frames;

	@Implementation
	protected boolean isPreview() {
		return preview;
	}

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		return this;
	}

	public void setFixedSize(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public Canvas lockCanvas() {
		return bitmap == null ? null : new Canvas(bitmap);
	}

	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	/**
	 * This only counts, where a real holder also puts the frame on screen.
	 */
	public void unlockCanvasAndPost(Canvas canvas) {
		frames++;
	}

	public Rect getSurfaceFrame() {
		return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	/**
	 * Callbacks are dropped here, where a real holder calls them as the surface changes.
	 */
	public void addCallback(Callback callback) {}
	public void removeCallback(Callback callback) {}
	public boolean isCreating() { return false; }
	public void setType(int type) {}
	public void setSizeFromLayout() {}
	public void setFormat(int format) {}
	public void setKeepScreenOn(boolean screenOn) {}
	public Surface getSurface() { return null; }
}
