/*
 * On every client tick, this handler sends one handshake after a player appears, turns presses of
 * the friends key into a sync request, and opens the friends screen once a sync reply has asked
 * for it.
 */
package com.welrarex;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

// ─── Eventos del cliente: tecla de amigos + handshake ─────────
@EventBusSubscriber(modid = "welrarex", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class FriendClientGameEvents {

    /**
     * The flag is reset whenever there is no player, so every new join sends the handshake again.
     */
    private static boolean handshakeSent = false;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();

        // Al entrar al mundo, enviar handshake una sola vez
        if (mc.player == null) { handshakeSent = false; return; }

        if (!handshakeSent) {
            PacketDistributor.sendToServer(new FriendPackets.C2SHandshakePacket());
            handshakeSent = true;
        }

        // consumeClick drains every queued press. Presses made while another screen is open are
        // dropped, not deferred.
        while (FriendClientModEvents.FRIENDS_KEY.consumeClick()) {
            if (mc.screen == null) {
                PacketDistributor.sendToServer(new FriendPackets.C2SFriendActionPacket("REQUEST_SYNC", ""));
            }
        }

        // onSyncPacket sets this flag. Waiting for no screen avoids replacing an open menu, and
        // clearing the flag first makes the screen open only once per request.
        if (FriendClientState.shouldOpenScreen && mc.screen == null) {
            FriendClientState.shouldOpenScreen = false;
            mc.setScreen(new FriendScreen());
        }
    }
}
