// Stand-in for Minecraft's ResourceLocationArgument: reads namespace:path, namespace minecraft when
// left out.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument {
    /**
     * Returns a lambda, whereas Minecraft's id() returns a ResourceLocationArgument instance.
     */
    public static ArgumentType<ResourceLocation> id() {
        return reader -> ResourceLocation.parse(
                reader.readWhile(c -> ResourceLocation.isAllowedInResourceLocation((char) c), "a resource location"));
    }

    public static ResourceLocation getId(CommandContext<?> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }
}
