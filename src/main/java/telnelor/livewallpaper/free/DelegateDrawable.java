/*
 * Forwards drawing, sizing and paint settings to a wrapped Drawable, and does nothing when that
 * drawable is null. With no delegate, the intrinsic sizes report -1, meaning no intrinsic size,
 * and opacity reports transparent. Subclasses such as AnimatedDrawable reach the wrapped drawable
 * through getDelegate.
 */
package telnelor.livewallpaper.free;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class DelegateDrawable
	extends Drawable
{
	private Drawable delegate;

	public DelegateDrawable(Drawable delegate) {
		this.delegate = delegate;
	}

	public final Drawable getDelegate() {
		return delegate;
	}

	/**
	 * Draws at whatever bounds the delegate already has, because bounds set on this wrapper are
	 * not passed on.
	 */
	public void draw(Canvas canvas) {
		if(delegate != null) {
			delegate.draw(canvas);
		}
	}

	public int getIntrinsicHeight(){
		return delegate == null ? -1 : delegate.getIntrinsicHeight();
	}

	public int getIntrinsicWidth() {
		return delegate == null ? -1 : delegate.getIntrinsicWidth();
	}
	
	public int getOpacity()
	{
		return delegate == null ? PixelFormat.TRANSPARENT : delegate.getOpacity();
	}
  	
	public void setAlpha(int alpha)
	{
	    if (delegate != null)
	      delegate.setAlpha(alpha);
	}
  	
	public void setColorFilter(ColorFilter cf)
	{
		if (delegate != null) {
			delegate.setColorFilter(cf);
		}
	}

	public void setDither(boolean dither)
	{
		if (delegate != null) {
			delegate.setDither(dither);
		}
	}

	public void setFilterBitmap(boolean filter)
	{
		if (delegate != null) {
			delegate.setFilterBitmap(filter);
		}
	}
}
