/*
 * Runs one scripted session end to end and prints what comes back. The market listing and store
 * package are set up before the activity is built, because the upgrade check runs inline during
 * setup and the first print() expects its notice. The session then submits a score, opens the
 * leaderboard, buys coins, shows an interstitial and exits.
 */
package com.dorratro.deerhunt;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;

import market.MarketServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/* The README's start example, left out of the test run: launches DeerHunt, calls the bridge once
 * as the game's scripts would, and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		// Sends every log line to stdout, so the engine, ad and billing logs appear between the
		// printed lines.
		ShadowLog.stream = System.out;
		MarketServer market = new MarketServer(0);
		market.list("com.dorratro.deerhunt", "1.1", "Bug fixes<br/>New deer");
		UpdateAlertTask.marketApi = market.address();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.installPackage(store);
		DeerHunt act = Robolectric.buildActivity(DeerHunt.class).setup().get();
		print();
		DeerHunt.submitScore("YOUR_LEADERBOARD_ID", 120, act);
		DeerHunt.showLeaderBoards(act);
		System.out.println("started: "
				+ shadowOf(act).getNextStartedActivityForResult().intent
						.getExtras());
		// Purchases answer unpaid unless setPaid(true) is called, so the game is expected to
		// receive a false receipt.
		DeerHunt.purchaseItem("com.deerhunt.coins1000", act);
		DeerHunt.showIntrestitial(act);
		ShadowDialog.getLatestDialog().cancel();
		idle();
		DeerHunt.showExitPopup(act);
		// Closing the exit interstitial brings up the question that print() shows and that the
		// positive button below answers, which finishes the activity.
		ShadowDialog.getLatestDialog().cancel();
		print();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(
				AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		System.out.println("finishing: " + act.isFinishing());
		market.stop();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void print() {
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": "
				+ shadowOf(dialog).getMessage());
	}
}
