/*
 * Defines two client-side chat commands that report this mod's performance data. The instance
 * keeps the optimizer and controller objects it was built with and reads their live counters,
 * along with the current PerformanceConfig values and JVM runtime figures, whenever a command
 * runs. Each value becomes a styled chat line through a few small formatting helpers and goes back
 * to the command's source. The commands exist only after register has been called with a
 * dispatcher. Every run builds its output again, and nothing is cached between runs.
 */
package com.ixnefen.performance.commands;

import com.ixnefen.performance.chunk.ChunkRenderOptimizer;
import com.ixnefen.performance.config.PerformanceConfig;
import com.ixnefen.performance.fps.DynamicFPSController;
import com.ixnefen.performance.memory.MemoryOptimizer;
import com.ixnefen.performance.particle.ParticleOptimizer;
import com.ixnefen.performance.render.BlockEntityRenderOptimizer;
import com.ixnefen.performance.render.EntityRenderOptimizer;
import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Keeps this class to the client distribution, because the stats command reads the frame rate from
 * the client's Minecraft singleton.
 */
@OnlyIn(Dist.CLIENT)
public class IxneFenCommands {
    /**
     * These references are only read by this class, to pull counters and states at the moment a
     * command runs.
     */
    private final EntityRenderOptimizer entityOptimizer;
    private final BlockEntityRenderOptimizer blockEntityOptimizer;
    private final ParticleOptimizer particleOptimizer;
    private final ChunkRenderOptimizer chunkOptimizer;
    private final MemoryOptimizer memoryOptimizer;
    private final DynamicFPSController fpsController;

    /**
     * Stores the given objects without checking them. A null one surfaces only when a command
     * later reads from it.
     */
    public IxneFenCommands(
            EntityRenderOptimizer entityOptimizer,
            BlockEntityRenderOptimizer blockEntityOptimizer,
            ParticleOptimizer particleOptimizer,
            ChunkRenderOptimizer chunkOptimizer,
            MemoryOptimizer memoryOptimizer,
            DynamicFPSController fpsController
    ) {
        this.entityOptimizer = entityOptimizer;
        this.blockEntityOptimizer = blockEntityOptimizer;
        this.particleOptimizer = particleOptimizer;
        this.chunkOptimizer = chunkOptimizer;
        this.memoryOptimizer = memoryOptimizer;
        this.fpsController = fpsController;
    }

    /**
     * Each command is a bare literal with no arguments. Returning 1 from executes tells Brigadier
     * the command ran once.
     */
    public void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("lagstats")
                .executes(context -> {
                    showLagStats(context.getSource());
                    return 1;
                })
        );

        dispatcher.register(Commands.literal("debugperformance")
                .executes(context -> {
                    showDebugPerformance(context.getSource());
                    return 1;
                })
        );
    }

    /**
     * Sends the live stats one line at a time, in a fixed order. The empty components act as blank
     * spacer lines between groups.
     */
    private void showLagStats(CommandSourceStack source) {
        send(source, header("IxneFen Performance Stats"));
        send(source, Component.empty());

        Minecraft client = Minecraft.getInstance();
        int fps = client.getFps();
        // The thresholds are inclusive: 60 or more is green, 30 to 59 is yellow, and anything
        // lower is red, so 45 fps shows yellow.
        ChatFormatting fpsColor = fps >= 60 ? ChatFormatting.GREEN : fps >= 30 ? ChatFormatting.YELLOW : ChatFormatting.RED;
        send(source, stat("FPS", String.valueOf(fps), fpsColor));

        DynamicFPSController.PerformanceLevel level = fpsController.getCurrentLevel();
        // A switch expression over an enum has to cover every constant, so a new performance level
        // will not compile until a colour is added here.
        ChatFormatting levelColor = switch (level) {
            case NORMAL -> ChatFormatting.GREEN;
            case MODERATE -> ChatFormatting.YELLOW;
            case AGGRESSIVE -> ChatFormatting.GOLD;
            case EMERGENCY -> ChatFormatting.RED;
        };
        send(source, stat("Performance Level", level.getDescription(), levelColor));
        send(source, Component.empty());

        send(source, stat("Entities Rendered", String.valueOf(entityOptimizer.getEntitiesRenderedThisFrame()), ChatFormatting.WHITE));
        send(source, stat("Entities Culled", String.valueOf(entityOptimizer.getEntitiesCulledThisFrame()), ChatFormatting.GRAY));
        send(source, stat("Block Entities Rendered", String.valueOf(blockEntityOptimizer.getBlockEntitiesRendered()), ChatFormatting.WHITE));
        send(source, stat("Block Entities Culled", String.valueOf(blockEntityOptimizer.getBlockEntitiesCulled()), ChatFormatting.GRAY));
        // Turns the scale factor into a rounded percentage, so 0.456 becomes "46%".
        send(source, stat("Particle Scale", String.format("%.0f%%", particleOptimizer.getParticleScaleFactor() * 100.0f), ChatFormatting.WHITE));
        send(source, stat("Particles Active", String.valueOf(particleOptimizer.getCurrentParticleCount()), ChatFormatting.WHITE));
        send(source, stat("Chunk Rebuilds/Frame", String.valueOf(chunkOptimizer.getChunkRebuildsThisFrame()), ChatFormatting.WHITE));
        send(source, stat("Chunk Rebuilds Blocked", String.valueOf(chunkOptimizer.getChunkRebuildsBlocked()), ChatFormatting.GRAY));
        send(source, Component.empty());

        int memPercent = memoryOptimizer.getMemoryUsagePercent();
        // These colour cut-offs are fixed at 75 and 90 and do not follow the configured memory
        // thresholds. For example, 80 percent shows yellow.
        ChatFormatting memColor = memPercent < 75 ? ChatFormatting.GREEN : memPercent < 90 ? ChatFormatting.YELLOW : ChatFormatting.RED;
        send(source, stat("Memory", memoryOptimizer.getFormattedMemoryUsage(), memColor));

        MemoryOptimizer.MemoryState memState = memoryOptimizer.getCurrentState();
        // Only NORMAL is green and WARNING is yellow, so any other memory state falls through to
        // red.
        ChatFormatting stateColor = memState == MemoryOptimizer.MemoryState.NORMAL ? ChatFormatting.GREEN : memState == MemoryOptimizer.MemoryState.WARNING ? ChatFormatting.YELLOW : ChatFormatting.RED;
        send(source, stat("Memory State", memState.name(), stateColor));

        // Zero or a negative value leaves the render distance line out completely.
        int rd = fpsController.getCurrentRenderDistance();
        if (rd > 0) {
            send(source, stat("Render Distance", String.valueOf(rd), ChatFormatting.WHITE));
        }

        // The heading and bullet lines appear only when at least one optimization is reported, so
        // a quiet system shows no empty section.
        List<String> opts = fpsController.getActiveOptimizations();
        if (!opts.isEmpty()) {
            send(source, Component.empty());
            send(source, Component.literal("Active Optimizations:").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
            for (String opt : opts) {
                send(source, Component.literal("  - " + opt).withStyle(ChatFormatting.YELLOW));
            }
        }
    }

    /**
     * Dumps module toggles and tuning values straight from PerformanceConfig at call time. After a
     * config change, the next run therefore shows the new values with no restart.
     */
    private void showDebugPerformance(CommandSourceStack source) {
        send(source, header("IxneFen Debug Diagnostics"));
        send(source, Component.empty());

        send(source, section("Module Status"));
        send(source, toggle("Entity Culling", PerformanceConfig.ENABLE_ENTITY_CULLING.getAsBoolean()));
        send(source, toggle("Particle Optimization", PerformanceConfig.ENABLE_PARTICLE_OPTIMIZATION.getAsBoolean()));
        send(source, toggle("Chunk Optimization", PerformanceConfig.ENABLE_CHUNK_OPTIMIZATION.getAsBoolean()));
        send(source, toggle("Memory Optimization", PerformanceConfig.ENABLE_MEMORY_OPTIMIZATION.getAsBoolean()));
        send(source, toggle("FPS Controller", PerformanceConfig.ENABLE_FPS_CONTROLLER.getAsBoolean()));
        send(source, toggle("Render Optimization", PerformanceConfig.ENABLE_RENDER_OPTIMIZATION.getAsBoolean()));
        send(source, Component.empty());

        send(source, section("Entity Culling Config"));
        // Shows the multiplier to two decimals with an "x" suffix, so 1.5 becomes "1.50x".
        send(source, config("Render Distance Mult", String.format("%.2fx", PerformanceConfig.ENTITY_RENDER_DISTANCE_MULTIPLIER.getAsDouble())));
        send(source, config("Cull Distance", PerformanceConfig.ENTITY_CULL_DISTANCE.getAsInt() + " blocks"));
        send(source, toggle("Frustum Culling", PerformanceConfig.ENABLE_ENTITY_FRUSTUM_CULLING.getAsBoolean()));
        send(source, toggle("Disable Shadows", PerformanceConfig.DISABLE_ENTITY_SHADOWS.getAsBoolean()));
        send(source, toggle("Animation Reduction", PerformanceConfig.ENABLE_ANIMATION_REDUCTION.getAsBoolean()));
        send(source, config("Anim Reduction Dist", PerformanceConfig.ANIMATION_REDUCTION_DISTANCE.getAsInt() + " blocks"));
        send(source, config("Render Tick Skip", String.valueOf(PerformanceConfig.ENTITY_RENDER_TICK_SKIP.getAsInt())));
        send(source, Component.empty());

        send(source, section("Particle Config"));
        send(source, config("Max Particles", String.valueOf(PerformanceConfig.MAX_PARTICLES.getAsInt())));
        send(source, toggle("Dynamic Scaling", PerformanceConfig.DYNAMIC_PARTICLE_SCALING.getAsBoolean()));
        send(source, config("Distance Limit", PerformanceConfig.PARTICLE_DISTANCE_LIMIT.getAsInt() + " blocks"));
        send(source, config("FPS Threshold", String.valueOf(PerformanceConfig.PARTICLE_FPS_THRESHOLD.getAsInt())));
        // Uses the same percentage formatting as the stats command, so both commands agree on the
        // current particle scale.
        send(source, config("Current Scale", String.format("%.0f%%", particleOptimizer.getParticleScaleFactor() * 100.0f)));
        send(source, Component.empty());

        send(source, section("Chunk Render Config"));
        send(source, config("Max Rebuilds/Frame", String.valueOf(PerformanceConfig.MAX_CHUNK_REBUILDS_PER_FRAME.getAsInt())));
        send(source, toggle("Smart Prioritization", PerformanceConfig.SMART_CHUNK_PRIORITIZATION.getAsBoolean()));
        send(source, config("Rebuild Delay", PerformanceConfig.CHUNK_REBUILD_DELAY_TICKS.getAsInt() + " ticks"));
        send(source, toggle("Reduce Distant Updates", PerformanceConfig.REDUCE_DISTANT_CHUNK_UPDATES.getAsBoolean()));
        send(source, config("Distant Threshold", PerformanceConfig.DISTANT_CHUNK_THRESHOLD.getAsInt() + " chunks"));
        send(source, Component.empty());

        send(source, section("Render Config"));
        send(source, toggle("Fog Optimization", PerformanceConfig.ENABLE_FOG_OPTIMIZATION.getAsBoolean()));
        send(source, toggle("Block Entity Culling", PerformanceConfig.ENABLE_BLOCK_ENTITY_RENDER_CULLING.getAsBoolean()));
        send(source, config("Block Entity Dist", PerformanceConfig.BLOCK_ENTITY_RENDER_DISTANCE.getAsInt() + " blocks"));
        send(source, toggle("Reduce Light Updates", PerformanceConfig.REDUCE_LIGHT_UPDATES.getAsBoolean()));
        send(source, Component.empty());

        send(source, section("Memory Config"));
        // These are the configured memory thresholds. The colours in the stats command use their
        // own fixed cut-offs instead.
        send(source, config("Warning Threshold", PerformanceConfig.MEMORY_WARNING_THRESHOLD.getAsInt() + "%"));
        send(source, config("Critical Threshold", PerformanceConfig.MEMORY_CRITICAL_THRESHOLD.getAsInt() + "%"));
        send(source, config("GC Interval", PerformanceConfig.GC_TRIGGER_INTERVAL.getAsInt() + "s"));
        send(source, config("Current Usage", memoryOptimizer.getFormattedMemoryUsage()));
        // name() gives the enum constant's declared name, such as WARNING, rather than a friendly
        // description.
        send(source, config("State", memoryOptimizer.getCurrentState().name()));
        send(source, Component.empty());

        send(source, section("FPS Controller Config"));
        send(source, config("Target FPS", String.valueOf(PerformanceConfig.TARGET_FPS.getAsInt())));
        send(source, config("Check Interval", PerformanceConfig.FPS_CHECK_INTERVAL.getAsInt() + " ticks"));
        send(source, toggle("Auto Render Distance", PerformanceConfig.AUTO_ADJUST_RENDER_DISTANCE.getAsBoolean()));
        send(source, config("Min Render Distance", String.valueOf(PerformanceConfig.MIN_RENDER_DISTANCE.getAsInt())));
        send(source, config("Max Render Distance", String.valueOf(PerformanceConfig.MAX_RENDER_DISTANCE.getAsInt())));
        send(source, Component.empty());

        send(source, section("JVM Information"));
        // Total memory is the heap currently reserved and free memory is the unused part of it, so
        // usage is total minus free and not max minus free.
        Runtime rt = Runtime.getRuntime();
        send(source, config("Processors", String.valueOf(rt.availableProcessors())));
        // Integer division by 1024 twice turns bytes into whole megabytes and drops the remainder,
        // so 4,294,967,296 bytes shows as "4096 MB".
        send(source, config("Max Memory", (rt.maxMemory() / 1024 / 1024) + " MB"));
        send(source, config("Total Memory", (rt.totalMemory() / 1024 / 1024) + " MB"));
        send(source, config("Free Memory", (rt.freeMemory() / 1024 / 1024) + " MB"));
        send(source, config("Java Version", System.getProperty("java.version")));
    }

    private void send(CommandSourceStack source, Component component) {
        // The supplier just returns the prebuilt component. Passing false keeps each line from
        // also being broadcast to other operators.
        source.sendSuccess(() -> component, false);
    }

    /**
     * Top-level title, gold and bold, wrapped in triple equals signs.
     */
    private MutableComponent header(String text) {
        return Component.literal("=== " + text + " ===").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
    }

    /**
     * Sub-heading, aqua and bold. It is set apart from the header by colour and by its triple-dash
     * wrapper.
     */
    private MutableComponent section(String text) {
        return Component.literal("--- " + text + " ---").withStyle(ChatFormatting.AQUA, ChatFormatting.BOLD);
    }

    /**
     * The label is gray and the value is appended as a separate component, so the value keeps its
     * own colour, such as the FPS or memory colour picked by the caller.
     */
    private MutableComponent stat(String label, String value, ChatFormatting color) {
        return Component.literal(label + ": ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(value).withStyle(color));
    }

    /**
     * Indented by two spaces to sit under a section heading. It shows ON in green or OFF in red,
     * depending only on the flag.
     */
    private MutableComponent toggle(String label, boolean on) {
        return Component.literal("  " + label + ": ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(on ? "ON" : "OFF").withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED));
    }

    /**
     * Indented like toggle, but the value is always white, because config values carry no good or
     * bad meaning here.
     */
    private MutableComponent config(String label, String value) {
        return Component.literal("  " + label + ": ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(value).withStyle(ChatFormatting.WHITE));
    }
}
