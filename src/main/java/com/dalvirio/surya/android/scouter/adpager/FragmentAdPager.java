/*
 * Shows one ad as a tappable image page. The host activity must implement
 * FragmentCallbackProvider: onAttach takes its callback and reports the page to it, and
 * onCreateView later loads the ad image through the callback's RequestQueue. A tap opens the ad's
 * link with ACTION_VIEW.
 */
package com.dalvirio.surya.android.scouter.adpager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.dalvirio.surya.android.scouter.R;
import com.dalvirio.surya.android.util.cache.LoadingImageView;

/**
 * 広告ページャーの1ページ
 */
public class FragmentAdPager extends Fragment implements View.OnClickListener {

    /**
     * Supplied by the host: onAttach is told of each page as it attaches, and getRequestQueue
     * gives the queue the page loads its image through.
     */
    public interface FragmentCallback {
        void onAttach(FragmentAdPager fr);
        RequestQueue getRequestQueue();
    }

    public interface FragmentCallbackProvider {
        FragmentCallback getFragmentAdPagerCallback();
    }

    private FragmentCallback mCallback;

    public static FragmentAdPager newInstance(AdPager ad) {
        Bundle args = new Bundle();
        // The ad goes into the arguments rather than a field, so the page can read it again after
        // the system recreates the fragment.
        args.putSerializable("ad", ad);

        FragmentAdPager fr = new FragmentAdPager();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with a clear message rather than later on a null callback.
        if (!(activity instanceof FragmentCallbackProvider)) {
            throw new ClassCastException(activity.getLocalClassName()
                    + " must implements " + FragmentCallbackProvider.class.getSimpleName());
        }
        final FragmentCallbackProvider provider = (FragmentCallbackProvider) activity;
        mCallback = provider.getFragmentAdPagerCallback();
        mCallback.onAttach(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LoadingImageView root = (LoadingImageView) inflater.inflate(R.layout.fragment_adpager, container, false);
        AdPager ad = (AdPager) getArguments().getSerializable("ad");
        // Relies on onAttach having set mCallback, which the fragment lifecycle runs before
        // onCreateView; PNG is passed as the compress format.
        root.loadImage(ad.getImageUrl(), mCallback.getRequestQueue(), Bitmap.CompressFormat.PNG);
        root.setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(final View v) {
        AdPager ad = (AdPager) getArguments().getSerializable("ad");
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLinkUrl())));
    }
}
