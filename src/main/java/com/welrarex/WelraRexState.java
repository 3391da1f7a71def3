/*
 * Holds two pieces of server state in memory and persists them as JSON in the world folder: a lock
 * flag per ore type and the set of player UUIDs that rejoin in vanish. Commands and event handlers
 * read and write the static collections directly. load must run at server start, before they are
 * consulted, and save writes both files, each in its own try so one failed write does not stop the
 * other.
 */
package com.welrarex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

public class WelraRexState {

    private static final Logger LOGGER = WelraRexMod.LOGGER;
    /**
     * Pretty printing writes one entry per line in the saved files.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String ORE_CONFIG_FILE    = "welrarex_state.json";
    private static final String VANISH_CONFIG_FILE = "welrarex_vanish.json";

    // Estado en memoria de minerales
    private static final Map<OreType, Boolean> lockedOres = new EnumMap<>(OreType.class);
    // Jugadores que entran al servidor en modo vanish (vanish persistente)
    private static final Set<UUID> persistentVanish = new HashSet<>();

    static {
        // Every ore starts unlocked, so the map holds a key for each type before any load.
        for (OreType type : OreType.values()) {
            lockedOres.put(type, false);
        }
    }

    public static boolean isLocked(OreType oreType) {
        return lockedOres.getOrDefault(oreType, false);
    }

    public static void setLocked(OreType oreType, boolean locked) {
        lockedOres.put(oreType, locked);
    }

    public static Map<OreType, Boolean> getAllStates() {
        // Returns a copy, so callers cannot change the locks through it, and it does not follow
        // later changes.
        return new EnumMap<>(lockedOres);
    }

    // ── Métodos de vanish ─────────────────────────────────────────────────────

    /** Devuelve true si este jugador debe conectarse directamente en modo vanish. */
    public static boolean shouldJoinInVanish(UUID uuid) {
        return persistentVanish.contains(uuid);
    }

    public static void addPersistentVanish(UUID uuid) {
        // The set ignores a UUID already present, so repeated adds change nothing.
        persistentVanish.add(uuid);
    }

    public static void removePersistentVanish(UUID uuid) {
        persistentVanish.remove(uuid);
    }

    // ── Guardado ──────────────────────────────────────────────────────────────

    public static void save(MinecraftServer server) {
        // Both files sit in the world root, so each world keeps its own locks and vanish list.
        Path worldPath = server.getWorldPath(LevelResource.ROOT);

        // Guardar estado de minerales
        try {
            File oreFile = worldPath.resolve(ORE_CONFIG_FILE).toFile();
            Map<String, Boolean> oreData = new HashMap<>();
            for (Map.Entry<OreType, Boolean> entry : lockedOres.entrySet()) {
                // Keys are written as ore ids rather than enum names, which load maps back through
                // OreType.fromId.
                oreData.put(entry.getKey().getId(), entry.getValue());
            }
            // FileWriter replaces any previous content, so the file holds only the map built
            // above.
            try (FileWriter writer = new FileWriter(oreFile)) {
                GSON.toJson(oreData, writer);
            }
        } catch (IOException e) {
            LOGGER.error("[WelraRex] Error al guardar estado de minerales: {}", e.getMessage());
        }

        // Guardar lista de vanish persistente
        try {
            File vanishFile = worldPath.resolve(VANISH_CONFIG_FILE).toFile();
            List<String> vanishData = new ArrayList<>();
            for (UUID uuid : persistentVanish) {
                // UUIDs are stored as their standard hyphenated strings, which UUID.fromString
                // reads back on load.
                vanishData.add(uuid.toString());
            }
            try (FileWriter writer = new FileWriter(vanishFile)) {
                GSON.toJson(vanishData, writer);
            }
        } catch (IOException e) {
            LOGGER.error("[WelraRex] Error al guardar estado de vanish: {}", e.getMessage());
        }
    }

    public static void load(MinecraftServer server) {
        Path worldPath = server.getWorldPath(LevelResource.ROOT);
        // Both start empty, so a world without these files does not keep the last world's state.
        for (OreType type : OreType.values()) lockedOres.put(type, false);
        persistentVanish.clear();

        // Cargar estado de minerales
        File oreFile = worldPath.resolve(ORE_CONFIG_FILE).toFile();
        // With no file, every ore stays unlocked.
        if (oreFile.exists()) {
            try {
                Type type = new TypeToken<Map<String, Boolean>>() {}.getType();
                try (FileReader reader = new FileReader(oreFile)) {
                    // An empty file makes Gson return null, which the next check turns into no
                    // change.
                    Map<String, Boolean> saveData = GSON.fromJson(reader, type);
                    if (saveData != null) {
                        for (Map.Entry<String, Boolean> entry : saveData.entrySet()) {
                            // Unknown ids are skipped. Ores missing from the file stay
                            // unlocked.
                            OreType.fromId(entry.getKey()).ifPresent(
                                    oreType -> lockedOres.put(oreType, entry.getValue())
                            );
                        }
                    }
                }
                LOGGER.info("[WelraRex] Estado de minerales cargado.");
            } catch (IOException | JsonParseException e) {
                // A read or parse error is logged and not rethrown, so server start goes on.
                LOGGER.error("[WelraRex] Error al cargar estado de minerales: {}", e.getMessage());
            }
        }

        // Cargar lista de vanish persistente
        File vanishFile = worldPath.resolve(VANISH_CONFIG_FILE).toFile();
        if (vanishFile.exists()) {
            try {
                Type type = new TypeToken<List<String>>() {}.getType();
                try (FileReader reader = new FileReader(vanishFile)) {
                    List<String> vanishData = GSON.fromJson(reader, type);
                    // A null result, from an empty file, leaves the set empty.
                    if (vanishData != null) {
                        for (String uuidStr : vanishData) {
                            try {
                                // Each entry is parsed on its own, so one malformed string drops
                                // only that player.
                                persistentVanish.add(UUID.fromString(uuidStr));
                            } catch (IllegalArgumentException ignored) {
                                // UUID malformado, se ignora de forma segura
                            }
                        }
                    }
                }
                // The logged count is the set size, so a UUID repeated in the file counts once.
                LOGGER.info("[WelraRex] Estado de vanish persistente cargado. {} jugadores en vanish.",
                        persistentVanish.size());
            } catch (IOException | JsonParseException e) {
                LOGGER.error("[WelraRex] Error al cargar estado de vanish: {}", e.getMessage());
            }
        }
    }
}
