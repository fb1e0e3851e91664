/*
 * Runs the main loop. It first sets the battlefield and independent gun and radar turning. It then
 * builds the modules around one shared Tracking. Each tick it calls every module's turn in array
 * order, executes, and drops Log's shapes. Robocode events pass straight to Tracking, and painting
 * goes to every module and then to Log. Subclasses override createOpponent, the OpponentCreator
 * hook, to choose the aimings an opponent gets.
 */
package pa3k;

import java.awt.Graphics2D;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;

/**
 * The robot: builds the modules, lets each take its turn every tick and hands Robocode's events
 * to Tracking.
 */
public class ModularRobot extends AdvancedRobot implements OpponentCreator {

	protected Tracking tracking;

	// in the order they take their turns
	protected RobotModule[] modules;

	@Override
	public void run() {
		Position.setBattleField(this);
		// With both adjustments set, turning the body leaves the gun's heading alone and turning
		// the gun leaves the radar's alone. Each module's turn orders therefore act independently.
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);

		SelfTracking selfTracking = new SelfTracking(this);
		tracking = new Tracking(this, selfTracking, this);
		CircleMoving moving = new CircleMoving(this, tracking);
		tracking.setMoving(moving);

		// The array order sets the turn order. SelfTracking records this tick before the others
		// act. RamMoving turns after CircleMoving, so whenever RamMoving gives a move order, its
		// order is the last one set this tick.
		modules = new RobotModule[] { selfTracking, tracking, new BestAngleGun(this, tracking), moving,
				new RamMoving(this, tracking) };

		for (RobotModule module : modules)
			module.init();

		while (true) {
			for (RobotModule module : modules)
				module.turn();
			// onPaint has drawn this tick's shapes during execute(), if painting is on
			execute();
			Log.clear();
		}
	}

	/**
	 * Our aiming at the opponent, and the model of the opponent's aiming at us.
	 */
	public Opponent createOpponent(String name, AdvancedRobot robot) {
		return new Opponent(name, robot, new TronAimingSquare(robot, name, false), new TronAiming(robot, name, true));
	}

	@Override
	public void onScannedRobot(ScannedRobotEvent e) {
		tracking.opponentScanned(e);
	}

	@Override
	public void onHitByBullet(HitByBulletEvent e) {
		tracking.hitByBullet(e);
	}

	@Override
	public void onBulletHit(BulletHitEvent e) {
		tracking.bulletHit(e);
	}

	@Override
	public void onBulletHitBullet(BulletHitBulletEvent e) {
		tracking.bulletHitBullet(e);
	}

	@Override
	public void onBulletMissed(BulletMissedEvent e) {
		tracking.bulletMissed(e);
	}

	@Override
	public void onRobotDeath(RobotDeathEvent e) {
		tracking.robotDeath(e);
	}

	@Override
	public void onHitRobot(HitRobotEvent e) {
		tracking.onHitRobot(e);
	}

	@Override
	public void onDeath(DeathEvent e) {
		tracking.death(e);
	}

	@Override
	public void onPaint(Graphics2D g) {
		for (RobotModule module : modules)
			module.onPaint(g);
		Log.onPaint(g);
	}
}
