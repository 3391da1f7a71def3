/*
 * Stores every player's friends, outgoing requests and incoming requests in memory, keyed by UUID.
 * Each friendship or request is written on both players' records, and each change method updates
 * both when the other record exists. The change methods return status strings that
 * FriendServerHandler reads to choose chat messages. Two builders turn this state into the sync
 * JSON for one player and the positions JSON for one player. load replaces the map with the
 * contents of the world-root file, and save rewrites the whole file from the map.
 */
package com.welrarex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * All friend data lives in one static map keyed by UUID. It is written in full to
 * welrarex_friends.json in the world root.
 */
public class FriendState {

    /**
     * One side of a friendship; shareLocation is what the owner of the map shares with this
     * friend, and it defaults to sharing.
     */
    public static class FriendEntry {
        public final UUID uuid;
        public String name;
        public boolean shareLocation = true; // lo que YO comparto CON él

        public FriendEntry(UUID uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }
    }

    /**
     * Uses LinkedHashMap for each list, so friends and requests keep the order they were added in,
     * in the JSON and in the saved file.
     */
    public static class PlayerData {
        public final UUID uuid;
        public String name;
        public final Map<UUID, FriendEntry> friends = new LinkedHashMap<>();
        /**
         * Values are the other player's name as it was when the request was made; these names are
         * not refreshed later.
         */
        public final Map<UUID, String> sentRequests = new LinkedHashMap<>();     // enviadas
        public final Map<UUID, String> pendingRequests = new LinkedHashMap<>();  // recibidas

        public PlayerData(UUID uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }
    }

    private static final Map<UUID, PlayerData> players = new HashMap<>();
    private static final String FILE_NAME = "welrarex_friends.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // =========================================================
    // ACCESO
    // =========================================================
    public static PlayerData getOrCreate(UUID uuid, String name) {
        // computeIfAbsent builds a record only for a new UUID, and the name is overwritten on
        // every call, so the latest name passed in always wins.
        PlayerData d = players.computeIfAbsent(uuid, id -> new PlayerData(id, name));
        d.name = name; // keep name updated
        return d;
    }

    public static PlayerData get(UUID uuid) {
        return players.get(uuid);
    }

    // =========================================================
    // SOLICITUDES
    // =========================================================
    public static String sendRequest(UUID fromUuid, String fromName, String toName, MinecraftServer server) {
        // Buscar jugador por nombre
        UUID toUuid = null;
        String resolvedName = toName;
        // Online players are searched first, ignoring case, and the stored name takes the player's
        // real casing, e.g. "steve" becomes "Steve".
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            if (sp.getGameProfile().getName().equalsIgnoreCase(toName)) {
                toUuid = sp.getUUID();
                resolvedName = sp.getGameProfile().getName();
                break;
            }
        }
        if (toUuid == null) {
            // buscar offline
            for (Map.Entry<UUID, PlayerData> e : players.entrySet()) {
                if (e.getValue().name.equalsIgnoreCase(toName)) {
                    toUuid = e.getKey();
                    resolvedName = e.getValue().name;
                    break;
                }
            }
        }
        if (toUuid == null) return "NOT_FOUND";
        // SELF is checked only after a player is found, so an unknown name gives NOT_FOUND even
        // when it resembles the sender's own.
        if (toUuid.equals(fromUuid)) return "SELF";

        PlayerData from = getOrCreate(fromUuid, fromName);
        // These checks run before the target's record is created, so a rejected request never adds
        // a record for the target.
        if (from.friends.containsKey(toUuid)) return "ALREADY_FRIENDS";
        if (from.sentRequests.containsKey(toUuid)) return "ALREADY_SENT";

        PlayerData to = getOrCreate(toUuid, resolvedName);

        // Si el receptor ya te había enviado una solicitud → auto-aceptar en ambos sentidos
        if (from.pendingRequests.containsKey(toUuid)) {
            from.pendingRequests.remove(toUuid);
            from.friends.put(toUuid, new FriendEntry(toUuid, to.name));
            to.sentRequests.remove(fromUuid);
            to.friends.put(fromUuid, new FriendEntry(fromUuid, fromName));
            return "AUTO_ACCEPTED:" + to.name;
        }

        // Both sides are written together so that A's outgoing list and B's incoming list stay
        // mirrored.
        from.sentRequests.put(toUuid, to.name);
        to.pendingRequests.put(fromUuid, fromName);
        return "OK:" + to.name;
    }

    public static String acceptRequest(UUID myUuid, String myName, UUID fromUuid) {
        PlayerData me = get(myUuid);
        if (me == null || !me.pendingRequests.containsKey(fromUuid)) return "NO_REQUEST";

        // remove returns the name stored with the request, and that name is used for the new
        // friend entry.
        String fromName = me.pendingRequests.remove(fromUuid);

        // Añado al remitente a mis amigos
        me.friends.put(fromUuid, new FriendEntry(fromUuid, fromName));

        // Ambos se hacen amigos
        PlayerData from = get(fromUuid);
        // If the sender has no record, only the accepting side becomes a friend.
        if (from != null) {
            from.sentRequests.remove(myUuid);
            from.friends.put(myUuid, new FriendEntry(myUuid, myName));
        }
        return "OK:" + fromName;
    }

    public static String rejectRequest(UUID myUuid, UUID fromUuid) {
        PlayerData me = get(myUuid);
        if (me == null || !me.pendingRequests.containsKey(fromUuid)) return "NO_REQUEST";
        String name = me.pendingRequests.remove(fromUuid);
        PlayerData from = get(fromUuid);
        // Clears the mirrored outgoing entry so the sender can send a new request later.
        if (from != null) from.sentRequests.remove(myUuid);
        return "OK:" + name;
    }

    public static String cancelRequest(UUID myUuid, UUID toUuid) {
        PlayerData me = get(myUuid);
        if (me == null || !me.sentRequests.containsKey(toUuid)) return "NOT_FOUND";
        me.sentRequests.remove(toUuid);
        PlayerData to = get(toUuid);
        // Clears the target's incoming entry, so the request disappears from both players' lists.
        if (to != null) to.pendingRequests.remove(myUuid);
        return "OK";
    }

    public static String setShareLocation(UUID myUuid, UUID friendUuid, boolean share) {
        PlayerData me = get(myUuid);
        if (me == null) return "NOT_FOUND";
        FriendEntry entry = me.friends.get(friendUuid);
        if (entry == null) return "NOT_FRIEND";
        // Changes only the owner's entry; the friend's own choice about sharing, stored on their
        // side, is not touched.
        entry.shareLocation = share;
        return "OK";
    }

    public static String removeFriend(UUID myUuid, UUID friendUuid) {
        PlayerData me = get(myUuid);
        if (me == null || !me.friends.containsKey(friendUuid)) return "NOT_FRIEND";
        me.friends.remove(friendUuid);
        PlayerData friend = get(friendUuid);
        // The reverse entry is removed as well, so neither player keeps the other as a friend.
        if (friend != null) friend.friends.remove(myUuid);
        return "OK";
    }

    // =========================================================
    // JSON SYNC (datos completos de amigos)
    // =========================================================
    /**
     * Construye el JSON de sync para un jugador específico.
     */
    public static String buildSyncJson(PlayerData me, MinecraftServer server) {
        // Online status is found by UUID, and an online friend is shown under their current name,
        // so a friend who changed their name is not reported offline.
        Map<UUID, String> online = new HashMap<>();
        for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
            online.put(sp.getUUID(), sp.getGameProfile().getName());
        }

        JsonObject root = new JsonObject();

        // Amigos
        JsonArray friendsArr = new JsonArray();
        for (FriendEntry fe : me.friends.values()) {
            JsonObject fo = new JsonObject();
            fo.addProperty("uuid", fe.uuid.toString());
            fo.addProperty("name", online.getOrDefault(fe.uuid, fe.name));
            fo.addProperty("online", online.containsKey(fe.uuid));
            // Reports only what this player shares; whether the friend shares back is not part of
            // this JSON.
            fo.addProperty("iShareWithThem", fe.shareLocation);
            friendsArr.add(fo);
        }
        root.add("friends", friendsArr);

        // Solicitudes enviadas (pendientes)
        JsonArray sentArr = new JsonArray();
        for (Map.Entry<UUID, String> e : me.sentRequests.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", e.getKey().toString());
            // Request names are sent exactly as stored, without the online-name replacement used
            // for friends.
            o.addProperty("name", e.getValue());
            sentArr.add(o);
        }
        root.add("sentRequests", sentArr);

        // Solicitudes recibidas (pendientes)
        JsonArray pendingArr = new JsonArray();
        for (Map.Entry<UUID, String> e : me.pendingRequests.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", e.getKey().toString());
            o.addProperty("name", e.getValue());
            pendingArr.add(o);
        }
        root.add("pendingRequests", pendingArr);

        return GSON.toJson(root);
    }

    /**
     * Construye el JSON de posiciones para un jugador.
     * Solo incluye amigos online que compartan ubicación con él.
     */
    public static String buildPositionsJson(UUID receiverUuid, PlayerData receiverData,
                                            MinecraftServer server) {
        JsonArray arr = new JsonArray();
        for (FriendEntry fe : receiverData.friends.values()) {
            // A friend whose record is missing is skipped, because whether they share cannot be
            // checked.
            PlayerData friendData = get(fe.uuid);
            if (friendData == null) continue;

            // ¿La amiga me comparte su ubicación a mí?
            FriendEntry theirEntryForMe = friendData.friends.get(receiverUuid);
            // The check reads the friend's own entry for the receiver: if A shares with B but B
            // does not share with A, B receives A's position and A does not receive B's.
            if (theirEntryForMe == null || !theirEntryForMe.shareLocation) continue;

            // ¿Está online?
            ServerPlayer sp = server.getPlayerList().getPlayer(fe.uuid);
            if (sp == null) continue;

            JsonObject pos = new JsonObject();
            pos.addProperty("uuid", fe.uuid.toString());
            // Uses the receiver's stored name for the friend, not the friend's current online name
            // as buildSyncJson does.
            pos.addProperty("name", fe.name);
            // Math.round on a double returns a long that rounds half up, e.g. 10.5 becomes 11 and
            // -10.5 becomes -10.
            pos.addProperty("x", Math.round(sp.getX()));
            pos.addProperty("y", Math.round(sp.getY()));
            pos.addProperty("z", Math.round(sp.getZ()));
            // The dimension id as a namespaced string such as "minecraft:overworld".
            pos.addProperty("dim", sp.level().dimension().location().toString());
            arr.add(pos);
        }
        return GSON.toJson(arr);
    }

    // =========================================================
    // PERSISTENCIA
    // =========================================================
    public static void load(MinecraftServer server) {
        // The map is cleared first, so a missing file leaves no friend data.
        players.clear();
        Path file = server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
        if (!file.toFile().exists()) return;
        try (Reader reader = new FileReader(file.toFile())) {
            JsonArray arr = GSON.fromJson(reader, JsonArray.class);
            // Gson returns null for an empty file, which is treated the same as having no data.
            if (arr == null) return;
            for (JsonElement elem : arr) {
                JsonObject obj = elem.getAsJsonObject();
                // A missing "uuid" or "name", or a badly formed UUID, throws and is handled by the
                // catch below.
                UUID uuid = UUID.fromString(obj.get("uuid").getAsString());
                String name = obj.get("name").getAsString();
                PlayerData pd = new PlayerData(uuid, name);

                if (obj.has("friends")) {
                    for (JsonElement fe : obj.getAsJsonArray("friends")) {
                        JsonObject fo = fe.getAsJsonObject();
                        UUID fuuid = UUID.fromString(fo.get("uuid").getAsString());
                        FriendEntry entry = new FriendEntry(fuuid, fo.get("name").getAsString());
                        // Entries without a shareLocation key load as sharing, the same as the
                        // field's default.
                        entry.shareLocation = !fo.has("shareLocation") || fo.get("shareLocation").getAsBoolean();
                        pd.friends.put(fuuid, entry);
                    }
                }
                if (obj.has("sentRequests")) {
                    for (JsonElement re : obj.getAsJsonArray("sentRequests")) {
                        JsonObject ro = re.getAsJsonObject();
                        pd.sentRequests.put(UUID.fromString(ro.get("uuid").getAsString()), ro.get("name").getAsString());
                    }
                }
                if (obj.has("pendingRequests")) {
                    for (JsonElement re : obj.getAsJsonArray("pendingRequests")) {
                        JsonObject ro = re.getAsJsonObject();
                        pd.pendingRequests.put(UUID.fromString(ro.get("uuid").getAsString()), ro.get("name").getAsString());
                    }
                }
                // Records are added one at a time, so if a later element fails, the records
                // already added stay in the map.
                players.put(uuid, pd);
            }
            WelraRexMod.LOGGER.info("[WelraRex] Amigos cargados: {} jugadores", players.size());
        } catch (Exception e) {
            // The unreadable file is moved aside, so the next save cannot overwrite what it holds.
            Path kept = file.resolveSibling(FILE_NAME + ".bak");
            // After the rename, the next save writes a new file holding only what is in memory.
            file.toFile().renameTo(kept.toFile());
            WelraRexMod.LOGGER.error("[WelraRex] Error cargando amigos, archivo apartado en {}: {}", kept, e.getMessage());
        }
    }

    public static void save(MinecraftServer server) {
        // Builds the full array from memory and writes it with a FileWriter, which replaces the
        // file's contents; records appear in HashMap order.
        Path file = server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
        JsonArray arr = new JsonArray();
        for (PlayerData pd : players.values()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("uuid", pd.uuid.toString());
            obj.addProperty("name", pd.name);
            JsonArray fa = new JsonArray();
            for (FriendEntry fe : pd.friends.values()) {
                JsonObject fo = new JsonObject();
                fo.addProperty("uuid", fe.uuid.toString());
                fo.addProperty("name", fe.name);
                // shareLocation is always written, so the default applied in load is used only for
                // files that lack the key.
                fo.addProperty("shareLocation", fe.shareLocation);
                fa.add(fo);
            }
            obj.add("friends", fa);
            JsonArray sa = new JsonArray();
            for (Map.Entry<UUID, String> e : pd.sentRequests.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("uuid", e.getKey().toString());
                o.addProperty("name", e.getValue());
                sa.add(o);
            }
            obj.add("sentRequests", sa);
            JsonArray pa = new JsonArray();
            for (Map.Entry<UUID, String> e : pd.pendingRequests.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("uuid", e.getKey().toString());
                o.addProperty("name", e.getValue());
                pa.add(o);
            }
            obj.add("pendingRequests", pa);
            arr.add(obj);
        }
        try (Writer writer = new FileWriter(file.toFile())) {
            GSON.toJson(arr, writer);
        } catch (Exception e) {
            // Write errors are only logged; the in-memory state stays unchanged and is written
            // again on the next save.
            WelraRexMod.LOGGER.error("[WelraRex] Error guardando amigos: {}", e.getMessage());
        }
    }
}
