/*
 * Checks the three limits the particle hook applies: a distance limit, a spawn budget per
 * twenty-tick window, and a scale factor that follows the frame rate. The FPS controller is turned
 * off wherever the budget or the scale is measured, so that its level does not also set the scale.
 */
package com.ixnefen.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnefen.performance.particle.ParticleOptimizer;

import org.junit.jupiter.api.Test;

class ParticleLimitingTest {
    private static final String NO_FPS_CONTROLLER = "[master]\nenableFPSController = false\n";

    @Test
    void particlesSpawnUpToTheDistanceLimit() {
        TestHost.startClient(null);
        // The limit lies between 32.5 and 33.5 blocks along x. Only the spawn that passed is
        // counted.
        assertTrue(IxneFen.shouldSpawnParticle(32.5, 64.5, 0.5));
        assertFalse(IxneFen.shouldSpawnParticle(33.5, 64.5, 0.5));
        assertEquals(1, IxneFen.getParticleOptimizer().getCurrentParticleCount());

        TestHost.startClient("[master]\nenableParticleOptimization = false\n");
        assertTrue(IxneFen.shouldSpawnParticle(300, 64, 0));
    }

    @Test
    void theSpawnBudgetCoversOneTwentyTickWindow() {
        TestHost.startClient(NO_FPS_CONTROLLER + "[particle]\nmaxParticles = 100\n");
        // A budget of 100 lets exactly 100 spawns through. The 101st is refused until the
        // twentieth tick opens the next window.
        for (int i = 0; i < 100; i++) {
            assertTrue(IxneFen.shouldSpawnParticle(1, 64, 1));
        }
        assertFalse(IxneFen.shouldSpawnParticle(1, 64, 1));
        TestHost.tick(19);
        assertFalse(IxneFen.shouldSpawnParticle(1, 64, 1));
        TestHost.tick(1);
        assertTrue(IxneFen.shouldSpawnParticle(1, 64, 1));
    }

    @Test
    void theScaleFollowsTheFrameRateBelowTheThresholdAndRecoversInSteps() {
        TestHost.startClient(NO_FPS_CONTROLLER);
        ParticleOptimizer optimizer = IxneFen.getParticleOptimizer();
        TestHost.MC.setFps(20);
        TestHost.tick(20);
        // At 20 FPS the scale drops to 0.5. One check back at 60 FPS raises it only by 0.05, to
        // 0.55, and at 2 FPS it stops at the minimum scale of 0.15.
        assertEquals(0.5f, optimizer.getParticleScaleFactor());
        TestHost.MC.setFps(60);
        TestHost.tick(20);
        assertEquals(0.55f, optimizer.getParticleScaleFactor(), 1e-6);
        TestHost.MC.setFps(2);
        TestHost.tick(20);
        assertEquals(0.15f, optimizer.getParticleScaleFactor());

        TestHost.startClient(NO_FPS_CONTROLLER + "[particle]\ndynamicParticleScaling = false\n");
        TestHost.MC.setFps(2);
        TestHost.tick(20);
        assertEquals(1.0f, IxneFen.getParticleOptimizer().getParticleScaleFactor());
    }
}
