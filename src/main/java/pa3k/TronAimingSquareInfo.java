/*
 * Joins the negative and positive bin arrays into one array ordered from the negative end, with
 * one shared slot for the middle angle, and records where its lowest and highest values are.
 * TronAimingSquare ranks bins with these and later asks possibleHit how strong the bin under a
 * reported angle was, on a 0 to 1 scale.
 */
package pa3k;

import java.awt.Color;

class TronAimingSquareInfo extends AimingInfo {
	
	protected double [] bins;
	protected int negBinsCount;
	
	protected int max;
	protected int min;
	
	public TronAimingSquareInfo(double [] positiveBins, double [] negativeBins) {
		
		double rRatio = negativeBins.length / (double) positiveBins.length;
		
		// Adds the negative side's middle value into positiveBins[0], which changes the caller's
		// array; negative bins are scaled by their length over the positive length.
		positiveBins[0] += negativeBins[negativeBins.length-1] * rRatio;
		
		bins = new double[positiveBins.length + negativeBins.length - 1];
		
		for (int i = 0; i < negativeBins.length; i++)
		{
			bins[i] = negativeBins[i] * rRatio;
		}
		
		for (int i = 1 ; i < positiveBins.length; i++)
		{
			bins[i+negativeBins.length-1] = positiveBins[i];
		}
		
		// positiveBins[0] already holds both sides' middle values
		bins[negativeBins.length-1] = positiveBins[0];
		
		negBinsCount = negativeBins.length;
		
		findMinMax();
	}
	
	protected void findMinMax() {
		// max starts at the middle bin and moves only to a strictly higher bin; min starts at
		// index 0.
		max = negBinsCount-1;
		min = 0;
		
		for (int i = 0; i < bins.length; i++)
		{
			if (bins[i] > bins[max])
			{
				max = i;
			}
			if (bins[i] < bins[min])
			{
				min = i;
			}
		}
	}
	
	public int getMaxIndex() {
		return max;
	}
	
	public int getMinIndex() {
		return min;
	}
	
	public int getNegBinsCount() {
		return negBinsCount;
	}
	
	/*
	 * 0 is the value from the negative direction going forward
	 */
	public double [] getBins() {
		return bins;
	}
	
	public void paintBins(int importance, BulletTracking parent, Color mainColor, int priority) {
		for (int i = 0; i < bins.length; i++)
		{
			// Each arc starts half a step before its bin's angle and spans one step, so bin
			// negBinsCount-1 covers the middle; alpha runs from 20 to 120.
			Log.paintArc(importance, parent.getSource(), 
					parent.getMiddleAngle() - parent.getAngleAdvance() * (negBinsCount - i - 0.5), 
					parent.getAngleAdvance(), 1000.0, 
					new Color(mainColor.getRed(), mainColor.getGreen(), mainColor.getBlue(),
							20 + (int)(100.0 * (bins[i] - bins[min]) / (bins[max] - bins[min]))),
							priority);
		}
	}

	public void logBins(int importance) {
		for (int i = 0; i < bins.length; i++)
		{
			Log.log(importance, "bins[" + i + " = " + bins[i]);
		}
		
	}
	
	public double possibleHit(BulletTracking parent) {
		paintBins(3, parent, Color.GREEN, 3);
		Log.paintLine(3, parent.getSource(), parent.getFiringAngle(), 
				new Color(0, 255, 0, 125), 3);
		
		// the nearest bin, kept within the bins
		int pos = (int)Math.round(AngleUtils.difference(parent.getFiringAngle(), parent.getMiddleAngle()) / parent.getAngleAdvance()) + negBinsCount - 1;
		// With 5 negative bins, a firing angle two steps past the middle gives slot 6.
		pos = Math.max(0, Math.min(bins.length - 1, pos));

		// A flat histogram rates every angle as the best, 1.0.
		if (bins[max] == bins[min])
		{
			return 1.0;
		}
		
		return ((bins[pos]) - bins[min]) / (bins[max] - bins[min]);
	}
}
