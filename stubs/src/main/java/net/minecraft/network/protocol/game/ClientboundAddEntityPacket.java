// Stand-in for Minecraft's ClientboundAddEntityPacket: spawns an entity on a client.
package net.minecraft.network.protocol.game;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public record ClientboundAddEntityPacket(int id, UUID uuid, BlockPos pos, int data) implements Packet {
    public ClientboundAddEntityPacket(Entity entity, int data, BlockPos pos) {
        this(entity.getId(), entity.getUUID(), pos, data);
    }
}
