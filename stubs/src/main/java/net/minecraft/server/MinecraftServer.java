// Stand-in for Minecraft's MinecraftServer: the world folder, three dimensions, the player list,
// the scoreboard, the commands and the task queue, with start, stop, ticks, joins and quits for
// the host to drive. Tasks handed to execute run after each action and each tick, on this thread.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.scores.Scoreboard;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final Scoreboard scoreboard = new Scoreboard(playerList::broadcastAll);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private Commands commands = new Commands();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        for (ResourceKey<Level> dim : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(dim, new ServerLevel(this, dim));
        }
    }

    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }
    public PlayerList getPlayerList() { return playerList; }
    public Scoreboard getScoreboard() { return scoreboard; }
    public Commands getCommands() { return commands; }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    /** The dimension with that id, or null when the server has none. */
    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public void execute(Runnable task) { tasks.add(task); }

    public void sendSystemMessage(Component message) { HostLog.print("console <", message.getString()); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4, "Server");
    }

    // ── The host's part ──────────────────────────────────────────────────────

    /** Runs the queued tasks of the server and of this game's client until none is left. */
    public void runPendingTasks() {
        Minecraft client = Minecraft.getInstance();
        while (!tasks.isEmpty() || client.hasPendingTasks()) {
            while (!tasks.isEmpty()) tasks.poll().run();
            client.runPendingTasks();
        }
    }

    public void start() {
        try {
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        commands = new Commands();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        runPendingTasks();
    }

    /** Everyone is disconnected, then ServerStoppingEvent is posted. */
    public void stop() {
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) disconnect(player);
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        runPendingTasks();
    }

    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        runPendingTasks();
    }

    /** A line typed at the console or by a player, with or without its leading slash. */
    public int runCommand(CommandSourceStack source, String line) {
        int result = commands.performPrefixedCommand(source, line);
        runPendingTasks();
        return result;
    }

    /** A player connects in offline mode: the UUID comes from the name. */
    public ServerPlayer connect(String name, boolean op, boolean thisGamesClient) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(this, overworld(), new GameProfile(uuid, name), op, thisGamesClient);
        player.setPos(0.5, 64, 0.5);
        playerList.broadcastSystemMessage(Component.translatable("multiplayer.player.joined", player.getDisplayName()));
        playerList.add(player);
        playerList.broadcastAll(ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(player)));
        if (thisGamesClient) Minecraft.getInstance().logIn(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        runPendingTasks();
        return player;
    }

    public void disconnect(ServerPlayer player) {
        if (player.connection.thisGamesClient) Minecraft.getInstance().logOut();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerList.remove(player);
        playerList.broadcastSystemMessage(Component.translatable("multiplayer.player.left", player.getDisplayName()));
        playerList.broadcastAll(new ClientboundPlayerInfoRemovePacket(List.of(player.getUUID())));
        runPendingTasks();
    }
}
