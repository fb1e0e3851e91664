/*
 * Interface for building an Opponent from a name and the AdvancedRobot that tracks it.
 */
package pa3k;

import robocode.AdvancedRobot;

public interface OpponentCreator {
	Opponent createOpponent(String name, AdvancedRobot robot);
}
