// Stand-in for Xaero's Minimap's tracked-player manager: keeps the markers it is given and prints
// each change.
package xaero.common.minimap.radar.tracker.synced;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.HostLog;
import net.minecraft.world.level.Level;

/**
 * Keeps one text marker per player id, replaced on each update, and logs every change.
 */
public class ClientSyncedTrackedPlayerManager {
    private final Map<UUID, String> markers = new LinkedHashMap<>();

    public void update(UUID id, double x, double y, double z, ResourceKey<Level> dimension) {
        String marker = x + " " + y + " " + z + " " + dimension.location();
        markers.put(id, marker);
        HostLog.print("xaero", "marker " + id + " at " + marker);
    }

    public void remove(UUID id) {
        markers.remove(id);
        HostLog.print("xaero", "marker " + id + " removed");
    }

    public void reset() {
        markers.clear();
        HostLog.print("xaero", "markers reset");
    }
}
