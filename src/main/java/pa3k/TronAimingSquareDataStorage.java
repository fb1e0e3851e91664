/*
 * Keeps one ranking counter array per enemy id in a static map created on first use, so every
 * caller with the same id reads and updates the same array.
 */
package pa3k;

import java.util.HashMap;
import java.util.Map;

class TronAimingSquareDataStorage {
	
	protected static Map<String, int []> rankingBins = null;
	
	private static int[] getData(String enemyId, Map<String, int []> dataMap) {
		int[] data;
		
		if (dataMap.containsKey(enemyId))
		{
			data = dataMap.get(enemyId);
		}
		else
		{
			// A new id gets four zeroed slots, which sets the number of ranking levels
			// TronAimingSquare uses.
			data = new int [4];
			for (int i = 0; i < data.length; i++)
			{
				data[i] = 0;
			}
			dataMap.put(enemyId, data);
		}
		return data;
	}
	
	public static int[] getRankingBins(String enemyId) {
		if (rankingBins == null)
		{
			rankingBins = new HashMap<String, int[]>();
		}
		return getData(enemyId, rankingBins);
	}
}
