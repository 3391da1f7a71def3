package com.welrarex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.HostLog;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Drives the stand-in game as ExampleHost does: the loader, a server on a world folder, players,
 * commands and ticks. Each call returns the lines the game printed meanwhile.
 */
final class Game implements AutoCloseable {

    static Path configDir;
    final MinecraftServer server;

    Game(Path world) throws Exception {
        load(false);
        server = new MinecraftServer(world);
        server.start();
        HostLog.take();
    }

    static void load(boolean xaero) throws Exception {
        if (configDir == null) {
            configDir = Files.createTempDirectory("welrarex-config");
            FMLPaths.CONFIGDIR.set(configDir);
        }
        ModLoader.load(xaero);
    }

    ServerPlayer join(String name, boolean op) {
        return server.connect(name, op, false);
    }

    /** The player plays on this game's own client. */
    ServerPlayer joinClient(String name, boolean op) {
        return server.connect(name, op, true);
    }

    ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    List<String> console(String command) {
        server.runCommand(server.createCommandSourceStack(), command);
        return HostLog.take();
    }

    List<String> as(String player, String command) {
        server.runCommand(player(player).createCommandSourceStack(), command);
        return HostLog.take();
    }

    /** Server tick, then client tick, as the example's tick. */
    List<String> tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            Minecraft.getInstance().tick();
        }
        server.runPendingTasks();
        return HostLog.take();
    }

    /** The player breaks a block of that id placed under them; true when it broke. */
    boolean breaks(String player, String blockId) {
        return player(player).destroyBlock(place(player, blockId));
    }

    InteractionResult uses(String player, String blockId) {
        return player(player).useBlock(place(player, blockId));
    }

    boolean travels(String player, String dimension) {
        return player(player).changeDimension(server.getLevel(
                ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimension))));
    }

    private BlockPos place(String player, String blockId) {
        ServerPlayer p = player(player);
        BlockPos pos = new BlockPos(0, 63, 0);
        p.level().setBlock(pos, BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blockId)).defaultBlockState(), 3);
        return pos;
    }

    List<String> suggest(String typed) throws Exception {
        return server.getCommands().getDispatcher().getCompletionSuggestions(typed, server.createCommandSourceStack());
    }

    @Override
    public void close() {
        server.stop();
        // The client goes on ticking after it leaves the world, as a real one does.
        Minecraft.getInstance().tick();
        HostLog.take();
    }

    static void assertLine(List<String> lines, String fragment) {
        assertTrue(lines.stream().anyMatch(l -> l.contains(fragment)), "no line with '" + fragment + "' in " + lines);
    }

    static void assertNoLine(List<String> lines, String fragment) {
        assertTrue(lines.stream().noneMatch(l -> l.contains(fragment)), "a line with '" + fragment + "' in " + lines);
    }
}
