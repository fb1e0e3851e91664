/*
 * Keeps opponents in a name-keyed map, creating each entry on first lookup, plus two queues in
 * insertion order: enemy bullets inferred from scans and bullets we fired. Each tick, turn steers
 * the radar and then turnBulletTracking retires only the head of each queue once its ETA is more
 * than three ticks past. A retired bullet is reported to its opponent as a miss, together with a
 * clone re-aimed at where the target actually was. Hit and bullet-hit-bullet events remove
 * matching entries earlier, and shots are counted on any configuration that has been set.
 */
package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * module responsible for tracking robots encountered on the battlefield
 */
public class Tracking extends RobotModule {

	// enemy robots
	protected Map<String, Opponent> opponents;
	
	/**
	 * Its position history is used to re-aim enemy bullets that missed us.
	 */
	protected SelfTracking selfTracking;

	protected Aiming selfAiming;
	// tracked bullets
	protected Deque<BulletTracking> trackedBullets;

	// own fired bullets
	protected Deque<BulletTracking> ownBullets;
	
	// robot currently registered as opponent of interest
	private Opponent scanningTarget;

	// last hit by opponent
	protected Opponent lastHitBy;
	
	// Module responsible for movement of the robot
	private CircleMoving moving;
	
	/**
	 * getByName uses it to build an entry for any name not yet in the map.
	 */
	protected OpponentCreator opponentCreator;
	
	private Configuration aimingConfiguration;
	private Configuration evasiveConfiguration;
	/**
	 * Set when we fire, are hit by a bullet or ram a robot; only clearEnergyChange resets it.
	 */
	private boolean energyChange;
	
	public Tracking(AdvancedRobot robot, SelfTracking selfTracking,OpponentCreator opponentCreator) {
		super(robot);
		this.selfTracking = selfTracking;
		opponents = new TreeMap<String, Opponent>();
		trackedBullets = new LinkedList<BulletTracking>();
		ownBullets = new LinkedList<BulletTracking>();
		this.opponentCreator = opponentCreator;
		lastHitBy = null;
		
		aimingConfiguration = null;
		evasiveConfiguration = null;
		energyChange = false;
	}
	
	public void clearEnergyChange() {
		energyChange = false;
	}
	
	@Override
	public void init() {
	}

	/**
	 * Only the head of each queue is examined, so each call retires at most one enemy bullet and
	 * one own bullet.
	 */
	protected void turnBulletTracking() {
		BulletTracking tb = trackedBullets.peekFirst();
		
		if(tb!=null) {
			long time = robot.getTime();

			// Example: an ETA of 100 becomes 99, so the bullet is marked evaded from tick 99 and
			// retired from tick 103, when 99 < 100 holds.
			long eta = tb.getETA(new Position(robot))-1;
			
			if(eta<=time)
				tb.setEvaded();
			
			// The three-tick margin matches the ETA window hitByBullet accepts, so a real hit is
			// claimed there before the bullet is counted as a miss here.
			if(eta<time-3) {
				Log.log(3,"Opponent "+tb.getOwner()+" missed from "+tb.getSource());

				trackedBullets.removeFirst();
				tb.getOwner().bulletMissedMe(tb);
				
				// The bullet has already been removed and reported missed, so an exception here
				// skips only the corrected-angle report and the drawing.
				BulletTracking correctBullet = tb.clone();
				try {
					correctBullet.setFiringAngle(correctBullet.getSource().getDirectionTo(selfTracking.getLastPosition((int) (robot.getTime() - eta -1))));
					correctBullet.getOwner().bulletPossibleHitMe(correctBullet);

					Log.log(3,"  the correct aiming ration was: "+(100*correctBullet.getAimingRatio())+"%");

					Log.paintArc(3, tb.getSource(), tb.getNegativeAngle(), AngleUtils.difference(tb.getPositiveAngle(),tb.getNegativeAngle()), 200, new Color(255,100,100,30), 0);
					
					Log.paintLine(3, correctBullet.getSource(), correctBullet.getFiringAngle(), new Color(255,0,0), 0);
				} catch (Exception e) {}
			}
		}
		
		long time = robot.getTime();

		BulletTracking ob = ownBullets.peekFirst();
		if (ob!=null) {
			// ETA is measured against the target's last known position.
			long eta = ob.getETA(ob.getTargetOpponent().getLastPosition())-1;
			
			if(eta<time-3) {
				Position pos = null;
				try {
					// time-(time-eta-1) reduces to eta+1; with eta 99 this asks for the target's
					// position at tick 100.
					pos = ob.getTargetOpponent().getLastPosition(time-(time-eta-1));
				} catch (Exception e) {
					// no history for that tick: the bullet is retired as a plain miss
					ownBullets.removeFirst();
					ob.getTargetOpponent().bulletMiss(ob);
					return;
				}
				
				BulletTracking correctBullet = ob.clone();
				correctBullet.setFiringAngle(ob.getSource().getDirectionTo(pos));
				
				double correctRatio = correctBullet.getAimingRatio();
				
				try {
					Log.log(3,"We missed "+ob.getTargetOpponent()+" at angle "+ob.getAimingRatio()+", target was at "+correctRatio);
					Log.paintArc(3,ob.getSource(), ob.getNegativeAngle(), AngleUtils.difference(ob.getPositiveAngle(),ob.getNegativeAngle()), 200, new Color(255,255,255,30), 0);

					Log.paintLine(3, ob.getSource(), ob.getFiringAngle(), new Color(0,0,0), 0);
					Log.paintLine(3, correctBullet.getSource(), correctBullet.getFiringAngle(), new Color(255,255,255), 0);
				} catch (Exception s) {
					s.printStackTrace();
				}

				// The corrected angle is reported as a possible hit before the plain miss report.
				ownBullets.removeFirst();
				ob.getTargetOpponent().bulletPossibleHit(correctBullet);
				ob.getTargetOpponent().bulletMiss(ob);
			}
		}
		
		// Paints every queued bullet as it will be one tick ahead.
		for(BulletTracking b: ownBullets)
			b.paint(3,time+1);
		
		for(BulletTracking b: trackedBullets)
			b.paint(3,time+1);

	}

	/**
	 * While the target was seen within the last three ticks, the radar is ordered a quarter turn
	 * toward whichever side it lies on, so the beam swings back and forth across it. Otherwise the
	 * radar keeps sweeping right.
	 */
	@Override
	public void turn() {
		// keep the radar on the opponent of interest
		if (scanningTarget != null) {
			// if the opponent is older than 3 ticks, quit the watch
			if (scanningTarget.lastSeen(robot.getTime()) > 3)
				scanningTarget = null;
			else {
				Position selfPos = new Position(robot);
				double absoluteDirection = selfPos.getDirectionTo(scanningTarget.getLastPosition());

				if (Utils.normalRelativeAngle(absoluteDirection
						- robot.getRadarHeadingRadians()) > 0)
					robot.setTurnRadarRightRadians(Math.PI / 2);
				else
					robot.setTurnRadarLeftRadians(Math.PI / 2);
			}
		}

		// if no opponent set to observe, sweep the radar around
		if (scanningTarget == null)
			robot.setTurnRadarRightRadians(Math.PI / 2);

		// Bullet bookkeeping runs after the radar orders on every tick.
		turnBulletTracking();
	}

	/**
	 * Queues our bullet, tells its target opponent, and counts the shot on the aiming
	 * configuration when one is set.
	 */
	public void bulletFired(BulletTracking bulletTracking, Opponent mostLikelyOpponent) {
		energyChange = true;
		ownBullets.add(bulletTracking);	
		bulletTracking.getTargetOpponent().firedAt(bulletTracking);
		
		// register fired bullet if aiming configuration present
		if(aimingConfiguration!=null)
			aimingConfiguration.shot();
	}

	/**
	 * Every event handler resolves names here, so any name seen becomes a map entry. The TreeMap
	 * keeps entries in name order.
	 */
	public Opponent getByName(String name) {
		Log.log(4,"Looking up: '"+name+"'");
		
		Opponent opponent = opponents.get(name);

		if(opponent==null) {
			Log.log(2,"Not found, creating: '"+name+"'");
			opponent = opponentCreator.createOpponent(name,robot);
			opponents.put(name,opponent);
		}
		
		return opponent;
	}

	public void opponentScanned(ScannedRobotEvent e) {
		Opponent o = getByName(e.getName());
		
		// After the first scan, lastHitBy is no longer null even if nobody has hit us.
		if(lastHitBy==null)
			lastHitBy = o;
		
		// absolute bearing: relative bearing plus own heading
		BulletTracking bulletTracking = o.updateInfo(e, e.getBearingRadians()+robot.getHeadingRadians(), new Position(robot));
		
		// bullet fired, start tracking
		if(bulletTracking!=null) {
			Log.log(3,"Energy drop detected at "+o+": "+bulletTracking.getEnergy());
			
			// register detected bullet with logic monitoring our evasive movement
			if(evasiveConfiguration!=null)
				evasiveConfiguration.shot();

			try {
				// The owner's position one tick earlier is taken as the firing spot. If that
				// fails, the trace is printed and the bullet is still queued.
				bulletTracking.setValues(o.getLastPosition(robot.getTime()-1), selfTracking, this, o);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			trackedBullets.add(bulletTracking);
		}
	}

	/**
	 * Only the first queued bullet that matches owner, power and an ETA within three ticks of now
	 * is claimed. An unmatched hit still updates lastHitBy.
	 */
	public void hitByBullet(HitByBulletEvent e) {
		energyChange = true;
		Opponent o = getByName(e.getName());
		lastHitBy = o;
		long time = robot.getTime();
	
		for(BulletTracking b: trackedBullets) {
			long eta = b.getETA(new Position(e.getBullet()));
			Log.log(3,"Checking against bullet: "+b);
			Log.log(3,"Computed ETA: "+eta+", actual time: "+e.getTime());
				
			// Powers are compared to hundredths: 1.995 gives (int)200.0 and 2.0 gives (int)200.5,
			// so both are 200.
			if(b.getOwner()==o && (int)((b.getEnergy()+0.005)*100) == (int)((e.getPower()+0.005)*100) && eta>=time-3 && eta<=time+3) {
				b.setFiringAngle(e.getBullet().getHeadingRadians());

				Log.log(2,"Hit by bullet from "+o+" fired at "+b.getTime()+" at "+b.getSource());
				Log.log(3,"Random hit probability "+(int)(b.getRandomHitProbability()*100)+"%, aiming ratio "+(int)(b.getAimingRatio()*100)+"%");
	
				Log.paintArc(3,b.getSource(), b.getNegativeAngle(), AngleUtils.difference(b.getPositiveAngle(),b.getNegativeAngle()), 200, new Color(255,100,100,30), 0);
				Log.paintLine(3, b.getSource(), b.getFiringAngle(), new Color(255,0,0), 0);
				
				// Returning right after the removal keeps the for-each iterator from advancing
				// past the change.
				trackedBullets.remove(b);
				o.bulletHitMe(b);
				// setMoving must have been called first, or this throws a NullPointerException.
				moving.bulletHitMe(b);
				return;
			}
		}
		
		Log.log(2,"Hit by unidentified bullet");
	}

	/**
	 * Returned in name order.
	 */
	public Object[] getTargets() {
		return opponents.values().toArray();
	}

	public void setOpponentOfInterest(Opponent scanningTarget) {
		this.scanningTarget = scanningTarget;
	}

	public void bulletHitBullet(BulletHitBulletEvent event) {
		Bullet hitBullet = event.getHitBullet();
		// find the bullet in our bullets
		BulletTracking originatingBullet = BulletTracking.remove(ownBullets,event.getBullet());

		try {
			// Our bullet counts as a miss only if the collision point is farther from its source
			// than the target now is, meaning it had already passed the target.
			if(originatingBullet.getSource().distance(hitBullet.getX(),hitBullet.getY()) > originatingBullet.getSource().distance(originatingBullet.getTargetOpponent().getLastPosition(robot.getTime()))) {			
				originatingBullet.getTargetOpponent().bulletMiss(originatingBullet);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Opponent o = getByName(hitBullet.getName());
		long eta;

		for(BulletTracking b: trackedBullets) {
			eta = b.getETA(new Position(hitBullet.getX(),hitBullet.getY()));

			// As in hitByBullet, powers are compared rounded to hundredths; the ETA window is two ticks.
			if(b.getOwner()==o && (int)((b.getEnergy()+0.005)*100) == (int)((hitBullet.getPower()+0.005)*100) && eta>=event.getTime()-2 && eta<=event.getTime()+2) {
				Log.log(2,"Bullet shot down by "+o+" fired at "+b.getTime()+" at "+b.getSource());
				Log.log(3,"Random hit probability "+(int)(b.getRandomHitProbability()*100)+"%");
	
				trackedBullets.remove(b);
				return;
			}
		}
	}

	public void bulletMissed(BulletMissedEvent event) {
	}

	/**
	 * A hit is credited to the victim even if it was not the intended target. The firing angle is
	 * re-aimed at the target's position one tick earlier.
	 */
	public void bulletHit(BulletHitEvent event) {
		Bullet bullet = event.getBullet();

		Opponent hitOpp = getByName(bullet.getVictim());
			
		BulletTracking bt = BulletTracking.remove(ownBullets,bullet);

		if(bt!=null) {
			try {
				bt.setFiringAngle(bt.getSource().getDirectionTo(bt.getTargetOpponent().getLastPosition(robot.getTime()-1)));
			} catch (Exception e) {			
			}

			Log.paintArc(3, bt.getSource(), bt.getNegativeAngle(), AngleUtils.difference(bt.getPositiveAngle(),bt.getNegativeAngle()), 200, new Color(255,255,255,30), 0);
			Log.paintLine(3, bt.getSource(), bt.getFiringAngle(), new Color(255,255,255), 0);

			hitOpp.bulletHit(bt);

			// When another robot took the hit and the intended target is closer to the source than
			// the victim, the bullet passed the target, which is then charged a miss.
			if(hitOpp!=bt.getTargetOpponent()) {
				try {
					if(bt.getTargetOpponent().getLastPosition(robot.getTime()).distance(bt.getSource()) < hitOpp.getLastPosition(robot.getTime()).distance(bt.getSource())) {
						bt.getTargetOpponent().bulletMiss(bt);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.log(2,"Bullet hit with no tracking");
		}
	}

	/**
	 * Drops the radar lock if it pointed at the dead robot before notifying its entry.
	 */
	public void robotDeath(RobotDeathEvent e) {
		Opponent o = getByName(e.getName());

		if(scanningTarget==o)
			scanningTarget = null;
		
		o.death();
	}

	@Override
	public void onPaint(Graphics2D g) {
	}

	public Deque<BulletTracking> getTrackedBullets() {
		return trackedBullets;
	}

	public Deque<BulletTracking> getOwnBullets() {
		return ownBullets;
	}

	/**
	 * Among non-evaded bullets, a later bullet from the current pick's owner is skipped. Another
	 * owner's bullet replaces the pick only when its ETA is sooner and still in the future, while
	 * the first bullet examined is taken whatever its ETA.
	 */
	public BulletTracking getClosestBullet() {
		Position selfPos = new Position(robot);
		BulletTracking bf = null;
		
		for(BulletTracking b: trackedBullets)
			if(!b.getEvaded() && (bf==null || bf.getOwner()!=b.getOwner())) {
				long eta = b.getETA(selfPos);
				if(bf==null || (bf.getETA(selfPos)>eta && eta>robot.getTime()))
					bf = b;
			}
		
		return bf;
	}
	
	/**
	 * The first queued bullet from this opponent, whether evaded or not; null if none.
	 */
	public BulletTracking getClosestBullet(Opponent o) {
		BulletTracking bf = null;
		
		for(BulletTracking b: trackedBullets)
			if(b.getOwner()==o) {
				bf = b;
				break;
			}
		
		return bf;
	}

	public Opponent getLastHitBy() {
		return lastHitBy;
	}

	public void setMoving(CircleMoving moving) {
		this.moving = moving;
	}

	public void setAimingConfiguration(Configuration aimingConfiguration) {
		this.aimingConfiguration = aimingConfiguration;
	}

	public void setEvasiveConfiguration(Configuration evasiveConfiguration) {
		this.evasiveConfiguration = evasiveConfiguration;
	}

	/**
	 * Tells the rammed opponent it lost Rules.ROBOT_HIT_DAMAGE in the collision.
	 */
	public void onHitRobot(HitRobotEvent event) {
		energyChange = true;
		getByName(event.getName()).giveSolicitedEnergyLost(Rules.ROBOT_HIT_DAMAGE);
	}

	/**
	 * On our death, every known opponent dumps its aiming statistics.
	 */
	public void death(DeathEvent event) {
		for(Opponent o: this.opponents.values())
			o.getSelfAiming().dumpStats();
	}

	/**
	 * Unlike bulletFired, this neither notifies the target nor counts the shot on the aiming
	 * configuration.
	 */
	public void injectBullet(BulletTracking b) {
		ownBullets.add(b);
	}
}
