package com.dalvirio.surya.android;

import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host fix for Robolectric: appcompat 23.2.1 wraps the activity's resources in TintResources, built
 * with the system class loader, which on this host holds the uninstrumented framework, so framework
 * drawables named by class (a ProgressBar's) fail to load. The activity's own resources are used.
 */
@Implements(AppCompatActivity.class)
public class ShadowAppCompatActivity extends ShadowActivity {
    @RealObject
    private AppCompatActivity mActivity;

    @Implementation
    public Resources getResources() {
        return mActivity.getBaseContext().getResources();
    }
}
