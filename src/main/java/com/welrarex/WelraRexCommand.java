/*
 * Registers the operator-only /welrarex command, which locks or unlocks mining of ore types and
 * reports their current states. Lock and unlock share one handler that writes the flag into
 * WelraRexState and saves it to disk at once, while status reads a copy of the whole state map.
 */
package com.welrarex;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class WelraRexCommand {

    /**
     * Offers every ore id plus the keyword all while the ore argument is typed; suggestions are
     * only hints, so executeLock still checks the text.
     */
    private static final SuggestionProvider<CommandSourceStack> ORE_SUGGESTIONS =
            (context, builder) -> {
                for (OreType type : OreType.values()) {
                    builder.suggest(type.getId());
                }
                builder.suggest("all");
                return builder.buildFuture();
            };

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Builds /welrarex lock <ore>, /welrarex unlock <ore> and /welrarex status, all behind
        // permission level 2; the boolean passed to executeLock picks locking or unlocking.
        dispatcher.register(
                Commands.literal("welrarex")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("lock")
                                .then(Commands.argument("ore", StringArgumentType.word())
                                        .suggests(ORE_SUGGESTIONS)
                                        .executes(ctx -> executeLock(ctx, true))))
                        .then(Commands.literal("unlock")
                                .then(Commands.argument("ore", StringArgumentType.word())
                                        .suggests(ORE_SUGGESTIONS)
                                        .executes(ctx -> executeLock(ctx, false))))
                        .then(Commands.literal("status")
                                .executes(WelraRexCommand::executeStatus))
        );
    }

    private static int executeLock(CommandContext<CommandSourceStack> ctx, boolean lock) {
        String oreArg = StringArgumentType.getString(ctx, "ore");
        CommandSourceStack source = ctx.getSource();

        // The keyword all is matched without regard to case, so ALL or All also sets every ore
        // type to the same flag.
        if (oreArg.equalsIgnoreCase("all")) {
            for (OreType type : OreType.values()) {
                WelraRexState.setLocked(type, lock);
            }
            String action = lock ? "§cBLOQUEADOS" : "§aACTIVADOS";
            // The true flag lets the server also relay this feedback to other operators.
            source.sendSuccess(
                    () -> Component.literal("[WelraRex] Todos los minerales han sido " + action + "§r."),
                    true
            );
            // Saving right after the change keeps the lock on disk without waiting for the save at
            // server stop.
            WelraRexState.save(source.getServer());
            return 1;
        }

        // An unknown id becomes null here and ends the command with result 0, leaving every state
        // untouched.
        OreType oreType = OreType.fromId(oreArg).orElse(null);
        if (oreType == null) {
            source.sendFailure(
                    Component.literal("[WelraRex] Mineral desconocido: '" + oreArg + "'. "
                            + "Opciones válidas: diamond, redstone, iron, emerald, gold, netherite, all")
            );
            return 0;
        }

        WelraRexState.setLocked(oreType, lock);
        String action = lock ? "§cBLOQUEADO" : "§aACTIVADO";
        source.sendSuccess(
                () -> Component.literal("[WelraRex] " + oreType.getDisplayName() + " ha sido " + action + "§r."),
                true
        );
        WelraRexState.save(source.getServer());
        return 1;
    }

    private static int executeStatus(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        StringBuilder sb = new StringBuilder("§e[WelraRex] Estado actual de minerales:§r\n");

        Map<OreType, Boolean> states = WelraRexState.getAllStates();
        for (OreType type : OreType.values()) {
            // An ore missing from the map is shown as active.
            boolean locked = states.getOrDefault(type, false);
            String status = locked ? "§c[BLOQUEADO]" : "§a[ACTIVO]";
            sb.append("  - ").append(type.getDisplayName()).append(": ").append(status).append("§r\n");
        }

        // Trim drops the newline appended after the last ore line.
        String message = sb.toString().trim();
        source.sendSuccess(() -> Component.literal(message), false);
        return 1;
    }
}
