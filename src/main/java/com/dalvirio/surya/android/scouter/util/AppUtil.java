/*
 * Loads a TrueType font from the app's assets and applies it to a list of text views, found either
 * under a given root view or anywhere in an activity's content.
 */
package com.dalvirio.surya.android.scouter.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class AppUtil {

	/**
	 * Viewにフォントを設定する。
	 * 
	 * @param context
	 * @param root
	 * @param ttfName
	 * @param viewRids
	 */
	public static void setFont(Context context, View root, String ttfName,
			Integer... viewRids) {
		// One typeface is created and shared by every listed view; each id must resolve to a
		// TextView, or the cast or the setTypeface call fails.
		Typeface font = Typeface.createFromAsset(context.getAssets(), ttfName);
		for (Integer rid : viewRids) {
			((TextView) root.findViewById(rid)).setTypeface(font);
		}
	}

	/**
	 * Viewにフォントを設定する。
	 * 
	 * @param activity
	 * @param ttfName
	 * @param viewRids
	 * 
	 */
	public static void setFont(Activity activity, String ttfName,
			Integer... viewRids) {
		// Ids are searched in the activity's whole view hierarchy rather than under a root view.
		Typeface font = Typeface.createFromAsset(activity.getAssets(), ttfName);
		for (Integer rid : viewRids) {
			((TextView) activity.findViewById(rid)).setTypeface(font);
		}
	}
}
