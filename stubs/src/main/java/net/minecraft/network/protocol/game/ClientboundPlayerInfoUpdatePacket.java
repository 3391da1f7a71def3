// Stand-in for Minecraft's ClientboundPlayerInfoUpdatePacket: adds tab-list entries by name.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public record ClientboundPlayerInfoUpdatePacket(String action, List<String> entries) implements Packet {
    public static ClientboundPlayerInfoUpdatePacket createPlayerInitializing(Collection<ServerPlayer> players) {
        // Names under ADD_PLAYER only; Minecraft's adds game mode, latency, listing.
        return new ClientboundPlayerInfoUpdatePacket("ADD_PLAYER",
                players.stream().map(p -> p.getGameProfile().getName()).toList());
    }
}
