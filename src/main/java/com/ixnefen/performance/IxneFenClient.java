package com.ixnefen.performance;

import com.ixnefen.performance.chunk.ChunkRenderOptimizer;
import com.ixnefen.performance.config.PerformanceConfig;
import com.ixnefen.performance.fps.DynamicFPSController;
import com.ixnefen.performance.memory.MemoryOptimizer;
import com.ixnefen.performance.particle.ParticleOptimizer;
import com.ixnefen.performance.render.BlockEntityRenderOptimizer;
import com.ixnefen.performance.render.EntityRenderOptimizer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_2586;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ===========================================================
 * IXNEFEN — Main Client Entrypoint
 * ===========================================================
 *
 * This is the main client-side entrypoint for the IxneFen Performance Optimizer.
 * It initializes and wires together all the optimization systems:
 *   - EntityRenderOptimizer
 *   - BlockEntityRenderOptimizer
 *   - ParticleOptimizer
 *   - ChunkRenderOptimizer
 *   - MemoryOptimizer
 *   - DynamicFPSController (receives all of the above)
 *
 * Every system is ticked at the end of each client tick while a world is loaded.
 */
public class IxneFenClient implements ClientModInitializer {

    /**
     * Also used as the logger name, so every log line from this mod carries this identifier.
     */
    public static final String MODID = "ixnefen";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    // ==================== Optimization System Instances ====================
    // Static so the accessors below can reach them

    private static EntityRenderOptimizer entityRenderOptimizer;
    /**
     * These fields stay null until onInitializeClient runs, and the accessors below rely on that
     * null check.
     */
    private static BlockEntityRenderOptimizer blockEntityRenderOptimizer;
    private static ParticleOptimizer particleOptimizer;
    private static ChunkRenderOptimizer chunkRenderOptimizer;
    private static MemoryOptimizer memoryOptimizer;
    private static DynamicFPSController fpsController;

    @Override
    public void onInitializeClient() {
        LOGGER.info("[IxneFen] Initializing IxneFen Performance Optimizer v1.0.0 (Client-Side)");

        // Load configuration
        PerformanceConfig.load();

        // Initialize all optimization systems
        entityRenderOptimizer = new EntityRenderOptimizer();
        // All five optimizers must exist before the controller is built, because they are its
        // constructor arguments.
        blockEntityRenderOptimizer = new BlockEntityRenderOptimizer();
        particleOptimizer = new ParticleOptimizer();
        chunkRenderOptimizer = new ChunkRenderOptimizer();
        memoryOptimizer = new MemoryOptimizer();

        // Dynamic FPS controller coordinates everything
        fpsController = new DynamicFPSController(
                entityRenderOptimizer,
                blockEntityRenderOptimizer,
                particleOptimizer,
                chunkRenderOptimizer,
                memoryOptimizer
        );

        // Register client tick event
        // ClientTickEvents.END_CLIENT_TICK fires after each client tick
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Skip while no world is loaded
            if (client.field_1687 == null) return;

            // Both onFrameStart calls run before any onClientTick call in the same callback.
            entityRenderOptimizer.onFrameStart();
            blockEntityRenderOptimizer.onFrameStart();

            // Run all optimization systems
            entityRenderOptimizer.onClientTick();
            particleOptimizer.onClientTick();
            chunkRenderOptimizer.onClientTick();
            memoryOptimizer.onClientTick();
            // The controller ticks last, so it runs only after the other four systems have ticked
            // in this callback.
            fpsController.onClientTick();
        });

        LOGGER.info("[IxneFen] All client-side optimization systems registered");
    }

    // ==================== System Accessors ====================
    // Each accessor allows everything until its system is initialized

    public static boolean shouldRenderEntity(class_1297 entity) {
        // If this is called before initialization, it returns true so that rendering is left
        // unfiltered.
        if (entityRenderOptimizer == null) return true;
        return entityRenderOptimizer.shouldRenderEntity(entity);
    }

    public static boolean shouldRenderBlockEntity(class_2586 blockEntity) {
        if (blockEntityRenderOptimizer == null) return true;
        // The optimizer receives only the value of method_11016(), not the block entity itself.
        return blockEntityRenderOptimizer.shouldRenderBlockEntity(blockEntity.method_11016());
    }

    public static boolean shouldSpawnParticle(double x, double y, double z) {
        if (particleOptimizer == null) return true;
        return particleOptimizer.shouldSpawnParticle(x, y, z);
    }

    public static boolean shouldAllowChunkRebuild(int chunkX, int chunkZ) {
        if (chunkRenderOptimizer == null) return true;
        return chunkRenderOptimizer.shouldAllowChunkRebuild(chunkX, chunkZ);
    }
}
