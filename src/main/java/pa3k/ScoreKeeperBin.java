/*
 * Counts shots as hits or misses together with the summed bullet power, then turns the hit rate
 * and mean power into an energy-per-gun-heat score and a Kelly betting fraction; both return 0
 * before any shot is recorded.
 */
package pa3k;

import robocode.Rules;

class ScoreKeeperBin {
	
	private int points;
	private double sumEnergy;
	private int hits;
	
	public double countScore() {
		if(points==0)
			return 0;

		return countScore(sumEnergy/points);
	}
	
	public int getPoints() {
		return points;
	}

	public double countKellyCriterion() {
		if(points==0)
			return 0;

		return countKellyCriterion(sumEnergy/points);
	}

	public void hit(double energy) {
		sumEnergy+=energy;
		hits++;
		points++;
	}

	public void miss(double energy) {
		sumEnergy+=energy;
		points++;
	}
	
	/**
	 * Expected energy gain per shot divided by ten times gun heat. The gain is damage plus the 3x
	 * power refunded on a hit, weighted by hit rate, minus the power spent. Example: power 3 at a
	 * 50% hit rate gives (0.5*(12+4+9)-3)/16, about 0.59.
	 */
	public double countScore(double power) {
		return (((double)hits/points) * (Rules.getBulletDamage(power) + power * 3.0) - power) / (Rules.getGunHeat(power) * 10);
	}

	public double countKellyCriterion(double power) {
		if(hits==0)
			return 0;

		double hitChance = (double)hits/points;
		// Net return per unit of power risked on a hit.
		double odds = (Rules.getBulletDamage(power) + power * 3.0 - power) / power;
		
		return (hitChance*(odds+1)-1)/odds;
	}
	
	public String toString() {
		if(points>0)
			return (double)hits/points+" ("+sumEnergy/points+") ["+"s:"+countScore()+", k:"+countKellyCriterion()+"]";
		else
			return "N/A";
	}

}
