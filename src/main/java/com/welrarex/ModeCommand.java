package com.welrarex;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Comandos de modos de jugador (solo OP 2+):
 *
 *   /vanish    — alterna invisibilidad.
 *   /adminmode — alterna el modo admin.
 *   /mymode    — muestra el estado actual de ambos modos.
 */
public class ModeCommand {

    /**
     * All three commands require permission level 2. Sources below that level can neither see nor
     * run them.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {

        dispatcher.register(
                Commands.literal("vanish")
                        .requires(source -> source.hasPermission(2))
                        .executes(ModeCommand::executeVanish)
        );

        dispatcher.register(
                Commands.literal("adminmode")
                        .requires(source -> source.hasPermission(2))
                        .executes(ModeCommand::executeAdminMode)
        );

        dispatcher.register(
                Commands.literal("mymode")
                        .requires(source -> source.hasPermission(2))
                        .executes(ModeCommand::executeMyMode)
        );
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /**
     * Obtiene el jugador que ejecutó el comando o envía un error si fue ejecutado desde
     * la consola o un comando de bloque (no hay jugador en esos casos).
     *
     * @return el {@link ServerPlayer}, o {@code null} si no hay jugador.
     */
    private static ServerPlayer requireInGame(CommandContext<CommandSourceStack> ctx) {
        // getPlayer returns null when the source is not a player, such as the console or a command
        // block.
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) {
            ctx.getSource().sendFailure(
                    Component.literal("§c[WelraRex] Este comando solo puede usarse en el juego.")
            );
        }
        return player;
    }

    // ── /vanish ───────────────────────────────────────────────────────────────

    private static int executeVanish(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = requireInGame(ctx);
        // Returning 0 tells Brigadier the command failed. requireInGame has already sent the error
        // message.
        if (player == null) return 0;

        PlayerModeManager.toggleVanish(player);
        return 1;
    }

    // ── /adminmode ────────────────────────────────────────────────────────────

    private static int executeAdminMode(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = requireInGame(ctx);
        if (player == null) return 0;

        PlayerModeManager.toggleAdminMode(player);
        return 1;
    }

    // ── /mymode ───────────────────────────────────────────────────────────────

    private static int executeMyMode(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = requireInGame(ctx);
        if (player == null) return 0;

        boolean vanished  = PlayerModeManager.isVanished(player);
        boolean adminMode = PlayerModeManager.isAdminMode(player);

        // Section-sign codes colour the text: §a (green) for ON and §c (red) for OFF.
        String vanishStatus  = vanished  ? "§bVanish §aON"  : "§bVanish §cOFF";
        String adminStatus   = adminMode ? "§6Admin §aON"   : "§6Admin §cOFF";

        // false keeps this status line for the caller alone. It is not echoed to other operators
        // or to the log.
        ctx.getSource().sendSuccess(
                () -> Component.literal("§8[Modo] " + vanishStatus + "  |  " + adminStatus),
                false
        );
        return 1;
    }
}
