/*
 * Application subclass that makes one analytics Tracker when the process starts and hands it out
 * through a static getter; getGaTracker returns null until onCreate has run.
 */
package com.dalvirio.surya.android.scouter;

import android.app.Application;

import com.google.analytics.tracking.android.Tracker;

/**
 * アプリケーションクラス
 */
public class Scouter extends Application {

    private static Tracker sTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // 画面ビューを送るトラッカーは起動時に一度だけ作る
        sTracker = new Tracker("YOUR_GA_TRACKING_ID");
    }

    public static Tracker getGaTracker() {
        return sTracker;
    }
}
