/*
 * Title screen fragment: a start button opening the camera activity, a sound toggle saved through
 * SoundManager, a max-score picker saved in Pref, an options menu leading to app info, and a
 * horizontal pager of ad fragments that advances on its own. The hosting activity must implement
 * FragmentCallbackProvider; onAttach fetches the callback and reports itself to it. Views are
 * wired in onActivityCreated, after which onResume starts the auto-advance timer. The timer is
 * cancelled on pause and while the user drags the pager, then restarted once scrolling is idle.
 */
package com.dalvirio.surya.android.scouter.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.RequestQueue;
import com.dalvirio.surya.android.scouter.Pref;
import com.dalvirio.surya.android.scouter.R;
import com.dalvirio.surya.android.scouter.adpager.AdPager;
import com.dalvirio.surya.android.scouter.adpager.FragmentAdPager;
import com.dalvirio.surya.android.scouter.util.AppUtil;
import com.dalvirio.surya.android.scouter.util.SoundManager;
import com.dalvirio.surya.android.util.AlertDialogUtil;
import com.dalvirio.surya.android.util.DisplayUtils;

import java.util.List;

public class FragmentTitle extends Fragment implements View.OnClickListener {
    public static final String FRAGMENT_TAG = FragmentTitle.class.getSimpleName();

    /**
     * Supplied by the host activity so this fragment can announce itself and share the activity's
     * Volley queue.
     */
    public interface FragmentCallback {
        void onAttach(FragmentTitle fr);
        RequestQueue getRequestQueue();
    }

    public interface FragmentCallbackProvider {
        FragmentCallback getFragmentTitleCallback();
    }

    private FragmentCallback mCallback;
    /**
     * Created when the fragment is constructed on the main thread, so mPagerTask runs on the UI
     * thread and may touch the pager.
     */
    private Handler mHandler = new Handler();
    private ViewPager mViewPager;

    /**
     * Moves one page forward, wrapping from the last page to the first, then reposts itself, so it
     * repeats until removed. Example: with 3 ads at position 2, position becomes 3, which is at
     * least the count of 3, so it resets to 0.
     */
    private Runnable mPagerTask = new Runnable() {
        @Override
        public void run() {
            int position = mViewPager.getCurrentItem();
            position++;
            if (position >= mViewPager.getAdapter().getCount()) {
                position = 0;
            }
            mViewPager.setCurrentItem(position, true);
            mHandler.postDelayed(mPagerTask, 4000);
        }
    };

    public static FragmentTitle newInstance() {
        return new FragmentTitle();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The host is checked up front so a wrong activity fails on attach rather than later, when
        // mCallback is used.
        if (!(activity instanceof FragmentCallbackProvider)) {
            throw new ClassCastException(activity.getLocalClassName()
                    + " must implements " + FragmentCallbackProvider.class.getSimpleName());
        }
        final FragmentCallbackProvider provider = (FragmentCallbackProvider) activity;
        mCallback = provider.getFragmentTitleCallback();
        mCallback.onAttach(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_title, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(getView());
        initAdPager(getView());
    }

    /**
     * Removing the pending post first keeps at most one loop queued; otherwise each resume or
     * idle-scroll event would add another loop and the pages would advance faster.
     */
    private void startPagerTask() {
        stopPagerTask();
        mHandler.postDelayed(mPagerTask, 4000);
    }

    private void stopPagerTask() {
        mHandler.removeCallbacks(mPagerTask);
    }

    @Override
    public void onPause() {
        stopPagerTask();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshViews();
        // mViewPager is set in onActivityCreated, which runs before onResume, so the task can read
        // it.
        startPagerTask();
    }

    private void refreshViews() {

    }

    private void initAdPager(final View root) {
        List<AdPager> adList = AdPager.getAdList(getActivity().getApplicationContext());
        mViewPager = (ViewPager) root.findViewById(R.id.viewPager);
        mViewPager.setAdapter(new ViewPagerAdapter(
                getActivity(), getChildFragmentManager(), adList));
        // Pages are 120dp high and twice that wide, and equal side padding centres that width.
        // Example: at density 2, 120dp is 240px, the cell is 480px, and on a 1080px screen the
        // padding is (1080 - 480) / 2 = 300px.
        final int pagerHeight = DisplayUtils.convertDipToPixel(getActivity(), 120);
        final int cellWidth = pagerHeight * 2;
        final int padding = (DisplayUtils.getWidth(getActivity()) - cellWidth) / 2;
        mViewPager.setPadding(padding, 0, padding, 0);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int i) {

            }

            @Override
            public void onPageScrolled(final int i, final float v, final int i1) {
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
                // Dragging or settling cancels the timer and reaching idle restarts a full
                // 4-second wait, so auto-advance never moves a page the user is swiping; this also
                // fires after the task's own smooth scroll settles.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    startPagerTask();
                } else {
                    stopPagerTask();
                }
            }
        });

        mViewPager.setCurrentItem(0);
    }

    /**
     * FragmentPagerAdapter keeps the created pages in the child fragment manager and calls getItem
     * only for a position that has no page yet.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        private List<AdPager> mList;
        public ViewPagerAdapter(Context context, FragmentManager fm, List<AdPager> list) {
            super(fm);
            mList = list;
        }

        @Override
        public Fragment getItem(int position) {
            // One ad fragment per list entry, in list order.
            return FragmentAdPager.newInstance(mList.get(position));
        }

        @Override
        public int getCount() {
            return mList.size();
        }
    }

    private void initViews(final View root) {
        root.findViewById(R.id.button_start).setOnClickListener(this);

        final ToggleButton btnSound = (ToggleButton) root.findViewById(R.id.button_sound);
        // The toggle starts from the stored setting, and each change is written back at once.
        btnSound.setChecked(SoundManager.isEnabledSound(getActivity()));
        btnSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton v, final boolean isChecked) {
                SoundManager.setEnabledSound(getActivity(), isChecked);
            }
        });

        final TextView btnMaxScore = (TextView) root.findViewById(R.id.button_maxscore);
        final String[] scores = getResources().getStringArray(R.array.scores);
        // The stored index is used directly in the scores array, so it must lie within the array's
        // range.
        btnMaxScore.setText("MAX " + scores[Pref.getMaxScoreIndex(getActivity())]);
        btnMaxScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog preselects the stored index; after a choice the label is rebuilt from
                // the value read back from Pref, not from the tapped index.
                final AlertDialogUtil dialog =
                        AlertDialogUtil.createSelectDialog(
                                R.drawable.ic_6_social_person,
                                R.string.max_limit,
                                scores,
                                Pref.getMaxScoreIndex(getActivity()));
                dialog.setSelectDialogCallback(new AlertDialogUtil.SelectDialogCallback() {
                    @Override
                    public void selectItem(final int index) {
                        Pref.setMaxScoreIndex(getActivity(), index);
                        btnMaxScore.setText(getString(R.string.max_limit) + "\n"
                                + scores[Pref.getMaxScoreIndex(getActivity())]);
                    }
                });
                // Showing it through the child fragment manager ties the dialog to this fragment's
                // lifecycle.
                dialog.show(getChildFragmentManager());
            }
        });
        AppUtil.setFont(getActivity(), root, "boston.ttf",
                R.id.button_start,
                R.id.button_sound,
                R.id.button_maxscore,
                R.id.textView_appName);
    }

    @Override
    public void onClick(final View v) {
        // Only the start button uses this listener; the sound and score views have their own
        // listeners.
        if (v.getId() == R.id.button_start) {
            startActivity(new Intent(getActivity(), ActivityCameraCv.class));
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.title, menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean ret = true;
        // Handled items return true; any other item is left to the default handling.
        switch (item.getItemId()) {
            case R.id.action_appinfo:
                startActivity(new Intent(getActivity(), ActivityAppInfo.class));
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }
}
