/*
 * Runs the server side of a friends system, where a player counts as having the mod only after
 * their client sends a handshake. That handshake puts the player in modPlayers, and quitting takes
 * them out again. handleAction reads an action string from the client, changes FriendState, and
 * sends a full sync JSON to the acting player. It then syncs any other online player in modPlayers
 * whose data changed and saves the file. tickPositionSync runs separately and sends friend
 * positions to each mod player only when their positions JSON differs from the last one sent. Chat
 * notices and syncs to other players all depend on modPlayers, and so does the /amigos command.
 */
package com.welrarex;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class FriendServerHandler {

    /**
     * A set view over a ConcurrentHashMap, so add, remove and contains need no outside lock; a
     * UUID is in it only between that player's handshake and their quit.
     */
    private static final Set<UUID> modPlayers = Collections.newSetFromMap(new ConcurrentHashMap<>());


    // =========================================================
    // COMANDOS
    // =========================================================
    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Registers /amigos with no arguments; the executor returns 1 when it opens the screen and
        // 0 on either failure.
        dispatcher.register(
                Commands.literal("amigos")
                        .executes(ctx -> {
                            var entity = ctx.getSource().getEntity();
                            // Sources without a player entity, such as the console, fall through
                            // to the "players only" failure below.
                            if (entity instanceof ServerPlayer player) {
                                // A player whose client never sent the handshake cannot use the
                                // command, because their client could not show the screen anyway.
                                if (!modPlayers.contains(player.getUUID())) {
                                    ctx.getSource().sendFailure(
                                            Component.literal(
                                                    "§c[Amigos] Necesitas tener el mod instalado en el cliente para usar este sistema."
                                            )
                                    );
                                    return 0;
                                }
                                // Passing true asks the client to open the friends screen as well
                                // as update its data.
                                sendSyncToPlayer(player, player.getServer(), true);
                                return 1;
                            }
                            ctx.getSource().sendFailure(
                                    Component.literal(
                                            "§c[Amigos] Solo jugadores pueden usar este comando."
                                    )
                            );
                            return 0;
                        })
        );
    }

    // =========================================================
    // EVENTOS
    // =========================================================
    public static void onPlayerJoin(ServerPlayer player) {
        // Creates the record on first join and refreshes the stored name, so the offline name
        // search in FriendState.sendRequest matches the name the player has now.
        FriendState.PlayerData data = FriendState.getOrCreate(player.getUUID(), player.getGameProfile().getName());
        data.name = player.getGameProfile().getName();
    }

    public static void onPlayerQuit(UUID uuid) {
        // Only the mod flag is dropped; friend data stays, and a player who reconnects is treated
        // as having no mod until a new handshake arrives.
        modPlayers.remove(uuid);
    }

    // =========================================================
    // HANDSHAKE (el cliente tiene el mod)
    // =========================================================
    public static void handleHandshake(FriendPackets.C2SHandshakePacket packet,
                                       IPayloadContext ctx) {
        // On the server the payload context's player is a ServerPlayer, which the sync packet
        // needs.
        ServerPlayer player = (ServerPlayer) ctx.player();
        // The UUID is added before the first sync so that later notifications from other players'
        // actions reach this player.
        modPlayers.add(player.getUUID());
        // Enviar sync inicial sin abrir pantalla
        sendSyncToPlayer(player, player.getServer(), false);
    }

    // =========================================================
    // ACCIONES DE AMIGOS
    // =========================================================
    public static void handleAction(FriendPackets.C2SFriendActionPacket packet,
                                    IPayloadContext ctx) {
        ServerPlayer player = (ServerPlayer) ctx.player();
        MinecraftServer server = player.getServer();
        UUID myUuid = player.getUUID();
        String myName = player.getGameProfile().getName();

        // Makes sure the actor has a record, because accept, reject, cancel and remove use
        // FriendState.get and return a failure code on null.
        FriendState.getOrCreate(myUuid, myName);

        // Action names are matched exactly; an unknown action matches no case and changes nothing,
        // sends nothing and saves nothing.
        switch (packet.action()) {

            case "REQUEST_SYNC" -> {
                // El cliente pide sync (ej: primera apertura)
                sendSyncToPlayer(player, server, true);
            }

            case "SEND_REQUEST" -> {
                // Possible results are "OK:<name>", "AUTO_ACCEPTED:<name>", "NOT_FOUND",
                // "ALREADY_FRIENDS", "ALREADY_SENT" or "SELF"; e.g. typing "steve" for an online
                // "Steve" gives "OK:Steve".
                String result = FriendState.sendRequest(myUuid, myName, packet.param(), server);
                if (result.startsWith("OK:")) {
                    String toName = result.replace("OK:", "");
                    player.sendSystemMessage(Component.literal(
                            "§a[Amigos] Solicitud enviada a §f" + toName + "§a.§r"));
                    // Notificar al receptor si está online
                    ServerPlayer target = server.getPlayerList().getPlayerByName(toName);
                    if (target != null && modPlayers.contains(target.getUUID())) {
                        target.sendSystemMessage(Component.literal(
                                "§e[Amigos] §f" + myName + "§e te ha enviado una solicitud de amistad. Usa §f/amigos§e para verla.§r"));
                        sendSyncToPlayer(target, server, false);
                    }
                } else if (result.startsWith("AUTO_ACCEPTED:")) {
                    String toName = result.replace("AUTO_ACCEPTED:", "");
                    player.sendSystemMessage(Component.literal(
                            "§a[Amigos] ¡§f" + toName + "§a ya te había enviado una solicitud! Ahora sois amigos.§r"));
                    ServerPlayer target = server.getPlayerList().getPlayerByName(toName);
                    if (target != null && modPlayers.contains(target.getUUID())) {
                        target.sendSystemMessage(Component.literal(
                                "§a[Amigos] ¡§f" + myName + "§a ha aceptado tu solicitud! Ahora sois amigos.§r"));
                        sendSyncToPlayer(target, server, false);
                    }
                } else if ("NOT_FOUND".equals(result)) {
                    player.sendSystemMessage(Component.literal(
                            "§c[Amigos] Jugador '§f" + packet.param() + "§c' no encontrado."));
                } else if ("ALREADY_FRIENDS".equals(result)) {
                    player.sendSystemMessage(Component.literal(
                            "§c[Amigos] Ya sois amigos."));
                } else if ("ALREADY_SENT".equals(result)) {
                    player.sendSystemMessage(Component.literal(
                            "§c[Amigos] Ya enviaste una solicitud a este jugador."));
                } else if ("SELF".equals(result)) {
                    player.sendSystemMessage(Component.literal(
                            "§c[Amigos] No puedes añadirte a ti mismo."));
                }
                // Sync and save happen for every outcome, including failures, so the sender's
                // screen always shows the current state.
                sendSyncToPlayer(player, server, false);
                FriendState.save(server);
            }

            case "ACCEPT_REQUEST" -> {
                // For accept and reject the parameter is the requesting player's UUID string.
                UUID fromUuid = UUID.fromString(packet.param());
                // A "NO_REQUEST" result sends no chat message, but the player is still synced and
                // the data saved.
                String result = FriendState.acceptRequest(myUuid, myName, fromUuid);
                if (result.startsWith("OK:")) {
                    String fromName = result.replace("OK:", "");
                    player.sendSystemMessage(Component.literal(
                            "§a[Amigos] Ahora eres amigo de §f" + fromName + "§a.§r"));
                    ServerPlayer from = server.getPlayerList().getPlayer(fromUuid);
                    if (from != null && modPlayers.contains(fromUuid)) {
                        from.sendSystemMessage(Component.literal(
                                "§a[Amigos] §f" + myName + "§a aceptó tu solicitud.§r"));
                        sendSyncToPlayer(from, server, false);
                    }
                }
                sendSyncToPlayer(player, server, false);
                FriendState.save(server);
            }

            // The rejected sender gets no chat message; the request just disappears from their
            // next sync.
            case "REJECT_REQUEST" -> {
                UUID fromUuid = UUID.fromString(packet.param());
                FriendState.rejectRequest(myUuid, fromUuid);
                ServerPlayer from = server.getPlayerList().getPlayer(fromUuid);
                if (from != null && modPlayers.contains(fromUuid)) {
                    sendSyncToPlayer(from, server, false);
                }
                sendSyncToPlayer(player, server, false);
                FriendState.save(server);
            }

            case "CANCEL_REQUEST" -> {
                // For cancel the parameter is the UUID of the player the request was sent to.
                UUID toUuid = UUID.fromString(packet.param());
                FriendState.cancelRequest(myUuid, toUuid);
                ServerPlayer to = server.getPlayerList().getPlayer(toUuid);
                if (to != null && modPlayers.contains(toUuid)) {
                    sendSyncToPlayer(to, server, false);
                }
                sendSyncToPlayer(player, server, false);
                FriendState.save(server);
            }

            case "SET_SHARE_LOCATION" -> {
                // param = "uuid|true/false"
                String[] parts = packet.param().split("\\|");
                if (parts.length == 2) {
                    try {
                        UUID friendUuid = UUID.fromString(parts[0]);
                        // parseBoolean returns true only for "true" in any letter case, so any
                        // other text turns sharing off.
                        boolean share = Boolean.parseBoolean(parts[1]);
                        // The result code is ignored; if the UUID is not a friend nothing changes,
                        // but the sync and save still run.
                        FriendState.setShareLocation(myUuid, friendUuid, share);
                        sendSyncToPlayer(player, server, false);
                        FriendState.save(server);
                    } catch (IllegalArgumentException ignored) {}
                }
            }

            case "REMOVE_FRIEND" -> {
                UUID friendUuid = UUID.fromString(packet.param());
                // Obtener nombre antes de borrar para feedback
                FriendState.PlayerData me = FriendState.get(myUuid);
                String friendName = (me != null && me.friends.containsKey(friendUuid))
                        ? me.friends.get(friendUuid).name : "?";

                // Removes the friendship from both players' records, so the former friend's next
                // sync no longer lists this player.
                FriendState.removeFriend(myUuid, friendUuid);

                player.sendSystemMessage(Component.literal(
                        "§e[Amigos] Has eliminado a §f" + friendName + "§e de tus amigos.§r"));

                // Notificar al ex-amigo si está online (sin revelar quién fue)
                ServerPlayer friend = server.getPlayerList().getPlayer(friendUuid);
                if (friend != null && modPlayers.contains(friendUuid)) {
                    // The former friend gets only a sync, with no chat message.
                    sendSyncToPlayer(friend, server, false);
                }
                sendSyncToPlayer(player, server, false);
                FriendState.save(server);
            }
        }
    }

    // =========================================================
    // SYNC
    // =========================================================
    public static void sendSyncToPlayer(ServerPlayer player, MinecraftServer server,
                                        boolean openScreen) {
        // getOrCreate, not get, so a player with no record still receives empty lists instead of
        // nothing, and their stored name is refreshed.
        FriendState.PlayerData data = FriendState.getOrCreate(
                player.getUUID(), player.getGameProfile().getName());
        String json = FriendState.buildSyncJson(data, server);
        PacketDistributor.sendToPlayer(player,
                new FriendPackets.S2CFriendSyncPacket(json, openScreen));
    }

    // =========================================================
    // TICK: enviar posiciones si cambiaron
    // =========================================================
    private static final Map<UUID, String> lastPositionsJson = new HashMap<>();
    /**
     * Each tick, builds a positions JSON for every online mod player who has at least one friend
     * and sends it only if the string differs from the one stored in lastPositionsJson; because
     * coordinates are rounded, a friend who moves 0.3 blocks within the same rounded block causes
     * no packet.
     */
    public static void tickPositionSync(MinecraftServer server) {
        // Limpiar posiciones de desconectados
        Set<UUID> online = new HashSet<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Every online player is added before the filters below, so the cleanup at the end
            // keeps cache entries for all players still connected.
            online.add(player.getUUID());

            if (!modPlayers.contains(player.getUUID())) continue;

            FriendState.PlayerData data = FriendState.get(player.getUUID());
            // Players without a record or without friends are skipped, and any entry cached for
            // them earlier is left as it is.
            if (data == null || data.friends.isEmpty()) continue;

            String json = FriendState.buildPositionsJson(player.getUUID(), data, server);
            String prev = lastPositionsJson.get(player.getUUID());

            if (!Objects.equals(prev, json)) {
                lastPositionsJson.put(player.getUUID(), json);

                PacketDistributor.sendToPlayer(
                        player,
                        new FriendPackets.S2CFriendPositionsPacket(json)
                );
            }
        }


        // Drops cached JSON for players who are gone, so after reconnecting their first eligible
        // tick always sends positions.
        lastPositionsJson.keySet().retainAll(online);
    }
}
