/*
 * Builds and starts share and mail intents. Text sharing and mail go through a chooser. The image
 * posts set a fixed package so that only that app receives the intent, and hasApp lets a caller
 * check for that package first.
 */
package com.dalvirio.surya.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 共有・メール送信Utilクラス
 */
public class ShareUtil {

    /**
     * テキストを共有する(アプリ選択)
     */
    public static void postShareTextIntent(Activity activity, String subject, String text, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser shows the app list every time, even when a default app has been set.
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * テキストメールを送る(メーラー選択)
     */
    public static void sendTextMail(Activity activity, String address, String subject, String body, String chooserTitle) {
        // ACTION_SENDTO with a mailto URI lets only mail apps answer, with the address already
        // filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * 画像を添付したメールを送る(メーラー選択)
     */
    public static void postImageMail(Activity activity, String address, String text, String chooserTitle, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type asks for mail apps. EXTRA_EMAIL must be an array, here of one
        // address, and the image is attached as a file URI.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        activity.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    /**
     * アプリがインストールされているか
     */
    public static boolean hasApp(Context context, String packageName) {
        try {
            // Flags 0 are enough to learn whether the package exists; NameNotFoundException means
            // it is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void postImageToFacebook(Activity activity, String filepath) {
        // Each helper here passes one fixed package name to postImage and wraps a path as a file
        // URI, except the helper that takes a Uri as given. Only the helper that takes text passes
        // it on.
        postImage(activity, "com.facebook.katana", Uri.fromFile(new File(filepath)), null);
    }

    public static void postImageToTwitter(Activity activity, String filepath, String text) {
        postImage(activity, "com.twitter.android", Uri.fromFile(new File(filepath)), text);
    }

    public static void postImageToTumblr(Activity activity, Uri uri) {
        postImage(activity, "com.tumblr", uri, null);
    }

    public static void postImageToGooglePlus(Activity activity, String filepath) {
        postImage(activity, "com.google.android.apps.plus", Uri.fromFile(new File(filepath)), null);
    }

    public static void postImageToLine(Activity activity, String filepath) {
        postImage(activity, "jp.naver.line.android", Uri.fromFile(new File(filepath)), null);
    }

    /**
     * 指定パッケージのアプリに画像を送る
     */
    private static void postImage(Activity activity, String packageName, Uri uri, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // With a package set, no chooser appears, and startActivity throws
        // ActivityNotFoundException when that app is absent.
        intent.setPackage(packageName);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        activity.startActivity(intent);
    }
}
