// Stand-in for Minecraft's Block: a block type with the block tags it carries.
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final Set<TagKey<Block>> tags;
    private final BlockState defaultState = new BlockState(this);

    public Block(Set<TagKey<Block>> tags) { this.tags = tags; }

    public BlockState defaultBlockState() { return defaultState; }

    public boolean hasTag(TagKey<Block> tag) { return tags.contains(tag); }
}
