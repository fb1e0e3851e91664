/*
 * Each tick, turns the gun toward the pending bullet's angle. Once firing succeeds, it hands the
 * fired bullet to Tracking together with target and clears it, so a new aim can be queued.
 */
package pa3k;

import robocode.AdvancedRobot;
import robocode.Bullet;

/**
 * Fires what the gun above it aimed: turns to the aimed bullet's angle and fires it once the gun
 * is cool and on that angle.
 */
public abstract class Gun extends RobotModule {
	protected Tracking tracking;

	protected Opponent target;

	protected int waiting;

	// aimed bullet not fired yet
	protected BulletTracking newBullet;

	public Gun(AdvancedRobot robot, Tracking tracking) {
		super(robot);
		this.tracking = tracking;
	}

	@Override
	public void turn() {
		if (newBullet == null)
			return;

		newBullet.adjustForBulletCatchers();
		double gunTurn = AngleUtils.difference(newBullet.getFiringAngle(), robot.getGunHeadingRadians());

		// The shot goes only when the gun is cool and within 0.001 rad of the aim. Otherwise the
		// bullet stays pending and the gun keeps turning toward it.
		if (robot.getGunHeat() == 0 && Math.abs(gunTurn) < 0.001) {
			Bullet bullet = robot.setFireBullet(newBullet.getEnergy());
			if (bullet != null) {
				newBullet.setValues(bullet, robot.getTime());
				tracking.bulletFired(newBullet, target);
				newBullet = null;
			}
		}

		robot.setTurnGunRightRadians(gunTurn);
	}
}
