/*
 * Starts the mod as a dedicated server. No optimizer is built, yet the full client config file is
 * still written, at more than 1000 bytes. Even with entity culling on in that file, every hook
 * allows things far away. lagstats is not registered, so running it throws a syntax error.
 */
package com.ixnefen.performance;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.Test;

class DedicatedServerTest {
    @Test
    void dedicatedServerRegistersOnlyTheConfigAndItsHooksAllowEverything() {
        TestHost.start(Dist.DEDICATED_SERVER, "[master]\nenableEntityCulling = true\n");
        assertNull(IxneFen.getEntityRenderOptimizer());
        assertNull(IxneFen.getBlockEntityRenderOptimizer());
        assertNull(IxneFen.getParticleOptimizer());
        assertNull(IxneFen.getChunkRenderOptimizer());
        assertNull(IxneFen.getMemoryOptimizer());
        assertNull(IxneFen.getFpsController());
        assertTrue(TestHost.configFolder.resolve("ixnefen-client.toml").toFile().length() > 1000);
        // Forty ticks is the default check interval, so the ticks reach the point where a client
        // would run its checks.
        TestHost.tick(40);
        assertTrue(IxneFen.shouldRenderEntity(TestHost.entityAt(1, 500)));
        assertTrue(IxneFen.shouldRenderBlockEntity(new BlockEntity(new BlockPos(500, 64, 0))));
        assertTrue(IxneFen.shouldSpawnParticle(500, 64, 0));
        assertTrue(IxneFen.shouldAllowChunkRebuild(40, 40));
        assertThrows(CommandSyntaxException.class, () -> TestHost.command("lagstats"));
    }
}
