/*
 * Fragment whose whole view is a WebView showing the URL given to newInstance.
 */
package com.dalvirio.surya.android.util.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * URLを表示するWebViewのフラグメント
 */
public class FragmentWebView extends Fragment {

    public static FragmentWebView newInstance(String url) {
        Bundle args = new Bundle();
        // Keeping the URL in the arguments lets a recreated fragment load it again.
        args.putString("url", url);

        FragmentWebView fr = new FragmentWebView();
        fr.setArguments(args);
        return fr;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A new WebView is built, and the URL loaded again, each time the view is created, such as
        // when the fragment returns from the back stack.
        WebView webView = new WebView(getActivity());
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }
}
