/*
 * Rams the opponent that last hit this robot, when no tracked bullet is incoming and this robot
 * has more than 0.71 energy. It rams at any range when that opponent has at most 0.1 energy, or
 * within 100 when it has at most 0.6. Each turn it steers toward the opponent's last position and
 * drives 30 forward or backward, whichever faces it.
 */
package pa3k;

import robocode.AdvancedRobot;
import robocode.util.Utils;

public class RamMoving extends RobotModule {
	protected Tracking tracking;

	public RamMoving(AdvancedRobot robot, Tracking tracking) {
		super(robot);
		this.tracking = tracking;
	}

	@Override
	public void init() {
	}
	
	@Override
	public void turn() {
		Opponent hit = tracking.getLastHitBy();
		Position ramDirection = null;
		
		if (hit == null || hit.isDead()) {
			return;
		}
		
		if (tracking.getClosestBullet() == null && robot.getEnergy() > 0.71) {
			// no bullet - we can take hit
			if (hit.getLastEnergy() <= 0.1) {
				// OK, ram now
				Log.log(3, "Fatality!!!");
				ramDirection = hit.getLastPosition();
			} else if (hit.getLastEnergy() <= 0.6 &&
					new Position(robot).distance(hit.getLastPosition()) < 100) {
				Log.log(3, "Ram!!!");
				ramDirection = hit.getLastPosition();
			}
		}
		
		if (ramDirection != null) {
			Position futurePosition = new Position(robot);
			// Predicts where the robot will be once braked: e.g. velocity 8 gives 4 ticks at 4 per
			// tick, 16 units ahead.
			futurePosition.modify((long) Math.abs(robot.getVelocity() / 2),
								  robot.getVelocity() / 2, robot.getHeadingRadians());
			int vDirection = 1;
			double headingChange = AngleUtils.difference(robot.getHeadingRadians(),
					futurePosition.getDirectionTo(ramDirection));
			
			// A target more than 90° off is closer to the rear, so the robot reverses and the
			// angle is taken from its back.
			if (Math.abs(headingChange) > Math.PI / 2) {
				// target is behind, drive backwards
				vDirection *= -1;
				headingChange = Utils.normalRelativeAngle(headingChange + Math.PI);	
			}
			robot.setAhead(30 * vDirection);
			// headingChange is our heading less the target's direction: turn back by it
			robot.setTurnRightRadians(-headingChange);
		}
	}

}
