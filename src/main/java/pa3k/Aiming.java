/*
 * Holds the outcome lists that every aiming subclass builds on, and gives a default aim. Callers
 * report each bullet through hit, possibleHit or miss. Each call appends the bullet to its own
 * list and also to all, so all keeps every reported bullet in reporting order. getHittingRatio and
 * dumpStats only read these lists. getBestAimingAngle gets its BulletTracking from the overridable
 * createBulletTracking, so a subclass can change how bullets are built without changing how they
 * are aimed.
 */
package pa3k;

import java.util.LinkedList;
import java.util.List;

import robocode.AdvancedRobot;

/**
 * Records the fate of the bullets aimed at one robot: hits, possible hits and misses, each also
 * in all, in the order they come.
 */
public abstract class Aiming {

	protected String logPrefix;

	/**
	 * LinkedList keeps insertion order. Nothing in this class removes entries, so the lists grow
	 * for as long as the object lives.
	 */
	protected List<BulletTracking> hits;
	protected List<BulletTracking> possibleHits;
	protected List<BulletTracking> misses;
	protected List<BulletTracking> all;

	public Aiming(AdvancedRobot robot, String logPrefix, boolean isDC) {
		this.logPrefix = logPrefix;
		hits = new LinkedList<BulletTracking>();
		possibleHits = new LinkedList<BulletTracking>();
		misses = new LinkedList<BulletTracking>();
		all = new LinkedList<BulletTracking>();
	}

	public void hit(BulletTracking hit) {
		hits.add(hit);
		all.add(hit);
	}

	public void possibleHit(BulletTracking obsHit) {
		possibleHits.add(obsHit);
		all.add(obsHit);
	}

	public void miss(BulletTracking miss) {
		misses.add(miss);
		all.add(miss);
	}

	/**
	 * Hits over hits plus misses; 0 while there are none.
	 */
	public double getHittingRatio() {
		// Possible hits count on neither side of the ratio. With 3 hits and 1 miss the result is
		// 0.75, however many possible hits were recorded.
		if (hits.size() + misses.size() == 0)
			return 0;
		return (double) hits.size() / (hits.size() + misses.size());
	}

	/**
	 * Fires at the middle angle of the escape range.
	 */
	public BulletTracking getBestAimingAngle(Position myself,
			Opponent enemyInfo, Tracking enemyTracking,
			double bulletPower, long currentTime) {
		BulletTracking gunConfig = createBulletTracking(myself, enemyInfo, enemyTracking, bulletPower, currentTime);
		gunConfig.setFiringAngle(gunConfig.getMiddleAngle());
		return gunConfig;
	}

	protected BulletTracking createBulletTracking(Position myself,
			Opponent enemyInfo, Tracking enemyTracking,
			double bulletPower, long currentTime) {
		return new BulletTracking(bulletPower, myself, enemyInfo, enemyTracking, currentTime);
	}

	public abstract double[] getEscapeBins(BulletTracking gunConfig);

	public void dumpStats() {
		Log.log(1, logPrefix + ": hits " + hits.size() + ", possible hits " + possibleHits.size()
				+ ", misses " + misses.size() + ", ratio " + getHittingRatio());
	}
}
