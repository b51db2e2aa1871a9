/* Stand-in for OpenIAB's billing listeners. */
package org.onepf.oms.appstore.googleUtils;

/**
 * Holds only the billing listener interfaces, none of OpenIAB's billing calls.
 */
public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
