/*
 * Decides per entity, per frame, whether to draw it. The local player, its vehicle and any Player
 * always pass. Other entities are culled beyond a configured distance, which a multiplier may
 * shrink, and beyond the animation-reduction distance they are drawn only every tickSkip frames.
 * onFrameStart advances frameCounter and zeros the per-frame tallies; shouldRenderEntity reads
 * that counter and records each entity's last drawn frame in a map that onClientTick prunes. The
 * shadow and animation checks are separate queries on config and distance that keep no state.
 */
package com.ixnefen.performance.render;

import com.ixnefen.performance.config.PerformanceConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Entity rendering optimizer that uses distance-based culling,
 * frame-skipping for distant entities, and animation reduction.
 */
@OnlyIn(Dist.CLIENT)
public class EntityRenderOptimizer {
    
    private int frameCounter = 0;
    private int entitiesCulledThisFrame = 0;
    private int entitiesRenderedThisFrame = 0;
    /**
     * Entity id mapped to the frameCounter value when that entity was last drawn; written only for
     * entities beyond the animation distance while frame skipping is active.
     */
    private final Map<Integer, Integer> entityLastRenderFrame = new ConcurrentHashMap<>();
    
    public void onClientTick(ClientTickEvent.Post event) {
        // Periodically drop entries for entities not rendered recently
        if (frameCounter % 200 == 0) {
            // Runs on ticks where the frame count is a multiple of 200, repeating on each such
            // tick until the next frame advances it; e.g. at frame 400 an entry from frame 250 is
            // 150 frames stale and removed.
            entityLastRenderFrame.entrySet().removeIf(e -> frameCounter - e.getValue() > 100);
        }
    }

    public void onFrameStart() {
        // Must run before the frame's shouldRenderEntity calls, since skip decisions compare
        // against this counter.
        frameCounter++;
        entitiesCulledThisFrame = 0;
        entitiesRenderedThisFrame = 0;
    }

    /**
     * Determines if an entity should be rendered based on various optimization factors.
     */
    public boolean shouldRenderEntity(Entity entity) {
        // Check if entity culling is enabled
        if (!PerformanceConfig.ENABLE_ENTITY_CULLING.getAsBoolean()) {
            return true;
        }
        
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return true;
        }
        
        // Always render player and their vehicle
        if (entity == mc.player || entity == mc.player.getVehicle()) {
            // These early returns leave the per-frame tallies unchanged.
            return true;
        }
        
        // Always render other players
        if (entity instanceof Player) {
            return true;
        }
        
        // Distance-based culling
        Vec3 playerPos = mc.player.position();
        double distSq = entity.position().distanceToSqr(playerPos);
        
        int cullDist = PerformanceConfig.ENTITY_CULL_DISTANCE.getAsInt();
        double cullDistSq = (double) cullDist * cullDist;
        
        if (distSq > cullDistSq) {
            entitiesCulledThisFrame++;
            return false;
        }
        
        // Distance-based rendering multiplier
        double multiplier = PerformanceConfig.ENTITY_RENDER_DISTANCE_MULTIPLIER.getAsDouble();
        if (multiplier < 1.0) {
            // Shrinks the cull radius; e.g. a distance of 64 with multiplier 0.5 culls beyond 32
            // (squared 1024). Values of 1 or more cannot extend past the check above.
            double effectiveCullSq = cullDistSq * multiplier * multiplier;
            if (distSq > effectiveCullSq) {
                entitiesCulledThisFrame++;
                return false;
            }
        }
        
        // Frame-skipping for distant entities
        int tickSkip = PerformanceConfig.ENTITY_RENDER_TICK_SKIP.getAsInt();
        if (tickSkip > 1) {
            int animDist = PerformanceConfig.ANIMATION_REDUCTION_DISTANCE.getAsInt();
            double animDistSq = (double) animDist * animDist;
            
            if (distSq > animDistSq) {
                int entityId = entity.getId();
                Integer lastFrame = entityLastRenderFrame.get(entityId);
                
                // E.g. tickSkip 3 and last drawn at frame 10: frames 11 and 12 are culled, and
                // frame 13 is drawn and recorded. An entity with no entry is drawn.
                if (lastFrame != null && (frameCounter - lastFrame) < tickSkip) {
                    entitiesCulledThisFrame++;
                    return false;
                }
                
                // Recorded only when drawn, so the skip window counts from the last frame actually
                // rendered.
                entityLastRenderFrame.put(entityId, frameCounter);
            }
        }
        
        entitiesRenderedThisFrame++;
        return true;
    }

    /**
     * Determines if an entity's shadow should be rendered.
     */
    public boolean shouldRenderEntityShadow(Entity entity) {
        // Depends only on config; the entity is not inspected.
        if (PerformanceConfig.DISABLE_ENTITY_SHADOWS.getAsBoolean()) {
            return false;
        }
        return true;
    }

    /**
     * Checks if animation should be reduced for this entity.
     */
    public boolean shouldReduceAnimation(Entity entity) {
        if (!PerformanceConfig.ENABLE_ANIMATION_REDUCTION.getAsBoolean()) {
            return false;
        }
        
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return false;
        }
        
        double distSq = entity.position().distanceToSqr(mc.player.position());
        int animDist = PerformanceConfig.ANIMATION_REDUCTION_DISTANCE.getAsInt();
        
        // True strictly beyond the radius, independent of the entity-culling switch.
        return distSq > (double) animDist * animDist;
    }

    public int getEntitiesCulledThisFrame() {
        return entitiesCulledThisFrame;
    }

    public int getEntitiesRenderedThisFrame() {
        return entitiesRenderedThisFrame;
    }

    public int getFrameCounter() {
        return frameCounter;
    }
}
