/*
 * Picks which opponent to shoot at, and decides each turn whether to fire and how hard. Targets
 * are scored again every 30 ticks, or sooner when there is no target or the current one has not
 * been seen for more than 3 ticks. Each opponent seen recently is scored by the random hit
 * probability of a probe bullet fired from our next-tick position, plus its self-aiming hitting
 * ratio. The highest score becomes the target and the tracker's opponent of interest. Power
 * follows the hit chance and is capped by our energy and by the target's. The aimed bullet goes
 * into newBullet, and super.turn() runs last.
 */
package pa3k;

import robocode.AdvancedRobot;

public class BestAngleGun extends Gun{
    /**
     * Ticks left until targets are scored again; set to 30 on each re-evaluation and decremented
     * once at the end of every turn().
     */
    protected long targetReevaluate;
    /**
     * Random hit probability from the previous evaluation; when the current chance drops below it,
     * the gun may fire before the waiting counter reaches zero.
     */
    protected double lastHitProbability;

    public BestAngleGun(AdvancedRobot robot, Tracking tracking) {
        super(robot, tracking);
    }

    /**
     * Resets only the remembered hit probability; the re-evaluation countdown and the current
     * target keep their values.
     */
    public void init() {
        lastHitProbability = 0;
    }

    public void turn() {
        // Try to find out if we want to choose a new target
        Position ourPosition = new Position(robot);
        // Moves our position one tick ahead using the current velocity and heading, so scoring and
        // aiming both start from where we will be next tick.
        ourPosition.modify(1, robot.getVelocity(), robot.getHeadingRadians());
        // A lastSeen value above 3 counts as stale. The candidate loop then skips anyone at 3 or
        // more, so a target exactly 3 ticks old is kept but would not be picked again.
        if(targetReevaluate<=0 || target==null || target.lastSeen(robot.getTime())>3) {
            targetReevaluate = 30;

            Object[] opponents = tracking.getTargets();
            double maxThreat=0;
            for (int i = 0; i < opponents.length; i++) {
                Opponent possibleTarget = ((Opponent)opponents[i]);
                if (possibleTarget.lastSeen(robot.getTime()) >= 3)
                    continue;
                // A probe bullet of power 1.8 is used only to measure the escape span; it is never
                // fired.
                BulletTracking temp = new BulletTracking(1.8, ourPosition, possibleTarget, tracking, robot.getTime());
                double randomHitProbability = temp.getRandomHitProbability();
                double hitProbability = possibleTarget.getSelfAiming().getHittingRatio();
                // Lets use some hysteresis here
                if (tracking.getLastHitBy() == possibleTarget)
                    hitProbability += 0.4;
                Log.log(3, "Opponent " + possibleTarget + ", r. hit prob. " + randomHitProbability +
                        ", hit history " + hitProbability);
                // The target is replaced only on a strictly higher score than any seen so far. If
                // no opponent scores above zero, target keeps its previous value.
                if (maxThreat < randomHitProbability + hitProbability) {
                    maxThreat = randomHitProbability + hitProbability;
                    target = possibleTarget;
                    lastHitProbability = randomHitProbability;
                }
            }
            if(target!=null) {
                tracking.setOpponentOfInterest(target);
                Log.log(2, "Targeting " + target + " random hit probability " + lastHitProbability);
            }
        }
        /* We want to shot at the guy we are targeting a) if we have not just fired
           b) we have a bullet not in motion yet
           c) our current target is worse than our last target
           d) recent bullet had too small chance
         */
        if (target != null && !target.isDead() && newBullet == null && target.getLastEnergy() >= 0.1) {
            // Fires only when the scan priority is neither -1 nor 2 or more; otherwise this tick
            // is skipped.
            int scanPriority = target.getScanPriority(robot.getTime());
            if (scanPriority == -1 || scanPriority >= 2)
                ;
            else {
                BulletTracking temp = new BulletTracking(1.8, ourPosition, target, tracking, robot.getTime());
                double randomHitProbability = temp.getRandomHitProbability();
                assert (randomHitProbability != Double.NaN);
                // Holds fire while the gun is hot, or while waiting is still counting down and the
                // chance has neither dropped nor passed 0.4. Each held tick lowers waiting by one.
                if (robot.getGunHeat() != 0 || !(waiting == 0 || lastHitProbability > randomHitProbability || randomHitProbability > 0.4)) {
                    if (waiting > 0)
                        waiting--;
                }
                else {
                    // Power table by random hit probability: 0.12 gives 2.5, 0.2 gives 3, 0.07
                    // stays 2, and 0.03 gives 1.
                    double power = 2.0;
                    if (randomHitProbability > 0.09)
                        power = 2.5;
                    if (randomHitProbability > 0.15)
                        power = 3;
                    if (randomHitProbability < 0.05)
                        power = 1;
                    /* 0.1 is here to ensure that we do not deplete our energy
                       0.1 is here to maintain saving gun from avoid spending energy we don't have
                     */
                    if ((robot.getEnergy()-0.1)/2 < power) {
                        // Caps power at half of the energy above 0.1. With 4.1 energy the cap is
                        // 2.0, and below 0.3 energy the 0.1 floor takes over.
                        power = (robot.getEnergy()-0.1)/2;
                        if (power < 0.1)
                            power = 0.1;
                        Log.log(3,"Saving energy, power decreased to "+power);
                    }
                    // Power never spends our last 0.1 energy. If that leaves less than 0.1,
                    // nothing is fired this tick.
                    if (power >= robot.getEnergy() - 0.1)
                        power = robot.getEnergy() - 0.1;
                    if (power >= 0.1) {
                        double distanceEnergyCost = 0;
                        if (ourPosition.distance(target.getLastPosition()) < 200)
                            distanceEnergyCost += 0.05;
                        // In Robocode a bullet of power p does at least 4p damage, so a quarter of
                        // the target's energy is enough to finish it. Example: 0.85 energy within
                        // 200 pixels gives (0.85 - 0.05) / 4 = 0.2.
                        if ((target.getLastEnergy() - distanceEnergyCost) / 4 < power) {
                            power = (target.getLastEnergy() - distanceEnergyCost) / 4;
                            if (power < 0.1)
                                power = 0.1;
                        }
                        // Setting newBullet also blocks further firing decisions until it is
                        // cleared; waiting restarts at 15 ticks.
                        newBullet = target.getSelfAiming().getBestAimingAngle(ourPosition, target, tracking, power, robot.getTime());
                        waiting = 15;
                    }
                }
                // Updated whenever firing was considered this tick, whether or not a bullet was
                // aimed.
                lastHitProbability = randomHitProbability;
            }
        }
        targetReevaluate--;
        super.turn();
    }
}
