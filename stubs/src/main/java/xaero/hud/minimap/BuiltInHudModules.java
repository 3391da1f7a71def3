// Stand-in for Xaero's Minimap's BuiltInHudModules: the minimap module the mod reaches by reflection.
package xaero.hud.minimap;

import xaero.hud.minimap.module.MinimapModule;

public class BuiltInHudModules {
    public static final MinimapModule MINIMAP = new MinimapModule();
}
