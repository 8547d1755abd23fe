/*
 * Runs the two client commands through TestHost.command and checks the printed lines against state
 * set up just before. lagstats prints the frame counters, particle and chunk readings and memory.
 * It adds the render distance and the active optimizations only after the FPS controller has run a
 * check. debugperformance prints every config toggle and value, together with live readings and
 * system details.
 */
package com.ixnefen.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

class CommandsTest {
    /**
     * Each expected line only has to appear somewhere in the report. Order and extra lines are not
     * checked, so tests that depend on position assert it separately.
     */
    private static void assertHasLines(List<String> report, String... lines) {
        for (String line : lines) {
            assertTrue(report.contains(line), () -> "no line '" + line + "' in " + report);
        }
    }

    @Test
    void lagstatsShowsTheLiveCountersAndLeavesOutWhatIsNotThereYet() throws Exception {
        // A check interval of 10 puts the controller's first check on the tenth tick. After one
        // tick, the report still shows the defaults.
        TestHost.startClient("[fpsController]\nfpsCheckInterval = 10\nautoAdjustRenderDistance = true\n");
        TestHost.tick(1);
        IxneFen.shouldRenderEntity(TestHost.entityAt(1, 5));
        IxneFen.shouldRenderBlockEntity(new BlockEntity(new BlockPos(100, 64, 0)));
        IxneFen.shouldSpawnParticle(1, 64, 1);
        IxneFen.shouldAllowChunkRebuild(7, 0);
        IxneFen.shouldAllowChunkRebuild(7, 0);
        List<String> report = TestHost.command("lagstats");
        assertHasLines(report, "FPS: 60", "Performance Level: Normal - All systems nominal", "Entities Rendered: 1",
                "Entities Culled: 0", "Block Entities Rendered: 0", "Block Entities Culled: 1", "Particle Scale: 100%",
                "Particles Active: 1", "Chunk Rebuilds/Frame: 1", "Chunk Rebuilds Blocked: 1", "Memory State: NORMAL");
        assertTrue(report.stream().anyMatch(line -> line.matches("Memory: \\d+MB / \\d+MB \\(\\d+%\\)")), report::toString);
        // Before any check has run, the render distance line and the active optimizations block
        // are left out, even though automatic adjustment is on.
        assertFalse(report.stream().anyMatch(line -> line.startsWith("Render Distance") || line.startsWith("Active")));
        assertEquals("Memory State: NORMAL", report.get(report.size() - 1));

        TestHost.MC.setFps(44);
        // These nine ticks make ten in total, which is the first check. At 44 FPS the level
        // becomes Moderate and the particle scale 75%, and the list of active optimizations is
        // printed last.
        TestHost.tick(9);
        report = TestHost.command("lagstats");
        assertHasLines(report, "FPS: 44", "Performance Level: Moderate - Some optimizations active",
                "Particle Scale: 75%", "Render Distance: 12", "Active Optimizations:");
        assertEquals("  - FPS below target: 44", report.get(report.size() - 1));
    }

    @Test
    void debugperformanceShowsEveryToggleAndValueFromTheConfigWithLiveReadings() throws Exception {
        TestHost.startClient("[master]\nenableEntityCulling = false\n[entityCulling]\nentityCullDistance = 32\n"
                + "entityRenderDistanceMultiplier = 0.5\n[particle]\nmaxParticles = 500\n[memory]\ngcTriggerInterval = 60\n");
        List<String> report = TestHost.command("debugperformance");
        // The report is exactly 59 lines long, so adding or removing a setting changes this count.
        assertEquals(59, report.size());
        // Values set in the config show as written. The rest show their defaults, for example a
        // rebuild delay of 1 tick, a check interval of 40 ticks and a maximum render distance of
        // 16.
        assertHasLines(report, "--- Module Status ---", "  Entity Culling: OFF", "  Particle Optimization: ON",
                "  Render Distance Mult: 0.50x", "  Cull Distance: 32 blocks", "  Disable Shadows: OFF",
                "  Render Tick Skip: 2", "  Max Particles: 500", "  Current Scale: 100%", "  Rebuild Delay: 1 ticks",
                "  Distant Threshold: 6 chunks", "  Block Entity Dist: 48 blocks", "  GC Interval: 60s", "  State: NORMAL",
                "  Check Interval: 40 ticks", "  Auto Render Distance: OFF", "  Max Render Distance: 16",
                "  Processors: " + Runtime.getRuntime().availableProcessors(),
                "  Java Version: " + System.getProperty("java.version"));
    }
}
