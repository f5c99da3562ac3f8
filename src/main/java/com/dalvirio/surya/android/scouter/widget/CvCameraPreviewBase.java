/*
 * A SurfaceView that opens a camera, receives its preview frames, and hands each frame to a worker
 * thread, which calls the subclass's processFrame and draws the returned bitmap, scaled by
 * mDrawMatrix, onto a separate display surface. The camera callback stores the newest frame in
 * mFrame and notifies under the object lock; the worker, started in surfaceCreated, waits on that
 * lock, processes only while isPreview is set, and draws outside the lock. surfaceChanged sets the
 * preview to 640x480 and starts it; surfaceDestroyed stops the worker and releases the camera.
 */
package com.dalvirio.surya.android.scouter.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalvirio.surya.android.util.Logger;

import java.io.IOException;
import java.util.List;

/**
 * CvCameraPreviewBase<br>
 *
 */
public abstract class CvCameraPreviewBase extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * onPreviewReady gets the preview size the camera reports after startPreview.
     */
    public interface PreviewReadyCallback {
        public void onPreviewReady(int width, int height);

        public void onError(Exception exception);
    }

    /**
     * プレビュー開始時のListener
     */
    PreviewReadyCallback mPreviewReadyCallback = null;
    /**
     * フィールド
     */
    private Camera mCamera;
    /**
     * Worker loop flag: set when run starts, cleared by surfaceDestroyed.
     */
    private boolean mThreadRun;
    /**
     * A notify sent while the worker is busy is not queued, so frames that arrive before the
     * worker waits again are skipped and only later frames are processed.
     */
    private byte[] mFrame;
    /**
     * 画像処理済みデータ
     */
    private Bitmap mBitmap = null;
    /**
     * 転送用matrix
     */
    private Matrix mDrawMatrix = new Matrix();
    /**
     * カメラId
     */
    private int mCameraId;
    /**
     * プレビュー中かどうか
     */
    private boolean isPreview = false;
    /**
     * 表示用
     */
    private SurfaceHolder mDisplayHolder;
    /**
     * ホルダ
     */
    private SurfaceHolder mHolder;

    /** カメラがサポートするPreviewのサイズ */
    protected List<Camera.Size> mPreviewSizeList;

    /**
     * Preview表示するかどうかのフラグ
     *
     * @param flag true:プレビューする false:プレビュしない
     */
    public void setPreviewing(boolean flag) {
        // While false the worker still wakes on each frame but sets mBitmap to null and draws
        // nothing.
        isPreview = flag;
    }

    /**
     * コンストラクタ。
     *
     * @param activity
     * @param holder
     */
    @SuppressWarnings("deprecation")
    public CvCameraPreviewBase(Activity activity, int cameraId, SurfaceHolder holder) {
        super(activity);
        Logger.d("CvCameraPreviewBase");
        // mDisplayHolder is the surface the processed bitmap is drawn on; mHolder is this view's
        // own surface, used as the camera's preview display.
        mDisplayHolder = holder;
        mHolder = getHolder();
        mHolder.addCallback(this);
        mCameraId = cameraId;
        // The camera is opened here, before any surface exists; Camera.open throws a
        // RuntimeException if the camera cannot be opened.
        mCamera = Camera.open(mCameraId);
        Camera.Parameters p = mCamera.getParameters();
        mPreviewSizeList = p.getSupportedPreviewSizes();
    }

    public void autoFocus(Camera.AutoFocusCallback callback) {
        if (mCamera != null) {
            mCamera.autoFocus(callback);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d("surfaceCreated");
        try {
            // If the preview display cannot be set, the camera is closed and no worker thread is
            // started.
            mCamera.setPreviewDisplay(mHolder);
        } catch (Exception e) {
            closeCamera();
            return;
        }
        // Runs once per preview frame, handing the buffer to the worker under the same lock that
        // run waits on.
        mCamera.setPreviewCallback(new Camera.PreviewCallback() {
            public void onPreviewFrame(byte[] data, Camera camera) {
                // フレームデータを処理スレッドに渡す
                synchronized (CvCameraPreviewBase.this) {
                    mFrame = data;
                    CvCameraPreviewBase.this.notify();
                }
            }
        });
        // Each surfaceCreated starts a new worker thread.
        new Thread(this).start();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void surfaceChanged(SurfaceHolder _holder, int format, int width,
                               int height) {
        Logger.d("surfaceChanged");
        if (mCamera != null) {
            // The preview size is set to 640x480 whatever mPreviewSizeList holds;
            // CvCameraPreview's Mat sizes depend on this.
            Camera.Parameters params = mCamera.getParameters();

            // プレビューサイズは640×480
            params.setPreviewSize(640, 480);
            mCamera.setParameters(params);

            try {
                // Above API level GINGERBREAD_MR1 the preview goes to this view's surface; on
                // older levels the display is set to null.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    mCamera.setPreviewDisplay(mHolder);
                } else {
                    mCamera.setPreviewDisplay(null);
                }
            } catch (IOException e) {
                Logger.e("mCamera.setPreviewDisplay fails: " + e);
            }

                /*
                 * Now we can start a preview
				 */
            mCamera.startPreview();
            if (mPreviewReadyCallback != null) {
                // The size is read back from the camera, not taken from the 640x480 request.
                Camera.Size size = mCamera.getParameters().getPreviewSize();
                mPreviewReadyCallback.onPreviewReady(size.width, size.height);
            }
        }
    }

    public void setOnPreviewReady(PreviewReadyCallback cb) {
        mPreviewReadyCallback = cb;
    }

    public void closeCamera() {
        if (mCamera != null) {
            // The frame callback is removed first, so no frame is delivered during stop and
            // release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d("surfaceDestroyed");
        // Clearing the flag and notifying under the lock wakes a waiting worker, which then skips
        // processing because mThreadRun is false and leaves its loop.
        synchronized (this) {
            // 処理スレッドを起こして終了させる
            mThreadRun = false;
            notify();
        }
        if (mCamera != null) {
            // The camera is released under the same lock the frame callback and worker use.
            synchronized (this) {
                mCamera.stopPreview();
                mCamera.setPreviewCallback(null);
                mCamera.release();
                mCamera = null;
            }
        }
    }

    protected abstract Bitmap processFrame(byte[] data);

    /**
     * @return the mBitmap
     */
    public Bitmap getBitmap() {
        // Returns the last processed bitmap, or null when preview is off or no frame has been
        // processed.
        return mBitmap;
    }

    public void run() {
        mThreadRun = true;
        Logger.d("Starting processing thread");
        while (mThreadRun) {
            synchronized (this) {
                try {
                    // Woken by a new frame or by surfaceDestroyed; an interrupt is only printed
                    // and the loop continues.
                    this.wait();
                    if (isPreview && mThreadRun) {
                        mBitmap = processFrame(mFrame);
                    } else {
                        mBitmap = null;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Drawing happens outside the lock so the camera callback is not held up; lockCanvas
            // returns null while the display surface is not ready, and that frame is skipped.
            if (mBitmap != null) {
                Canvas canvas = mDisplayHolder.lockCanvas();
                if (canvas != null) {
                    //キャンバスにビットマップを描画する
                    canvas.drawBitmap(mBitmap, mDrawMatrix, null);
                    mDisplayHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Surfaceのサイズをセットする。
     *
     * @param initialWidth
     * @param initialHeight
     */
    public void setSurfaceSize(int initialWidth, int initialHeight) {
        // Chooses the scale against the 480x640 portrait bitmap, aspect 0.75: a 1080x1920 surface
        // (ratio 0.5625) scales by 1080 / 480 = 2.25, while a 1200x1200 surface (ratio 1.0) scales
        // by 1200 / 480 = 2.5.
        float aspectRatio = (float) initialWidth / initialHeight;

        float scaleMatrix = 0.75f;
        if (aspectRatio > scaleMatrix) {
            scaleMatrix = (float) initialHeight / 480;
            mDrawMatrix.setScale(scaleMatrix, scaleMatrix);
        } else {
            scaleMatrix = (float) initialWidth / 480;
            mDrawMatrix.setScale(scaleMatrix, scaleMatrix);
        }
    }

    /**
     * 現在のフラッシュモードを取得する。
     *
     * @return
     */
    public String getFlashMode() {
        // Returns null when there is no camera or its parameters cannot be read.
        try {
            if (mCamera != null) {
                Camera.Parameters params = mCamera.getParameters();
                return params.getFlashMode();
            }
        } catch (RuntimeException e) {
        }
        return null;
    }

    /**
     * フラッシュをセットする。
     *
     * @param flashMode
     * @return
     */
    public boolean setFlashMode(String flashMode) {
        // The mode is changed only when the camera lists it as supported; false covers a null
        // mode, no camera, an unsupported mode or a failed setParameters.
        if (mCamera != null && flashMode != null) {
            if (hasFlashMode(flashMode)) {
                try {
                    Camera.Parameters params = mCamera.getParameters();
                    params.setFlashMode(flashMode);
                    mCamera.setParameters(params);
                    return true;
                } catch (RuntimeException e) {
                }
            }
        }
        return false;
    }

    /**
     * 指定のフラッシュモードにセットできるかどうかを判定する。
     *
     * @return
     */
    public boolean hasFlashMode(String flashMode) {
        if (mCamera != null) {
            try {
                Camera.Parameters params = mCamera.getParameters();
                List<String> modeList = params.getSupportedFlashModes();
                // getSupportedFlashModes returns null on a camera without flash, which is treated
                // as not supported.
                if (modeList != null) {
                    if (modeList.contains(flashMode)) {
                        return true;
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
