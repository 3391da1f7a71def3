/*
 * Holds lock flags for each InteractableBlockType and a set of blocked dimension id strings in
 * static fields shared by all callers, and mirrors them to welrarex_blockuse.json in the world
 * folder. Mutators only change memory, so callers must invoke save afterwards to persist. load
 * replaces the in-memory state with what the current world's file holds. The JSON contains a
 * "lockedBlocks" object keyed by type id and a "blockedDimensions" array, and IOException and
 * parse failures are caught and logged.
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
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

/**
 * Controla el estado persistente de bloqueo de bloques interactuables y dimensiones.
 * Guarda el estado en welrarex_blockuse.json.
 */
public class BlockUsageState {

    private static final Logger LOGGER = WelraRexMod.LOGGER;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved against the world root in both save and load, so each world keeps its own file.
     */
    private static final String CONFIG_FILE = "welrarex_blockuse.json";

    // Bloques bloqueados — por defecto todos desbloqueados
    private static final Map<InteractableBlockType, Boolean> lockedBlocks = new EnumMap<>(InteractableBlockType.class);

    // Dimensiones bloqueadas por ResourceLocation string (ej: "minecraft:the_end")
    private static final Set<String> blockedDimensions = new LinkedHashSet<>();

    static {
        // Filling every type with false gives the EnumMap one entry per enum value, so save writes
        // all type ids even before anything is locked.
        for (InteractableBlockType type : InteractableBlockType.values()) {
            lockedBlocks.put(type, false);
        }
    }

    // ========================================================================
    // BLOQUES INTERACTUABLES
    // ========================================================================

    public static boolean isBlockLocked(InteractableBlockType type) {
        // getOrDefault covers a missing key, although the static block and load both fill in every
        // type.
        return lockedBlocks.getOrDefault(type, false);
    }

    /**
     * Changes memory only. Nothing persists until save is called, as the command handlers do after
     * each change.
     */
    public static void setBlockLocked(InteractableBlockType type, boolean locked) {
        lockedBlocks.put(type, locked);
    }

    public static Map<InteractableBlockType, Boolean> getAllBlockStates() {
        // Returns a copy, so the caller's edits do not reach the shared map.
        return new EnumMap<>(lockedBlocks);
    }

    // ========================================================================
    // DIMENSIONES
    // ========================================================================

    public static boolean isDimensionBlocked(String dimensionId) {
        return blockedDimensions.contains(dimensionId);
    }

    /**
     * Adding an id that is already present leaves the set unchanged, as does removing an absent
     * one in unblockDimension.
     */
    public static void blockDimension(String dimensionId) {
        blockedDimensions.add(dimensionId);
    }

    public static void unblockDimension(String dimensionId) {
        blockedDimensions.remove(dimensionId);
    }

    public static Set<String> getBlockedDimensions() {
        // A read-only view backed by the live set, so it reflects later block and unblock calls
        // instead of being a snapshot.
        return Collections.unmodifiableSet(blockedDimensions);
    }

    // ========================================================================
    // PERSISTENCIA
    // ========================================================================

    public static void save(MinecraftServer server) {
        // Builds a fresh ordered map on each call and overwrites the whole file. Types are written
        // in enum order and dimensions in insertion order.
        try {
            Path worldPath = server.getWorldPath(LevelResource.ROOT);
            File file = worldPath.resolve(CONFIG_FILE).toFile();

            Map<String, Object> data = new LinkedHashMap<>();

            Map<String, Boolean> blocks = new LinkedHashMap<>();
            for (Map.Entry<InteractableBlockType, Boolean> entry : lockedBlocks.entrySet()) {
                // Types are stored by getId so that load can map them back through fromId.
                blocks.put(entry.getKey().getId(), entry.getValue());
            }
            data.put("lockedBlocks", blocks);
            data.put("blockedDimensions", new ArrayList<>(blockedDimensions));

            try (FileWriter writer = new FileWriter(file)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException e) {
            // Only the message is logged, and memory keeps the new state, so the file stays behind
            // until the next successful save.
            LOGGER.error("[WelraRex] Error al guardar estado de blockuse: {}", e.getMessage());
        }
    }

    /**
     * Reads the world's file with Gson into a generic map and overlays its valid entries onto the
     * freshly reset fields.
     */
    @SuppressWarnings("unchecked")
    public static void load(MinecraftServer server) {
        // Both start empty, so a world without the file does not keep the last world's locks.
        for (InteractableBlockType type : InteractableBlockType.values()) lockedBlocks.put(type, false);
        blockedDimensions.clear();
        try {
            Path worldPath = server.getWorldPath(LevelResource.ROOT);
            File file = worldPath.resolve(CONFIG_FILE).toFile();

            // No file means the unlocked defaults and empty dimension set.
            if (!file.exists()) return;

            // With an Object target, Gson produces nested maps, lists, Booleans and Doubles, which
            // the instanceof checks below sort out.
            Type type = new TypeToken<Map<String, Object>>() {}.getType();
            try (FileReader reader = new FileReader(file)) {
                Map<String, Object> data = GSON.fromJson(reader, type);
                // Gson returns null for an empty file. In that case nothing is locked.
                if (data == null) return;

                // Leer bloques bloqueados
                Object blocksObj = data.get("lockedBlocks");
                // Only ids known to fromId are applied. Types absent from the file stay
                // unlocked.
                if (blocksObj instanceof Map<?, ?> blocksMap) {
                    for (Map.Entry<?, ?> entry : blocksMap.entrySet()) {
                        String key = (String) entry.getKey();
                        // A JSON boolean is used as it is. Anything else goes through its string
                        // form, so the string "TRUE" locks, while the number 1 becomes "1.0" and
                        // unlocks.
                        Boolean value = entry.getValue() instanceof Boolean b ? b : Boolean.parseBoolean(String.valueOf(entry.getValue()));
                        InteractableBlockType.fromId(key).ifPresent(t -> lockedBlocks.put(t, value));
                    }
                }

                // Leer dimensiones bloqueadas
                Object dimsObj = data.get("blockedDimensions");
                if (dimsObj instanceof List<?> dimsList) {
                    // A file without "blockedDimensions" leaves the set empty, and non-string
                    // entries are dropped.
                    for (Object dim : dimsList) {
                        if (dim instanceof String s) {
                            blockedDimensions.add(s);
                        }
                    }
                }
            }
            // Reached only after the file was read; the early returns for a missing or empty file
            // skip this message.
            LOGGER.info("[WelraRex] Estado de blockuse cargado. {} dimensiones bloqueadas.", blockedDimensions.size());
        } catch (IOException | JsonParseException e) {
            // On a read or parse failure, entries applied before the error stay in place and the
            // rest remain at the reset defaults.
            LOGGER.error("[WelraRex] Error al cargar estado de blockuse: {}", e.getMessage());
        }
    }
}
