/*
 * Records the robot's own state each tick in ring buffers of Opponent.HISTORY slots, indexed by
 * time modulo that size. Each slot also stores its tick, so a lookup can tell a current entry from
 * a stale or unwritten one.
 */
package pa3k;

import robocode.AdvancedRobot;

/**
 * Our own recent history: position, velocity and heading, recorded once a tick.
 */
public class SelfTracking extends RobotModule {

	protected Position[] lastPosition = new Position[Opponent.HISTORY];

	protected double[] lastVelocity = new double[Opponent.HISTORY];

	protected double[] lastHeading = new double[Opponent.HISTORY];

	protected long[] lastTime = new long[Opponent.HISTORY];

	public SelfTracking(AdvancedRobot robot) {
		super(robot);
	}

	@Override
	public void init() {
	}

	@Override
	public void turn() {
		long time = robot.getTime();
		int index = (int) (time % Opponent.HISTORY);

		lastPosition[index] = new Position(robot);
		lastVelocity[index] = robot.getVelocity();
		lastHeading[index] = robot.getHeadingRadians();
		lastTime[index] = time;
	}

	/**
	 * Index of the tick ticksAgo before now or, where that tick was skipped, of the nearest tick
	 * held before it.
	 */
	private int getIndex(int ticksAgo) throws Exception {
		long time = robot.getTime() - ticksAgo;

		// The loop walks back from the wanted tick and skips ticks that were not recorded. It
		// never goes below tick 0 or past the oldest tick the buffer can hold. Were HISTORY 20 at
		// time 100, ticksAgo 5 would try ticks 95 down to 81.
		for (long t = time; t >= 0 && t > robot.getTime() - Opponent.HISTORY; --t) {
			int index = (int) (t % Opponent.HISTORY);
			if (lastPosition[index] != null && lastTime[index] == t) {
				return index;
			}
		}

		// This is reached when nothing in that window was recorded, for example early in a round
		// or whenever ticksAgo is at least HISTORY.
		throw new Exception("No own history for tick " + time);
	}

	public Position getLastPosition(int ticksAgo) throws Exception {
		return lastPosition[getIndex(ticksAgo)];
	}

	public double getLastVelocity(int ticksAgo) throws Exception {
		return lastVelocity[getIndex(ticksAgo)];
	}

	public double getLastHeading(int ticksAgo) throws Exception {
		return lastHeading[getIndex(ticksAgo)];
	}
}
