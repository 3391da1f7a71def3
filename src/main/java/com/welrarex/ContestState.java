/*
 * Keeps the server's contests, player groups and contest entries in static in-memory maps, and
 * mirrors them to a JSON file in the world folder. Contest and group keys are lowercased on create
 * and lookup. playerToGroup runs alongside groups so a player's group is found in one step, and
 * the group operations update both maps together. Registration methods check existence, then the
 * open flag, then the mode, and answer with status strings that callers branch on. load clears
 * everything before reading the file and save writes the whole state back, so a change only
 * persists if save runs after it.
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public class ContestState {

    /**
     * Both load and save resolve this name against the world root; a file that fails to parse is
     * renamed to this name plus ".bak".
     */
    private static final String FILE_NAME = "welrarex_contests.json";
    /**
     * Pretty printing only affects how the saved file is laid out; load reads it either way.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // -- Modos disponibles --
    public static final String MODE_INDIVIDUAL = "individual";
    /**
     * The modes are compared with equals, so setContestMode rejects any other string, while load
     * copies whatever string the file holds.
     */
    public static final String MODE_GRUPOS     = "grupos";
    /**
     * MODE_MIXTO is the only mode for which allowsIndividual and allowsGroups are both true.
     */
    public static final String MODE_MIXTO      = "mixto";

    // -----------------------------------------------------------------------
    // DATA CLASSES
    // -----------------------------------------------------------------------

    public static class ContestData {
        /**
         * createContest sets this to the lowercased key the contest is stored under; the broadcast
         * puts it in the /inscribirse hint.
         */
        public final String id;
        public String displayName;
        /**
         * Gates both registration paths; it starts false, so a new contest takes no entries until
         * setContestOpen(id, true).
         */
        public boolean open;
        public String mode;
        /** Jugadores registrados individualmente (usados en modes Individual y Mixto) */
        public final Set<String> registeredPlayers;
        /**
         * Grupos registrados (usados en mode Grupos y Mixto).
         * Clave: nombre del grupo.
         * Valor: lista de miembros al momento de registrarse.
         */
        public final Map<String, List<String>> registeredGroups;

        /**
         * A new contest starts closed, in individual mode, with no entries; the insertion-ordered
         * collections keep registration order for save and for listings.
         */
        public ContestData(String id, String displayName) {
            this.id               = id;
            this.displayName      = displayName;
            this.open             = false;
            this.mode             = MODE_INDIVIDUAL;
            this.registeredPlayers = new LinkedHashSet<>();
            this.registeredGroups  = new LinkedHashMap<>();
        }

        /**
         * True for "individual" and "mixto"; any other string, including one loaded from the file,
         * disables individual entry.
         */
        public boolean allowsIndividual() {
            return MODE_INDIVIDUAL.equals(mode) || MODE_MIXTO.equals(mode);
        }

        public boolean allowsGroups() {
            return MODE_GRUPOS.equals(mode) || MODE_MIXTO.equals(mode);
        }
    }

    /**
     * A group as formed on the server, independent of contests; a contest keeps its own copy of
     * the member list taken when the group registered.
     */
    public static class GroupData {
        public final String name;
        /**
         * Whoever matches this name controls kicks and dissolution, and leaving as leader
         * dissolves the whole group.
         */
        public String leader;
        public final Set<String> members;

        /**
         * The leader is added as the first member, so a fresh group has one member.
         */
        public GroupData(String name, String leader) {
            this.name    = name;
            this.leader  = leader;
            this.members = new LinkedHashSet<>();
            this.members.add(leader);
        }
    }

    // -----------------------------------------------------------------------
    // ESTADO EN MEMORIA
    // -----------------------------------------------------------------------
    private static final Map<String, ContestData> contests = new LinkedHashMap<>();
    /**
     * Keyed by the lowercased group name, which is also stored as GroupData.name.
     */
    private static final Map<String, GroupData>   groups   = new LinkedHashMap<>();
    /**
     * Maps a player name to the key of their group; createGroup and joinGroup refuse players
     * already present, so each player belongs to at most one group.
     */
    private static final Map<String, String>      playerToGroup = new HashMap<>();

    // -----------------------------------------------------------------------
    // GESTIÓN DE CONCURSOS
    // -----------------------------------------------------------------------

    public static boolean createContest(String id, String displayName) {
        // Ids are lowercased, so "Torneo" and "torneo" collide and the second call returns false;
        // displayName keeps its case.
        if (contests.containsKey(id.toLowerCase())) return false;
        contests.put(id.toLowerCase(), new ContestData(id.toLowerCase(), displayName));
        return true;
    }

    public static boolean deleteContest(String id) {
        // Removing the contest also discards all of its entries.
        return contests.remove(id.toLowerCase()) != null;
    }

    public static ContestData getContest(String id) {
        return contests.get(id.toLowerCase());
    }

    public static Collection<ContestData> getAllContests() {
        // Returns the live values view, so later creates or deletes show through it.
        return contests.values();
    }

    public static boolean setContestOpen(String id, boolean open) {
        ContestData c = getContest(id);
        if (c == null) return false;
        c.open = open;
        return true;
    }

    public static String setContestMode(String id, String mode) {
        ContestData c = getContest(id);
        if (c == null) return "CONTEST_NOT_FOUND";
        if (!MODE_INDIVIDUAL.equals(mode) && !MODE_GRUPOS.equals(mode) && !MODE_MIXTO.equals(mode)) {
            return "INVALID_MODE";
        }
        // Setting the mode the contest already has still runs the clears below, so re-selecting a
        // mode empties its entries.
        c.mode = mode;
        // Limpiar registros al cambiar el modo para evitar inconsistencias
        c.registeredPlayers.clear();
        c.registeredGroups.clear();
        return "OK";
    }

    /**
     * Limpia todos los registros (jugadores Y grupos) de un concurso,
     * manteniendo el concurso abierto/cerrado y su modo.
     */
    public static boolean clearContest(String id) {
        ContestData c = getContest(id);
        if (c == null) return false;
        c.registeredPlayers.clear();
        c.registeredGroups.clear();
        return true;
    }

    /**
     * Elimina a un jugador de la contienda (o a su grupo si está inscrito así).
     */
    public static boolean kickFromContest(String contestId, String playerName) {
        // Returns false only when the contest is unknown or the player appears nowhere in it.
        ContestData c = getContest(contestId);
        if (c == null) return false;
        // Intentar eliminar como inscrito individual
        if (c.registeredPlayers.remove(playerName)) return true;
        // Intentar eliminar su grupo inscrito
        Iterator<Map.Entry<String, List<String>>> it = c.registeredGroups.entrySet().iterator();
        // Searches the member lists copied at registration, so a player who has since left the
        // group still removes it; only the first matching group in registration order is dropped,
        // with all its members.
        while (it.hasNext()) {
            Map.Entry<String, List<String>> entry = it.next();
            if (entry.getValue().contains(playerName)) {
                // Removing through the iterator avoids a ConcurrentModificationException from
                // changing the map while looping over it.
                it.remove();
                return true;
            }
        }
        return false;
    }

    // -----------------------------------------------------------------------
    // INSCRIPCIÓN INDIVIDUAL
    // Retorna: CONTEST_NOT_FOUND | CLOSED | WRONG_MODE | ALREADY_REGISTERED | OK
    // -----------------------------------------------------------------------
    public static String registerPlayerIndividual(String contestId, String playerName) {
        ContestData c = getContest(contestId);
        if (c == null) return "CONTEST_NOT_FOUND";
        // Closed is checked before mode, so a closed contest in the wrong mode answers CLOSED.
        if (!c.open)   return "CLOSED";
        if (!c.allowsIndividual()) return "WRONG_MODE";
        // Checking first is what produces ALREADY_REGISTERED; a bare add would return false
        // without telling the caller.
        if (c.registeredPlayers.contains(playerName)) return "ALREADY_REGISTERED";
        c.registeredPlayers.add(playerName);
        return "OK";
    }

    /**
     * Quita al jugador de la lista de inscritos individuales de un concurso.
     * Retorna: CONTEST_NOT_FOUND | NOT_REGISTERED | OK
     */
    public static String unregisterPlayerIndividual(String contestId, String playerName) {
        // Withdrawal does not check the open flag, so players can leave a closed contest.
        ContestData c = getContest(contestId);
        if (c == null) return "CONTEST_NOT_FOUND";
        if (!c.registeredPlayers.remove(playerName)) return "NOT_REGISTERED";
        return "OK";
    }

    // -----------------------------------------------------------------------
    // INSCRIPCIÓN POR GRUPO
    // Retorna: CONTEST_NOT_FOUND | CLOSED | WRONG_MODE | NO_GROUP | OK_GROUP:{nombre}
    //          | ALREADY_REGISTERED_GROUP:{nombre}
    // -----------------------------------------------------------------------
    public static String registerPlayerGroup(String contestId, String playerName) {
        ContestData c = getContest(contestId);
        if (c == null) return "CONTEST_NOT_FOUND";
        if (!c.open)   return "CLOSED";
        if (!c.allowsGroups()) return "WRONG_MODE";

        // Any member, not only the leader, can register the whole group.
        String groupKey = playerToGroup.get(playerName);
        if (groupKey == null) return "NO_GROUP";

        GroupData group = groups.get(groupKey);
        if (group == null) return "NO_GROUP"; // safety

        // Entries are keyed by group name, so a second member trying to register the same group
        // gets ALREADY_REGISTERED_GROUP.
        if (c.registeredGroups.containsKey(groupKey)) {
            return "ALREADY_REGISTERED_GROUP:" + groupKey;
        }

        // The member list is copied: if A and B register and C joins later, the entry stays [A,
        // B].
        c.registeredGroups.put(groupKey, new ArrayList<>(group.members));
        return "OK_GROUP:" + groupKey;
    }

    /**
     * Elimina al grupo de un jugador (si lo tiene inscrito) de un concurso.
     * Retorna: CONTEST_NOT_FOUND | NOT_REGISTERED | OK_GROUP:{nombre}
     */
    public static String unregisterPlayerGroup(String contestId, String playerName) {
        ContestData c = getContest(contestId);
        if (c == null) return "CONTEST_NOT_FOUND";
        // Uses the player's current group, not the stored copy, so only players still in the group
        // can withdraw it.
        String groupKey = playerToGroup.get(playerName);
        if (groupKey == null || !c.registeredGroups.containsKey(groupKey)) return "NOT_REGISTERED";
        c.registeredGroups.remove(groupKey);
        return "OK_GROUP:" + groupKey;
    }

    // -----------------------------------------------------------------------
    // GESTIÓN DE GRUPOS
    // -----------------------------------------------------------------------

    public static String createGroup(String groupName, String leaderName) {
        // The group is stored, and later shown, under the lowercased name.
        String key = groupName.toLowerCase();
        if (groups.containsKey(key)) return "EXISTS";
        // A leader already in another group is refused, and the answer names that group's key.
        if (playerToGroup.containsKey(leaderName)) return "ALREADY_IN_GROUP:" + playerToGroup.get(leaderName);
        GroupData g = new GroupData(key, leaderName);
        groups.put(key, g);
        playerToGroup.put(leaderName, key);
        return "OK";
    }

    public static String joinGroup(String groupName, String playerName) {
        // Checked before the group lookup, so a player already in a group gets ALREADY_IN_GROUP
        // even for a name that does not exist.
        if (playerToGroup.containsKey(playerName)) return "ALREADY_IN_GROUP:" + playerToGroup.get(playerName);
        GroupData g = groups.get(groupName.toLowerCase());
        if (g == null) return "NOT_FOUND";
        g.members.add(playerName);
        // Stores the lowercased key so the mapping matches the key in groups.
        playerToGroup.put(playerName, groupName.toLowerCase());
        return "OK";
    }

    public static String leaveGroup(String playerName) {
        String groupKey = playerToGroup.get(playerName);
        if (groupKey == null) return "NOT_IN_GROUP";
        GroupData g = groups.get(groupKey);
        // A mapping that points at a missing group is removed here.
        if (g == null) { playerToGroup.remove(playerName); return "NOT_IN_GROUP"; }
        // A leader leaving dissolves the group, answering DISSOLVED instead of OK.
        if (g.leader.equals(playerName)) {
            // Every member is unmapped before the group is removed, so no one keeps a reference to
            // the deleted key.
            for (String m : g.members) playerToGroup.remove(m);
            groups.remove(groupKey);
            return "DISSOLVED:" + g.name;
        }
        g.members.remove(playerName);
        playerToGroup.remove(playerName);
        return "OK:" + g.name;
    }

    /**
     * Only groups and playerToGroup change; contest entries made by this group remain in their
     * registeredGroups.
     */
    public static String dissolveGroup(String leaderName) {
        String groupKey = playerToGroup.get(leaderName);
        if (groupKey == null) return "NOT_IN_GROUP";
        GroupData g = groups.get(groupKey);
        if (g == null) return "NOT_IN_GROUP";
        if (!g.leader.equals(leaderName)) return "NOT_LEADER";
        for (String m : g.members) playerToGroup.remove(m);
        groups.remove(groupKey);
        return "OK:" + g.name;
    }

    /**
     * El lider expulsa a un miembro de su grupo.
     * Retorna: NOT_IN_GROUP | NOT_LEADER | CANT_KICK_SELF | NOT_IN_YOUR_GROUP | OK:{nombre}
     */
    public static String kickFromGroup(String leaderName, String targetName) {
        String groupKey = playerToGroup.get(leaderName);
        if (groupKey == null) return "NOT_IN_GROUP";
        GroupData g = groups.get(groupKey);
        if (g == null) return "NOT_IN_GROUP";
        if (!g.leader.equals(leaderName)) return "NOT_LEADER";
        // The leader check comes first, so CANT_KICK_SELF is only returned to the leader.
        if (leaderName.equals(targetName)) return "CANT_KICK_SELF";
        if (!g.members.contains(targetName)) return "NOT_IN_YOUR_GROUP";
        g.members.remove(targetName);
        playerToGroup.remove(targetName);
        return "OK:" + targetName;
    }

    public static GroupData getPlayerGroup(String playerName) {
        String key = playerToGroup.get(playerName);
        // Returns null when the player is in no group.
        return key == null ? null : groups.get(key);
    }

    public static GroupData getGroup(String groupName) {
        return groups.get(groupName.toLowerCase());
    }

    public static Collection<GroupData> getAllGroups() {
        return groups.values();
    }

    // -----------------------------------------------------------------------
    // BROADCAST
    // -----------------------------------------------------------------------
    public static void broadcastOpenContests(MinecraftServer server) {
        // Collects the open contests first, so with none open nothing is sent.
        List<ContestData> open = contests.values().stream()
                .filter(c -> c.open)
                .collect(Collectors.toList());
        if (open.isEmpty()) return;

        for (ContestData c : open) {
            // Individual mode, and any string other than the two listed, gets no note.
            String modeNote = switch (c.mode) {
                case MODE_GRUPOS -> " \u00a77(inscripci\u00f3n por grupos)\u00a7e";
                case MODE_MIXTO  -> " \u00a77(individual o por grupos)\u00a7e";
                default          -> "";
            };
            // The message uses section-sign formatting codes; each open contest sends one line to
            // every online player.
            String msg = "\u00a76\u00a7l[Concurso]\u00a7r \u00a7e\u00a1El concurso \u00a7f"
                    + c.displayName + "\u00a7e" + modeNote
                    + " tiene inscripciones abiertas! Usa \u00a7a/inscribirse " + c.id
                    + "\u00a7e para participar.\u00a7r";

            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                player.sendSystemMessage(Component.literal(msg));
            }
        }
    }

    // -----------------------------------------------------------------------
    // PERSISTENCIA
    // -----------------------------------------------------------------------

    public static void load(MinecraftServer server) {
        // Clearing first means a missing or empty file leaves all three maps empty.
        contests.clear();
        groups.clear();
        playerToGroup.clear();

        Path file = server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
        if (!file.toFile().exists()) return;

        try (Reader reader = new FileReader(file.toFile())) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            // An empty file parses to null and is treated as no data.
            if (root == null) return;

            if (root.has("contests")) {
                for (JsonElement elem : root.getAsJsonArray("contests")) {
                    JsonObject obj = elem.getAsJsonObject();
                    // The id is used exactly as stored; ids written by save come from
                    // createContest and are already lowercase.
                    String id   = obj.get("id").getAsString();
                    String name = obj.get("displayName").getAsString();
                    ContestData c = new ContestData(id, name);
                    // An entry without "open" loads as closed.
                    c.open = obj.has("open") && obj.get("open").getAsBoolean();

                    // Compatibilidad: migrar desde groupMode si no existe mode
                    if (obj.has("mode")) {
                        c.mode = obj.get("mode").getAsString();
                    } else if (obj.has("groupMode")) {
                        // Files that only have the boolean groupMode map true to grupos and false
                        // to individual; save always writes "mode", so this branch only covers
                        // files without it.
                        c.mode = obj.get("groupMode").getAsBoolean() ? MODE_GRUPOS : MODE_INDIVIDUAL;
                    }

                    if (obj.has("registeredPlayers")) {
                        obj.getAsJsonArray("registeredPlayers")
                                .forEach(e -> c.registeredPlayers.add(e.getAsString()));
                    }
                    if (obj.has("registeredGroups")) {
                        obj.getAsJsonObject("registeredGroups").entrySet().forEach(entry -> {
                            List<String> members = new ArrayList<>();
                            entry.getValue().getAsJsonArray()
                                    .forEach(e -> members.add(e.getAsString()));
                            c.registeredGroups.put(entry.getKey(), members);
                        });
                    }
                    // Keyed by the stored id, so getContest finds it only if that id is lowercase.
                    contests.put(id, c);
                }
            }

            if (root.has("groups")) {
                for (JsonElement elem : root.getAsJsonArray("groups")) {
                    JsonObject obj = elem.getAsJsonObject();
                    String name   = obj.get("name").getAsString();
                    String leader = obj.get("leader").getAsString();
                    GroupData g = new GroupData(name, leader);
                    // Drops the leader the constructor added, so the member list and its order
                    // come from the file alone.
                    g.members.clear();
                    if (obj.has("members")) {
                        obj.getAsJsonArray("members").forEach(m -> {
                            String member = m.getAsString();
                            g.members.add(member);
                            // playerToGroup is rebuilt from each member list; a leader missing
                            // from "members" is not mapped to the group.
                            playerToGroup.put(member, name);
                        });
                    }
                    groups.put(name, g);
                }
            }

            WelraRexMod.LOGGER.info("[WelraRex] Concursos: {}, grupos: {}", contests.size(), groups.size());
        } catch (Exception e) {
            // The unreadable file is moved aside, so the next save cannot overwrite what it holds.
            Path kept = file.resolveSibling(FILE_NAME + ".bak");
            file.toFile().renameTo(kept.toFile());
            WelraRexMod.LOGGER.error("[WelraRex] Error cargando concursos, archivo apartado en {}: {}", kept, e.getMessage());
        }
    }

    /**
     * Builds the whole tree from memory and replaces the file, so anything changed since the last
     * save is lost if save is not called.
     */
    public static void save(MinecraftServer server) {
        Path file = server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
        JsonObject root = new JsonObject();

        JsonArray contestsArr = new JsonArray();
        for (ContestData c : contests.values()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("id", c.id);
            obj.addProperty("displayName", c.displayName);
            obj.addProperty("open", c.open);
            obj.addProperty("mode", c.mode);

            JsonArray players = new JsonArray();
            c.registeredPlayers.forEach(players::add);
            obj.add("registeredPlayers", players);

            JsonObject rGroups = new JsonObject();
            c.registeredGroups.forEach((gName, memberNames) -> {
                JsonArray arr = new JsonArray();
                memberNames.forEach(arr::add);
                rGroups.add(gName, arr);
            });
            obj.add("registeredGroups", rGroups);
            contestsArr.add(obj);
        }
        root.add("contests", contestsArr);

        JsonArray groupsArr = new JsonArray();
        for (GroupData g : groups.values()) {
            JsonObject obj = new JsonObject();
            obj.addProperty("name", g.name);
            obj.addProperty("leader", g.leader);
            JsonArray members = new JsonArray();
            g.members.forEach(members::add);
            obj.add("members", members);
            groupsArr.add(obj);
        }
        root.add("groups", groupsArr);

        // FileWriter truncates the existing file; a write failure is only logged and the in-memory
        // state stays as it was.
        try (Writer writer = new FileWriter(file.toFile())) {
            GSON.toJson(root, writer);
        } catch (Exception e) {
            WelraRexMod.LOGGER.error("[WelraRex] Error guardando concursos: {}", e.getMessage());
        }
    }
}
