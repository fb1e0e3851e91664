/*
 * Same robot as ModularRobot, except that our aiming at each opponent is TronAimingGaussCorrection
 * instead of TronAimingSquare.
 */
package pa3k;

import robocode.AdvancedRobot;

/**
 * ModularRobot aiming by bins with a Gauss correction.
 */
public class GaussRobot extends ModularRobot {

	@Override
	public Opponent createOpponent(String name, AdvancedRobot robot) {
		return new Opponent(name, robot, new TronAimingGaussCorrection(robot, name, false), new TronAiming(robot, name, true));
	}
}
