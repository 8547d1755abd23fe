/*
 * Throttles particle spawning on the client from frame rate and distance. Each tenth client tick
 * samples FPS; each twentieth recomputes a scale factor and clears the spawn count.
 * shouldSpawnParticle, called per spawn request, culls by distance from the player, caps accepted
 * spawns in the current window at MAX_PARTICLES times the scale factor, then randomly drops a
 * share of the rest. The scale factor and FPS are plain fields shared between the tick and spawn
 * paths; only the counter is atomic.
 */
package com.ixnefen.performance.particle;

import com.ixnefen.performance.config.PerformanceConfig;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Particle optimization system that dynamically scales
 * particle effects based on FPS and distance.
 */
@OnlyIn(Dist.CLIENT)
public class ParticleOptimizer {
    
    /**
     * Spawns approved since the last reset, i.e. within the current 20-tick window.
     */
    private final AtomicInteger particleCount = new AtomicInteger(0);
    /**
     * Serves both as the multiplier on the spawn cap and as the spawn probability; 1 means no
     * throttling.
     */
    private float particleScaleFactor = 1.0f;
    /**
     * Assumed value until the first sample on the tenth tick.
     */
    private int currentFPS = 60;
    private int tickCounter = 0;

    public void onClientTick() {
        if (!PerformanceConfig.ENABLE_PARTICLE_OPTIMIZATION.getAsBoolean()) {
            return;
        }
        
        tickCounter++;
        
        // Update FPS every 10 ticks
        if (tickCounter % 10 == 0) {
            Minecraft mc = Minecraft.getInstance();
            currentFPS = mc.getFps();
        }
        
        // Update particle scaling every 20 ticks
        if (tickCounter % 20 == 0) {
            updateParticleScaling();
            // Clearing after the scale update makes the cap a per-window budget.
            particleCount.set(0); // Reset counter
        }
    }

    private void updateParticleScaling() {
        if (!PerformanceConfig.DYNAMIC_PARTICLE_SCALING.getAsBoolean()) {
            particleScaleFactor = 1.0f;
            return;
        }
        
        int fpsThreshold = PerformanceConfig.PARTICLE_FPS_THRESHOLD.getAsInt();
        float minScale = (float) PerformanceConfig.PARTICLE_MIN_SCALE.getAsDouble();
        
        if (currentFPS < fpsThreshold) {
            // Scale down particles when FPS is low
            float ratio = (float) currentFPS / fpsThreshold;
            // Drops at once; e.g. threshold 40 and 20 FPS give 0.5, while 5 FPS gives 0.125,
            // raised to a minimum scale of 0.25.
            particleScaleFactor = Math.max(minScale, ratio);
        } else {
            // Gradually restore particle scale when FPS is good
            particleScaleFactor = Math.min(1.0f, particleScaleFactor + 0.05f);
        }
    }

    public boolean shouldSpawnParticle(double x, double y, double z) {
        if (!PerformanceConfig.ENABLE_PARTICLE_OPTIMIZATION.getAsBoolean()) {
            return true;
        }
        
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return true;
        }
        
        // Distance culling
        double distSq = mc.player.position().distanceToSqr(x, y, z);
        int distLimit = PerformanceConfig.PARTICLE_DISTANCE_LIMIT.getAsInt();
        // Squared comparison avoids a square root; casting before multiplying keeps large limits
        // from overflowing int.
        if (distSq > (double) distLimit * distLimit) {
            return false;
        }
        
        // Particle count limiting
        int maxParticles = PerformanceConfig.MAX_PARTICLES.getAsInt();
        // Truncates; e.g. 1000 at factor 0.5 allows 500 spawns per window, and a factor of 0
        // allows none.
        int adjustedMax = (int) (maxParticles * particleScaleFactor);
        
        if (particleCount.get() >= adjustedMax) {
            return false;
        }
        
        // Probabilistic spawning based on scale factor
        if (particleScaleFactor < 1.0f && Math.random() > particleScaleFactor) {
            return false;
        }
        
        // Only accepted spawns count toward the cap.
        particleCount.incrementAndGet();
        return true;
    }

    public void setParticleScaleFactor(float factor) {
        float minScale = (float) PerformanceConfig.PARTICLE_MIN_SCALE.getAsDouble();
        // Clamps to [minimum scale, 1]; e.g. 1.4 becomes 1. The next 20-tick update may overwrite
        // it.
        this.particleScaleFactor = Math.max(minScale, Math.min(1.0f, factor));
    }

    public float getParticleScaleFactor() {
        return particleScaleFactor;
    }

    public int getCurrentParticleCount() {
        return particleCount.get();
    }

    public int getCurrentFPS() {
        return currentFPS;
    }
}
