package com.welrarex;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoRemovePacket;
import net.minecraft.network.protocol.game.ClientboundPlayerInfoUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

/**
 * Gestiona los modos visuales de los jugadores: Vanish (invisibilidad) y Admin (rango visual).
 *
 * Estos son estado de la sesión actual, excepto Vanish que se persiste entre reconexiones
 * vía WelraRexState.
 */
public class PlayerModeManager {

    /** Nombre del equipo del scoreboard usado para los admins en modo moderación. */
    private static final String ADMIN_TEAM_NAME = "welrarex_admin";

    /** Jugadores actualmente en modo vanish. */
    private static final Set<UUID> vanishedPlayers = ConcurrentHashMap.newKeySet();

    /** Jugadores actualmente en modo admin (rango [Moderando]). */
    private static final Set<UUID> adminPlayers = ConcurrentHashMap.newKeySet();

    // ─── queries ──────────────────────────────────────────────────────────────

    public static boolean isVanished(ServerPlayer player) {
        return vanishedPlayers.contains(player.getUUID());
    }

    public static boolean isAdminMode(ServerPlayer player) {
        return adminPlayers.contains(player.getUUID());
    }

    /** Obtiene el modo actual del jugador (NORMAL si ninguno). */
    public static PlayerMode getEffectiveMode(ServerPlayer player) {
        // Vanish is checked first, so a player in both sets reports VANISH.
        if (isVanished(player)) return PlayerMode.VANISH;
        if (isAdminMode(player)) return PlayerMode.ADMIN;
        return PlayerMode.NORMAL;
    }

    // ─── toggle vanish ────────────────────────────────────────────────────────

    /** Activa o desactiva el modo vanish para el jugador. */
    public static void toggleVanish(ServerPlayer player) {
        if (isVanished(player)) {
            deactivateVanish(player);
        } else {
            activateVanish(player);
        }
    }

    private static void activateVanish(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        // Without a server nothing changes, not even the session set.
        if (server == null) return;

        // The set is updated before the broadcasts, so isVanished already reports true while they
        // go out.
        vanishedPlayers.add(player.getUUID());
        player.setInvisible(true);

        // Persistir para que entre en vanish en futuras reconexiones
        WelraRexState.addPersistentVanish(player.getUUID());
        // Persisted at once so that any later rejoin starts vanished until vanish is turned off.
        WelraRexState.save(server);

        // Enviar mensaje de "X has left the game" a los no-ops y
        // remover al player de su tab list.
        Component leaveMsg = Component.translatable(
                "multiplayer.player.left", player.getDisplayName());

        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other == player) continue;
            // Permission level 2 or higher keeps the player in the tab list and world, and gets no
            // leave message.
            if (other.hasPermissions(2)) continue; // ops ven todo

            other.sendSystemMessage(leaveMsg);
            // The info-remove packet drops the tab-list entry. The entity-remove packet despawns
            // the player on that client.
            other.connection.send(new ClientboundPlayerInfoRemovePacket(
                    List.of(player.getUUID())));
            other.connection.send(new ClientboundRemoveEntitiesPacket(player.getId()));
        }

        // Forzar update completo de tab list
        TabListManager.refreshTabListForAll(server);

        player.sendSystemMessage(Component.literal("§8[§bVanish§8] §aActivado. Eres invisible para los jugadores."));
    }

    private static void deactivateVanish(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;

        vanishedPlayers.remove(player.getUUID());
        player.setInvisible(false);

        WelraRexState.removePersistentVanish(player.getUUID());
        WelraRexState.save(server);

        // Re-agregar a la tab list de todos y mostrar mensaje de join
        server.getPlayerList().broadcastAll(
                ClientboundPlayerInfoUpdatePacket.createPlayerInitializing(List.of(player)));

        // The tab entry above goes to every player. The join message goes only to non-ops,
        // matching who received the leave message.
        Component joinMsg = Component.translatable(
                "multiplayer.player.joined", player.getDisplayName());
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (other == player) continue;
            if (other.hasPermissions(2)) continue;
            other.sendSystemMessage(joinMsg);
            // Their client dropped the entity when vanish began and the tracker still counts it as
            // sent, so it is spawned again here; a client in another dimension never had it.
            if (other.level() == player.level())
                other.connection.send(new ClientboundAddEntityPacket(player, 0, player.blockPosition()));
        }

        TabListManager.refreshTabListForAll(server);

        player.sendSystemMessage(Component.literal("§8[§bVanish§8] §cDesactivado. Eres visible."));
    }

    // ─── toggle admin ─────────────────────────────────────────────────────────

    /** Activa o desactiva el modo admin (rango [Moderando]). */
    public static void toggleAdminMode(ServerPlayer player) {
        if (isAdminMode(player)) {
            deactivateAdminMode(player);
        } else {
            activateAdminMode(player);
        }
    }

    private static void activateAdminMode(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        // Admin mode lives only in memory and in the scoreboard team. Unlike vanish, it is never
        // persisted.
        adminPlayers.add(player.getUUID());

        Scoreboard scoreboard = server.getScoreboard();
        PlayerTeam team = scoreboard.getPlayerTeam(ADMIN_TEAM_NAME);
        // The team is created once with gold colour and prefix. An existing team is used with its
        // current settings unchanged.
        if (team == null) {
            team = scoreboard.addPlayerTeam(ADMIN_TEAM_NAME);
            team.setColor(ChatFormatting.GOLD);
            team.setPlayerPrefix(Component.literal("§6[Moderando] §r"));
            team.setNameTagVisibility(Team.Visibility.ALWAYS);
            team.setCollisionRule(Team.CollisionRule.ALWAYS);
        }
        // Team membership is keyed by profile name, not UUID.
        scoreboard.addPlayerToTeam(player.getGameProfile().getName(), team);

        player.sendSystemMessage(Component.literal("§8[§6Admin§8] §aActivado. Tu rango §6[Moderando]§a es visible."));
    }

    private static void deactivateAdminMode(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        adminPlayers.remove(player.getUUID());

        forceRemoveFromAdminTeam(player, server);

        player.sendSystemMessage(Component.literal("§8[§6Admin§8] §cDesactivado. Tu rango ya no es visible."));
    }

    // ─── player join hook ─────────────────────────────────────────────────────

    /**
     * Llamado cuando un jugador entra al server. Si sus datos persistidos indican
     * que debe entrar en modo vanish, se oculta a todos los no-ops excepto al
     * propio vanishado.
     */
    public static void handlePlayerJoin(ServerPlayer joining, MinecraftServer server) {
        boolean shouldVanish = WelraRexState.shouldJoinInVanish(joining.getUUID());
        // The persisted flag is left set, so the player keeps joining vanished until vanish is
        // toggled off.
        if (shouldVanish) {
            vanishedPlayers.add(joining.getUUID());
            joining.setInvisible(true);

            // Removerse de la tab list de todos los no-ops y enviarles el mensaje de salida.
            server.execute(() -> {
                Component leaveMsg = Component.translatable(
                        "multiplayer.player.left", joining.getDisplayName());

                for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                    if (other == joining) continue;
                    // Same rule as activation: ops still see the joining player and get no leave
                    // message.
                    if (other.hasPermissions(2)) continue;

                    // Remover al joining de su tab list
                    other.connection.send(new ClientboundPlayerInfoRemovePacket(
                            List.of(joining.getUUID())));
                    other.connection.send(new ClientboundRemoveEntitiesPacket(joining.getId()));
                    other.sendSystemMessage(leaveMsg);
                }

                TabListManager.refreshTabListForAll(server);
            });

            joining.sendSystemMessage(Component.literal(
                    "§8[§bVanish§8] §aHas entrado al servidor en modo vanish."));
        } else {
            // Jugador normal: ocultarle los jugadores que están en vanish
            for (ServerPlayer existing : server.getPlayerList().getPlayers()) {
                if (existing == joining) continue;
                if (!isVanished(existing)) continue;
                // An op joining keeps every vanished player visible. Only non-op joiners get the
                // removal packets.
                if (joining.hasPermissions(2)) continue; // ops ya lo ven

                joining.connection.send(new ClientboundPlayerInfoRemovePacket(
                        List.of(existing.getUUID())));
                joining.connection.send(new ClientboundRemoveEntitiesPacket(existing.getId()));
            }
        }
    }

    // ─── player quit hook ─────────────────────────────────────────────────────

    /**
     * Llamado cuando un jugador sale. Limpia su estado de sesión (pero NO la
     * persistencia de vanish, que vive en WelraRexState).
     */
    public static void handlePlayerQuit(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        // The scoreboard is touched only if the player was in admin mode, and only when a server
        // is reachable.
        if (adminPlayers.remove(player.getUUID())) {
            if (server != null) forceRemoveFromAdminTeam(player, server);
        }
        // Only the session flag is dropped. The persisted vanish flag stays, so the next join
        // re-enters vanish.
        vanishedPlayers.remove(player.getUUID());
    }

    /**
     * Removes the player from the admin team only while they are on it: the scoreboard refuses to
     * remove a player that /team has moved elsewhere.
     */
    private static void forceRemoveFromAdminTeam(ServerPlayer player, MinecraftServer server) {
        Scoreboard scoreboard = server.getScoreboard();
        PlayerTeam currentTeam = scoreboard.getPlayersTeam(player.getGameProfile().getName());
        if (currentTeam != null && ADMIN_TEAM_NAME.equals(currentTeam.getName())) {
            scoreboard.removePlayerFromTeam(player.getGameProfile().getName(), currentTeam);
        }
    }

    // ─── helpers ──────────────────────────────────────────────────────────────

    /** Devuelve el número de jugadores visibles para los no-ops (excluyendo vanishados). */
    public static int countVisiblePlayers(MinecraftServer server) {
        int count = 0;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Counts everyone not vanished, regardless of who asks. With 5 online and 1 vanished,
            // the result is 4.
            if (!isVanished(player)) count++;
        }
        return count;
    }

}
