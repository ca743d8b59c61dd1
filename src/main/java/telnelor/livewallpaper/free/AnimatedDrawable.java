/*
 * Draws a wrapped drawable moved by an Android Animation. Each draw samples the animation at the
 * current animation clock, applies the resulting matrix to the canvas and then draws the delegate.
 * Nothing is drawn when the delegate is null.
 */
package telnelor.livewallpaper.free;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

public final class AnimatedDrawable extends DelegateDrawable
{	
	private Transformation transformation = new Transformation();
	private Animation animation;

	public AnimatedDrawable(Drawable delegate, Animation animation) {
		super(delegate);
		this.animation = animation;
	}

	@Override
	public final void draw(Canvas canvas) {
		Drawable delegate = getDelegate();
		if (delegate != null) {
			int saved = canvas.save();
			if (animation != null) {
				animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
				canvas.concat(transformation.getMatrix());
			}

			delegate.draw(canvas);

			// Restoring to the saved count undoes the concat, so the animation's matrix does not
			// carry into later drawing on the same canvas.
			canvas.restoreToCount(saved);
		}
	}
}
