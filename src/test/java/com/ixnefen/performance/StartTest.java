/*
 * Starts a client with chunk optimization off. It checks that all six optimizers are still built,
 * that start-up logs each module's on or off state, and that both commands answer with their
 * headers. It then shows the client tick doing nothing while no level is loaded, and passing the
 * frame rate and memory readings to the optimizers once a level is loaded.
 */
package com.ixnefen.performance;

import static com.ixnefen.performance.TestHost.MC;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.client.multiplayer.ClientLevel;

import org.junit.jupiter.api.Test;

/** The start on a client and the client tick; the dedicated server starts in a JVM of its own. */
class StartTest {
    @Test
    void clientStartBuildsTheOptimizersRegistersTheCommandsAndLogsEachModule() throws Exception {
        // System.err is swapped for a buffer only around the start and restored in finally. This
        // captures the log, and a failed start cannot leave the stream redirected.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            TestHost.startClient("[master]\nenableChunkOptimization = false\n");
        } finally {
            System.setErr(err);
        }
        assertNotNull(IxneFen.getEntityRenderOptimizer());
        assertNotNull(IxneFen.getBlockEntityRenderOptimizer());
        assertNotNull(IxneFen.getParticleOptimizer());
        assertNotNull(IxneFen.getChunkRenderOptimizer());
        assertNotNull(IxneFen.getMemoryOptimizer());
        assertNotNull(IxneFen.getFpsController());
        assertTrue(log.toString().contains("Entity Culling: ON"), log::toString);
        assertTrue(log.toString().contains("Chunk Optimization: OFF"), log::toString);
        assertEquals("=== IxneFen Performance Stats ===", TestHost.command("lagstats").get(0));
        assertEquals("=== IxneFen Debug Diagnostics ===", TestHost.command("debugperformance").get(0));
    }

    @Test
    void clientTickAdvancesEveryOptimizerOnlyWhileALevelIsLoaded() {
        TestHost.startClient(null);
        // With no level, forty ticks leave both FPS readings at 60 and the maximum memory at 0,
        // even though the client runs at 33.
        MC.setFps(33);
        MC.level = null;
        TestHost.tick(40);
        assertEquals(60, IxneFen.getParticleOptimizer().getCurrentFPS());
        assertEquals(60, IxneFen.getFpsController().getCurrentFPS());
        assertEquals(0, IxneFen.getMemoryOptimizer().getMaxMemory());

        MC.level = new ClientLevel();
        // With a level, these forty ticks reach the default check interval. The controller reads
        // 33 FPS and sets the Moderate level.
        TestHost.tick(40);
        assertEquals(33, IxneFen.getParticleOptimizer().getCurrentFPS());
        assertEquals(33, IxneFen.getFpsController().getCurrentFPS());
        assertTrue(IxneFen.getMemoryOptimizer().getMaxMemory() > 0);
        assertEquals("Moderate - Some optimizations active", IxneFen.getFpsController().getCurrentLevel().getDescription());
    }
}
