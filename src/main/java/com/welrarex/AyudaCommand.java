/*
 * Registers a /ayuda chat command, with no arguments and no permission check, that replies to its
 * sender with a fixed, colour-formatted Spanish help text listing the group and
 * contest-registration commands. register must be given the server's command dispatcher, and
 * executeAyuda then runs each time the literal is typed.
 */
package com.welrarex;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public class AyudaCommand {

    /**
     * Only the bare literal is registered, so any trailing argument fails to parse and never
     * reaches executeAyuda.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("ayuda")
                .executes(AyudaCommand::executeAyuda)
        );
    }

    private static int executeAyuda(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();

        String msg =
                "\u00a76\u00a7l\u2550\u2550 Ayuda — Concursos y Grupos \u2550\u2550\u00a7r\n\n" +
                "\u00a7e\u00a7lGrupos:\u00a7r\n" +
                "  \u00a7f/grupo crear \u00a77<nombre>      \u00a7rCrea un grupo (serás el líder)\n" +
                "  \u00a7f/grupo unirse \u00a77<nombre>     \u00a7rEntras a un grupo existente\n" +
                "  \u00a7f/grupo expulsar \u00a77<jugador>  \u00a7r\u00a77(Líder)\u00a7r Expulsa a un miembro\n" +
                "  \u00a7f/grupo salir                \u00a7rSales del grupo\n" +
                "  \u00a7f/grupo disolver             \u00a7r\u00a77(Líder)\u00a7r Disuelve el grupo\n" +
                "  \u00a7f/grupo info                 \u00a7rVer tu grupo y sus miembros\n" +
                "  \u00a7f/grupo lista                \u00a7rVer todos los grupos\n\n" +
                "\u00a7a\u00a7lInscripciones:\u00a7r\n" +
                "  \u00a7f/inscribirse \u00a77<id>          \u00a7rTe inscribes individualmente\n" +
                "  \u00a7f/inscribirse grupo \u00a77<id>    \u00a7rInscribes tu grupo entero\n" +
                "  \u00a7f/desinscribirse \u00a77<id>       \u00a7rTe borras individualmente\n" +
                "  \u00a7f/desinscribirse grupo \u00a77<id> \u00a7rDas de baja a tu grupo\n" +
                "  \u00a7f/inscritos \u00a77<id>            \u00a7rVer quién está inscrito en un concurso";

        // Passing false keeps the reply out of the operator broadcast and the log. Returning 1
        // reports one successful execution to Brigadier.
        source.sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }
}
