package com.welmelor.lib.rankPlat;

import standin.leaderboard.LeaderboardService;

/**
 * The game's ranking: the players' total levels on the leaderboard service.
 */
public final class YoRanking {
	public static void show() {
		// Shows the leaderboard service's ranking; nothing is kept here.
		LeaderboardService.show();
	}

	/**
	 * Passes the name and score on exactly as given, without checking either.
	 */
	public static void submit(final String playerName, final Integer score) {
		LeaderboardService.submitScore(playerName, score);
	}
}
