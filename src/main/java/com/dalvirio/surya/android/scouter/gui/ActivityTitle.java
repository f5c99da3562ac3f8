/*
 * Hosts the title screen: on creation it sets the analytics screen name, installs error reporting,
 * makes the action bar transparent and title-less, creates one Volley request queue, requests an
 * exit ad, binds four icon ad cells and then places a FragmentTitle in the container. Fragments
 * reach the shared request queue through the callbacks returned by the two provider methods. Icon
 * loading runs only between onResume and onPause, and onDestroy stops the queue and ends the exit
 * ad. Back pressed with an empty fragment back stack shows the exit ad, falling back to the
 * default behaviour if showing it throws.
 */
package com.dalvirio.surya.android.scouter.gui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.dalvirio.surya.android.scouter.R;
import com.dalvirio.surya.android.scouter.Scouter;
import com.dalvirio.surya.android.scouter.adpager.FragmentAdPager;
import com.dalvirio.surya.android.util.ErrorReporter;
import com.kskkbys.rate.RateThisApp;

import java.util.Locale;

import jp.beyond.sdk.Bead;
import jp.maru.mrd.IconCell;
import jp.maru.mrd.IconLoader;

public class ActivityTitle extends ActionBarActivity implements
        FragmentTitle.FragmentCallbackProvider, FragmentAdPager.FragmentCallbackProvider {

    private static final String SCREEN_LABEL = "Title Screen";
    /**
     * One queue per activity, created in onCreate and returned by every fragment callback; it is
     * stopped in onDestroy, so fragments must not send requests after that.
     */
    private RequestQueue mRequestQueue;
    private Bead mBeadExit = null;
    private IconLoader<Integer> myIconLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Scouter.getGaTracker().set(Fields.SCREEN_NAME, SCREEN_LABEL);

        ErrorReporter.setup(getApplicationContext());
        ErrorReporter.bugreport(this, R.drawable.ic_launcher,
                getResources().getStringArray(R.array.error_reporter));

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.activity_title);
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());

        // The exit ad is requested at creation so it is already loaded when back is pressed on the
        // root screen.
        mBeadExit = Bead.createExitInstance("YOUR_BEAD_EXIT_AD_ID");
        mBeadExit.requestAd(ActivityTitle.this);
        
        initViews();
        initAsta();
    }

    /**
     * The null check keeps repeated calls from registering the cells with a second loader.
     * findViewById needs the layout from setContentView, so this must run after it.
     */
    private void initAsta() {
        if (myIconLoader == null) {
            final int[] cellRids = new int[] {
                    R.id.myCell1,
                    R.id.myCell2,
                    R.id.myCell3,
                    R.id.myCell4
            };
    
            myIconLoader = new IconLoader<Integer>("YOUR_ASTA_MEDIA_CODE", this);
            myIconLoader.setRefreshInterval(10);
    
            // Each of the four cells is added to the one shared loader, so a single start or stop
            // call controls all of them.
            for (int i = 0; i < cellRids.length; i++) {
                final IconCell cell = (IconCell) findViewById(cellRids[i]);
                cell.addToIconLoader(myIconLoader);
                if (Locale.getDefault().equals(Locale.JAPAN)) {
                    cell.setTitleColor(0);
                    cell.setTitleShadowColor(0);
                } else {
                    cell.setTitleColor(0);
                    cell.setTitleShadowColor(0);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Scouter.getGaTracker().send(MapBuilder.createAppView().build());
        RateThisApp.showRateDialogIfNeeded(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // myIconLoader is assigned by initAsta in onCreate, which runs before every onResume, so
        // it is not null here.
        myIconLoader.startLoading();
    }

    @Override
    protected void onPause() {
        myIconLoader.stopLoading();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRequestQueue.stop();
        if (mBeadExit != null) mBeadExit.endAd();
    }

    @Override
    public void onBackPressed() {
        // With fragments on the back stack, back pops them normally; only on the root screen does
        // the exit ad replace finishing.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            // If showing the exit ad throws, the trace is printed and the default back behaviour
            // runs instead.
            try {
                mBeadExit.showAd(ActivityTitle.this);
            } catch (Exception e) {
                e.printStackTrace();
                super.onBackPressed();
            }
        }
    }

    private void initViews() {
        // Popping everything inclusive leaves the title fragment as the only content with an empty
        // back stack, so the next back press reaches the exit-ad branch.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragmentContainer, FragmentTitle.newInstance());
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    @Override
    public FragmentTitle.FragmentCallback getFragmentTitleCallback() {
        // Each call builds a new callback object, but all of them return the same activity-owned
        // queue.
        return new FragmentTitle.FragmentCallback() {
            @Override
            public void onAttach(final FragmentTitle fr) {

            }

            @Override
            public RequestQueue getRequestQueue() {
                return mRequestQueue;
            }
        };
    }

    @Override
    public FragmentAdPager.FragmentCallback getFragmentAdPagerCallback() {
        return new FragmentAdPager.FragmentCallback() {
            @Override
            public void onAttach(final FragmentAdPager fr) {

            }

            @Override
            public RequestQueue getRequestQueue() {
                return mRequestQueue;
            }
        };
    }
}
