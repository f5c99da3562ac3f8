/*
 * Returns named subdirectories of the app's internal or external files directory, creating them
 * and any missing parents on first use.
 */
package com.dalvirio.surya.android.util;

import android.content.Context;

import java.io.File;

/**
 * ファイル関係Utilクラス
 */
public class FileUtil {

    /**
     * 内部ストレージ(アプリ専用)のディレクトリを取得する。なければ作成する。
     */
    public static File getInternalDirectory(Context context, String dirName) {
        return makeDirectory(new File(context.getFilesDir(), dirName));
    }

    /**
     * 外部ストレージ(アプリ専用)のディレクトリを取得する。なければ作成する。
     */
    public static File getExternalDirectory(Context context, String dirName) {
        // getExternalFilesDir(null) gives the app's own external files root rather than a typed
        // subfolder.
        return makeDirectory(new File(context.getExternalFilesDir(null), dirName));
    }

    private static File makeDirectory(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
