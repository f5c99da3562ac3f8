/*
 * A DialogFragment that builds one of four AlertDialog kinds: one button, two buttons, a
 * single-choice list, or single-line text input. Static factories create the instance and fill its
 * arguments Bundle with a type code, resource ids and strings. onCreateDialog reads the type and
 * dispatches to the matching builder. A resource id of -1 means "not given": the icon or title is
 * skipped, or the message, title or hint falls back to a plain string from the Bundle. Clicks go
 * to callbacks held in ordinary fields, which a fragment recreated by the system starts without.
 */
package com.dalvirio.surya.android.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.widget.EditText;

/**
 * AlertDialog 表示用クラス
 * ・表示したいAlertDialogの種類ごとに対応するファクトリメソッドから
 *   当クラスのインスタンスを取得。
 * ・show(fm) で表示する。
 */
public class AlertDialogUtil extends DialogFragment {

	/**
	 * Stored under "dialog_type"; onCreateDialog throws IllegalArgumentException for any other
	 * value.
	 */
	private static final int DIALOG_TYPE_SINGLE_BUTTON = 1;
	private static final int DIALOG_TYPE_TWO_BUTTONS = 2;
	private static final int DIALOG_TYPE_SELECT = 3;
	private static final int DIALOG_TYPE_INPUT_TEXT = 4;

	private static final String FRAGMENT_TAG = AlertDialogUtil.class.getSimpleName();

	/**
	 * Each callback stays null until its setter is called. A null callback makes the matching
	 * click do nothing beyond the dialog's own behaviour.
	 */
	private AlertDialogUtilCallback mDialogCallback = null;
	private SelectDialogCallback mSelectDialogCallback = null;
	private TextInputDialogCallback mTextInputDialogCallback = null;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog returned by the superclass is discarded; only the one built below is used.
		super.onCreateDialog(savedInstanceState);
		Dialog dialog = null;
		// The arguments Bundle is read without a null check, so instances must come from the
		// factories.
		int dialogType = getArguments().getInt("dialog_type");
		if (dialogType == DIALOG_TYPE_SINGLE_BUTTON) {
			dialog = createSingleButtonDialog();
		} else if (dialogType == DIALOG_TYPE_TWO_BUTTONS) {
			dialog = createTwoButtonsDialog();
		} else if (dialogType == DIALOG_TYPE_SELECT) {
			dialog = createSelectDialog();
		} else if (dialogType == DIALOG_TYPE_INPUT_TEXT) {
			dialog = createTextInputDialog();
		}else {
			throw new IllegalArgumentException("unknown dialogType : " + dialogType);
		}
		return dialog;
	}

	private Dialog createSingleButtonDialog() {
		final int icon = getArguments().getInt("icon_rid");
		final int title = getArguments().getInt("title_rid");
		final int msg = getArguments().getInt("message_rid");
		// A message_rid of -1, which the String-message factories always store, switches to the
		// raw "message" string.
		final String msgStr = (msg == -1) ? getArguments().getString("message") : getString(msg);
		final int positiveText = getArguments().getInt("positive_button_text_rid");
		final boolean cancelable = getArguments().getBoolean("cancelable");

		// DialogFragment.setCancelable controls both the back key and touches outside the dialog.
		setCancelable(cancelable);
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
				.setMessage(msgStr)
				.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mDialogCallback != null) {
							mDialogCallback.OnClickPositiveButton();
						}
					}
				});
		// Only -1 skips the icon. Bundle.getInt returns 0 for a missing key, so 0 is passed on as
		// given.
		if (icon != -1) {
			adb.setIcon(icon);
		}
		if (title != -1) {
			adb.setTitle(title);
		}
		return adb.create();
	}

	private Dialog createTwoButtonsDialog() {
		final int icon = getArguments().getInt("icon_rid");
		final int title = getArguments().getInt("title_rid");
		final int msg = getArguments().getInt("message_rid");
		// Same message rule as the single-button dialog: -1 selects the "message" string.
		final String msgStr = (msg == -1) ? getArguments().getString("message") : getString(msg);
		final int positiveText = getArguments().getInt("positive_button_text_rid");
		final int negativeText = getArguments().getInt("negative_button_text_rid");
		final boolean cancelable = getArguments().getBoolean("cancelable");

		setCancelable(cancelable);
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
				.setMessage(msgStr)
				.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mDialogCallback != null) {
							mDialogCallback.OnClickPositiveButton();
						}
					}
				})
				.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mDialogCallback != null) {
							mDialogCallback.OnClickNegativeButton();
						}
					}
				});
		if (icon != -1) {
			adb.setIcon(icon);
		}
		if (title != -1) {
			adb.setTitle(title);
		}
		return adb.create();
	}

	/**
	 * setCancelable is not called here, so the fragment keeps its default cancelable state.
	 */
	private Dialog createSelectDialog() {
		final int icon = getArguments().getInt("icon_rid");
		final int title = getArguments().getInt("title_rid");
		final String[] items = getArguments().getStringArray("items");
		// Index of the item shown as checked when the list opens.
		final int checkedItem = getArguments().getInt("checked_item_index");
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
			.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(mSelectDialogCallback != null){
						mSelectDialogCallback.selectItem(which);
						// The dialog dismisses only when a callback is set. Without one, a tap
						// just moves the check mark and the list stays open.
						dismiss();
					}
				}
			});
		if (icon != -1) {
			adb.setIcon(icon);
		}
		// With title_rid -1, the "title" string is used, and a null string leaves the dialog
		// untitled.
		if (title == -1) {
			String titleText = getArguments().getString("title");
			if(titleText != null){
				adb.setTitle(titleText);
			}
		} else {
			adb.setTitle(title);
		}
		return adb.create();
	}

	private Dialog createTextInputDialog() {
		final int icon = getArguments().getInt("icon_rid");
		final int title = getArguments().getInt("title_rid");
		final int hintText = getArguments().getInt("hint_rid");
		// Upper limit on the number of characters, whether typed or pasted. Example: maxSize 10
		// accepts "abcdefghij" but no eleventh character; a value of 0 blocks all input.
		final int size = getArguments().getInt("max_size");
		final String titleText = getArguments().getString("title");
		final String hintTextStr = getArguments().getString("hint");
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		final EditText et = new EditText(getActivity());
        et.setSingleLine();
        InputFilter[] filters = {new InputFilter.LengthFilter(size)};
        et.setFilters(filters);
		
        // hint_rid -1 selects the "hint" string, which may be null and then shows no hint.
        if(hintText == -1){
        	et.setHint(hintTextStr);
        }else{
        	et.setHint(hintText);
        }
        
        adb.setView(et);
        adb.setPositiveButton(android.R.string.ok,  new DialogInterface.OnClickListener()
        {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Leading and trailing spaces are trimmed, so the callback may receive an empty
				// string. There is only an OK button; back or an outside tap closes the dialog
				// without a callback.
				String str = et.getText().toString().trim();
				
				if(mTextInputDialogCallback != null){
					mTextInputDialogCallback.onClickOk(str);
				}
			}
        });

		if (icon != -1) {
			adb.setIcon(icon);
		}
		// Title resolution matches the select dialog: a resource id wins, then the "title" string,
		// otherwise no title.
		if (title == -1) {
			if(titleText != null){
				adb.setTitle(titleText);
			}
		} else {
			adb.setTitle(title);
		}
		
        
		return adb.create();
	}
	
	/**
	 * Every factory creates a fresh instance, stores its inputs in a new Bundle and returns it
	 * unshown; call show to display it.
	 */
	public static AlertDialogUtil createDialogWithTwoButtons(
			int iconResId,
			int titleResId,
			int messageResId,
			int positiveButtonTextResId,
			int negativeButtonTextResId,
			boolean cancelable
			) {
		AlertDialogUtil dialog = new AlertDialogUtil();
		Bundle bundle = new Bundle();
		bundle.putInt("dialog_type", DIALOG_TYPE_TWO_BUTTONS);
		bundle.putInt("icon_rid", iconResId);
		bundle.putInt("title_rid", titleResId);
		bundle.putInt("message_rid", messageResId);
		bundle.putInt("positive_button_text_rid", positiveButtonTextResId);
		bundle.putInt("negative_button_text_rid", negativeButtonTextResId);
		bundle.putBoolean("cancelable", cancelable);
		dialog.setArguments(bundle);
		return dialog;
	}
	
	public static AlertDialogUtil createDialogWithTwoButtons(
			int messageResId,
			int positiveButtonTextResId,
			int negativeButtonTextResId,
			boolean cancelable
			) {
		// Passes -1 for icon and title, so the dialog has neither.
		return createDialogWithTwoButtons(-1, -1, messageResId, positiveButtonTextResId, negativeButtonTextResId, cancelable);
	}
	public static AlertDialogUtil createDialogWithTwoButtons(
			int iconResId,
			int titleResId,
			String message,
			int positiveButtonTextResId,
			int negativeButtonTextResId,
			boolean cancelable
			) {
		AlertDialogUtil dialog = new AlertDialogUtil();
		Bundle bundle = new Bundle();
		bundle.putInt("dialog_type", DIALOG_TYPE_TWO_BUTTONS);
		bundle.putInt("icon_rid", iconResId);
		bundle.putInt("title_rid", titleResId);
		// Forces the string path in onCreateDialog, since -1 is never looked up as a resource.
		bundle.putInt("message_rid", -1);
		bundle.putString("message", message);
		bundle.putInt("positive_button_text_rid", positiveButtonTextResId);
		bundle.putInt("negative_button_text_rid", negativeButtonTextResId);
		bundle.putBoolean("cancelable", cancelable);
		dialog.setArguments(bundle);
		return dialog;
	}
	
	public static AlertDialogUtil createDialogWithTwoButtons(
			String message,
			int positiveButtonTextResId,
			int negativeButtonTextResId,
			boolean cancelable
			) {
		// Delegates with icon and title set to -1, so only the message and buttons are shown.
		return createDialogWithTwoButtons(-1, -1, message, positiveButtonTextResId, negativeButtonTextResId, cancelable);
	}

	public static AlertDialogUtil createDialogWithSingleButton(
			int iconResId,
			int titleResId,
			int messageResId,
			int positiveButtonTextResId,
			boolean cancelable
			) {
		AlertDialogUtil dialog = new AlertDialogUtil();
		Bundle bundle = new Bundle();
		bundle.putInt("dialog_type", DIALOG_TYPE_SINGLE_BUTTON);
		bundle.putInt("icon_rid", iconResId);
		bundle.putInt("title_rid", titleResId);
		bundle.putInt("message_rid", messageResId);
		bundle.putInt("positive_button_text_rid", positiveButtonTextResId);
		bundle.putBoolean("cancelable", cancelable);
		dialog.setArguments(bundle);
		return dialog;
	}
	
	public static AlertDialogUtil createDialogWithSingleButton(
			int messageResId,
			int positiveButtonTextResId,
			boolean cancelable
			) {
		// Icon and title are -1, so neither is set.
		return createDialogWithSingleButton(-1, -1, messageResId, positiveButtonTextResId, cancelable);
	}
	
	public static AlertDialogUtil createDialogWithSingleButton(
			int iconResId,
			int titleResId,
			String message,
			int positiveButtonTextResId,
			boolean cancelable
			) {
		AlertDialogUtil dialog = new AlertDialogUtil();
		Bundle bundle = new Bundle();
		bundle.putInt("dialog_type", DIALOG_TYPE_SINGLE_BUTTON);
		bundle.putInt("icon_rid", iconResId);
		bundle.putInt("title_rid", titleResId);
		bundle.putInt("message_rid", -1);
		bundle.putString("message", message);
		bundle.putInt("positive_button_text_rid", positiveButtonTextResId);
		bundle.putBoolean("cancelable", cancelable);
		dialog.setArguments(bundle);
		return dialog;
	}
	
	public static AlertDialogUtil createDialogWithSingleButton(
			String message,
			int positiveButtonTextResId,
			boolean cancelable
			) {
		return createDialogWithSingleButton(-1, -1, message, positiveButtonTextResId, cancelable);
	}

	public static AlertDialogUtil createSelectDialog(
			int iconResId,
			int titleResId,
			String[] selectItems,
			int checkedItemNumber) {
		AlertDialogUtil dialog = new AlertDialogUtil();
		Bundle bundle = new Bundle();
		bundle.putInt("dialog_type", DIALOG_TYPE_SELECT);
		bundle.putInt("icon_rid", iconResId);
		bundle.putInt("title_rid", titleResId);
		bundle.putStringArray("items", selectItems);
		bundle.putInt("checked_item_index", checkedItemNumber);
		dialog.setArguments(bundle);
		return dialog;
	}
	
	public static AlertDialogUtil createSelectDialog(
			int iconResId,
			String title,
			String[] selectItems,
			int checkedItemNumber) {
		AlertDialogUtil dialog = new AlertDialogUtil();
		Bundle bundle = new Bundle();
		bundle.putInt("dialog_type", DIALOG_TYPE_SELECT);
		bundle.putInt("icon_rid", iconResId);
		// Stores -1 so that the "title" string below is used; a null title gives an untitled list.
		bundle.putInt("title_rid", -1);
		bundle.putString("title", title);
		bundle.putStringArray("items", selectItems);
		bundle.putInt("checked_item_index", checkedItemNumber);
		dialog.setArguments(bundle);
		return dialog;
	}
	
	public static AlertDialogUtil createSelectDialog(
			String[] selectItems,
			int checkedItemNumber) {
		// With no "title" string stored, title_rid -1 leaves this list untitled.
		return createSelectDialog(-1, -1, selectItems, checkedItemNumber);
	}
	
	public static AlertDialogUtil createTextInputDialog(
			int iconResId,
			int titleResId,
			int hintTextId,
			int maxSize) {
		AlertDialogUtil dialog = new AlertDialogUtil();
		Bundle bundle = new Bundle();
		bundle.putInt("dialog_type", DIALOG_TYPE_INPUT_TEXT);
		bundle.putInt("icon_rid", iconResId);
		bundle.putInt("title_rid", titleResId);
		// "title" and "hint" strings are not stored here, so the hint must be a real resource id
		// rather than -1.
		bundle.putInt("hint_rid", hintTextId);
		bundle.putInt("max_size",maxSize);
		dialog.setArguments(bundle);
		return dialog;
	}
	
	public static AlertDialogUtil createTextInputDialog(
			int iconResId,
			String title,
			String hint,
			int maxSize) {
		AlertDialogUtil dialog = new AlertDialogUtil();
		Bundle bundle = new Bundle();
		bundle.putInt("dialog_type", DIALOG_TYPE_INPUT_TEXT);
		bundle.putInt("icon_rid", iconResId);
		bundle.putString("title", title);
		// Both resource ids are -1 so that the builder reads the "title" and "hint" strings.
		bundle.putInt("title_rid", -1);
		bundle.putString("hint", hint);
		bundle.putInt("hint_rid", -1);
		bundle.putInt("max_size",maxSize);
		dialog.setArguments(bundle);
		return dialog;
	}

	/**
	 * Dialogの表示
	 */
	public void show(FragmentManager fm) {
		// Activity の状態保存後でも追加できるよう commitAllowingStateLoss を使う。
		try{
			// If adding the fragment throws IllegalStateException, the exception is only printed
			// and the dialog does not appear.
			fm.beginTransaction().add(this, FRAGMENT_TAG).commitAllowingStateLoss();
		}catch(IllegalStateException ex){
			ex.printStackTrace();
		}
	}

	/**
	 * The listeners read these fields at click time, so a callback may be set after show as long
	 * as it is set before the user clicks.
	 */
	public void setDialogCallback(AlertDialogUtilCallback callback) {
		mDialogCallback = callback;
	}
	
	public void setSelectDialogCallback(SelectDialogCallback callback) {
		mSelectDialogCallback = callback;
	}
	
	public void setTextInputDialogCallback(TextInputDialogCallback callback) {
		mTextInputDialogCallback = callback;
	}

	/**
	 * Dialog デリゲートクラス。
	 */
	public interface AlertDialogUtilCallback {
		public void OnClickPositiveButton();
		/**
		 * Only the two-button dialog calls this; the single-button dialog calls only
		 * OnClickPositiveButton.
		 */
		public void OnClickNegativeButton();
	}
	
	/**
	 * SelectDialog デリゲートクラス。
	 */
	public interface SelectDialogCallback {
		/**
		 * number is the index of the tapped entry in the items array.
		 */
		public void selectItem(int number);
	}
	
	public interface TextInputDialogCallback{
		/**
		 * Receives the trimmed text when OK is pressed.
		 */
		public void onClickOk(String text);
	}
}
