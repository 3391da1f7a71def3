// Part of the stand-in game, not a Minecraft class: the one place where the game prints what
// players and the console receive, the packets sent to players, event outcomes and screens. Each
// line goes to standard output with its § codes stripped, and is kept so that tests can read it.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

public final class HostLog {
    private static final List<String> lines = new ArrayList<>();

    private HostLog() {}

    public static synchronized void print(String who, String text) {
        for (String line : text.split("\n")) {
            String plain = (who + " " + line).replaceAll("\u00a7.", "");
            lines.add(plain);
            System.out.println(plain);
        }
    }

    /** The lines printed since the last call. */
    public static synchronized List<String> take() {
        List<String> out = new ArrayList<>(lines);
        lines.clear();
        return out;
    }
}
