package pa3k;

import robocode.AdvancedRobot;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Storage Class for opponents
 */
public class Opponent {
	/**
	 * Name of the opponent.
	 */
	protected String name;

	/**
	 * Heading, velocty, position and time of the last scans.
	 * These are arrays of HISTORY length that are used in a
	 * ring-buffer-like access.
	 */
	protected double[] lastHeading;

	protected double[] lastVelocity;

	protected Position[] lastPosition;

	protected long[] lastTime;

	/** 
	 * Index of the last info data in the above arrays.
	 */
	protected int lastIndex;

	/**
	 * Number of scans to be stored.
	 */
	public static final int HISTORY = 40;

	/**
	 * Index of the last energy drop data
	 */
	protected int lastEnergyIndex;
	
	protected double lastEnergy;

	/**
	 * Record of energy drops
	 */
	protected double[] lastEnergyDrop;

	protected long[] lastEnergyDropTime;

	/**
	 * The Aiming object that handles the opponents hit rates, for ourselves
	 */
	protected Aiming selfAiming;

	/**
	 * The Aiming object that handles the hit rates of the opponent
	 */
	protected Aiming opponentAiming;

	protected double solicitedEnergyLost;

	protected boolean dead;

	protected int lastDirection;
	/**
	 * Last energy loss that was accounted to an incoming bullet
	 */
	protected double lastBulletEnergy;

	/**
	 * Time of the last energy loss
	 */
	protected long lastBulletTime;

	protected OpponentBulletReaction bulletReaction;

	/**
	 * Last bullet that I fired at this opponent.
	 */
	protected BulletTracking lastBulletFiredAt;

	protected BulletTracking lastBulletFiredAt2;

	protected BulletTracking lastBulletFiredAtConsidered;

	/**
	 * Scorekeepers that keep track of the gun patterns of our and their gun
	 */
	protected ScoreKeeper outgoingSK, incomingSK;
	
	// ----------------------------------------------------------------------
	// METHODS
	// ----------------------------------------------------------------------

	/**
	 * Set energy that was lost solicited, i.e. bullet hit!
	 * @param energyLost Energy lost
	 */
	public void giveSolicitedEnergyLost(double energyLost) {
		solicitedEnergyLost += energyLost;
	}

	/**
	 * Constructor
	 * @param name Name of the opponent
	 */
	public Opponent(String name, AdvancedRobot me, Aiming forMeToHit, Aiming forThemToHit) {
		this.name = name;

		// Initialize arrays

		lastIndex = 0;
		lastEnergyIndex = 0;
		lastHeading = new double[HISTORY];
		lastVelocity = new double[HISTORY];
		lastPosition = new Position[HISTORY];
		lastTime = new long[HISTORY];

		lastEnergy = 100;
		lastEnergyDrop = new double[HISTORY];
		lastEnergyDropTime = new long[HISTORY];

		lastBulletEnergy = 0;
		lastBulletTime = 0;

		//fill the arrays with initial values

		for (int i = 0; i < lastPosition.length; ++i) {
			// Slots are preallocated and filled in place by updateInfo; a Position returned from
			// the history is the stored object and changes when the ring wraps.
			lastPosition[i] = new Position();
		}

		// Unfilled slots keep time 0, which getLastEnergyDrop also relies on for its drop times.
		lastTime[0] = 0;
		solicitedEnergyLost = 0;
		selfAiming = forMeToHit;
		opponentAiming = forThemToHit;

		lastDirection = 1;

		dead = false;

		bulletReaction = OpponentDataStorage.getBulletsReaction(name);

		lastBulletFiredAt = null;
		lastBulletFiredAt2 = null;
		lastBulletFiredAtConsidered = null;
		outgoingSK = new ScoreKeeper(name, true);
		incomingSK = new ScoreKeeper(name, false);
	}

	/**
	 * Suggest an amound of Energy to use for a shot at that opponent
	 * @param distance Distance
	 * @param myEnergy Current energy
	 */
	public double getSuggestedEnergy(double distance, double myEnergy) {
		// if the opponent is near energy of 3 will always do
		if (distance < 100) {
			// Within 100 units a shot always uses full power, whatever the score history says.
			return Rules.MAX_BULLET_POWER;
		}

		// If the data for this distance is not yet good enough choose a power
		// that is appropriate to get currently the most data in a shot at this
		// distance.
		int hits = outgoingSK.getPoints(distance);
		// With fewer than 15 recorded points at this distance the Kelly ratio is not used yet and
		// a fixed middle power is returned.
		if (hits < 15) {
			return 2.0;
		}
		// Calculate the bet based on the best ratio for the Kelly Criterion.
		// This is a system to maximize expected income from a betting game,
		// assuming the averages on the results are right. This is also
		// used for stock exchange investments. And PA3Ka tries to maximize
		// the expected score. This can be achieved by using this formula to
		// bet at every shot.
		double ratio = outgoingSK.getKellyCriterion(distance);
		if (ratio < 0) {
			return Rules.MIN_BULLET_POWER;
		} else {
			// Stakes a share of the energy above 0.1. Example: energy 50 and ratio 0.04 give 49.9
			// * 0.04 = 1.996; the result is then clamped to 0.1–3.
			double power = ((myEnergy - .1) * ratio);

			if (power > Rules.MAX_BULLET_POWER) {
				power = Rules.MAX_BULLET_POWER;
			}

			if (power < Rules.MIN_BULLET_POWER) {
				power = Rules.MIN_BULLET_POWER;
			}
			return power;
		}
	}// getSuggestedEnergy()

	/**
	 * Gather data on the opponents preferences in distance and let the aming
	 * system consider those.
	 */
	public double getSuggestedDistance() {
		// After we have enough data reflect the opponents patterns for 
		// choosing distances in the aming system's choice of distances.
		if (outgoingSK.getPoints() >= 10
				&& incomingSK.getPoints() >= 10) {

			return outgoingSK.getBestDistance(incomingSK);
		}
		// NaN means no suggestion, so callers must test it with Double.isNaN, since NaN never
		// equals itself.
		return Double.NaN;
	}// getSuggestedDistance()

	/**
	 * Return a pritority for scanning.
	 * 
	 * The higher the priority the higher the admittance to radar scans.
	 * -1 is returned for opponents that are considered dead.
	 */
	public int getScanPriority(long time) {
		if (dead) {
			return -1;
		}

		int priority = (int) (time - getLastTime());

		// More than 14 turns without a scan marks the opponent dead, until updateInfo scans it
		// again.
		if (priority > 14) /* too long without a scan, assume it is dead */
		{
			dead = true;
			return -1;
		}

		return priority;
	}// getScanPriority()

	/**
	 * Call when I have fired a bullet at this opponent.
	 */
	public void firedAt(BulletTracking bullet) {
		// Keeps the two newest bullets; updateInfo waits until the older one should have arrived,
		// so a reaction is not credited to the wrong shot.
		lastBulletFiredAt2 = lastBulletFiredAt;
		lastBulletFiredAt = bullet;
	}// firedAt()

	/**
	 * Call when my bullet has hit this opponent, i.e. has taken down
	 * energy from it.
	 */
	public void bulletHit(BulletTracking bullet) {
		if (bullet.getTargetOpponent() == this) {
			selfAiming.hit(bullet);
			outgoingSK.hit(bullet);
		} else {
			selfAiming.possibleHit(bullet);
		}

		// Damage is credited even on a hit meant for someone else, so the next scan's energy drop
		// is not mistaken for firing.
		solicitedEnergyLost += bullet.getDamage();
	}// bulletHit()

	/**
	 * Bullet hit another opponent with me. Shouldn't have to be used.
	 */
	public void bulletPossibleHit(BulletTracking bullet) {
		assert (bullet.getTargetOpponent() == this);

		selfAiming.possibleHit(bullet);
	}// bulletPossibleHit()

	/**
	 * Call when my bullet has missed this opponent.
	 * 
	 * WARNING:  This needs to be only called from the bullet that
	 * 	would have been the first to reach the opponent if it would
	 *  have been there.
	 */
	public void bulletMiss(BulletTracking bullet) {
		selfAiming.miss(bullet);

		// Simulated bullets still train the aiming, but only real ones count in the scorekeeper.
		if (!bullet.isSimulated()) {
			outgoingSK.miss(bullet);
		}
	}// bulletMiss()

	/**
	 * Return how long ago this opponent was last scanned.
	 */
	public long lastSeen(long timeNow) {
		return timeNow - lastTime[lastIndex];
	}// lastSeen()

	/**
	 * Collect info  on this opponent and store everything needed
	 * to react on changes in later scans.
	 */
	public BulletTracking updateInfo(ScannedRobotEvent e, double absbearing, Position mypos) {
		// A value of 1 means consecutive turns; the energy-drop detection below only trusts that
		// case.
		long skipped = (e.getTime() - lastTime[lastIndex]);
		// Do we have to fill in skipped info?
		if (skipped > 1) {
			Log.log(3, e.getTime() + ": " + (skipped - 1) + " scan(s) skipped");
		}

		// modify storage and increase lastIndex
		++lastIndex;
		// Ring buffer: after 40 scans the oldest slot, including its Position object, is
		// overwritten.
		lastIndex %= HISTORY;

		lastHeading[lastIndex] = e.getHeadingRadians();
		lastVelocity[lastIndex] = e.getVelocity();
		// Zero velocity keeps the previous direction.
		if (lastVelocity[lastIndex] > 0) {
			lastDirection = 1;
		}
		if (lastVelocity[lastIndex] < 0) {
			lastDirection = -1;
		}
		lastTime[lastIndex] = e.getTime();
		// a scan proves the opponent alive
		dead = false;

		lastPosition[lastIndex].x = mypos.x + Math.sin(absbearing) * e.getDistance();
		lastPosition[lastIndex].y = mypos.y + Math.cos(absbearing) * e.getDistance();

		lastPosition[lastIndex].correctForWalls();

		// Try to see if my last bullet to this guy has made him react to it
		if (lastBulletFiredAt != null 
				&& lastBulletFiredAt != lastBulletFiredAtConsidered
				&& (lastBulletFiredAt2 == null
						|| lastBulletFiredAt2.getETA(lastPosition[lastIndex]) + 1 < e.getTime())) {

			// Each bullet is judged once (see lastBulletFiredAtConsidered), and only after the
			// previous bullet's expected arrival.
			long deltat = e.getTime() - lastBulletFiredAt.getTime();

			// A reaction is looked for only 2 to 4 turns after firing; earlier scans leave the
			// bullet to be retried on the next one.
			if (deltat >= 2 && deltat <= 4) {
				try {
					// Throws if the history lacks the earlier turns; the bullet is still marked
					// considered after logging.
					double acc = lastVelocity[lastIndex] - getLastVelocity(e.getTime() - 1);
					double previousAcc =  getLastVelocity(e.getTime() - 1) - getLastVelocity(e.getTime() - 2);
						// Any change between this turn's and the previous turn's speed change
						// counts as a reaction.
						if (acc != previousAcc) {
						Log.log(3, name + " is reacting to fired bullet, delta t: " + deltat);
						++bulletReaction.bulletsReactedTo;
					} else {
						++bulletReaction.bulletsIgnored;
						Log.log(3, "Bullet ignored");
					}
				} catch (Exception exe) {
					exe.printStackTrace();
				}

				lastBulletFiredAtConsidered = lastBulletFiredAt;
			}
		}

		// And see if energy dropped, which might indicate bullet in flight
		if (e.getEnergy() + solicitedEnergyLost < lastEnergy && skipped == 1) {
			++lastEnergyIndex;
			lastEnergyIndex %= HISTORY;

			lastEnergyDrop[lastEnergyIndex] = lastEnergy - e.getEnergy() - solicitedEnergyLost;
			lastEnergyDropTime[lastEnergyIndex] = e.getTime();

			// The 0.01 margin absorbs floating-point error around the legal bullet power range.
			if (lastEnergyDrop[lastEnergyIndex] >= Rules.MIN_BULLET_POWER - 0.01 
					&& lastEnergyDrop[lastEnergyIndex] <= Rules.MAX_BULLET_POWER + 0.01) {

				boolean hitSomeRobot = false;

				for (int i = 1; i <= 8; ++i)
				{
					double wallHit = Rules.getWallHitDamage(i);

					if (lastEnergyDrop[lastEnergyIndex] >= wallHit - 0.01 
							|| lastEnergyDrop[lastEnergyIndex] <= wallHit + 0.01) {
						// It might have just hit a wall
						hitSomeRobot = true;
						break;
					}
				}

				double gunHeat = Rules.getGunHeat(lastBulletEnergy);
				double gunCoolingRate = .1;
				// Example: a last bullet of power 3 gives gun heat 1 + 3/5 = 1.6, and 1.6 / 0.1 =
				// 16 turns.
				double firingTime = gunHeat / gunCoolingRate;
				
				double wallDist = lastPosition[lastIndex].getWallDistance();
				// Near a wall with the gun still too hot to have fired: no bullet
				if (hitSomeRobot && !(wallDist < 20 && (firingTime > e.getTime() - lastBulletTime + 2))) {
					// Well, a bullet of sorts has just hit I think. Let's keep track of it!
					lastEnergy = e.getEnergy();
					solicitedEnergyLost = 0;
					lastBulletEnergy = lastEnergyDrop[lastEnergyIndex];
					// The drop appeared between the previous scan and this one, so the shot is
					// dated to the previous turn.
					lastBulletTime = e.getTime() - 1;

					lastPosition[lastIndex].check();

					return new BulletTracking(lastBulletEnergy, lastBulletTime);
				}
			}
		}

		// Credited damage only offsets a single energy comparison and is cleared on every scan.
		solicitedEnergyLost = 0;

		// Aight. End of story. And no bullet created.
		lastEnergy = e.getEnergy();

		lastPosition[lastIndex].check();

		return null;
	}// updateInfo()

	/**
	 * Get last estimated position.
	 */
	public Position getLastPosition(long time) throws Exception {
		// is robot known to be dead?
		if (dead && time >= lastTime[lastIndex]) {
			// For a dead opponent any later time answers with the last scanned position.
			return lastPosition[lastIndex];
		}

		lastPosition[lastIndex].check();


		// Seach for period in which time is in.
		int index = lastIndex;
		// Walks from newest to oldest; the first slot not newer than time decides the answer.
		for (int i = 0; i < HISTORY; ++i) {
			// We have found the exact position!
			if (lastTime[index] == time) {
				return lastPosition[index];
			} else if (lastTime[index] < time) {
				if (i > 0) {
					// time lies between this slot and the next newer one, so the two positions are
					// averaged.
					return lastPosition[index].getAverage(lastPosition[(index + 1) % HISTORY]);
				} else {
					Position pos = new Position(lastPosition[index]);
					// time is past the newest scan, so the position is projected forward with the
					// last velocity and heading, and kept inside the walls.
					pos.modify(time - lastTime[index], lastVelocity[index], lastHeading[index]);
					pos.correctForWalls();
					pos.check();
					return pos;
				}
			}

			// Steps back one slot without going negative: 0 becomes 39.
			index += HISTORY - 1;
			index %= HISTORY;
		}

		// Whoops, no data found for that time. 
		throw new Exception();
	}// getLastPosition()


	/**
	 * Get last estimated heading at some point/period in time.
	 */
	public double getLastHeading(long time) throws Exception {
		// is robot known to be dead?
		if (dead && time >= lastTime[lastIndex]) {
			return lastHeading[lastIndex];
		}

		// Seach for period in which time is in.
		int index = lastIndex;
		for (int i = 0; i < HISTORY; ++i) {
			// We have found the exact heading!
			if (lastTime[index] == time) {
				return lastHeading[index];
			} else if (lastTime[index] < time) { // Found the right period?
				if (i > 0) {
					// Return average heading of the period in which time is
					// if possible
					return Utils.normalAbsoluteAngle(
							(Utils.normalRelativeAngle(lastHeading[index])
							+ Utils.normalRelativeAngle(lastHeading[(index + 1) % HISTORY]))
							/ 2);
				} else { // We don't have data newer than time. So assume it
						 // continues with the same rotation rate
					int previous = (index + HISTORY - 1) % HISTORY;

					// Extrapolates the last turn rate. Example: heading 0.9 at t=9 and 1.0 at t=10
					// give 1.0 + 0.1 * 2 / 1 = 1.2 at t=12.
					return Utils.normalAbsoluteAngle(
							lastHeading[index]
							+ Utils.normalRelativeAngle(lastHeading[index] - lastHeading[previous])
							* (time - lastTime[index])
							/ (lastTime[index] - lastTime[previous]));
				}
			}

			// Not found? Do next lower index
			index += HISTORY - 1;
			index %= HISTORY;
		}

		// Whoops, no data found for that time. 
		throw new Exception();
	}// getLastHeading()


	/**
	 * Get last estimated velocity at some poing/period in time.
	 */
	public double getLastVelocity(long time) throws Exception{
		// is robot known to be dead?
		if (dead && time >= lastTime[lastIndex]) {
			return lastVelocity[lastIndex];
		}

		// Seach for period in which time is in.
		int index = lastIndex;

		for (int i = 0; i < HISTORY; ++i) {
			// We have found the exact speed!
			if (lastTime[index] == time) {
				return lastVelocity[index];
			} else if (lastTime[index] < time) { // found the right period?
				if (i > 0) {
					// Return average velocity of the period in which time is
					// if possible
					return (lastVelocity[index]
							+ lastVelocity[(index + 1) % HISTORY])
							/ 2;
				} else { // We don't have data newer than time. So assume it
						 // continues with the same acceration rate
					int previous = (index + HISTORY - 1) % HISTORY;

					// Extrapolates the last acceleration. Example: 6 at t=9 and 8 at t=10 give 8 +
					// 2 * 1 / 1 = 10 at t=11.
					return lastVelocity[index]
							+ (lastVelocity[index] - lastVelocity[previous])
							* (time - lastTime[index])
							/ (lastTime[index] - lastTime[previous]);
				}
			}

			// Not found? Do next lower index
			index += HISTORY - 1;
			index %= HISTORY;
		}

		// Whoops, no data found for that time. 
		throw new Exception();
	}// getLastVelocity()


	/**
	 * Record a miss of an opponents bullet at me
	 * @param bullet The BulletTracker that describes the Bullet
	 */
	public void bulletMissedMe(BulletTracking bullet) {
		if (opponentAiming != null) {
			opponentAiming.miss(bullet);
		}
		incomingSK.miss(bullet);
	}// bulletMissedMe()

	/**
	 * Record a hit of an opponents bullet at me
	 * @param bullet The BulletTracker that describes the Bullet
	 */
	public void bulletHitMe(BulletTracking bullet) {
		if (opponentAiming != null) {
			opponentAiming.hit(bullet);
		}
		incomingSK.hit(bullet);
	}// bulletHitMe()

	/**
	 * Mark the opponent as dead and log the aiming and scoring statistics.
	 */
	public void death()
	{
		dead = true;

		Log.log(1, "Opponent "+this+" died");

		Log.log(1, "Opponents aming:");
		if (opponentAiming != null) {
			opponentAiming.dumpStats();
		}

		Log.log(1, "Our aming at opponent:");
		selfAiming.dumpStats();

		Log.log(1, "Incoming scoring:");
		Log.log(1, incomingSK.toString());

		Log.log(1, "Outgoing scoring:");
		Log.log(1, outgoingSK.toString());
	}// death()

	/**
	 * 
	 * @return double
	 */
	public double getMaxVelocity() {
		if (lastEnergy == 0) /* disabled robot can't move */{
			return 0.01;
		} else {
			return Rules.MAX_VELOCITY;
		}
	}// getMaxVelocity()

	/**
	 * 
	 * @return Aiming
	 */
	public Aiming getSelfAiming() {
		return selfAiming;
	}// getSelfAiming()

	/**
	 * 
	 * @return Aiming
	 */
	public Aiming getOpponentAiming() {
		return opponentAiming;
	}// getOpponentAiming()

	/**
	 * Get the time of the last scan.
	 */
	public long getLastTime() {
		return lastTime[lastIndex];
	}// getLastTime()

	/**
	 * Get the opponent's last position
	 */
	public Position getLastPosition() {
		return lastPosition[lastIndex];
	}// getLastPosition()

	/**
	 * 
	 * @return double
	 */
	public double getLastEnergy() {
		return lastEnergy;
	}// getLastEnergy()

	/**
	 * 
	 * @return double
	 */
	public double getLastHeading() {
		return lastHeading[lastIndex];
	}// getLastHeading()

	/**
	 * 
	 * @return double
	 */
	public double getLastVelocity() {
		return lastVelocity[lastIndex];
	}// getLastVelocity()

	/**
	 * Return name of opponent.
	 */
	@Override
	public String toString() {
		return name;
	}// toString()

	/**
	 * Hit by a bullet that might or might not have been fired by me.
	 */
	public void bulletPossibleHitMe(BulletTracking bullet) {
		if (opponentAiming != null) {
			opponentAiming.possibleHit(bullet);
		}
	}// bulletPossibleHitMe()

	/**
	 * 
	 * @return int
	 */
	public int getLastDirection() {
		return lastDirection;
	}

	/**
	 * getVelocityDelta Method.
	 * @return double
	 */
	public double getVelocityDelta() {
		long t = getLastTime();

		try {
			// Returns 0 if the turn before the last scan is outside the history.
			return (getLastVelocity(t) - getLastVelocity(t - 1));
		} catch (Exception e) {
			return 0;
		}
	}// getVelocityDelta()

	/**
	 * getLastSpeedChange Method.
	 * @param t long
	 * @return long
	 */
	public long getLastSpeedChange(long t) {
		long t2 = t;

		try {
			double vel = getLastVelocity(t2);

			for (int i = 0; i < HISTORY; ++i) {
				--t2;

				// Steps back one turn at a time; between scans the velocities are averages, so
				// unscanned turns are compared too.
				if (vel != getLastVelocity(t2)) {
					return t - t2;
				}
			}
		} catch (Exception e) {
			// 10000 stands for no known speed change, both on lookup failure and when none is
			// found in 40 turns.
			return 10000;
		}

		// No speed change found in the history
		return 10000;
	}// getLastSpeedChange()

	/**
	 * getLastEnergyDrop Method.
	 * @param t long
	 * @return long
	 */
	public long getLastEnergyDrop(long t) {
		if (lastEnergyDropTime[lastEnergyIndex] == 0) {
			// A drop time of 0 means no drop has been recorded yet.
			return Long.MAX_VALUE;
		}

		return t - lastEnergyDropTime[lastEnergyIndex];
	}// getLastEnergyDrop()
	
	/**
	 * 
	 * @return boolean
	 */
	public boolean isMovementBasedOnFiring() {
		// With fewer than 5 observed bullets the opponent is assumed to react to firing.
		if (bulletReaction.bulletsIgnored + bulletReaction.bulletsReactedTo < 5) {
			return true;
		} else {
			double ratio = (double)bulletReaction.bulletsReactedTo / (bulletReaction.bulletsIgnored + bulletReaction.bulletsReactedTo);
			
			// Example: 2 reactions out of 8 bullets give 0.25, which counts as reacting.
			return ratio > 0.2;
		}
	}// isMovementBasedOnFiring()
	
	public boolean isDead() {
		return dead;
	}// isDead()
	
}// Opponent
