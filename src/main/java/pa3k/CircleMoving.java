/*
 * Sets a move each tick against whichever opponent last hit us. When an enemy bullet is tracked,
 * it heads for one of that bullet's escape positions. Otherwise it moves sideways around the
 * opponent. Both branches produce a goal angle and a distance, and the shared tail turns these
 * into the shortest turn plus a forward or backward move. The direction field carries the circling
 * sense from tick to tick, and both walls and bulletHitMe flip it.
 */
package pa3k;

import robocode.AdvancedRobot;
import robocode.Rules;
import robocode.util.Utils;

/**
 * Circles the last attacker at its suggested distance and dodges the closest enemy bullet to the
 * side of its escape range that the attacker's aiming favours less.
 */
public class CircleMoving extends RobotModule {
	protected Tracking tracking;

	// distance kept while the opponent suggests none
	protected static final double DEFAULT_DISTANCE = 400;

	// 1 circles clockwise, -1 counter-clockwise
	protected int direction = 1;

	public CircleMoving(AdvancedRobot robot, Tracking tracking) {
		super(robot);
		this.tracking = tracking;
	}

	@Override
	public void init() {
	}

	@Override
	public void turn() {
		Opponent opponent = tracking.getLastHitBy();

		// Until some opponent has hit us, no move order is given, so the previous one stands.
		if (opponent == null) {
			return;
		}

		Position ourPosition = new Position(robot);
		BulletTracking bullet = tracking.getClosestBullet();
		double goAngle;
		double distance;

		if (bullet != null) {
			// bins run from the negative edge to the positive one, the middle angle at index middle
			double[] bins = bullet.getEscapeBins();
			// Integer division truncates. With the middle 0.25 rad past the negative edge and an
			// advance of 0.1 rad, middle is 2, and bin 2 counts toward neither side.
			int middle = (int) (AngleUtils.difference(bullet.getMiddleAngle(), bullet.getNegativeAngle()) / bullet.getAngleAdvance());
			double negativeWeight = 0;
			double positiveWeight = 0;

			for (int i = 0; i < bins.length; i++) {
				if (i < middle)
					negativeWeight += bins[i];
				else if (i > middle)
					positiveWeight += bins[i];
			}

			// Only a strictly lighter negative half picks the negative escape, so equal weights
			// choose the positive side.
			Position escape = negativeWeight < positiveWeight ? bullet.getNegativeEscapePosition() : bullet.getPositiveEscapePosition();
			// an escape position corrected into the corner we stand in leaves us standing: take the other side
			if (ourPosition.distance(escape) < 1)
				escape = escape == bullet.getNegativeEscapePosition() ? bullet.getPositiveEscapePosition() : bullet.getNegativeEscapePosition();
			goAngle = ourPosition.getDirectionTo(escape);
			distance = ourPosition.distance(escape);
		} else {
			double suggestedDistance = opponent.getSuggestedDistance();
			if (Double.isNaN(suggestedDistance))
				suggestedDistance = DEFAULT_DISTANCE;

			// at right angles to the opponent, up to 0.5 rad in or out toward the suggested distance
			double bearing = ourPosition.getDirectionTo(opponent.getLastPosition());
			// This is the relative distance error. At 200 px with 400 suggested it gives -0.5,
			// which tilts the goal 0.5 rad away from the opponent.
			double approach = (ourPosition.distance(opponent.getLastPosition()) - suggestedDistance) / suggestedDistance;
			approach = Math.max(-0.5, Math.min(0.5, approach));

			// turn round when the way at right angles leaves the battlefield; drop the tilt when it would;
			// when both ways at right angles leave it, drive toward the opponent until there is room
			if (!stepStaysIn(ourPosition, bearing + direction * Math.PI / 2))
				direction *= -1;

			goAngle = bearing + direction * (Math.PI / 2 - approach);
			if (!stepStaysIn(ourPosition, goAngle))
				goAngle = bearing + direction * Math.PI / 2;
			if (!stepStaysIn(ourPosition, goAngle))
				goAngle = bearing;
			distance = 100;
		}

		int vDirection = 1;
		double headingChange = AngleUtils.difference(goAngle, robot.getHeadingRadians());

		// Driving backwards keeps the turn within 90°.
		if (Math.abs(headingChange) > Math.PI / 2) {
			vDirection = -1;
			// A turn of 2.5 rad becomes 2.5 + π, normalised to about -0.64 rad, and the robot then
			// drives in reverse.
			headingChange = Utils.normalRelativeAngle(headingChange + Math.PI);
		}
		robot.setAhead(distance * vDirection);
		robot.setTurnRightRadians(headingChange);
	}

	/**
	 * Whether a step of 4 * MAX_VELOCITY from position at angle stays on the battlefield.
	 */
	private boolean stepStaysIn(Position position, double angle) {
		Position nextStep = new Position(position);
		nextStep.modify(1, 4 * Rules.MAX_VELOCITY, angle);
		return nextStep.isInBattlefield();
	}

	/**
	 * Any hit reverses the circling sense, so the next sideways goal, used when no bullet is
	 * tracked, points the other way.
	 */
	public void bulletHitMe(BulletTracking bullet) {
		direction *= -1;
	}
}
