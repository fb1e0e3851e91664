/*
 * Tests BulletTracking on a hand-built range whose positive half, 0.3 rad, is wider than its
 * negative half, 0.1 rad, so the two halves map at different scales.
 */
package pa3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BulletTrackingTest {

	/**
	 * A bullet from 400 px south of its target, escape range 0 to 0.4 with the middle at 0.1.
	 */
	static BulletTracking range() {
		new TestRobot();
		BulletTracking b = new BulletTracking(2, 100);
		b.source = new Position(400, 100);
		b.target = new Position(400, 500);
		b.negativeAngle = 0;
		b.middleAngle = 0.1;
		b.positiveAngle = 0.4;
		return b;
	}

	@Test
	public void aimingRatioMapsEachHalfOfTheEscapeRange() {
		BulletTracking b = range();
		assertEquals(0, b.getAimingRatio(-0.1), 0);
		// Each half maps linearly. 0.05 is halfway from 0 to 0.1, giving 0.25. 0.25 is halfway
		// from 0.1 to 0.4, giving 0.75.
		assertEquals(0.25, b.getAimingRatio(0.05), 1e-9);
		assertEquals(0.5, b.getAimingRatio(0.1), 1e-9);
		assertEquals(0.75, b.getAimingRatio(0.25), 1e-9);
		assertEquals(1, b.getAimingRatio(0.5), 0);
		assertEquals(Math.atan2(25, 400) / 0.4, b.getRandomHitProbability(), 1e-9);

		b.setFiringAngle(0.5);
		// Angles outside the range come back 0.03 inside its edges: 0.5 becomes 0.37 and -0.2
		// becomes 0.03.
		assertEquals(0.37, b.getFiringAngle(), 1e-9);
		b.setFiringAngle(-0.2);
		assertEquals(0.03, b.getFiringAngle(), 1e-9);
	}

	@Test
	public void arffRowDescribesTheShot() {
		assertTrue(BulletTracking.getARFFHeader().startsWith("@RELATION aiming\n"));
		BulletTracking b = range();
		b.setFiringAngle(0.2);
		String[] row = b.getARFF().trim().split(",");
		assertEquals(18, row.length);
		assertEquals(400, Double.parseDouble(row[2]), 1e-9);
		assertEquals(0.5, Double.parseDouble(row[16]), 1e-9);
		// Column 17 is expected to hold the aiming ratio of 0.2, which is a third of the way into
		// the positive half: 0.5 + (1/3)/2, about 0.667.
		assertEquals(0.5 + (0.1 / 0.3) / 2, Double.parseDouble(row[17]), 1e-9);
	}
}
