package com.ixnefen.performance.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.class_310;

/**
 * ===================================================================
 * FPS Helper Utility — Compatibility Layer for FPS Detection
 * ===================================================================
 *
 * WHAT THIS FILE DOES:
 * Provides a safe way to read the current FPS from Minecraft.
 * The accessor is resolved dynamically via reflection using
 * multiple fallbacks.
 *
 * FALLBACK CHAIN:
 * 1. Try: static method "getCurrentFps"
 * 2. Try: static method "getFps"
 * 3. Try: declared field "currentFps"
 * 4. Try: the first static int field of the client class
 *
 * The resolved accessor is cached on first call.
 * ===================================================================
 */
public class FPSHelper {

    // Cached reflection results — resolved once on first call
    private static Method fpsMethod = null;
    private static Field fpsField = null;
    private static boolean resolved = false;

    /**
     * Returns the current FPS from Minecraft, or a safe default if not available.
     * Resolution happens only once.
     *
     * @return The current FPS count (defaults to 60 if unavailable)
     */
    public static int getFPS() {
        if (!resolved) {
            // This is set before any lookup, so a failed resolution is never retried. Every later
            // call skips straight to the read below.
            resolved = true;
            // Try methods first
            try {
                // getMethod finds only public methods, including inherited ones. invoke(null)
                // below succeeds only if the method is static.
                fpsMethod = class_310.class.getMethod("getCurrentFps");
            } catch (NoSuchMethodException e1) {
                try {
                    fpsMethod = class_310.class.getMethod("getFps");
                } catch (NoSuchMethodException e2) {
                    // Try field access as last resort
                    try {
                        // getDeclaredField also finds private fields, which is why setAccessible
                        // is needed.
                        fpsField = class_310.class.getDeclaredField("currentFps");
                        fpsField.setAccessible(true);
                    } catch (NoSuchFieldException e3) {
                        // Scan all fields and take the first static int field
                        for (Field f : class_310.class.getDeclaredFields()) {
                            // Reflection returns fields in no particular order, so which static
                            // int field counts as "first" is not fixed.
                            if (f.getType() == int.class) {
                                try {
                                    f.setAccessible(true);
                                    if (Modifier.isStatic(f.getModifiers())) {
                                        fpsField = f;
                                        break;
                                    }
                                } catch (Exception ignored) {
                                    // Safe to ignore - field may not be accessible
                                }
                            }
                        }
                    }
                }
            }
        }

        try {
            if (fpsMethod != null) {
                // The cast unboxes the result. A null or non-Integer return throws and falls
                // through to the default.
                return (int) fpsMethod.invoke(null);
            } else if (fpsField != null) {
                // Passing null as the target works only for a static field.
                return fpsField.getInt(null);
            }
        } catch (Exception e) {
            // Fallback to safe default
        }
        // This is reached when nothing resolved or the invoke or read threw.
        return 60; // Safe default — assume 60 FPS
    }
}
