/*
 * Turns an image URL into a disk cache key through StringUtil.createMd5Hash, so the same URL
 * always gives the same file name.
 */
package com.dalvirio.surya.android.util.cache;

import com.dalvirio.surya.android.util.StringUtil;

/**
 * キャッシュ関係Utilクラス
 */
public class ImageCacheUtil {

    /**
     * URLからファイル名に使えるキーを作る
     */
    public static String hashKeyForDisk(String url) {
        return StringUtil.createMd5Hash(url);
    }
}
