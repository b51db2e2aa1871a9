/*
 * Hosts the Unity game view inside a full-screen activity and connects it to ads, in-app billing,
 * leaderboards and analytics. onCreate builds the layout, the interstitial, the billing helper and
 * a static Handler. The static methods called from game code read shared static state (handler,
 * billingHelper, isFull, gamesClient) and route UI work through that handler, so onCreate must
 * have run before any of them is called. A purchase flows from purchaseItem to
 * purchaseFinishedListener and then to consumeFinishedListener, which reports the outcome to Unity
 * with UnitySendMessage. Scores submitted while signed out are kept in preferences and sent once
 * after sign-in.
 */
package com.dorratro.deerhunt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dumadu.google.playgames.BaseGameActivity;
import com.facebook.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Purchase;

public class DeerHunt extends BaseGameActivity {
	protected UnityPlayer mUnityPlayer;
	private PublisherAdView dfpBanner;
	private PublisherInterstitialAd dfpInterstitial;
	/**
	 * Set when sign-in succeeds and cleared when it fails. While it is null, submitScore stores
	 * the score locally and showLeaderBoards asks for sign-in instead.
	 */
	private static GoogleApiClient gamesClient = null;
	private static Handler handler;
	/**
	 * Kept static so that consumeFinishedListener, which has no activity of its own, can reach the
	 * preferences.
	 */
	private static Context context;
	/**
	 * Text shown by the TOAST message. The Message carries no payload, so this must be set just
	 * before the message is handled.
	 */
	private static String toastMsg;
	/**
	 * True while the interstitial shown for SHOW_EXIT is open. Its close handler then shows the
	 * exit dialog instead of loading another ad.
	 */
	private static boolean exit = false;
	private FrameLayout layout;

	// inapp
	final private static String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";
	static private OpenIabHelper billingHelper;
	/**
	 * Stays false until billing setup reports success, so purchaseItem shows a toast instead of a
	 * purchase flow if it is called before then.
	 */
	static private boolean isBillingSupported;
	/**
	 * Request code for the purchase flow. The result comes back through onActivityResult, which
	 * passes it to billingHelper.
	 */
	private static final int RC_INAPP = 20001;
	/**
	 * Only these four SKUs are consumed after a successful purchase. Any other SKU gets no consume
	 * call and no reply to Unity.
	 */
	private static final String COINS_SKU_1000 = "com.deerhunt.coins1000";
	private static final String COINS_SKU_2500 = "com.deerhunt.coins2500";
	private static final String COINS_SKU_7500 = "com.deerhunt.coins7500";
	private static final String COINS_SKU_10000 = "com.deerhunt.coins10000";

	// analytics
	private static Tracker tracker;
	private static GoogleAnalytics analytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unity_game_screen);
		context = this;
		layout = (FrameLayout) findViewById(R.id.game_view);
		// DFP banner setup
		dfpBanner = (PublisherAdView) findViewById(R.id.adViewBottom);
		dfpBanner.setVisibility(View.VISIBLE);

		dfpInterstitial = new PublisherInterstitialAd(this);
		dfpInterstitial.setAdUnitId(getString(R.string.admob_interstitial));
		dfpInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// After the exit interstitial closes, the dialog is shown and no new ad is loaded.
				// After any other close, the next ad is loaded only if a network is present.
				if (exit) {
					exit = false;
					nativeExitPopup();
				} else if (isNetworkAvailable()) {
					// Request for next interstitial when the very last
					// Interstitial is closed.
					PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
							.build();
					dfpInterstitial.loadAd(adRequest);
				}
			}
		});

		analytics = GoogleAnalytics.getInstance(this);
		tracker = analytics.newTracker(getString(R.string.ga_trackingId));
		tracker.enableAutoActivityTracking(true);

		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGB_565);

		mUnityPlayer = new UnityPlayer(this);
		// Unity's player settings decide the fullscreen flag, with true used when the setting is
		// absent.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		layout.addView(mUnityPlayer.getView());

		// Kept so that onWindowFocusChanged can reapply the immersive flags.
		mDecorView = getWindow().getDecorView();
		mUnityPlayer.requestFocus();

		/* Inapp Billing Initializing to get SKU details and to purchase */
		Map<String, String> storeKeys = new HashMap<String, String>();
		storeKeys
				.put(OpenIabHelper.NAME_GOOGLE,
						"YOUR_BASE64_PUBLIC_KEY");
		// Setup finishes asynchronously, and isBillingSupported is only set inside its callback.
		billingHelper = new OpenIabHelper(this, storeKeys);
		billingHelper
				.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							isBillingSupported = false;
						} else {
							isBillingSupported = true;
							String appstore = billingHelper
									.getConnectedAppstoreName();
							// The update check runs only when the connected store's name contains
							// "google".
							if (appstore.contains("google")) {
								new UpdateAlertTask()
										.execute(DeerHunt.this);
							}
						}
					}
				});

		// Handler to handle messages for Game Services, Ads and Inapp Billing
		// Services.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Static callers invoke handleMessage directly on their own thread, so each case
				// wraps its UI work in runOnUiThread.
				switch (msg.what) {
				case GOOGLE_LOGIN:
					runOnUiThread(new Runnable() {
						public void run() {
							beginUserInitiatedSignIn();
						}
					});
					break;

				// Show Interstitial ad
				case SHOW_INTRESTITIAL:
					runOnUiThread(new Runnable() {
						public void run() {
							// If no interstitial has finished loading, the request is dropped.
							if (dfpInterstitial.isLoaded())
								dfpInterstitial.show();
						}
					});

					break;
				case SHOW_BANNER_BOTTOM:
					runOnUiThread(new Runnable() {
						public void run() {
						}
					});
					break;

				case SHOW_BANNER_TOP:
					runOnUiThread(new Runnable() {
						public void run() {
						}
					});

					break;
				case HIDE_BANNERS:
					runOnUiThread(new Runnable() {
						public void run() {
						}
					});
					break;
				case SHOW_EXIT:
					runOnUiThread(new Runnable() {
						public void run() {
							// On the first exit request with a loaded ad, the ad is shown and exit
							// is set, so onAdClosed opens the dialog afterwards. Otherwise the
							// dialog opens at once.
							if (exit == false && dfpInterstitial.isLoaded()) {
								dfpInterstitial.show();
								exit = true;
							} else
								nativeExitPopup();
						}
					});
					break;
				case TOAST:
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), toastMsg,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		};

		SharedPreferences preference = getSharedPreferences(
				"RemoveAds", Context.MODE_PRIVATE);
		// A stored true value stops onStart from loading ads, and makes showIntrestitial and
		// showExitPopup skip the ad.
		isFull = preference.getBoolean("isFull", false);
		// The immersive flags used by UiChangeListener are only applied on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			UiChangeListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Load the interstitial.
		if (!isFull) {
			dfpInterstitial.loadAd(new PublisherAdRequest.Builder().build());
			dfpBanner.loadAd(new PublisherAdRequest.Builder().build());

			dfpBanner.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					dfpBanner.setVisibility(View.VISIBLE);
				}

			});
		}
		// Paired with reportActivityStop in onStop.
		analytics.reportActivityStart(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// billingHelper gets the first look at every result, and only results it does not handle
		// reach the superclass.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		analytics.reportActivityStop(this);
	}

	@Override
	protected void onDestroy() {
		// Unity is shut down and the billing helper disposed before the activity itself is torn
		// down.
		mUnityPlayer.quit();
		billingHelper.dispose();
		super.onDestroy();

	}

	// Pause Unity
	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
	}

	// Resume Unity
	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
		AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
		// Re-enter immersive full screen when focus returns
		if (hasFocus) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// These flags hide the status and navigation bars. With the sticky flag, a swipe
				// brings the bars back only for a short time.
				mDecorView
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ACTION_MULTIPLE events go straight to Unity. Other key events follow normal dispatch
		// into onKeyDown and onKeyUp, which also pass them to Unity.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public void onSignInFailed() {
		gamesClient = null;
	}

	@Override
	public void onSignInSucceeded() {
		gamesClient = getApiClient();
		final SharedPreferences pref = getSharedPreferences(
				"GameServices", Context.MODE_PRIVATE);
		// "sync" is false after submitScore stored a score while signed out. The first sign-in
		// after that pushes the stored score and marks it as synced.
		boolean firstSync = pref.getBoolean("sync", false);
		if (!firstSync) {
			updateGameServices(pref);
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("sync", true);
			editor.commit();
		}
	}

	/**
	 * data is the SKU to buy. The outcome arrives later through onActivityResult and
	 * purchaseFinishedListener.
	 */
	public static void purchaseItem(String data, Activity act) {
		if (isBillingSupported)
			billingHelper.launchPurchaseFlow(act, data, RC_INAPP,
					purchaseFinishedListener, null);
		else {
			toastMsg = "Inapp Billing is not supported";
			Message msg = new Message();
			msg.what = TOAST;
			handler.handleMessage(msg);
		}
	}

	private static IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// A failed or cancelled purchase reports "false" to Unity and is not consumed.
			if (result.isFailure()) {
				UnityPlayer.UnitySendMessage("ExternalInterfaceHandler",
						"Receiver", "false");
				return;
			}
			if (purchase.getSku().equals(COINS_SKU_1000)
					|| purchase.getSku().equals(COINS_SKU_2500)
					|| purchase.getSku().equals(COINS_SKU_7500)
					|| purchase.getSku().equals(COINS_SKU_10000)) {
				// Consuming the purchase makes the SKU buyable again. consumeFinishedListener
				// reports the final result to Unity.
				billingHelper.consumeAsync(purchase,
						consumeFinishedListener);
			}
		}
	};

	public static void restorePurchases(Activity act) {
	}

	public static void showIntrestitial(Activity act) {
		if (!isFull) {
			Message msg = new Message();
			msg.what = SHOW_INTRESTITIAL;
			handler.handleMessage(msg);
		}
	}

	public static void showBanner(boolean top, Activity act) {
		if (top) {
			Message msg = new Message();
			msg.what = SHOW_BANNER_TOP;
			handler.handleMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = SHOW_BANNER_BOTTOM;
			handler.handleMessage(msg);
		}
	}

	public static void hideBanner(boolean top, Activity act) {
		Message msg = new Message();
		msg.what = HIDE_BANNERS;
		handler.handleMessage(msg);
	}

	/* Submit Highscore to Google Play Services */
	public static void submitScore(String leaderboardId, int score, Activity act) {
		// While signed out, only the best score is kept. For example, with 500 stored and a new
		// score of 300, the stored value stays 500 and "sync" is reset to false.
		if (gamesClient != null)
			Games.Leaderboards.submitScore(gamesClient,
					act.getString(R.string.leaderboard_high_score), score);
		else {
			final SharedPreferences pref = act.getSharedPreferences(
					"GameServices", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			int highScore = pref.getInt(leaderboardId, 0);
			editor.putInt(leaderboardId, Math.max(score, highScore));
			editor.putBoolean("sync", false);
			editor.commit();
		}
	}

	public static void showLeaderBoards(Activity act) {
		if (gamesClient != null) {
			// 5001 is the request code for the leaderboard screen.
			act.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
					gamesClient, act.getString(R.string.leaderboard_high_score)),
					5001);
		} else {
			Message msg = new Message();
			msg.what = GOOGLE_LOGIN;
			handler.handleMessage(msg);
		}
	}

	public static void showAchievements(Activity act) {
	}

	public static void shareScore(int score, int rank, Activity act) {
	}

	/* Show Exit popup */
	public static void showExitPopup(Activity act) {
		// When isFull is set, the activity finishes at once with no confirmation.
		if (!isFull) {
			Message msg = new Message();
			msg.what = SHOW_EXIT;
			handler.handleMessage(msg);
		} else {
			act.finish();
		}
	}

	private static boolean isFull = false;

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// Any non-null active network counts as available.
		return activeNetworkInfo != null;
	}

	/**
	 * Sends the score stored under the leaderboard string resource, with 0 if none was stored.
	 */
	private void updateGameServices(SharedPreferences pref) {
		Games.Leaderboards.submitScore(gamesClient,
				getString(R.string.leaderboard_high_score),
				pref.getInt(getString(R.string.leaderboard_high_score), 0));
	}

	private View mDecorView;

	/* Keeps the immersive full screen mode when system bars reappear */
	public void UiChangeListener() {
		final View decorView = getWindow().getDecorView();
		decorView
				.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

					@Override
					public void onSystemUiVisibilityChange(int vis) {
						// The fullscreen bit is cleared when the system bars reappear. The full
						// immersive flag set is then reapplied.
						if ((vis & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
							decorView
									.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
											| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
											| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
											| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
											| View.SYSTEM_UI_FLAG_FULLSCREEN
											| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
						}
					}

				});
	}

	/**
	 * Message codes for handler. Each one selects a case in handleMessage.
	 */
	private static final int GOOGLE_LOGIN = 1;
	private static final int SHOW_INTRESTITIAL = 2, SHOW_BANNER_BOTTOM = 3,
			SHOW_BANNER_TOP = 4, HIDE_BANNERS = 5;
	private static final int SHOW_EXIT = 6, TOAST = 7;

	private static IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// On success, isFull is persisted in "RemoveAds", where onCreate reads it back, and is
			// also set in memory before Unity receives "true".
			if (result.isSuccess()) {
				SharedPreferences sharedPrefs = context.getSharedPreferences(
						"RemoveAds", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putBoolean("isFull", true);
				editor.commit();
				isFull = true;
				UnityPlayer.UnitySendMessage("ExternalInterfaceHandler",
						"Receiver", "true");
			} else {
				UnityPlayer.UnitySendMessage("ExternalInterfaceHandler",
						"Receiver", "false");
			}
		}
	};

	public void nativeExitPopup() {
		AlertDialog.Builder alertDialogBuilder;
		// On Honeycomb and later, the dialog is themed with AlertDialogCustom.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			alertDialogBuilder = new AlertDialog.Builder(
					new ContextThemeWrapper(this, R.style.AlertDialogCustom));
		} else {
			alertDialogBuilder = new AlertDialog.Builder(this);
		}
		alertDialogBuilder.setTitle(getString(R.string.app_name));
		// The dialog is not cancelable, so back does not dismiss it. Only "Yes" finishes the
		// activity.
		alertDialogBuilder
				.setMessage("Do you want to exit ?")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, close
						// current activity
						finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, just
						// close
						// the dialog box and do nothing
						dialog.cancel();
					}
				});

		// create alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
}
