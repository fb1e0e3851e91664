/*
 * Reads the firing angle at construction, so it must be built before the firing angle is shifted.
 */
package pa3k;

/**
 * Keeps the firing angle that TronAiming chose, before the Gauss correction shifts it.
 */
public class GaussCorrectionInfo extends AimingInfo {
	protected double originalAngle;

	public GaussCorrectionInfo(BulletTracking bullet) {
		originalAngle = bullet.getFiringAngle();
	}

	public double getOriginalAngle() {
		return originalAngle;
	}
}
