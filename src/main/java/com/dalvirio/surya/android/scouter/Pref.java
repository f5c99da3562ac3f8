/*
 * Stores the app's settings in one private SharedPreferences file: the app version code the launch
 * info requires, the chosen maximum score index and the camera colour filter. Each getter falls
 * back to a default when its key was never written, and each setter writes one key and commits it
 * at once.
 */
package com.dalvirio.surya.android.scouter;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvirio.surya.android.scouter.widget.CvCameraPreview;

/**
 * アプリの設定値
 */
public class Pref {

    private static String PREF_NAME = "scouter_pref";

    /**
     * Uses the application context, so every caller reaches the same file whatever Context it
     * holds.
     */
    private static SharedPreferences getPreference(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 起動に必要なアプリのバージョンコード(未取得なら0)
     */
    public static int getAppRequiredVersion(Context context) {
        return getPreference(context).getInt("app_required_ver", 0);
    }

    public synchronized static void setAppRequiredVersion(Context context, int version) {
        // commit writes synchronously before returning. The setters are synchronized on the class,
        // so no two of them run at once.
        getPreference(context).edit().putInt("app_required_ver", version).commit();
    }

    /**
     * 戦闘力の上限(R.array.scoresのインデックス)
     */
    public static int getMaxScoreIndex(Context context) {
        return getPreference(context).getInt("max_score_index", 0);
    }

    public synchronized static void setMaxScoreIndex(Context context, int index) {
        getPreference(context).edit().putInt("max_score_index", index).commit();
    }

    /**
     * カラーフィルター(CvCameraPreview.FILTER_TYPE_*)
     */
    public static int getColorFilterIndex(Context context) {
        return getPreference(context).getInt("color_filter_index", CvCameraPreview.FILTER_TYPE_GREEN);
    }

    public synchronized static void setColorFilterIndex(Context context, int index) {
        getPreference(context).edit().putInt("color_filter_index", index).commit();
    }
}
