/*
 * Describes one bullet wave: its power, the tick it counts from, the shooter's position, and a
 * snapshot of the target's position, velocity, heading, acceleration and recent travel.
 * computeEscapes turns that snapshot into two escape angles and a middle angle for the projected
 * position, kept inside the span between them. Hit probability, aiming ratio and ARFF feature rows
 * are all derived from these three angles. Our bullets at an opponent use the five- or
 * six-argument constructor, which shifts time by timeOffset. Opponent bullets at us start bare,
 * then setValues with a SelfTracking fills them, and setValues with a Bullet binds the record to a
 * fired bullet.
 */
package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Deque;
import java.util.Iterator;

import robocode.Bullet;
import robocode.Rules;
import robocode.util.Utils;

public class BulletTracking {
    /**
     * Reference tick for ETA and painting. It is creation time plus timeOffset for our waves, or
     * the time passed to setValues(Bullet, long) once bound.
     */
    protected long time;
    protected Bullet bullet;
    protected double energy;
    /**
     * Gap between this wave's arrival and the previous wave's arrival at the same target, as a
     * fraction of this wave's flight time; 1 when there is no previous wave.
     */
    protected double evasionTime;
    protected double targetNormalizedCornerDistance;
    protected double sourceNormalizedCornerDistance;
    protected double targetNormalizedWallDistance;
    protected double sourceNormalizedWallDistance;
    protected Position source;
    protected Position target;
    protected double targetVelocity;
    protected double targetHeading;
    protected double targetRelativeHeading;
    protected boolean simulated;
    protected boolean evaded;
    /**
     * -1 means not yet computed; getDistance fills it once from source and target.
     */
    protected double distance = -1;
    /**
     * -1 means not yet computed; getAimingRatio() fills it once from firingAngle.
     */
    protected double aimingRatio = -1;
    protected double firingAngle;
    protected double positiveAngle;
    protected double negativeAngle;
    protected double middleAngle;
    protected Position positiveEscapePosition;
    protected Position negativeEscapePosition;
    protected double targetDistanceTraveled5;
    protected double targetDistanceTraveled15;
    protected double targetDistanceTraveled30;
    /**
     * Where the middle angle lies across the escape span, from 0 at the negative edge to 1 at the
     * positive edge.
     */
    protected double midAngleRatio;
    /**
     * Ensures the random nudge in adjustForBulletCatchers is applied at most once per record.
     */
    private boolean bulletCatcherAdjusted =false;
    /**
     * True when the projected target position had to be corrected against a wall; exported as
     * mid_hitting_wall.
     */
    protected boolean towardWall;

    protected double acceleration;

    protected Opponent owner;
    protected Opponent targetOpponent;
    protected AimingInfo aimingInfo = null;

    /**
     * Added to the creation tick by the full constructor and subtracted again when reading target
     * history in computeEscapes.
     */
    private static int timeOffset = 2;


    /**
     * Copies field by field into a bare instance, so Position, Bullet and Opponent references are
     * shared, not duplicated. The distance and aimingRatio caches start again at -1, and the
     * bullet-catcher flag starts false.
     */
    public BulletTracking clone(){
        BulletTracking ret = new BulletTracking(this.energy,this.time);
        ret.source = this.source;
        ret.target = this.target;
        ret.targetVelocity = this.targetVelocity;
        ret.targetHeading = this.targetHeading;
        ret.targetRelativeHeading = this.targetRelativeHeading;
        ret.owner = this.owner;

        ret.positiveEscapePosition = this.positiveEscapePosition ;
        ret.negativeEscapePosition = this.negativeEscapePosition ;
        ret.positiveAngle = this.positiveAngle ;
        ret.middleAngle = this.middleAngle ;
        ret.negativeAngle = this.negativeAngle ;
        ret.bullet = this.bullet ;
        ret.targetOpponent = this.targetOpponent ;
        ret.firingAngle = this.firingAngle ;
        ret.evaded = this.evaded ;
        ret.towardWall = this.towardWall;
        ret.targetDistanceTraveled5 = this.targetDistanceTraveled5;
        ret.targetDistanceTraveled15 = this.targetDistanceTraveled15;
        ret.targetDistanceTraveled30 = this.targetDistanceTraveled30;
        
        ret.acceleration = this.acceleration;
        ret.targetNormalizedWallDistance = this.targetNormalizedWallDistance;
        ret.sourceNormalizedWallDistance = this.sourceNormalizedWallDistance;
        ret.targetNormalizedCornerDistance = this.targetNormalizedCornerDistance;
        ret.sourceNormalizedCornerDistance = this.sourceNormalizedCornerDistance;
        
        ret.evasionTime = this.evasionTime ;
        ret.midAngleRatio = this.midAngleRatio ;
        ret.aimingInfo = this.aimingInfo ;
        ret.simulated = this.simulated;
        
        return ret;
     }

    /**
     * Header for Weka's ARFF format. The attribute order must match the value order written by
     * getARFF, with mid_hitting_wall taking isTowardWall.
     */
    public static String getARFFHeader(){
        return "@RELATION aiming\n"
        			+"@ATTRIBUTE opponent {}\n"
        			+"@ATTRIBUTE source_distance_from_wall NUMERIC\n"
        			+"@ATTRIBUTE target_distance_from_wall NUMERIC\n"
        			+"@ATTRIBUTE distance NUMERIC\n"
        			+"@ATTRIBUTE r_hit_prob NUMERIC\n"
        			+"@ATTRIBUTE mid_angle_ratio NUMERIC\n"
        			+"@ATTRIBUTE energy NUMERIC\n"
        			+"@ATTRIBUTE acceleration NUMERIC\n"
        			+"@ATTRIBUTE relative_heading NUMERIC\n"
        			+"@ATTRIBUTE velocity NUMERIC\n"
        			+"@ATTRIBUTE mid_hitting_wall {true,false}\n"
        			+"@ATTRIBUTE source_distance_from_corner NUMERIC\n"
        			+"@ATTRIBUTE target_distance_from_corner NUMERIC\n"
        			+"@ATTRIBUTE evasion_time NUMERIC\n"
        			+"@ATTRIBUTE last5 NUMERIC\n"
        			+"@ATTRIBUTE last15 NUMERIC\n"
        			+"@ATTRIBUTE last30 NUMERIC\n"
        			+"@ATTRIBUTE angle NUMERIC\n"
        			+"@ATTRIBUTE ratio NUMERIC\n" +
        			"\n@DATA\n";
    }

    public String getARFF(){
    	// Position of the firing angle across the escape span. If the span's difference is 0.4 and
    	// the firing angle's difference from the negative edge is 0.1, the ratio is 0.25.
    	double d = AngleUtils.difference(this.firingAngle,this.negativeAngle);
		double d2 = AngleUtils.difference(this.positiveAngle,this.negativeAngle);
		double ratio = d/d2;

    	return this.source.getNormalizedWallDistance()+","
            		 + this.target.getNormalizedWallDistance()+","
            		 + this.source.distance(this.target) + ","
            		 + this.getRandomHitProbability() + ","
            		 + this.midAngleRatio + ","
            		 + this.energy +","
            		 + this.acceleration+","
            		 + this.targetRelativeHeading+","
            		 + Math.abs(this.targetVelocity)+","
            		 + this.isTowardWall() + ","
            		 + this.sourceNormalizedCornerDistance+","
            		 + this.targetNormalizedCornerDistance+","
            		 + this.evasionTime+","
            		 + this.targetDistanceTraveled5+","
            		 + this.targetDistanceTraveled15+","
            		 + this.targetDistanceTraveled30+","
            		 + ratio+","
            		 + this.getAimingRatio()+"\n";
    }

    public BulletTracking(double energy, Position source, Opponent targetOpponent, Tracking bulletTracker, long time,boolean simulated) {
    	this(energy, source, targetOpponent, bulletTracker, time);
    	this.simulated = simulated;
    }

    /**
     * Copies the source, snapshots the target at the given tick, and computes the escape geometry
     * right away. If reading the opponent's history throws, the trace is printed and the affected
     * features stay 0, with target possibly null.
     */
    public BulletTracking(double energy, Position source, Opponent targetOpponent, Tracking bulletTracker, long time) {
        this.source = new Position(source);
        this.targetOpponent = targetOpponent;
        this.time = time + timeOffset;
        this.towardWall = false;

        try {
        	this.target = new Position(targetOpponent.getLastPosition(time));
            targetVelocity = targetOpponent.getLastVelocity(time);
            targetHeading = targetOpponent.getLastHeading(time);
            targetRelativeHeading =  Math.abs(AngleUtils.difference(targetOpponent.getLastHeading(), (this.target.getDirectionTo(source))));

            // Change in speed between the last two ticks, ignoring direction; positive means the
            // target sped up.
            this.acceleration = Math.abs(targetOpponent.getLastVelocity(time))-Math.abs(targetOpponent.getLastVelocity(time-1));
            // Travel distances are only taken after tick 40; before that the three values stay 0.
            if(time>40){
        		this.targetDistanceTraveled5 =  this.target.distance(targetOpponent.getLastPosition(time-5));
        		this.targetDistanceTraveled15 = this.target.distance(targetOpponent.getLastPosition(time-15));
        		this.targetDistanceTraveled30 = this.target.distance(targetOpponent.getLastPosition(time-30));
        	}
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        this.energy = energy;
        bullet = null; // No bullet yet
        evaded = false;
        Deque<BulletTracking> ownBullets = bulletTracker.getOwnBullets();
        if (ownBullets.size() > 0) {
            assert (this != ownBullets.getLast());
            // Example at power 1.8 (speed 14.6) and 400 pixels: flight time is about 27.4 ticks.
            // If this wave lands 10 ticks after the last own bullet, evasionTime is about 0.365.
            evasionTime = getETA(target) - ownBullets.getLast().getETA(target);
            evasionTime /= getDistance() / getVelocity();
        }
        else
            evasionTime = 1;
        // targetOpponent is already set here, so computeEscapes takes the opponent-history branch
        // and the null SelfTracking is not read.
        computeEscapes(null);
    }

    /*
     * Bare tracking with only energy and time set; the rest is filled in later.
     */
    public BulletTracking(double energy, long time) {
        this.energy = energy;
        this.time = time;
        bullet = null; // No bullet yet
        evaded = false;
        towardWall = false;
    }

    /**
     * Fills a bare record for a bullet aimed at us, reading our own history one tick back. The 6,
     * 16 and 31 offsets give 5, 15 and 30 ticks of travel measured from offset 1.
     */
    public void setValues(Position source, SelfTracking target, Tracking bulletTracker, Opponent opponent) throws Exception {
    	this.source = new Position(source);

    	try {
            this.target = new Position(target.getLastPosition(1));
    		targetVelocity = target.getLastVelocity(1);
            targetHeading = target.getLastHeading(1);
    		targetRelativeHeading =  Math.abs(AngleUtils.difference(target.getLastHeading(1), (this.target.getDirectionTo(source))));
    		this.acceleration = Math.abs(target.getLastVelocity(1))-Math.abs(target.getLastVelocity(2));
    		this.targetDistanceTraveled5 =  this.target.distance(target.getLastPosition(6));
    		this.targetDistanceTraveled15 = this.target.distance(target.getLastPosition(16));
    		this.targetDistanceTraveled30 = this.target.distance(target.getLastPosition(31));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        this.owner = opponent;
        // Clearing targetOpponent makes computeEscapes take the SelfTracking branch.
        targetOpponent = null;
        Deque<BulletTracking> trackedBullets = bulletTracker.getTrackedBullets();
        if (trackedBullets.size() > 0) {
            assert (this != trackedBullets.getLast());
            // Measured against the most recent tracked opponent bullet, the same way the
            // constructor uses our own last bullet.
            evasionTime = getETA(this.target) - trackedBullets.getLast().getETA(this.target);
            evasionTime /= getDistance() / getVelocity();
        }
        else
            evasionTime = 1;
        computeEscapes(target);
    }

    /*
     * Binds this tracking to a fired bullet
     */
    public void setValues(Bullet bullet, long time) {
        // Replaces the reference tick with the given firing time and clears owner. getEscapeBins,
        // which needs owner, is therefore only usable before this call.
        this.time = time;
        this.bullet = bullet;
        owner = null;
    }

    private void computeEscapes(SelfTracking selfTracking) {
        assert (time != 0);
        // Fixed value passed to computeEscapePosition as its distance argument for both escape
        // directions.
        double distance = 8.0;
        // If projection throws, the middle angle falls back to the target's current position.
        Position future = target;

        this.targetNormalizedWallDistance = target.getNormalizedWallDistance();
        this.sourceNormalizedWallDistance = source.getNormalizedWallDistance();
        this.targetNormalizedCornerDistance = target.getNormalizedCornerDistance();
        this.sourceNormalizedCornerDistance = source.getNormalizedCornerDistance();
        try {
            if (targetOpponent != null) {
                // Projects from the target's last two velocities and headings, reading history
                // timeOffset + 1 ticks before the shifted time, that is, one tick before the
                // snapshot.
                future = target.projectPosition(source, getVelocity(), targetVelocity, targetOpponent.getLastVelocity(time - timeOffset - 1), targetHeading, targetOpponent.getLastHeading(time - timeOffset - 1), timeOffset-1);
                negativeEscapePosition = target.computeEscapePosition(targetVelocity, targetHeading, source, getVelocity(), -1, distance,timeOffset-1);
                positiveEscapePosition = target.computeEscapePosition(targetVelocity, targetHeading, source, getVelocity(), 1, distance,timeOffset-1);
            }
            else {
                future = target.projectPosition(source, getVelocity(), selfTracking.getLastVelocity(1), selfTracking.getLastVelocity(2), selfTracking.getLastHeading(1), selfTracking.getLastHeading(2), 1);
                negativeEscapePosition = target.computeEscapePosition(targetVelocity, targetHeading, source, getVelocity(), -1, distance, 1);
                positiveEscapePosition = target.computeEscapePosition(targetVelocity, targetHeading, source, getVelocity(), 1, distance,1);
            }
        }
        catch (Exception e) {
        	e.printStackTrace();
        }

        // Once set, towardWall stays true; nothing here resets it.
        if(future.isWallCorrected())
        	this.towardWall=true;

        // All three angles are measured from the source, so the escape span is the angular width
        // the target can reach before the wave arrives.
        positiveAngle = source.getDirectionTo(positiveEscapePosition);
        negativeAngle = source.getDirectionTo(negativeEscapePosition);
        middleAngle = source.getDirectionTo(future);
        assert (!Double.isNaN(positiveAngle));
        assert (!Double.isNaN(middleAngle));
        assert (!Double.isNaN(negativeAngle));
        // Keep the middle angle inside the escape range, shifted slightly off its edges.
        if (AngleUtils.difference(positiveAngle, negativeAngle) > 0){
            if (AngleUtils.difference(middleAngle, negativeAngle) < 0)
                middleAngle = Utils.normalAbsoluteAngle((negativeAngle + 0.03));
            else if (AngleUtils.difference(positiveAngle, middleAngle) < 0)
                middleAngle = Utils.normalAbsoluteAngle((positiveAngle - 0.03));
        }
        else {
            if (AngleUtils.difference(middleAngle, negativeAngle) > 0)
                middleAngle = Utils.normalAbsoluteAngle((negativeAngle - 0.03));
            else if (AngleUtils.difference(positiveAngle, middleAngle) > 0)
                middleAngle = Utils.normalAbsoluteAngle((positiveAngle + 0.03));
        }

        // Example: if middle differs from negative by 0.1 and positive differs from negative by
        // 0.4, the ratio is 0.25. After the clamp above it normally lies between 0 and 1.
        midAngleRatio = AngleUtils.difference(middleAngle,negativeAngle) / AngleUtils.difference(positiveAngle,negativeAngle);
    }

    /*
     * Angle covered by a robot width at the target distance, signed like the escape range.
     */
    public double getAngleAdvance() {
        // At 400 pixels this gives atan2(25, 400) ≈ 0.0624 radians, taking the sign of the span.
        int ourWidth = 25;
        if (AngleUtils.difference(positiveAngle, negativeAngle) > 0)
            return Math.atan2(ourWidth, source.distance(target));
        else
            return Math.atan2(ourWidth, source.distance(target)) * -1;
    }

    /**
     * Fraction of the escape span covered by one robot width. A span difference of 0.5 with an
     * advance of 0.0624 gives about 0.125. Spans narrower than 0.005, and non-positive ratios,
     * count as a certain hit (1).
     */
    public double getRandomHitProbability() {
        double angle = AngleUtils.difference(positiveAngle, negativeAngle);
        if (Math.abs(angle) < 0.005)
            return 1;
        else {
            double probability = getAngleAdvance() / angle;
            if (probability > 1)
                probability = 1;
            if (probability <= 0)
                probability = 1;
            return probability;
        }
    }

    /**
     * Robocode's bullet speed is 20 - 3 × power, so the 1.8 probe travels 14.6 pixels per tick.
     */
    public double getVelocity() {
        return Rules.getBulletSpeed(energy);
    }

    public double getAimingRatio(Position bullet) {
        return getAimingRatio(source.getDirectionTo(bullet));
    }

    public double getAimingRatio() {
        // Computed once from firingAngle on the first call and reused afterwards.
        if (aimingRatio == -1)
            aimingRatio = getAimingRatio(firingAngle);
        return aimingRatio;
    }

    /**
     * Maps an angle to 0 at or beyond the negative edge, 0.5 at the middle, and 1 at or beyond the
     * positive edge, each half linear. If the angle's difference from negative is half the
     * middle's, first is 0.5 and second is negative, giving 0.25. A second of 0.5 instead gives
     * 0.75.
     */
    public double getAimingRatio(double angle) {
        double first = AngleUtils.difference(angle, negativeAngle) / AngleUtils.difference(middleAngle, negativeAngle);
        double second = AngleUtils.difference(angle, middleAngle) / AngleUtils.difference(positiveAngle, middleAngle);
        if (first < 0)
            return 0;
        else if (second > 1)
            return 1;
        else if (second < 0)
            return first / 2;
        else
            return 0.5 + second / 2;
    }

    /**
     * This removes the first entry whose bullet equals the given one and returns it; when none
     * matches it gives null.
     */
    public static BulletTracking remove(Deque<BulletTracking> bullets, Bullet bullet) {
        // Only entries whose bullet equals the given one match, so records not yet bound to a
        // Bullet are never removed. The given bullet must not be null.
        BulletTracking alive = null;
        for (Iterator<BulletTracking> i = bullets.iterator(); i.hasNext();) {
            alive = i.next();
            if (bullet.equals(alive.getBullet())) {
                // Returning right after the removal means the iterator is never advanced over the
                // changed deque.
                bullets.remove(alive);
                return alive;
            }
        }
        return null;
    }

    /*
     * This function returns the eta to reach passed in position
     */
    public long getETA(Position position) {
        // Reference tick plus rounded flight ticks, minus one. Example: time 100, 292 pixels at
        // speed 14.6 gives 100 + 20 - 1 = 119.
        return time + Math.round(source.distance(position) / getVelocity()) - 1;
    }

    public double getEnergy() {
        return energy;
    }

    public Opponent getOwner() {
        return owner;
    }

    public long getTime() {
        return time;
    }

    public Position getSource() {
        return source;
    }

    public Bullet getBullet() {
        return bullet;
    }

    public Opponent getTargetOpponent() {
        return targetOpponent;
    }

    public void onPaint(Graphics2D g) {
        // Requires computeEscapes to have produced both escape positions.
        g.drawLine((int) source.x, (int) source.y, (int) negativeEscapePosition.x, (int) negativeEscapePosition.y);
        g.drawLine((int) source.x, (int) source.y, (int) positiveEscapePosition.x, (int) positiveEscapePosition.y);
    }

    public double getDamage() {
        // Uses Robocode's damage rule for this power: 4 × power, plus 2 × (power - 1) above power
        // 1.
        return Rules.getBulletDamage(energy);
    }

    public Position getPositiveEscapePosition() {
        return positiveEscapePosition;
    }

    public double getFiringAngle() {
        return firingAngle;
    }

    /**
     * Clamps the angle back inside the escape span the same way computeEscapes clamps the middle
     * angle, 0.03 radians in from the crossed edge.
     */
    public void setFiringAngle(double angle) {
        firingAngle = angle;
        // Ensure, that aiming angle remains in correct angle
        if (AngleUtils.difference(positiveAngle, negativeAngle) > 0){
            if (AngleUtils.difference(angle, negativeAngle) < 0)
                firingAngle = (negativeAngle + 0.03);
            else if (AngleUtils.difference(positiveAngle, angle) < 0)
                firingAngle = (positiveAngle - 0.03);
        }
        else {
            if (AngleUtils.difference(angle, negativeAngle) > 0)
                firingAngle = (negativeAngle - 0.03);
            else if (AngleUtils.difference(positiveAngle, angle) > 0)
                firingAngle = ((positiveAngle + 0.03));
        }
    }

    public Position getNegativeEscapePosition() {
        return negativeEscapePosition;
    }

    public Position getTarget() {
        return target;
    }

    public double getPositiveAngle() {
        return positiveAngle;
    }

    public double getMiddleAngle() {
        return middleAngle;
    }

    public double getNegativeAngle() {
        return negativeAngle;
    }

    public String toString() {
        return "Source " + source + "@" + time + "(" + energy + ") -> " + negativeAngle + ", " +middleAngle+", "+positiveAngle;
    }

    public void setEvaded() {
        evaded = true;
    }

    public boolean getEvaded() {
        return evaded;
    }

    public double getDistance() {
        // Cached on the first call, so it reflects source and target as they were then.
        if (distance == -1)
            distance = source.distance(target);
        return distance;
    }

    public double[] getEscapeBins() {
        // Delegates to the owner's opponent-aiming model, so owner must be set by setValues with a
        // SelfTracking and not yet cleared.
        assert (owner != null);
        return owner.getOpponentAiming().getEscapeBins(this);
    }

    public boolean isTowardWall() {
        return towardWall;
    }

    public void paint(int debugLevel, long time) {
        Color blank = new Color(255,255,255,70);
        // The circle is the wavefront: radius is speed × ticks since the reference time. For
        // example, 10 ticks at 14.6 gives a radius of 146.
        Log.paintCircle(debugLevel,source,(int)(Rules.getBulletSpeed(energy)*(time-this.time)),blank,0);
        Log.paintLine(debugLevel,source,negativeAngle,blank,0);
        Log.paintLine(debugLevel,source,positiveAngle,blank,0);
    }
    
	public double getTargetDistanceFromWall() {
		return targetNormalizedWallDistance;
	}

	public double getSourceDistanceFromWall() {
		return sourceNormalizedWallDistance;
	}
	public double getTargetVelocity() {
		// Speed only; the sign of the stored velocity is dropped.
		return Math.abs(this.targetVelocity);
	}
	public double getMidAngleRatio() {
		return midAngleRatio;
	}

	public double getAcceleration() {
		return acceleration;
	}
	
	public AimingInfo getAimingInfo(){
		return aimingInfo;
	}
	
	public void setAimingInfo(AimingInfo aimingInfo){
		this.aimingInfo = aimingInfo;
	}
	
	public void adjustForBulletCatchers() {
		// Repeated calls do nothing after the first, so the angle drifts by at most one nudge.
		if (bulletCatcherAdjusted) return;
		bulletCatcherAdjusted = true;
		// Scale the Gaussian offset down to a tiny nudge of the firing angle
		setFiringAngle(getFiringAngle() + Utils.getRandom().nextGaussian() / 10000);
	}
	
	public boolean isSimulated() {
		return simulated;
	}

	public double getRelativeHeading() {
		return targetRelativeHeading;
	}

	/**
	 * Distance the target covered over the last 15 ticks of history, or 0 when that history was
	 * not read.
	 */
	public double getLast15() {
		return targetDistanceTraveled15;
	}
}
