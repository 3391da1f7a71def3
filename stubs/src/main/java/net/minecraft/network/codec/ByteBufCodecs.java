// Stand-in for Minecraft's ByteBufCodecs: the string and boolean codecs the mod's payloads use.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public interface ByteBufCodecs {
    StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override public String decode(FriendlyByteBuf buffer) { return buffer.readUtf(32767); }
        @Override public void encode(FriendlyByteBuf buffer, String value) { buffer.writeUtf(value, 32767); }
    };

    StreamCodec<FriendlyByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override public Boolean decode(FriendlyByteBuf buffer) { return buffer.readBoolean(); }
        @Override public void encode(FriendlyByteBuf buffer, Boolean value) { buffer.writeBoolean(value); }
    };
}
