/*
 * Samples JVM heap figures every twentieth client tick, grades usage against two configured
 * percentage thresholds, and asks the JVM for a garbage collection under pressure. onClientTick
 * runs updateMemoryStats and then checkMemoryPressure, which may call triggerSmartGC. These
 * methods share the cached byte counts, currentState and lastGCTime. The getters and
 * shouldScaleBackPerformance only expose the last sample, so they report zeros and NORMAL until
 * the first sample is taken.
 */
package com.ixnefen.performance.memory;

import com.ixnefen.performance.config.PerformanceConfig;
import com.mojang.logging.LogUtils;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import org.slf4j.Logger;

/**
 * Monitors heap usage and requests garbage collection
 * when memory pressure crosses the configured thresholds.
 */
@OnlyIn(Dist.CLIENT)
public class MemoryOptimizer {
    
    private static final Logger LOGGER = LogUtils.getLogger();
    
    private int tickCounter = 0;
    /**
     * Epoch milliseconds of the last requested collection; starting at 0 lets the first interval
     * check pass.
     */
    private long lastGCTime = 0;
    private long maxMemory;
    private long totalMemory;
    private long freeMemory;
    private long usedMemory;
    /**
     * Percent of maxMemory, the heap ceiling, not of the currently reserved totalMemory.
     */
    private int memoryUsagePercent;

    public enum MemoryState {
        NORMAL,
        WARNING,
        CRITICAL
    }

    /**
     * Moves up only through the logging branches below and drops back to NORMAL only once usage
     * falls under the warning threshold, so a CRITICAL state stays CRITICAL while usage sits in
     * the warning band.
     */
    private MemoryState currentState = MemoryState.NORMAL;

    public void onClientTick() {
        if (!PerformanceConfig.ENABLE_MEMORY_OPTIMIZATION.getAsBoolean()) {
            return;
        }
        tickCounter++;
        
        // Check memory every second
        if (tickCounter % 20 == 0) {
            // Stats must be refreshed first because the pressure check reads memoryUsagePercent.
            updateMemoryStats();
            checkMemoryPressure();
        }
    }

    private void updateMemoryStats() {
        Runtime runtime = Runtime.getRuntime();
        maxMemory = runtime.maxMemory();
        totalMemory = runtime.totalMemory();
        freeMemory = runtime.freeMemory();
        usedMemory = totalMemory - freeMemory;
        // Multiplying by 100 before dividing keeps integer precision, and long arithmetic cannot
        // overflow here; e.g. 3 GiB used of a 4 GiB ceiling gives 75. If maxMemory reports
        // Long.MAX_VALUE (no limit), the result is 0.
        memoryUsagePercent = (int) ((usedMemory * 100) / maxMemory);
    }

    private void checkMemoryPressure() {
        int warningThreshold = PerformanceConfig.MEMORY_WARNING_THRESHOLD.getAsInt();
        int criticalThreshold = PerformanceConfig.MEMORY_CRITICAL_THRESHOLD.getAsInt();
        
        // Critical is tested first, so it wins whenever both thresholds are met.
        if (memoryUsagePercent >= criticalThreshold) {
            if (currentState != MemoryState.CRITICAL) {
                LOGGER.warn("[IxneFen] Memory CRITICAL: {}% - Triggering cleanup", memoryUsagePercent);
                currentState = MemoryState.CRITICAL;
            }
            // Called on every sample while critical; triggerSmartGC skips its rate limit in that
            // state, so a collection is requested about once a second.
            triggerSmartGC();
        } else if (memoryUsagePercent >= warningThreshold) {
            if (currentState == MemoryState.NORMAL) {
                LOGGER.info("[IxneFen] Memory elevated: {}%", memoryUsagePercent);
                currentState = MemoryState.WARNING;
            }
            // Only GC if enough time has passed
            long now = System.currentTimeMillis();
            int gcInterval = PerformanceConfig.GC_TRIGGER_INTERVAL.getAsInt();
            // The interval is configured in seconds and converted to milliseconds; e.g. 30 means
            // at least 30,000 ms since the last request.
            if (now - lastGCTime > gcInterval * 1000L) {
                triggerSmartGC();
            }
        } else {
            currentState = MemoryState.NORMAL;
        }
    }

    private void triggerSmartGC() {
        long now = System.currentTimeMillis();
        int gcInterval = PerformanceConfig.GC_TRIGGER_INTERVAL.getAsInt();
        
        // Rate limit applies outside CRITICAL only; e.g. interval 30 and last request 10 s ago
        // returns early when WARNING but proceeds when CRITICAL.
        if (now - lastGCTime < gcInterval * 1000L && currentState != MemoryState.CRITICAL) {
            return;
        }
        
        // Stamped before the request so the next interval counts from this attempt, whether or not
        // the JVM collects.
        lastGCTime = now;
        
        // Suggest GC (JVM may or may not honor this)
        System.gc();
        
        LOGGER.debug("[IxneFen] Smart GC triggered (memory: {}%)", memoryUsagePercent);
    }

    public boolean shouldScaleBackPerformance() {
        if (!PerformanceConfig.ADAPTIVE_PERFORMANCE_SCALING.getAsBoolean()) {
            return false;
        }
        // Stays true while usage remains in the warning band after a critical sample, because the
        // state only resets below the warning threshold.
        return currentState == MemoryState.CRITICAL;
    }

    public MemoryState getCurrentState() {
        return currentState;
    }

    public int getMemoryUsagePercent() {
        return memoryUsagePercent;
    }

    public long getUsedMemory() {
        return usedMemory;
    }

    public long getMaxMemory() {
        return maxMemory;
    }

    public long getFreeMemory() {
        return freeMemory;
    }

    public String getFormattedMemoryUsage() {
        // Integer division truncates bytes to whole MiB.
        long usedMB = usedMemory / (1024 * 1024);
        long maxMB = maxMemory / (1024 * 1024);
        return String.format("%dMB / %dMB (%d%%)", usedMB, maxMB, memoryUsagePercent);
    }
}
