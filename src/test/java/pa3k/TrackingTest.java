/*
 * Checks Tracking's radar, its tracking of enemy bullets and its bookkeeping of our own bullets,
 * driving TestRobot with scans, ticks and Robocode events. An enemy shot is made by a 2-point
 * energy drop between two scans. Our own shot is made by asking the opponent's self aiming for an
 * angle and registering the bullet with Tracking. The assertions read the Aiming hit, miss and
 * possibleHits lists and the ScoreKeeper points to see what each outcome records.
 */
package pa3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.RobotDeathEvent;

public class TrackingTest {
	TestRobot robot = new TestRobot();

	@Test
	public void radarSweepsKeepsTheOpponentOfInterestAndLetsGo() {
		// With nothing scanned, the radar sweeps π/2 to the right.
		robot.tracking.turn();
		assertEquals(Math.PI / 2, robot.turnRadarRight, 0);

		// The opponent is due west of us, so from a north-facing radar the turn is −π/2.
		Opponent o = robot.scanned("radar", 200, 300, 100, 0);
		robot.tracking.setOpponentOfInterest(o);
		robot.tracking.turn();
		assertEquals(-Math.PI / 2, robot.turnRadarRight, 0);

		// Four ticks without a scan make the radar go back to sweeping.
		robot.time += 4;
		robot.tracking.turn();
		assertEquals(Math.PI / 2, robot.turnRadarRight, 0);

		robot.scanned("radar", 200, 300, 100, 0);
		robot.tracking.setOpponentOfInterest(o);
		// After the robot's death the opponent of interest no longer holds the radar.
		robot.onRobotDeath(new RobotDeathEvent("radar"));
		robot.tracking.turn();
		assertEquals(Math.PI / 2, robot.turnRadarRight, 0);
	}

	/**
	 * name, 200 px north of us, fires a bullet of power 2 at time 100.
	 */
	BulletTracking enemyShot(String name) {
		// The energy falls from 100 to 98 over one tick, which reads as a power-2 shot from 200 px
		// north.
		robot.scanned(name, 400, 500, 100, 0);
		robot.tick();
		robot.scanned(name, 400, 500, 98, 0);
		return robot.tracking.getTrackedBullets().getLast();
	}

	@Test
	public void enemyBulletHittingUsTrainsItsAimingAndTurnsTheCircling() {
		Aiming aiming = enemyShot("hitter").getOwner().getOpponentAiming();
		// A power-2 bullet moves 20 − 3·2 = 14 px per tick, so 13 ticks carry it most of the 200
		// px to us.
		robot.time = 113;
		HitByBulletEvent e = new HitByBulletEvent(0, new Bullet(Math.PI, 400, 310, 2, "hitter", robot.getName(), false, 1));
		e.setTime(113);
		robot.onHitByBullet(e);

		// The hit removes the tracked bullet, adds a hit to that opponent's aiming, gives its
		// incomingSK a point, and flips CircleMoving's direction to −1.
		assertTrue(robot.tracking.getTrackedBullets().isEmpty());
		assertEquals(1, aiming.hits.size());
		assertEquals(1, robot.tracking.getByName("hitter").incomingSK.getPoints());
		assertEquals(-1, robot.moving.direction);
	}

	@Test
	public void closestBulletIsTheOneThatArrivesFirst() {
		// "far" is 280 px away and "near" is 100 px away. Both fire power 2, and near fires one
		// tick later but arrives first.
		robot.scanned("far", 400, 580, 100, 0);
		robot.tick();
		robot.scanned("far", 400, 580, 98, 0);
		robot.scanned("near", 400, 400, 100, 0);
		robot.tick();
		robot.scanned("near", 400, 400, 98, 0);
		assertEquals(2, robot.tracking.getTrackedBullets().size());
		assertEquals("near", robot.tracking.getClosestBullet().getOwner().toString());
	}

	@Test
	public void enemyBulletPassedOrShotDownIsRetired() {
		Aiming aiming = enemyShot("misser").getOwner().getOpponentAiming();
		// By time 116 the bullet has covered more than its 200 px at 14 px per tick, so it is
		// retired as a miss and also kept as a possible hit.
		while (robot.time < 116) {
			robot.tick();
			robot.tracking.turn();
		}
		assertTrue(robot.tracking.getTrackedBullets().isEmpty());
		assertEquals(1, aiming.misses.size());
		assertEquals(1, aiming.possibleHits.size());

		enemyShot("shooter");
		// Our bullet with id 9 meets the bullet that "shooter" fired, and the tracked enemy bullet
		// is dropped.
		BulletHitBulletEvent e = new BulletHitBulletEvent(new Bullet(0, 400, 400, 1, robot.getName(), null, false, 9),
				new Bullet(Math.PI, 400, 400, 2, "shooter", null, false, 1));
		e.setTime(robot.time + 5);
		robot.onBulletHitBullet(e);
		assertTrue(robot.tracking.getTrackedBullets().isEmpty());
	}

	/**
	 * Our bullet of power 3 with id, aimed at o by its aiming and fired now.
	 */
	BulletTracking fired(Opponent o, int id) {
		// Asks for a power-3 aiming angle from our position now, fixes the bullet at that angle,
		// and hands it to Tracking for o.
		BulletTracking b = o.getSelfAiming().getBestAimingAngle(new Position(robot), o, robot.tracking, 3, robot.time);
		b.setValues(new Bullet(b.getFiringAngle(), robot.x, robot.y, 3, robot.getName(), null, true, id), robot.time);
		robot.tracking.bulletFired(b, o);
		return b;
	}

	@Test
	public void ourBulletHitIsCreditedToThatBullet() {
		Opponent o = robot.scanned("target", 400, 500, 100, 0);
		BulletTracking first = fired(o, 1);
		BulletTracking second = fired(o, 2);
		// The event's bullet has id 1, so only first is removed and credited as a hit.
		robot.onBulletHit(new BulletHitEvent("target", 84, new Bullet(0, 400, 480, 3, robot.getName(), "target", false, 1)));

		assertEquals(Arrays.asList(second), new ArrayList<BulletTracking>(robot.tracking.getOwnBullets()));
		assertEquals(Arrays.asList(first), o.getSelfAiming().hits);
		assertEquals(1, o.outgoingSK.getPoints());

		// Id 7 matches no tracked bullet, so the list keeps its one bullet.
		robot.onBulletHit(new BulletHitEvent("target", 68, new Bullet(0, 400, 480, 3, robot.getName(), "target", false, 7)));
		assertEquals(1, robot.tracking.getOwnBullets().size());
	}

	@Test
	public void ourBulletPassingUnseenIsAMissAndAPossibleHit() {
		Opponent o = robot.scanned("dodger", 400, 500, 100, 0);
		fired(o, 1);
		// A power-3 bullet moves 11 px per tick and passes the 200 px to the target well before
		// 120. Unseen, it counts as a miss and a possible hit.
		while (robot.time < 120) {
			robot.tick();
			robot.tracking.turn();
		}
		assertTrue(robot.tracking.getOwnBullets().isEmpty());
		assertEquals(1, o.getSelfAiming().misses.size());
		assertEquals(1, o.getSelfAiming().possibleHits.size());
		assertEquals(1, o.outgoingSK.getPoints());
	}

	@Test
	public void ourBulletRetiredAfterItsTargetsHistoryIsAMiss() {
		// From (30,30), "far" is about 914 px away and "near" is 50 px away.
		robot.x = 30;
		robot.y = 30;
		Opponent far = robot.scanned("far", 770, 570, 100, 0);
		Opponent near = robot.scanned("near", 30, 80, 100, 0);
		fired(far, 1);
		fired(near, 2);
		// the far bullet keeps the near one waiting past the near opponent's history
		while (robot.time < 200) {
			robot.tick();
			robot.scanned("far", 770, 570, 100, 0);
			robot.scanned("near", 30, 80, 100, 0);
			robot.tracking.turn();
		}
		assertTrue(robot.tracking.getOwnBullets().isEmpty());
		assertEquals(1, near.getSelfAiming().misses.size());
	}

	@Test
	public void speedChangeAfterOurShotCountsAsReaction() {
		// The opponent moves 8 px the tick after our shot and then drops to speed 6, which counts
		// as reacting to our bullet and not ignoring it.
		Opponent o = robot.scanned("reactor", 400, 500, 100, 8);
		fired(o, 1);
		robot.tick();
		robot.scanned("reactor", 400, 508, 100, 8);
		robot.tick();
		robot.scanned("reactor", 400, 514, 100, 6);

		assertEquals(1, o.bulletReaction.bulletsReactedTo);
		assertEquals(0, o.bulletReaction.bulletsIgnored);
	}
}
