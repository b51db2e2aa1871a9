/* Stand-in for the ads SDK's banner: a plain bar of one colour; loading tells the listener later on the main thread. */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;

public class PublisherAdView extends View {
	private AdListener listener;

	public PublisherAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(230, 160, 30));
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Fetches nothing, unlike the ads SDK, and always reports loaded after a post.
	 */
	public void loadAd(PublisherAdRequest request) {
		post(new Runnable() {
			public void run() {
				Log.i("Ads", "banner loaded");
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}
}
