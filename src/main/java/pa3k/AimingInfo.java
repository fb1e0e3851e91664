package pa3k;

/**
 * What an aiming attaches to the bullet it aimed.
 */
public abstract class AimingInfo {
}
