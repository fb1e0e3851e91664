/*
 * Runs a ModularRobot without Robocode: getters return its fields, set commands store their
 * arguments in fields the tests read, and scan() turns absolute coordinates into the bearing and
 * distance a ScannedRobotEvent carries. The constructor wires Tracking to CircleMoving and runs
 * tick() up to time 100, so our own history is full of standing-still turns. Tests then call
 * tick() and scanned() in turn to play out battle turns.
 */
package pa3k;

import robocode.Bullet;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * A robot outside Robocode: answers the getters that the modules call on an 800x600 field and
 * records the commands they give.
 */
class TestRobot extends ModularRobot {
	/**
	 * Starting HISTORY ticks before 100 lets the constructor's loop fill our own history by time
	 * 100.
	 */
	long time = 100 - Opponent.HISTORY;
	/**
	 * We start at rest at the field's centre, (400,300), facing north with full energy.
	 */
	double x = 400, y = 300, heading, velocity, energy = 100, gunHeat, gunHeading, radarHeading;
	double ahead, turnRight, turnGunRight, turnRadarRight, firedPower;
	int bulletId;
	SelfTracking self = new SelfTracking(this);
	CircleMoving moving;

	/**
	 * Tracking and the movement joined as the robot's run() joins them, at time 100 with our
	 * history standing still until then.
	 */
	TestRobot() {
		// Registers the 800x600 field before any module builds positions against it.
		Position.setBattleField(this);
		tracking = new Tracking(this, self, this);
		moving = new CircleMoving(this, tracking);
		// Tracking and CircleMoving refer to each other, so the link is made once both exist.
		tracking.setMoving(moving);
		// Records the starting tick, because tick() records only after it advances the clock.
		self.turn();
		while (time < 100)
			tick();
	}

	/**
	 * The next tick: our own history records it first, as in the robot's loop.
	 */
	void tick() {
		// The clock advances before self.turn, so our history entry carries the new time.
		time++;
		self.turn();
	}

	/**
	 * Hands Tracking the scan of name at (ex, ey), facing north, and answers that opponent.
	 */
	Opponent scanned(String name, double ex, double ey, double energy, double velocity) {
		// Heading 0 means the scanned robot faces north.
		onScannedRobot(scan(name, ex, ey, energy, 0, velocity));
		return tracking.getByName(name);
	}

	/**
	 * A scan of the robot name standing at (ex, ey), at this robot's time.
	 */
	ScannedRobotEvent scan(String name, double ex, double ey, double energy, double heading, double velocity) {
		Position me = new Position(x, y);
		Position them = new Position(ex, ey);
		// The bearing is taken relative to our heading and normalised. From (400,300) facing
		// north, a robot at (400,500) gets bearing 0 and distance 200.
		ScannedRobotEvent e = new ScannedRobotEvent(name, energy, Utils.normalRelativeAngle(me.getDirectionTo(them) - this.heading),
				me.distance(them), heading, velocity, false);
		// The event carries the robot's current time, which Tracking uses to stamp its history.
		e.setTime(time);
		return e;
	}

	public long getTime() { return time; }
	public double getX() { return x; }
	public double getY() { return y; }
	public double getHeadingRadians() { return heading; }
	public double getVelocity() { return velocity; }
	public double getEnergy() { return energy; }
	public double getGunHeat() { return gunHeat; }
	public double getGunHeadingRadians() { return gunHeading; }
	public double getRadarHeadingRadians() { return radarHeading; }
	public double getBattleFieldWidth() { return 800; }
	public double getBattleFieldHeight() { return 600; }
	public String getName() { return "pa3k.TestRobot"; }

	public void setAhead(double distance) { ahead = distance; }
	public void setTurnRightRadians(double angle) { turnRight = angle; }
	public void setTurnGunRightRadians(double angle) { turnGunRight = angle; }
	public void setTurnRadarRightRadians(double angle) { turnRadarRight = angle; }
	/**
	 * A left turn is stored as a negative right turn, so tests read a single field.
	 */
	public void setTurnRadarLeftRadians(double angle) { turnRadarRight = -angle; }

	public Bullet setFireBullet(double power) {
		firedPower = power;
		// Bullet ids count up from 1 for each TestRobot, and each bullet starts at our position
		// along the gun heading.
		return new Bullet(gunHeading, x, y, power, getName(), null, true, ++bulletId);
	}
}
