/*
 * Defines the four custom payloads of the friends feature, each with a welrarex-namespaced type ID
 * and a StreamCodec. The server-to-client packets carry JSON strings that FriendClientState
 * parses: a full sync with an open-screen flag, and the position list. The client-to-server
 * packets are an action name with one string parameter, and an empty handshake.
 */
package com.welrarex;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// ─── Paquetes ─────────────────────────────────────────────────
public class FriendPackets {

    public record S2CFriendSyncPacket(String json, boolean openScreen)
            implements CustomPacketPayload {
        public static final Type<S2CFriendSyncPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("welrarex", "friend_sync"));
        /**
         * The codec writes the UTF-8 JSON and then the boolean, and reads them back in the same
         * order into the record constructor. Reordering either side breaks decoding.
         */
        public static final StreamCodec<FriendlyByteBuf, S2CFriendSyncPacket> CODEC =
            StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, S2CFriendSyncPacket::json,
                ByteBufCodecs.BOOL,        S2CFriendSyncPacket::openScreen,
                S2CFriendSyncPacket::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record S2CFriendPositionsPacket(String json) implements CustomPacketPayload {
        public static final Type<S2CFriendPositionsPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("welrarex", "friend_positions"));
        public static final StreamCodec<FriendlyByteBuf, S2CFriendPositionsPacket> CODEC =
            StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, S2CFriendPositionsPacket::json,
                S2CFriendPositionsPacket::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * The action is a free string such as REQUEST_SYNC, which is sent with an empty param. The
     * codec places no limits on it.
     */
    public record C2SFriendActionPacket(String action, String param)
            implements CustomPacketPayload {
        public static final Type<C2SFriendActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("welrarex", "friend_action"));
        public static final StreamCodec<FriendlyByteBuf, C2SFriendActionPacket> CODEC =
            StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8,      C2SFriendActionPacket::action,
                ByteBufCodecs.STRING_UTF8,      C2SFriendActionPacket::param,
                C2SFriendActionPacket::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    // Handshake: el cliente avisa al servidor que tiene WelraRex instalado
    public record C2SHandshakePacket() implements CustomPacketPayload {
        public static final Type<C2SHandshakePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("welrarex", "friend_handshake"));
        /**
         * unit writes no bytes and always decodes to this one instance, since the record has no
         * fields.
         */
        public static final StreamCodec<FriendlyByteBuf, C2SHandshakePacket> CODEC =
            StreamCodec.unit(new C2SHandshakePacket());
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
