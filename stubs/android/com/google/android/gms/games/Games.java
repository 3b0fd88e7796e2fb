// Stand-in for Google Play Games (the games service can't be had here): leaderboards keep the best
// score submitted to each, and their intents carry those scores to show.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;

public final class Games {

	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

	public static final class LeaderboardsApi {

		private final HashMap<String, Long> best = new HashMap<String, Long>();

		public synchronized Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES");
			// Scores go in as intent extras here, while the real intent carries none.
			if (best.containsKey(leaderboardId))
				intent.putExtra(leaderboardId, best.get(leaderboardId).longValue());
			return intent;
		}

		public synchronized Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			Intent intent = new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
			for (String id : best.keySet())
				intent.putExtra(id, best.get(id).longValue());
			return intent;
		}

		public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Long old = best.get(leaderboardId);
			if (old == null || score > old)
				best.put(leaderboardId, score);
		}
	}
}
