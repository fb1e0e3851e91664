package pa3k;

/**
 * How often an opponent changed its speed after one of our shots, and how often it did not.
 */
public class OpponentBulletReaction {
	public int bulletsReactedTo;
	public int bulletsIgnored;
}
