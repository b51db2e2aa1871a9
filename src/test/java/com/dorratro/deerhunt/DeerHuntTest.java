/*
 * Robolectric tests that build the DeerHunt activity and call its static bridge methods the way
 * the game's scripts would. Results are read from Android log tags written by the ad, analytics,
 * billing, game-services and engine classes, and from shadow dialogs and toasts, shared
 * preferences and started intents. Each test gets a fresh loopback market server whose address
 * replaces UpdateAlertTask.marketApi, so the upgrade check has finished once launch() returns.
 * Work posted to the main looper, such as sign-in results and dialog dismissals, runs only when a
 * test calls idle(), so assertions about it must come after that call.
 */
package com.dorratro.deerhunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.unity3d.player.UnityPlayer;

import market.MarketServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeerHuntTest {
	/**
	 * Leaderboard id the tests submit to; the GameServices preferences are expected to keep a
	 * pending score under this same key.
	 */
	private static final String BOARD = "YOUR_LEADERBOARD_ID";
	private final Context app = RuntimeEnvironment.getApplication();
	private MarketServer market;
	private ActivityController<DeerHunt> controller;
	private final ConnectivityManager network = (ConnectivityManager) app
			.getSystemService(Context.CONNECTIVITY_SERVICE);
	/**
	 * Captured once, while the default network is still up, so that setNetwork(true) can restore
	 * the same info after a test goes offline.
	 */
	private final NetworkInfo online = network.getActiveNetworkInfo();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is why the market address is read back
		// through address() rather than fixed.
		market = new MarketServer(0);
		UpdateAlertTask.marketApi = market.address();
		// run the upgrade check at once, so a test can see its outcome
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// The paid flag is static, so without this reset one paying test would make purchases
		// succeed in later tests.
		OpenIabHelper.setPaid(false);
		market.stop();
	}

	private DeerHunt launch() {
		// setup() drives create, start, postCreate, resume and visible in order; the controller is
		// kept so tests can continue the lifecycle or launch again.
		controller = Robolectric.buildActivity(DeerHunt.class).setup();
		return controller.get();
	}

	/**
	 * Joins the message of every entry under the tag, each followed by a newline, which is why
	 * expected strings end in \n. A tag with no entries gives the empty string, and entries from
	 * earlier launches in the same test stay included.
	 */
	private static String log(String tag) {
		StringBuilder all = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			all.append(item.msg).append('\n');
		return all.toString();
	}

	/**
	 * OpenIabHelper.startSetup reports failure unless a package with this name is installed, so
	 * tests that need billing must call this before launching.
	 */
	private void installStore() {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(store);
	}

	/**
	 * A null active network means offline, and GoogleApiClient.connect then posts a failed sign-in
	 * instead of a successful one.
	 */
	private void setNetwork(boolean up) {
		shadowOf(network).setActiveNetworkInfo(up ? online : null);
	}

	/**
	 * Runs everything posted to the main looper so far, such as sign-in results, banner loads and
	 * whatever a closed dialog triggers.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchShowsGameBannerAndStartsServices() {
		DeerHunt act = launch();
		FrameLayout game = (FrameLayout) act.findViewById(R.id.game_view);
		assertTrue(game.getChildAt(0) instanceof UnityPlayer);
		PublisherAdView banner = (PublisherAdView) act
				.findViewById(R.id.adViewBottom);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("interstitial loaded\nbanner loaded\n", log("Ads"));
		assertTrue((act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals("tracker YOUR_GA_TRACKING_ID\nauto activity tracking true\nstart DeerHunt\n",
				log("Analytics"));
		assertEquals("activateApp YOUR_FACEBOOK_APP_ID\n", log("Facebook"));
		controller.stop();
		// Only the suffix is checked because everything logged at launch is still in the buffer
		// ahead of the stop report.
		assertTrue(log("Analytics").endsWith("stop DeerHunt\n"));
	}

	@Test
	public void lifeCycleAndInputReachTheEngine() {
		DeerHunt act = launch();
		controller.windowFocusChanged(true);
		// Immersive sticky mode is expected to be set once the window gains focus.
		assertTrue((act.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
		controller.configurationChange(new Configuration());
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_A));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_A));
		long now = SystemClock.uptimeMillis();
		act.onTouchEvent(MotionEvent.obtain(now, now,
				MotionEvent.ACTION_DOWN, 1, 1, 0));
		act.onGenericMotionEvent(MotionEvent.obtain(now, now,
				MotionEvent.ACTION_MOVE, 2, 2, 0));
		// The first expected resume comes from setup(). This chain must yield pause, resume, pause
		// and then quit, so stop is expected to reach the engine as nothing and destroy as quit.
		controller.pause().resume().pause().stop().destroy();
		String[] calls = log("UnityPlayer").split("\n");
		String[] expected = { "resume", "windowFocusChanged true",
				"configurationChanged", "injectEvent KeyEvent { action=ACTION_DOWN",
				"injectEvent KeyEvent { action=ACTION_UP",
				"injectEvent MotionEvent { action=ACTION_DOWN",
				"injectEvent MotionEvent { action=ACTION_MOVE", "pause",
				"resume", "pause", "quit" };
		// Comparing lengths first catches any extra engine call. Prefixes are compared because
		// event toString output carries timestamps and other changing fields.
		assertEquals(expected.length, calls.length);
		for (int i = 0; i < calls.length; i++)
			assertTrue(calls[i], calls[i].startsWith(expected[i]));
	}

	@Test
	public void paidCoinsAreConsumedAndRemoveAds() {
		installStore();
		OpenIabHelper.setPaid(true);
		DeerHunt act = launch();
		String[] coins = { "com.deerhunt.coins1000", "com.deerhunt.coins2500",
				"com.deerhunt.coins7500", "com.deerhunt.coins10000" };
		for (String sku : coins)
			DeerHunt.purchaseItem(sku, act);
		// Each coin SKU is expected to go through one purchase and consume that succeeds, so four
		// identical true receipts must reach the game.
		String yes = "ExternalInterfaceHandler.Receiver true\n";
		assertEquals(yes + yes + yes + yes, log("UnitySendMessage"));
		assertTrue(removedAds());
		// With ads removed, exit is expected to finish at once without an interstitial or a
		// question.
		DeerHunt.showExitPopup(act);
		assertTrue(act.isFinishing());
	}

	@Test
	public void noStoreUnpaidOrOtherSkuRemoveNothing() {
		DeerHunt act = launch();
		// Launched without the store package, billing setup fails and a purchase only shows this
		// toast.
		DeerHunt.purchaseItem("com.deerhunt.coins1000", act);
		assertEquals("Inapp Billing is not supported",
				ShadowToast.getTextOfLatestToast());
		installStore();
		act = launch();
		DeerHunt.purchaseItem("com.deerhunt.coins1000", act);
		OpenIabHelper.setPaid(true);
		DeerHunt.purchaseItem("com.deerhunt.unlock", act);
		// Only the unpaid coins1000 purchase reaches the game, as false. The paid unlock SKU must
		// send nothing and remove no ads.
		assertEquals("ExternalInterfaceHandler.Receiver false\n",
				log("UnitySendMessage"));
		assertFalse(removedAds());
	}

	private boolean removedAds() {
		return app.getSharedPreferences("RemoveAds", 0).getBoolean("isFull",
				false);
	}

	@Test
	public void closedInterstitialReloadsOnlyOnline() {
		DeerHunt act = launch();
		DeerHunt.showIntrestitial(act);
		// Cancelling dismisses the dialog, whose dismiss listener logs the close and calls
		// onAdClosed; idle() then runs whatever the activity posted in response.
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertTrue(log("Ads").endsWith(
				"shown\ninterstitial closed\ninterstitial loaded\n"));
		setNetwork(false);
		DeerHunt.showIntrestitial(act);
		ShadowDialog.getLatestDialog().cancel();
		idle();
		DeerHunt.showIntrestitial(act);
		// Offline, the closed ad must not be reloaded, so the third show finds nothing loaded and
		// returns without logging, leaving "closed" as the last line.
		assertTrue(log("Ads").endsWith("shown\ninterstitial closed\n"));
	}

	@Test
	public void exitShowsInterstitialOnceThenAsks() {
		DeerHunt act = launch();
		DeerHunt.showExitPopup(act);
		// The first exit shows the interstitial, and closing it is expected to bring up the exit
		// question.
		ShadowDialog.getLatestDialog().cancel();
		idle();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Deer Hunt", shadowOf(ask).getTitle());
		assertEquals("Do you want to exit ?", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// The negative button must close the question without finishing the activity.
		assertFalse(ask.isShowing() || act.isFinishing());
		// A second exit is expected to skip the interstitial and ask straight away.
		DeerHunt.showExitPopup(act);
		ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// back in the game, a later interstitial doesn't ask and loads the next
		controller.stop().start();
		DeerHunt.showIntrestitial(act);
		ShadowDialog.getLatestDialog().cancel();
		idle();
		assertTrue(log("Ads").endsWith("closed\ninterstitial loaded\n"));
		DeerHunt.showExitPopup(act);
		ShadowDialog.getLatestDialog().cancel();
		idle();
		ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(act.isFinishing());
	}

	@Test
	public void removedAdsLoadNothingAndExitAtOnce() {
		// commit() writes synchronously, so the flag is in place before the activity is built.
		app.getSharedPreferences("RemoveAds", 0).edit()
				.putBoolean("isFull", true).commit();
		DeerHunt act = launch();
		DeerHunt.showIntrestitial(act);
		DeerHunt.showExitPopup(act);
		// Neither ad may load at all, and exit must finish without any dialog.
		assertEquals("", log("Ads"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void scoresWaitForSignInThenReachLeaderboard() {
		// Starting offline makes the launch sign-in fail, so submitted scores must be kept in
		// preferences.
		setNetwork(false);
		DeerHunt act = launch();
		DeerHunt.submitScore(BOARD, 120, act);
		DeerHunt.submitScore(BOARD, 80, act);
		// The lower 80 must not replace the pending best of 120.
		assertEquals(120, gameServices().getInt(BOARD, 0));
		setNetwork(true);
		DeerHunt.showLeaderBoards(act);
		// Now online, the leaderboard is not opened at once; it waits for the sign-in result,
		// which arrives on the next idle.
		assertNull(shadowOf(act).getNextStartedActivityForResult());
		idle();
		// After sign-in the stored 120 has reached the client, and a later 300 is expected to beat
		// it directly.
		assertEquals(120L, leaderboardScore(act));
		DeerHunt.submitScore(BOARD, 300, act);
		assertEquals(300L, leaderboardScore(act));
	}

	@Test
	public void laterSignInSendsNothingAndFailureClearsClient() {
		// Marks the stored 120 as already synced before launch.
		gameServices().edit().putBoolean("sync", true).putInt(BOARD, 120)
				.commit();
		DeerHunt act = launch();
		// Launching online signs in, yet with sync set the stored score must not be resent, so the
		// board holds no score.
		assertNull(leaderboardScore(act));
		setNetwork(false);
		// This sign-in fails offline; afterwards a new score is expected to go to preferences
		// again rather than to the client.
		act.beginUserInitiatedSignIn();
		idle();
		DeerHunt.submitScore(BOARD, 500, act);
		assertEquals(500, gameServices().getInt(BOARD, 0));
	}

	private SharedPreferences gameServices() {
		return app.getSharedPreferences("GameServices", 0);
	}

	private Object leaderboardScore(DeerHunt act) {
		DeerHunt.showLeaderBoards(act);
		ShadowActivity.IntentForResult board = shadowOf(act)
				.getNextStartedActivityForResult();
		// Request code the activity is expected to use when starting the leaderboard screen.
		assertEquals(5001, board.requestCode);
		// The leaderboard intent carries the client's best score for the board under "score",
		// which is null when nothing was submitted.
		return board.intent.getExtras().get("score");
	}

	@Test
	public void newerVersionShowsUpgradeNotice() {
		market.list("com.dorratro.deerhunt", "1.1", "Bug fixes<br/>New deer");
		installStore();
		DeerHunt act = launch();
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Upgrade Notice", shadowOf(notice).getTitle());
		// The <br/> in the listing is expected to show as a line break in the notice.
		assertEquals("Bug fixes\nNew deer", shadowOf(notice).getMessage());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming must open this package's store page.
		assertEquals("market://details?id=com.dorratro.deerhunt",
				shadowOf(act).getNextStartedActivity().getDataString());
		// Changes the installed version name that the next launch sees; a listed 1.10.1 must still
		// count as newer than 1.10.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(
				app.getPackageName()).versionName = "1.10";
		market.list("com.dorratro.deerhunt", "1.10.1", "More deer");
		launch();
		assertEquals("More deer", shadowOf(
				(AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void noNoticeWhenUnlistedOrNotNewer() {
		installStore();
		// With no listing the market answers 404, and no notice may follow, nor for an equal or
		// older version.
		launch();
		market.list("com.dorratro.deerhunt", "1.0", "Same");
		launch();
		market.list("com.dorratro.deerhunt", "0.9", "Older");
		launch();
		// Null here means none of the three launches showed any dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
