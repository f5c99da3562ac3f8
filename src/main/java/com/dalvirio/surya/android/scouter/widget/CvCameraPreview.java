/*
 * Turns each camera preview frame into a 480-wide, 640-tall bitmap with one of four colour
 * filters, runs face detection on it, and reports the faces through a callback. The base class
 * hands raw YUV420sp frames to processFrame on its worker thread; processFrame copies them into
 * mYuv and picks a filter by mFilterType. Each filter converts the frame, rotates it with
 * resizeAndRotate, detects faces, applies its effect and writes the result into the shared
 * mBitmap. Working Mats are created in prepareCv and surfaceChanged, and most are released in run
 * once the worker loop ends. The face cascade is copied from a raw resource to a file because the
 * classifier is built from a file path.
 */
package com.dalvirio.surya.android.scouter.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.dalvirio.surya.android.scouter.Pref;
import com.dalvirio.surya.android.scouter.R;
import com.dalvirio.surya.android.util.Logger;
import com.dalvirio.surya.android.util.hardware.CameraUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

public class CvCameraPreview extends CvCameraPreviewBase {

    /**
     * フィルタータイプ(GrayScale)
     */
    public static final int FILTER_TYPE_GRAYSCALE = 0;
    /**
     * フィルタータイプ(緑色)
     */
    public static final int FILTER_TYPE_GREEN = 1;
    /**
     * フィルタータイプ(通常)
     */
    public static final int FILTER_TYPE_NORMAL = 2;
    /**
     * フィルタータイプ(白黒反転)
     */
    public static final int FILTER_TYPE_REVERSE = 3;
    /**
     * フィルターアイコンのリソースID。
     */
    public static final int[] FILTER_IC_RIDS = {
            R.drawable.filter_grayscale,
            R.drawable.filter_green,
            R.drawable.filter_normal,
            R.drawable.filter_reverse};

    /** YUVフレーム(getFrame用) */
    private Mat mYuv;
    /** カラーデータ格納用 */
    private Mat mColor;
    /** グレースケールデータ格納用 */
    private Mat mGraySubmat;
    // ↓ OpenCVのカスケード
    private CascadeClassifier mCascade;
    /**
     * -- 通常モード用
     */
    /** 回転や縮小時、カラー格納用Mat */
    private Mat mColorDst;
    /**
     * -- グレースケール用
     *
     */
    /** 回転や縮小時、グレースケール格納用Mat */
    private Mat mGrayDst;
    /**
     * -- Greenモード用
     */
    /** Green用マトリクス */
    private Mat mGreen3;
    /**
     * -- 青春モード用
     */
    /** 青春マスク：黒 */
    private Mat mMaskBlack;
    /** 青春マスク：スクリーントーン */
    private Mat mMaskScreenTone;
    /** 青春マスク：エッジ */
    private Mat mMaskEdge;

    /**
     * 現在のフィルターパターン
     */
    private int mFilterType;
    /**
     * コールバック
     */
    private Callback mCallback = null;
    /**
     * コンテキスト
     */
    private Activity mParentActivity;
    /**
     * 表示用
     */
    private Bitmap mBitmap;


    /**
     * Takes one of the FILTER_TYPE_ constants; any other value makes processFrame return null, so
     * that frame is not drawn.
     */
    public void setFilterType(int type) {
        mFilterType = type;
    }

    /**
     * The base constructor opens the camera before prepareCv runs; the saved filter index is used
     * directly as the filter type, and the constants 0 to 3 follow the order of FILTER_IC_RIDS.
     */
    public CvCameraPreview(Activity activity, int cameraId, SurfaceHolder holder) {
        super(activity, cameraId, holder);
        mParentActivity = activity;
        prepareCv();
        setFilterType(Pref.getColorFilterIndex(getContext()));
    }

    private void prepareCv() {
        // 640 * 0.75 gives 480, so mGreen3 is 480 columns by 640 rows with three channels, the
        // same shape as the rotated colour frame, which Core.add requires; the tint of 90 sits in
        // the second channel, green in BGR order.
        mGreen3 = new Mat(new Size(640 * 0.75, 640), CvType.CV_8UC3, new Scalar(0, 90, 0));
        // Destination Mats are 640 rows by 480 columns, the portrait shape resizeAndRotate writes,
        // since warpAffine takes its output size from them; mBitmap has the same shape so
        // matToBitmap can fill it.
        mGrayDst = new Mat(640, 480, CvType.CV_8UC1);
        mColorDst = new Mat(640, 480, CvType.CV_8UC3);
        mBitmap = Bitmap.createBitmap((int) (640 * 0.75), 640,
                Bitmap.Config.ARGB_8888);

        try {
            // load cascade file from application resources
            InputStream is = mParentActivity.getResources().openRawResource(
                    R.raw.lbpcascade_frontalface);
            // The cascade is written into an app-private directory so the classifier can read it
            // by path.
            File cascadeDir = mParentActivity.getDir("cascade", Context.MODE_PRIVATE);
            File cascadeFile = new File(cascadeDir, "lbpcascade_frontalface.xml");
            FileOutputStream os = new FileOutputStream(cascadeFile);

            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            os.close();

            mCascade = new CascadeClassifier(cascadeFile.getAbsolutePath());
            // An empty classifier means the file did not load as a cascade; mCascade is set to
            // null and face detection is skipped for every frame.
            if (mCascade.empty()) {
                Logger.e("Failed to load cascade classifier");
                mCascade = null;
            } else
                Logger.e("Loaded cascade classifier from " + cascadeFile.getAbsolutePath());


            // The classifier has already read the file, so the temporary copy and its directory
            // can go.
            cascadeFile.delete();
            cascadeDir.delete();

        } catch (IOException e) {
            // If reading or writing fails before the classifier is built, mCascade stays null and
            // detection stays off.
            e.printStackTrace();
            Logger.e("Failed to load cascade. Exception thrown: " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder _holder, int format, int width,
                               int height) {
        super.surfaceChanged(_holder, format, width, height);
        // Taken on the same lock the worker holds while calling processFrame, so Mats are not
        // replaced in the middle of a frame.
        synchronized (this) {
            // Matオブジェクトの生成
            mYuv = new Mat(720, 640, CvType.CV_8UC1);
            mColor = new Mat();
            mGraySubmat = mYuv.submat(0, 480, 0, 640);
            // 青春マスク
            mMaskBlack = new Mat();
            mMaskScreenTone = new Mat();
            mMaskEdge = new Mat();
        }
    }

    @Override
    protected Bitmap processFrame(byte[] data) {
        // The whole frame is copied from row 0; a 640x480 YUV420sp frame is 460800 bytes, which is
        // exactly 720 x 640.
        mYuv.put(0, 0, data);

        Bitmap bitmap = null;

        // Every branch returns the same shared mBitmap, so its pixels are overwritten by the next
        // frame.
        switch (mFilterType) {
            case FILTER_TYPE_GRAYSCALE:
                // 1.BackGround
                bitmap = doFilterGrayScale();
                break;

            case FILTER_TYPE_GREEN:
                // 2.BackGround
                bitmap = doFilterGreen();
                break;

            case FILTER_TYPE_NORMAL:
                // 3.BackGround
                bitmap = doFilterNormal();
                break;

            case FILTER_TYPE_REVERSE:
                // 4.BackGround
                bitmap = doFilterReverse();
                break;
        }

        return bitmap;
    }

    private Bitmap doFilterNormal() {
        // Produces a BGR image of 480 rows by 640 columns, still landscape, before rotation.
        Imgproc.cvtColor(mYuv, mColor, Imgproc.COLOR_YUV420sp2BGR);
        resizeAndRotate(mColor, mColorDst);
        // Faces are searched on the rotated image before any effect, so the rectangles are in the
        // 480x640 portrait coordinates of the drawn bitmap.
        doFaceDetect(mColorDst);
        // Four channels are needed because mBitmap is ARGB_8888.
        Imgproc.cvtColor(mColorDst, mColorDst, Imgproc.COLOR_BGR2RGBA, 4);
        Utils.matToBitmap(mColorDst, mBitmap);
        return mBitmap;
    }

    private Bitmap doFilterGrayScale() {

        // Reads the Y plane straight from mYuv with no colour conversion; detection runs before
        // histogram equalization, so faces are found on the unequalized image.
        resizeAndRotate(mGraySubmat, mGrayDst);
        doFaceDetect(mGrayDst);
        Imgproc.equalizeHist(mGrayDst, mGrayDst);
        Imgproc.cvtColor(mGrayDst, mGrayDst, Imgproc.COLOR_GRAY2RGBA, 4);
        Utils.matToBitmap(mGrayDst, mBitmap);
        return mBitmap;
    }

    private Bitmap doFilterGreen() {
        Imgproc.cvtColor(mYuv, mColor, Imgproc.COLOR_YUV420sp2BGR);
        resizeAndRotate(mColor, mColorDst);
        // After detection every channel is scaled by 1.3 and mGreen3 is added, both saturating at
        // 255: a pixel (100, 100, 100) becomes (130, 130, 130) and then (130, 220, 130) in BGR.
        doFaceDetect(mColorDst);
        // 明るさを底上げ
        mColorDst.convertTo(mColorDst, -1, 1.3);
        // これは掛け算ではなく、配列の足し算
        Core.add(mColorDst, mGreen3, mColorDst);
        Imgproc.cvtColor(mColorDst, mColorDst, Imgproc.COLOR_BGR2RGBA, 4);
        Utils.matToBitmap(mColorDst, mBitmap);
        return mBitmap;
    }

    private Bitmap doFilterReverse() {
        Imgproc.cvtColor(mYuv, mColor, Imgproc.COLOR_YUV420sp2BGR);
        resizeAndRotate(mColor, mColorDst);
        // After detection each channel value v becomes 255 - v, so 40 turns into 215 and black
        // turns white.
        doFaceDetect(mColorDst);
        // 白黒ビット反転
        Core.bitwise_not(mColorDst, mColorDst);
        Imgproc.cvtColor(mColorDst, mColorDst, Imgproc.COLOR_BGR2RGBA, 4);
        Utils.matToBitmap(mColorDst, mBitmap);
        return mBitmap;
    }

    /**
     * src を リサイズ(640*480へ) 回転処理を、dstに格納
     *
     * @param srcMat
     * @param dstMat
     */
    private void resizeAndRotate(Mat srcMat, Mat dstMat) {

        // Rows go into w and columns into h, so a 480x640 frame gives w = 480 and h = 640; in (x,
        // y) form the three source points are the bottom-left, bottom-right and top-right corners.
        int w = srcMat.rows();
        int h = srcMat.cols();

        int Lw = 480;
        int Lh = 640;

        // Back camera: bottom-left maps to (0, 0), bottom-right to (0, 640) and top-right to (480,
        // 640), a 90-degree clockwise turn; since 640 maps to 640 and 480 to 480, a 640x480 frame
        // is turned but not scaled.
        if (CameraUtil.getCameraFacing(getContext()) == Camera.CameraInfo.CAMERA_FACING_BACK) {
            List<Point> src_pnt = new ArrayList<Point>();
            src_pnt.add(new Point(0, w));
            src_pnt.add(new Point(h, w));
            src_pnt.add(new Point(h, 0));

            List<Point> dst_pnt = new ArrayList<Point>();
            dst_pnt.add(new Point(0, 0));
            dst_pnt.add(new Point(0, Lh));
            dst_pnt.add(new Point(Lw, Lh));
            Mat affin = Imgproc.getAffineTransform(new MatOfPoint2f(src_pnt.toArray(new Point[3])),
                    new MatOfPoint2f(dst_pnt.toArray(new Point[3])));
            Imgproc.warpAffine(srcMat, dstMat, affin, dstMat.size());

        } else {

            // Front camera: the same three corners map to (480, 640), (480, 0) and (0, 0), a
            // 90-degree counter-clockwise turn, followed below by a mirror about the vertical
            // axis.
            List<Point> src_pnt = new ArrayList<Point>();
            src_pnt.add(new Point(0, w));
            src_pnt.add(new Point(h, w));
            src_pnt.add(new Point(h, 0));

            List<Point> dst_pnt = new ArrayList<Point>();
            dst_pnt.add(new Point(Lw, Lh));
            dst_pnt.add(new Point(Lw, 0));
            dst_pnt.add(new Point(0, 0));
            Mat affin = Imgproc.getAffineTransform(new MatOfPoint2f(src_pnt.toArray(new Point[3])),
                    new MatOfPoint2f(dst_pnt.toArray(new Point[3])));
            Imgproc.warpAffine(srcMat, dstMat, affin, dstMat.size());
            // 左右反転
            Core.flip(dstMat, dstMat, 1);
        }
    }

    @Override
    public void run() {
        // The base loop returns only after surfaceDestroyed clears its run flag; the Mats are then
        // released under the same lock surfaceChanged uses, and mGraySubmat shares its data with
        // mYuv.
        super.run();

        synchronized (this) {
            // Explicitly deallocate Mats
            if (mYuv != null)
                mYuv.release();
            if (mColor != null)
                mColor.release();
            if (mGraySubmat != null)
                mGraySubmat.release();
            if (mGrayDst != null)
                mGrayDst.release();
            if (mColorDst != null)
                mColorDst.release();
            if (mMaskBlack != null)
                mMaskBlack.release();
            if (mMaskScreenTone != null)
                mMaskScreenTone.release();
            if (mMaskEdge != null)
                mMaskEdge.release();

            mYuv = null;
            mColor = null;
            mColorDst = null;
            mGraySubmat = null;
            mGrayDst = null;
            mMaskBlack = null;
            mMaskScreenTone = null;
            mMaskEdge = null;
        }
    }

    /**
     * 顔認識実処理
     */
    private void doFaceDetect(Mat mat) {

        // With no cascade loaded the callback is not called at all; otherwise the minimum face
        // side is 20% of the image height, so 640 rows give Math.round(128.0) = 128 pixels.
        if (mCascade != null) {
            int height = mat.rows();
            int faceSize = Math.round(height * 0.2f);
            MatOfRect faces = new MatOfRect();
            mCascade.detectMultiScale(mat, // 入力画像
                    faces, // 出力
                    1.1, // スケール係数
                    2, // 引っかかり回数の最小
                    2, // フラグ
                    new Size(faceSize, faceSize)// 最小オブジェクトサイズ
            );

            // Runs on the processing thread once per processed frame, with a list that may be
            // empty; a callback must be set before the first frame whenever a cascade is loaded.
            mCallback.onFaceDetect(faces.toList());
        }
    }

    /**
     * コールバックをセットする。<br>
     *
     * @param cb
     */
    public void setCallback(Callback cb) {
        // Replaces any earlier callback; only one listener is held.
        mCallback = cb;
    }

    /**
     * 「イベント」コールバック用
     */
    public interface Callback {
        /**
         * 顔検出処理のたびに呼び出される。<br>
         *
         * @param rectList
         */
        public void onFaceDetect(List<Rect> rectList);
    }
}
