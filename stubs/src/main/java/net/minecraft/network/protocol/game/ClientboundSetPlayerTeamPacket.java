// Stand-in for Minecraft's ClientboundSetPlayerTeamPacket: a player joins or leaves a team, whose
// prefix the clients then show before the name.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetPlayerTeamPacket(String team, String prefix, String player, String action) implements Packet {
}
