package com.kskkbys.rate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Small replacement for the rate-this-app library (not served by a registry; see README
 * "Stand-ins"). Each call counts a launch; from the tenth launch on it asks the user to rate the
 * app: Rate opens the store page, Later starts the count again, No thanks never asks again.
 */
public class RateThisApp {
    private static final String PREF_NAME = "rate_this_app";
    private static final int LAUNCH_TIMES = 10;

    public static boolean showRateDialogIfNeeded(final Context context) {
        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (pref.getBoolean("opt_out", false)) {
            return false;
        }
        int launchTimes = pref.getInt("launch_times", 0) + 1;
        pref.edit().putInt("launch_times", launchTimes).commit();
        if (launchTimes < LAUNCH_TIMES) {
            return false;
        }
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pref.edit().putBoolean("opt_out", true).commit();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pref.edit().putInt("launch_times", 0).commit();
                    }
                })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        pref.edit().putBoolean("opt_out", true).commit();
                    }
                })
                .show();
        return true;
    }
}
