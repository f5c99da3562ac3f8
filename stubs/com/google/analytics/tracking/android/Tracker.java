package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics service's tracker. Nothing leaves the device: each sent hit (the
 * fields set so far plus the hit's own) is kept in memory and can be read with getSentHits.
 */
public class Tracker {
    private final Map<String, String> mFields = new HashMap<String, String>();
    private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();

    public Tracker(String trackingId) {
        mFields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        mFields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(mFields);
        hit.putAll(params);
        mSentHits.add(hit);
    }

    public List<Map<String, String>> getSentHits() {
        return mSentHits;
    }
}
