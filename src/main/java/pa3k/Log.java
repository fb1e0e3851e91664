/*
 * Every painting helper goes through the private paint method. That method filters by importance
 * and stores the shape with its colour, fill flag and priority in one static list. All modules and
 * tests share this list. onPaint sorts it, draws it and empties it, while clear empties it without
 * drawing.
 */
package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Console output and debug painting. Messages at or below LEVEL are printed: 1 is the
 * statistics, 2 to 5 ever finer detail. Shapes at or below PAINT_LEVEL are kept until the robot
 * paints them, higher priority on top, and dropped at the start of each tick.
 */
public class Log {
	public static final int LEVEL = 1;
	public static final int PAINT_LEVEL = 3;

	// length of the lines drawn from a position at an angle
	private static final int LINE_LENGTH = 1000;

	private static class Painting {
		Shape shape;
		Color color;
		boolean filled;
		int priority;
	}

	private static List<Painting> paintings = new ArrayList<Painting>();

	public static void log(int level, String message) {
		if (level <= LEVEL)
			System.out.println(message);
	}

	private static void paint(int importance, Shape shape, Color color, boolean filled, int priority) {
		// Shapes are filtered against PAINT_LEVEL, not LEVEL. A shape at importance 3 is therefore
		// kept, while a message at level 3 is not printed.
		if (importance > PAINT_LEVEL)
			return;
		Painting p = new Painting();
		p.shape = shape;
		p.color = color;
		p.filled = filled;
		p.priority = priority;
		paintings.add(p);
	}

	public static void paintLine(int importance, Position from, double angle, Color color, int priority) {
		// Robocode angles run clockwise from north, so x grows with sin and y with cos. Angle π/2
		// draws east, and angle π draws toward smaller y.
		paint(importance, new Line2D.Double(from.x, from.y, from.x + LINE_LENGTH * Math.sin(angle),
				from.y + LINE_LENGTH * Math.cos(angle)), color, false, priority);
	}

	/**
	 * A filled sector; Robocode's angles (0 north, clockwise) become Arc2D's degrees in the
	 * battle view's upward y axis.
	 */
	public static void paintArc(int importance, Position centre, double startAngle, double arcAngle, double radius, Color color, int priority) {
		// As an example, start 0 with extent π/2 becomes an Arc2D start of -90° and extent 90°.
		// Arc2D's counter-clockwise degrees turn clockwise once y points up, so this fills the
		// north-east quarter.
		paint(importance, new Arc2D.Double(centre.x - radius, centre.y - radius, 2 * radius, 2 * radius,
				Math.toDegrees(startAngle) - 90, Math.toDegrees(arcAngle), Arc2D.PIE), color, true, priority);
	}

	public static void paintCircle(int importance, Position centre, int radius, Color color, int priority) {
		paint(importance, new Ellipse2D.Double(centre.x - radius, centre.y - radius, 2 * radius, 2 * radius), color, false, priority);
	}

	public static void paintFilledCircle(int importance, Position centre, int radius, Color color, int priority) {
		paint(importance, new Ellipse2D.Double(centre.x - radius, centre.y - radius, 2 * radius, 2 * radius), color, true, priority);
	}

	public static void paintPoint(int importance, Position position, Color color) {
		paint(importance, new Rectangle2D.Double(position.x - 1, position.y - 1, 2, 2), color, true, 0);
	}

	/**
	 * Draws the shapes kept since the last call, lowest priority first.
	 */
	public static void onPaint(Graphics2D g) {
		Collections.sort(paintings, new Comparator<Painting>() {
			public int compare(Painting a, Painting b) {
				// Collections.sort is stable, so shapes of equal priority are drawn in the order
				// they were added, with the later one on top.
				return a.priority - b.priority;
			}
		});
		for (Painting p : paintings) {
			g.setColor(p.color);
			if (p.filled)
				g.fill(p.shape);
			else
				g.draw(p.shape);
		}
		// Emptying the list after drawing keeps a tick's shapes from being drawn again at the next
		// paint.
		paintings.clear();
	}

	/**
	 * Drops what was not painted, so nothing piles up while painting is off.
	 */
	public static void clear() {
		paintings.clear();
	}
}
