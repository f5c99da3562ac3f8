/*
 * Persists bitmaps as files in one internal-storage directory, one file per URL, each named by the
 * key that ImageCacheUtil.hashKeyForDisk derives from the URL. A single instance is created on the
 * first getInstance call and holds the context and directory. Readers decode the file back into a
 * Bitmap or BitmapDrawable, putImage compresses and writes it, and deleteImage and clearCache
 * remove files. Read and write failures are swallowed: reads return null and writes simply return.
 */
package com.dalvirio.surya.android.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dalvirio.surya.android.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ビットマップの永続的なストレージの機能を提供します。
 * <p>
 * ビットマップは内部ストレージのディレクトリに、URLから生成したキーをファイル名として保存されます。
 * ストレージに保存可能なビットマップの上限について本クラスで制約することはありません。
 * システム側が提供する内部ストレージ以上のデータは保存できない可能性があります。
 *
 */
public class ImageStore {

	/**
	 * イメージ保存ストアクラス.<br>
	 * シングルトン.
	 */
	private static ImageStore sImageStore = null;
	/**
	 * The first caller's context is kept for the life of the instance and the directory name is
	 * fixed, so contexts passed by later calls are ignored.
	 */
	public static ImageStore getInstance(Context context) {
		if (sImageStore == null) {
			sImageStore = new ImageStore(context, "image_store");
		}
		return sImageStore;
	}
	
	/**
	 * This application's {@link Context} .
	 */
	private Context mContext;
	
	/**
	 * The local directory to store image.
	 */
	private File mDir;
	
	/**
	 * ImageStoreのコンストラクタ.<br>
	 * ImageStoreは永続的なストレージにビットマップデータを保存するものです。
	 * @param context This application's {@link Context}.
	 * @param dirName ビットマップを保存するディレクトリ名.
	 */
	private ImageStore(Context context, String dirName) {
		mContext = context;
		// FileUtil resolves the directory, and every file path below is built relative to it.
		mDir = FileUtil.getInternalDirectory(context, dirName);
	}
	
	/**
	 * ストレージから、指定したURLに対するビットマップを取得します。<br>
	 * ビットマップがストレージに存在しない場合は、nullを返します。
	 * メインスレッドブロッキング、非常に処理時間のかかるメソッドです。
	 * できる限りメインスレッドから呼び出して使用しないでください。
	 * @param url 取得するビットマップのURL
	 * @return ビットマップ
	 */
	public Bitmap getImageBitmap(String url) {
		final String key = ImageCacheUtil.hashKeyForDisk(url);
		final File file = new File(mDir, key);
		// A missing file is the normal cache-miss case and returns null before any stream is
		// opened.
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = null;
		Bitmap bitmap = null;
		try {
			in = new FileInputStream(file);
			// decodeStream returns null for data it cannot decode, so a corrupt file also yields
			// null.
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * ストレージから、指定したURLに対するDrawableを取得します。
	 * ビットマップがストレージに存在しない場合は、nullを返します。
	 * メインスレッドブロッキング、非常に処理時間のかかるメソッドです。
	 * できる限りメインスレッドから呼び出して使用しないでください。
	 * @param url 取得するDrawableのURL
	 * @return Drawable
	 */
	public Drawable getImageDrawable(String url) {
		final String key = ImageCacheUtil.hashKeyForDisk(url);
		final File file = new File(mDir, key);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = null;
		BitmapDrawable drawable = null;
		try {
			in = new FileInputStream(file);
			// The drawable decodes the stream and takes the app resources, so its density follows
			// the display.
			drawable = new BitmapDrawable(mContext.getResources(), in);
			in.close();
			return drawable;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * ストレージにビットマップを保存します.<br>
	 * ストレージに既に同じURLで保存されたものがある場合は上書きされます。
	 * ストレージフルの場合や、権限によるアクセス制御等の理由でストレージにビットマップの保存が行えなかった場合、
	 * 例外はスローされません。
	 * @param url 保存するビットマップのURL
	 * @param bitmap 保存するビットマップ
	 */
	public void putImage(final String url, final Bitmap bitmap) {
		// Defaults to JPEG, which drops any alpha channel when saved.
		putImage(url, bitmap, Bitmap.CompressFormat.JPEG);
	}
	
	/**
	 * ストレージのファイル形式を指定して、ストレージにビットマップを保存します.<br>
	 * ストレージに既に同じURLで保存されたものがある場合は上書きされます。
	 * ストレージフルの場合や、権限によるアクセス制御等の理由でストレージにビットマップの保存が行えなかった場合、
	 * 例外はスローされません。
	 * @param url 保存するビットマップのURL
	 * @param bitmap 保存するビットマップ
	 * @param format ビットマップを保存するファイルの形式
	 */
	public void putImage(final String url, final Bitmap bitmap, final Bitmap.CompressFormat format) {
		final String key = ImageCacheUtil.hashKeyForDisk(url);
		final File file = new File(mDir, key);
		ByteArrayOutputStream b = null;
		FileOutputStream fos = null;
		try {
			b = new ByteArrayOutputStream();
			// Quality 100 is the highest JPEG or WEBP setting, and PNG ignores it; encoding into
			// memory first means the file is opened only after compression succeeds.
			bitmap.compress(format, 100, b);
			fos = new FileOutputStream(file.getAbsolutePath());
			fos.write(b.toByteArray(), 0, b.toByteArray().length);
			fos.flush();
		} catch (OutOfMemoryError e) {
			// 保存できなくても例外はスローしません。
		} catch (Exception e) {
			// 保存できなくても例外はスローしません。
		} finally {
			// Both streams are closed here whether or not writing succeeded, and a failed close is
			// ignored.
			try {
				if (b != null) {
					b.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				// クローズの失敗は無視します。
			}
		}
	}
	
	/**
	 * ストレージから、指定したURLのビットマップを削除します.
	 * @param url 削除するビットマップのURL
	 * @return 削除に成功した場合はtrue。削除すべきビットマップが存在しない場合はfalseを返します。
	 */
	public boolean deleteImage(final String url) {
		final String key = ImageCacheUtil.hashKeyForDisk(url);
		final File file = new File(mDir, key);
		if (file.exists()) {
			file.delete();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * イメージストアを完全に初期化します。
	 * このメソッドが返ってきた時点で、ストレージからビットマップファイルが完全に削除されていることを意味します。
	 */
	public void clearCache() {
		// listFiles returns null if the directory is missing or cannot be read, and in that case
		// nothing is deleted.
		File[] images = mDir.listFiles();
		if (images != null) {
			for (int i=0; i < images.length; i++) {
				// Only plain files are removed; subdirectories are left in place.
				if (images[i].isFile()) {
					images[i].delete();
				}
			}
		}
	}
	
}
