/*
 * Runs a one-shot background fetch of launch information over HTTP, parses it as JSON, stores the
 * required app version and the ad list, and reports success as a Boolean to the loader's client.
 * Loading is forced each time the loader starts and is cancelled when it stops or resets.
 */
package com.dalvirio.surya.android.scouter.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.dalvirio.surya.android.scouter.Pref;
import com.dalvirio.surya.android.scouter.adpager.AdPager;
import com.dalvirio.surya.android.util.Logger;
import com.dalvirio.surya.android.util.http.HttpClientEx;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchConnectionLoader extends AsyncTaskLoader<Boolean> {

	public LaunchConnectionLoader(Context context) {
		super(context);
	}

	@Override
	public Boolean loadInBackground() {

		HttpClientEx client = new HttpClientEx();
		try {
			// The server is set by the system property scouter.launch_server.
			String res = client
					.getRequest(System.getProperty("scouter.launch_server", "http://203.0.113.1")
							+ "/application/scouter/scouter_launch_info3.txt");

			// Expects an object with an integer "app_required_ver" and an array "ads"; a missing
			// key raises JSONException and the result is false, but a version already stored by
			// the line before stays stored.
			JSONObject jsonObj = new JSONObject(res);
			Pref.setAppRequiredVersion(getContext(),
					jsonObj.getInt("app_required_ver"));
			AdPager.setAdList(getContext(), jsonObj.getJSONArray("ads"));

			// すこしウェイト
			try {
				// Pauses one second after storing data and before reporting; an interrupt is only
				// printed and the result is still true.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			Logger.e(e.getMessage());
			e.printStackTrace();
			return false;
		} catch (JSONException e) {
			Logger.e(e.getMessage());
			e.printStackTrace();
			return false;
		} catch (NullPointerException e) {
			Logger.e(e.getMessage());
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	public void deliverResult(Boolean data) {
		// A result that arrives after the loader was stopped is dropped rather than delivered.
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		// No result is cached, so every start triggers a new fetch.
		forceLoad();
	}

	@Override
	protected void onStopLoading() {
		super.onStopLoading();
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
	}
}
