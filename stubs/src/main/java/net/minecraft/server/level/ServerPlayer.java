// Stand-in for Minecraft's ServerPlayer: a connected player on the server, with its permission,
// messages and connection. Breaking and using blocks, portals and walking (the parts of the game
// that post the events this mod listens to) are here too, for the host to drive.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.HostLog;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final boolean op;
    public final ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, boolean op, boolean thisGamesClient) {
        super(level, profile);
        this.server = server;
        this.op = op;
        this.connection = new ServerGamePacketListenerImpl(this, thisGamesClient);
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel level() { return (ServerLevel) level; }

    /** Operators have level 4, everyone else 0. */
    public boolean hasPermissions(int level) { return (op ? 4 : 0) >= level; }

    public void sendSystemMessage(Component message) {
        HostLog.print(getGameProfile().getName() + " <", message.getString());
    }

    /** The name as others see it, behind the prefix of the player's team. */
    @Override
    public Component getDisplayName() {
        PlayerTeam team = server.getScoreboard().getPlayersTeam(getGameProfile().getName());
        String prefix = team == null ? "" : team.getPlayerPrefix().getString();
        return Component.literal(prefix + getGameProfile().getName());
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, op ? 4 : 0, getGameProfile().getName());
    }

    /** The player breaks the block at pos; a cancelled BreakEvent leaves it standing. */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        BlockEvent.BreakEvent event = NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, state, this));
        report("BreakEvent", event.isCanceled());
        if (event.isCanceled()) return false;
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        return true;
    }

    /** The player right-clicks the block at pos. */
    public InteractionResult useBlock(BlockPos pos) {
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, pos));
        report("RightClickBlock", event.isCanceled());
        return event.isCanceled() ? event.getCancellationResult() : InteractionResult.SUCCESS;
    }

    /** The player goes through a portal; a cancelled travel event keeps them where they are. */
    public boolean changeDimension(ServerLevel destination) {
        EntityTravelToDimensionEvent event = NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, destination.dimension()));
        report("EntityTravelToDimensionEvent", event.isCanceled());
        if (event.isCanceled()) return false;
        level = destination;
        return true;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    private void report(String event, boolean cancelled) {
        HostLog.print("event", event + " " + getGameProfile().getName() + ": " + (cancelled ? "cancelled" : "not cancelled"));
    }
}
