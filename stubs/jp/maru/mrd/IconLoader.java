package jp.maru.mrd;

import android.content.Context;

/**
 * Stand-in for the icon-ad service's loader (no ads are fetched; see README "Stand-ins").
 */
public class IconLoader<T> {

    public IconLoader(String mediaCode, Context context) {
    }

    public void setRefreshInterval(int seconds) {
    }

    public void startLoading() {
    }

    public void stopLoading() {
    }
}
