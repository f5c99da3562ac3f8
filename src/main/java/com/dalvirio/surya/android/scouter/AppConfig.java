package com.dalvirio.surya.android.scouter;

/**
 * ビルド設定
 */
public class AppConfig {
    /**
     * デバッグビルドかどうか(リリースビルドではfalse)
     */
    public static final boolean DEBUG = false;
}
