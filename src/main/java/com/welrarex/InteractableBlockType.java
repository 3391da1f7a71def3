/*
 * Maps a few interactable blocks to an id and a display name, so commands can pick a type by id
 * and event handlers can find the type of a clicked block. Each constant owns a fixed list of
 * blocks, and both lookups scan values() in declaration order.
 */
package com.welrarex;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public enum InteractableBlockType {

    ENCHANTING_TABLE("enchanting_table", "Mesa de Encantamientos", Blocks.ENCHANTING_TABLE),
    ANVIL("anvil", "Yunque", Blocks.ANVIL, Blocks.CHIPPED_ANVIL, Blocks.DAMAGED_ANVIL);

    private final String id;
    private final String displayName;
    private final List<Block> blocks;

    InteractableBlockType(String id, String displayName, Block... blocks) {
        this.id = id;
        this.displayName = displayName;
        this.blocks = Arrays.asList(blocks);
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }

    /**
     * Checks membership in the constant's block list, so the anvil type answers true for any of
     * its three anvil blocks.
     */
    public boolean matches(Block block) {
        return blocks.contains(block);
    }

    public static Optional<InteractableBlockType> fromId(String id) {
        for (InteractableBlockType type : values()) {
            // The id is compared without regard to case, so "ANVIL" also finds the anvil type.
            if (type.id.equalsIgnoreCase(id)) return Optional.of(type);
        }
        return Optional.empty();
    }

    public static Optional<InteractableBlockType> fromBlock(Block block) {
        for (InteractableBlockType type : values()) {
            if (type.matches(block)) return Optional.of(type);
        }
        return Optional.empty();
    }
}
