/* Stand-in for the OpenIAB billing library: billing services are not rebuilt here. Purchases answer
 * unpaid unless a test's own call to setPaid(true) says otherwise. */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Map;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class OpenIabHelper {
	public static final String NAME_GOOGLE = "com.google.play";
	private static boolean paid;
	private final Context context;
	private final Map<String, String> storeKeys;

	public OpenIabHelper(Context context, Map<String, String> storeKeys) {
		this.context = context;
		this.storeKeys = storeKeys;
	}

	public static void setPaid(boolean pay) {
		paid = pay;
	}

	/* Set up on the Google store when its key is given and its app is on the device */
	public void startSetup(IabHelper.OnIabSetupFinishedListener listener) {
		boolean ok = storeKeys.containsKey(NAME_GOOGLE);
		try {
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
		} catch (PackageManager.NameNotFoundException e) {
			ok = false;
		}
		listener.onIabSetupFinished(new IabResult(ok));
	}

	public String getConnectedAppstoreName() {
		return NAME_GOOGLE;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			IabHelper.OnIabPurchaseFinishedListener listener, String payload) {
		// Answers at once from the paid flag without any purchase screen, unlike OpenIAB.
		listener.onIabPurchaseFinished(new IabResult(paid), paid ? new Purchase(sku)
				: null);
	}

	public void consumeAsync(Purchase purchase,
			IabHelper.OnConsumeFinishedListener listener) {
		// Calls back at once with success, whereas OpenIAB consumes on a background thread.
		listener.onConsumeFinished(purchase, new IabResult(true));
	}

	/* No store service is bound here, so there is nothing to release */
	public void dispose() {
	}

	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		return false;
	}
}
