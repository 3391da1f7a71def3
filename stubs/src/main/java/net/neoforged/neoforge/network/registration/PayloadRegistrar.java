// Stand-in for NeoForge's PayloadRegistrar and the network under it: each payload type's codec and
// handler by direction. A payload is encoded with its codec into a FriendlyByteBuf and decoded
// again before its handler runs, on the receiving side's main thread.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.HostLog;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private record Entry<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private static final Map<ResourceLocation, Entry<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, Entry<?>> TO_SERVER = new HashMap<>();

    /** The protocol version is not checked: every peer here runs the same mod. */
    public PayloadRegistrar(String version) { }

    /** A client or server without these payloads may still connect; here every peer has them. */
    public PayloadRegistrar optional() { return this; }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_CLIENT.put(type.id(), new Entry<>(codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        TO_SERVER.put(type.id(), new Entry<>(codec, handler));
        return this;
    }

    /** A payload reaches this game's own client. */
    public static void deliverToClient(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        handle(TO_CLIENT, payload, mc.player, mc::execute);
    }

    /** A payload from a player's client reaches the server. */
    public static void deliverToServer(ServerPlayer sender, CustomPacketPayload payload) {
        HostLog.print(sender.getGameProfile().getName() + " >", "payload " + payload);
        handle(TO_SERVER, payload, sender, sender.getServer()::execute);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(Map<ResourceLocation, Entry<?>> registry,
            CustomPacketPayload payload, Player player, Consumer<Runnable> mainThread) {
        Entry<T> entry = (Entry<T>) registry.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Unknown payload " + payload.type().id());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        entry.codec().encode(buf, (T) payload);
        T decoded = entry.codec().decode(buf);
        entry.handler().handle(decoded, new IPayloadContext() {
            @Override public Player player() { return player; }
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
                mainThread.accept(task);
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
