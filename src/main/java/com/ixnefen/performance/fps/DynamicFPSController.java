/*
 * Samples the game's FPS on each client tick, and every FPS_CHECK_INTERVAL ticks scores stress
 * from FPS against the target and from memory state. The score maps to one of four
 * PerformanceLevels, and a level change pushes a fixed particle scale factor into
 * ParticleOptimizer. When auto-adjust is on, the same check lowers render distance one step on low
 * FPS. It raises render distance one step after five high readings in a row, never above the
 * distance recorded on the first adjustment. The entity, block-entity and chunk optimizers are
 * only read for getPerformanceSummary. All state lives in instance fields updated from
 * onClientTick and exposed through the getters.
 */
package com.ixnefen.performance.fps;

import com.ixnefen.performance.chunk.ChunkRenderOptimizer;
import com.ixnefen.performance.config.PerformanceConfig;
import com.ixnefen.performance.memory.MemoryOptimizer;
import com.ixnefen.performance.particle.ParticleOptimizer;
import com.ixnefen.performance.render.BlockEntityRenderOptimizer;
import com.ixnefen.performance.render.EntityRenderOptimizer;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.slf4j.Logger;

/**
 * Dynamic FPS controller that automatically adjusts performance settings
 * based on current FPS and memory usage.
 * 
 * Tries to maintain target FPS by scaling particles and, optionally, render distance.
 */
@OnlyIn(Dist.CLIENT)
public class DynamicFPSController {

    private static final Logger LOGGER = LogUtils.getLogger();

    private final EntityRenderOptimizer entityOptimizer;
    private final BlockEntityRenderOptimizer blockEntityOptimizer;
    private final ParticleOptimizer particleOptimizer;
    private final ChunkRenderOptimizer chunkOptimizer;
    private final MemoryOptimizer memoryOptimizer;

    private int tickCounter = 0;
    /**
     * This field holds 60 only until the first enabled tick overwrites it with the game's FPS.
     */
    private int currentFPS = 60;
    /**
     * Because applyPerformanceLevel runs only on a change, this class never sets a particle factor
     * until the first evaluation that leaves NORMAL.
     */
    private PerformanceLevel currentLevel = PerformanceLevel.NORMAL;
    /**
     * This list is cleared and rebuilt on every evaluation, so it describes only the most recent
     * check.
     */
    private final List<String> activeOptimizations = new ArrayList<>();
    /**
     * The value -1 means no render distance has been captured yet. Both fields stay -1 until
     * adjustRenderDistance runs with auto-adjust enabled.
     */
    private int originalRenderDistance = -1;
    private int currentRenderDistance = -1;
    /**
     * This field counts consecutive checks whose FPS was above 120% of the target.
     */
    private int stableFPSCounter = 0;

    /**
     * The constants are listed from least to most severe; each description appears in the summary
     * text.
     */
    public enum PerformanceLevel {
        NORMAL("Normal - All systems nominal"),
        MODERATE("Moderate - Some optimizations active"),
        AGGRESSIVE("Aggressive - Heavy optimizations active"),
        EMERGENCY("Emergency - Maximum performance mode");

        private final String description;

        PerformanceLevel(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public DynamicFPSController(
            EntityRenderOptimizer entityOptimizer,
            BlockEntityRenderOptimizer blockEntityOptimizer,
            ParticleOptimizer particleOptimizer,
            ChunkRenderOptimizer chunkOptimizer,
            MemoryOptimizer memoryOptimizer) {
        this.entityOptimizer = entityOptimizer;
        this.blockEntityOptimizer = blockEntityOptimizer;
        this.particleOptimizer = particleOptimizer;
        this.chunkOptimizer = chunkOptimizer;
        this.memoryOptimizer = memoryOptimizer;
    }

    public void onClientTick() {
        if (!PerformanceConfig.ENABLE_FPS_CONTROLLER.getAsBoolean()) {
            return;
        }

        tickCounter++;
        Minecraft mc = Minecraft.getInstance();
        currentFPS = mc.getFps();

        // The interval is read again on every tick, so a config change takes effect at the next
        // multiple. For example, with an interval of 40, checks run at ticks 40, 80 and so on.
        int checkInterval = PerformanceConfig.FPS_CHECK_INTERVAL.getAsInt();
        if (tickCounter % checkInterval != 0) {
            return;
        }

        // Evaluation runs before render distance adjustment, and both use the same FPS sample.
        evaluatePerformance();
        adjustRenderDistance();
    }

    /**
     * For example, with a target of 60 and 40 FPS, the value is not below 30 but is below 45,
     * which adds 2. Memory at WARNING adds 1, giving 3, which is AGGRESSIVE, and the particle
     * factor becomes 0.5.
     */
    private void evaluatePerformance() {
        activeOptimizations.clear();
        int targetFPS = PerformanceConfig.TARGET_FPS.getAsInt();
        MemoryOptimizer.MemoryState memState = memoryOptimizer.getCurrentState();

        // Count stress factors
        int stressScore = 0;

        if (currentFPS < targetFPS * 0.5) {
            stressScore += 3;
            activeOptimizations.add("FPS critically low: " + currentFPS);
        } else if (currentFPS < targetFPS * 0.75) {
            stressScore += 2;
            activeOptimizations.add("FPS below target: " + currentFPS);
        } else if (currentFPS < targetFPS) {
            stressScore += 1;
            activeOptimizations.add("FPS slightly below target: " + currentFPS);
        }

        if (memState == MemoryOptimizer.MemoryState.CRITICAL) {
            stressScore += 3;
            activeOptimizations.add("Memory critical: " + memoryOptimizer.getFormattedMemoryUsage());
        } else if (memState == MemoryOptimizer.MemoryState.WARNING) {
            stressScore += 1;
            activeOptimizations.add("Memory elevated: " + memoryOptimizer.getFormattedMemoryUsage());
        }

        // Determine performance level based on stress
        PerformanceLevel newLevel;
        // The score can reach at most 6. EMERGENCY needs 5 or more, so it is reached only when
        // memory is CRITICAL and FPS is below 75% of the target; 3 + 1 and 1 + 3 both give
        // AGGRESSIVE.
        if (stressScore >= 5) {
            newLevel = PerformanceLevel.EMERGENCY;
        } else if (stressScore >= 3) {
            newLevel = PerformanceLevel.AGGRESSIVE;
        } else if (stressScore >= 1) {
            newLevel = PerformanceLevel.MODERATE;
        } else {
            newLevel = PerformanceLevel.NORMAL;
        }

        // Staying on the same level neither logs nor re-applies the particle factor.
        if (newLevel != currentLevel) {
            LOGGER.info("[IxneFen] Performance level: {} -> {}", currentLevel, newLevel);
            currentLevel = newLevel;
            applyPerformanceLevel();
        }
    }

    private void applyPerformanceLevel() {
        switch (currentLevel) {
            case NORMAL -> {
                particleOptimizer.setParticleScaleFactor(1.0f);
            }
            case MODERATE -> {
                particleOptimizer.setParticleScaleFactor(0.75f);
            }
            case AGGRESSIVE -> {
                particleOptimizer.setParticleScaleFactor(0.5f);
            }
            case EMERGENCY -> {
                particleOptimizer.setParticleScaleFactor(0.25f);
            }
        }
    }

    private void adjustRenderDistance() {
        if (!PerformanceConfig.AUTO_ADJUST_RENDER_DISTANCE.getAsBoolean()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        Options options = mc.options;
        int targetFPS = PerformanceConfig.TARGET_FPS.getAsInt();
        int minRD = PerformanceConfig.MIN_RENDER_DISTANCE.getAsInt();
        int maxRD = PerformanceConfig.MAX_RENDER_DISTANCE.getAsInt();

        // The starting distance is captured once and never reset here, so it stays the upper bound
        // for every later increase.
        if (originalRenderDistance == -1) {
            originalRenderDistance = options.renderDistance().get();
            currentRenderDistance = originalRenderDistance;
        }

        if (currentFPS < targetFPS * 0.7) {
            // FPS too low - reduce render distance
            stableFPSCounter = 0;
            // If the starting distance is already at or below minRD, no reduction happens.
            if (currentRenderDistance > minRD) {
                currentRenderDistance--;
                options.renderDistance().set(currentRenderDistance);
                LOGGER.debug("[IxneFen] Reduced render distance to {} (FPS: {})", currentRenderDistance, currentFPS);
            }
        } else if (currentFPS > targetFPS * 1.2) {
            // FPS comfortably above target - try increasing render distance
            stableFPSCounter++;
            // For example, with a starting distance of 12 and a maximum of 16, the distance climbs
            // back to 12 at most. Five checks at an interval of 40 means 200 ticks between
            // increases.
            if (stableFPSCounter >= 5 && currentRenderDistance < Math.min(maxRD, originalRenderDistance)) {
                currentRenderDistance++;
                options.renderDistance().set(currentRenderDistance);
                stableFPSCounter = 0;
                LOGGER.debug("[IxneFen] Increased render distance to {} (FPS: {})", currentRenderDistance, currentFPS);
            }
        } else {
            // Any reading in the middle band resets the streak, so increases need five high checks
            // in a row.
            stableFPSCounter = 0;
        }
    }

    // ======================== Public Getters ========================

    public PerformanceLevel getCurrentLevel() {
        return currentLevel;
    }

    public List<String> getActiveOptimizations() {
        // A copy is returned so callers cannot alter the list this class clears on each check.
        return new ArrayList<>(activeOptimizations);
    }

    public int getCurrentFPS() {
        return currentFPS;
    }

    public int getCurrentRenderDistance() {
        return currentRenderDistance;
    }

    public String getPerformanceSummary() {
        StringBuilder sb = new StringBuilder();
        sb.append("Performance Level: ").append(currentLevel.getDescription()).append("\n");
        sb.append("FPS: ").append(currentFPS).append("\n");
        sb.append("Memory: ").append(memoryOptimizer.getFormattedMemoryUsage()).append("\n");
        sb.append("Entities Rendered: ").append(entityOptimizer.getEntitiesRenderedThisFrame()).append("\n");
        sb.append("Entities Culled: ").append(entityOptimizer.getEntitiesCulledThisFrame()).append("\n");
        sb.append("Block Entities Rendered: ").append(blockEntityOptimizer.getBlockEntitiesRendered()).append("\n");
        sb.append("Block Entities Culled: ").append(blockEntityOptimizer.getBlockEntitiesCulled()).append("\n");
        // The factor is shown as a rounded percentage; for example, 0.75 prints as "75%".
        sb.append("Particle Scale: ").append(String.format("%.0f%%", particleOptimizer.getParticleScaleFactor() * 100)).append("\n");
        sb.append("Chunk Rebuilds: ").append(chunkOptimizer.getChunkRebuildsThisFrame()).append("\n");
        sb.append("Chunk Rebuilds Blocked: ").append(chunkOptimizer.getChunkRebuildsBlocked()).append("\n");
        sb.append("Memory State: ").append(memoryOptimizer.getCurrentState());

        // Render distance is shown only after auto-adjust has captured a value; while the field is
        // still -1, this line is left out.
        if (currentRenderDistance > 0) {
            sb.append("\nRender Distance: ").append(currentRenderDistance);
        }
        return sb.toString();
    }
}
