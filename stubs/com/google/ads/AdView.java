// Stand-in for the ad service's banner: a plain grey placeholder of the banner's size. No ad is
// ever asked for or shown.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (adSize.width * density));
		setMinimumHeight((int) (adSize.height * density));
		setBackgroundColor(Color.LTGRAY);
	}

	/**
	 * Ignores the request and loads nothing, unlike the ad service's AdView, which fetches and
	 * shows an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
