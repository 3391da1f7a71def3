// Stand-in for Minecraft's Component: literal text, or a translation key with arguments, resolved
// against the few vanilla strings the mod sends.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.Map;

public final class Component {
    private static final Map<String, String> EN_US = Map.of(
            "multiplayer.player.left", "%s left the game",
            "multiplayer.player.joined", "%s joined the game");

    private final String text;

    private Component(String text) { this.text = text; }

    public static Component literal(String text) { return new Component(text); }

    public static Component translatable(String key, Object... args) {
        Object[] plain = Arrays.stream(args)
                .map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray();
        return new Component(String.format(EN_US.getOrDefault(key, key), plain));
    }

    public String getString() { return text; }

    @Override public String toString() { return text; }
}
