package com.dalvirio.surya.android.util.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers that decode, crop, rotate or scale bitmaps. The decode methods use two passes: the first
 * reads only the image size, and the second decodes with the power-of-two sample size from
 * getSampleSize.
 */
public class BitmapUtil {

	/**
	 * bm にbitmapをとり、その画像をdegreeで指定した角度だけ回転させたビットマップを返します。
	 * @param bm 回転させたい画像(Bitmapクラス)
	 * @param degree 時計回りに回転させたい角度
	 * @return 回転後のBitmapクラス
	 */
	public static Bitmap rotateBitmap(Bitmap bm, float degree) {
		// A null input returns null instead of throwing.
		Bitmap dstBM = null;
		if(bm != null){
		int nWidth = bm.getWidth();
		int nHeight = bm.getHeight();

		Matrix mtx = new Matrix();
		// For angles that are not multiples of 90 the result covers the rotated bounds. For
		// example, 45° on 100×100 gives about 142×142. Passing true as the filter argument smooths
		// the edges.
		mtx.postRotate(degree);

		dstBM = Bitmap.createBitmap(bm, 0, 0, nWidth, nHeight, mtx, true);
		}
		return dstBM;
	}
	
	/**
	 * filePathからbitmapの幅と高さに近いサイズのBitmapを読み込みます。
	 * @param width
	 * @param height
	 * @return Bitmapオブジェクト
	 */
	public static Bitmap decodeSampleSizedFile(String filePath,int width,int height){
		Bitmap bitmap = null;
		
		Options opts = new Options();
		// In this pass the decoder returns null and fills only outWidth and outHeight, so no pixel
		// memory is used. If the file cannot be read both stay -1, and with positive targets
		// getSampleSize then returns 1.
		opts.inJustDecodeBounds = true;
		
		BitmapFactory.decodeFile(filePath, opts);
		int inSampleSize = getSampleSize(opts.outWidth, opts.outHeight, width, height);
		
		// The same Options object is reused, so this flag must be cleared before the second
		// decode, or it would again return null.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = inSampleSize;
		
		// An OutOfMemoryError is caught and the method returns null. A missing or undecodable file
		// also yields null.
		try {
			bitmap = BitmapFactory.decodeFile(filePath, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	/**
	 * resourcesからリソースIDを指定してBitmapを読み込みます。
	 * @param context コンテキスト
	 * @param resourceId R.drawableに登録されている、drawableのID
	 * @param width
	 * @param height
	 * @return Bitmapオブジェクト
	 */
	public static Bitmap decodeSampleSizedResouce(Context context, int resourceId, int width, int height) {
		Bitmap bitmap = null;
		
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		
		//実際にデコードせず、画像の幅と高さだけを取得する。
		BitmapFactory.decodeResource(context.getResources(), resourceId, opts);
		//可能ならば、画像の幅と高さから縮小率を計算
		int inSampleSize = getSampleSize(opts.outWidth, opts.outHeight, width, height);
		
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = inSampleSize;
		//画像を読み込む。
		bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId, opts);
		
		return bitmap;
	}
	
	/**
	 * ContentResolverから指定されたUriを元にInputStreamを作成し、Bitmapを読み込みます。
	 * @param context コンテキスト
	 * @param uri 読み込むBitmapのUri
	 * @param width
	 * @param height
	 * @return Bitmapオブジェクト
	 * @throws IOException
	 */
	public static Bitmap decodeSampleSizedStream(Context context, Uri uri, int width, int height) throws IOException {
		Bitmap retBitmap = null;
		
		//InputStreamを作成
		InputStream is = null;
		Options opts = new Options();
		opts.inJustDecodeBounds = true;
		
		//一度InputStreamを作ってデコードし、画像のサイズを取得。
		is = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(is, null, opts);
		is.close();
		
		//可能ならば、画像の幅と高さから縮小率を計算
		int inSampleSize = getSampleSize(opts.outWidth, opts.outHeight, width, height);
		
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = inSampleSize;
		
		//上で取得した縮小率で画像を読み込む。
		is = context.getContentResolver().openInputStream(uri);
		try {
			retBitmap = BitmapFactory.decodeStream(is, null, opts);
		} finally {
			is.close();
		}
		
		return retBitmap;
	}

	/**
	 * 指定された幅と高さに近いサイズまでBitmapを縮小します。
	 * @param context コンテキスト
	 * @param bitmap 縮小するBitmap
	 * @param width
	 * @param height
	 * @return Bitmapオブジェクト
	 */
	public static Bitmap getSampleSizedBitmap(Context context, Bitmap bitmap, int width, int height) {
		// This scales an already decoded bitmap using integer division. For example, 1001×801 with
		// sample size 2 gives 500×400. With sample size 1 the same instance is returned, so the
		// caller must not recycle the input while still using the result.
		int inSampleSize = getSampleSize(bitmap.getWidth(),bitmap.getHeight(), width, height);
		Bitmap retBitmap;
		if (inSampleSize != 1) {
			retBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / inSampleSize, bitmap.getHeight() / inSampleSize, true);
		}else {
			retBitmap = bitmap;
		}
		return retBitmap;
	}
	
	/**
	 * Halves both sizes while both halves still reach the targets, so the result is always a power
	 * of two. For example, 4000×3000 against 1000×700 goes to 2000×1500 (2), then 1000×750 (4);
	 * the next halving gives 500 < 1000, so it returns 4. No side is halved below one pixel, so
	 * targets of zero end at the smallest size too.
	 */
	private static int getSampleSize(int originalWidth, int originalHeight, int leastWidth, int leastHeight) {
		int inSampleSize = 1;
		while(true){
			//可能な限り縮小するようにしてみる
			if(originalWidth / 2 >= Math.max(leastWidth, 1) &&
					originalHeight / 2 >= Math.max(leastHeight, 1)){
				//最小値以上の大きさに収まっていれば・その大きさにするような縮小率

				originalWidth = originalWidth / 2;
				originalHeight = originalHeight / 2;
				
				inSampleSize *= 2;
			}else{
				//最小値に収まるような大きさになったらループを終了
				break;
			}
		}
		
		return inSampleSize;
	}
	
	/**
	 * 画像のファイルサイズを最適化して読み込みます。
	 * 指定された位置からBitmapを取得し、必要以上に大きい画像がないかをチェックして、
	 * あれば必要な大きさまで縮小します。
	 * @param context コンテキスト
	 * @param uri 読み込むBitmapのUri
	 * @param width
	 * @param height
	 * @return 画像のBitmap
	 * @throws IOException ファイルの読み書きができない場合
	 */
	public static Bitmap loadOptimizedBitmap(Context context, Uri uri, int width, int height) throws IOException {
		Bitmap retBitmap = null;
		InputStream is = null;
		try {
			is = context.getContentResolver().openInputStream(uri);


			Options opts = new Options();
			opts.inJustDecodeBounds = true;
			//BitmapFactory.Optionsは、BitmapFactoryをDecodeする際にさまざまなオプションを指定できる
			
			retBitmap = BitmapFactory.decodeStream(is, new Rect(-1, -1, -1, -1), opts);
			is.close();
			
			//画像の幅と高さから縮小率を計算
			int inSampleSize = getSampleSize(opts.outWidth, opts.outHeight, width, height);

			opts.inSampleSize = inSampleSize;
			opts.inJustDecodeBounds = false;
			
			
			is = context.getContentResolver().openInputStream(uri);
			retBitmap = BitmapFactory.decodeStream(is, new Rect(-1, -1, -1, -1), opts);
			is.close();
		} catch (FileNotFoundException e) {
			throw e;
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return retBitmap;
	}
	
	@Deprecated
	/**
	 * Uriの画像を望み大きさリサイズして返す。
	 * 
	 * !!deprecated有り!!
	 * このメソッドでは,ファイルパスから読み込んでストレッチする。
	 * 
	 * @param x
	 * @param y
	 * @return
	 * @throws IOException
	 */
	public static Bitmap createStrechBitmap(String uri,int x,int y)
			throws IOException {
		Bitmap bitmapImage = null;
		// 画像の情報を取得するオプションを作成。
		BitmapFactory.Options options = new BitmapFactory.Options();

		// 画像の情報だけを読み取り、画像の情報がoptionsに渡る。
		options.inJustDecodeBounds = true;
		bitmapImage = BitmapFactory.decodeFile(uri, options);

		// 適切なリサイズ率を計算。
		int scaleW = options.outWidth / x + 1;
		int scaleH = options.outHeight / y + 1;

		options.inSampleSize = Math.max(scaleW, scaleH);
		options.inJustDecodeBounds = false;
		bitmapImage = BitmapFactory.decodeFile(uri, options);
		return bitmapImage;
	}

	@Deprecated
	/**
	 * 用意した画像に対して、Scale値を変更して返します。
	 * 
	 * !!deprecated有り!!
	 * 
	 * このメソッドでは,ファイルパスから読み込んでストレッチする。
	 * 
	 * @return 座標変更後の画像　
	 */
	public static Bitmap createScaleBitmap(float ratioHeight, float ratioWidth,
			String filePath) {

		// 元となる画像をBitmap形式で
		Bitmap srcBitmap = BitmapFactory.decodeFile(filePath);
		if (srcBitmap == null) {
			return null;
		}
		int srcHeight = srcBitmap.getHeight();
		int srcWidth = srcBitmap.getWidth();

		// 変形行列を作成する。拡大・縮小
		Matrix matrix = new Matrix();
		// ratioWidth scales X, even though ratioHeight comes first in the parameter list.
		matrix.postScale(ratioWidth, ratioHeight);

		// 変形行列を渡して拡大・縮小した画像を取得する。
		Bitmap resizeBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcWidth,
				srcHeight, matrix, true);
		// 等倍の場合は同じBitmapが返るため解放しない
		if (resizeBitmap != srcBitmap) {
			srcBitmap.recycle();
		}
		return resizeBitmap;
	}

	@Deprecated
	/**
	 * 用意した画像に対して、Scale値を変更して返します。
	 * 
	 * !!deprecated有り!!
	 * 
	 * このメソッドでは大きさを変えたbitmapを取得する。
	 * 
	 * @param ratioHeight
	 * @param ratioWidth
	 * @param srcBitmap
	 * @return
	 */
	public static Bitmap createScaleBitmap(float ratioHeight, float ratioWidth,
			Bitmap srcBitmap) {

		int srcHeight = srcBitmap.getHeight();
		int srcWidth = srcBitmap.getWidth();

		// 変形行列を作成する。拡大・縮小
		Matrix matrix = new Matrix();
		// The parameter order is the same as the file overload: height ratio first, applied to Y.
		// srcBitmap is not recycled; the caller still owns it.
		matrix.postScale(ratioWidth, ratioHeight);

		// 変形行列を渡して拡大・縮小した画像を取得する。
		Bitmap resizeBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcWidth,
				srcHeight, matrix, true);

		return resizeBitmap;
	}

	/**
	 * サムネイル画像を返します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @param sourceFilePath
	 *            this image cropped and is changed to a square shape.
	 * @param pixel
	 *            pixel configured size.
	 * @return Square image that pixel configured size.
	 */
	public static Bitmap createSquareBitmap(Context context,
			String sourceFilePath, int pixel) {
		// 変数の初期化
		Bitmap bm = null;
		try {
			// Decoding with pixel for both targets keeps each side at least pixel wide when the
			// source is that large, so the final scale step usually shrinks.
			bm = loadOptimizedBitmap(context, Uri.fromFile(new File(
					sourceFilePath)), pixel, pixel);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		if (bm == null) {
			return null;
		}
		int srcWidth = bm.getWidth();
		int srcHeight = bm.getHeight();

		// 元画像の幅が高さよりも大きい場合
		if (srcWidth > srcHeight) {
			bm = Bitmap.createBitmap(bm, (srcWidth - srcHeight) / 2, 0,
					srcHeight, srcHeight);
		} else {
			bm = Bitmap.createBitmap(bm, 0, (srcHeight - srcWidth) / 2,
					srcWidth, srcWidth);
		}
		bm = Bitmap.createScaledBitmap(bm, pixel, pixel, true);

		return bm;

	}

	public static Bitmap createSquareBitmap(byte[] data, int pixel)
			throws OutOfMemoryError {

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inDither = true;
		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		// In both branches the square side is the shorter dimension. The data is decoded at full
		// size, with no sample size.
		int srcHeight = bm.getHeight();
		int srcWidth = bm.getWidth();

		if (srcWidth > srcHeight) {
			bm = Bitmap.createBitmap(bm, (srcWidth - srcHeight) / 2, 0,
					srcHeight, srcHeight);
		} else {
			bm = Bitmap.createBitmap(bm, 0, (srcHeight - srcWidth) / 2,
					srcWidth, srcWidth);
		}
		return Bitmap.createScaledBitmap(bm, pixel, pixel, true);
	}

	/**
	 * サムネイル画像を返します。
	 * 
	 * @param pixel
	 *            pixel configured size.
	 * @param srcBitmap
	 *            this image cropped and is changed to a square shape.
	 * @return Square image that pixel configured size.
	 */
	public static Bitmap createSquareBitmap(Bitmap srcBitmap, int pixel) {
		// 変数の初期化
		Bitmap dstBitmap;

		int srcHeight = srcBitmap.getHeight();
		int srcWidth = srcBitmap.getWidth();

		if (srcWidth > srcHeight) {
			dstBitmap = Bitmap.createBitmap(srcBitmap, (srcWidth - srcHeight) / 2, 0, srcHeight, srcHeight);
		} else {
			dstBitmap = Bitmap.createBitmap(srcBitmap, 0, (srcHeight - srcWidth) / 2, srcWidth, srcWidth);
		}
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(dstBitmap, pixel, pixel, true);
		// 切り取り・縮小が不要な場合は同じBitmapが返るため解放しない
		if (dstBitmap != scaledBitmap && dstBitmap != srcBitmap) {
			dstBitmap.recycle();
		}
		return scaledBitmap;
	}
}
