// Stand-in for Xaero's Minimap's minimap module: one session per world the client is in.
package xaero.hud.minimap.module;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;

public class MinimapModule {
    private Level sessionLevel;
    private MinimapSession session;

    public MinimapSession getCurrentSession() {
        Level level = Minecraft.getInstance().level;
        if (level == null) return null;
        if (level != sessionLevel) {
            sessionLevel = level;
            session = new MinimapSession();
        }
        return session;
    }
}
