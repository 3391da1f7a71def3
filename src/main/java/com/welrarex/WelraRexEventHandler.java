/*
 * Applies the administrator restrictions to gameplay events on the server and drives the periodic
 * jobs. Block breaks are checked against ore locks and then custom block locks, right-clicks
 * against locked interactable blocks, and dimension travel against blocked dimension ids, each
 * cancelling the event and telling the player why. Login and logout hand the player to the mode
 * and friend handlers and refresh the tab list, and the server tick advances three independent
 * counters that each fire a job when they reach their interval.
 */
package com.welrarex;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = WelraRexMod.MODID, bus = EventBusSubscriber.Bus.GAME)
public class WelraRexEventHandler {

    // Cada cuántos ticks se refresca el texto del tab (100 ticks = 5 segundos)
    private static int tickCounter = 0;
    private static final int TAB_REFRESH_INTERVAL = 100;

    // ── Sistema de horas ───────────────────────────────────────────────────────
    private static int hourTickCounter = 0;
    private static final int HOUR_INTERVAL = 72000; // 3600 segundos × 20 ticks

    // ── BlockBreakEvent: bloquea minería si WelraRexState o CustomBreakState lo prohíbe ──
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Only the server side enforces locks; client-side copies of the event are ignored.
        if (event.getLevel().isClientSide()) return;

        BlockState state = event.getState();

        // 1) Bloqueo por tipo de mineral (WelraRexState)
        OreType.fromBlockState(state).ifPresent(oreType -> {
            if (WelraRexState.isLocked(oreType)) {
                event.setCanceled(true);
                // A break with no server player behind it is still cancelled, just without a
                // message.
                if (event.getPlayer() instanceof ServerPlayer player) {
                    player.sendSystemMessage(
                            Component.literal("§c[WelraRex] La minería de " + oreType.getDisplayName()
                                    + " está bloqueada por el administrador.§r")
                    );
                }
            }
        });
        // Returning here, also when another listener cancelled first, keeps a player from getting
        // both lock messages for one block.
        if (event.isCanceled()) return;

        // 2) Bloqueo de rotura de bloque (CustomBreakState)
        if (CustomBreakState.isBlocked(state)) {
            event.setCanceled(true);
            if (event.getPlayer() instanceof ServerPlayer player) {
                player.sendSystemMessage(
                        Component.literal("§c[WelraRex] La minería de este bloque está bloqueada por el administrador.§r")
                );
            }
        }
    }

    // ── PlayerInteractEvent.RightClickBlock: bloquea uso de interactuables ────
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBlockInteract(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // The block is read from the level at the clicked position, so the anvil type matches
        // whichever of its three damage stages is there.
        Block block = event.getLevel().getBlockState(event.getPos()).getBlock();
        InteractableBlockType.fromBlock(block).ifPresent(blockType -> {
            if (BlockUsageState.isBlockLocked(blockType)) {
                event.setCanceled(true);
                // Along with the cancel, FAIL is the result reported back for this click.
                event.setCancellationResult(InteractionResult.FAIL);
                player.sendSystemMessage(
                        Component.literal("§c[WelraRex] El uso de §f" + blockType.getDisplayName()
                                + "§c está bloqueado por el administrador.§r")
                );
            }
        });
    }

    // ── EntityTravelToDimensionEvent: bloquea entrada a dimensiones restringidas ──
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDimensionTravel(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // The id is the full namespaced form, for example minecraft:the_nether, and that string is
        // what the blocked-dimension check receives.
        String dimId = event.getDimension().location().toString();
        if (BlockUsageState.isDimensionBlocked(dimId)) {
            event.setCanceled(true);
            player.sendSystemMessage(
                    Component.literal("§c[WelraRex] El acceso a la dimensión §f" + dimId
                            + "§c está bloqueado por el administrador.§r")
            );
        }
    }

    // ── PlayerLoggedInEvent: gestiona modos persistentes y tab list ─────────
    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.getServer();
        // Without a server there is nothing to refresh, so join handling stops before touching
        // modes or friends.
        if (server == null) return;

        // Modos: vanish y adminMode
        PlayerModeManager.handlePlayerJoin(player, server);
        FriendServerHandler.onPlayerJoin(player);

        // The player's header and the list refresh for everyone are handed to the server executor,
        // after the mode and friend join handling above.
        player.getServer().execute(() -> {
            TabListManager.sendTabHeader(player, server);
            TabListManager.refreshTabListForAll(server);
        });

        WelraRexMod.LOGGER.info("[WelraRex] Jugador {} se unió.", player.getGameProfile().getName());
    }

    @SubscribeEvent
    public static void onPlayerQuit(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Mode and friend cleanup run even when the server reference is null; only the tab refresh
        // needs it.
        MinecraftServer server = player.getServer();
        // Limpia el estado de modos del jugador
        PlayerModeManager.handlePlayerQuit(player);
        FriendServerHandler.onPlayerQuit(player.getUUID());
        if (server != null) {
            server.execute(() -> TabListManager.refreshTabListForAll(server));
        }
    }

    // ── ServerTickEvent: refresco del tab, avisos de concursos y sincronización de amigos ──
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        tickCounter++;
        // Each counter resets to zero when it fires, so at 20 ticks per second the tab refreshes
        // every fifth second, open contests are announced every hour and friend positions sync
        // once a second.
        if (tickCounter >= TAB_REFRESH_INTERVAL) {
            tickCounter = 0;
            TabListManager.refreshTabListForAll(event.getServer());
        }

        hourTickCounter++;
        if (hourTickCounter >= HOUR_INTERVAL) {
            hourTickCounter = 0;
            ContestState.broadcastOpenContests(event.getServer());
        }

        friendSyncCounter++;
        if (friendSyncCounter >= FRIEND_SYNC_INTERVAL) {
            friendSyncCounter = 0;
            FriendServerHandler.tickPositionSync(event.getServer());
        }
    }

    private static int friendSyncCounter = 0;
    /**
     * Static fields may be declared after onServerTick uses them; this one makes the position sync
     * fire every 20 ticks.
     */
    private static final int  FRIEND_SYNC_INTERVAL = 20;
}
