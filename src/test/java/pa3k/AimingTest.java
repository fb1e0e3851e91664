/*
 * Checks the aimings on a TestRobot. Each test scans a target, feeds an aiming hits fired at
 * chosen aiming ratios, and asserts where the next aim lands. Ranking bins are kept per name in
 * TronAimingSquareDataStorage, and several tests write to them directly. Each test therefore uses
 * its own enemy name.
 */
package pa3k;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class AimingTest {
	TestRobot robot = new TestRobot();

	/**
	 * name standing 250 px north of us.
	 */
	Opponent target(String name) {
		return robot.scanned(name, 400, 550, 100, 0);
	}

	BulletTracking aim(Aiming aiming, Opponent o) {
		return aiming.getBestAimingAngle(new Position(robot), o, robot.tracking, 2, robot.time);
	}

	/**
	 * A copy of config fired at the given aiming ratio of the positive half.
	 */
	static BulletTracking firedAt(BulletTracking config, double ratio) {
		BulletTracking b = config.clone();
		// Ratio 0.5 maps to the middle angle and 1 to the positive edge, so 0.75 lands halfway
		// between them.
		b.setFiringAngle(config.getMiddleAngle() + (ratio - 0.5) * 2 * AngleUtils.difference(config.getPositiveAngle(), config.getMiddleAngle()));
		return b;
	}

	@Test
	public void binsAimWhereThePastHitsWere() {
		Opponent o = target("bins");
		TronAiming aiming = new TronAiming(robot, "bins", false);
		BulletTracking config = aim(aiming, o);
		for (int i = 0; i < 3; i++)
			aiming.hit(firedAt(config, 0.75));

		// Three hits at 0.75 must be enough for the next aim to land within 0.1 of that ratio.
		assertEquals(0.75, aim(aiming, o).getAimingRatio(), 0.1);

		double[] bins = aiming.getEscapeBins(config);
		int middle = (int) (AngleUtils.difference(config.getMiddleAngle(), config.getNegativeAngle()) / config.getAngleAdvance());
		int max = 0;
		for (int i = 0; i < bins.length; i++)
			if (bins[i] > bins[max])
				max = i;
		// The strongest bin must lie strictly above the middle, on the positive side where the
		// hits were.
		assertTrue(max > middle);
	}

	@Test
	public void bandsAimAtTheStrongestBinAndRankItsHits() {
		Opponent o = target("bands");
		TronAimingSquare aiming = new TronAimingSquare(robot, "bands", false);
		BulletTracking first = aim(aiming, o);
		// With no hits recorded yet, the first aim is exactly the middle angle.
		assertEquals(0, AngleUtils.difference(first.getFiringAngle(), first.getMiddleAngle()), 1e-9);
		for (int i = 0; i < 15; i++)
			aiming.hit(firedAt(first, 0.75));

		BulletTracking aimed = aim(aiming, o);
		assertEquals(0.75, aimed.getAimingRatio(), 0.1);
		aiming.hit(aimed);
		// Of all sixteen hits, only the aimed one is counted, and it falls in the last of the four
		// ranking slots.
		assertArrayEquals(new int[] { 0, 0, 0, 1 }, TronAimingSquareDataStorage.getRankingBins("bands"));
	}

	@Test
	public void bandWithTheBestShareOfRankedHitsIsChosen() {
		Opponent o = target("ratio");
		TronAimingSquare aiming = new TronAimingSquare(robot, "ratio", false);
		BulletTracking first = aim(aiming, o);
		for (int i = 0; i < 15; i++)
			aiming.hit(firedAt(first, 0.75));
		double strongest = aim(aiming, o).getFiringAngle();
		// one hit ranked among the weakest bins, none among the strongest
		TronAimingSquareDataStorage.getRankingBins("ratio")[0] = 1;
		assertTrue(Math.abs(AngleUtils.difference(aim(aiming, o).getFiringAngle(), strongest)) > 1e-9);
	}

	@Test
	public void bandPicksAmongItsBinsAtRandom() {
		Opponent o = target("random");
		TronAimingSquare aiming = new TronAimingSquare(robot, "random", false);
		BulletTracking first = aim(aiming, o);
		for (int i = 0; i < 15; i++) {
			// Hits split between 0.65 and 0.9 build two peaks. With a hit ranked in slot 3, the
			// thirty aims must come out at exactly two ratios when rounded to whole percent.
			aiming.hit(firedAt(first, 0.65));
			aiming.hit(firedAt(first, 0.9));
		}
		TronAimingSquareDataStorage.getRankingBins("random")[3] = 1;
		Set<Long> aimedAt = new HashSet<Long>();
		for (int i = 0; i < 30; i++)
			aimedAt.add(Math.round(aim(aiming, o).getAimingRatio() * 100));
		assertEquals(2, aimedAt.size());
	}

	@Test
	public void bandWithoutSelectedBinsFallsBackToTheStrongestBin() {
		// There are ranked hits but no hits recorded for this name, so the aim must equal the
		// middle angle.
		TronAimingSquareDataStorage.getRankingBins("flat")[0] = 5;
		BulletTracking aimed = aim(new TronAimingSquare(robot, "flat", false), target("flat"));
		assertEquals(0, AngleUtils.difference(aimed.getFiringAngle(), aimed.getMiddleAngle()), 1e-9);
	}

	@Test
	public void hitIsRatedByItsNearestBinWithinTheBins() {
		BulletTracking b = BulletTrackingTest.range();
		double step = b.getAngleAdvance();
		// bins 0, 3, 2 (the middle, once from each side), 4, 2
		TronAimingSquareInfo info = new TronAimingSquareInfo(new double[] { 1, 4, 2 }, new double[] { 0, 3, 1 });
		assertEquals(2, info.getBins()[2], 0);

		// Angles are set in multiples of the angle step, so each one's nearest bin is known
		// whatever the range's width.
		b.firingAngle = b.getMiddleAngle() + 0.9 * step;
		assertEquals(1.0, info.possibleHit(b), 1e-9);
		b.firingAngle = b.getMiddleAngle() + 5 * step;
		assertEquals(0.5, info.possibleHit(b), 1e-9);
		b.firingAngle = b.getMiddleAngle() - 3.4 * step;
		assertEquals(0.0, info.possibleHit(b), 1e-9);
	}

	@Test
	public void gaussCorrectionLearnsHitOffsetsAndShiftsByHalf() {
		// facing west, so its positive escape lies left of us
		robot.onScannedRobot(robot.scan("gauss", 400, 550, 100, 1.5 * Math.PI, 0));
		Opponent o = robot.tracking.getByName("gauss");
		TronAimingGaussCorrection aiming = new TronAimingGaussCorrection(robot, "gauss", false);
		BulletTracking config = aim(aiming, o);
		for (int i = 0; i < 15; i++)
			aiming.hit(config.clone());

		// aimed just left of north, the target was just right of it
		BulletTracking hit = config.clone();
		// The info is attached at 2π - 0.05 and the angle is then moved to 0.05. The recorded
		// offset thus crosses north: 0.1 rad as a wrapped difference, rather than about -6.18.
		hit.setFiringAngle(2 * Math.PI - 0.05);
		hit.setAimingInfo(new GaussCorrectionInfo(hit));
		hit.setFiringAngle(0.05);
		aiming.hit(hit);

		BulletTracking aimed = aim(aiming, o);
		double original = ((GaussCorrectionInfo) aimed.getAimingInfo()).getOriginalAngle();
		// The next aim must sit 0.05 rad from the angle its aiming chose, which is half the
		// recorded offset.
		assertEquals(0.05, AngleUtils.difference(aimed.getFiringAngle(), original), 1e-9);
	}
}
