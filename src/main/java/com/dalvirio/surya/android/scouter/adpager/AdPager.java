/*
 * Holds one ad's image URL and link URL, and saves and loads the whole ad list as a JSON string in
 * its own preferences file. setAdList stores the raw "ads" array from the launch info, and
 * getAdList parses it back into AdPager objects. Being Serializable lets an instance travel in a
 * fragment's argument Bundle.
 */
package com.dalvirio.surya.android.scouter.adpager;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自社広告1件(起動情報の"ads"の要素)
 */
public class AdPager implements Serializable {

    private static String PREF_NAME = "ad_pager";

    private String mImageUrl;
    private String mLinkUrl;

    public AdPager(String imageUrl, String linkUrl) {
        mImageUrl = imageUrl;
        mLinkUrl = linkUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    private static SharedPreferences getPreference(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 広告リストを次回起動時まで保存する
     */
    public synchronized static void setAdList(Context context, JSONArray ads) {
        getPreference(context).edit().putString("ads", ads.toString()).commit();
    }

    /**
     * 保存した広告リスト(なければ空)
     */
    public static List<AdPager> getAdList(Context context) {
        List<AdPager> list = new ArrayList<AdPager>();
        try {
            // A missing key reads as "[]", which gives an empty list. Every element needs
            // image_url and link_url; a JSONException stops the parsing, so the list keeps only
            // the ads read before the bad element.
            JSONArray ads = new JSONArray(getPreference(context).getString("ads", "[]"));
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                list.add(new AdPager(ad.getString("image_url"), ad.getString("link_url")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
