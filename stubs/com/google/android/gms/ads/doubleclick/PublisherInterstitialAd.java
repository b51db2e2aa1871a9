/* Stand-in for the ads SDK's interstitial: shows a plain full-screen placeholder; closing it calls onAdClosed. */
package com.google.android.gms.ads.doubleclick;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {
	private final Context context;
	private AdListener listener;
	private boolean loaded;

	public PublisherInterstitialAd(Context context) {
		this.context = context;
	}

	/**
	 * The id is ignored, unlike in the ads SDK.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Counts as loaded at once with no request or onAdLoaded call, while the ads SDK loads
	 * asynchronously.
	 */
	public void loadAd(PublisherAdRequest request) {
		loaded = true;
		Log.i("Ads", "interstitial loaded");
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded)
			return;
		Dialog ad = new Dialog(context,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		View placeholder = new View(context);
		placeholder.setBackgroundColor(Color.rgb(30, 60, 160));
		ad.setContentView(placeholder);
		ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				loaded = false;
				Log.i("Ads", "interstitial closed");
				listener.onAdClosed();
			}
		});
		ad.show();
		Log.i("Ads", "interstitial shown");
	}
}
