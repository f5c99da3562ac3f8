/*
 * Exercises AlertDialogUtil and ProgressDialogUtil as dialog fragments on a FragmentActivity.
 * Every button, item, text or cancel callback appends to the shared mCalls list, whose string form
 * shows which callbacks ran and in what order. show() and click() idle the main looper after each
 * fragment transaction or click, because commits, dismissals and button handling are posted rather
 * than run at once. Without the idle, the dialog would not exist yet and the callbacks would not
 * have fired.
 */
package com.dalvirio.surya.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** AlertDialogUtil and ProgressDialogUtil. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit creates a new instance for each test, so every test starts with its own activity and
     * an empty call list.
     */
    private final FragmentActivity mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<String> mCalls = new ArrayList<>();

    private AlertDialog show(AlertDialogUtil dialog) {
        dialog.show(mActivity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        // getDialog() returns the fragment's dialog only after the fragment has created it, which
        // the idle above makes sure of.
        return (AlertDialog) dialog.getDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both callbacks write to the shared list, so the order of clicks across several dialogs is
     * kept in one record.
     */
    private AlertDialogUtil.AlertDialogUtilCallback buttons() {
        return new AlertDialogUtil.AlertDialogUtilCallback() {
            public void OnClickPositiveButton() {
                mCalls.add("positive");
            }

            public void OnClickNegativeButton() {
                mCalls.add("negative");
            }
        };
    }

    @Test
    public void buttonDialogsCallBack() {
        // With false as the last argument, the dialog must not be cancelable, as the
        // isCancelable() check confirms.
        AlertDialogUtil two = AlertDialogUtil.createDialogWithTwoButtons("Update?", android.R.string.yes, android.R.string.no, false);
        two.setDialogCallback(buttons());
        AlertDialog dialog = show(two);
        assertEquals("Update?", shadowOf(dialog).getMessage().toString());
        assertFalse(two.isCancelable());
        click(dialog, DialogInterface.BUTTON_NEGATIVE);

        // When a string resource is passed as the message, the dialog shows the resolved text of
        // that resource.
        AlertDialogUtil one = AlertDialogUtil.createDialogWithSingleButton(android.R.string.ok, android.R.string.ok, true);
        one.setDialogCallback(buttons());
        AlertDialog single = show(one);
        assertEquals(mActivity.getString(android.R.string.ok), shadowOf(single).getMessage().toString());
        click(single, DialogInterface.BUTTON_POSITIVE);
        // The negative click on the first dialog and the positive click on the second give this
        // order.
        assertEquals("[negative, positive]", mCalls.toString());
    }

    @Test
    public void selectDialogReportsItemAndCloses() {
        // Clicking item 2 reports its index, not the text "8000". Afterwards the fragment is no
        // longer added, so making a choice also closes the dialog.
        AlertDialogUtil select = AlertDialogUtil.createSelectDialog(new String[] {"5", "1000", "8000"}, 1);
        select.setSelectDialogCallback(index -> mCalls.add("item " + index));
        show(select);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[item 2]", mCalls.toString());
        assertFalse(select.isAdded());
    }

    @Test
    public void textInputLimitsLengthAndTrims() {
        // The last argument, 6, caps the input length. The 17-character text keeps only its first
        // 6 characters, "  Goku" with its two leading spaces, and the callback receives them
        // trimmed to "Goku".
        AlertDialogUtil input = AlertDialogUtil.createTextInputDialog(-1, "Name", "your name", 6);
        input.setTextInputDialogCallback(text -> mCalls.add("[" + text + "]"));
        AlertDialog dialog = show(input);
        // The dialog's custom view is the EditText itself, so the shadow's view is cast to it
        // directly.
        EditText edit = (EditText) shadowOf(dialog).getView();
        assertEquals("your name", edit.getHint().toString());
        edit.setText("  Goku the saiyan");
        assertEquals("  Goku", edit.getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[[Goku]]", mCalls.toString());
    }

    @Test
    public void progressSpinnerOrBarAndCancelCallback() {
        // With no maximum, the dialog is an indeterminate spinner. With a maximum of 100 it is a
        // determinate bar, and setProgress updates the dialog already on screen.
        ProgressDialogUtil spinner = ProgressDialogUtil.newInstance("Wait", "loading", false);
        spinner.show(mActivity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ProgressDialog) ShadowDialog.getLatestDialog()).isIndeterminate());
        spinner.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        ProgressDialogUtil bar = ProgressDialogUtil.newInstance("Wait", "loading", 100, true);
        bar.setCancelCallback(() -> mCalls.add("cancel"));
        bar.show(mActivity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.isIndeterminate());
        assertEquals(100, dialog.getMax());
        bar.setProgress(40);
        assertEquals(40, dialog.getProgress());
        // On the cancelable bar, the negative button fires the cancel callback.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[cancel]", mCalls.toString());
    }
}
