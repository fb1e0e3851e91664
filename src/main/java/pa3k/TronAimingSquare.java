/*
 * Chooses a firing angle by which level of relative bin strength has paid off, not always the
 * strongest bin. Bin values are normalised between the lowest and highest bin and split into as
 * many equal levels as rankingBins has slots. rankingBins, shared by logPrefix, counts which level
 * reported hits and possible hits landed in. The level with the most recorded hits per candidate
 * bin is chosen, and a bin inside it is drawn at random, weighted by its normalised value.
 */
package pa3k;

import java.awt.Color;

import robocode.AdvancedRobot;
import robocode.util.Utils;

public class TronAimingSquare extends TronAiming {
	
	protected int [] rankingBins;
	
	public TronAimingSquare(AdvancedRobot robot, String logPrefix, boolean isDC) {
		super(robot, logPrefix, isDC);
		
		rankingBins = TronAimingSquareDataStorage.getRankingBins(logPrefix);
	}
	
	@Override
	public BulletTracking getBestAimingAngle(Position myself,
			Opponent enemyInfo, Tracking enemyTracking,
			double bulletPower, long currentTime) {
	
		// The angle range comes from createBulletTracking, so TronAiming's own choice of angle is
		// not computed.
		BulletTracking gunConfig = createBulletTracking(myself,
				enemyInfo, enemyTracking,
				bulletPower, currentTime);
		
		TronAimingSquareInfo info = 
		new TronAimingSquareInfo(getPositiveBins(gunConfig, 0.9, 1.0, -0.2, 0.1, 1.5, 1.0), 
				getNegativeBins(gunConfig, 0.9, 1.0, -0.2, 0.1, 1.5, 1.0));
		
		gunConfig.setAimingInfo(info);
		
		double[] bins = info.getBins();
		
		int[] possibleValues = new int[rankingBins.length];
		
		for (int i = 0; i < possibleValues.length; i++)
		{
			possibleValues[i] = 0;
		}
		
		int max = info.getMaxIndex();
		int min = info.getMinIndex();
		
		for (int i = 0; i < bins.length; i++)
		{
			// Only bins within a third of the array length of the strongest bin are counted.
			// Subtracting 0.00001 keeps the top value 1.0 in the last level: with 4 levels, 1.0
			// gives 3, 0.6 gives 2 and 0.0 truncates to 0.
			if (Math.abs(max - i) <= (bins.length / 3))
			{
				// select postion so the best (1.0) is at the very end and worst at the very beginning
				possibleValues[(int)(((bins[i] - bins[min]) / (bins[max] - bins[min]) - 0.00001) * rankingBins.length)] ++;
			}
		}
		
		for (int i : possibleValues)
		{
			Log.log(3, "" + i);
		}
		
		int bestRanking = rankingBins.length - 1;
		for (int i = 0; i < rankingBins.length; i++)
		{
			if (possibleValues[i] == 0)
			{
				continue;
			}
			
			// get the best ratio for a ranking bin level
			if ((possibleValues[bestRanking] == 0) || (((rankingBins[i] / (double)possibleValues[i]) > (rankingBins[bestRanking] / (double)possibleValues[bestRanking]))))
			{
				bestRanking = i;
			}
		}
						
		// select the bins whose relative value falls into the chosen group;
		// each group spans an equal part between max and min

		Log.log(3, "Selecting the group " + bestRanking + " with " + rankingBins[bestRanking] + "/" + possibleValues[bestRanking]);
		
		// Falls back to the strongest bin when the chosen level has no recorded hits or no
		// candidates.
		int selected = max;
		
		if (rankingBins[bestRanking] > 0 && possibleValues[bestRanking] > 0)
		{
			int [] selectedBins = new int [bins.length];
			int selectedCount = 0;
			
			double total = 0.0;
			
			for (int i = 0; i < bins.length; i++)
			{
				// This pass allows bins up to half the length from the strongest one, wider than
				// the third used for counting.
				if (Math.abs(max - i) > (bins.length / 2)) // check the range
				{
					continue;
				}

				double pos = (bins[i] - bins[min]) / (bins[max] - bins[min]);
				
				if (!(pos >= (bestRanking / (double)rankingBins.length) && pos <= ((bestRanking+1) / (double)rankingBins.length)))
				{
					continue;
				}
				Log.log(3, "  bins[" + i + "] = " + bins[i] + "(" + pos + ")");
				
				selectedBins[selectedCount++] = i;
				total += pos;
			}
			
			// now select the real one
			if (selectedCount > 0)
				selected = selectedBins[0];
			
			// Draws a value in [0, total) and walks the running sum of normalised values, so each
			// bin is picked in proportion to its value; a bin at the lowest value has weight 0.
			double rnd = Utils.getRandom().nextDouble() * total;
			double sum = 0.0;

			for (int i = 0; i < selectedCount; i++)
			{
				double pos = (bins[selectedBins[i]] - bins[min]) / (bins[max] - bins[min]);
				
				sum += pos;
				if (rnd <= sum)
				{
					selected = selectedBins[i];
					break;
				}
			}
		}

		// Bins are indexed from the negative end, so index negBinsCount-1 is the middle; with 5
		// negative bins, index 6 aims two steps past the middle.
		double firingAngle = gunConfig.middleAngle + 
			 			gunConfig.getAngleAdvance() * (selected 
										- info.getNegBinsCount() + 1);
		
		gunConfig.setFiringAngle(firingAngle);
				
		info.paintBins(4, gunConfig, Color.WHITE, 0);
		Log.paintLine(2, myself, firingAngle, Color.RED, 0);
		
		return gunConfig;
	}
	
	@Override
	public double[] getEscapeBins(BulletTracking gunConfig) {
		return super.getEscapeBins(gunConfig);
	}
	
	@Override
	public void dumpStats() {
		super.dumpStats();
		for (int i = 0; i < rankingBins.length; i++)
		{
			Log.log(1, "Ranking " + (100 * i / rankingBins.length) + "%: " + rankingBins[i]);
		}
	}

	/**
	 * Once hits plus possible hits reach 15, rates the reported angle by its normalised bin value
	 * and counts it in the matching level; 1.0 times 3.9999 gives index 3.
	 */
	protected void processEnemyPosition(BulletTracking bulletData) {
		
		// ignore until enough hits have been collected
		if ((possibleHits.size() + hits.size()) < 15)
		{
			return;
		}
		
		// the aiming info was attached when the bullet was aimed
		TronAimingSquareInfo info = (TronAimingSquareInfo)bulletData.getAimingInfo();
		
		if (info != null)
		{
			double firedFactor = info.possibleHit(bulletData);
			Log.log(3, "Enemy position rating: " + firedFactor);
			rankingBins[(int)(firedFactor * (rankingBins.length-0.0001))]++;
		}
	}
	
	@Override
	public void hit(BulletTracking hit) {
		processEnemyPosition(hit);
		super.hit(hit);
	}
	
	@Override
	public void possibleHit(BulletTracking obsHit) {
		processEnemyPosition(obsHit);
		super.possibleHit(obsHit);
	}
}
