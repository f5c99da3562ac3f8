package com.dalvirio.surya.android.scouter.util;

/**
 * 広告関連のユーティリティクラス。
 * 
 */

public class AdUtil {
}
