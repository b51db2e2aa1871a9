/*
 * Checks in the background whether the listed version of the app is newer than the installed one
 * and, if so, offers an upgrade dialog that opens the store page. doInBackground fetches JSON from
 * marketApi plus the package name, compares the two versions and keeps the dialog text in
 * whatsNew. onPostExecute then runs on the UI thread and uses that text and the Context saved from
 * params.
 */
package com.dorratro.deerhunt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.ContextThemeWrapper;

import java.util.StringTokenizer;

import org.json.JSONObject;

public class UpdateAlertTask extends AsyncTask<Context, Void, Boolean> {
	private Context activity;
	private String whatsNew;
	// Market API address, pointed elsewhere by a run
	public static String marketApi = "https://androidquery.appspot.com/api/market?app=";

	@Override
	protected Boolean doInBackground(Context... params) {
		// The caller must pass a Context here, because the dialog is later built from it.
		activity = params[0];
		String packageName = activity.getPackageName();
		String url = marketApi + packageName;
		try {
			JSONParser jsonParser = new JSONParser();
			JSONObject jsonObj = jsonParser.getJSONFromUrl(url);
			String verL = jsonObj.getString("version");
			String verC = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;

			// Two-part versions are padded to three parts, so "1.2" becomes "1.2.0".
			if (verC.length() == 3)
				verC += ".0";
			if (verL.length() == 3)
				verL += ".0";

			StringTokenizer tv1 = new StringTokenizer(verL, ".");
			StringTokenizer tv2 = new StringTokenizer(verC, ".");

			// Compare installed and latest versions part by part, a missing
			// installed part as 0
			while (tv1.hasMoreTokens()) {
				String t2 = tv2.hasMoreTokens() ? tv2.nextToken() : "0";
				String t1 = tv1.nextToken();
				// Parts are compared numerically. For example, a listed "1.3.0" against an
				// installed "1.2.0" matches on 1, then 2 < 3 returns true. If every listed part
				// matches, the loop ends and the result is false.
				if (Integer.parseInt(t2) < Integer.parseInt(t1)) {
					JSONObject dialog = jsonObj.getJSONObject("dialog");
					whatsNew = dialog.getString("wbody");
					return true;
				} else if (Integer.parseInt(t2) > Integer.parseInt(t1)) {
					return false;
				}
			}
		} catch (Exception e) {
			// A network error, a missing key or a non-numeric part all end here, and the task
			// returns false with no dialog.
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (result) {
			AlertDialog.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				builder = new AlertDialog.Builder(new ContextThemeWrapper(
						activity, R.style.AlertDialogCustom));
			} else {
				builder = new AlertDialog.Builder(activity);
			}
			builder.setPositiveButton("Upgrade",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Open the store page to update the app
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id="
									+ activity.getPackageName()));
							activity.startActivity(intent);
						}
					});
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.setTitle("Upgrade Notice");
			// "<br/>" tags in the listed text are turned into line breaks.
			builder.setMessage(whatsNew.replace("<br/>", "\n"));

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
}
