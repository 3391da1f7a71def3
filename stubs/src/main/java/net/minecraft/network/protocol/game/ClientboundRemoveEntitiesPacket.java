// Stand-in for Minecraft's ClientboundRemoveEntitiesPacket: despawns entities by id.
package net.minecraft.network.protocol.game;

import java.util.Arrays;

import net.minecraft.network.protocol.Packet;

public class ClientboundRemoveEntitiesPacket implements Packet {
    private final int[] entityIds;

    /**
     * Keeps the array itself, whereas Minecraft copies the ids into an IntList.
     */
    public ClientboundRemoveEntitiesPacket(int... entityIds) { this.entityIds = entityIds; }

    @Override public String toString() { return "ClientboundRemoveEntitiesPacket[entityIds=" + Arrays.toString(entityIds) + "]"; }
}
