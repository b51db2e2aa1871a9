/* Stand-in for the ads SDK's listener: ad services are not rebuilt here. */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
