// Stand-in for Minecraft's CommandSourceStack: who runs a command (the console, or a player) with
// their permission level, and where its feedback goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final String textName;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, String textName) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public MinecraftServer getServer() { return server; }
    public Entity getEntity() { return player; }
    public ServerPlayer getPlayer() { return player; }

    /** With broadcastToAdmins the message also reaches the other online operators and the log. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        deliver(text);
        // Minecraft checks the sendCommandFeedback and logAdminCommands game rules before these
        // broadcasts; this stub always sends them.
        if (!broadcastToAdmins) return;
        Component note = Component.literal("\u00a77\u00a7o[" + textName + ": " + text.getString() + "\u00a77\u00a7o]");
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other != player && other.hasPermissions(2)) other.sendSystemMessage(note);
        }
        if (player != null) server.sendSystemMessage(note);
    }

    public void sendFailure(Component message) {
        deliver(Component.literal("\u00a7c" + message.getString()));
    }

    private void deliver(Component text) {
        if (player != null) player.sendSystemMessage(text);
        else server.sendSystemMessage(text);
    }
}
