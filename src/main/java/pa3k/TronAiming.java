/*
 * Builds weighted histograms of where earlier bullets would have needed to aim, and aims at the
 * heaviest bin. There is one side toward the negative angle and one toward the positive angle.
 * Each tracking in `all` is matched against the hit, possible-hit and miss lists, and its aiming
 * ratio picks a bin on one side. Its weight shrinks the more its distance, relative heading and
 * last15 differ from the shot being aimed. getBestAimingAngle scores both sides with misses
 * counting against a bin and writes the chosen angle back; getEscapeBins scores the same data with
 * misses ignored and returns both sides joined into one array.
 */
package pa3k;

import java.awt.Color;
import java.util.Iterator;

import robocode.AdvancedRobot;

public class TronAiming extends Aiming {

	public TronAiming(AdvancedRobot robot, String logPrefix, boolean isDC) {
		super(robot, logPrefix, isDC);
	}

	@Override
	public void dumpStats() {
		super.dumpStats();
	}

	/**
	 * Draws each side's bins as arcs whose alpha runs from 20 at the lowest value to 120 at the
	 * highest, so both sides share one scale. Negative values are multiplied by cRatio (negative
	 * length over positive length), the same scaling used when choosing an angle. The middle bin,
	 * held by both sides, is left out of both loops, and only its summed value widens the min and
	 * max range.
	 */
	private void paintBins(double [] positiveBins, double []negativeBins, Position myself, double negativeAngle, double midAngle, double angleAdvance, double distance, Color color) {
		
		double cRatio = (double)negativeBins.length / positiveBins.length;
		
		int maxPositive = 0;
		int minPositive = 0;
		
		int maxNegative = 0;
		int minNegative = 0;
		
		for (int i = 0; i < positiveBins.length; i++)
		{
			if (positiveBins[i] > positiveBins[maxPositive])
				maxPositive = i;
			if (positiveBins[i] < positiveBins[minPositive])
				minPositive = i;
		}

		for (int i = 0; i < negativeBins.length; i++)
		{
			if (negativeBins[i] > negativeBins[maxNegative])
				maxNegative = i;
			if (negativeBins[i] < negativeBins[minNegative])
				minNegative = i;
		}
		
		double min = negativeBins[minNegative] * cRatio < positiveBins[minPositive] ? 
				negativeBins[minNegative] * cRatio : positiveBins[minPositive];
		
		double maxValue = negativeBins[maxNegative] * cRatio > positiveBins[maxPositive] ? 
				negativeBins[maxNegative] * cRatio : positiveBins[maxPositive];
		
		// handle the 0 angle
		double zeroEscapeRatio = negativeBins[negativeBins.length-1] * cRatio + 
				positiveBins[0]; 

		maxValue = maxValue > zeroEscapeRatio ? 
				maxValue : zeroEscapeRatio;

		min = min < zeroEscapeRatio ? 
				min : zeroEscapeRatio;

		// The arc for negative bin i starts half a step before the angle (length-1-i) steps below
		// the middle and spans one step; with a length of 4, bin 0's angle is three steps back.
		for (int i = 0; i < negativeBins.length-1; i++)
		{
			Log.paintArc(3, myself, 
				midAngle - 
				angleAdvance*
					(negativeBins.length-1-i)
				 - angleAdvance/2.0
				 ,
				 angleAdvance, distance,
				 new Color(color.getRed(), color.getGreen(), color.getBlue(),
						 20 + (int)(100.0 * ((negativeBins[i]*cRatio - min) / (maxValue - min)))),
				 0);

			Log.paintLine(3, myself,  
					midAngle - 
					angleAdvance*
				(negativeBins.length-1-i)
					 - angleAdvance/2.0,
					 new Color(color.getRed(), color.getGreen(), color.getBlue(),
							 100),
					 0);
		}
		
		// Index 0 is the middle angle and is skipped here; the angle of positive bin i is i steps
		// past the middle.
		for (int i = 1; i < positiveBins.length; i++)
		{
			Log.paintArc(3, myself,  
					midAngle +
					angleAdvance*i - angleAdvance / 2, 
					angleAdvance, distance,
					new Color(color.getRed(), color.getGreen(), color.getBlue(),
							(20 + (int)(100.0 * ((positiveBins[i] - min) / (maxValue - min))))),
							0);
			
			Log.paintLine(3, myself, 
					midAngle +
							angleAdvance*i - angleAdvance/2,  
							new Color(color.getRed(), color.getGreen(), color.getBlue(),
									100),
									0);
		}
		
		// Marks the negative edge and the middle of the range.
		Log.paintLine(3, myself, negativeAngle, color, 0);
		Log.paintLine(3, myself, midAngle, color, 0);		
	}
	
	@Override
	public BulletTracking getBestAimingAngle(Position myself,
			Opponent enemyInfo, Tracking enemyTracking,
			double bulletPower, long currentTime) {
		
		// The base class supplies the angle range, step and direction; only the firing angle is
		// replaced below.
		BulletTracking gunConfig = super.getBestAimingAngle(myself, enemyInfo, enemyTracking, bulletPower, currentTime);
		
		Log.log(4, "neg " + gunConfig.getNegativeAngle() + ", mid " + gunConfig.getMiddleAngle() + ", pos " + gunConfig.getPositiveAngle()
				+ ", step " + gunConfig.getAngleAdvance() + 
				(gunConfig.isTowardWall() ? ", towards wall" : ""));
		
		double rFactor = 1.5;
		double magnitude = 1.0;
		
		// Hits weigh 0.9, possible hits 1.0 and misses -0.2, so a bin where bullets missed loses
		// weight; each neighbour gets 0.1 of an entry's weight and the similarity width is 1.5.
		double [] positiveBins = getPositiveBins(gunConfig, 0.9, 1.0, -0.2, 0.1, rFactor, magnitude);
		double [] negativeBins = getNegativeBins(gunConfig, 0.9, 1.0, -0.2, 0.1, rFactor, magnitude);
		
		double cRatio = (double)negativeBins.length / positiveBins.length;
		
		// The last negative bin and the first positive bin both stand for the middle angle, so
		// their scores are summed into positiveBins[0], with the negative part scaled like every
		// negative bin.
		positiveBins[0] += negativeBins[negativeBins.length-1] * cRatio;
		
		int maxPositive = 0;
		// maxNegative starts on the last bin, already counted in positiveBins[0]; the loop below
		// never tests it, so it stays there only if no other negative bin is larger. Strict
		// comparisons keep the lowest index on ties.
		int maxNegative = negativeBins.length-1;
		
		for (int i = 0; i < positiveBins.length; i++)
		{
			if (positiveBins[i] > positiveBins[maxPositive])
				maxPositive = i;
		}

		for (int i = 0; i < negativeBins.length-1; i++)
		{
			if (negativeBins[i] > negativeBins[maxNegative])
				maxNegative = i;
		}
		
		double firingAngle;
		
		// Ties go to the positive side. Example: with 5 negative bins, a best negative index of 2
		// gives middleAngle - 2 * step, and a best positive index of 3 gives middleAngle + 3 *
		// step.
		if (negativeBins[maxNegative] * cRatio > positiveBins[maxPositive]) // go negative
		{
			firingAngle = gunConfig.middleAngle - 
								gunConfig.getAngleAdvance() * (negativeBins.length-1-maxNegative);
		}
		else 
		{
			firingAngle = gunConfig.middleAngle + 
				gunConfig.getAngleAdvance()* maxPositive;
		}
		gunConfig.setFiringAngle(firingAngle);
		
		paintBins(positiveBins, negativeBins, myself, gunConfig.getNegativeAngle(), gunConfig.getMiddleAngle(), 
				gunConfig.getAngleAdvance(), gunConfig.getSource().distance(gunConfig.getTarget()), Color.WHITE);
		Log.paintLine(3, myself, firingAngle, Color.RED, 0);
		
		return gunConfig;
	}

	/*
	 * Returns the negative bins followed by the positive bins in one array,
	 * with the 0 angle shared between both sides.
	 */
	@Override
	public double[] getEscapeBins(BulletTracking gunConfig) {
		// refillRatio is also used below to spread the merged middle value onto its two
		// neighbours.
		double refillRatio = 0.9;
		double magnitude = 1.0;
		// Hits weigh 1.0, possible hits 0.4, and misses add nothing. The similarity width is 3.0.
		double [] positiveBins = getPositiveBins(gunConfig, 1.0, 0.4, 0.0, refillRatio, 3.0, magnitude);
		double [] negativeBins = getNegativeBins(gunConfig, 1.0, 0.4, 0.0, refillRatio, 3.0, magnitude);
		
		// One slot less than both lengths together, because both sides hold the middle angle.
		// Example: 3 negative and 4 positive bins give 6 slots, with the middle at index 2.
		double [] symmetrical = new double[positiveBins.length + negativeBins.length - 1];
	
		paintBins(positiveBins, negativeBins, gunConfig.getSource(), gunConfig.getNegativeAngle(),
				gunConfig.getMiddleAngle(), gunConfig.getAngleAdvance(), gunConfig.getSource().distance(gunConfig.getTarget()), Color.RED);
		
		// symmetrical
		double cRatio = (double)negativeBins.length / positiveBins.length;
		
		for (int i = 0; i < (negativeBins.length-1); i++)
		{
			symmetrical[i] = negativeBins[i] * cRatio;
		}
		
		for (int i = negativeBins.length-1; i < (negativeBins.length+positiveBins.length-1); i++)
		{
			symmetrical[i] = positiveBins[i-(negativeBins.length-1)];
		}
	
		//handle the 0 separately as it now spans bins on both sides
		symmetrical[negativeBins.length - 1] += negativeBins[negativeBins.length - 1] * cRatio;
		// Each neighbour of the middle gains refillRatio of the merged middle value; the guards
		// skip a side that holds only the middle bin.
		if (negativeBins.length > 1) {symmetrical[negativeBins.length - 2] += symmetrical[negativeBins.length - 1] * refillRatio; }
		if (positiveBins.length > 1) {symmetrical[negativeBins.length] += symmetrical[negativeBins.length - 1] * refillRatio; }
		
		return symmetrical;
	}

	/**
	 * Adds one tracking's weight to the bin its aiming ratio falls in, plus refillRatio of that
	 * weight to each neighbour. With finer set (the positive side), ratios from 0.5 to 1 are
	 * stretched to 0..1; otherwise ratios below 0.5 are doubled, and any other tracking is
	 * ignored. Example: ratio 0.75 on 5 positive bins becomes 0.5, giving index (int)(0.5*4+0.5) =
	 * 2, while ratio 0.5 lands on positive index 0, the middle.
	 */
	private void fillBin(BulletTracking tracking, BulletTracking configToMatch, double [] bins, boolean finer, double magnitude,
			double refillRatio, double rFactor) {
		// A tracking with a firing angle of exactly 0.0 adds nothing.
		if (tracking.getFiringAngle() == 0.0)
		{
			return;
		}
		double aimingRatio = tracking.getAimingRatio();
		
		// An out-of-range ratio is only logged; processing carries on with it.
		if ((aimingRatio < 0.0) || (aimingRatio > 1.0))
		{
			Log.log(1, "fffffff3:" + tracking);
		}
		
		if (aimingRatio >= 0.5 && finer)
		{
			// fast filter
			aimingRatio -= 0.5;
			aimingRatio *= 2.0;
		}
		else if (aimingRatio < 0.5 && !finer)
		{
			// slow filter
			aimingRatio *= 2.0;
		}
		else
		{
			return;
		}
		
		// Rounds to the nearest bin; the cap keeps a ratio just above 1 inside the array.
		int index = (int)(aimingRatio * (bins.length-1) + 0.5);
		
		if (index >= bins.length)
		{
			index = bins.length - 1;
		}
		
		// Each factor scales one difference from the shot being aimed: 600 of distance maps to 6,
		// pi radians of relative heading to 4, and 228 of last15 to 1.
		double [] factors = new double [] {
				(configToMatch.getDistance() - tracking.getDistance()) / 600.0 * 6.0,
				(configToMatch.getRelativeHeading() - tracking.getRelativeHeading()) / Math.PI * 4.0,
				(configToMatch.getLast15() - tracking.getLast15()) / 228.0 * 1.0,
		};
		
		// weight by the similarity to the configuration to match
		for (double factor : factors)
		{
			// Each factor multiplies the weight by exp(-|factor|/rFactor). A distance gap of 100
			// gives factor 1.0, which with rFactor 1.5 multiplies the weight by about 0.51;
			// identical features leave it unchanged.
			magnitude *= Math.exp(-Math.abs(factor / rFactor));
		}
		
		bins[index] += magnitude;
		
		double refillValue = magnitude * refillRatio;

		if (index > 0)
		{
			bins[index-1] += refillValue;
		}
		if (index < bins.length-1)
		{
			bins[index+1] += refillValue;
		}
	}
	
	/**
	 * Scores the positive side from every tracking in `all`. There is one bin per whole step from
	 * the middle to the positive angle, plus one for the middle, so index 0 is the middle angle.
	 */
	protected double [] getPositiveBins(BulletTracking configToMatch, 
			double magnitudeHit, double magnitudePossibleHit, double magnitudeMiss, double refillRatio, 
			double rFactor, double magnitude) {
	
		double [] positiveBins = new double[(int)(AngleUtils.difference(configToMatch.getPositiveAngle(), configToMatch.getMiddleAngle()) / configToMatch.getAngleAdvance()) + 1];
		
		for (int i = 0; i < positiveBins.length; i++)
		{
			positiveBins[i] = 0.0;
		}
		
		Iterator<BulletTracking> iHit, iobsHit, iMiss, iAll;
		
		// Each of the three lists is walked beside `all` with its own cursor, and an entry matches
		// only by identity with the cursor's current item. Each list must therefore hold its items
		// in the same order as `all`; an item out of that order stalls its cursor, and nothing
		// later in that list is counted.
		iHit = hits.iterator();
		iobsHit = possibleHits.iterator();
		iMiss = misses.iterator();
		
		iAll = all.iterator();
		
		BulletTracking pHit = null, pobsHit = null, pMiss = null;
		
		if (iHit.hasNext())
		{
			pHit = iHit.next();
		}
		if (iobsHit.hasNext())
		{
			pobsHit = iobsHit.next();
		}
		if (iMiss.hasNext())
		{
			pMiss = iMiss.next();
		}
		
		BulletTracking gunConfig;
		
		while (iAll.hasNext())
		{
			gunConfig = iAll.next();

			// fill the gun config bins
			if (gunConfig == pobsHit)
			{
				fillBin(gunConfig, configToMatch, positiveBins, true, magnitude * magnitudePossibleHit, refillRatio, rFactor);
				if (iobsHit.hasNext())
				{
					pobsHit = iobsHit.next();
				}
				else 
				{
					pobsHit = null;
				}
			}
			else if (gunConfig == pHit)
			{
				fillBin(gunConfig, configToMatch, positiveBins, true, magnitude * magnitudeHit, refillRatio, rFactor);
				if (iHit.hasNext())
				{
					pHit = iHit.next();
				}
				else
				{
					pHit = null;
				}
			}
			else if (gunConfig == pMiss)
			{
				fillBin(gunConfig, configToMatch, positiveBins, true, magnitude * magnitudeMiss, refillRatio, rFactor);
				if (iMiss.hasNext())
				{
					pMiss = iMiss.next();
				}
				else
				{
					pMiss = null;
				}
			}
			
			// magnitude is squared after every entry, matched or not: 1.0 stays 1.0, while 0.9
			// would become 0.81 and then 0.6561.
			magnitude *= magnitude;
		}
		
		return positiveBins;
	}
	
	/**
	 * Mirror of getPositiveBins for the negative side: bins run from the negative angle up to the
	 * middle, so the last index is the middle angle, and fillBin takes only aiming ratios below
	 * 0.5.
	 */
	protected double [] getNegativeBins(BulletTracking configToMatch, 
										double magnitudeHit, double magnitudePossibleHit, 
										double magnitudeMiss, double refillRatio, 
										double rFactor, double magnitude) {
		
		double [] negativeBins = new double[(int)(AngleUtils.difference(configToMatch.getMiddleAngle(), configToMatch.getNegativeAngle()) / configToMatch.getAngleAdvance()) + 1];
		
		for (int i = 0; i < negativeBins.length; i++)
		{
			negativeBins[i] = 0.0;
		}
		
		Iterator<BulletTracking> iHit, iobsHit, iMiss, iAll;
		iHit = hits.iterator();
		iobsHit = possibleHits.iterator();
		iMiss = misses.iterator();
		
		iAll = all.iterator();
		
		BulletTracking pHit = null, pobsHit = null, pMiss = null;
		
		if (iHit.hasNext())
		{
			pHit = iHit.next();
		}
		if (iobsHit.hasNext())
		{
			pobsHit = iobsHit.next();
		}
		if (iMiss.hasNext())
		{
			pMiss = iMiss.next();
		}

		BulletTracking gunConfig;
		
		while (iAll.hasNext()) 
		{
			gunConfig = iAll.next();

			// fill the gun config bins
			if (gunConfig == pobsHit)
			{
				fillBin(gunConfig, configToMatch, negativeBins, false, magnitude * magnitudePossibleHit, refillRatio, rFactor);
				if (iobsHit.hasNext())
				{
					pobsHit = iobsHit.next();
				}
				else 
				{
					pobsHit = null;
				}
			}
			else if (gunConfig == pHit)
			{
				fillBin(gunConfig, configToMatch, negativeBins, false, magnitude * magnitudeHit, refillRatio, rFactor);
				if (iHit.hasNext())
				{
					pHit = iHit.next();
				}
				else
				{
					pHit = null;
				}
			}
			else if (gunConfig == pMiss)
			{
				fillBin(gunConfig, configToMatch, negativeBins, false, magnitude * magnitudeMiss, refillRatio, rFactor);
				if (iMiss.hasNext())
				{
					pMiss = iMiss.next();
				}
				else
				{
					pMiss = null;
				}
			}

			magnitude *= magnitude;
		}
		return negativeBins;
	}	
}
