/*
 * A single counter that starts at zero and goes up by one on each call to shot.
 */
package pa3k;

/**
 * Counts the shots that a configuration (aiming or evasive) has seen.
 */
public class Configuration {
	protected int shots;

	public void shot() {
		shots++;
	}
}
