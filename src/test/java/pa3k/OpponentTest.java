/*
 * Checks how Opponent keeps a scanned robot's history: lookups of past, in-between and future
 * positions, the wall limit on those lookups, losing and regaining the robot, reading its energy
 * drops as shots at us, and the bullet power it suggests. Each test feeds scans through
 * TestRobot.scanned, so Tracking creates and updates the Opponent as the robot's own scan handler
 * would. The field is 800x600, we sit at (400,300), and the clock starts at 100.
 */
package pa3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import robocode.HitRobotEvent;

public class OpponentTest {
	TestRobot robot = new TestRobot();

	@Test
	public void historyIsExactAveragedOrExtrapolated() throws Exception {
		// Two scans two ticks apart: y is 400 at time 100 and 416 at time 102.
		robot.scanned("history", 400, 400, 100, 8);
		robot.time += 2;
		Opponent o = robot.scanned("history", 400, 416, 100, 8);

		// Time 101 lies between the scans and gets the midpoint, 408. Time 104 is two ticks past
		// the last scan, so at 8 px per tick northward it is 416 + 16 = 432.
		assertEquals(400, o.getLastPosition(100).y, 1e-6);
		assertEquals(408, o.getLastPosition(101).y, 1e-6);
		assertEquals(432, o.getLastPosition(104).y, 1e-6);
		assertEquals(8, o.getLastVelocity(101), 1e-9);
	}

	@Test
	public void extrapolationStopsAtTheWall() throws Exception {
		// Ten ticks north at 8 px per tick from 560 would reach 640, but the lookup stops at the
		// wall minus 18.0005.
		Opponent o = robot.scanned("wallward", 400, 560, 100, 8);

		assertEquals(600 - 18.0005, o.getLastPosition(110).y, 1e-6);
	}

	@Test(expected = Exception.class)
	public void timeBeforeTheWholeHistoryIsNotAnswered() throws Exception {
		// The scans fill the whole history at times 100 through 99 + HISTORY, so time 99 comes
		// before every entry.
		for (int i = 0; i < Opponent.HISTORY; i++, robot.time++)
			robot.scanned("old", 400, 400, 100, 0);

		robot.tracking.getByName("old").getLastPosition(99);
	}

	@Test
	public void unseenFor14TicksIsDeadUntilScannedAgain() {
		Opponent o = robot.scanned("lost", 400, 400, 100, 0);
		// Priority is the number of ticks since the last scan, so it is 14 at time 114. At 115 it
		// is -1 and the robot counts as dead.
		assertEquals(14, o.getScanPriority(114));
		assertEquals(-1, o.getScanPriority(115));
		assertTrue(o.isDead());

		// A new scan at 120 sets the priority back to 0 and revives the same Opponent object.
		robot.time = 120;
		robot.scanned("lost", 400, 400, 100, 0);
		assertEquals(0, o.getScanPriority(120));
		assertFalse(o.isDead());
	}

	/**
	 * The bullet that Tracking starts tracking when name's energy drops by drop between two scans.
	 */
	BulletTracking shotAfter(String name, double drop, Runnable between) {
		// The first scan is at 100 with 100 energy. The tick moves to 101, then between runs, and
		// then the second scan shows the lowered energy.
		robot.scanned(name, 400, 500, 100, 0);
		robot.tick();
		between.run();
		robot.scanned(name, 400, 500, 100 - drop, 0);
		return robot.tracking.getTrackedBullets().getLast();
	}

	@Test
	public void energyDropIsAnEnemyBulletAimedAtUs() {
		BulletTracking b = shotAfter("gunner", 2, new Runnable() { public void run() {} });

		assertEquals(2.0, b.getEnergy(), 1e-9);
		assertSame(robot.tracking.getByName("gunner"), b.getOwner());
		assertEquals(new Position(400, 500), b.getSource());
		// The bullet's positive and negative escape angles differ, so it covers an arc and not a
		// single line.
		assertTrue(AngleUtils.difference(b.getPositiveAngle(), b.getNegativeAngle()) != 0);
	}

	@Test
	public void damageWeCausedIsNotTakenForTheShot() {
		BulletTracking b = shotAfter("hitAndShot", 16 + 2, new Runnable() {
			public void run() {
				// The 16 damage we caused is booked first, so only 2 of the 18 drop is read as a
				// shot.
				robot.tracking.getByName("hitAndShot").giveSolicitedEnergyLost(16);
			}
		});
		assertEquals(2.0, b.getEnergy(), 1e-9);

		robot = new TestRobot();
		b = shotAfter("collider", 0.6 + 2, new Runnable() {
			public void run() {
				// Ramming cost the opponent 0.6 (100 to 99.4), so of the 2.6 drop only 2 is read
				// as a shot.
				robot.onHitRobot(new HitRobotEvent("collider", 0, 99.4, false));
			}
		});
		assertEquals(2.0, b.getEnergy(), 1e-9);
	}

	@Test
	public void suggestedEnergyFollowsDistanceAndKelly() {
		Opponent o = robot.scanned("kelly", 400, 500, 100, 0);
		// With no shot record, 90 px gets the full 3 and 300 px gets 2.
		assertEquals(3.0, o.getSuggestedEnergy(90, 50), 0);
		assertEquals(2.0, o.getSuggestedEnergy(300, 50), 0);

		// 15 shots of power 1 at 200 px, 5 of them hits: hit chance 1/3, odds 6
		BulletTracking shot = new BulletTracking(1, 100);
		shot.source = new Position(400, 300);
		shot.target = new Position(400, 500);
		for (int i = 0; i < 15; i++) {
			if (i < 5)
				o.outgoingSK.hit(shot);
			else
				o.outgoingSK.miss(shot);
		}
		// With p = 1/3 and odds 6, the Kelly fraction (p·7 − 1)/6 is (7/3 − 1)/6 = 4/9, and 4.9
		// times that is about 2.18.
		assertEquals(4.9 * (7.0 / 3 - 1) / 6, o.getSuggestedEnergy(200, 5), 1e-9);

		// Thirty more misses leave 5 hits in 45 shots. The Kelly fraction turns negative, and the
		// answer falls to 0.1.
		for (int i = 0; i < 30; i++)
			o.outgoingSK.miss(shot);
		assertEquals(0.1, o.getSuggestedEnergy(200, 50), 0);
	}
}
