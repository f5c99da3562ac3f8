/*
 * A custom View that follows the face at a given index in a list of OpenCV rectangles, moving and
 * scaling itself over it with short chained animations, and that shows a random score digit by
 * digit when the target is tapped. setFaces drives the state. On first detection it plays a sound,
 * shows the view, starts the background AnimationDrawable, picks a score and starts an animation
 * loop that reads mAnimInfoNow on every cycle. After six misses in a row it plays a lost animation
 * that hides the view. touch toggles the score display, and mRunnable, posted on mHandler, steps
 * the text that draw paints.
 */
package com.dalvirio.surya.android.scouter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.dalvirio.surya.android.scouter.Pref;
import com.dalvirio.surya.android.scouter.R;
import com.dalvirio.surya.android.scouter.util.SoundManager;
import com.dalvirio.surya.android.scouter.util.SoundManager.Sound;
import com.dalvirio.surya.android.util.Logger;
import com.dalvirio.surya.android.util.RandomUtil;

import java.util.List;

import org.opencv.core.Rect;

public class CvTargetMarkView extends View {
	
	private Context mContext;
	private Paint mPaintText;
	
	private boolean mDisplayScore = false;
    private long mScore;
    /**
     * Each run advances the score text by one step. The placeholder is replaced by the first
     * digit, and the text then grows one character every 100 ms. At full length it is padded with
     * a space on each side and re-posted after 1000 ms. The padded text is longer than the score,
     * so the next run hides the display. Example: score 42 shows "4", "42", " 42 ", then hides. A
     * score of -1 is replaced by the localized unknown string before stepping.
     */
    private Runnable mRunnable = new Runnable(){
        public void run() {
            // Drops any pending copy so that only one chain of steps is queued.
            mHandler.removeCallbacks(mRunnable);
            String score = String.valueOf(mScore);
            if (score.equals("-1")){
            	score = getResources().getString(R.string.unknown);
            }
            if (mText.equals("SCANNING...")) {
                mText = score.substring(0, 1);
                mHandler.postDelayed(mRunnable, 100);
                invalidate();
				mSoundManager.play(mContext, Sound.Score);
            } else if (score.length() == mText.length()) {
                mText = " " + mText + " ";
                mHandler.postDelayed(mRunnable, 1000);
            } else if (score.length() < mText.length()) {
            	mDisplayScore = false;
            	invalidate();
				mSoundManager.play(mContext, Sound.Found);
            } else {
                mText = score.substring(0, mText.length() + 1);
                mHandler.postDelayed(mRunnable, 100);
                invalidate();
				mSoundManager.play(mContext, Sound.Score);
            }
        }
    };
    private String mText = "SCANNING...";
    
	private Handler mHandler = new Handler();

	// animation settings
	private AnimInfo mAnimInfoNow;
	private AnimInfo mAnimInfoPrevious;
	/**
	 * Length in ms of each tracking cycle, and therefore how often a new mAnimInfoNow takes
	 * effect.
	 */
	private long ANIM_INTERVAL = 200;
    
	private boolean mFaceDetected = false;
	/**
	 * Consecutive frames without the tracked face, counted only while mFaceDetected is true.
	 */
	private int mNoDetectedCount = 0;
	
	private SoundManager mSoundManager;
	
	public CvTargetMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAnimInfoNow = null;
		mAnimInfoPrevious = null;
		mContext = context;
		mSoundManager = SoundManager.getInstance(mContext);
        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaintText.setTextAlign(Align.CENTER);
        
        Typeface font = Typeface.createFromAsset(context.getAssets(), "boston.ttf");
        mPaintText.setTypeface(font);
        
        mPaintText.setColor(Color.RED);
	}
	
	/**
	 * Paints the text centred horizontally at five sixths of the height, at one seventh of the
	 * width in size. It draws white first, then red one pixel down-right for a shadowed look, and
	 * leaves the paint red.
	 */
	public void draw(Canvas canvas){
		super.draw(canvas);
        if(mDisplayScore){
            float x = getWidth() / 2;
            float y = getHeight() * 5 / 6;
            mPaintText.setTextSize(getWidth() / 7f);
            mPaintText.setColor(Color.WHITE);
            canvas.drawText(mText, x, y, mPaintText);
            mPaintText.setColor(Color.RED);
            canvas.drawText(mText, x + 1, y + 1, mPaintText);
        }
	}
	
	/**
	 * Any index at or past the list size counts as a miss. Coordinates are divided by 480
	 * horizontally and 640 vertically, giving fractions of a 480x640 frame. Example: x=120, y=160,
	 * w=h=128, rate=1000 gives centerX 0.383, centerY 0.35, size 0.2, scalerate 0.4, left and top
	 * 0.25.
	 */
	public void setFaces(List<Rect> faces, int rate, int index){
		if(faces.size() <= index ){
			if(mFaceDetected){
				mNoDetectedCount++;
				// The counter must exceed 5, so six consecutive misses are needed before the face
				// counts as lost.
				if( mNoDetectedCount > 5 ){
					mNoDetectedCount = 0;
					mSoundManager.play(mContext, Sound.Lost);
					mFaceDetected = false;
					// Clears the listener of the running tracking animation so that its end does
					// not start another cycle.
					if(getAnimation() != null){
						getAnimation().setAnimationListener(null);
					}
					startAnimation(createLostAnimation());
					mDisplayScore = false;
				}
			}
		}else {
			mNoDetectedCount = 0;
			Rect rect = faces.get(index);
			float centerX = (rect.x + rect.width / 2.0f) / 480.0f;
			float centerY = (rect.y + rect.height / 2.0f) / 640.0f;
			float size = (float)rect.width / 640.0f;
			float scalerate = (float)rate * size / 500.0f;
			Logger.e("scalerate:" + scalerate);
			float left = (float)rect.x / 480.0f;
			float top =  (float)rect.y / 640.0f;
			
			if(mFaceDetected){
				// While tracking, only the target is updated; the running loop moves toward it on
				// its next cycle.
				mAnimInfoNow = new AnimInfo(left, top, scalerate, centerX, centerY, size);
			}else{
				mSoundManager.play(mContext, Sound.Found);
				mFaceDetected = true;
				setVisibility(View.VISIBLE);
				((AnimationDrawable)getBackground()).start();
				mScore = generateScore();
				mAnimInfoNow = new AnimInfo(left, top, scalerate, centerX, centerY, size);
				// Scale 0 makes the first cycle grow the mark from nothing at the face position.
				mAnimInfoPrevious = new AnimInfo(left, top, 0.0f);
				startTargetAnimation();				
			}
		}
		
	}
	
	/**
	 * Reads the maximum from the scores string array at the index stored in preferences, so a
	 * non-numeric entry throws NumberFormatException. When the first draw is below 2, it returns
	 * -1, which the runnable shows as unknown.
	 */
	private int generateScore() {
		String[] scores = getResources().getStringArray(R.array.scores);
		int maxScore = Integer.valueOf(scores[Pref.getMaxScoreIndex(mContext)]);
		
		if( RandomUtil.nextInt(0, 40) < 2){
			return -1;
		}
		return RandomUtil.nextInt(0, maxScore);
	}
	
	/**
	 * The touch point is normalized by the given width and height and tested against a square
	 * around the target centre with half-side size / 2 * 0.7. Example: size 0.2 centred at (0.383,
	 * 0.35) gives x 0.313 to 0.453 and y 0.28 to 0.42. A hit starts scanning after 1500 ms, or
	 * cancels a display already shown, and returns true.
	 */
	public boolean touch(MotionEvent event, int width, int height){
		boolean result = false;
		if(mAnimInfoNow != null){
			float xpix = event.getX();
			float ypix = event.getY();
			float x = event.getX() / width;
			float y = event.getY() / height;
			float borderRate = 0.7f;
			float size = mAnimInfoNow.getSize() / 2.0f * borderRate;
			RectF rect = new RectF( 
					mAnimInfoNow.getCenterX() - size,
					mAnimInfoNow.getCenterY() - size,
					mAnimInfoNow.getCenterX() + size,
					mAnimInfoNow.getCenterY() + size
			);
			Logger.d("xpix:" + xpix + " yPix:" + ypix);
			Logger.d("x:" + x + " y:" + y + " rect.l:" + rect.left + " r:" + rect.right + " t:" + rect.top + " b:" + rect.bottom);
			if(rect.contains(x, y)){
				if(!mDisplayScore){
					mDisplayScore = true;
					mText = "SCANNING...";
					mHandler.postDelayed(mRunnable, 1500);
					mSoundManager.play(mContext, Sound.Beep);
				}else{
					mHandler.removeCallbacks(mRunnable);
					mDisplayScore = false;
					mSoundManager.play(mContext, Sound.Lost);
				}
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * One 200 ms cycle from mAnimInfoPrevious to mAnimInfoNow, with translation in fractions of
	 * the parent. The end listener calls this method again, so the loop runs until its listener is
	 * removed. When no score is shown, an occasional 90-degree spin around the centre is added.
	 */
	private void startTargetAnimation(){
		ScaleAnimation scale = new ScaleAnimation(
				mAnimInfoPrevious.getScale(),
				mAnimInfoNow.getScale(),
				mAnimInfoPrevious.getScale(),
				mAnimInfoNow.getScale());
		TranslateAnimation trans = new TranslateAnimation( 
				Animation.RELATIVE_TO_PARENT, mAnimInfoPrevious.getLeft(), Animation.RELATIVE_TO_PARENT, mAnimInfoNow.getLeft(),
				Animation.RELATIVE_TO_PARENT, mAnimInfoPrevious.getTop(), Animation.RELATIVE_TO_PARENT, mAnimInfoNow.getTop());


		AnimationSet anim = new AnimationSet(true);
		anim.setDuration(ANIM_INTERVAL);
		// Rotation
		if(!mDisplayScore && RandomUtil.nextInt(0, 30) == 0){
			RotateAnimation rotateAnim = new RotateAnimation( 
					0f, 90f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnim.setDuration(ANIM_INTERVAL);
			anim.addAnimation(rotateAnim);
			mSoundManager.play(mContext, Sound.Rotate);
		}
		anim.addAnimation(scale);
		anim.addAnimation(trans);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);

		startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				startTargetAnimation();
			}
		});

		// Saves where this cycle ends so that the next cycle starts there.
		mAnimInfoPrevious = new AnimInfo(
				mAnimInfoNow.getLeft(),
				mAnimInfoNow.getTop(),
				mAnimInfoNow.getScale());
		
	}

	/**
	 * Shrinks the mark to scale 0 in place over 200 ms. When it ends, it stops the background,
	 * hides the view and cancels pending score steps.
	 */
	private Animation createLostAnimation(){
		ScaleAnimation scale = new ScaleAnimation(
				mAnimInfoNow.getScale(),
				0,
				mAnimInfoNow.getScale(),
				0);
		TranslateAnimation trans = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, mAnimInfoNow.getLeft(), Animation.RELATIVE_TO_PARENT, mAnimInfoNow.getLeft(),
				Animation.RELATIVE_TO_PARENT, mAnimInfoNow.getTop(), Animation.RELATIVE_TO_PARENT, mAnimInfoNow.getTop());

		AnimationSet anim = new AnimationSet(true);
		anim.addAnimation(scale);
		anim.addAnimation(trans);
		anim.setDuration(200);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {	}
			@Override
			public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation) {
				((AnimationDrawable)getBackground()).stop();
				CvTargetMarkView.this.setVisibility(View.GONE);
				mHandler.removeCallbacks(mRunnable);
			}
		});
		
		return anim;
	}
	
	/**
	 * Left and top feed the translation and scale feeds the resize. The centre and size feed only
	 * the touch hit test; the three-argument form leaves them 0 and is used only for
	 * mAnimInfoPrevious.
	 */
	private class AnimInfo {
		private float left;
		private float top;
		private float scale;
		private float centerX;
		private float centerY;
		private float size;
		
		public AnimInfo(float _left, float _top, float _scale){
			left = _left;
			top = _top;
			scale = _scale;
		}
		public AnimInfo(float _left, float _top, float _scale, float _centerX, float _centerY, float _size){
			left = _left;
			top = _top;
			scale = _scale;
			centerX = _centerX;
			centerY = _centerY;
			size = _size;
		}
		
		public float getLeft(){ return left; }
		public float getTop(){ return top; }
		public float getScale(){ return scale; }
		public float getCenterX(){ return centerX; }
		public float getCenterY(){ return centerY; }
		public float getSize(){ return size; }
	}
}
