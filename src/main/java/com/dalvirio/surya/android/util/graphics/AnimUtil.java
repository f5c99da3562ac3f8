/*
 * Builds ready-to-start Android view animations (scale, translate, alpha and rotate) from a few
 * parameters. Each public factory fills in fixed defaults and hands off to a private builder. That
 * builder constructs the animation and sets duration, repeat, fill flags, optional listener and
 * start offset. It then calls setInterPolator to turn an INTERPOLATOR_ code into an interpolator
 * object. createPresetAnimation picks one of four fixed configurations by a PRESET_ code; no state
 * is shared between calls, and each call returns a new Animation that the caller starts on a view.
 */
package com.dalvirio.surya.android.util.graphics;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public final class AnimUtil {

	/**
	 * Values 0 to 7 each map to one platform interpolator class in setInterPolator; DEFAULT is -1,
	 * so it matches none of them and sets nothing.
	 */
	public static final int INTERPOLATOR_DEFAULT = -1; // default
	public static final int INTERPOLATOR_LINEAR = 0;
	public static final int INTERPOLATOR_ACCELERATE = 1;
	public static final int INTERPOLATOR_DECELERATE = 2;
	public static final int INTERPOLATOR_ACCELERATE_DECELERATE = 3;
	public static final int INTERPOLATOR_ANTICIPATE = 4;
	public static final int INTERPOLATOR_OVERSHOOT = 5;
	public static final int INTERPOLATOR_ANTICIPATE_OVERSHOOT = 6;
	public static final int INTERPOLATOR_BOUNCE = 7;
	
	/**
	 * Codes read only by createPresetAnimation; any other value makes it return null.
	 */
	public static final int PRESET_BUTTON = 0;
	public static final int PRESET_BLINK = 1;
	public static final int PRESET_FLIPHIDE = 2;
	public static final int PRESET_FLIPSHOW = 3;
	
	/**
	 * Returns a new animation each time, with animListener attached only when it is not null; an
	 * unrecognised presetEnum leaves presetAnimation null, and null is returned.
	 */
	public static Animation createPresetAnimation(int presetEnum, AnimationListener animListener) {
		Animation presetAnimation = null;
		switch(presetEnum) {
		// Repeat count 1 with repeat mode Animation.REVERSE plays the 1.0 to 1.2 grow and then runs
		// it backwards. One press takes 2 × 100 ms = 200 ms and ends at the original size.
		// Fill flags are off, so nothing is held afterwards.
		case PRESET_BUTTON:
			presetAnimation = createScaleAnimation(0, 100, 1, Animation.REVERSE, 1.0f , 1.2f , 1.0f , 1.2f , 0.5f , 0.5f , INTERPOLATOR_DEFAULT, false, false, false, animListener);
			break;
		// Repeat count Animation.INFINITE with mode Animation.RESTART fades in from 0 to 1 every
		// 500 ms and never stops on its own.
		case PRESET_BLINK:
			presetAnimation = createAlphaAnimation(0, 500, Animation.INFINITE, Animation.RESTART, 0.0f, 1.0f, INTERPOLATOR_DEFAULT, false, false, false, animListener);
			break;
		// Width shrinks from 1 to 0 while height only shrinks to 0.8, both around the view's
		// centre, over 500 ms. With all three fill flags true, the zero-width end state stays
		// applied after it finishes.
		case PRESET_FLIPHIDE:
			presetAnimation = createScaleAnimation(0, 500, 0, Animation.RESTART, 1.0f, 0.0f, 1.0f, 0.8f, 0.5f, 0.5f, INTERPOLATOR_DEFAULT, true, true, true, animListener);
			break;
		// The inverse of FLIPHIDE: width 0 to 1 and height 0.8 to 1. fillBefore with fillEnabled
		// applies the zero-width starting frame before the animation begins.
		case PRESET_FLIPSHOW:
			presetAnimation = createScaleAnimation(0, 500, 0, Animation.RESTART, 0.0f, 1.0f, 0.8f, 1.0f, 0.5f, 0.5f, INTERPOLATOR_DEFAULT, true, true, true, animListener);
		default:
			break;
		}
		
		return presetAnimation;
	}
	
	/**
	 * Uniform scale: X and Y both go from fromScale to toScale around the view's centre, once,
	 * with no delay and no listener. The fills keep the final scale after it ends, so 1.0 to 0.5
	 * leaves the view drawn at half size.
	 */
	public static ScaleAnimation createScaleAnimation(int duration, float fromScale, float toScale) {
		return createScaleAnimation(0, duration, 0, Animation.RESTART, fromScale, toScale, fromScale, toScale, 0.5f, 0.5f, INTERPOLATOR_DEFAULT, true, true, true, null);
	}
	

	public static ScaleAnimation createScaleAnimation(int duration, float fromScale, float toScale, int interPolator) {
		return createScaleAnimation(0, duration, 0, Animation.RESTART, fromScale, toScale, fromScale, toScale, 0.5f, 0.5f, interPolator, true, true, true, null);
	}
	
	/**
	 * Pivot values are fractions of the view's own size, so 0,0 scales toward the top-left corner
	 * and 1,1 toward the bottom-right.
	 */
	public static ScaleAnimation createScaleAnimation(int duration, float fromScale, float toScale, float pivotXValue, float pivotYValue, int interPolator) {
		return createScaleAnimation(0, duration, 0, Animation.RESTART, fromScale, toScale, fromScale, toScale, pivotXValue, pivotYValue, interPolator, true, true, true, null);
	}

	/**
	 * Shared builder for every scale factory and the three scale presets. setFillBefore only takes
	 * effect when fillEnabled is true, while fillAfter applies on its own. repeatMode matters only
	 * when repeatCount is not zero, and startOffset is 0 on every path here.
	 */
	private static ScaleAnimation createScaleAnimation(long startOffset, long duration, int repeatCount, int repeatMode, float fromX, float toX, float fromY, float toY, float pivotXValue, float pivotYValue, int interPolator, boolean fillAfter, boolean fillBefore, boolean fillEnabled, AnimationListener animListener) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, pivotXValue, Animation.RELATIVE_TO_SELF, pivotYValue);
		scaleAnimation.setDuration(duration);
		scaleAnimation.setRepeatCount(repeatCount);
		scaleAnimation.setRepeatMode(repeatMode);
		if (animListener != null) {
			scaleAnimation.setAnimationListener(animListener);
		}
		setInterPolator(scaleAnimation, interPolator);
		scaleAnimation.setFillAfter(fillAfter);
		scaleAnimation.setFillEnabled(fillEnabled);
		scaleAnimation.setFillBefore(fillBefore);
		
		scaleAnimation.setStartOffset(startOffset);
		return scaleAnimation;
	}
	
	/**
	 * Values are fractions of the view's own width and height. With a 200 px wide view, fromXValue
	 * 0 and toXValue 0.5 slides it 100 px right. It runs once with fills on, so the view stays
	 * drawn at the end position.
	 */
	public static TranslateAnimation createTranslateAnimation(int duration, float fromXValue, float toXValue, float fromYValue, float toYValue, int interPolator) {
		return createTranslateAnimation(0, duration, 0, Animation.RESTART, fromXValue, toXValue, fromYValue, toYValue, interPolator, true, true, true, null);
	}
	
	
	private static TranslateAnimation createTranslateAnimation(long startOffset, long duration, int repeatCount, int repeatMode, float fromXValue, float toXValue, float fromYValue, float toYValue, int interPolator, boolean fillAfter, boolean fillBefore, boolean fillEnabled, AnimationListener animListener) {
		TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, fromXValue, TranslateAnimation.RELATIVE_TO_SELF, toXValue, TranslateAnimation.RELATIVE_TO_SELF, fromYValue, TranslateAnimation.RELATIVE_TO_SELF, toYValue);
		translateAnimation.setDuration(duration);
		translateAnimation.setRepeatCount(repeatCount);
		translateAnimation.setRepeatMode(repeatMode);
		if (animListener != null) {
			translateAnimation.setAnimationListener(animListener);
		}
		setInterPolator(translateAnimation, interPolator);
		translateAnimation.setFillAfter(fillAfter);
		translateAnimation.setFillEnabled(fillEnabled);
		translateAnimation.setFillBefore(fillBefore);
		
		translateAnimation.setStartOffset(startOffset);
		
		return translateAnimation;
	}
	
	
	/**
	 * Fades once from fromAlpha to toAlpha, where 0 is transparent and 1 is opaque, and keeps the
	 * last alpha afterwards. No interpolator is set, so the platform's default one is used.
	 */
	public static AlphaAnimation createAlphaAnimation(long duration, float fromAlpha, float toAlpha) {
		return createAlphaAnimation(0, duration, 0, Animation.RESTART, fromAlpha, toAlpha, INTERPOLATOR_DEFAULT, true, true, true, null);
	}
	
	/**
	 * Only the BLINK preset reaches this builder with a listener; the public alpha factory always
	 * passes null.
	 */
	private static AlphaAnimation createAlphaAnimation(long startOffset, long duration, int repeatCount, int repeatMode, float fromAlpha, float toAlpha, int interPolator, boolean fillAfter, boolean fillBefore, boolean fillEnabled, AnimationListener animListener) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnimation.setDuration(duration);
		alphaAnimation.setFillAfter(fillAfter);
		alphaAnimation.setFillBefore(fillBefore);
		alphaAnimation.setFillEnabled(fillEnabled);
		setInterPolator(alphaAnimation, interPolator);
		if (animListener != null) {
			alphaAnimation.setAnimationListener(animListener);
		}
		alphaAnimation.setRepeatCount(repeatCount);
		alphaAnimation.setRepeatMode(repeatMode);
		
		alphaAnimation.setStartOffset(startOffset);
		
		return alphaAnimation;
	}
	

	
	/**
	 * Turns the view around its own centre, and positive degrees run clockwise, so 0 to 360 makes
	 * one full turn. No listener can be attached, because the builder has no listener parameter.
	 */
	public static RotateAnimation createRotateAnimation(long duration, float fromDegree , float toDegree) {
		return createRotateAnimation(0, duration, 0, Animation.RESTART, fromDegree , toDegree , INTERPOLATOR_DEFAULT, true, true, true);
	}
	
	private static RotateAnimation createRotateAnimation(long startOffset, long duration, int repeatCount, int repeatMode, float fromDegree, float toDegree, int interPolator, boolean fillAfter, boolean fillBefore, boolean fillEnabled) {
		RotateAnimation rotateAnimation = new RotateAnimation(fromDegree, toDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(duration);
		rotateAnimation.setFillAfter(fillAfter);
		rotateAnimation.setFillBefore(fillBefore);
		rotateAnimation.setFillEnabled(fillEnabled);
		setInterPolator(rotateAnimation, interPolator);
		rotateAnimation.setRepeatCount(repeatCount);
		rotateAnimation.setRepeatMode(repeatMode);
		
		rotateAnimation.setStartOffset(startOffset);
		
		return rotateAnimation;
	}
	
	/**
	 * Pivot values here are pixel offsets within the view rather than fractions. A pivot of 0,0
	 * rotates around the view's top-left corner whatever the view's size, and 50,50 rotates around
	 * the centre of a 100 px square view.
	 */
	public static RotateAnimation createAbsoluteRotateAnimation(long duration, float fromDegree , float toDegree , float pivotXValue, float pivotYValue) {
		return createAbsoluteRotateAnimation(0, duration, 0, Animation.RESTART, fromDegree , toDegree , pivotXValue, pivotYValue, INTERPOLATOR_DEFAULT, true, true, true);
	}
	
	private static RotateAnimation createAbsoluteRotateAnimation(long startOffset, long duration, int repeatCount, int repeatMode, float fromDegree, float toDegree, float pivotXValue, float pivotYValue, int interPolator, boolean fillAfter, boolean fillBefore, boolean fillEnabled) {
		RotateAnimation rotateAnimation = new RotateAnimation(fromDegree, toDegree, Animation.ABSOLUTE, pivotXValue, Animation.ABSOLUTE, pivotYValue);
		rotateAnimation.setDuration(duration);
		rotateAnimation.setFillAfter(fillAfter);
		rotateAnimation.setFillBefore(fillBefore);
		rotateAnimation.setFillEnabled(fillEnabled);
		setInterPolator(rotateAnimation, interPolator);
		rotateAnimation.setRepeatCount(repeatCount);
		rotateAnimation.setRepeatMode(repeatMode);
		
		rotateAnimation.setStartOffset(startOffset);
		
		return rotateAnimation;
	}
	
	
	/**
	 * Creates a new interpolator object on each call and sets it on animation. Any code without a
	 * matching case leaves the animation's interpolator untouched.
	 */
	private static void setInterPolator(Animation animation, int interPolator) {
		switch(interPolator) {
		case INTERPOLATOR_LINEAR:
			animation.setInterpolator(new LinearInterpolator());
			break;
		case INTERPOLATOR_ACCELERATE:
			animation.setInterpolator(new AccelerateInterpolator());
			break;
		case INTERPOLATOR_DECELERATE:
			animation.setInterpolator(new DecelerateInterpolator());
			break;
		case INTERPOLATOR_ACCELERATE_DECELERATE:
			animation.setInterpolator(new AccelerateDecelerateInterpolator());
			break;
		case INTERPOLATOR_ANTICIPATE:
			animation.setInterpolator(new AnticipateInterpolator());
			break;
		case INTERPOLATOR_OVERSHOOT:
			animation.setInterpolator(new OvershootInterpolator());
			break;
		case INTERPOLATOR_ANTICIPATE_OVERSHOOT:
			animation.setInterpolator(new AnticipateOvershootInterpolator());
			break;
		case INTERPOLATOR_BOUNCE:
			animation.setInterpolator(new BounceInterpolator());
		default:
		break;
		}
	}
}
