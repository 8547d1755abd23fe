/*
 * Drives the chunk rebuild hook and checks three limits set in the config: a delay in ticks
 * between batches of rebuilds, a cap per tick that chunks close to the player's chunk can pass,
 * and a forty-tick window for chunks past the distant threshold. Each test starts the client with
 * only the keys it changes and moves time on with tick.
 */
package com.ixnefen.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChunkRebuildLimitingTest {
    private static final String NO_DELAY = "[chunk]\nchunkRebuildDelayTicks = 0\n";

    @Test
    void batchesOfRebuildsWaitForTheDelayBetweenThem() {
        // With a delay of 3, a rebuild is refused on the second tick and allowed on the third.
        // Both calls on that tick pass and are counted as 2. The fifth tick is refused and counted
        // as blocked, and the sixth tick lets rebuilds through again.
        TestHost.startClient("[chunk]\nchunkRebuildDelayTicks = 3\n");
        TestHost.tick(2);
        assertFalse(IxneFen.shouldAllowChunkRebuild(0, 0));
        TestHost.tick(1);
        assertTrue(IxneFen.shouldAllowChunkRebuild(0, 0));
        assertTrue(IxneFen.shouldAllowChunkRebuild(1, 0));
        assertEquals(2, IxneFen.getChunkRenderOptimizer().getChunkRebuildsThisFrame());
        TestHost.tick(2);
        assertFalse(IxneFen.shouldAllowChunkRebuild(1, 0));
        assertEquals(1, IxneFen.getChunkRenderOptimizer().getChunkRebuildsBlocked());
        TestHost.tick(1);
        assertTrue(IxneFen.shouldAllowChunkRebuild(1, 0));

        // With the chunk module off, the same chunk passes twice in a row.
        TestHost.startClient("[master]\nenableChunkOptimization = false\n");
        assertTrue(IxneFen.shouldAllowChunkRebuild(0, 0));
        assertTrue(IxneFen.shouldAllowChunkRebuild(0, 0));
    }

    @Test
    void theCapPerTickLetsOnlyTheFiveByFiveAroundThePlayerThrough() {
        TestHost.startClient("[chunk]\nmaxChunkRebuildsPerFrame = 2\n");
        assertTrue(IxneFen.shouldAllowChunkRebuild(3, 0));
        assertTrue(IxneFen.shouldAllowChunkRebuild(0, 3));
        // With a cap of 2, the third far chunk (3, 1) is refused. But (2, -2), which is two chunks
        // out on each axis, still passes and brings the count to 3.
        assertFalse(IxneFen.shouldAllowChunkRebuild(3, 1));
        assertTrue(IxneFen.shouldAllowChunkRebuild(2, -2));
        assertEquals(3, IxneFen.getChunkRenderOptimizer().getChunkRebuildsThisFrame());
        TestHost.tick(1);
        assertTrue(IxneFen.shouldAllowChunkRebuild(3, 1));

        // With prioritization off, the exception for close chunks is gone, so under a cap of 1
        // even (1, 1) is refused.
        TestHost.startClient(NO_DELAY + "maxChunkRebuildsPerFrame = 1\nsmartChunkPrioritization = false\n");
        assertTrue(IxneFen.shouldAllowChunkRebuild(3, 0));
        assertFalse(IxneFen.shouldAllowChunkRebuild(1, 1));
    }

    @Test
    void aDistantChunkRebuildsOncePerFortyTickWindow() {
        TestHost.startClient(NO_DELAY);
        // (-6, 6) is six chunks out on each axis, which is at the default threshold of 6 and not
        // past it, so it rebuilds twice with no wait. (7, 0) is past the threshold and must wait
        // the full forty ticks.
        assertTrue(IxneFen.shouldAllowChunkRebuild(-6, 6));
        assertTrue(IxneFen.shouldAllowChunkRebuild(-6, 6));
        assertTrue(IxneFen.shouldAllowChunkRebuild(7, 0));
        TestHost.tick(39);
        assertFalse(IxneFen.shouldAllowChunkRebuild(7, 0));
        TestHost.tick(1);
        assertTrue(IxneFen.shouldAllowChunkRebuild(7, 0));
    }
}
