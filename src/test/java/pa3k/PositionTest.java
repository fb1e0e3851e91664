/*
 * Checks Position's field geometry on the 800x600 field that TestRobot registers: escape points
 * across a shot, projection of a robot driving backwards, sliding along a wall, distance to the
 * nearest corner, and clustering. Wall-bound results are checked to stay 18 px inside the edges.
 */
package pa3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PositionTest {

	@Before
	public void battleField() {
		// Building a TestRobot calls Position.setBattleField, which the wall checks below rely on.
		new TestRobot();
	}

	@Test
	public void escapePositionsLieAcrossTheShotAndInsideTheWalls() {
		Position target = new Position(400, 300);
		Position shooter = new Position(400, 500);
		// The shooter is 200 px due north, so the two escape points lie east and west, at mirror
		// distances and at the target's y.
		Position positive = target.computeEscapePosition(0, Math.PI / 2, shooter, 14, 1, 8, 1);
		Position negative = target.computeEscapePosition(0, Math.PI / 2, shooter, 14, -1, 8, 1);
		assertTrue(positive.x > 400 + 100);
		assertEquals(400 - negative.x, positive.x - 400, 1e-9);
		assertEquals(300, positive.y, 1e-9);

		// Near the east wall, the eastward escape point is pulled back to at most 782.
		Position nearWall = new Position(750, 300).computeEscapePosition(0, Math.PI / 2, new Position(750, 500), 14, 1, 8, 1);
		assertTrue(nearWall.x <= 800 - 18);
	}

	@Test
	public void projectionFollowsARobotDrivingBackwards() {
		// A robot facing north with velocity -8 moves south, so the projected point ends more than
		// 100 px below 300.
		Position projected = new Position(400, 300).projectPosition(new Position(100, 300), 19.7, -8, -8, 0, 0, 0);
		assertEquals(400, projected.x, 1e-9);
		assertTrue(projected.y < 200);
	}

	/**
	 * Throws if it is ever turned into text, which shows that adjustForWalls builds no log message
	 * when that level is not logged.
	 */
	static class Unprintable extends Position {
		Unprintable(double x, double y) {
			super(x, y);
		}

		public String toString() {
			throw new AssertionError("formatted while level 5 is not logged");
		}
	}

	@Test
	public void wallCorrectionSlidesAlongTheWallWithoutFormattingMessages() {
		Position step = new Unprintable(400, 590);
		// Here y 590 is past the limit of 582, so the step is pushed back inside and slides east
		// along the wall. The call answers true.
		assertTrue(step.adjustForWalls(new Unprintable(400, 300), 1, null, 0, 0));
		assertTrue(step.y <= 600 - 18);
		assertTrue(step.x > 400);
	}

	@Test
	public void cornerDistanceIsToTheNearestCorner() {
		// Both (0,0) and (0,600) are hypot(100, 300) away, and the result is divided by the field
		// width of 800.
		assertEquals(Math.hypot(100, 300) / 800, new Position(100, 300).getNormalizedCornerDistance(), 1e-9);
	}

	@Test
	public void kNeighborsPutsTheBiggestClusterFirst() {
		Position[] points = { new Position(100, 100), new Position(500, 500), new Position(102, 100),
				new Position(500, 502), new Position(498, 500), new Position(500, 498) };
		// Four points lie around (500,500) and two around (100,100), so the larger cluster's
		// centre comes first.
		Position[] centres = Position.kNeighbors(points, 2);
		assertTrue(centres[0].distance(500, 500) < 3);
		assertTrue(centres[1].distance(100, 100) < 3);
	}
}
