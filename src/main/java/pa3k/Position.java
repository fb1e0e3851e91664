/*
 * A point on the Robocode battlefield, plus the geometry this robot uses to predict where it can
 * move. Battlefield size is kept in static fields, so setBattleField must run before any wall,
 * corner or centre method, or those see a 0×0 field. Headings use the Robocode compass convention
 * (0 = north, clockwise), which is why modify adds sin to x and cos to y. The escape and
 * projection methods simulate movement tick by tick from this point: each step calls modify and
 * then adjustForWalls, which slides the step along a wall and sets wasWallCorrected. kNeighbors
 * clusters a set of points and puts the largest cluster's centre first.
 */
package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import robocode.Bullet;
import robocode.Robot;
import robocode.Rules;
import robocode.util.Utils;

@SuppressWarnings("serial")
public class Position extends Point2D.Double {

	/**
	 * Shared by every instance and 0 until setBattleField is called.
	 */
	private static double BATTLEFIELD_WIDTH;
	private static double BATTLEFIELD_HEIGHT;
	
	public static void setBattleField(final Robot robot) {
		BATTLEFIELD_WIDTH = robot.getBattleFieldWidth();
		BATTLEFIELD_HEIGHT = robot.getBattleFieldHeight();
	}
	public static Position getCenter() {
		return new Position(BATTLEFIELD_WIDTH / 2, BATTLEFIELD_HEIGHT / 2);
	}
	
	public Position(final Robot source) {
		this.x = source.getX();
		this.y = source.getY();
	}
	public Position(final Position p) {
		this.x = p.x;
		this.y = p.y;
	}
	public Position() {
		this.x = 0;
		this.y = 0;
	}
	public Position(double x, double y) {
		super(x, y);
	}
	public Position(final Bullet source) {
		super(source.getX(), source.getY());
	}
	
	/**
	 * Set to true by adjustForWalls when it corrects this point; no method here clears it.
	 */
	private boolean wasWallCorrected = false;
	private static final long serialVersionUID = 5324881552676729162L;
	
	/**
	 * Absolute heading from this point toward target, in [0, 2π), 0 = north, clockwise. For
	 * example, from (0,0) to (10,0): atan(0) = 0, minus π/2, negated, gives π/2 (east).
	 */
	public double getDirectionTo(final Position target) {
		double dX = target.x - this.x, dY = target.y - this.y;
		// Near-vertical steps skip the division by a tiny dX: straight up gives north, anything
		// else (including identical points) gives π.
		if (dX > -0.001 && dX < 0.001) {
			return dY > 0 ? 0 : Math.PI;
		}
		double direction = Math.atan(dY / dX);
		// atan only covers (-π/2, π/2), so π is added for the left half-plane; the next two steps
		// turn the mathematical angle (0 = east, counter-clockwise) into compass form as π/2 minus
		// the angle.
		if (dX < 0) {
			direction += Math.PI;
		}
		direction -= Math.PI / 2;
		direction *= -1;
		direction = Utils.normalAbsoluteAngle(direction);
		return direction;
	}

	public Position computeEscapePosition(final Position shooterPos,
										  final Position shooterPos2,
										  final double bulletVel, final double velocity, double heading, final int vDirection, final double radius) {
		Position escapePos = new Position(this); //from MY point of view
		
		// The two perpendiculars to the line toward the shooter are the sideways escape
		// directions; the one closer to the current heading is chosen, e.g. heading 80° with the
		// shooter at 0° gives 90° rather than 270°.
		double directionFromEnemy = escapePos.getDirectionTo(shooterPos);
		
		double direction1 = Utils.normalAbsoluteAngle(directionFromEnemy + Math.PI / 2);
		double direction2 = Utils.normalAbsoluteAngle(directionFromEnemy - Math.PI / 2);
		double direction;
		
		if (Math.abs(Utils.normalRelativeAngle(heading - direction1)) <
				Math.abs(Utils.normalRelativeAngle(heading - direction2))) {
			direction = direction1;
		} else {
			direction = direction2;
		}
		
		double bulletVelSq = Math.pow(bulletVel, 2.0);
		// Ticks the bullet needs to cover the shooterPos to shooterPos2 distance, less one; e.g.
		// 400 at speed 14 gives about 27.6.
		double bulletTime = shooterPos.distance(shooterPos2) / bulletVel - 1.0;
		double bulletTimeSq = Math.pow(bulletTime, 2.0);
		double radiusSq = Math.pow(radius, 2.0);
		
		// time and distance spent before moving at full speed in the escape direction
		double accelTime, accelDistance;
		// radius acts as the top speed here: accelerating by 1 per tick from |velocity| to radius,
		// e.g. velocity 4 and radius 8 give accelTime 4 and accelDistance 8.
		if (vDirection == 1) {
			accelTime = (radius - Math.abs(velocity)) / 1.0;
			accelDistance = (radius - Math.abs(velocity)) / 2.0 * accelTime;
		} else {
			// Otherwise the robot first brakes at 2 per tick (negative distance) and then
			// accelerates to radius at 1 per tick; e.g. velocity 6, radius 8: brakeTime 3,
			// brakeDistance -9, accelTime 11, accelDistance 23.
			double brakeTime = Math.abs(velocity) / 2.0;
			double brakeDistance = -Math.abs(velocity) / 2.0 * brakeTime;
			double reaccelTime = radius / 1.0;
			accelTime = brakeTime + reaccelTime;
			accelDistance = brakeDistance + radius / 2.0 * reaccelTime;
		}
		double accelTimeSq = Math.pow(accelTime, 2.0);
		
		// solve a*t^2 + b*t + c = 0 for the time t at which the escape run meets the bullet
		double a = bulletVelSq - radiusSq;
		double b = 2.0 * (bulletTime * bulletVelSq - radiusSq * bulletTime + radiusSq * accelTime - radius * accelDistance);
		double c = -bulletTimeSq * radiusSq + 2.0 * radiusSq * bulletTime * accelTime - accelTimeSq * radiusSq
				- 2.0 * bulletTime * radius * accelDistance + 2.0 * accelTime * radius * accelDistance - accelDistance * accelDistance;
		
		// Takes the "+" root of the quadratic; a negative discriminant yields NaN, and bulletVel
		// equal to radius makes a zero.
		double t = (-b + Math.sqrt(b * b - 4.0 * a * c)) / (2.0 * a);
		assert(t != java.lang.Double.NaN);
		
		// Full speed for the time left after the acceleration phase, plus the acceleration phase's
		// own distance.
		double escapeDistance = (bulletTime + t - accelTime) * radius + accelDistance;
		
		// The displacement is scaled by vDirection and flipped when the robot currently drives
		// backwards.
		if (velocity >= 0.0) {
			escapePos.modify(1L, vDirection * escapeDistance, direction);
		} else {
			escapePos.modify(1L, -1 * vDirection * escapeDistance, direction);
		}
		
		escapePos.adjustForWalls(this, 1, shooterPos, bulletVel, direction);
		
		return escapePos;
	}
	
	
	/**
	 * Moves this position along a wall when the step from origPos would cross it.
	 * 
	 * @return true if the position was corrected
	 */
	public boolean adjustForWalls(final Position origPos, int ticks, final Position enemy, double bulletSpeed, double origHeading) {
		// 18 is half the 36-pixel Robocode robot size, so the point keeps its centre that far from
		// each wall.
		int safeMargin = 18;
		
		boolean corrected = false;
		// d is the step length and must be non-zero, since it divides in each acos below.
		double d = this.distance(origPos);
		assert(!java.lang.Double.isNaN(d));
		assert(d != 0);
		double heading = origPos.getDirectionTo(this);
		assert(!java.lang.Double.isNaN(heading));
		
		// Caps the correction loop at five passes.
		int wallFix = 5;
		
		double correction;
		do {
			correction = heading;
			int p = ticks;
			// Each branch tests a wall only when origHeading points toward it. acos(gap / d) is
			// the angle from the wall normal at which a step of length d from origPos ends exactly
			// on the margin line; p picks the side the point drifted toward. Example: origPos.x =
			// 50, d = 64 gives acos(0.5) = π/3, so 3π/2 + π/3 = 330°, and sin(330°)·64 = -32
			// brings x to 18.
			if (this.x < safeMargin && origHeading > Math.PI /* heading is west */) {
				// will hit west wall
				correction = Math.acos((origPos.x - safeMargin) / d);
				if (this.y < origPos.y) {
					p *= -1;
				}
				correction = (3 * Math.PI / 2) + p * correction;
				assert(!java.lang.Double.isNaN(correction));
				corrected = true;
				
			} else if (this.x > BATTLEFIELD_WIDTH - safeMargin && origHeading < Math.PI) {
				// will hit east wall
				correction = Math.acos((BATTLEFIELD_WIDTH - safeMargin - origPos.x) / d);
				if (this.y > origPos.y) {
					p *= -1;
				}
				correction = (Math.PI / 2) + p * correction;
				assert(!java.lang.Double.isNaN(correction));
				corrected = true;
				
			} else if (this.y > BATTLEFIELD_HEIGHT - safeMargin &&
					(origHeading < Math.PI / 2 || origHeading > 3 * Math.PI / 2)) {
				// will hit north wall 
				correction = Math.acos((BATTLEFIELD_HEIGHT - safeMargin - origPos.y) / d);
				if (this.x < origPos.x) {					
					p *= -1;
				}
				// The north wall's normal is heading 0, written as 2π and normalised so
				// subtracting p·correction stays in range.
				correction = Utils.normalAbsoluteAngle(2 * Math.PI + p * correction);
				assert(!java.lang.Double.isNaN(correction));
				corrected = true;
				
			} else if (this.y < safeMargin &&
					(origHeading > Math.PI / 2 && origHeading < 3 * Math.PI / 2)) {
				// will hit south wall
				correction = Math.acos((origPos.y - safeMargin) / d);
				if (this.x > origPos.x) {					
					p *= -1;
				}
				correction = (Math.PI) + p * correction;
				assert(!java.lang.Double.isNaN(correction));
				corrected = true;
				
			} 
			if (corrected && wallFix > 0) {
				if (Log.LEVEL >= 5)
					Log.log(5, "Adjust for walls: (d = " + d + ", origHeading = " + heading + ", prev = " + origPos + ", new = " + this + ", bounce = " + ticks + ")");
				this.wasWallCorrected = true;
                assert(!java.lang.Double.isNaN(correction));
                wallFix--; //at most 5 wall corrections
                
                if (Log.LEVEL >= 5)
                    Log.log(5, "correction = " + correction);
                
                // Equals correction; the step keeps its length d but goes along the wall-tangent
                // heading.
                double newHeading = heading + (correction - heading);
                if (Log.LEVEL >= 5)
                    Log.log(5, "Wall hit, new heading: " + newHeading);
                
                // Recomputed from origPos rather than moved from the current point, then clamped
                // to the margins.
                Position tmp = new Position(origPos);
                tmp.modify(1, d, newHeading);
                tmp.correctForWalls();
                this.x = tmp.x;
                this.y = tmp.y;
                
                // Without an enemy there is no timing to match, so one correction is final.
                if (enemy == null) {
                	break;
                }
                
                // Compares the bullet's flight time to this point with the time to drive there at
                // Rules.MAX_VELOCITY. Example: enemy 400 away at bullet speed 14 is 28.6 ticks, a
                // 200 step is 25 ticks, r ≈ 1.14, so d grows by about 3.5%.
                double r = (this.distance(enemy) / bulletSpeed) / (this.distance(origPos) / Rules.MAX_VELOCITY);
                if (!( r < 0.9 || r > 1.1) ) {
                	// OK, correction is finished, 'r' is close enough to 1
                	break;
                }
                Log.log(4, "Wall correction updating, r = " + r);
                // d grows when r > 1 (time to spare) and shrinks when r < 1, a quarter of the
                // error per pass.
                d -= ((1 - r) * d / 4);
                tmp = new Position(origPos);
                // The point is replaced along the original heading and the loop re-runs the wall
                // checks; corrected stays true, so only a break or the wallFix cap ends it.
                tmp.modify(1, d, heading);
                
                this.x = tmp.x;
                this.y = tmp.y;
			}
		} while (corrected && wallFix > 0);
		assert(this.x != java.lang.Double.NaN && this.y != java.lang.Double.NaN);
		
		return corrected;
	}
	
	/**
	 * Simulates the escape tick by tick instead of in closed form: turn toward the chosen
	 * perpendicular, change speed, step, and slide along walls.
	 */
	public Position computeEscapePosition(double velocity, double absBearing,
			   final Position enemyPos, final double bulletVel, int vDirection, double maxVelocity, int ticks) {
		final double initVelocity = velocity;
		double currentVelocity = velocity;
		Position testPos = new Position(this); //from MY point of view
		
		double directionFromEnemy = testPos.getDirectionTo(enemyPos);
		
		double direction1 = Utils.normalAbsoluteAngle(directionFromEnemy + Math.PI / 2);
		double direction2 = Utils.normalAbsoluteAngle(directionFromEnemy - Math.PI / 2);
		double direction;
		
		if (Math.abs(Utils.normalRelativeAngle(absBearing - direction1)) <
				Math.abs(Utils.normalRelativeAngle(absBearing - direction2))) {
			direction = direction1;
		} else {
			direction = direction2;
		}
		
		// The bound is re-evaluated each tick as testPos moves, plus ticks extra steps.
		for (int t = 0; t < enemyPos.distance(testPos) / bulletVel + ticks; t++) {
			double deltaAng = (direction - absBearing);
			deltaAng = Utils.normalRelativeAngle(deltaAng);
			
			// Robocode turn rate in degrees per tick: 10 - 0.75·|v|, e.g. 4 degrees at speed 8.
			double maxTurn = Math.toRadians(10.0 - 0.75*(Math.abs(currentVelocity)));
			if (deltaAng > 0 && deltaAng > maxTurn) {
				deltaAng = maxTurn;
			} else if (deltaAng < 0 && deltaAng < -maxTurn) {
				deltaAng = -maxTurn;
			}
			absBearing = Utils.normalAbsoluteAngle(absBearing + deltaAng);
			
			// vDirection 1 accelerates by 1 in the initial velocity's sign; otherwise the robot
			// brakes by 2 while still moving that way, then accelerates by 1 the other way.
			if (vDirection == 1) {
				if (initVelocity >= 0.0) {
					currentVelocity += 1.0;
				} else {
					currentVelocity -= 1.0;
				}
			} else {
				if (initVelocity >= 0.0) {
					if (currentVelocity > 0) {
						currentVelocity -= 2.0;
					} else {
						currentVelocity -= 1.0;
					}
				} else {
					if (currentVelocity < 0) {
						currentVelocity += 2.0;
					} else {
						currentVelocity += 1.0;
					}
				}
			}
			
			if (currentVelocity > maxVelocity) {
				currentVelocity = maxVelocity;
			} else if (currentVelocity < -maxVelocity) {
				currentVelocity = -maxVelocity;
			}
			
			if (currentVelocity != 0) {
				Position oldPos = new Position(testPos);
				testPos.check();
				testPos.modify(1, currentVelocity, absBearing);
				// When reversing, the real travel direction is heading + π, which adjustForWalls
				// needs to pick the right wall.
				if (currentVelocity < 0) {
					testPos.adjustForWalls(oldPos, 1, null, 0, Utils.normalAbsoluteAngle(absBearing + Math.PI));
				} else {
					testPos.adjustForWalls(oldPos, 1, null, 0, absBearing);
				}
				testPos.check();
			}
			
			Log.paintPoint(3, testPos, vDirection == 1 ? Color.RED : Color.BLACK);
		}
		
		return testPos;
	}

	/**
	 * Sums the distance covered over t ticks under a speed model and turns it into an angle:
	 * asin(1 / distance to enemy) is the angle one unit subtends there, e.g. about 0.01 rad at
	 * distance 100. The sign depends on vDirection.
	 */
	public double projectAngle(long t, double maxV, double v, Opponent enemy, int vDirection, boolean gravityCorrection) {
		double result = 0.0;
		double tick = t;
		
		// assume maxAcceleration
		assert(v >= 0);
		// vDirection 1 brakes at 2 per tick, counting that travel as negative; vDirection 0
		// decelerates until speed drops to maxV.
		while (vDirection == 1 && v > 0 && tick > 0) {
			result -= v;
			v -= 2.0;
			tick--;
		}
		while (vDirection == 0 && v > maxV && tick > 0) {
			result += v;
			v -= 2.0; //deacceleration
			tick--;
		}
		
		if (v < 0) {
			v = 0;
		}
		if (tick > 0) {
			if (v == 0 && gravityCorrection) {
				// limit the reachable speed by the remaining time
				double reachableSpeed = tick * Rules.ACCELERATION * 2.0 / 3.0;
				if (reachableSpeed < maxV) {
					maxV = reachableSpeed;
				}
				// accelerate to maxV
				double accelTime = maxV / Rules.ACCELERATION;
				result += maxV * accelTime / 2.0;
				tick -= accelTime;
				
				// slow down again
				double decelTime = maxV / 2.0;
				result += maxV * decelTime / 2.0;
				tick -= decelTime;
			} else {
				if (v == 0) {
					for (; v < maxV && tick > 0; v++, tick--) {
						result += v;
					}
				} else if (gravityCorrection) {
					for (; v > 0 && tick > 0; v -= 2.0, tick--) {
						result += v;
					}
				}				
			}
			// Any ticks left are spent at maxV.
			result += maxV * tick;
		}
		
		return result * Math.asin(1.0 / this.distance(enemy.getLastPosition())) * (vDirection == 1 ? -1 : 1);
	}
	
	public void projectPosition(double customEnemyLength, double headingChange, double maxv, double v, int ticks) {
	}
	
	/**
	 * Extrapolates this robot's motion by repeating last tick's speed change (clamped to ±2) and
	 * heading change (clamped to the turn rate each tick).
	 */
	public Position projectPosition(final Position enemy, final double bulletVel, double friendlyVel, double lastFriendlyVel, double friendlyHeading, double lastFriendlyHeading, int ticks) {
		Position result = new Position(this);
		
		double acceleration = friendlyVel - lastFriendlyVel;
		double headingChange = Utils.normalRelativeAngle(friendlyHeading - lastFriendlyHeading);
		
		if (acceleration > 2.0) {
			acceleration = 2.0;
		}
		if (acceleration < -2.0) {
			acceleration = -2.0;
		}
		
		for (int t = 0; t < enemy.distance(result) / bulletVel + ticks; t++) {
			friendlyVel += acceleration;
			// Changes above 1.5 in size only come from braking under Robocode rules, so crossing
			// zero means the robot has stopped; the loop ends rather than let it reverse.
			if ((acceleration < -1.5 && friendlyVel < 0) || (acceleration > 1.5 && friendlyVel > 0)) {
				break;
			}
			
			if (friendlyVel > Rules.MAX_VELOCITY) {
				friendlyVel = Rules.MAX_VELOCITY;
			} else if (friendlyVel < -Rules.MAX_VELOCITY) {
				friendlyVel = -Rules.MAX_VELOCITY;
			}

			if (Math.abs(friendlyVel) > 0.1) {
				Position oldPos = new Position(result);
				result.check();
				result.modify(1, friendlyVel, friendlyHeading);
				if (friendlyVel < 0) {
					// The first wall contact ends the projection at the corrected point.
					if (result.adjustForWalls(oldPos, 1, null, 0, Utils.normalAbsoluteAngle(friendlyHeading + Math.PI))) {
						result.check();
						return result;
					}
				} else {
					if (result.adjustForWalls(oldPos, 1, null, 0, friendlyHeading)) {
						result.check();
						return result; //be nervous and return immediately
					}
				}
			}

			Log.paintPoint(3, result, Color.WHITE);
			
			final double maxTurn = Math.abs(Rules.getTurnRateRadians(Math.abs(friendlyVel)));
			
			if (headingChange > maxTurn) {
				headingChange = maxTurn;
			}
			if (headingChange < -maxTurn) {
				headingChange = -maxTurn;
			}
			friendlyHeading = Utils.normalAbsoluteAngle(friendlyHeading + headingChange);
		}
		
		return result;
	}
	
	public Position getAverage(final Position a) {
		return new Position((this.x + a.x)/2, (this.y + a.y)/2);
	}
	
	public String toString() {
		return String.format("%.1f,%.1f", x, y);
	}
	
	public boolean isWallCorrected() {
		return this.wasWallCorrected;
	}
	
	public boolean isInBattlefield() {
		// Same 18-pixel half-robot margin used by adjustForWalls and check.
		int safeMargin = 18;
		
		if (this.x > BATTLEFIELD_WIDTH - safeMargin) {
			return false;
		}
		if (this.x < safeMargin) {
			return false;
		}
		if (this.y > BATTLEFIELD_HEIGHT - safeMargin) {
			return false;
		}
		if (this.y < safeMargin) {
			return false;
		}
			
		return true;
	}

	public double getWallDistance() {
		// Distance to the nearest wall; e.g. (100, 550) on an 800×600 field gives min(100, 50) =
		// 50.
		double mx = this.x, my = this.y;
		if (BATTLEFIELD_WIDTH - this.x < this.x) {
			mx = BATTLEFIELD_WIDTH - this.x;
		}
		if (BATTLEFIELD_HEIGHT - this.y < this.y) {
			my = BATTLEFIELD_HEIGHT - this.y;
		}
		return mx < my ? mx : my;
	}
	
	public double getCornerDistance() {
		double distance;
		// The nearest corner is the one in this point's quarter of the field.
		if (this.x < BATTLEFIELD_WIDTH / 2) {
			if (this.y < BATTLEFIELD_HEIGHT / 2) {
				distance = this.distance(0, 0);
			} else {
				distance = this.distance(0, BATTLEFIELD_HEIGHT);
			}
		} else {
			if (this.y < BATTLEFIELD_HEIGHT / 2) {
				distance = this.distance(BATTLEFIELD_WIDTH, 0);
			} else {
				distance = this.distance(BATTLEFIELD_WIDTH, BATTLEFIELD_HEIGHT);
			}
		}
		return distance;
	}
	public double getNormalizedCornerDistance() {
		// Corner distance is divided by the width, wall distance by the height.
		return getCornerDistance() / BATTLEFIELD_WIDTH;
	}
	public double getNormalizedWallDistance() {
		return getWallDistance() / BATTLEFIELD_HEIGHT;
	}
	
	public boolean inCorner(int safeDistance) {
		// True only when both coordinates lie within safeDistance of the same corner.
		if (this.x < safeDistance && this.y < safeDistance) {
			return true;
		} else if (this.x < safeDistance && this.y > BATTLEFIELD_HEIGHT - safeDistance) {
			return true;
		} else if (this.x > BATTLEFIELD_WIDTH - safeDistance && this.y < safeDistance) {
			return true;
		} else if (this.x > BATTLEFIELD_WIDTH - safeDistance && this.y > BATTLEFIELD_HEIGHT - safeDistance) {
			return true;
		}
		
		return false;
	}
	
	
	/**
	 * Assertions run only when the JVM enables them.
	 */
	public void check() {
		assert(!java.lang.Double.isNaN(this.x));
		assert(!java.lang.Double.isNaN(this.y));
		assert(this.x >= 18 && this.y >= 18 && this.x <= BATTLEFIELD_WIDTH - 18 && this.y <= BATTLEFIELD_HEIGHT - 18);
	}
	
	// don't call it if modify() call isn't performed after it
	public void correctForWalls() {
		// Slightly above 18 so the point still passes check's >= 18 after rounding.
		double margin = 18.0005;
		if (this.x < margin) {
			this.x = margin;
		}
		if (this.y < margin) {
			this.y = margin;
		}
		if (this.x > BATTLEFIELD_WIDTH - margin) {
			this.x = BATTLEFIELD_WIDTH - margin;
		}
		if (this.y > BATTLEFIELD_HEIGHT - margin) {
			this.y = BATTLEFIELD_HEIGHT - margin;
		}		
	}
	
	/**
	 * this method doesn't call check()
	 */
	public void modify(long ticks, double velocity, double directionAngle) {
		// Compass convention: heading π/2 with velocity 8 and ticks 1 adds 8 to x.
		this.x += ticks * velocity * Math.sin(directionAngle);
		this.y += ticks * velocity * Math.cos(directionAngle);
	}

	/**
	 * Returns neighbors centers. Array is filled so that first record represents tank center.
	 */
	protected static Position[] kNeighbors(final Position[] center, final Position[] points, int from, int centerCount) {
		// Each counter starts at 1 because each centre counts as its seed point. Every point from
		// index from on goes to the nearest centre, which is updated as a running mean. The array
		// is changed in place and returned.
		int[] counters = new int[centerCount];
		for (int i = 0; i < counters.length; i++) {
			counters[i] = 1;
		}
		for (int i = from; i < points.length; i++) {
			double distance = 10000000.0;
			int which = 0;
			for(int c = 0; c < centerCount; c++) {
				double d = center[c].distance(points[i]);
				if (d < distance) {
					distance = d;
					which = c;
				}
			}
			// update
			center[which].x = (center[which].x * counters[which] + points[i].x) / (counters[which] + 1);
			center[which].y = (center[which].y * counters[which] + points[i].y) / (counters[which] + 1);
			counters[which]++;
		}
		
		// find bigest cluster
		int bigestCluster = 0;
		for (int j = 1; j < centerCount; j++) {
			if (counters[j] > counters[bigestCluster]) {
				bigestCluster = j;
			}
		}
		
		// swap bigest cluster with tankCenter 
		Position tmp = center[bigestCluster];
		// Swapping puts the most populated cluster's centre at index 0.
		center[bigestCluster] = center[0];
		center[0] = tmp;

		return center;
	}
	
	/**
	 * Returns neighbors centers. Array is filled so that first record represents tank center.
	 */
	public static Position[] kNeighbors(final Position[] points, int K) {
		// copy points to have a point structures for result centers
		Position center[] = new Position[K];
		// Needs points.length >= K; the centres are copies, so points is not changed.
		for (int i = 0; i < K; i++) {
			center[i] = new Position(points[i]);
		}
		
		// The first pass assigns the points after the seeds; the second refines over all points
		// with the counters reset to 1.
		center = kNeighbors(center, points, K, K);
		center = kNeighbors(center, points, 0, K);
		
		for (int i = 0; i < K; i++) {
			Log.paintFilledCircle(3, center[i], 9, new Color(100, 100, 255, 100), 2);
		}
		
		return center;
	}
	
	public void drawCross(final Graphics2D g, int a) {
		// Draws an X of size a centred on this point.
		g.drawLine((int)this.x - a/2, (int)this.y - a/2, (int)this.x + a/2, (int)this.y + a/2);
		g.drawLine((int)this.x - a/2, (int)this.y + a/2, (int)this.x + a/2, (int)this.y - a/2);
	}
}
