/*
 * Paints Log's shapes onto an image flipped to the battle view's upward y axis, then checks pixel
 * colours. This tests angle conventions and draw order as they would appear on screen. Log's list
 * is static, so each test first clears it.
 */
package pa3k;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

public class LogTest {
	BufferedImage view = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);

	@Before
	public void tickStart() {
		Log.clear();
	}

	/**
	 * Paints what Log holds on the battle view, whose y axis points up.
	 */
	void paint() {
		Graphics2D g = view.createGraphics();
		// Translating and then scaling maps battle y to 600 - y, which is the mapping at reads
		// back.
		g.translate(0, 600);
		g.scale(1, -1);
		Log.onPaint(g);
	}

	Color at(int x, int y) {
		return new Color(view.getRGB(x, 600 - y));
	}

	@Test
	public void shapesAreDrawnInRobocodeAnglesHigherPriorityOnTop() {
		Position centre = new Position(400, 300);
		Log.paintArc(3, centre, 0, Math.PI / 2, 100, Color.RED, 0);
		// Importance 4 is above PAINT_LEVEL, so this south-west quarter is never kept and (350,
		// 250) stays black.
		Log.paintArc(4, centre, Math.PI, Math.PI / 2, 100, Color.RED, 0);
		Log.paintLine(3, centre, Math.PI, Color.BLUE, 0);
		Log.paintFilledCircle(3, new Position(420, 380), 5, Color.GREEN, 2);
		// This circle was added later but has the lower priority, so it is drawn first and the
		// green one covers it.
		Log.paintFilledCircle(3, new Position(420, 380), 5, Color.WHITE, 1);
		paint();

		assertEquals(Color.RED, at(450, 350));
		assertEquals(Color.BLACK, at(350, 350));
		assertEquals(Color.BLACK, at(350, 250));
		assertEquals(Color.BLUE, at(400, 200));
		assertEquals(Color.GREEN, at(420, 380));
	}

	@Test
	public void nothingPilesUpFromTickToTick() {
		Log.paintCircle(3, new Position(400, 300), 50, Color.WHITE, 0);
		Log.clear();
		Log.paintPoint(3, new Position(100, 100), Color.WHITE);
		paint();
		assertEquals(Color.WHITE, at(100, 100));

		view = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		paint();

		// The first paint emptied the list, so the second paint draws nothing, and the circle
		// cleared before it never appears.
		assertEquals(Color.BLACK, at(400, 350));
		assertEquals(Color.BLACK, at(100, 100));
	}
}
