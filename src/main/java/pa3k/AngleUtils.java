/*
 * Wraps Robocode's normalisation to give signed angle differences in radians.
 */
package pa3k;

import robocode.util.Utils;

public class AngleUtils {

	/**
	 * Signed smallest turn from angle b to angle a, in -π..π.
	 */
	public static double difference(double a, double b) {
		return Utils.normalRelativeAngle(a - b);
	}
}
