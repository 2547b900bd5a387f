/*
 * Wraps another Drawable. draw applies the animation's transformation for the current animation
 * time and then draws the wrapped drawable. Alpha, color filter and opacity are all passed through
 * to the wrapped drawable.
 */
package com.evleria.navi;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/**
 * 按动画的当前变换绘制另一个图片（启动画面的滑动标志）
 */
public class AnimateDrawable extends Drawable {
	private Drawable mProxy;
	private Animation mAnimation;
	private Transformation mTransformation = new Transformation();

	public AnimateDrawable(Drawable target, Animation animation) {
		mProxy = target;
		mAnimation = animation;
	}

	@Override
	public void draw(Canvas canvas) {
		// Saving here and restoring to that count undoes the concatenated matrix, so later drawing
		// on the canvas is not transformed.
		int sc = canvas.save();
		// With no animation, the target is drawn without any transformation.
		if (mAnimation != null) {
			mAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation);
			canvas.concat(mTransformation.getMatrix());
		}
		mProxy.draw(canvas);
		canvas.restoreToCount(sc);
	}

	@Override
	public void setAlpha(int alpha) {
		mProxy.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mProxy.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return mProxy.getOpacity();
	}
}
