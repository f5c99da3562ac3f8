/*
 * Starts the camera or a gallery picker for a result and turns the returned result into a File.
 * Callers pass the same request code back to receiveImage from their result handler. For the
 * camera, the picture is written straight to the file "temp" in the external "temp" directory
 * given through EXTRA_OUTPUT, so receiveImage only rebuilds that path. For the gallery, the picked
 * content is copied into the app-private file "temp". Both flows reuse one fixed file name, so
 * each new image overwrites the previous one.
 */
package com.dalvirio.surya.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * カメラ・ギャラリーから画像を取得する
 */
public class ImageGetter {

	/**
	 * Request codes; receiveImage only recognises results carrying one of these two values.
	 */
	public static final int REQUEST_CODE_GALLERY = 144;
	public static final int REQUEST_CODE_TAKE_PICTURE = 145;


	public static void openCamera(Activity activity) {
		// Must match the path rebuilt in receiveImage, since the camera app writes the picture
		// here rather than returning it.
		File file = new File(FileUtil.getExternalDirectory(activity, "temp"), "temp");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			Uri imageUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch(ActivityNotFoundException ex) {
			ex.printStackTrace();
			Logger.e(ex.getMessage());
			ViewUtil.showToast(activity, ex.getMessage());
		}
	}

	public static void openCamera(Fragment fragment) {
		File file = new File(FileUtil.getExternalDirectory(fragment.getActivity(), "temp"), "temp");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			Uri imageUri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			fragment.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} 
		catch(ActivityNotFoundException ex) {
			ex.printStackTrace();
			Logger.e(ex.getMessage());
		}
	}

	
	public static void openGallery(Activity activity) {
		Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
		gallery.setType("image/*");
		activity.startActivityForResult(gallery, REQUEST_CODE_GALLERY);
	}

	public static void openGallery(Fragment fragment) {
		Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
		gallery.setType("image/*");
		fragment.startActivityForResult(gallery, REQUEST_CODE_GALLERY);
	}

	
	/**
	 * Returns null when the request code is unknown, when the result is not RESULT_OK, or when the
	 * gallery copy throws.
	 */
	public static File receiveImage(Activity activity, int requestCode, int resultCode, Intent data) {
		
		File file = null;
		
		// ギャラリー
		if ((requestCode == REQUEST_CODE_GALLERY) && (resultCode == Activity.RESULT_OK)) {
			
			try {
				// ファイルコピー
				file = activity.getFileStreamPath("temp");
				InputStream is = activity.getContentResolver().openInputStream(data.getData());
				FileOutputStream fos = new FileOutputStream(file);
				copyStream(is, fos);
				fos.close();
				is.close();
			}
			catch(Exception ex) {
				ex.printStackTrace();
				Logger.e(ex.getMessage());
				ViewUtil.showToast(activity, ex.getMessage());
				file = null;
			}
		}
		// カメラ
		else if ((requestCode == REQUEST_CODE_TAKE_PICTURE) && (resultCode == Activity.RESULT_OK)) {
			file = new File(FileUtil.getExternalDirectory(activity, "temp"), "temp");
		}
		
		return file;
	}

	
	/**
	 * Copies in chunks of up to 1024 bytes until read reports end of stream with -1; closing
	 * either stream is left to the caller.
	 */
	private static void copyStream(InputStream input, OutputStream output) throws IOException {
	
		byte[] buffer = new byte[1024];
		int n = -1;
		
		while ((n = input.read(buffer)) != -1) {
			output.write(buffer, 0, n);
		}
	}

}
