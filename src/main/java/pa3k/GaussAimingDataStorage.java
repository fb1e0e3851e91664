package pa3k;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one GaussData per enemy in a static map, so it lasts across rounds.
 */
class GaussAimingDataStorage {

	protected static Map<String, GaussData> rankingBins = new HashMap<String, GaussData>();

	public static GaussData getRankingBins(String enemyId) {
		if (!rankingBins.containsKey(enemyId))
			rankingBins.put(enemyId, new GaussData());
		return rankingBins.get(enemyId);
	}
}
