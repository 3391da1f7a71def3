// Stand-in for Xaero's Minimap's session, which holds the synced tracked-player manager.
package xaero.hud.minimap.module;

import xaero.common.minimap.radar.tracker.synced.ClientSyncedTrackedPlayerManager;

public class MinimapSession {
    private final ClientSyncedTrackedPlayerManager trackedPlayerManager = new ClientSyncedTrackedPlayerManager();

    public ClientSyncedTrackedPlayerManager getTrackedPlayerManager() { return trackedPlayerManager; }
}
