/*
 * Splash screen that hides the action bar, shows the title and version in a bundled font, and
 * starts a LaunchConnectionLoader. When the loader delivers, the installed version code is
 * compared with a required version read from Pref. If the installed version is lower, an update
 * dialog is shown and either button closes the app screen; otherwise the title activity starts and
 * the splash finishes.
 */
package com.dalvirio.surya.android.scouter.gui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.dalvirio.surya.android.scouter.AppConfig;
import com.dalvirio.surya.android.scouter.Pref;
import com.dalvirio.surya.android.scouter.R;
import com.dalvirio.surya.android.scouter.util.AppUtil;
import com.dalvirio.surya.android.scouter.util.LaunchConnectionLoader;
import com.dalvirio.surya.android.util.AlertDialogUtil;
import com.dalvirio.surya.android.util.SystemUtil;

/**
 * スプラッシュ画面
 */
public class ActivitySplash extends ActionBarActivity implements LoaderManager.LoaderCallbacks<Boolean> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* アクションバー非表示 */
        getSupportActionBar().hide();

        setContentView(R.layout.activity_splash);

        initViews();

        initParameters();

        // Loader id 0. After a configuration change, the LoaderManager reconnects to the existing
        // loader instead of creating a new one.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    /**
     * 各種パラメータ初期化
     */
    private void initParameters() {
    }

    /**
     * Viewの初期化
     */
    private void initViews() {
        ((TextView) findViewById(R.id.textView_title)).setText(" "//
                + getString(R.string.app_name) + " ");
        ((TextView) findViewById(R.id.textView_version))//
                .setText(AppConfig.DEBUG ? "debugging..."//
                : " Ver. " + SystemUtil.getAppVersionName(getApplicationContext()) + " ");

        // Applies the bundled font to the title, version and subtitle views.
        AppUtil.setFont(this, "boston.ttf", //
                        R.id.textView_title,//
                        R.id.textView_version, //
                        R.id.textView_subTitle);
    }

    private void showTitleActivity() {
        startActivity(new Intent(getApplicationContext(), ActivityTitle.class));
        // Finishing removes the splash, so back from the title screen does not return here.
        finish();
    }

    /**
     * App Update
     */
    private void showAppUpdateDialog() {
        AlertDialogUtil dialog = AlertDialogUtil
                .createDialogWithTwoButtons(R.string.msg_pls_update, android.R.string.yes,
                                            android.R.string.cancel, false);
        dialog.setDialogCallback(new AlertDialogUtil.AlertDialogUtilCallback() {
            @Override
            public void OnClickPositiveButton() {
                try {
                    // Opens this package's store page. If no store app exists, the exception is
                    // swallowed and the activity still finishes.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // ストアアプリが無い端末では開かずに終了する
                }
                finish();
            }

            @Override
            public void OnClickNegativeButton() {
                finish();
            }
        });
        dialog.show(getSupportFragmentManager());
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // LoaderManager
    // ///////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        return new LaunchConnectionLoader(getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
        final int currentVer = SystemUtil.getAppVersionCode(getApplicationContext());
        final int requiredVer = Pref.getAppRequiredVersion(getApplicationContext());
        // For example, an installed code of 5 with a required code of 6 shows the dialog, while
        // equal codes go on. The loader's result does not change the outcome, since both remaining
        // branches start the title screen.
        if (currentVer < requiredVer) {
            showAppUpdateDialog();
        } else if (result) {
            showTitleActivity();
        } else {
            showTitleActivity();
        }
    }

    @Override
    public void onLoaderReset(Loader<Boolean> data) {
    }
}
