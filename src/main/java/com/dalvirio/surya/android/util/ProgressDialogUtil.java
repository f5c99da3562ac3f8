package com.dalvirio.surya.android.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * {@link DialogFragment} version of ProgressDialog.
 */
public class ProgressDialogUtil extends DialogFragment {
	

	/**
	 * The fragment identifier
	 */
	private static final String FRAGMENT_TAG =  ProgressDialogUtil.class.getSimpleName();
	/**
	 * This instance's dialog; onCreateDialog reuses it while set and onDestroy clears it.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Define cancel interface. This is for get callback from ProgressDialog.
	 */
	public interface cancelCallback
	{
		/**
		 * Cancel button pushed callback
		 */
		void onCancel();
	}
	public cancelCallback mCallback = null;


	/**
	 * Create new instance
	 * @param title Title string
	 * @param message Message string
	 * @param cancelable indetify it can cancel or not
	 * @return ProgressDialogFragment instance
	 */
	public static ProgressDialogUtil newInstance(String title, String message,
			boolean cancelable)
	{
		ProgressDialogUtil sd = new ProgressDialogUtil();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putBoolean("cancelable", cancelable);
		sd.setArguments(args);
		return sd;
	}

	/**
	 * Create new instance
	 * @param title Title string
	 * @param message Message string
	 * @param max_progress Max Progress value
	 * @param cancelable indetify it can cancel or not
	 * @return ProgressDialogFragment instance
	 */
	public static ProgressDialogUtil newInstance(String title,
			String message, int max_progress, boolean cancelable)
	{
		ProgressDialogUtil sd = new ProgressDialogUtil();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putBoolean("cancelable", cancelable);
		args.putInt("max_progress", max_progress);
		sd.setArguments(args);
		return sd;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		super.onCreateDialog(savedInstanceState);
		
		
		// Reused without reading arguments when this instance already made its dialog.
		if(progressDialog != null) {
			return progressDialog;
		}
		else {

			String title = getArguments().getString("title");
			String message = getArguments().getString("message");
			Boolean cancelable = getArguments().getBoolean("cancelable", false);
			// -1 means no max was given by the three-argument newInstance and selects the spinner;
			// any other value gives a horizontal bar with that max.
			int max_progress = getArguments().getInt("max_progress", -1);
	
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			if (max_progress == -1) {
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			else {
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMax(max_progress);
			}
	
			setCancelable(cancelable);
			if (cancelable) {
				progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (mCallback != null) {
									mCallback.onCancel();
								}
							}
						});
				// With a cancel button present, back and outside-touch cancelling are turned off
				// again, so the button is the only way to cancel.
				setCancelable(false);
			}
			
			return progressDialog;
		}
	}
	
	@Override
	public Dialog getDialog() {
		return progressDialog;
	}

	
	
	/**
	 * Does nothing before the dialog is created or after onDestroy.
	 */
	public void setProgress(int value) {
		if (progressDialog != null) {
			progressDialog.setProgress(value);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		progressDialog = null;
	}
	
	// Note : If not use mCallback, call nothing
	@Override
	public void onCancel(DialogInterface dialog)
	{
		// The callback fires only for dialogs created as cancelable.
		if (getArguments().getBoolean("cancelable", false)) {
			if (mCallback != null) {
				mCallback.onCancel();
			}
		}
	}

	/**
	 * Assign callback class
	 * @param callback
	 */
	public void setCancelCallback(cancelCallback callback)
	{
		mCallback = callback;
	}
	
	public void show(FragmentManager fm) {
		FragmentTransaction trans = fm.beginTransaction();
		trans.add(this, FRAGMENT_TAG);
		// commitAllowingStateLoss lets show run after the activity saved its state; such a
		// transaction may be lost on restore.
		trans.commitAllowingStateLoss();
	} 
}
