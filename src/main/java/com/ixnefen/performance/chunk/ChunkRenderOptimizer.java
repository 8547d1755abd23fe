package com.ixnefen.performance.chunk;

import com.ixnefen.performance.config.PerformanceConfig;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * ChunkRenderOptimizer - Limits chunk rebuilds to improve performance
 * 
 * Implements:
 * - Minimum tick delay between chunk rebuilds
 * - Per-tick rebuild limit with priority for chunks near the player
 * - Reduced rebuild frequency for distant chunks
 */
@OnlyIn(Dist.CLIENT)
public class ChunkRenderOptimizer {
    /**
     * These counters are reset at the start of every client tick, so they cover one tick, not one
     * rendered frame.
     */
    private int chunkRebuildsThisFrame = 0;
    private int chunkRebuildsBlocked = 0;
    private int tickCounter = 0;
    private int lastRebuildTick = 0;
    
    // Track recently rebuilt chunks to prevent spam
    private final Set<Long> recentlyRebuiltChunks = ConcurrentHashMap.newKeySet();
    
    /**
     * Called every client tick; resets the per-tick rebuild counters
     */
    public void onClientTick() {
        // When disabled, the tick counter stops and the counters keep their last values.
        if (!PerformanceConfig.ENABLE_CHUNK_OPTIMIZATION.getAsBoolean()) return;
        
        tickCounter++;
        chunkRebuildsThisFrame = 0;
        chunkRebuildsBlocked = 0;
        
        // Clear recently rebuilt chunks cache every 40 ticks
        if (tickCounter % 40 == 0) {
            // A cleared cache lets each distant chunk rebuild once more. For example, a distant
            // chunk rebuilt at tick 41 is blocked until the clear at tick 80.
            recentlyRebuiltChunks.clear();
        }
    }
    
    /**
     * Determines if a chunk should be rebuilt this frame
     * Returns true if rebuild is allowed, false if it should be deferred
     */
    public boolean shouldAllowChunkRebuild(int chunkX, int chunkZ) {
        if (!PerformanceConfig.ENABLE_CHUNK_OPTIMIZATION.getAsBoolean()) return true;
        
        // Enforce the minimum delay between rebuild batches
        int delay = PerformanceConfig.CHUNK_REBUILD_DELAY_TICKS.getAsInt();
        // The rebuilds of one tick form a batch, which the per-tick cap below limits. With delay 3
        // and a batch at tick 10, more rebuilds pass at tick 10, calls at ticks 11 and 12 are
        // blocked and tick 13 passes. Both values start at 0, so tick 0 counts as a batch. This
        // check comes before the nearby-chunk priority, so it blocks nearby chunks too.
        if (delay > 0 && tickCounter != lastRebuildTick && tickCounter - lastRebuildTick < delay) {
            chunkRebuildsBlocked++;
            return false;
        }
        
        // Check max chunk rebuilds per frame
        int maxRebuilds = PerformanceConfig.MAX_CHUNK_REBUILDS_PER_FRAME.getAsInt();
        if (chunkRebuildsThisFrame >= maxRebuilds) {
            // Smart prioritization: allow chunks near player
            if (PerformanceConfig.SMART_CHUNK_PRIORITIZATION.getAsBoolean()) {
                Minecraft mc = Minecraft.getInstance();
                if (mc.player != null) {
                    ChunkPos playerChunk = mc.player.chunkPosition();
                    int dx = Math.abs(chunkX - playerChunk.x);
                    int dz = Math.abs(chunkZ - playerChunk.z);
                    
                    // High priority chunks within 2 chunks radius
                    if (dx <= 2 && dz <= 2) {
                        // The 5x5 chunk square around the player bypasses the cap but still counts
                        // toward it.
                        chunkRebuildsThisFrame++;
                        lastRebuildTick = tickCounter;
                        return true;
                    }
                }
            }
            
            chunkRebuildsBlocked++;
            return false;
        }
        
        // Reduce rebuild frequency for distant chunks
        if (PerformanceConfig.REDUCE_DISTANT_CHUNK_UPDATES.getAsBoolean()) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                ChunkPos playerChunk = mc.player.chunkPosition();
                int dx = Math.abs(chunkX - playerChunk.x);
                int dz = Math.abs(chunkZ - playerChunk.z);
                
                int threshold = PerformanceConfig.DISTANT_CHUNK_THRESHOLD.getAsInt();
                // Uses the larger axis distance. With a threshold of 4, chunks 5 or more away on
                // either axis count as distant.
                if (Math.max(dx, dz) > threshold) {
                    // Check if this chunk was recently rebuilt
                    long chunkKey = ChunkPos.asLong(chunkX, chunkZ);
                    if (recentlyRebuiltChunks.contains(chunkKey)) {
                        chunkRebuildsBlocked++;
                        return false;
                    }
                    // Recorded only when the rebuild is allowed, so a distant chunk rebuilds at
                    // most once per 40-tick window.
                    recentlyRebuiltChunks.add(chunkKey);
                }
            }
        }
        
        // Allow the rebuild
        chunkRebuildsThisFrame++;
        lastRebuildTick = tickCounter;
        return true;
    }
    
    public int getChunkRebuildsThisFrame() {
        return chunkRebuildsThisFrame;
    }
    
    public int getChunkRebuildsBlocked() {
        return chunkRebuildsBlocked;
    }
}
