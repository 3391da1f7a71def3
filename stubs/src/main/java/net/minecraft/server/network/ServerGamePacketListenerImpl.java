// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection. Each packet sent
// is printed, except a mod payload for this game's own client, which is handed to it instead.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.HostLog;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;
    /** True when the player plays on this game's own client, the one the host drives. */
    public final boolean thisGamesClient;

    public ServerGamePacketListenerImpl(ServerPlayer player, boolean thisGamesClient) {
        this.player = player;
        this.thisGamesClient = thisGamesClient;
    }

    public void send(Packet packet) {
        if (thisGamesClient && packet instanceof ClientboundCustomPayloadPacket custom) {
            PayloadRegistrar.deliverToClient(custom.payload());
            return;
        }
        HostLog.print(player.getGameProfile().getName() + " <", "packet " + String.valueOf(packet).replaceAll("\\s*\\n\\s*", " "));
    }
}
