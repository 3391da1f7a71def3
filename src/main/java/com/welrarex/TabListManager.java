package com.welrarex;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundTabListPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Cabecera y pie de la lista de jugadores (tab). El contador muestra solo los jugadores que los
 * demás pueden ver, así un admin en vanish no se delata por el número.
 */
public class TabListManager {

    public static void sendTabHeader(ServerPlayer player, MinecraftServer server) {
        // The count is read on every send, so it follows joins, quits and vanish at once.
        int visible = PlayerModeManager.countVisiblePlayers(server);
        Component header = Component.literal("§6§lWelraRex\n§7Jugadores en línea: §f" + visible);
        Component footer = Component.literal("§7Usa §f/ayuda §7para ver los comandos");
        player.connection.send(new ClientboundTabListPacket(header, footer));
    }

    public static void refreshTabListForAll(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            sendTabHeader(player, server);
        }
    }
}
