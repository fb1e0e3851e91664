/*
 * Tracks hit and miss statistics per opponent name in distance bins, in two static maps: incoming
 * and outgoing. Instances built for the same name and direction share one bin array, so their data
 * is combined. getBestDistance compares this keeper's bins with another's and returns the centre
 * of the bin with the largest score gap.
 */
package pa3k;

import java.util.HashMap;
import java.util.Map;

public class ScoreKeeper {
	public static int MAX_DISTANCE = 600;
	public static int BINS = 4;
	
	protected ScoreKeeperBin bins[];
	
	/**
	 * Created lazily by the first constructor call and shared by all instances.
	 */
	private static Map<String, ScoreKeeperBin[]> dataIncoming = null;
	private static Map<String, ScoreKeeperBin[]> dataOutgoing = null;
	
	public ScoreKeeper(String botName, boolean outgoing) {
		if (dataIncoming == null) {
			dataIncoming = new HashMap<String, ScoreKeeperBin[]>();
		}
		if (dataOutgoing == null) {
			dataOutgoing = new HashMap<String, ScoreKeeperBin[]>(); 
		}
		
		Map<String, ScoreKeeperBin[]> map = dataIncoming;
		if (outgoing) {
			map = dataOutgoing;
		}
		if (map.containsKey(botName)) {
			bins = map.get(botName);
		} else {
			bins = new ScoreKeeperBin[BINS];
			for (int i = 0; i < bins.length; i++) {
				bins[i] = new ScoreKeeperBin();
			}
			map.put(botName, bins);
		}
	}
	
	// hit bullet
	public void hit(BulletTracking bullet) {
		this.getBin(bullet.getSource().distance(bullet.getTarget())).hit(bullet.getEnergy());
	}
	
	private ScoreKeeperBin getBin(double distance) {
		// Bin width is MAX_DISTANCE/BINS in integer division, 150 by default; e.g. 320 falls in
		// bin 2, and 600 or more goes to the last bin.
		int which = (int)(distance / (MAX_DISTANCE/BINS));
		if (which >= BINS) {
			which = BINS-1;
		}
		return bins[which];
	}
	
	// miss bullet
	public void miss(BulletTracking bullet) {
		this.getBin(bullet.getSource().distance(bullet.getTarget())).miss(bullet.getEnergy());
	}
	
	public String toString() {
		String r = MAX_DISTANCE + "(" + BINS + "):";
		for (ScoreKeeperBin b : bins) {
			r += " " + b;
		}
		
		return r;
	}
	
	public double getScore(double distance) {
		return this.getBin(distance).countScore();
	}
	
	public double getKellyCriterion(double distance) {
		return this.getBin(distance).countKellyCriterion();
	}
	
	public double getBestDistance(ScoreKeeper target) {
		double max = Double.NEGATIVE_INFINITY;
		int where = 0;
		
		// find largest gap
		for (int i = 0; i < bins.length; i++) {
			// Bins with 3 or fewer points in either keeper get a default score of 0.20; on ties
			// the earlier bin wins.
			double current = 0.20;
			if (bins[i].getPoints() > 3 && target.bins[i].getPoints() > 3) {
            	current = this.bins[i].countScore() - target.bins[i].countScore();
            }
			
            if (current > max) {
				max = current;
				where = i;
			}
		}
		// Centre of the chosen bin; e.g. bin 1 gives 150 × 1.5 = 225.
		double desiredDistance = ScoreKeeper.MAX_DISTANCE / ScoreKeeper.BINS * (where + 0.5);
        Log.log(4, "Desired distance " + desiredDistance + " (" +
        		bins[where].countScore() + 
        		" - " + target.bins[where].countScore() + ")");
		return desiredDistance; 
	}
	
	public int getPoints(double distance) {
		return this.getBin(distance).getPoints();
	}
	
	public int getPoints() {
		int c = 0;
		for (int i = 0; i < bins.length; i++) {
			c += bins[i].getPoints();
		}
		
		return c;
	}

}
