/*
 * Builds Android view animations. The get methods each return a configured translate, scale or
 * alpha Animation with its duration and, for some, a decelerating interpolator, but they do not
 * start it. startComposeAnimation joins any number of such animations into one AnimationSet,
 * delays it, passes its callbacks on to an optional listener and starts it on a view. The class
 * keeps no state.
 */
package com.ar.beldelix;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 动画工具
 */
public class AnimationUtil {

	/**
	 * 开始动画集
	 * @param view 动画控件
	 * @param anims 动画 例如：new Animation[]{anim1,anim2};
	 * @param listener 动画事件
	 * @param startOffset Sets the start offset of this set, in milliseconds
	 */
	public static void startComposeAnimation(View view, Animation[] anims,
			final Animation.AnimationListener listener, int startOffset) {
		// Passing true makes the children share the set's interpolator, so the interpolators that
		// the get methods set on each child do not drive this set.
		AnimationSet set = new AnimationSet(true);
		// The whole set waits this long after startAnimation. For example, 300 starts it 300 ms
		// late.
		set.setStartOffset(startOffset);
		// anims must not be null. An empty array gives a set with no children.
		for (Animation anim : anims) {
			set.addAnimation(anim);
		}
		// The wrapper exists so that listener may be null. Each callback checks it before
		// forwarding.
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (listener != null) {
					listener.onAnimationStart(animation);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				if (listener != null) {
					listener.onAnimationRepeat(animation);
				}
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (listener != null) {
					listener.onAnimationEnd(animation);
				}
			}
		});
		// startAnimation replaces any animation already running on the view.
		view.startAnimation(set);
	}

	/**
	 * 移动动画
	 * 
	 * @param durationMillis 动画时长
	 * @param fromXValue form 开始
	 * @param toXValue to 结束
	 * @return
	 */
	public static Animation getTranslateAnimation(int durationMillis,
			float fromXValue, float toXValue, float fromYValue, float toYValue) {
		// These values are plain pixel offsets from the view's current position.
		Animation myAnimation_Translate = new TranslateAnimation(fromXValue,
				toXValue, fromYValue, toYValue);
		myAnimation_Translate.setDuration(durationMillis);
		// The motion starts fast and slows toward its end.
		myAnimation_Translate.setInterpolator(new DecelerateInterpolator());
		return myAnimation_Translate;
	}
	
	/**
	 * Values are fractions of the view's own size, so an X value of 1.0 means one full width. No
	 * interpolator is set here, so the Animation default is used.
	 */
	public static Animation getTranslateAnimationToSelf(int durationMillis,
			float fromXValue, float toXValue, float fromYValue, float toYValue) {
		Animation myAnimation_Translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, fromXValue,
				Animation.RELATIVE_TO_SELF, toXValue,
				Animation.RELATIVE_TO_SELF, fromYValue,
				Animation.RELATIVE_TO_SELF, toYValue);
		myAnimation_Translate.setDuration(durationMillis);
		return myAnimation_Translate;
	}
	
	/**
	 * Values are fractions of the parent's size. For example, fromY 1.0 and toY 0 slides the view
	 * in from one parent height below.
	 */
	public static Animation getTranslateAnimationToParent(int durationMillis,
			float fromXValue, float toXValue, float fromYValue, float toYValue) {
		Animation myAnimation_Translate = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, fromXValue,
				Animation.RELATIVE_TO_PARENT, toXValue,
				Animation.RELATIVE_TO_PARENT, fromYValue,
				Animation.RELATIVE_TO_PARENT, toYValue);
		myAnimation_Translate.setDuration(durationMillis);
		// A factor of 0.5 eases out more gently than the default factor of 1.0.
		myAnimation_Translate.setInterpolator(new DecelerateInterpolator(.5F));
		return myAnimation_Translate;
	}

	/**
	 * 缩放动画
	 * 
	 * @param durationMillis
	 *            毫秒
	 */
	public static Animation getScaleAnimation(int durationMillis, float scale) {
		// Scales both axes from full size to scale around the view's center (0.5, 0.5 of its own
		// size). For example, 1.2 grows the view by 20% about its middle.
		Animation myAnimation_Scale = new ScaleAnimation(1.0f, scale, 1.0f,
				scale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);// 大小变化提示
		myAnimation_Scale.setDuration(durationMillis);
		myAnimation_Scale.setInterpolator(new DecelerateInterpolator());
		return myAnimation_Scale;
	}

	/**
	 * 缩放动画
	 * 
	 * @param durationMillis
	 *            毫秒
	 */
	public static Animation getScaleAnimation(int durationMillis,
			float fromScale, float toScale) {
		// Both axes use the same factor, and the pivot is fixed at the view's center.
		Animation myAnimation_Scale = new ScaleAnimation(fromScale, toScale,
				fromScale, toScale, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);// 大小变化提示
		myAnimation_Scale.setDuration(durationMillis);
		myAnimation_Scale.setInterpolator(new DecelerateInterpolator());
		return myAnimation_Scale;
	}

	/**
	 * 缩放动画
	 * 
	 * @param durationMillis
	 *            毫秒
	 */
	public static Animation getScaleAnimation(int durationMillis,
			float fromScale, float toScale, float pivotX, float pivotY) {
		// The pivot is given in fractions of the view's own size.
		Animation myAnimation_Scale = new ScaleAnimation(fromScale, toScale,
				fromScale, toScale, Animation.RELATIVE_TO_SELF, pivotX,
				Animation.RELATIVE_TO_SELF, pivotY);// 大小变化提示
		myAnimation_Scale.setDuration(durationMillis);
		myAnimation_Scale.setInterpolator(new DecelerateInterpolator());
		return myAnimation_Scale;
	}

	/**
	 * 透明度
	 * 
	 * @param durationMillis
	 * @param fromAlpha
	 * @param toAlpha
	 * @return
	 */
	public static Animation getAlphaAnimation(int durationMillis,
			float fromAlpha, float toAlpha) {
		// Alpha runs from 0 (transparent) to 1 (opaque). No interpolator is set, so the default
		// applies.
		AlphaAnimation myAnimation_Alpha = new AlphaAnimation(fromAlpha,
				toAlpha);// 淡入淡出
		myAnimation_Alpha.setDuration(durationMillis);
		// The animation is returned unstarted. The caller starts it or adds it to a set.
		return myAnimation_Alpha;
	}
}
