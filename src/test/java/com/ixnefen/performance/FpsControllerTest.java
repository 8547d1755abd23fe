/*
 * Feeds frame rates to the DynamicFPSController by setting the client's FPS and ticking. It then
 * reads the performance level, the particle scale that level sets, the active optimization
 * messages and the render distance written into the client options. Most tests set
 * fpsCheckInterval to 10, so that one check matches exactly one controller reading.
 */
package com.ixnefen.performance;

import static com.ixnefen.performance.TestHost.MC;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnefen.performance.fps.DynamicFPSController;
import com.ixnefen.performance.fps.DynamicFPSController.PerformanceLevel;

import java.util.List;

import org.junit.jupiter.api.Test;

class FpsControllerTest {
    private static DynamicFPSController controller() {
        return IxneFen.getFpsController();
    }

    private static float particleScale() {
        return IxneFen.getParticleOptimizer().getParticleScaleFactor();
    }

    /** Reports the frame rate for the given number of controller checks, ten ticks apart. */
    private static void check(int fps, int checks) {
        MC.setFps(fps);
        // This matches the reading count only with an interval of 10. At the default of 40,
        // check(10, 20) runs 200 ticks, which is five readings.
        TestHost.tick(10 * checks);
    }

    @Test
    void theFrameRateSetsThePerformanceLevelAndItsParticleScale() {
        TestHost.startClient("[fpsController]\nfpsCheckInterval = 10\n");
        // Starting from 60: 59 gives Moderate at 75% with the "slightly below" message. 44 stays
        // Moderate with a plainer message. 29 drops to Aggressive at 50%. 60 returns to Normal at
        // 100% with no messages.
        check(59, 1);
        assertEquals(PerformanceLevel.MODERATE, controller().getCurrentLevel());
        assertEquals(0.75f, particleScale());
        assertEquals(List.of("FPS slightly below target: 59"), controller().getActiveOptimizations());
        check(44, 1);
        assertEquals(PerformanceLevel.MODERATE, controller().getCurrentLevel());
        assertEquals(List.of("FPS below target: 44"), controller().getActiveOptimizations());
        check(29, 1);
        assertEquals(PerformanceLevel.AGGRESSIVE, controller().getCurrentLevel());
        assertEquals(0.5f, particleScale());
        check(60, 1);
        assertEquals(PerformanceLevel.NORMAL, controller().getCurrentLevel());
        assertEquals(1.0f, particleScale());
        assertEquals(List.of(), controller().getActiveOptimizations());
        assertTrue(controller().getPerformanceSummary().contains("Particle Scale: 100%\n"));
        // With automatic render distance off, the summary has no render distance line.
        assertFalse(controller().getPerformanceSummary().contains("Render Distance"));
    }

    @Test
    void theRenderDistanceStepsDownToTheMinimumAndBackOnlyAfterFiveGoodChecks() {
        TestHost.startClient("[fpsController]\nfpsCheckInterval = 10\nautoAdjustRenderDistance = true\nminRenderDistance = 5\n");
        MC.options.renderDistance().set(8);
        // At 41 FPS each check lowers the distance by one, from 8 to 7. Five more checks reach the
        // minimum of 5 and it stays there.
        check(41, 1);
        assertEquals(7, MC.options.renderDistance().get());
        check(41, 5);
        assertEquals(5, MC.options.renderDistance().get());
        // A reading of 72 between readings of 73 breaks the run of good checks. Nine good readings
        // out of ten therefore still leave 5, and only the fifth good reading in a row raises it
        // to 6.
        check(73, 4);
        check(72, 1);
        check(73, 4);
        assertEquals(5, MC.options.renderDistance().get());
        check(73, 1);
        assertEquals(6, controller().getCurrentRenderDistance());
        assertEquals(6, MC.options.renderDistance().get());
        assertTrue(controller().getPerformanceSummary().endsWith("\nRender Distance: 6"));
        // Fifty more good checks would allow ten steps, yet the distance stops at 8. That is the
        // value set before the controller lowered it, not the default maximum of 16.
        check(73, 50);
        assertEquals(8, MC.options.renderDistance().get());
    }

    @Test
    void theControllerIsLeftAloneWhenOff() {
        TestHost.startClient("[master]\nenableFPSController = false\n[fpsController]\nautoAdjustRenderDistance = true\n");
        // At the default interval of 40, these 200 ticks give five readings at 10 FPS. The level
        // stays Normal and the render distance keeps its starting value of 12.
        check(10, 20);
        assertEquals(PerformanceLevel.NORMAL, controller().getCurrentLevel());
        assertEquals(12, MC.options.renderDistance().get());
    }
}
