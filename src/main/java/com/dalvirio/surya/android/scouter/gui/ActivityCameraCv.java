/*
 * Runs a camera preview through CvCameraPreview, which reports face rectangles that
 * CvTargetMarkView draws; taps on the preview surface are passed to the same view. Camera start is
 * posted with a delay through a Handler that exists only between onResume and onPause.
 * isCameraInit blocks another start until closeCamera or changeDirection clears it. When the
 * preview reports ready, the activity sizes the surface, starts previewing, refreshes the menu
 * state and registers for faces. onWindowFocusChanged computes the displayed preview size used for
 * touch and face drawing. The options menu toggles the torch, switches between front and back
 * camera, and applies and stores a color filter.
 */
package com.dalvirio.surya.android.scouter.gui;

import android.app.Activity;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.dalvirio.surya.android.scouter.Pref;
import com.dalvirio.surya.android.scouter.R;
import com.dalvirio.surya.android.scouter.Scouter;
import com.dalvirio.surya.android.scouter.widget.CvCameraPreview;
import com.dalvirio.surya.android.scouter.widget.CvCameraPreviewBase;
import com.dalvirio.surya.android.scouter.widget.CvTargetMarkView;
import com.dalvirio.surya.android.util.DisplayUtils;
import com.dalvirio.surya.android.util.Logger;
import com.dalvirio.surya.android.util.ViewUtil;
import com.dalvirio.surya.android.util.hardware.CameraUtil;

import java.util.List;
import java.util.Locale;

import jp.maru.mrd.IconCell;
import jp.maru.mrd.IconLoader;

import org.opencv.android.OpenCVLoader;
import org.opencv.core.Rect;

/**
 * OpenCVのカメラプレビューで顔を検出し、ターゲットマークを表示するActivity
 */
public class ActivityCameraCv extends ActionBarActivity {
    private static final String SCREEN_LABEL = "CameraCV Screen";
    /**
     * Kept so anonymous callbacks and runnables have the activity as context for toasts and the
     * preview.
     */
    private Activity mCurrentActivity = this;
    private CvCameraPreview mPreview;
    private FrameLayout mCameraContainer;
    private SurfaceView mSurfaceView;
    private CvTargetMarkView mTargetMarkView;
    /**
     * Displayed preview size in pixels, computed in onWindowFocusChanged. It stays 0 until the
     * window first gains focus.
     */
    private int mPreviewDisplayWidth;
    private int mPreviewDisplayHeight;
    private Handler mHandler;
    /**
     * Flash state for the menu: NONE hides the flash item, and OFF and TORCH show the off and on
     * icons.
     */
    private static final int FLASH_NONE = 0;
    private static final int FLASH_TORCH = 1;
    private static final int FLASH_OFF = 2;
    /**
     * Built once in initAsta, started in onResume and stopped in onPause.
     */
    private IconLoader<Integer> myIconLoader;

    static {
        // OpenCVのネイティブライブラリを読み込む
        OpenCVLoader.initDebug();
    }

    /**
     * Touchリスナ
     * 
     * <pre>
     * Surfaceviewのタッチとマーク表示用に利用
     * 
     * </pre>
     * 
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN is forwarded. Returning false in every case leaves the event
            // unconsumed.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTargetMarkView.touch(event, mPreviewDisplayWidth, mPreviewDisplayHeight);
                return false;
            default:
            }
            return false;
        }
    };
    /**
     * True from onPreviewReady until the camera is closed. While it is true, a posted start does
     * nothing.
     */
    private boolean isCameraInit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Scouter.getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setContentView(R.layout.activity_camera_cv);
        initViews();
        // Must run after setContentView, because initAsta looks up its cells by view id.
        initAsta();
    }

    private void initAsta() {
        // The null check makes repeated calls build the loader and register the cells only once.
        if (myIconLoader == null) {
            int cells[] = new int[] {
                    R.id.myCell1,//
                    R.id.myCell2//
            };
            myIconLoader = new IconLoader<Integer>("YOUR_ASTA_MEDIA_CODE", this);
            myIconLoader.setRefreshInterval(10);
            for (int i = 0; i < cells.length; i++) {
                int cellId = cells[i];
                IconCell myCell = (IconCell) findViewById(cellId);
                // Each cell found by id is attached to the single shared loader.
                myCell.addToIconLoader(myIconLoader);
                if (Locale.getDefault().equals(Locale.JAPAN)) {
                    myCell.setTitleColor(0);
                    myCell.setTitleShadowColor(0);
                } else {
                    myCell.setTitleColor(0);
                    myCell.setTitleShadowColor(0);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Scouter.getGaTracker().send(MapBuilder.createAppView().build());
    }

    private void initViews() {
        mCameraContainer = (FrameLayout) findViewById(R.id.layout);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        mTargetMarkView = (CvTargetMarkView) findViewById(R.id.targetMarkView);
        /* タップ位置をターゲットマーク表示に渡す */
        mSurfaceView.setOnTouchListener(mTouchListener);
    }

    /**
     * カメラの方向切替
     */
    private void changeDirection() {
        // Flips the stored facing: back becomes front, and anything else becomes back.
        int current = CameraUtil.getCameraFacing(this);
        if (current == CameraInfo.CAMERA_FACING_BACK) {
            CameraUtil.setCameraFacing(this, CameraInfo.CAMERA_FACING_FRONT);
        } else {
            CameraUtil.setCameraFacing(this, CameraInfo.CAMERA_FACING_BACK);
        }
        // With no preview, nothing restarts here; the new facing is used by the next startCamera.
        if (mPreview != null) {
            // The flag and field are cleared before startCamera, because the posted runnable
            // builds a preview only while isCameraInit is false.
            mPreview.closeCamera();
            isCameraInit = false;
            mPreview = null;
            startCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopLoading in onPause.
        myIconLoader.startLoading();
        ViewUtil.setBackLightAlwaysOn(this, true);
        // A fresh Handler on each resume. startCamera posts to it, so startCamera may only be
        // called while the activity is resumed.
        mHandler = new Handler();
        startCamera();
    }

    @Override
    protected void onPause() {
        // Runs before the handler is dropped, so leaving the screen always releases the camera.
        closeCamera();
        ViewUtil.setBackLightAlwaysOn(this, false);
        // A camera start still pending is dropped; onResume posts a new one.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        myIconLoader.stopLoading();
        super.onPause();
    }

    /**
     * Fits a 4:3 image to the screen with the image's aspect ratio kept. Portrait on a 1080x1920
     * screen: ratio 0.5625 is not above 0.75, so the width fills and the height is 1080/480*640 =
     * 1440. Landscape on 1920x1080: ratio 1.78 is above 1.33, so the height fills and the width is
     * 1080/480*640 = 1440.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            final int rootW = DisplayUtils.getWidth(getApplicationContext());
            final int rootH = DisplayUtils.getHeight(getApplicationContext());
            final int imageW;
            final int imageH;
            if (ViewUtil.isPortrait(this)) {
                imageW = 480;
                imageH = 640;
            } else {
                imageW = 640;
                imageH = 480;
            }
            final float rootRatio = (float) rootW / (float) rootH;
            final float imageRatio = (float) imageW / (float) imageH;
            int targetH, targetW;
            if (rootRatio > imageRatio) {
                targetH = rootH;
                targetW = (int) ((float) rootH / (float) imageH * (float) imageW);
            } else {
                targetW = rootW;
                targetH = (int) ((float) rootW / (float) imageW * (float) imageH);
            }
            // The container's layout params get the fitted size, and the same numbers are kept for
            // the touch and face mapping.
            findViewById(R.id.imageContainer).getLayoutParams().width = targetW;
            findViewById(R.id.imageContainer).getLayoutParams().height = targetH;
            mPreviewDisplayWidth = targetW;
            mPreviewDisplayHeight = targetH;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Camera
    // ///////////////////////////////////////////////////////////////////////////////////////////

    private CvCameraPreviewBase.PreviewReadyCallback mPreviewReadyCallback = new CvCameraPreviewBase.PreviewReadyCallback() {
        // Called once the preview can run, which marks the camera as initialized.
        @Override
        public void onPreviewReady(int startW, int startH) {
            isCameraInit = true;
            final int surfaceW = mSurfaceView.getWidth();
            final int surfaceH;
            if (ViewUtil.isPortrait(getApplicationContext())) {
                // The surface height comes from its width at 4:3 in integer math, multiplying
                // first. For example, width 1080 in portrait gives 1080*640/480 = 1440.
                surfaceH = surfaceW * 640 / 480;
            } else {
                surfaceH = surfaceW * 480 / 640;
            }
            mPreview.setSurfaceSize(surfaceW, surfaceH);
            mPreview.setPreviewing(true);
            /* 方向ボタンの表示コントロール */
            setCameraDirectionButtonStatus();
            /* フラッシュボタンの表示コントロール */
            updateFlashButton();
            /* 顔検出結果を受け取る処理を登録 */
            mPreview.setCallback(mFaceCallback);
        }

        @Override
        public void onError(Exception e) {
            // Any preview error is shown as a toast, and the screen closes.
            ViewUtil.showToast(mCurrentActivity, e.getMessage());
            finish();
        }
    };
    private CvCameraPreview.Callback mFaceCallback = new CvCameraPreview.Callback() {
        @Override
        public void onFaceDetect(final List<Rect> faces) {
            // Detection results are handed to the UI thread before touching the view. The list
            // reference is passed on as it is.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mTargetMarkView.setFaces(faces, mPreviewDisplayHeight, 0);
                }
            });
        }
    };

    /**
     * Posts the start 100 ms later. The runnable checks isCameraInit when it runs, so several
     * posts before ready build at most one preview.
     */
    public void startCamera() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isCameraInit) {
                    // Removes any earlier preview view before adding the new one.
                    mCameraContainer.removeAllViews();
                    try {
                        mPreview = new CvCameraPreview(mCurrentActivity, //
                                                       CameraUtil.getCameraId(getApplicationContext()),
                                                       mSurfaceView.getHolder());
                        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 10, Gravity.TOP);
                        mCameraContainer.addView(mPreview, params);
                        // The ready callback is registered last, after the view is in the
                        // container.
                        mPreview.setOnPreviewReady(mPreviewReadyCallback);
                    } catch (RuntimeException e) {
                        // On a RuntimeException, isCameraInit stays false, so a later startCamera
                        // (on resume or camera switch) tries again.
                        Logger
                                .e(getClass().getSimpleName() + " startCamera() RuntimeException",
                                   e);
                        ViewUtil.showToast(mCurrentActivity, e.getMessage());
                    }
                }
            }
        }, 100);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Camera Direction
    // ///////////////////////////////////////////////////////////////////////////////////////////

    private boolean canSwitchCamera = false;

    /**
     * The switch item shows only when both a back and a front camera exist. invalidateOptionsMenu
     * makes onPrepareOptionsPanel read the new flag.
     */
    private void setCameraDirectionButtonStatus() {
        if (CameraUtil.hasBackCamera() && CameraUtil.hasFrontCamera()) {
            /* 両方のカメラをサポートしている場合のみ表示する */
            canSwitchCamera = true;
        } else {
            canSwitchCamera = false;
        }
        ActivityCompat.invalidateOptionsMenu(this);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Flash
    // ///////////////////////////////////////////////////////////////////////////////////////////

    /** フラッシュモード */
    private int mFlashStatus = FLASH_NONE;

    /**
     * フラッシュボタンの表示更新
     */
    private void updateFlashButton() {
        // Does nothing with no preview. If torch is unsupported, it sets NONE and returns without
        // refreshing the menu.
        if (mPreview != null) {
            /* フラッシュをサポートしていないカメラ */
            if (!mPreview.hasFlashMode(Parameters.FLASH_MODE_TORCH)) {
                mFlashStatus = FLASH_NONE;
                return;
            }
            /* フラッシュをサポートしているカメラ */
            String flashMode = mPreview.getFlashMode();
            if (TextUtils.isEmpty(flashMode)) {
                mFlashStatus = FLASH_NONE;
            } else {
                if (flashMode.equals(Parameters.FLASH_MODE_TORCH)) {
                    mFlashStatus = FLASH_TORCH;
                } else if (flashMode.equals(Parameters.FLASH_MODE_OFF)) {
                    mFlashStatus = FLASH_OFF;
                } else {
                    // Any mode other than torch or off, such as auto, is forced to off, so the
                    // button only ever toggles between those two.
                    mFlashStatus = FLASH_OFF;
                    mPreview.setFlashMode(Parameters.FLASH_MODE_OFF);
                }
            }
            invalidateOptionsMenu();
        }
    }

    /**
     * カメラのリリース
     */
    private void closeCamera() {
        // A no-op with no preview. Otherwise it releases the camera, removes the preview view and
        // clears the flag, so the next startCamera builds a new preview.
        if (mPreview != null) {
            mPreview.closeCamera();
            mCameraContainer.removeAllViews();
            mPreview = null;
            isCameraInit = false;
        }
    }
    
    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Option Item
    // ///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.camera, menu);
        return true;
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        // Called on each menu invalidation, so item visibility and the flash icon always follow
        // canSwitchCamera and mFlashStatus.
        super.onPrepareOptionsPanel(view, menu);
        menu.findItem(R.id.action_switch_camera).setVisible(canSwitchCamera);
        if (mFlashStatus == FLASH_NONE) {
            menu.findItem(R.id.action_flash).setVisible(false);
        } else if (mFlashStatus == FLASH_OFF) {
            menu.findItem(R.id.action_flash).setVisible(true);
            menu.findItem(R.id.action_flash).setIcon(R.drawable.ic_10_device_access_flash_off);
        } else {
            menu.findItem(R.id.action_flash).setVisible(true);
            menu.findItem(R.id.action_flash).setIcon(R.drawable.ic_10_device_access_flash_on);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        String flashMode = null;
        switch (item.getItemId()) {

        case android.R.id.home:
            onBackPressed();
            break;

        case R.id.action_flash:
            if (mPreview != null) {
                // Toggles between off and torch. An empty mode sets NONE, which hides the item
                // after the refresh. Any other mode leaves the state as it was.
                flashMode = mPreview.getFlashMode();
                if (TextUtils.isEmpty(flashMode)) {
                    mFlashStatus = FLASH_NONE;
                } else if (flashMode.equals(Parameters.FLASH_MODE_OFF)) {
                    mPreview.setFlashMode(Parameters.FLASH_MODE_TORCH);
                    mFlashStatus = FLASH_TORCH;
                } else if (flashMode.equals(Parameters.FLASH_MODE_TORCH)) {
                    mPreview.setFlashMode(Parameters.FLASH_MODE_OFF);
                    mFlashStatus = FLASH_OFF;
                }
                invalidateOptionsMenu();
            }
            break;

        case R.id.action_switch_camera:
            changeDirection();
            break;

        case R.id.action_color_grayscale:
            if (mPreview != null) {
                // The filter is saved to Pref only when a preview exists, so with no preview the
                // choice is ignored.
                mPreview.setFilterType(CvCameraPreview.FILTER_TYPE_GRAYSCALE);
                Pref.setColorFilterIndex(//
                                         getApplicationContext(),//
                                         CvCameraPreview.FILTER_TYPE_GRAYSCALE);
            }
            break;

        case R.id.action_color_green:
            if (mPreview != null) {
                // Applies the green filter to the live preview and stores its index in Pref, only
                // while a preview exists.
                mPreview.setFilterType(CvCameraPreview.FILTER_TYPE_GREEN);
                Pref.setColorFilterIndex(//
                                         getApplicationContext(),//
                                         CvCameraPreview.FILTER_TYPE_GREEN);
            }
            break;

        case R.id.action_color_normal:
            if (mPreview != null) {
                // Normal filter: same handling as the other filters.
                mPreview.setFilterType(CvCameraPreview.FILTER_TYPE_NORMAL);
                Pref.setColorFilterIndex(//
                                         getApplicationContext(),//
                                         CvCameraPreview.FILTER_TYPE_NORMAL);
            }
            break;

        case R.id.action_color_reverse:
            if (mPreview != null) {
                // Reverse filter: applied and stored the same way as the others.
                mPreview.setFilterType(CvCameraPreview.FILTER_TYPE_REVERSE);
                Pref.setColorFilterIndex(//
                                         getApplicationContext(),//
                                         CvCameraPreview.FILTER_TYPE_REVERSE);
            }
            break;

        default:
            // Items not handled here go to the superclass, whose result is returned.
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }
}
