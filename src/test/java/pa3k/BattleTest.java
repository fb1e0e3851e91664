/*
 * Runs three-round battles of each pa3k robot against SittingDuck. It checks that the robot took
 * every first place, dealt bullet damage and printed its statistics.
 */
package pa3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import robocode.BattleResults;

/**
 * Real battles in Robocode against a sample robot.
 */
public class BattleTest {

	/**
	 * robot wins every round against SittingDuck by bullet damage and logs its statistics.
	 */
	static String winsAgainstSittingDuck(String robot) {
		Battle battle = Battle.run(robot + "*,sample.SittingDuck", 3);
		BattleResults result = battle.result(robot);
		assertEquals(3, result.getFirsts());
		assertTrue(result.getBulletDamage() > 0);
		// Passing the output as the failure message means a failed check shows what the robot
		// printed.
		assertTrue(battle.output.toString(), battle.output.indexOf("Opponent sample.SittingDuck died") >= 0);
		return battle.output.toString();
	}

	@Test
	public void modularRobotLogsItsRankingBands() {
		String output = winsAgainstSittingDuck("pa3k.ModularRobot");
		assertTrue(output, output.contains("Ranking 75%: "));
	}

	@Test
	public void gaussRobotLogsItsGaussCorrection() {
		String output = winsAgainstSittingDuck("pa3k.GaussRobot");
		assertTrue(output, output.contains("Gauss correction: "));
	}
}
