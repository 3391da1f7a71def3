/*
 * Registers the /blockmine admin command, with which operators lock or unlock mining of single
 * block ids or block tags and list what is locked. Lock and unlock share one handler for blocks
 * and one for tags, with a boolean picking the direction. Each handler checks the argument's
 * format, calls CustomBreakState, reports the outcome and saves the state only after a change went
 * through. status reads both locked sets and renders them as one chat message.
 */
package com.welrarex;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class CustomBreakCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission level 2 requirement covers the whole tree; greedyString takes the rest of
        // the line, spaces included.
        dispatcher.register(
                Commands.literal("blockmine")
                        .requires(source -> source.hasPermission(2))

                        .then(Commands.literal("lock")
                                .then(Commands.literal("block")
                                        .then(Commands.argument("id", StringArgumentType.greedyString())
                                                .executes(ctx -> executeLockBlock(ctx, true))
                                        )
                                )
                                .then(Commands.literal("tag")
                                        .then(Commands.argument("tag", StringArgumentType.greedyString())
                                                .executes(ctx -> executeLockTag(ctx, true))
                                        )
                                )
                        )

                        .then(Commands.literal("unlock")
                                .then(Commands.literal("block")
                                        .then(Commands.argument("id", StringArgumentType.greedyString())
                                                .executes(ctx -> executeLockBlock(ctx, false))
                                        )
                                )
                                .then(Commands.literal("tag")
                                        .then(Commands.argument("tag", StringArgumentType.greedyString())
                                                .executes(ctx -> executeLockTag(ctx, false))
                                        )
                                )
                        )

                        .then(Commands.literal("status")
                                .executes(CustomBreakCommand::executeStatus)
                        )
        );
    }

    private static int executeLockBlock(CommandContext<CommandSourceStack> ctx, boolean lock) {
        CommandSourceStack source = ctx.getSource();
        String id = StringArgumentType.getString(ctx, "id");

        // Only the presence of ':' is checked: "diamond_ore" is rejected, while
        // "minecraft:diamond_ore" is passed on to CustomBreakState.
        if (!id.contains(":")) {
            source.sendFailure(Component.literal(
                    "\u00a7c[WelraRex] ID de bloque inv\u00e1lido: '" + id
                    + "'. Usa el formato namespace:nombre (ej. minecraft:diamond_ore)."
            ));
            // Returning 0 tells Brigadier the command failed; 1 marks success.
            return 0;
        }

        if (lock) {
            // A false result is reported as already locked, and nothing is saved.
            if (!CustomBreakState.lockBlock(id)) {
                source.sendFailure(Component.literal("\u00a7c[WelraRex] El bloque '" + id + "' ya estaba bloqueado."));
                return 0;
            }
            // Passing true also sends the success message to other operators and the server log.
            source.sendSuccess(() -> Component.literal(
                    "\u00a7a[WelraRex] Bloque \u00a7f" + id + "\u00a7a bloqueado correctamente.\u00a7r"
            ), true);
        } else {
            if (!CustomBreakState.unlockBlock(id)) {
                source.sendFailure(Component.literal("\u00a7c[WelraRex] El bloque '" + id + "' no estaba bloqueado."));
                return 0;
            }
            source.sendSuccess(() -> Component.literal(
                    "\u00a7a[WelraRex] Bloque \u00a7f" + id + "\u00a7a desbloqueado correctamente.\u00a7r"
            ), true);
        }

        // Reached only when the lock or unlock changed something, so failed attempts never write
        // the file.
        CustomBreakState.save(source.getServer());
        return 1;
    }

    private static int executeLockTag(CommandContext<CommandSourceStack> ctx, boolean lock) {
        CommandSourceStack source = ctx.getSource();
        String typed = StringArgumentType.getString(ctx, "tag");
        // A leading '#', as status shows tags, is dropped, so the stored tag is the bare id.
        String tag = typed.startsWith("#") ? typed.substring(1) : typed;

        // As with block ids, only the presence of ':' is checked.
        if (!tag.contains(":")) {
            source.sendFailure(Component.literal(
                    "\u00a7c[WelraRex] Tag inv\u00e1lido: '" + tag
                    + "'. Usa el formato namespace:ruta (ej. c:ores/diamond o minecraft:diamond_ores)."
            ));
            return 0;
        }

        if (lock) {
            // A false result is reported as already locked and returns before the save.
            if (!CustomBreakState.lockTag(tag)) {
                source.sendFailure(Component.literal("\u00a7c[WelraRex] El tag '" + tag + "' ya estaba bloqueado."));
                return 0;
            }
            source.sendSuccess(() -> Component.literal(
                    "\u00a7a[WelraRex] Tag \u00a7f" + tag + "\u00a7a bloqueado correctamente.\u00a7r"
            ), true);
        } else {
            if (!CustomBreakState.unlockTag(tag)) {
                source.sendFailure(Component.literal("\u00a7c[WelraRex] El tag '" + tag + "' no estaba bloqueado."));
                return 0;
            }
            source.sendSuccess(() -> Component.literal(
                    "\u00a7a[WelraRex] Tag \u00a7f" + tag + "\u00a7a desbloqueado correctamente.\u00a7r"
            ), true);
        }

        // As for blocks, only a successful tag change is saved.
        CustomBreakState.save(source.getServer());
        return 1;
    }

    private static int executeStatus(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        StringBuilder sb = new StringBuilder("\u00a7e[WelraRex] Bloqueos personalizados de miner\u00eda:\u00a7r\n");

        Set<String> blocks = CustomBreakState.getLockedBlockIds();
        Set<String> tags   = CustomBreakState.getLockedTagIds();

        // With both sets empty, a single placeholder line is shown instead of the two headings.
        if (blocks.isEmpty() && tags.isEmpty()) {
            sb.append("  \u00a77(ninguno)\u00a7r");
        } else {
            if (!blocks.isEmpty()) {
                sb.append("  \u00a7fBloques:\u00a7r\n");
                for (String id : blocks) {
                    sb.append("    \u00a7c- ").append(id).append("\u00a7r\n");
                }
            }
            if (!tags.isEmpty()) {
                sb.append("  \u00a7fTags:\u00a7r\n");
                for (String tag : tags) {
                    // Tags are shown with a leading '#', which executeLockTag strips, so a line
                    // copied from here can be typed back.
                    sb.append("    \u00a7c- #").append(tag).append("\u00a7r\n");
                }
            }
        }

        // trim removes the newline left after the last entry.
        final String message = sb.toString().trim();
        // False keeps the listing to the caller, without notifying other operators.
        source.sendSuccess(() -> Component.literal(message), false);
        return 1;
    }
}
