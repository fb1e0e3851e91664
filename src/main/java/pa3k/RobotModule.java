package pa3k;

import java.awt.Graphics2D;

import robocode.AdvancedRobot;

/**
 * A part of the robot that takes its turn once a tick.
 */
public abstract class RobotModule {
	protected AdvancedRobot robot;

	public RobotModule(AdvancedRobot robot) {
		this.robot = robot;
	}

	public abstract void init();

	public abstract void turn();

	public void onPaint(Graphics2D g) {
	}
}
