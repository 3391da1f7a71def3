/*
 * Holds the client's copy of the friends data sent by the server: the friend list, sent and
 * received requests, and the latest friend positions keyed by UUID. onSyncPacket and
 * onPositionsPacket each rebuild their collections from a JSON string, then run a replaceable
 * callback (onDataChanged or onPositionsChanged) so screens and map code can refresh. The set of
 * hidden player UUIDs is the only part saved locally, and initConfig must run before
 * setHiddenInWorld can persist it. shouldOpenScreen passes a request to open the friends screen to
 * the client tick loop.
 */
package com.welrarex;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

// ─── Estado del cliente ───────────────────────────────────────
public class FriendClientState {

    public static class FriendInfo {
        public final String uuid;
        public final String name;
        public boolean online;
        public boolean iShareWithThem; // ¿le estoy compartiendo mis posiciones?
        public FriendInfo(String uuid, String name, boolean online, boolean iShareWithThem) {
            this.uuid = uuid; this.name = name; this.online = online;
            this.iShareWithThem = iShareWithThem;
        }
    }

    public static class SimplePlayerInfo {
        public final String uuid;
        public final String name;
        public SimplePlayerInfo(String uuid, String name) {
            this.uuid = uuid; this.name = name;
        }
    }

    public static class FriendPosition {
        public final String uuid;
        public final String name;
        /**
         * Coordinates are whole numbers parsed as longs from the positions JSON. dim is a
         * dimension ID string, which the HUD compares with the client's current dimension.
         */
        public final long x, y, z;
        public final String dim;
        public FriendPosition(String uuid, String name, long x, long y, long z, String dim) {
            this.uuid = uuid; this.name = name;
            this.x = x; this.y = y; this.z = z; this.dim = dim;
        }
    }

    /**
     * The packet handlers below clear and refill these collections, so they hold only the latest
     * snapshot from the server. The map keeps positions in the order they arrived.
     */
    public static final List<FriendInfo>       friends         = new ArrayList<>();
    public static final List<SimplePlayerInfo> sentRequests    = new ArrayList<>();
    public static final List<SimplePlayerInfo> pendingRequests = new ArrayList<>();
    public static final Map<String, FriendPosition> friendPositions = new LinkedHashMap<>();

    // UUIDs de jugadores cuyas posiciones el usuario ha ocultado (guardado en la config local)
    public static final Set<String> hiddenInWorld =
        Collections.newSetFromMap(new ConcurrentHashMap<>());

    /** Guarda inmediatamente. */
    public static void setHiddenInWorld(String uuid, boolean hidden) {
        // Adding a UUID that is already present, or removing one that is absent, still rewrites
        // the file and refreshes the map.
        if (hidden) hiddenInWorld.add(uuid);
        else        hiddenInWorld.remove(uuid);
        saveConfig();
        onPositionsChanged.run(); // actualizar el mapa inmediatamente
    }

    public static boolean isHiddenInWorld(String uuid) {
        return hiddenInWorld.contains(uuid);
    }

    /**
     * onSyncPacket sets this flag, and the client tick handler clears it when it opens the screen.
     * volatile makes each write visible to whichever thread reads the flag next.
     */
    public static volatile boolean shouldOpenScreen = false;

    /**
     * The defaults are no-ops, so the handlers can run the callbacks unconditionally before any
     * real one is assigned.
     */
    public static Runnable onDataChanged     = () -> {};
    public static Runnable onPositionsChanged = () -> {};

    private static final Gson GSON = new Gson();

    // ── Persistencia local de la preferencia "mostrar en el mundo" ──
    private static Path configPath;

    /**
     * If creating the directory throws, the error is logged and configPath stays unset, which
     * turns later saves into no-ops.
     */
    public static void initConfig(Path configDir) {
        try {
            Files.createDirectories(configDir);
            configPath = configDir.resolve("welrarex_client.json");
            loadConfig();
        } catch (Exception e) {
            WelraRexMod.LOGGER.warn("[WelraRex] No pude inicializar config cliente: {}", e.getMessage());
        }
    }

    private static void loadConfig() {
        // A missing file keeps the current set. hiddenInWorld is cleared only after a JSON object
        // has actually been read.
        if (configPath == null || !Files.exists(configPath)) return;
        try (Reader r = Files.newBufferedReader(configPath)) {
            JsonObject root = GSON.fromJson(r, JsonObject.class);
            if (root == null) return;
            hiddenInWorld.clear();
            if (root.has("hiddenInWorld"))
                for (JsonElement e : root.getAsJsonArray("hiddenInWorld"))
                    hiddenInWorld.add(e.getAsString());
        } catch (Exception e) {
            WelraRexMod.LOGGER.warn("[WelraRex] Error cargando config cliente: {}", e.getMessage());
        }
    }

    /**
     * Writes the whole set each time, overwriting the file. If initConfig never set a path, this
     * does nothing.
     */
    private static void saveConfig() {
        if (configPath == null) return;
        try (Writer w = Files.newBufferedWriter(configPath)) {
            JsonObject root = new JsonObject();
            JsonArray arr = new JsonArray();
            for (String s : hiddenInWorld) arr.add(s);
            root.add("hiddenInWorld", arr);
            GSON.toJson(root, w);
        } catch (Exception e) {
            WelraRexMod.LOGGER.warn("[WelraRex] Error guardando config cliente: {}", e.getMessage());
        }
    }

    public static void onSyncPacket(String json, boolean openScreen) {
        try {
            JsonObject root = GSON.fromJson(json, JsonObject.class);
            if (root == null) return;
            friends.clear();
            if (root.has("friends"))
                for (JsonElement e : root.getAsJsonArray("friends")) {
                    JsonObject o = e.getAsJsonObject();
                    // A missing online value defaults to false, but a missing iShareWithThem
                    // defaults to true. A missing uuid or name throws, leaving friends partly
                    // filled, the request lists as they were, and no callback run.
                    friends.add(new FriendInfo(
                        o.get("uuid").getAsString(),
                        o.get("name").getAsString(),
                        o.has("online") && o.get("online").getAsBoolean(),
                        !o.has("iShareWithThem") || o.get("iShareWithThem").getAsBoolean()
                    ));
                }
            sentRequests.clear();
            if (root.has("sentRequests"))
                for (JsonElement e : root.getAsJsonArray("sentRequests")) {
                    JsonObject o = e.getAsJsonObject();
                    sentRequests.add(new SimplePlayerInfo(o.get("uuid").getAsString(), o.get("name").getAsString()));
                }
            pendingRequests.clear();
            if (root.has("pendingRequests"))
                for (JsonElement e : root.getAsJsonArray("pendingRequests")) {
                    JsonObject o = e.getAsJsonObject();
                    pendingRequests.add(new SimplePlayerInfo(o.get("uuid").getAsString(), o.get("name").getAsString()));
                }
            // This only ever sets the flag, so a sync with openScreen false leaves an earlier
            // pending request in place.
            if (openScreen) shouldOpenScreen = true;
            onDataChanged.run();
        } catch (Exception ignored) {}
    }

    public static void onPositionsPacket(String json) {
        try {
            // Expects a top-level array. If two entries share a UUID, put keeps the later one.
            JsonArray arr = GSON.fromJson(json, JsonArray.class);
            if (arr == null) return;
            // Cleared before parsing, so a malformed entry leaves only the positions read before
            // it, and the callback is skipped.
            friendPositions.clear();
            for (JsonElement e : arr) {
                JsonObject o = e.getAsJsonObject();
                String uuid = o.get("uuid").getAsString();
                friendPositions.put(uuid, new FriendPosition(
                    uuid,
                    o.get("name").getAsString(),
                    o.get("x").getAsLong(),
                    o.get("y").getAsLong(),
                    o.get("z").getAsLong(),
                    o.get("dim").getAsString()
                ));
            }
            onPositionsChanged.run();
        } catch (Exception ignored) {}
    }
}
