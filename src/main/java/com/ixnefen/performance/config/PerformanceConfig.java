/*
 * Defines the mod's client configuration as a NeoForge ModConfigSpec. One static initializer walks
 * a shared builder through seven sections: master toggles, entity culling, particle, chunk,
 * render, memory and FPS controller. Each section is opened with push and closed with pop, and it
 * declares keys with defaults; numeric keys also get an allowed range. SPEC is built last, once
 * every key exists. The public static handles are read at call time through getAsBoolean or
 * getAsInt, as DynamicFPSController does on every client tick, so the current config values apply
 * without caching.
 */
package com.ixnefen.performance.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration for IxneFen Performance Optimizer.
 * All settings are client-side only and server-agnostic.
 */
public class PerformanceConfig {

    /**
     * Every definition below is chained on this one builder. Its push and pop calls set the
     * current section path, so the order of statements in the static block decides which section
     * each key is written under.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // General
    public static final ModConfigSpec.BooleanValue ENABLE_ENTITY_CULLING;
    public static final ModConfigSpec.BooleanValue ENABLE_PARTICLE_OPTIMIZATION;
    public static final ModConfigSpec.BooleanValue ENABLE_CHUNK_OPTIMIZATION;
    public static final ModConfigSpec.BooleanValue ENABLE_MEMORY_OPTIMIZATION;
    /**
     * DynamicFPSController checks this on every client tick; when it is false, onClientTick
     * returns before counting ticks or sampling FPS.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_FPS_CONTROLLER;
    public static final ModConfigSpec.BooleanValue ENABLE_RENDER_OPTIMIZATION;

    // Entity Optimization
    public static final ModConfigSpec.DoubleValue ENTITY_RENDER_DISTANCE_MULTIPLIER;
    /**
     * The range forces this value to be between 16 and 256 blocks, with a default of 64.
     */
    public static final ModConfigSpec.IntValue ENTITY_CULL_DISTANCE;
    public static final ModConfigSpec.BooleanValue ENABLE_ENTITY_FRUSTUM_CULLING;
    public static final ModConfigSpec.BooleanValue DISABLE_ENTITY_SHADOWS;
    public static final ModConfigSpec.BooleanValue ENABLE_ANIMATION_REDUCTION;
    public static final ModConfigSpec.IntValue ANIMATION_REDUCTION_DISTANCE;
    /**
     * The allowed range starts at 1, so a frame interval of zero can never be configured.
     */
    public static final ModConfigSpec.IntValue ENTITY_RENDER_TICK_SKIP;

    // Particle Optimization
    public static final ModConfigSpec.IntValue MAX_PARTICLES;
    public static final ModConfigSpec.BooleanValue DYNAMIC_PARTICLE_SCALING;
    public static final ModConfigSpec.IntValue PARTICLE_DISTANCE_LIMIT;
    public static final ModConfigSpec.IntValue PARTICLE_FPS_THRESHOLD;
    public static final ModConfigSpec.DoubleValue PARTICLE_MIN_SCALE;

    // Chunk Optimization
    public static final ModConfigSpec.IntValue MAX_CHUNK_REBUILDS_PER_FRAME;
    public static final ModConfigSpec.BooleanValue SMART_CHUNK_PRIORITIZATION;
    public static final ModConfigSpec.IntValue CHUNK_REBUILD_DELAY_TICKS;
    public static final ModConfigSpec.BooleanValue REDUCE_DISTANT_CHUNK_UPDATES;
    public static final ModConfigSpec.IntValue DISTANT_CHUNK_THRESHOLD;

    // Render Optimization
    public static final ModConfigSpec.BooleanValue ENABLE_FOG_OPTIMIZATION;
    public static final ModConfigSpec.BooleanValue ENABLE_BLOCK_ENTITY_RENDER_CULLING;
    public static final ModConfigSpec.IntValue BLOCK_ENTITY_RENDER_DISTANCE;
    public static final ModConfigSpec.BooleanValue REDUCE_LIGHT_UPDATES;

    // Memory Optimization
    public static final ModConfigSpec.IntValue MEMORY_WARNING_THRESHOLD;
    public static final ModConfigSpec.IntValue MEMORY_CRITICAL_THRESHOLD;
    public static final ModConfigSpec.IntValue GC_TRIGGER_INTERVAL;
    public static final ModConfigSpec.BooleanValue ADAPTIVE_PERFORMANCE_SCALING;

    // FPS Controller
    public static final ModConfigSpec.IntValue TARGET_FPS;
    public static final ModConfigSpec.IntValue FPS_CHECK_INTERVAL;
    public static final ModConfigSpec.BooleanValue AUTO_ADJUST_RENDER_DISTANCE;
    public static final ModConfigSpec.IntValue MIN_RENDER_DISTANCE;
    public static final ModConfigSpec.IntValue MAX_RENDER_DISTANCE;

    /**
     * This stays unassigned until the last line of the static block, so it covers every key
     * defined above.
     */
    public static final ModConfigSpec SPEC;

    static {
        // The builder keeps this comment pending until the next push consumes it, so these lines
        // are attached to the master section.
        BUILDER.comment("IxneFen Performance Optimizer - Client-Side Configuration",
                "All optimizations are client-side only. Works on any server.");

        // ======================== General ========================
        BUILDER.push("master");

        // A define with a boolean default creates an on/off key with no range; the same pattern
        // repeats for every toggle below.
        ENABLE_ENTITY_CULLING = BUILDER
                .comment("Enable entity render culling and distance optimization")
                .define("enableEntityCulling", true);

        ENABLE_PARTICLE_OPTIMIZATION = BUILDER
                .comment("Enable particle optimization and limiting")
                .define("enableParticleOptimization", true);

        ENABLE_CHUNK_OPTIMIZATION = BUILDER
                .comment("Enable chunk render optimization")
                .define("enableChunkOptimization", true);

        ENABLE_MEMORY_OPTIMIZATION = BUILDER
                .comment("Enable memory monitoring and smart GC")
                .define("enableMemoryOptimization", true);

        ENABLE_FPS_CONTROLLER = BUILDER
                .comment("Enable dynamic FPS controller that auto-adjusts settings")
                .define("enableFPSController", true);

        ENABLE_RENDER_OPTIMIZATION = BUILDER
                .comment("Enable general render optimizations (fog, block entity culling)")
                .define("enableRenderOptimization", true);

        // Each push needs a matching pop before the next section starts. Without this pop,
        // entityCulling would nest inside master and its keys would move to a different path in
        // the file.
        BUILDER.pop();

        // ======================== Entity ========================
        BUILDER.push("entityCulling");

        // This is the only fractional entity setting; the range accepts multipliers from 0.1 to
        // 2.0, with a default of 0.85.
        ENTITY_RENDER_DISTANCE_MULTIPLIER = BUILDER
                .comment("Multiplier for entity render distance (0.5 = half, 1.0 = normal)")
                .defineInRange("entityRenderDistanceMultiplier", 0.85, 0.1, 2.0);

        ENTITY_CULL_DISTANCE = BUILDER
                .comment("Distance (blocks) beyond which entities are not rendered at all")
                .defineInRange("entityCullDistance", 64, 16, 256);

        ENABLE_ENTITY_FRUSTUM_CULLING = BUILDER
                .comment("Enable stricter frustum culling for entities outside camera view")
                .define("enableEntityFrustumCulling", true);

        DISABLE_ENTITY_SHADOWS = BUILDER
                .comment("Disable entity shadows for FPS improvement")
                .define("disableEntityShadows", false);

        ENABLE_ANIMATION_REDUCTION = BUILDER
                .comment("Reduce animation update frequency for distant entities")
                .define("enableAnimationReduction", true);

        ANIMATION_REDUCTION_DISTANCE = BUILDER
                .comment("Distance (blocks) beyond which animation updates are reduced")
                .defineInRange("animationReductionDistance", 24, 8, 64);

        ENTITY_RENDER_TICK_SKIP = BUILDER
                .comment("For distant entities, only re-render every N frames (1=every frame)")
                .defineInRange("entityRenderTickSkip", 2, 1, 10);

        BUILDER.pop();

        // ======================== Particle ========================
        BUILDER.push("particle");

        // The range is 100 to 50000 particles, with a default of 4000.
        MAX_PARTICLES = BUILDER
                .comment("Global maximum particle count before culling")
                .defineInRange("maxParticles", 4000, 100, 50000);

        DYNAMIC_PARTICLE_SCALING = BUILDER
                .comment("Dynamically reduce particles when FPS drops")
                .define("dynamicParticleScaling", true);

        PARTICLE_DISTANCE_LIMIT = BUILDER
                .comment("Distance (blocks) beyond which particles are not rendered")
                .defineInRange("particleDistanceLimit", 32, 8, 128);

        PARTICLE_FPS_THRESHOLD = BUILDER
                .comment("FPS threshold below which particle reduction activates")
                .defineInRange("particleFPSThreshold", 40, 10, 120);

        // The range is 0.05 to 1.0. DynamicFPSController's level switch sets its own fixed factors
        // of 1.0, 0.75, 0.5 and 0.25, and does not read this value.
        PARTICLE_MIN_SCALE = BUILDER
                .comment("Minimum particle scale factor (0.1 = 10% of normal particles)")
                .defineInRange("particleMinScale", 0.15, 0.05, 1.0);

        BUILDER.pop();

        // ======================== Chunk ========================
        BUILDER.push("chunk");

        MAX_CHUNK_REBUILDS_PER_FRAME = BUILDER
                .comment("Maximum chunk rebuild operations per frame")
                .defineInRange("maxChunkRebuildsPerFrame", 4, 1, 32);

        SMART_CHUNK_PRIORITIZATION = BUILDER
                .comment("Prioritize chunk rebuilds closer to the player")
                .define("smartChunkPrioritization", true);

        // Zero is inside the range, so this setting allows rebuild batches on consecutive ticks.
        CHUNK_REBUILD_DELAY_TICKS = BUILDER
                .comment("Minimum ticks between chunk rebuild batches")
                .defineInRange("chunkRebuildDelayTicks", 1, 0, 10);

        REDUCE_DISTANT_CHUNK_UPDATES = BUILDER
                .comment("Reduce update frequency for distant chunks")
                .define("reduceDistantChunkUpdates", true);

        // This value is measured in chunks, not blocks, unlike the block distances in the other
        // sections; the range is 2 to 16.
        DISTANT_CHUNK_THRESHOLD = BUILDER
                .comment("Chunk distance beyond which updates are reduced")
                .defineInRange("distantChunkThreshold", 6, 2, 16);

        BUILDER.pop();

        // ======================== Render ========================
        BUILDER.push("render");

        ENABLE_FOG_OPTIMIZATION = BUILDER
                .comment("Optimize fog rendering to reduce GPU load")
                .define("enableFogOptimization", true);

        ENABLE_BLOCK_ENTITY_RENDER_CULLING = BUILDER
                .comment("Cull block entity renderers beyond a set distance")
                .define("enableBlockEntityRenderCulling", true);

        // The range is 16 to 128 blocks, with a default of 48.
        BLOCK_ENTITY_RENDER_DISTANCE = BUILDER
                .comment("Distance (blocks) beyond which block entity special renderers are skipped")
                .defineInRange("blockEntityRenderDistance", 48, 16, 128);

        REDUCE_LIGHT_UPDATES = BUILDER
                .comment("Throttle client-side light update processing")
                .define("reduceLightUpdates", true);

        BUILDER.pop();

        // ======================== Memory ========================
        BUILDER.push("memory");

        // This value is a percentage of memory use; the range is 50 to 95, with a default of 75.
        MEMORY_WARNING_THRESHOLD = BUILDER
                .comment("Memory usage percentage that triggers a warning")
                .defineInRange("memoryWarningThreshold", 75, 50, 95);

        // This value is also a percentage; its range of 60 to 99 overlaps with the warning range.
        MEMORY_CRITICAL_THRESHOLD = BUILDER
                .comment("Memory usage percentage that triggers aggressive cleanup and performance scaling")
                .defineInRange("memoryCriticalThreshold", 90, 60, 99);

        // This interval is measured in seconds, not ticks, with a range of 30 to 600.
        GC_TRIGGER_INTERVAL = BUILDER
                .comment("Minimum seconds between smart GC hint triggers")
                .defineInRange("gcTriggerInterval", 120, 30, 600);

        ADAPTIVE_PERFORMANCE_SCALING = BUILDER
                .comment("Automatically scale down features when memory pressure rises")
                .define("adaptivePerformanceScaling", true);

        BUILDER.pop();

        // ======================== FPS Controller ========================
        BUILDER.push("fpsController");

        // DynamicFPSController derives its thresholds as fractions of this value. With the default
        // of 60, the stress bands fall at 30, 45 and 60 FPS, and render distance changes below 42
        // or above 72 FPS.
        TARGET_FPS = BUILDER
                .comment("Target FPS the controller tries to maintain")
                .defineInRange("targetFPS", 60, 20, 240);

        // Because the range starts at 10, the controller's modulo check never divides by zero. The
        // default of 40 ticks is about two seconds at 20 client ticks per second.
        FPS_CHECK_INTERVAL = BUILDER
                .comment("Ticks between FPS controller evaluations")
                .defineInRange("fpsCheckInterval", 40, 10, 200);

        // The default is false, so the game's render distance option is left alone unless a user
        // turns this on.
        AUTO_ADJUST_RENDER_DISTANCE = BUILDER
                .comment("Automatically adjust render distance to maintain target FPS")
                .define("autoAdjustRenderDistance", false);

        MIN_RENDER_DISTANCE = BUILDER
                .comment("Minimum render distance the auto-adjuster will set")
                .defineInRange("minRenderDistance", 4, 2, 16);

        // The controller raises render distance only up to the smaller of this value and the
        // distance it recorded the first time it adjusted.
        MAX_RENDER_DISTANCE = BUILDER
                .comment("Maximum render distance the auto-adjuster will restore to")
                .defineInRange("maxRenderDistance", 16, 4, 32);

        BUILDER.pop();

        // Building the spec turns the accumulated definitions into the spec object; nothing can be
        // defined after this point.
        SPEC = BUILDER.build();
    }
}
