/* Stand-in for the game services' leaderboards: keeps the best score of each one. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class Games {
	public static class Leaderboards {
		public static void submitScore(GoogleApiClient client,
				String leaderboardId, long score) {
			Long best = client.scores.get(leaderboardId);
			// Always keeps the higher score, while Play Games follows each leaderboard's sort
			// order.
			if (best == null || score > best)
				client.scores.put(leaderboardId, score);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client,
				String leaderboardId) {
			return new Intent("games.SHOW_LEADERBOARD").putExtra(
					"leaderboard", leaderboardId).putExtra("score",
					client.scores.get(leaderboardId));
		}
	}
}
