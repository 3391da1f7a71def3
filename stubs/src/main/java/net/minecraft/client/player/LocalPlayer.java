// Stand-in for Minecraft's LocalPlayer: this game's own player. In the one-JVM example it mirrors
// the server's copy of the same player for its position.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final ServerPlayer serverCopy;

    public LocalPlayer(ClientLevel level, ServerPlayer serverCopy) {
        super(level, serverCopy.getGameProfile());
        this.serverCopy = serverCopy;
    }

    public ServerPlayer serverCopy() { return serverCopy; }

    @Override public double getX() { return serverCopy.getX(); }
    @Override public double getY() { return serverCopy.getY(); }
    @Override public double getZ() { return serverCopy.getZ(); }
}
