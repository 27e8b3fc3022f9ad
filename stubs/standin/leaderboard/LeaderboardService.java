/*
 * Stand-in for the leaderboard (sign-in and ranking) service behind YoRanking. The real service is
 * outside code and is not rebuilt: this one keeps each player's best score while the program runs
 * and records that the board was asked to show.
 */
package standin.leaderboard;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LeaderboardService {
	private static final Map<String, Long> sBest = new LinkedHashMap<String, Long>();
	private static int sShowCount;

	public static synchronized void submitScore(final String pPlayer, final long pScore) {
		final Long best = sBest.get(pPlayer);
		if (best == null || best < pScore) {
			sBest.put(pPlayer, pScore);
		}
	}

	public static synchronized Map<String, Long> getScores() {
		return new LinkedHashMap<String, Long>(sBest);
	}

	public static synchronized void show() {
		++sShowCount;
	}

	public static synchronized int getShowCount() {
		return sShowCount;
	}
}
