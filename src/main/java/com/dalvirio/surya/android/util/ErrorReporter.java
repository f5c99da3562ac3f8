/*
 * Saves a crash report and offers it by mail on a later start. setup installs an ErrorReporter as
 * the default handler for uncaught exceptions and keeps the handler it replaces. On a crash it
 * writes the app version, device model and stack trace to one file in internal storage, then calls
 * that earlier handler. bugreport, called from an activity, reads the file, deletes it and shows a
 * dialog whose yes button sends the report through a mail chooser.
 */
package com.dalvirio.surya.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * クラッシュレポート
 * <pre>
 * setup: 捕捉されなかった例外を内部ストレージのファイルに保存し、元のハンドラに渡す。
 * bugreport: 保存されたレポートがあれば、メールで送るか尋ねる。尋ねたらファイルは消す。
 * </pre>
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    private static final String FILE_NAME = "bug_report.txt";

    private Context mContext;
    /**
     * The handler in place before setup, or null when there was none; in that case nothing runs
     * after the file is written.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private ErrorReporter(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
        mContext = context;
        mDefaultHandler = defaultHandler;
    }

    public static void setup(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 二重に登録しない
        if (!(current instanceof ErrorReporter)) {
            // The application context is kept because the handler lives as long as the process.
            Thread.setDefaultUncaughtExceptionHandler(new ErrorReporter(context.getApplicationContext(), current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // FileOutputStream truncates the file, so only the latest crash's report is kept.
            PrintStream ps = new PrintStream(new FileOutputStream(mContext.getFileStreamPath(FILE_NAME)));
            ps.println("app_version:" + SystemUtil.getAppVersionName(mContext));
            ps.println("device_name:" + android.os.Build.MODEL);
            ex.printStackTrace(ps);
            ps.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Handing on to the earlier handler keeps the platform's usual crash handling once the
        // report is saved.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 保存されたレポートがあれば、メール送信を尋ねるダイアログを出す。
     *
     * @param texts タイトル、メッセージ、宛先メールアドレス、件名
     */
    public static void bugreport(final Activity activity, int iconRid, final String[] texts) {
        File file = activity.getFileStreamPath(FILE_NAME);
        if (!file.exists()) {
            return;
        }
        final String report;
        try {
            // The buffer is sized from the file length. The finally block deletes the file whether
            // or not the read succeeds.
            byte[] data = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            in.read(data);
            in.close();
            report = new String(data);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } finally {
            // 同じレポートは二度尋ねない
            file.delete();
        }
        new AlertDialog.Builder(activity)
                .setIcon(iconRid)
                .setTitle(texts[0])
                .setMessage(texts[1])
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // texts[2] is the address, and texts[3] serves as both the subject and the
                        // chooser title; report is final so the listener can read it.
                        ShareUtil.sendTextMail(activity, texts[2], texts[3], report, texts[3]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
