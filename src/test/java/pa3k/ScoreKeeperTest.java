/*
 * Checks how ScoreKeeper sorts shots into distance bins, which bin gives us the largest lead over
 * the opponent, and how a bin with too few shots is counted.
 */
package pa3k;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreKeeperTest {

	/**
	 * Records shots of power 2 at distance: hits, then misses.
	 */
	static void shots(ScoreKeeper keeper, double distance, int hits, int misses) {
		// The shot runs due east from (100,300), so distance is exactly the source-to-target
		// distance.
		BulletTracking shot = new BulletTracking(2, 100);
		shot.source = new Position(100, 300);
		shot.target = new Position(100 + distance, 300);
		for (int i = 0; i < hits; i++)
			keeper.hit(shot);
		for (int i = 0; i < misses; i++)
			keeper.miss(shot);
	}

	@Test
	public void bestDistanceIsTheBinWhereWeOutscoreThemMost() {
		ScoreKeeper ours = new ScoreKeeper("distance", true);
		ScoreKeeper theirs = new ScoreKeeper("distance", false);
		// The bins are at 75, 225, 375 and 525. They hit 4 of 4 in every bin, and we hit 2 of 6
		// only at 375, so 375 has the best gap.
		for (double distance = 75; distance < 600; distance += 150) {
			shots(ours, distance, distance == 375 ? 2 : 0, 4);
			shots(theirs, distance, 4, 0);
		}
		assertEquals(375, ours.getBestDistance(theirs), 0);

		// a bin with too few shots counts as a gap of 0.2
		shots(ours, 900, 0, 1);
		// The shot at 900 lands in the same bin as 525, raising its count from 4 to 5.
		assertEquals(5, ours.getPoints(525));
		// An empty keeper gives every bin the same 0.2 gap, and the first bin, 75, is the answer.
		assertEquals(75, new ScoreKeeper("distance2", true).getBestDistance(theirs), 0);
	}
}
