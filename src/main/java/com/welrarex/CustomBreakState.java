/*
 * Keeps a server-wide, in-memory record of locked block IDs and locked block tag IDs, and answers
 * whether a given block state matches either one. The lock and unlock methods edit two
 * insertion-ordered sets that every static method shares, and isBlocked reads both. load replaces
 * both sets from a pretty-printed JSON file at the world root, and save writes them back. Changes
 * therefore survive a restart only if save runs after them, and load must run before they are
 * queried.
 */
package com.welrarex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.LevelResource;

public class CustomBreakState {

    private static final String FILE_NAME = "welrarex_custombreak.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Entries are strings of the form namespace:path. LinkedHashSet keeps insertion order, which
     * is the order save writes them in and load reads them back in.
     */
    private static final Set<String> lockedBlockIds = new LinkedHashSet<>();
    private static final Set<String> lockedTagIds   = new LinkedHashSet<>();

    /**
     * Each method returns the Set result, which is true only when the call changed the set.
     * Locking an ID that is already present, or unlocking one that is absent, returns false.
     */
    public static boolean lockBlock(String blockId)   { return lockedBlockIds.add(blockId); }
    public static boolean unlockBlock(String blockId) { return lockedBlockIds.remove(blockId); }
    public static boolean lockTag(String tagId)       { return lockedTagIds.add(tagId); }
    public static boolean unlockTag(String tagId)     { return lockedTagIds.remove(tagId); }

    public static boolean isBlockIdLocked(String blockId) { return lockedBlockIds.contains(blockId); }
    public static boolean isTagIdLocked(String tagId)     { return lockedTagIds.contains(tagId); }

    public static boolean isBlocked(BlockState state) {
        // Comprobar por block ID exacto
        ResourceLocation blockKey = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // The registry key's string form, for example minecraft:stone, must match a stored block
        // ID exactly.
        if (blockKey != null && lockedBlockIds.contains(blockKey.toString())) return true;

        // Comprobar por tag: cualquier bloque incluido en un tag bloqueado
        // queda capturado sin cambiar código.
        for (String tagId : lockedTagIds) {
            // The limit of 2 splits only at the first colon, so "minecraft:logs" gives namespace
            // minecraft and path logs. An entry with no colon yields one part and is skipped
            // without notice.
            String[] parts = tagId.split(":", 2);
            if (parts.length == 2) {
                // A TagKey is built again for each locked tag on every call, so the cost of this
                // check grows with the number of locked tags.
                TagKey<Block> tag = TagKey.create(
                        Registries.BLOCK,
                        ResourceLocation.fromNamespaceAndPath(parts[0], parts[1])
                );
                if (state.is(tag)) return true;
            }
        }
        return false;
    }

    /**
     * These are read-only views of the live sets. Callers can't modify them, but the views reflect
     * later lock and unlock calls.
     */
    public static Set<String> getLockedBlockIds() { return Collections.unmodifiableSet(lockedBlockIds); }
    public static Set<String> getLockedTagIds()   { return Collections.unmodifiableSet(lockedTagIds); }

    public static void load(MinecraftServer server) {
        // Clearing first means a missing or empty file leaves both sets empty instead of keeping
        // entries from an earlier load.
        lockedBlockIds.clear();
        lockedTagIds.clear();

        Path file = server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
        if (!file.toFile().exists()) return;

        try (Reader reader = new FileReader(file.toFile())) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root == null) return;

            // Each key is optional. A nested object or array element throws, and the catch below
            // logs it, keeping whatever was added before that element.
            if (root.has("blocks"))
                root.getAsJsonArray("blocks").forEach(e -> lockedBlockIds.add(e.getAsString()));
            if (root.has("tags"))
                root.getAsJsonArray("tags").forEach(e -> lockedTagIds.add(e.getAsString()));

            WelraRexMod.LOGGER.info("[WelraRex] CustomBreak cargado: {} bloques, {} tags.",
                    lockedBlockIds.size(), lockedTagIds.size());
        } catch (Exception e) {
            WelraRexMod.LOGGER.error("[WelraRex] Error cargando custombreak: {}", e.getMessage());
        }
    }

    public static void save(MinecraftServer server) {
        Path file = server.getWorldPath(LevelResource.ROOT).resolve(FILE_NAME);
        JsonObject root = new JsonObject();
        JsonArray blocks = new JsonArray();
        lockedBlockIds.forEach(blocks::add);
        JsonArray tags = new JsonArray();
        lockedTagIds.forEach(tags::add);
        root.add("blocks", blocks);
        root.add("tags", tags);

        // FileWriter truncates the existing file, so after a successful write the file holds
        // exactly the current sets. Both keys are written even when their sets are empty.
        try (Writer writer = new FileWriter(file.toFile())) {
            GSON.toJson(root, writer);
        } catch (Exception e) {
            WelraRexMod.LOGGER.error("[WelraRex] Error guardando custombreak: {}", e.getMessage());
        }
    }
}
