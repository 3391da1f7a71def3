// Stand-in for Minecraft's PlayerList: the online players in join order.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() { return Collections.unmodifiableList(players); }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(uuid)) return p;
        }
        return null;
    }

    public void broadcastAll(Packet packet) {
        for (ServerPlayer p : new ArrayList<>(players)) p.connection.send(packet);
    }

    public void broadcastSystemMessage(Component message) {
        for (ServerPlayer p : new ArrayList<>(players)) p.sendSystemMessage(message);
    }

    public void add(ServerPlayer player) { players.add(player); }
    /**
     * Only drops the player from the list, while Minecraft's remove also saves the player and
     * takes them out of their level.
     */
    public void remove(ServerPlayer player) { players.remove(player); }
}
