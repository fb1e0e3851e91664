/*
 * Runs a Robocode battle for tests. run builds an 800 x 600 battle from a comma-separated robot
 * list, waits for it, and closes the engine. As a listener, the class gathers the console output
 * of pa3k robots every turn, and the indexed results at the end. result searches those results by
 * name prefix.
 */
package pa3k;

import java.io.File;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * Runs a battle in the Robocode home that the build prepares, and keeps the pa3k robots' console
 * output and the results.
 */
class Battle extends BattleAdaptor {
	final StringBuilder output = new StringBuilder();
	BattleResults[] results;

	static Battle run(String robots, int rounds) {
		Battle battle = new Battle();
		// The robocode.home system property overrides the default directory.
		RobocodeEngine engine = new RobocodeEngine(new File(System.getProperty("robocode.home", "target/robocode")));
		engine.addBattleListener(battle);
		engine.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(800, 600),
				engine.getLocalRepository(robots)), true);
		engine.close();
		return battle;
	}

	@Override
	public void onTurnEnded(TurnEndedEvent event) {
		for (IRobotSnapshot robot : event.getTurnSnapshot().getRobots())
			if (robot.getName().startsWith("pa3k."))
				output.append(robot.getOutputStreamSnapshot());
	}

	@Override
	public void onBattleCompleted(BattleCompletedEvent event) {
		results = event.getIndexedResults();
	}

	/**
	 * The results of the robot whose name starts with prefix.
	 */
	BattleResults result(String prefix) {
		for (BattleResults r : results)
			if (r.getTeamLeaderName().startsWith(prefix))
				return r;
		return null;
	}
}
