/*
 * Checks the entity and block entity culling hooks at distances given to TestHost.entityAt and to
 * block entities placed along x. For entities this covers the cull distance and its multiplier,
 * the skipping of calls for entities past the animation distance, and the entities that always
 * render. The per-frame counters are reset by endEntityPass. Shadow and animation answers are read
 * directly from the entity optimizer.
 */
package com.ixnefen.performance;

import static com.ixnefen.performance.TestHost.entityAt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnefen.performance.render.BlockEntityRenderOptimizer;
import com.ixnefen.performance.render.EntityRenderOptimizer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

class RenderCullingTest {
    private static BlockEntity blockEntityAt(int x) {
        return new BlockEntity(new BlockPos(x, 64, 0));
    }

    @Test
    void entityCullingHidesDistantEntitiesAndCountsUntilTheEntityPassEnds() {
        TestHost.startClient(null);
        // An entity 10 blocks out renders and one at 70 is culled. Both are counted until
        // endEntityPass, after which the frame counter reads 1.
        assertTrue(IxneFen.shouldRenderEntity(entityAt(1, 10)));
        assertFalse(IxneFen.shouldRenderEntity(entityAt(2, 70)));
        EntityRenderOptimizer optimizer = IxneFen.getEntityRenderOptimizer();
        assertEquals(1, optimizer.getEntitiesRenderedThisFrame());
        assertEquals(1, optimizer.getEntitiesCulledThisFrame());
        TestHost.endEntityPass();
        assertEquals(0, optimizer.getEntitiesRenderedThisFrame());
        assertEquals(0, optimizer.getEntitiesCulledThisFrame());
        assertEquals(1, optimizer.getFrameCounter());
    }

    @Test
    void thePlayerItsVehicleAndOtherPlayersAlwaysRender() {
        TestHost.startClient(null);
        Entity boat = entityAt(1, 100);
        // The boat is 100 blocks out, past the cull distance, but once the player rides it, it
        // renders. So does another player 300 blocks out.
        TestHost.MC.player.startRiding(boat);
        assertTrue(IxneFen.shouldRenderEntity(TestHost.MC.player));
        assertTrue(IxneFen.shouldRenderEntity(boat));
        assertTrue(IxneFen.shouldRenderEntity(new Player(2, 300, 64, 0)));
    }

    @Test
    void theCullDistanceAndItsMultiplierBelowOne() {
        // A multiplier above one does not raise the limit: 64 still renders and 65 is culled.
        TestHost.startClient("[entityCulling]\nentityRenderDistanceMultiplier = 1.5\n");
        assertTrue(IxneFen.shouldRenderEntity(entityAt(1, 64)));
        assertFalse(IxneFen.shouldRenderEntity(entityAt(2, 65)));

        // With the default multiplier of 0.85, the limit is 64 × 0.85 = 54.4, so 54 renders and 55
        // is culled.
        TestHost.startClient(null);
        assertTrue(IxneFen.shouldRenderEntity(entityAt(3, 54)));
        assertFalse(IxneFen.shouldRenderEntity(entityAt(4, 55)));
    }

    @Test
    void entitiesBeyondTheAnimationDistanceRenderEveryNthFrame() {
        TestHost.startClient(null);
        Entity near = entityAt(1, 24);
        Entity distant = entityAt(2, 30);
        // With the default skip of 2, the entity at 30 blocks renders on the first call. It does
        // not render on a second call in the same pass or in the next pass, and renders again in
        // the pass after that. The entity at 24 blocks renders on every call.
        assertTrue(IxneFen.shouldRenderEntity(distant));
        assertFalse(IxneFen.shouldRenderEntity(distant));
        assertTrue(IxneFen.shouldRenderEntity(near));
        assertTrue(IxneFen.shouldRenderEntity(near));
        TestHost.endEntityPass();
        assertFalse(IxneFen.shouldRenderEntity(distant));
        TestHost.endEntityPass();
        assertTrue(IxneFen.shouldRenderEntity(distant));

        // A skip of 1 renders the distant entity on every call.
        TestHost.startClient("[entityCulling]\nentityRenderTickSkip = 1\n");
        assertTrue(IxneFen.shouldRenderEntity(distant));
        assertTrue(IxneFen.shouldRenderEntity(distant));
    }

    @Test
    void shadowsAndAnimationReduction() {
        // Shadow and animation answers are given even with culling off. Animation is reduced only
        // past 24 blocks, so 24 is not reduced and 24.5 is.
        TestHost.startClient("[master]\nenableEntityCulling = false\n");
        EntityRenderOptimizer optimizer = IxneFen.getEntityRenderOptimizer();
        assertTrue(optimizer.shouldRenderEntityShadow(entityAt(1, 5)));
        assertFalse(optimizer.shouldReduceAnimation(entityAt(2, 24)));
        assertTrue(optimizer.shouldReduceAnimation(entityAt(3, 24.5)));

        // With shadows disabled no shadow is drawn. With animation reduction off, even an entity
        // 40 blocks out is not reduced.
        TestHost.startClient("[entityCulling]\ndisableEntityShadows = true\nenableAnimationReduction = false\n");
        optimizer = IxneFen.getEntityRenderOptimizer();
        assertFalse(optimizer.shouldRenderEntityShadow(entityAt(1, 5)));
        assertFalse(optimizer.shouldReduceAnimation(entityAt(3, 40)));
    }

    @Test
    void blockEntityCullingMeasuresToTheBlockCentreAndCountsEachFrame() {
        TestHost.startClient(null);
        // With the default block entity distance of 48, x = 48 renders and x = 49 is culled. Each
        // result is counted until endEntityPass.
        assertTrue(IxneFen.shouldRenderBlockEntity(blockEntityAt(48)));
        assertFalse(IxneFen.shouldRenderBlockEntity(blockEntityAt(49)));
        BlockEntityRenderOptimizer optimizer = IxneFen.getBlockEntityRenderOptimizer();
        assertEquals(1, optimizer.getBlockEntitiesRendered());
        assertEquals(1, optimizer.getBlockEntitiesCulled());
        TestHost.endEntityPass();
        assertEquals(0, optimizer.getBlockEntitiesRendered());
        assertEquals(0, optimizer.getBlockEntitiesCulled());
    }

    @Test
    void blockEntitiesAllRenderWithEitherFlagOff() {
        // Turning off either the block entity culling flag or the master render flag lets a block
        // entity 200 blocks out render.
        TestHost.startClient("[render]\nenableBlockEntityRenderCulling = false\n");
        assertTrue(IxneFen.shouldRenderBlockEntity(blockEntityAt(200)));
        TestHost.startClient("[master]\nenableRenderOptimization = false\n");
        assertTrue(IxneFen.shouldRenderBlockEntity(blockEntityAt(200)));
    }
}
