// Plays the host for IxneFen through the stand-ins under stubs/: the NeoForge loader that starts
// the mod on a client, and a Minecraft client in a small world that ticks, renders frames and
// takes chat commands from standard input. The optional argument is the frame rate (default 60).
package com.ixnefen.example;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.ixnefen.performance.IxneFen;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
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

public final class ExampleClient {
    private ExampleClient() {
    }

    public static void main(String[] args) throws IOException {
        int fps = args.length > 0 ? Integer.parseInt(args[0]) : 60;

        // The loader: the mod id from the mod's metadata, the mod bus and a container on config/.
        String modId;
        try (InputStream metadata = ExampleClient.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            modId = new TomlParser().parse(metadata).<List<Config>>get("mods").get(0).get("modId");
        }
        FMLEnvironment.setDist(Dist.CLIENT);
        IEventBus modBus = BusBuilder.builder().build();
        new IxneFen(modBus, new ModContainer(modId, Path.of("config")));
        modBus.post(new FMLClientSetupEvent());
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));

        // The client joins a world.
        Minecraft mc = Minecraft.getInstance();
        mc.setFps(fps);
        mc.level = new ClientLevel();
        mc.player = new LocalPlayer(1, 0, 64, 0);
        List<Entity> entities = List.of(
                mc.player,
                new Entity(2, 8, 64, 5),
                new Entity(3, 40, 64, 0),   // between the animation distance and the cull distance
                new Entity(4, 100, 64, 0),  // beyond the cull distance
                new Player(5, 300, 64, 0)); // another player, far away
        List<BlockEntity> blockEntities = List.of(
                new BlockEntity(new BlockPos(4, 64, 4)),
                new BlockEntity(new BlockPos(90, 64, 0)));
        double[][] particles = {{2, 65, 1}, {-3, 66, 2}, {60, 64, 0}};
        int[][] chunks = {{0, 0}, {1, -1}, {2, 2}, {3, 0}, {10, 0}, {-9, 7}};
        CommandSourceStack source = new CommandSourceStack(line -> System.out.println(line.getString()));

        BufferedReader chat = new BufferedReader(new InputStreamReader(System.in));
        while (true) {
            // One second of game time: 20 ticks, each followed by its share of the frames.
            for (int tick = 0; tick < 20; tick++) {
                NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                int frames = (tick + 1) * fps / 20 - tick * fps / 20;
                for (int frame = 0; frame < frames; frame++) {
                    for (int[] chunk : chunks) {
                        IxneFen.shouldAllowChunkRebuild(chunk[0], chunk[1]);
                    }
                    for (double[] particle : particles) {
                        IxneFen.shouldSpawnParticle(particle[0], particle[1], particle[2]);
                    }
                    for (Entity entity : entities) {
                        IxneFen.shouldRenderEntity(entity);
                    }
                    NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterEntities());
                    for (BlockEntity blockEntity : blockEntities) {
                        IxneFen.shouldRenderBlockEntity(blockEntity);
                    }
                }
            }
            String line = chat.readLine();
            if (line == null) {
                return;
            }
            if (line.startsWith("/")) {
                try {
                    dispatcher.execute(line.substring(1), source);
                } catch (CommandSyntaxException e) {
                    System.out.println(e.getMessage());
                }
            }
        }
    }
}
