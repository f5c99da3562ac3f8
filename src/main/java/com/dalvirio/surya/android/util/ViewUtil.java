/*
 * Collects Android UI helpers: toasts, gallery registration and removal of image files, focus,
 * keyboard, screen-on and input-length settings, and reading the user agent, bitmaps and
 * orientation. Every method stands alone and no state is kept between calls. The showToast
 * overloads post to the UI thread through the given activity, while showToastFromUiThread shows
 * the toast directly and so expects to run there already. Most helpers act on the view, window or
 * content resolver passed in. Two of them throw instead of doing nothing on unsuitable input:
 * addImageToGallery on an Activity context and setMaxLength on a length below one.
 */
package com.dalvirio.surya.android.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * View関係Utilクラス
 */
public class ViewUtil {
	

	/**
	 * メッセージの表示
	 * 
	 * @param context
	 * @param text
	 */
	public static void showToastFromUiThread(final Context context, final String text) {
		// A null context is skipped, so no toast appears.
		if(context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * メッセージの表示
	 * 
	 * @param context
	 * @param resid
	 */
	public static void showToastFromUiThread(final Context context, final int resid) {
		if(context != null) {
			Toast.makeText(context, context.getString(resid), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * メッセージの表示
	 * 
	 * @param activity
	 * @param text
	 */
	public static void showToast(final Activity activity, final String text) {
		if(activity != null) {
			// Posting through runOnUiThread lets background threads call this; text is captured as
			// final for the Runnable.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * StringResouceでメッセージの表示
	 * 
	 * @param activity
	 * @param resId
	 */
	public static void showToast(final Activity activity, final int resId) {
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, activity.getString(resId), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * アイコン付きメッセージの表示
	 * 
	 * @param activity
	 * @param text
	 * @param resId
	 */
	public void showImageToast(final Activity activity, final String text, final int resId) {
		// Builds an icon above centred text on a framed vertical layout and shows it for the long
		// duration; as an instance method it needs a ViewUtil object to call.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImageView image = new ImageView(activity);
				image.setImageResource(resId);
				image.setPadding(15, 15, 15, 0);

				TextView tv = new TextView(activity);
				tv.setText(text);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(15, 0, 15, 15);

				LinearLayout ll = new LinearLayout(activity);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setBackgroundResource(android.R.drawable.alert_light_frame);
				ll.addView(image);
				ll.addView(tv);
				Toast toast = new Toast(activity);
				toast.setView(ll);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	
	public AnimationDrawable createAnimationDrawable(Context context, int[] resId, int[] duration) {
        AnimationDrawable animDrawable = new AnimationDrawable();
        // Not one-shot, so the frames loop; duration must hold at least as many entries as resId,
        // paired by index, or the loop throws ArrayIndexOutOfBoundsException.
        animDrawable.setOneShot(false);
        animDrawable.setVisible(true, true);
        for(int i = 0; i < resId.length; i++){
            animDrawable.addFrame(context.getResources().getDrawable(resId[i]), duration[i]);
        }
        return animDrawable;
    }
	
	/**
	 * ギャラリーに画像を表示する
	 * @param context
	 * @param filepath 画像のあるファイルパス
	 */
	public static void addImageToGallery(Context context, String filepath) {
		// コンテキストにActivityが指定されていたらIllegalArgumentException
		if (context instanceof Activity) {
			// An Activity context is refused outright, so a non-Activity context such as the
			// application context is required.
			throw new IllegalArgumentException("context must not be Activity instance");
		}

		String[] filePaths = new String[]{ filepath };
		String[] mimeTypes = new String[]{ "image/jpeg" };
		// Fixed JPEG MIME type; with no completion callback the scan runs in the background and
		// the caller is not told when it ends.
		MediaScannerConnection.scanFile(context, filePaths, mimeTypes, null );
	}

	/**
	 * ギャラリーに画像を表示する
	 * @param context
	 * @param filepath 画像のあるファイルパス
	 * @param mimeType MIMEタイプ
	 */
	public static void addImageToGallery(Context context, String filepath, String mimeType) {
		// コンテキストにActivityが指定されていたらIllegalArgumentException
		if (context instanceof Activity) {
			throw new IllegalArgumentException("context must not be Activity instance");
		}

		String[] filePaths = new String[]{ filepath };
		String[] mimeTypes = new String[]{mimeType };
		MediaScannerConnection.scanFile(context, filePaths, mimeTypes, null );
	}
	

	/**
	 * ギャラリーに登録した画像を削除する
	 * @param contentResolver
	 * @param filepath
	 * @return true:削除された / false:MediaStoreに登録されていない
	 */
	public static boolean deleteGalleryFile(ContentResolver contentResolver, String filepath) {
		
		boolean result = false;
		
		Cursor cursor = null;
		
		try {
			// Finds the MediaStore row whose stored file path equals filepath exactly.
			cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + " = ?",
					new String[] { filepath }, null );

			// Only the first matching row is deleted, and true is returned once the delete call is
			// made, whatever count it reports.
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				Uri uri = ContentUris.appendId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon(),
						cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)))
						.build();
				contentResolver.delete(uri, null, null);
				result = true;
			}
		}
		finally {
			// The cursor is closed in finally so it is released even when the query or delete
			// throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return result;
	}

	
	public static String getUserAgent(Context context) {
		// A throwaway WebView supplies the default user agent string and is destroyed straight
		// after reading it.
		WebView view = new WebView(context);
		WebSettings settings = view.getSettings();
		String userAgent = settings.getUserAgentString();
		view.destroy();
		return userAgent;
	}
	
	
	/**
	 * Viewにフォーカスを設定する<br>
	 * UI切り替え時にフォーカス位置を切り替えたい場合に使う
	 * @param view
	 */
	public static void forceSetFocus(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// When requestFocus refuses, requestFocusFromTouch is tried as a second attempt and its
		// result is ignored.
		if(!view.requestFocus()) {
			view.requestFocusFromTouch();
		}
	}
	
	
	/**
	 * フォーカスを有するViewがUI上で表示されている場合、Soft Keybordを表示する
	 * @param context
	 */
	public static void alwaysKeybordShow(Activity context) {
		// SOFT_INPUT_STATE_ALWAYS_VISIBLE asks for the keyboard whenever the window gains input
		// focus.
		context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	
    /**
     * 画面を常に点灯させる
     * @param context
     * @param enabled false:画面を常時点灯させない / true:画面を常時点灯させる
     */
    public static void setBackLightAlwaysOn(Activity context, boolean enabled) {
    	if (enabled) {
    		// WindowManagerのフラグをつける
    		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    	else {
	    	// WindowManagerのフラグを消す
	    	context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	}
    }
    
    /**
     * {@link EditText}の入力文字数を制御する
     * @param target
     * @param max_length
     */
    public static void setMaxLength(EditText target, int max_length) {
    	// Zero or negative lengths throw; otherwise any filters already set are replaced by this
    	// single length filter.
    	if(max_length <= 0)
    		throw new IllegalArgumentException("Max must be more tha 1");
    	InputFilter[] f = {new InputFilter.LengthFilter(max_length)};
    	target.setFilters(f);
    }
    
    /**
     * ImageViewからBitmapをゲットする
     * @param view
     * @return Bitmap
     */
    public static Bitmap getBitmapFromImageView(ImageView view) {
    	// Throws ClassCastException if the drawable is not a BitmapDrawable, and
    	// NullPointerException if the view has no drawable.
    	BitmapDrawable drawable = (BitmapDrawable)view.getDrawable();
    	return drawable.getBitmap();
    }
    
    
    /**
     * 現在のスクリーン向きを返す
     * @param context
     * @return リソースがポートレートならtrue
     */
    public static boolean isPortrait(Context context) {
    	Configuration configuration = context.getResources().getConfiguration();
		// Landscape and undefined orientations both return false.
		return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
