/*
 * Decides per block entity whether to draw it, skipping any whose centre lies beyond
 * BLOCK_ENTITY_RENDER_DISTANCE from the player, and tallies drawn versus skipped results.
 * onFrameStart zeros the tallies, so the getters report counts since its last call.
 */
package com.ixnefen.performance.render;

import com.ixnefen.performance.config.PerformanceConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Optimizes block entity rendering by culling block entities
 * beyond the configured render distance.
 */
@OnlyIn(Dist.CLIENT)
public class BlockEntityRenderOptimizer {

    private int blockEntitiesCulled = 0;
    private int blockEntitiesRendered = 0;

    public void onFrameStart() {
        blockEntitiesCulled = 0;
        blockEntitiesRendered = 0;
    }

    /**
     * When either config flag is off or no player exists, it returns true without touching the
     * tallies; only distance-tested calls are counted.
     */
    public boolean shouldRenderBlockEntity(BlockPos pos) {
        if (!PerformanceConfig.ENABLE_RENDER_OPTIMIZATION.getAsBoolean()) {
            return true;
        }
        
        if (!PerformanceConfig.ENABLE_BLOCK_ENTITY_RENDER_CULLING.getAsBoolean()) {
            return true;
        }
        
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return true;
        }
        
        // Distance-based culling
        Vec3 playerPos = mc.player.position();
        // Measures to the block's centre, offset by half a block on each axis from its corner.
        double distSq = playerPos.distanceToSqr(Vec3.atCenterOf(pos));
        
        int renderDist = PerformanceConfig.BLOCK_ENTITY_RENDER_DISTANCE.getAsInt();
        double renderDistSq = (double) renderDist * renderDist;
        
        // Squared comparison; e.g. distance 64 gives 4096, so an entity exactly 64 blocks away is
        // kept and one at 65 is culled.
        if (distSq > renderDistSq) {
            blockEntitiesCulled++;
            return false;
        }
        
        blockEntitiesRendered++;
        return true;
    }

    public int getBlockEntitiesCulled() {
        return blockEntitiesCulled;
    }

    public int getBlockEntitiesRendered() {
        return blockEntitiesRendered;
    }
}
