/*
 * Client-side entry point that creates the optimizers once, shares them with the FPS controller
 * and the command handler, and drives them from game events. The client config is registered on
 * every dist. The optimizers are built and events subscribed only on the client, so on a dedicated
 * server every static field stays null. While a level is loaded, each client tick updates the
 * optimizers in a fixed order, and each level render marks a new frame for the two render
 * optimizers after entities are drawn. The static helpers give culling decisions to other code and
 * allow everything while an optimizer is absent.
 */
package com.ixnefen.performance;

import com.ixnefen.performance.chunk.ChunkRenderOptimizer;
import com.ixnefen.performance.commands.IxneFenCommands;
import com.ixnefen.performance.config.PerformanceConfig;
import com.ixnefen.performance.fps.DynamicFPSController;
import com.ixnefen.performance.memory.MemoryOptimizer;
import com.ixnefen.performance.particle.ParticleOptimizer;
import com.ixnefen.performance.render.BlockEntityRenderOptimizer;
import com.ixnefen.performance.render.EntityRenderOptimizer;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * IxneFen - Client-Side Performance Optimization Mod
 * 
 * Sets up entity and block entity render culling, particle reduction,
 * chunk rebuild limiting, memory optimization and frame rate control.
 * 
 * All optimizations are client-side only.
 */
@Mod(IxneFen.MODID)
public class IxneFen {
    public static final String MODID = "ixnefen";
    public static final Logger LOGGER = LogUtils.getLogger();

    // Performance optimizer instances
    private static EntityRenderOptimizer entityRenderOptimizer;
    private static BlockEntityRenderOptimizer blockEntityRenderOptimizer;
    private static ParticleOptimizer particleOptimizer;
    private static ChunkRenderOptimizer chunkRenderOptimizer;
    private static MemoryOptimizer memoryOptimizer;
    private static DynamicFPSController fpsController;
    private static IxneFenCommands commands;

    public IxneFen(IEventBus modEventBus, ModContainer modContainer) {
        LOGGER.info("[IxneFen] Initializing IxneFen Performance Optimizer v1.0.0 (Client-Side)");

        // Registered outside the dist check, so the CLIENT config spec is registered on the server
        // as well.
        modContainer.registerConfig(ModConfig.Type.CLIENT, PerformanceConfig.SPEC);

        // Initialize all optimizers (client-side only)
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            entityRenderOptimizer = new EntityRenderOptimizer();
            blockEntityRenderOptimizer = new BlockEntityRenderOptimizer();
            particleOptimizer = new ParticleOptimizer();
            chunkRenderOptimizer = new ChunkRenderOptimizer();
            memoryOptimizer = new MemoryOptimizer();
            // The controller, and the command handler below, receive the same instances held in
            // the static fields, so all of them work on one shared object per optimizer.
            fpsController = new DynamicFPSController(
                entityRenderOptimizer,
                blockEntityRenderOptimizer,
                particleOptimizer,
                chunkRenderOptimizer,
                memoryOptimizer
            );
            commands = new IxneFenCommands(
                entityRenderOptimizer,
                blockEntityRenderOptimizer,
                particleOptimizer,
                chunkRenderOptimizer,
                memoryOptimizer,
                fpsController
            );

            // Both registrations sit inside the client branch, right after the fields are
            // assigned, so the handlers below never run with null optimizers.
            modEventBus.addListener(this::onClientSetup);
            NeoForge.EVENT_BUS.register(this);
        }

        LOGGER.info("[IxneFen] All client-side optimization systems registered");
    }

    private void onClientSetup(final FMLClientSetupEvent event) {
        LOGGER.info("[IxneFen] Client setup complete");
        LOGGER.info("[IxneFen] Entity Culling: {}", 
            PerformanceConfig.ENABLE_ENTITY_CULLING.getAsBoolean() ? "ON" : "OFF");
        LOGGER.info("[IxneFen] Particle Optimization: {}", 
            PerformanceConfig.ENABLE_PARTICLE_OPTIMIZATION.getAsBoolean() ? "ON" : "OFF");
        LOGGER.info("[IxneFen] Chunk Optimization: {}", 
            PerformanceConfig.ENABLE_CHUNK_OPTIMIZATION.getAsBoolean() ? "ON" : "OFF");
        LOGGER.info("[IxneFen] Memory Optimization: {}", 
            PerformanceConfig.ENABLE_MEMORY_OPTIMIZATION.getAsBoolean() ? "ON" : "OFF");
        LOGGER.info("[IxneFen] FPS Controller: {}", 
            PerformanceConfig.ENABLE_FPS_CONTROLLER.getAsBoolean() ? "ON" : "OFF");
        LOGGER.info("[IxneFen] Render Optimization: {}", 
            PerformanceConfig.ENABLE_RENDER_OPTIMIZATION.getAsBoolean() ? "ON" : "OFF");
    }

    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        // Only run if we're in a world
        if (Minecraft.getInstance().level == null) return;
        
        // Update all optimizers
        entityRenderOptimizer.onClientTick(event);
        // The block entity optimizer gets no tick update here; onRenderLevelStage is its only
        // per-frame hook.
        particleOptimizer.onClientTick();
        // This advances the chunk optimizer's tick counter and resets its per-tick rebuild counts.
        // Because this handler returns early without a level, that counter does not move on menus,
        // so the rebuild delay counts only in-world ticks.
        chunkRenderOptimizer.onClientTick();
        memoryOptimizer.onClientTick();
        fpsController.onClientTick();
    }

    @SubscribeEvent
    public void onRenderLevelStage(RenderLevelStageEvent.AfterEntities event) {
        // Update render optimizers at the end of entity rendering
        entityRenderOptimizer.onFrameStart();
        // Unlike the tick handler, which updates only the entity optimizer, this runs once per
        // rendered level frame for both render optimizers.
        blockEntityRenderOptimizer.onFrameStart();
    }

    @SubscribeEvent
    public void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        commands.register(event.getDispatcher());
        LOGGER.info("[IxneFen] Client commands registered: /lagstats, /debugperformance");
    }

    // Static accessors for optimizers
    public static EntityRenderOptimizer getEntityRenderOptimizer() {
        // Each accessor returns null on a dedicated server, since the fields are assigned only in
        // the client branch of the constructor.
        return entityRenderOptimizer;
    }

    public static BlockEntityRenderOptimizer getBlockEntityRenderOptimizer() {
        return blockEntityRenderOptimizer;
    }

    public static ParticleOptimizer getParticleOptimizer() {
        return particleOptimizer;
    }

    public static ChunkRenderOptimizer getChunkRenderOptimizer() {
        return chunkRenderOptimizer;
    }

    public static MemoryOptimizer getMemoryOptimizer() {
        return memoryOptimizer;
    }

    public static DynamicFPSController getFpsController() {
        return fpsController;
    }

    // Utility methods; allow everything when the optimizers are not initialized
    public static boolean shouldRenderEntity(Entity entity) {
        // A null optimizer means this dist never built one; returning true lets the caller go
        // ahead with no culling.
        if (entityRenderOptimizer == null) return true;
        return entityRenderOptimizer.shouldRenderEntity(entity);
    }

    public static boolean shouldRenderBlockEntity(BlockEntity blockEntity) {
        if (blockEntityRenderOptimizer == null) return true;
        // Only the block position is passed on, so the decision cannot depend on the block
        // entity's type or data.
        return blockEntityRenderOptimizer.shouldRenderBlockEntity(blockEntity.getBlockPos());
    }

    public static boolean shouldSpawnParticle(double x, double y, double z) {
        if (particleOptimizer == null) return true;
        return particleOptimizer.shouldSpawnParticle(x, y, z);
    }

    public static boolean shouldAllowChunkRebuild(int chunkX, int chunkZ) {
        if (chunkRenderOptimizer == null) return true;
        // This is not a pure query: each true result counts toward the per-tick rebuild cap and
        // records the current tick as the last rebuild. With a cap of 4, the fifth call in a tick
        // is refused unless smart prioritization is on and the chunk is within 2 chunks of the
        // player on both axes. When distant-chunk reduction is on, a chunk beyond the threshold
        // passes once and is then refused until the optimizer clears its cache every 40 of its
        // ticks.
        return chunkRenderOptimizer.shouldAllowChunkRebuild(chunkX, chunkZ);
    }
}
