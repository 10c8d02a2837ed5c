/*
 * Runs a pooled set of Particle objects for one emitter of a given type: sparks, link bubbles or a
 * default rising effect. Update advances the live particles and retires any whose ttl reached zero
 * by setting it to -1. It then fills free or new slots with random starting values while
 * countActive stays below total_particles. Draw paints only the particles with a positive ttl. The
 * continued flag gates spawning, and stopIt, startIt and DisactivateAllParticles change it.
 */
package com.nordano.lib.particleengine;

import android.graphics.Canvas;
import android.graphics.Color;

import com.nordano.linkit.lib.Consts;
import com.nordano.linkit.lib.R;
import com.nordano.linkit.lib.Settings;

import java.util.ArrayList;
import java.util.Random;

public class ParticleEngine {
    private ArrayList<Particle> particles;

    private Random random;
    private int type;

    /**
     * Copied, so later changes to the caller's array do not change which sprites are picked; spark
     * engines never read it.
     */
    private int[] textures = null;

    private int total_particles;
    /**
     * Number of particles counted as live; it rises when a slot is filled and falls when a
     * particle's ttl reaches zero in Update.
     */
    private int countActive = 0;
    private int emitterLocationX;
    private int emitterLocationY;
    private int angle;
    private int sparkColor;

    /**
     * Gates spawning in Update and is part of the IsActive test.
     */
    private boolean continued = true;

    public ParticleEngine(int type, int total_particles, int[] textures, int locationX, int locationY) {
        emitterLocationX = locationX;
        emitterLocationY = locationY;
        this.total_particles = total_particles;
        this.type = type;

        if (textures != null) {
            this.textures = new int[textures.length];
            System.arraycopy(textures, 0, this.textures, 0, textures.length);
        }

        this.particles = new ArrayList<Particle>();
        this.random = new Random();

        // type 3: line (spark) particles
        if (this.type == Consts.SPARKS) {
            // Spark engines begin stopped, so Update creates no sparks until startIt is called.
            this.continued = false;
            sparkColor = Settings.gameResources.getColor(R.color.spark_color);
        }
    }

    public void setEmitterLocation(int locationX, int locationY) {
        this.emitterLocationX = locationX;
        this.emitterLocationY = locationY;
    }

    /**
     * Scans in order for the first particle marked free with a negative ttl; it returns -1 when no
     * slot is free, which makes Update add a new particle.
     */
    private int findInactive() {
        int res = -1;

        for (int i = 0; i < particles.size(); i++) {
            if (particles.get(i).ttl < 0) {
                res = i;
                break;
            }
        }

        return res;
    }

    public boolean IsActive() {
        // Reports false once spawning is stopped, even if particles are still moving.
        return (continued && (countActive > 0));
    }

    /**
     * Marks every slot free, so Draw skips them all and the next spawns reuse them.
     */
    public void DisactivateAllParticles() {
        for (int i = 0; i < particles.size(); i++)
            particles.get(i).ttl = -1;

        this.countActive = 0;
        this.continued = false;
    }

    private void InitParticle(Particle p) {
        int particleRef;
        double angularVelocity, velocityX, velocityY, size;
        int color, locationX, locationY, ttl;
        float scaleSpeedInverse;

        // Each case picks the random starting values; angle is stored in the engine field before
        // it is passed to the particle.
        switch (this.type) {
            case Consts.SPARKS:
                particleRef = 0;

                angle = random.nextInt(360);
                // The spawn point is 30 dip from the emitter in the spark's direction; angle 0
                // gives cos 0 and sin -1, which places it 30 dip above the emitter.
                double angleRads = (angle - 90) * Math.PI / 180.0;
                double cos = Math.cos(angleRads);
                double sin = Math.sin(angleRads);

                locationX = (int)(this.emitterLocationX + 30 * cos);
                locationY = (int)(this.emitterLocationY + 30 * sin);
                // Speed runs from 5 to just under 8 dip per tick, the length is under 10 dip and
                // the lifetime is 10 to 19 ticks.
                velocityX = 5 + random.nextDouble() * 3;
                velocityY = 0;
                angularVelocity = 0;
                // An engine sized with TOTAL_SPARKS_CENTRAL draws white sparks; the others use the
                // color resource read in the constructor.
                if (this.total_particles == Consts.TOTAL_SPARKS_CENTRAL) color = Color.WHITE;
                else
                    color = sparkColor;
                size = 10 * (float)random.nextDouble();
                ttl = 10 + random.nextInt(10);
                scaleSpeedInverse = 0;
                break;
            case Consts.LINK_BUBBLES:
                particleRef = textures[random.nextInt(textures.length)];
                locationX = emitterLocationX;
                locationY = emitterLocationY;
                // Bubbles drift sideways by up to 1 dip per tick, rise by up to 4, spin by up to 3
                // per tick, scale between 0.4 and 0.65, and grow one pixel every three ticks.
                velocityX = 2 * random.nextDouble() - 1;
                velocityY = -4 * random.nextDouble();
                angle = 0;
                angularVelocity = 3  * (random.nextDouble() * 2 - 1);
                color = Color.BLUE;
                size = 0.4d + (float)random.nextDouble()/4f;
                ttl = 10 + random.nextInt(10);
                scaleSpeedInverse = 3;
                break;
            default:
                particleRef = textures[random.nextInt(textures.length)];
                // The particle spawns either at the emitter or 160 dip to its right, chosen at
                // random, and lives 20 to 179 ticks.
                locationX = this.emitterLocationX + 160 * random.nextInt(2);
                locationY = this.emitterLocationY;
                velocityX = 2 * random.nextDouble() - 1;
                velocityY = -4 * random.nextDouble();
                angle = 0;
                angularVelocity = 6 * (random.nextDouble() * 2 - 1);
                color = Color.BLUE;
                size = (float)random.nextDouble();
                ttl = 20 + random.nextInt(160);
                scaleSpeedInverse = 2;
                break;
        }

        p.Initialize(this.type, particleRef, locationX, locationY, velocityX, velocityY, angle,
                angularVelocity, color, size, ttl, scaleSpeedInverse);
    }

    public void stopIt() {
        this.continued = false;
    }

    public void startIt() {
        this.continued = true;
    }

    public void Update(int particlesToCreate) {
        // update existing particles
        for (int i = 0; i < particles.size(); i++) {
            if (particles.get(i).ttl > 0) {
                particles.get(i).Update();
            }

            // A particle whose ttl reached zero on this tick is marked free and uncounted; setting
            // ttl to -1 keeps this test from matching it again.
            if (particles.get(i).ttl == 0) {
                particles.get(i).ttl = -1;
                countActive--;
            }
        }

        if (!continued)
            return;

        // Sparks fire a single burst: once the pool has held total_particles live sparks, spawning
        // stops until startIt is called.
        if ((this.type == Consts.SPARKS) && (countActive >= total_particles))
            continued = false;

        // making new particles
        for (int j = 0; j < particlesToCreate; j++) {
            // Stops when total_particles are live, so particlesToCreate is only an upper limit.
            if (countActive >= total_particles) {
                break;
            }

            // The count is raised before the slot is found, because both branches below fill one
            // slot.
            countActive++;
            int possiblyInactive = findInactive();

            // The list grows only when every existing slot is live.
            if (possiblyInactive < 0) {
                Particle p = new Particle();
                InitParticle(p);
                particles.add(p);
            } else {
                Particle p = particles.get(possiblyInactive);
                InitParticle(p);
            }
        }
    }

    public void Draw(Canvas c) {
        // draw active particles
        for (int i = 0; i < particles.size(); i++) {
            // Only live particles are visited; Particle.Draw also checks ttl itself.
            if (particles.get(i).ttl > 0) {
                particles.get(i).Draw(c);
            }
        }
    }
}
