/*
 * Creates a GaussData for an enemy id on first request and returns that same object on every later
 * request with the id.
 */
package pa3k;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one GaussData per enemy in a static map, so it lasts across rounds.
 */
class GaussAimingDataStorage {

	protected static Map<String, GaussData> gaussData = new HashMap<String, GaussData>();

	public static GaussData getGaussData(String enemyId) {
		if (!gaussData.containsKey(enemyId))
			gaussData.put(enemyId, new GaussData());
		return gaussData.get(enemyId);
	}
}
