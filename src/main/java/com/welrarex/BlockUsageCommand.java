/*
 * Provides two operator-only command trees: /blockuse sets whether each InteractableBlockType is
 * locked, and /blockdim adds or removes dimension ids from a blocked set. The handlers read or
 * write the static state in BlockUsageState, and after every change they call BlockUsageState.save
 * so the world's JSON file matches memory. Suggestion providers feed tab-completion from the enum
 * values and from the current blocked set. Handlers return 1 on success and 0 on a rejected
 * request, and Brigadier passes that on as the command result.
 */
package com.welrarex;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class BlockUsageCommand {

    /**
     * Suggests every enum id plus "all". The argument itself is free text, so words that were not
     * suggested still reach executeBlockUse and are rejected there.
     */
    private static final SuggestionProvider<CommandSourceStack> BLOCK_TYPE_SUGGESTIONS = (ctx, builder) -> {
        for (InteractableBlockType type : InteractableBlockType.values()) {
            builder.suggest(type.getId());
        }
        builder.suggest("all");
        return builder.buildFuture();
    };

    /**
     * Always offers the three vanilla dimensions plus each currently blocked id, so a blocked id
     * from any namespace can be picked again for unlock.
     */
    private static final SuggestionProvider<CommandSourceStack> DIMENSION_SUGGESTIONS = (ctx, builder) -> {
        builder.suggest("minecraft:overworld");
        builder.suggest("minecraft:the_nether");
        builder.suggest("minecraft:the_end");
        for (String dim : BlockUsageState.getBlockedDimensions()) {
            builder.suggest(dim);
        }
        return builder.buildFuture();
    };

    /**
     * Registers both roots on the given dispatcher. The hasPermission(2) requirement sits on each
     * root, so non-operators can use none of lock, unlock or status. The block type is a single
     * word, while the dimension is parsed by ResourceLocationArgument, so typing "the_end" arrives
     * as "minecraft:the_end".
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        // /blockuse lock <tipo>
        // /blockuse unlock <tipo>
        // /blockuse status
        dispatcher.register(Commands.literal("blockuse")
                .requires(source -> source.hasPermission(2))

                // /blockuse lock <tipo>
                .then(Commands.literal("lock")
                        .then(Commands.argument("type", StringArgumentType.word())
                                .suggests(BLOCK_TYPE_SUGGESTIONS)
                                .executes(ctx -> executeBlockUse(ctx, true))))

                // /blockuse unlock <tipo>
                .then(Commands.literal("unlock")
                        .then(Commands.argument("type", StringArgumentType.word())
                                .suggests(BLOCK_TYPE_SUGGESTIONS)
                                .executes(ctx -> executeBlockUse(ctx, false))))

                // /blockuse status
                .then(Commands.literal("status")
                        .executes(BlockUsageCommand::executeBlockUseStatus))
        );

        // /blockdim lock <dimensión>
        // /blockdim unlock <dimensión>
        // /blockdim status
        dispatcher.register(Commands.literal("blockdim")
                .requires(source -> source.hasPermission(2))

                // /blockdim lock <dimension>
                .then(Commands.literal("lock")
                        .then(Commands.argument("dimension", ResourceLocationArgument.id())
                                .suggests(DIMENSION_SUGGESTIONS)
                                .executes(ctx -> executeDimension(ctx, true))))

                // /blockdim unlock <dimension>
                .then(Commands.literal("unlock")
                        .then(Commands.argument("dimension", ResourceLocationArgument.id())
                                .suggests(DIMENSION_SUGGESTIONS)
                                .executes(ctx -> executeDimension(ctx, false))))

                // /blockdim status
                .then(Commands.literal("status")
                        .executes(BlockUsageCommand::executeDimensionStatus))
        );
    }

    // ========================================================================
    // /blockuse
    // ========================================================================

    private static int executeBlockUse(CommandContext<CommandSourceStack> ctx, boolean lock) {
        // Locking or unlocking a single type never checks its current state, so repeating a
        // command succeeds again and rewrites the file.
        CommandSourceStack source = ctx.getSource();
        String typeArg = StringArgumentType.getString(ctx, "type");

        // "all" is matched case-insensitively. Every type is set before the single save, so the
        // file is written once with the final state.
        if (typeArg.equalsIgnoreCase("all")) {
            for (InteractableBlockType type : InteractableBlockType.values()) {
                BlockUsageState.setBlockLocked(type, lock);
            }
            String action = lock ? "\u00a7cBLOQUEADOS" : "\u00a7aACTIVADOS";
            source.sendSuccess(() -> Component.literal(
                    "[WelraRex] Todos los bloques interactuables han sido " + action + "\u00a7r."
            ), true);
            BlockUsageState.save(source.getServer());
            return 1;
        }

        // An unknown id turns the empty Optional into null, and the command fails with 0 without
        // touching the state or the file.
        InteractableBlockType blockType = InteractableBlockType.fromId(typeArg).orElse(null);
        if (blockType == null) {
            source.sendFailure(Component.literal(
                    "\u00a7c[WelraRex] Bloque desconocido: '" + typeArg + "'. " +
                    "Opciones: enchanting_table, anvil, all"
            ));
            return 0;
        }

        BlockUsageState.setBlockLocked(blockType, lock);

        String action = lock ? "\u00a7cBLOQUEADO" : "\u00a7aACTIVADO";
        // The true flag broadcasts the change to other operators and the server log, unlike the
        // status replies, which pass false.
        source.sendSuccess(() -> Component.literal(
                "[WelraRex] " + blockType.getDisplayName() + " ha sido " + action + "\u00a7r."
        ), true);

        BlockUsageState.save(source.getServer());
        return 1;
    }

    private static int executeBlockUseStatus(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();

        StringBuilder sb = new StringBuilder("\u00a7e[WelraRex] Estado de bloques interactuables:\u00a7r\n");
        // Lists every enum value in declaration order through isBlockLocked, so a type that was
        // never set reports ACTIVO.
        for (InteractableBlockType type : InteractableBlockType.values()) {
            boolean locked = BlockUsageState.isBlockLocked(type);
            String status = locked ? "\u00a7c[BLOQUEADO]" : "\u00a7a[ACTIVO]";
            sb.append("  - ").append(type.getDisplayName()).append(": ").append(status).append("\u00a7r\n");
        }

        // trim drops the newline that the loop appends after the last entry.
        String message = sb.toString().trim();
        source.sendSuccess(() -> Component.literal(message), false);
        return 1;
    }

    // ========================================================================
    // /blockdim
    // ========================================================================

    private static int executeDimension(CommandContext<CommandSourceStack> ctx, boolean block) {
        // Unlike /blockuse, these handlers check the current state first and fail with 0 on a
        // redundant lock or unlock, so nothing is saved in that case.
        CommandSourceStack source = ctx.getSource();
        ResourceLocation dim = ResourceLocationArgument.getId(ctx, "dimension");
        // toString yields namespace:path, the same form BlockUsageState stores. For example,
        // "the_nether" becomes "minecraft:the_nether". The id is not checked against existing
        // dimensions, so any well-formed id can be blocked.
        String dimId = dim.toString();

        if (block) {
            if (BlockUsageState.isDimensionBlocked(dimId)) {
                source.sendFailure(Component.literal(
                        "\u00a7c[WelraRex] La dimensión \u00a7f" + dimId + "\u00a7c ya está bloqueada."
                ));
                return 0;
            }
            BlockUsageState.blockDimension(dimId);
            source.sendSuccess(() -> Component.literal(
                    "[WelraRex] Dimensión \u00a7f" + dimId + "\u00a7r bloqueada. " +
                    "Los jugadores no pueden acceder a ella."
            ), true);
        } else {
            if (!BlockUsageState.isDimensionBlocked(dimId)) {
                source.sendFailure(Component.literal(
                        "\u00a7c[WelraRex] La dimensión \u00a7f" + dimId + "\u00a7c no está bloqueada."
                ));
                return 0;
            }
            BlockUsageState.unblockDimension(dimId);
            source.sendSuccess(() -> Component.literal(
                    "[WelraRex] Dimensión \u00a7f" + dimId + "\u00a7r desbloqueada."
            ), true);
        }

        // Reached only after an actual change in either branch, because both failure paths return
        // early.
        BlockUsageState.save(source.getServer());
        return 1;
    }

    private static int executeDimensionStatus(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // The set is a read-only view, and the loop below lists dimensions in the order they were
        // blocked.
        Set<String> blocked = BlockUsageState.getBlockedDimensions();

        if (blocked.isEmpty()) {
            source.sendSuccess(() -> Component.literal(
                    "\u00a7e[WelraRex] No hay dimensiones bloqueadas."
            ), false);
            return 1;
        }

        // With the single blocked id "minecraft:the_end", this builds a header ending "(1):" and
        // one ✗ line, then trims the trailing newline.
        StringBuilder sb = new StringBuilder("\u00a7e[WelraRex] Dimensiones bloqueadas (")
                .append(blocked.size()).append("):\u00a7r\n");
        for (String dim : blocked) {
            sb.append("  \u00a7c\u2717 \u00a7f").append(dim).append("\u00a7r\n");
        }

        String message = sb.toString().trim();
        source.sendSuccess(() -> Component.literal(message), false);
        return 1;
    }
}
