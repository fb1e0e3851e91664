/*
 * Adds a learned random offset to the angle TronAiming picks, and learns that offset from bullets
 * reported as hits or possible hits. The GaussData is fetched by logPrefix at construction. Each
 * aimed tracking carries a GaussCorrectionInfo that later reports are compared against.
 */
package pa3k;

import java.awt.Color;

import robocode.AdvancedRobot;

public class TronAimingGaussCorrection extends TronAiming {
	
	protected GaussData data;
	
	public TronAimingGaussCorrection(AdvancedRobot robot, String logPrefix, boolean isDC) {
		super(robot, logPrefix, isDC);
		
		data = GaussAimingDataStorage.getGaussData(logPrefix);
	}
	
	@Override
	public BulletTracking getBestAimingAngle(Position myself,
			Opponent enemyInfo, Tracking enemyTracking,
			double bulletPower, long currentTime) {
	
		BulletTracking gunConfig = super.getBestAimingAngle(myself,
				enemyInfo, enemyTracking,
				bulletPower, currentTime);
		
		gunConfig.setAimingInfo(new GaussCorrectionInfo(gunConfig));
		
		// shift by a random correction, learned in the advancing direction
		
		double shift = data.getRandomCorrection() / 2.0
						* (gunConfig.getAngleAdvance() / Math.abs(gunConfig.getAngleAdvance()));
		
		// Half the drawn correction is used, signed by the direction of angleAdvance; a correction
		// of 0.04 with a negative step shifts the angle by -0.02.
		Log.log(3, "Applying random correction: " + shift);
		gunConfig.setFiringAngle(gunConfig.getFiringAngle() + shift);
		Log.paintLine(2, myself, gunConfig.getFiringAngle(), Color.BLACK, 0);
		
		return gunConfig;
	}
	
	@Override
	public double[] getEscapeBins(BulletTracking gunConfig) {
		return super.getEscapeBins(gunConfig);
	}
	
	@Override
	public void dumpStats() {
		super.dumpStats();
		Log.log(1, data.toString());
	}

	/**
	 * Once hits plus possible hits reach 15, records how far the reported firing angle lies from
	 * the angle kept in the tracking's GaussCorrectionInfo. The result is signed by the step
	 * direction, so both directions feed one distribution; the cast needs every reported tracking
	 * to carry that info.
	 */
	protected void processEnemyPosition(BulletTracking bulletData) {		
		// ignore until enough hits have been collected
		if ((possibleHits.size() + hits.size()) < 15)
		{
			return;
		}
		
		GaussCorrectionInfo info = (GaussCorrectionInfo)bulletData.getAimingInfo();

		double adjust = AngleUtils.difference(bulletData.getFiringAngle(), info.getOriginalAngle())
						* (bulletData.getAngleAdvance() / Math.abs(bulletData.getAngleAdvance())); // handle both directions
		
		Log.log(3, "New difference: " + adjust);
        
		data.addPoint(adjust);
	}
	
	@Override
	public void hit(BulletTracking hit) {
		// Runs before the base class handles the report.
		processEnemyPosition(hit);
		super.hit(hit);
	}
	
	@Override
	public void possibleHit(BulletTracking obsHit) {
		processEnemyPosition(obsHit);
		super.possibleHit(obsHit);
	}
}
