package pa3k;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each opponent's bullet reaction in a static map, so it lasts across rounds.
 */
class OpponentDataStorage {

	protected static Map<String, OpponentBulletReaction> bulletsReaction = new HashMap<String, OpponentBulletReaction>();

	public static OpponentBulletReaction getBulletsReaction(String name) {
		if (!bulletsReaction.containsKey(name))
			bulletsReaction.put(name, new OpponentBulletReaction());
		return bulletsReaction.get(name);
	}
}
