/*
 * Reads the running app's version name and code from its own PackageInfo.
 */
package com.dalvirio.surya.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * システム情報Utilクラス
 */
public class SystemUtil {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Wrapping the lookup failure in IllegalStateException keeps the public getters free
            // of a checked exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 自分自身のパッケージなので起こらない
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return 実行中アプリのバージョン名
     */
    public static String getAppVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * @return 実行中アプリのバージョンコード
     */
    public static int getAppVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }
}
