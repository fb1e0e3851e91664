/*
 * Runs CircleMoving, RamMoving and BestAngleGun on a TestRobot and checks the commands they leave.
 * travel turns heading, turn and drive sign into the angle actually driven, so forward and reverse
 * solutions compare alike.
 */
package pa3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import robocode.util.Utils;

public class MovingTest {
	TestRobot robot = new TestRobot();

	/**
	 * The direction the robot drives in on its commands.
	 */
	double travel() {
		// Driving backwards adds π. Heading 0 with a right turn of π/2 and a negative ahead
		// travels at 3π/2.
		return Utils.normalAbsoluteAngle(robot.heading + robot.turnRight + (robot.ahead < 0 ? Math.PI : 0));
	}

	@Test
	public void circlesAtRightAnglesSteeringToTheDistanceAndTurnsRoundAtWalls() {
		robot.heading = 0.3;
		robot.scanned("circled", 400, 500, 100, 0);
		robot.moving.turn();
		// 200 px away, 400 by default: 0.5 rad outward
		assertEquals(Math.PI / 2 + 0.5, travel(), 1e-9);

		robot.x = 770;
		robot.scanned("circled", 770, 500, 100, 0);
		robot.moving.turn();
		// A step east from x 770 would leave the battlefield, so direction flips to -1. The goal
		// becomes -(π/2 + 0.5), which normalises to 3π/2 - 0.5.
		assertEquals(3 * Math.PI / 2 - 0.5, travel(), 1e-9);
	}

	@Test
	public void keepsCirclingOutOfACornerAlongTheWall() {
		robot.x = 18;
		robot.y = 24.8;
		Opponent o = robot.scanned("cornering", 200, 18, 100, 0);
		// both tilted ways leave the battlefield: the way north at right angles stays, tick after tick
		double along = Utils.normalAbsoluteAngle(new Position(robot).getDirectionTo(o.getLastPosition()) - Math.PI / 2);
		for (int i = 0; i < 2; i++) {
			robot.moving.turn();
			assertEquals(along, travel(), 1e-9);
		}
	}

	@Test
	public void leavesACornerTowardTheOpponentAcrossTheDiagonal() {
		robot.x = 18;
		robot.y = 18;
		Opponent o = robot.scanned("diagonal", 782, 582, 100, 0);
		// both ways at right angles leave the battlefield
		double toward = new Position(robot).getDirectionTo(o.getLastPosition());
		for (int i = 0; i < 2; i++) {
			robot.moving.turn();
			assertEquals(toward, travel(), 1e-9);
		}
	}

	/**
	 * The enemy bullet fired from (ex, ey) at the robot standing at (x, y), after three hits of
	 * its shooter at ratio.
	 */
	BulletTracking shotAfterHitsAt(double x, double y, double ex, double ey, double ratio) {
		robot = new TestRobot();
		robot.x = x;
		robot.y = y;
		robot.tick();
		robot.scanned("aimer", ex, ey, 100, 0);
		robot.tick();
		robot.scanned("aimer", ex, ey, 98, 0);
		BulletTracking b = robot.tracking.getTrackedBullets().getLast();
		for (int i = 0; i < 3; i++)
			b.getOwner().bulletHitMe(AimingTest.firedAt(b, ratio));
		return b;
	}

	/**
	 * Heads for an escape position of the enemy bullet after three hits of the shooter at ratio.
	 */
	void dodgeAfterHitsAt(double ratio, boolean toPositive) {
		BulletTracking b = shotAfterHitsAt(400, 300, 400, 500, ratio);
		robot.moving.turn();
		Position escape = toPositive ? b.getPositiveEscapePosition() : b.getNegativeEscapePosition();
		assertEquals(new Position(robot).getDirectionTo(escape), travel(), 1e-9);
	}

	@Test
	public void dodgesToTheSideTheShooterAimsLessAt() {
		// Hits near 0.9 weigh the positive half, so the dodge takes the negative escape. Hits near
		// 0.1 mirror this.
		dodgeAfterHitsAt(0.9, false);
		dodgeAfterHitsAt(0.1, true);
	}

	@Test
	public void dodgesOutOfTheCornerItsEscapeLedItTo() {
		// the negative escape position, aimed at less, is the corner (782, 18)
		BulletTracking b = shotAfterHitsAt(740, 60, 760, 500, 0.9);
		// Standing within 1 px of the negative escape position makes CircleMoving switch to the
		// positive one.
		robot.x = 782;
		robot.y = 18;
		robot.moving.turn();
		assertEquals(new Position(robot).getDirectionTo(b.getPositiveEscapePosition()), travel(), 1e-9);
	}

	@Test
	public void ramsTheNearlyDeadAttackerHeadOnOrBackwards() {
		RamMoving ram = new RamMoving(robot, robot.tracking);
		robot.scanned("victim", 500, 400, 0.05, 0);
		ram.turn();
		// Seen from (400, 300), the target at (500, 400) lies π/4 to the right of heading 0.
		assertEquals(30, robot.ahead, 0);
		assertEquals(Math.PI / 4, robot.turnRight, 1e-9);

		robot.heading = Math.PI;
		ram.turn();
		// At heading π the target is 3π/4 to the left. Reversing needs only π/4 to the right and a
		// negative move.
		assertEquals(-30, robot.ahead, 0);
		assertEquals(Math.PI / 4, robot.turnRight, 1e-9);

		robot.ahead = 0;
		robot.scanned("victim", 500, 400, 50, 0);
		ram.turn();
		// At energy 50 no ram order is given, so ahead keeps the 0 set above.
		assertEquals(0, robot.ahead, 0);
	}

	@Test
	public void gunTurnsToTheAimAndFiresWhenCoolAndOnIt() {
		Opponent o = robot.scanned("aimed", 500, 450, 100, 0);
		BestAngleGun gun = new BestAngleGun(robot, robot.tracking);
		gun.init();
		gun.turn();
		assertEquals(0, robot.firedPower, 0);
		assertTrue(robot.turnGunRight > 0.5);

		// Applying the ordered turn by hand and advancing a tick puts the gun on the aim, so this
		// turn is expected to fire.
		robot.gunHeading += robot.turnGunRight;
		robot.tick();
		robot.scanned("aimed", 500, 450, 100, 0);
		gun.turn();
		assertTrue(robot.firedPower > 0);
		assertEquals(1, robot.tracking.getOwnBullets().size());
		assertSame(o, robot.tracking.getOwnBullets().getFirst().getTargetOpponent());
	}

	@Test
	public void gunTargetsTheGreatestThreatOfTheOpponentsSeen() {
		// the first one scanned stands in as our last attacker: the greater threat
		Opponent attacker = robot.scanned("threat", 500, 450, 100, 0);
		robot.scanned("bystander", 300, 450, 100, 0);
		BestAngleGun gun = new BestAngleGun(robot, robot.tracking);
		gun.turn();
		assertSame(attacker, gun.target);
	}
}
