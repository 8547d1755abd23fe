package com.ixnefen.performance;

import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Plays the loader and the client for the tests: starts the mod as NeoForge does, with the config
 * file a player wrote, in a world with the player at (0.5, 64.5, 0.5) and 60 FPS.
 */
final class TestHost {
    static final Minecraft MC = Minecraft.getInstance();
    static Path configFolder;
    private static IxneFen mod;
    private static CommandDispatcher<CommandSourceStack> dispatcher;

    private TestHost() {
    }

    static void startClient(String configFile) {
        start(Dist.CLIENT, configFile);
    }

    /** Starts the mod on a side; a null file leaves the config folder empty. */
    static void start(Dist dist, String configFile) {
        if (mod != null) {
            NeoForge.EVENT_BUS.unregister(mod);
        }
        try {
            configFolder = Files.createTempDirectory(Files.createDirectories(Path.of("target", "configs")), "config");
            if (configFile != null) {
                Files.writeString(configFolder.resolve("ixnefen-client.toml"), configFile);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        FMLEnvironment.setDist(dist);
        IEventBus modBus = BusBuilder.builder().build();
        mod = new IxneFen(modBus, new ModContainer("ixnefen", configFolder));
        modBus.post(new FMLClientSetupEvent());
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
        MC.level = new ClientLevel();
        MC.player = new LocalPlayer(0, 0.5, 64.5, 0.5);
        MC.options = new Options();
        MC.setFps(60);
    }

    static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    static void endEntityPass() {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterEntities());
    }

    /** An entity this many blocks east of the player. */
    static Entity entityAt(int id, double distance) {
        return new Entity(id, 0.5 + distance, 64.5, 0.5);
    }

    /** Runs a chat command and returns the lines it printed. */
    static List<String> command(String command) throws Exception {
        List<String> lines = new ArrayList<>();
        dispatcher.execute(command, new CommandSourceStack(line -> lines.add(line.getString())));
        return lines;
    }
}
