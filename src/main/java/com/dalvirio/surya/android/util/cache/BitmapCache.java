/*
 * Keeps decoded bitmaps in a process-wide LRU memory cache, used by Volley's ImageLoader through
 * the ImageCache interface and directly by LoadingImageView. Every lookup, insert and removal
 * first turns the URL into a key with ImageCacheUtil.hashKeyForDisk, so all three must use that
 * same derivation to find each other's entries.
 */
package com.dalvirio.surya.android.util.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * ビットマップのメモリキャッシュ処理を提供します。
 *
 */
public class BitmapCache implements ImageLoader.ImageCache {
	
	/**
	 * ビットマップキャッシュ.
	 * シングルトンです。
	 */
	private static BitmapCache sBitmapCache = null;
	public static BitmapCache getInstance() {
		return getInstance(20);
	}
	/**
	 * Only the first call creates the instance; the size passed by any later call has no effect.
	 */
	public static BitmapCache getInstance(int memorySizeMb) {
		if (sBitmapCache == null) {
			sBitmapCache = new BitmapCache(memorySizeMb);
		}
		return sBitmapCache;
	}
	
	/**
	 * LRUアルゴリズムにより実装された、キャッシュ実装クラス.
	 */
	private LruCache<String, Bitmap> mCache = null;
	
	private BitmapCache(int memorySizeMb) {
		// The limit is in bytes because sizeOf reports bytes, so 20 MB gives 20*1024*1024 =
		// 20,971,520; memorySizeMb must stay below 2048 for the product to fit in an int.
		final int maxSize = memorySizeMb*1024*1024;
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}
	
	/**
	 * ビットマップをキャッシュから取得します。
	 * @param url  キャッシュするビットマップのURL
	 * @return キャッシュしたビットマップ.キャッシュが存在しない場合はnull
	 */
	@Override
	public Bitmap getBitmap(String url) {
		final String key = ImageCacheUtil.hashKeyForDisk(url);
		return mCache.get(key);
	}

	/**
	 * ビットマップをキャッシュに追加します。
	 * キャッシュに既に同じURLのビットマップが存在する場合は上書きされます。
	 * @param url キャッシュするビットマップのURL
	 * @param bitmap キャッシュするビットマップ
	 */
	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		final String key = ImageCacheUtil.hashKeyForDisk(url);
		mCache.put(key, bitmap);
    }
		
	/**
	 * 指定したURLに対応するビットマップをキャッシュから削除します。
	 * キャッシュが存在しない場合は何もしません。
	 * @param url キャッシュするビットマップのURL
	 */
	public void removeBitmap(String url) {
		final String key = ImageCacheUtil.hashKeyForDisk(url);
		mCache.remove(key);
	}
	
}
