/*
 * Classifies a block state into one of six ore kinds, each defined by block tags in the
 * "minecraft" and "c" namespaces plus optional exact block registry ids, and carrying a lookup key
 * and a display label. fromBlockState tries the constants in declaration order and returns the
 * first whose matches succeeds, while fromId finds a constant by its key.
 */
package com.welrarex;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public enum OreType {
    DIAMOND("diamond", "Diamante",
            new TagKey[]{tag("minecraft", "diamond_ores"), tag("c", "ores/diamond")},
            new ResourceLocation[0]),

    REDSTONE("redstone", "Redstone",
            new TagKey[]{tag("minecraft", "redstone_ores"), tag("c", "ores/redstone")},
            new ResourceLocation[0]),

    IRON("iron", "Hierro",
            new TagKey[]{tag("minecraft", "iron_ores"), tag("c", "ores/iron")},
            new ResourceLocation[0]),

    EMERALD("emerald", "Esmeralda",
            new TagKey[]{tag("minecraft", "emerald_ores"), tag("c", "ores/emerald")},
            new ResourceLocation[0]),

    GOLD("gold", "Oro",
            new TagKey[]{tag("minecraft", "gold_ores"), tag("c", "ores/gold")},
            new ResourceLocation[0]),

    /**
     * NETHERITE has no "minecraft" namespace tag, so ancient debris is also matched directly by
     * its registry id.
     */
    NETHERITE("netherite", "Netherita (Escombros Ancestrales)",
            new TagKey[]{tag("c", "ores/netherite"), tag("c", "ores/ancient_debris")},
            new ResourceLocation[]{ResourceLocation.fromNamespaceAndPath("minecraft", "ancient_debris")});

    private final String id;
    private final String displayName;
    private final TagKey<Block>[] tags;
    private final ResourceLocation[] directIds;

    /**
     * The arrays are kept as passed, not copied, and are never modified afterwards.
     */
    OreType(String id, String displayName, TagKey<Block>[] tags, ResourceLocation[] directIds) {
        this.id = id;
        this.displayName = displayName;
        this.tags = tags;
        this.directIds = directIds;
    }

    private static TagKey<Block> tag(String namespace, String path) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath(namespace, path));
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }

    /**
     * Tags are checked first; only when none matches is the block's registry key compared with
     * directIds, so for the five types with an empty directIds the tags alone decide.
     */
    public boolean matches(BlockState state) {
        for (TagKey<Block> t : tags) {
            if (state.is(t)) return true;
        }
        var blockKey = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        for (var rl : directIds) {
            if (rl.equals(blockKey)) return true;
        }
        return false;
    }

    /**
     * Matching ignores case, so "Iron" and "IRON" both give IRON; an unknown or null id gives an
     * empty Optional.
     */
    public static Optional<OreType> fromId(String id) {
        for (OreType type : values()) {
            if (type.id.equalsIgnoreCase(id)) return Optional.of(type);
        }
        return Optional.empty();
    }

    /**
     * If a block carries tags of two types, declaration order decides and the first match wins.
     */
    public static Optional<OreType> fromBlockState(BlockState state) {
        for (OreType type : values()) {
            if (type.matches(state)) return Optional.of(type);
        }
        return Optional.empty();
    }
}
