/*
 * Keeps only the count and running sums of the offsets and of their squares. The mean and
 * deviation are derived from these on demand, and corrections are drawn from them.
 */
package pa3k;

import robocode.util.Utils;

/**
 * The offsets between the aimed angle and the target's real direction, measured on hits and
 * possible hits, as a normal distribution.
 */
public class GaussData {
	protected int count;
	protected double sum;
	protected double sumOfSquares;

	public void addPoint(double offset) {
		count++;
		sum += offset;
		sumOfSquares += offset * offset;
	}

	private double getMean() {
		return sum / count;
	}

	private double getDeviation() {
		// This is the population variance, E[x²] minus the squared mean. The max with 0 keeps
		// rounding from giving a slightly negative value when all points are equal.
		return Math.sqrt(Math.max(0, sumOfSquares / count - getMean() * getMean()));
	}

	/**
	 * A random offset drawn from the recorded offsets' distribution; 0 while none is recorded.
	 */
	public double getRandomCorrection() {
		if (count == 0)
			return 0;
		return getMean() + getDeviation() * Utils.getRandom().nextGaussian();
	}

	public String toString() {
		if (count == 0)
			return "Gauss correction: no points";
		return "Gauss correction: " + count + " points, mean " + getMean() + ", deviation " + getDeviation();
	}
}
