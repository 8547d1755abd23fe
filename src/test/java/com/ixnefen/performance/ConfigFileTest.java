/*
 * Checks that ixnefen-client.toml in the config folder decides what the hooks allow and stays in
 * step with the values declared in PerformanceConfig. Starting with no file must write every
 * section, key, default and comment. Starting with bad values must fall back to the defaults and
 * write them back without reordering what the user wrote. readConfigFile reads the file from disk
 * after the start, so the tests see what was written rather than what is held in memory.
 */
package com.ixnefen.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.ixnefen.performance.config.PerformanceConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;

class ConfigFileTest {
    private static CommentedConfig readConfigFile() {
        // The contents are copied before the try block closes the file config, so the returned
        // config stays usable after the close.
        try (CommentedFileConfig file = CommentedFileConfig.of(TestHost.configFolder.resolve("ixnefen-client.toml"))) {
            file.load();
            return CommentedConfig.copy(file);
        }
    }

    @Test
    void valuesSetInTheFileDecideWhatTheHooksAllow() {
        // With culling off, an entity 200 blocks out renders. A block entity range of 16 culls one
        // at 20 blocks. Keys left out keep their defaults, such as the particle toggle shown here
        // as true.
        TestHost.startClient("[master]\nenableEntityCulling = false\n[render]\nblockEntityRenderDistance = 16\n");
        assertTrue(IxneFen.shouldRenderEntity(TestHost.entityAt(1, 200)));
        assertFalse(IxneFen.shouldRenderBlockEntity(new BlockEntity(new BlockPos(20, 64, 0))));
        assertTrue(PerformanceConfig.ENABLE_PARTICLE_OPTIMIZATION.getAsBoolean());
    }

    @Test
    void aStartWithNoFileWritesEveryKeyUnderItsSectionWithItsComment() {
        TestHost.startClient(null);
        CommentedConfig file = readConfigFile();
        // The seven sections hold 6 + 7 + 5 + 5 + 4 + 4 + 5 = 36 keys.
        Map<String, Integer> keysPerSection = Map.of("master", 6, "entityCulling", 7, "particle", 5,
                "chunk", 5, "render", 4, "memory", 4, "fpsController", 5);
        assertEquals(keysPerSection.keySet(), file.valueMap().keySet());
        keysPerSection.forEach((section, keys) -> assertEquals(keys, file.<UnmodifiableConfig>get(section).size(), section));
        // Counts the public PerformanceConfig fields typed as a config value. If a value is
        // declared but never reaches the file, this count no longer equals the 36 keys written.
        long declared = Arrays.stream(PerformanceConfig.class.getFields()).map(Field::getType)
                .filter(ModConfigSpec.ConfigValue.class::isAssignableFrom).count();
        assertEquals(declared, keysPerSection.values().stream().mapToInt(Integer::intValue).sum());
        assertEquals(16, file.<Integer>get("fpsController.maxRenderDistance"));
        assertEquals(0.85, file.<Double>get("entityCulling.entityRenderDistanceMultiplier"));
        assertEquals("Disable entity shadows for FPS improvement", file.getComment("entityCulling.disableEntityShadows"));
        assertTrue(file.getComment("master").startsWith("IxneFen Performance Optimizer"));
    }

    @Test
    void missingMistypedAndOutOfRangeValuesTakeTheirDefaultAndAreWrittenBack() throws IOException {
        // 999 is out of range for the cull distance, the shadow flag is given a string instead of
        // a boolean, and particleMinScale = 1 comes back as its default of 0.15. The multiplier
        // 0.5 is valid and is kept.
        String written = "[entityCulling]\nentityCullDistance = 999\nentityRenderDistanceMultiplier = 0.5\n"
                + "disableEntityShadows = \"yes\"\n[particle]\nparticleMinScale = 1\n";
        TestHost.startClient(written);
        assertEquals(64, PerformanceConfig.ENTITY_CULL_DISTANCE.getAsInt());
        assertEquals(0.5, PerformanceConfig.ENTITY_RENDER_DISTANCE_MULTIPLIER.getAsDouble());
        assertFalse(PerformanceConfig.DISABLE_ENTITY_SHADOWS.getAsBoolean());
        assertEquals(0.15, PerformanceConfig.PARTICLE_MIN_SCALE.getAsDouble());
        CommentedConfig file = readConfigFile();
        assertEquals(64, file.<Integer>get("entityCulling.entityCullDistance"));
        assertEquals(0.5, file.<Double>get("entityCulling.entityRenderDistanceMultiplier"));
        assertEquals(false, file.get("entityCulling.disableEntityShadows"));
        // fpsCheckInterval, which the written text leaves out, is added with its default of 40.
        assertEquals(40, file.<Integer>get("fpsController.fpsCheckInterval"));
        // The first word of each written line is either a section header or a key. Matching these
        // against the first words of the rewritten file checks that what the user wrote keeps its
        // order.
        List<String> writtenOrder = written.lines().map(line -> line.split(" ")[0]).toList();
        List<String> keptOrder = Files.readAllLines(TestHost.configFolder.resolve("ixnefen-client.toml")).stream()
                .map(line -> line.strip().split(" ")[0]).filter(writtenOrder::contains).toList();
        assertEquals(writtenOrder, keptOrder);
    }
}
