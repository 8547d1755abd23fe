/*
 * Fills the real heap to chosen percentages and checks how MemoryOptimizer classifies it on its
 * twenty-tick samples. It also checks when the optimizer asks for a full GC, and how its state
 * pushes the FPS controller's level and the particle scale. The test raises usage by holding byte
 * arrays in held and lowers it by dropping them. It counts full collections through the management
 * beans to see whether a GC was requested.
 */
package com.ixnefen.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnefen.performance.fps.DynamicFPSController.PerformanceLevel;
import com.ixnefen.performance.memory.MemoryOptimizer;
import com.ixnefen.performance.memory.MemoryOptimizer.MemoryState;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Runs in a JVM with a 64 MB heap (see pom.xml), which the test fills and empties. */
class MemoryMonitoringTest {
    /**
     * Keeps the filler arrays reachable, so no collection can free them until the test removes
     * them.
     */
    private final List<byte[]> held = new ArrayList<>();

    private static int usedPercent() {
        Runtime runtime = Runtime.getRuntime();
        // Gives used heap as a truncated whole percent of the maximum. For example, 40 MB used of
        // 64 MB gives 62.
        return (int) ((runtime.totalMemory() - runtime.freeMemory()) * 100 / runtime.maxMemory());
    }

    /** Holds memory until the heap is about this full, or lets go of it until it is below. */
    private void fillHeapTo(int percent) {
        // Collecting first clears old garbage, so only live data counts toward the target.
        System.gc();
        while (usedPercent() < percent) {
            // Each 256 KB chunk moves usage by under half a percent of 64 MB, so the target is
            // reached closely.
            held.add(new byte[256 * 1024]);
        }
        // Stops once nothing is left to drop, so a target below the heap's baseline ends with held
        // empty.
        while (usedPercent() > percent && !held.isEmpty()) {
            held.remove(held.size() - 1);
            System.gc();
        }
    }

    private static long fullCollections() {
        // Only the collector named MarkSweepCompact, the old-generation collector of HotSpot's
        // serial GC, is counted. The count moves only when the JVM runs that collector.
        return ManagementFactory.getGarbageCollectorMXBeans().stream()
                .filter(gc -> gc.getName().equals("MarkSweepCompact"))
                .mapToLong(GarbageCollectorMXBean::getCollectionCount).sum();
    }

    @Test
    void theHeapIsSampledEveryTwentyTicksAndItsStateDrivesGcAndTheController() {
        TestHost.startClient("[memory]\nmemoryWarningThreshold = 50\nmemoryCriticalThreshold = 80\n"
                + "[fpsController]\nfpsCheckInterval = 20\n");
        MemoryOptimizer memory = IxneFen.getMemoryOptimizer();
        // With a warning threshold of 50 and a critical threshold of 80, a 62% heap is a warning.
        // The state changes only at the sample on tick 20.
        fillHeapTo(62);
        TestHost.tick(19);
        assertEquals(MemoryState.NORMAL, memory.getCurrentState());
        long collections = fullCollections();
        TestHost.tick(1);
        assertEquals(MemoryState.WARNING, memory.getCurrentState());
        assertTrue(fullCollections() > collections, "the first warning requests a GC");
        assertFalse(memory.shouldScaleBackPerformance());
        assertEquals(PerformanceLevel.MODERATE, IxneFen.getFpsController().getCurrentLevel());
        collections = fullCollections();
        TestHost.tick(20);
        assertEquals(collections, fullCollections(), "no second GC inside the interval");

        // At 88% the next sample is critical. At 40 FPS this moves the controller to Emergency and
        // sets the particle scale to 0.25.
        fillHeapTo(88);
        TestHost.MC.setFps(40);
        TestHost.tick(20);
        assertEquals(MemoryState.CRITICAL, memory.getCurrentState());
        assertTrue(memory.shouldScaleBackPerformance());
        assertEquals(PerformanceLevel.EMERGENCY, IxneFen.getFpsController().getCurrentLevel());
        assertEquals(0.25f, IxneFen.getParticleOptimizer().getParticleScaleFactor());
        collections = fullCollections();
        TestHost.tick(20);
        assertTrue(fullCollections() > collections, "every critical check requests a GC");

        // Falling back to 62%, which is still above the warning threshold, leaves the state
        // critical. It returns to normal only after the held memory is released.
        fillHeapTo(62);
        TestHost.tick(20);
        assertEquals(MemoryState.CRITICAL, memory.getCurrentState());
        held.clear();
        System.gc();
        TestHost.tick(20);
        assertEquals(MemoryState.NORMAL, memory.getCurrentState());
    }

    @Test
    void performanceIsNotScaledBackWhenAdaptiveScalingIsOff() {
        TestHost.startClient("[memory]\nmemoryWarningThreshold = 50\nmemoryCriticalThreshold = 60\n"
                + "adaptivePerformanceScaling = false\n");
        fillHeapTo(70);
        TestHost.tick(20);
        assertEquals(MemoryState.CRITICAL, IxneFen.getMemoryOptimizer().getCurrentState());
        assertFalse(IxneFen.getMemoryOptimizer().shouldScaleBackPerformance());
    }
}
