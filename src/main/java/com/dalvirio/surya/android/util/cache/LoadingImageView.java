/*
 * Shows an image inside a ViewFlipper, swapping its single child between a centred progress bar,
 * the loaded image and a 50x50 error icon. loadImage(url, queue) checks BitmapCache and otherwise
 * fetches with a Volley ImageRequest. The three-argument loadImage checks BitmapCache, then runs
 * LoadImageTask to read ImageStore off the main thread, and only then asks the network, saving
 * results to both caches. The URL tag under R.id.object_key_url ties a running task or request to
 * the latest URL, so stale results are dropped.
 */
package com.dalvirio.surya.android.util.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.dalvirio.surya.android.androidutil.R;
import com.dalvirio.surya.android.util.Logger;

/**
 * ロード中の間プログレスバーを表示する、画像表示クラス。<br>
 * {@link #loadImage}メソッドが実行されている間プログレスが表示されます。
 * <p>
 * <h3>Attributes</h3>
 * <table border="2" width="85%" align="center" cellpadding="5">
 *     <thead>
 *         <tr><th>Name</th><th>Type</th><th>Description</th></tr>
 *     </thead>
 *     <tbody>
 *         <tr>
 *             <td><code>background</code></td>
 *             <td>reference</td>
 *             <td>representing this view's background drawable.
 *                 This can be a color value of the form #rgb (for example, #F00 for red)
 *                 or #argb (for example, #80FF0000 for a translucent red color), or a
 *                 reference to a drawable resource.
 *             </td>
 *         </tr>
 *     </tbody>
 * </table>
 *
 */
public class LoadingImageView extends ViewFlipper {
	
	/**
	 * 実際に画像を表示するためのスケールタイプ.<br>
	 * デフォルトでは{@link ImageView.ScaleType#FIT_CENTER}になっています。
	 * @see {@link ImageView.ScaleType}
	 */
	private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
	
	/**
	 * 直近に発行したイメージリクエスト.<br>
	 * ネットワークから画像を取得する際に設定されます。
	 */
	private ImageRequest mImageRequest = null;
	
	/**
	 * イメージリクエストを非同期で処理させるためのリクエストキュー.<br>
	 * {@link #loadImage}の呼び出し時に設定されます。
	 */
	private RequestQueue mQueue = null;
	
	/**
	 * Latest URL passed to loadImage; LoadImageTask copies it when it is constructed.
	 */
	private String mUrl = null;
	/**
	 * Format for ImageStore.putImage; it is set only by the three-argument loadImage, which is
	 * also the only caller that starts LoadImageTask.
	 */
	private Bitmap.CompressFormat mFormat = null;
	private Context mContext;
	
	/**
	 * ビットマップのメモリキャッシュ
	 */
	private BitmapCache mMemoryCache = null;
	
	public LoadingImageView(Context context) {
		super(context);
		mContext = context;
	}
	
	public LoadingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * 基礎となるビューの{@link ImageView.ScaleType}を設定します。
	 * @param scaleType デフォルトでは{@link ImageView.ScaleType#FIT_CENTER}になっています。
	 */
	public void setScaleType(ImageView.ScaleType scaleType) {
		// Read only when a set method creates its ImageView, so an image already shown keeps its
		// old scale type.
		mScaleType = scaleType;
	}
	
	/**
	 * 画像をロードし、ビューに設定します。<br>
	 * 画像検索は以下の順で行われます。<br>
	 * <ul>
	 * <li>1. Memory Cache</li>
	 * <li>2. Network Server</li>
	 * </ul>
	 * @param url
	 *            画像をロードする為のURL。
	 * @param queue
	 *            画像リクエストを追加するリクエストキュー。
	 */
	public void loadImage(String url, RequestQueue queue) {
		mQueue = queue;
		mUrl = url;
		mMemoryCache = BitmapCache.getInstance();
		removeAllViews();
		// 前回保留された画像リクエストをキャンセルします。
		// (同じ画像に対するものに絞れば良いが、ここでは考慮しません。)
		if (mImageRequest != null) {
			// Cancelling keeps Volley from delivering the older response, which would otherwise
			// replace this load's image.
			mImageRequest.cancel();
		}
		// ローディング中は綺麗にプログレスバーを表示します。
		ProgressBar progress = new ProgressBar(mContext);
		progress.setIndeterminate(true);
		// A fixed 50x50 box in the centre; the numbers are raw pixels, not dp.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(50, 50, Gravity.CENTER);
		addView(progress, params);
		// メモリキャッシュにビットマップが存在する場合は、それを表示します。
		final Bitmap bitmap = mMemoryCache.getBitmap(url);
		if (bitmap != null) {
			Logger.d("hit memory cache");
			// A hit replaces the progress bar at once and no request is made.
			setImageBitmap(bitmap);
		} else {
			Logger.d("no memory cache");
			// Width and height of 0 ask Volley not to scale the decoded bitmap, and ARGB_8888
			// decodes with alpha at 4 bytes a pixel.
			mImageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
				@Override
				public void onResponse(Bitmap bitmap) {
					Logger.d("got image via volley");
					// url is the one given to this call; the result goes to the memory cache only
					// and is not written to ImageStore.
					mMemoryCache.putBitmap(url, bitmap);   // memory cache
					setImageBitmap(bitmap);
				}
			}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError e) {
					// Passing null makes setImageBitmap show the error icon in place of the
					// progress bar.
					setImageBitmap(null);
				}
			});
			// add the request object to the queue to be executed
			queue.add(mImageRequest);
		}
	}
	
	/**
	 * Shows only the progress bar; no request is cancelled or started.
	 */
	public void startLoading() {
		removeAllViews();
		// ローディング中は綺麗にプログレスバーを表示します。
		ProgressBar progress = new ProgressBar(mContext);
		progress.setIndeterminate(true);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(50, 50, Gravity.CENTER);
		addView(progress, params);
	}
	
	public void loadImage(String url, RequestQueue queue, Bitmap.CompressFormat format) {
		removeAllViews();
		mQueue = queue;
		mUrl = url;
		mFormat = format;
		mMemoryCache = BitmapCache.getInstance();
		// ローディング中は綺麗にプログレスバーを表示します。
		ProgressBar progress = new ProgressBar(mContext);
		progress.setIndeterminate(true);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(50, 50, Gravity.CENTER);
		addView(progress, params);
		// 前回保留された画像リクエストをキャンセルします。
		if (mImageRequest != null) {
			mImageRequest.cancel();
		}
		// キャッシュ検索をします。
		// メモリキャッシュにビットマップが存在する場合は、それを表示します。
		final Bitmap bitmap = mMemoryCache.getBitmap(url);
		if (bitmap != null) {
			Logger.d("hit memory cache");
			// cache hit
			setImageBitmap(bitmap);
		} else {
			Logger.d("no memory cache");
			// cache hit no
			// 画像とタスクを紐づけるためにタグをセットします。
			setTag(R.id.object_key_url, url);
			// Storage is read on a background thread because ImageStore reads block.
			new LoadImageTask().execute();
		}
	}
	
	public void setImageBitmap(Bitmap bitmap) {
		removeAllViews();
		ImageView imageView = new ImageView(mContext);
		FrameLayout.LayoutParams params = null;
		
		// null is treated as a failed load and shows the close icon in a centred 50x50 box instead
		// of filling the view.
		if (bitmap == null) {
			params = new FrameLayout.LayoutParams(50, 50, Gravity.CENTER);
			imageView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		} else {
			params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			imageView.setScaleType(mScaleType);
			imageView.setImageBitmap(bitmap);
		}
		addView(imageView, params);
	}
	
	public void setImageDrawable(Drawable drawable) {
		removeAllViews();
		ImageView imageView = new ImageView(mContext);
		FrameLayout.LayoutParams params = null;
		
		if (drawable == null) {
			params = new FrameLayout.LayoutParams(50, 50, Gravity.CENTER);
			imageView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		} else {
			params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			imageView.setScaleType(mScaleType);
			imageView.setImageDrawable(drawable);
		}
		addView(imageView, params);
	}
	
	public void setImageResource(int rid) {
		removeAllViews();
		ImageView imageView = new ImageView(mContext);
		// There is no null branch here: a resource id is always shown at full size.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageView.setScaleType(mScaleType);
		imageView.setImageResource(rid);
		addView(imageView, params);
	}
	
	public void setImageUri(Uri uri) {
		removeAllViews();
		ImageView imageView = new ImageView(mContext);
		FrameLayout.LayoutParams params = null;
		
		// A null uri gets the same failure display as a null bitmap in setImageBitmap.
		if (uri == null) {
			params = new FrameLayout.LayoutParams(50, 50, Gravity.CENTER);
			imageView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		} else {
			params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			imageView.setScaleType(mScaleType);
			imageView.setImageURI(uri);
		}
		addView(imageView, params);
	}
	
	/**
	 * 画像ローディングタスク.<br>
	 * メモリキャッシュにヒットしなかった場合に、ストレージ、ネットワークの順で画像を取得します。
	 * ストレージから取得した画像はメモリキャッシュに、ネットワークから取得した画像はメモリキャッシュとストレージに保存されます。
	 *
	 */
	private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
		
		/** このタスクがロードするURL(後のloadImageでmUrlが変わっても変わらない) */
		private final String mTaskUrl = mUrl;
		
		public LoadImageTask() {
		}
		
		/**
		 * Runs off the main thread; a storage hit is also put in the memory cache so the next
		 * loadImage finds it without disk access.
		 */
		@Override
		protected Bitmap doInBackground(Void... params) {
			// ストレージから画像の取得を試みます。
			final ImageStore store = ImageStore.getInstance(mContext);
			final Bitmap bitmap = store.getImageBitmap(mTaskUrl);
			if (bitmap != null) {
				// cache hit at store
				Logger.d("hit image store");
				final BitmapCache memoryCache = BitmapCache.getInstance();
				memoryCache.putBitmap(mTaskUrl, bitmap);
				return bitmap;
			} else {
				Logger.d("not hit image store");
			}
			// null signals a storage miss, and onPostExecute then falls back to the network.
			return null;
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Runs on the main thread after the read; if the tag now holds another URL, this view
			// has been reused and nothing is shown or requested.
			super.onPostExecute(bitmap);
			// このタスクの完了時に、ロードする必要がなくなっている場合は何も実行しません。
			if (getTag(R.id.object_key_url).toString().equals(mTaskUrl)) {
				Logger.d("onPostExecute : same tag");
			} else {
				Logger.d("onPostExecute : not same tag");
				return;
			}
			if (bitmap != null) {
				// ビットマップを取得していたら終了です。
				setImageBitmap(bitmap);
			} else {
				// The request is stored in mImageRequest so a later loadImage call can cancel it,
				// and it is added to mQueue from the most recent loadImage call.
				mImageRequest = new ImageRequest(mTaskUrl, new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						Logger.d("get image via volley");
						final BitmapCache memoryCache = BitmapCache.getInstance();
						// Both caches are filled before the tag check, so even a result no longer
						// wanted is kept for later loads.
						memoryCache.putBitmap(mTaskUrl, bitmap);   // memory cache
						final ImageStore store = ImageStore.getInstance(mContext);
						store.putImage(mTaskUrl, bitmap, mFormat); // store cache
						if (getTag(R.id.object_key_url).toString().equals(mTaskUrl)) {
							Logger.d("onPostExecute : same tag");
							// ロードする必要がなくなっている場合は何も実行しません。
							setImageBitmap(bitmap);
						} else {
							Logger.d("onPostExecute : not same tag");
						}
					}
				}, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						// The error icon is shown only if this view still wants this URL.
						if (getTag(R.id.object_key_url).toString().equals(mTaskUrl)) {
							Logger.d("onPostExecute : same tag");
							// ロードする必要がなくなっている場合は何も実行しません。
							setImageBitmap(null);
						} else {
							Logger.d("onPostExecute : not same tag");
						}
					}
				});
				// add the request object to the queue to be executed
				mQueue.add(mImageRequest);
			}
		}
	}
	
}
