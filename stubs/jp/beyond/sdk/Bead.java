package jp.beyond.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Stand-in for the exit-ad service (no ad is fetched; see README "Stand-ins"). showAd shows a
 * plain exit dialog in place of the ad: OK finishes the activity, Cancel stays.
 */
public class Bead {
    private AlertDialog mDialog;

    public static Bead createExitInstance(String sid) {
        return new Bead();
    }

    public void requestAd(Activity activity) {
    }

    public void showAd(final Activity activity) {
        mDialog = new AlertDialog.Builder(activity)
                .setMessage("Exit ad")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void endAd() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
