// Stand-in for Minecraft's Blocks: the blocks this mod names and a few more to try, each with the
// vanilla and c: block tags it carries. This is the one place that data is kept.
package net.minecraft.world.level.block;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone", "minecraft:base_stone_overworld", "c:stones");
    public static final Block OAK_LOG = register("oak_log", "minecraft:logs", "minecraft:oak_logs", "minecraft:logs_that_burn");
    public static final Block ENCHANTING_TABLE = register("enchanting_table");
    public static final Block ANVIL = register("anvil", "minecraft:anvil");
    public static final Block CHIPPED_ANVIL = register("chipped_anvil", "minecraft:anvil");
    public static final Block DAMAGED_ANVIL = register("damaged_anvil", "minecraft:anvil");
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", "c:ores", "c:ores/netherite_scrap");
    public static final Block NETHER_GOLD_ORE = register("nether_gold_ore", "minecraft:gold_ores", "c:ores", "c:ores/gold");

    static {
        // Each vanilla ore and its deepslate form carry minecraft:<ore>_ores, c:ores and c:ores/<ore>.
        for (String ore : new String[]{"coal", "copper", "iron", "gold", "redstone", "lapis", "diamond", "emerald"}) {
            String[] tags = {"minecraft:" + ore + "_ores", "c:ores", "c:ores/" + ore};
            register(ore + "_ore", tags);
            register("deepslate_" + ore + "_ore", tags);
        }
    }

    private static Block register(String path, String... tags) {
        Block block = new Block(Arrays.stream(tags)
                .map(t -> TagKey.create(Registries.BLOCK, ResourceLocation.parse(t)))
                .collect(Collectors.toUnmodifiableSet()));
        return BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), block);
    }

    /** Makes sure the blocks above are registered before the registry is read. */
    public static void bootstrap() {
    }
}
