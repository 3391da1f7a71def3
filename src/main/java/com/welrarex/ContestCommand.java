/*
 * Registers the operator-only /concurso command tree with Brigadier and implements each subcommand
 * as a static handler that calls ContestState and reports the outcome in chat using Minecraft §
 * colour codes. The handlers that change state follow one pattern: call ContestState, send a
 * failure and return 0 when the call reports no match, otherwise send a success message, persist
 * with ContestState.save and return 1. The lista and info handlers only read contests and build
 * multi-line messages from each contest's mode, open flag, groups and individual players.
 */
package com.welrarex;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * All members are static, so the class is used only through register and the handlers it wires in.
 */
public class ContestCommand {

    /**
     * Reads the contest list each time the client asks for completions, so contests created after
     * registration still appear in suggestions for every id argument except the one in crear.
     */
    private static final SuggestionProvider<CommandSourceStack> CONTEST_SUGGESTIONS =
            (ctx, builder) -> {
                ContestState.getAllContests().forEach(c -> builder.suggest(c.id));
                return builder.buildFuture();
            };

    /**
     * Only guides tab completion; the modo argument is a plain word that accepts anything, and
     * ContestState.setContestMode decides whether the value is valid.
     */
    private static final SuggestionProvider<CommandSourceStack> MODE_SUGGESTIONS =
            (ctx, builder) -> {
                builder.suggest("individual");
                builder.suggest("grupos");
                builder.suggest("mixto");
                return builder.buildFuture();
            };

    /**
     * Must be called with the server's dispatcher before any /concurso input can parse; each
     * handler's int return becomes the command result, 1 on success and 0 on failure.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check sits on the root literal, so every subcommand, including the
        // read-only lista and info, needs permission level 2.
        dispatcher.register(Commands.literal("concurso")
                .requires(source -> source.hasPermission(2))

                // /concurso crear <id> <nombre completo del concurso>
                .then(Commands.literal("crear")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .then(Commands.argument("nombre", StringArgumentType.greedyString())
                                        .executes(ContestCommand::executeCrear))))

                // /concurso borrar <id>
                .then(Commands.literal("borrar")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(CONTEST_SUGGESTIONS)
                                .executes(ContestCommand::executeBorrar)))

                // /concurso abrir <id>
                .then(Commands.literal("abrir")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(CONTEST_SUGGESTIONS)
                                .executes(ctx -> executeSetOpen(ctx, true))))

                // /concurso cerrar <id>
                .then(Commands.literal("cerrar")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(CONTEST_SUGGESTIONS)
                                .executes(ctx -> executeSetOpen(ctx, false))))

                // /concurso modo <id> <individual|grupos|mixto>
                .then(Commands.literal("modo")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(CONTEST_SUGGESTIONS)
                                .then(Commands.argument("modo", StringArgumentType.word())
                                        .suggests(MODE_SUGGESTIONS)
                                        .executes(ContestCommand::executeModo))))

                // /concurso limpiar <id>
                .then(Commands.literal("limpiar")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(CONTEST_SUGGESTIONS)
                                .executes(ContestCommand::executeLimpiar)))

                // /concurso expulsar <id> <jugador>
                .then(Commands.literal("expulsar")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(CONTEST_SUGGESTIONS)
                                .then(Commands.argument("jugador", StringArgumentType.word())
                                        .executes(ContestCommand::executeExpulsar))))

                // /concurso lista
                .then(Commands.literal("lista")
                        .executes(ContestCommand::executeLista))

                // /concurso info <id>
                .then(Commands.literal("info")
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests(CONTEST_SUGGESTIONS)
                                .executes(ContestCommand::executeInfo)))
        );
    }

    // /concurso crear <id> <nombre completo>
    private static int executeCrear(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // Only creation lowercases the id, so typing "Verano" stores the contest under "verano".
        String id = StringArgumentType.getString(ctx, "id").toLowerCase();
        // greedyString consumes the rest of the input, spaces included, which is why the name must
        // be the last argument.
        String nombre = StringArgumentType.getString(ctx, "nombre");

        // A false return is reported as an id that already exists, and the method returns before
        // saving, so nothing is persisted.
        if (!ContestState.createContest(id, nombre)) {
            source.sendFailure(Component.literal("§c[Concurso] Ya existe un concurso con la ID '" + id + "'."));
            return 0;
        }

        // Passing true lets the feedback also go to other operators and the server log. The
        // supplier is only evaluated if the message is actually sent.
        source.sendSuccess(() -> Component.literal(
                "§a[Concurso] Concurso §f" + nombre + "§a creado con ID §f" + id
                + "§a. Usa §f/concurso abrir " + id + "§a para activar las inscripciones.§r"), true);
        // Saving happens only on this success path, after the in-memory change has already been
        // made by createContest.
        ContestState.save(source.getServer());
        return 1;
    }

    // /concurso borrar <id>
    private static int executeBorrar(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // The id is passed exactly as typed, with no case change, and its lookup is left to
        // ContestState.
        String id = StringArgumentType.getString(ctx, "id");

        if (!ContestState.deleteContest(id)) {
            source.sendFailure(Component.literal("§c[Concurso] No existe ningún concurso con ID '" + id + "'."));
            return 0;
        }

        source.sendSuccess(() -> Component.literal("§a[Concurso] Concurso §f" + id + "§a eliminado.§r"), true);
        ContestState.save(source.getServer());
        return 1;
    }

    // /concurso abrir <id>  /  /concurso cerrar <id>
    private static int executeSetOpen(CommandContext<CommandSourceStack> ctx, boolean open) {
        CommandSourceStack source = ctx.getSource();
        String id = StringArgumentType.getString(ctx, "id");

        // One handler serves both abrir and cerrar; the open flag chosen in register decides which
        // state is written.
        if (!ContestState.setContestOpen(id, open)) {
            source.sendFailure(Component.literal("§c[Concurso] No existe ningún concurso con ID '" + id + "'."));
            return 0;
        }

        // Green ABIERTO for true, red CERRADO for false.
        String estado = open ? "§aABIERTO" : "§cCERRADO";
        source.sendSuccess(() -> Component.literal(
                "§a[Concurso] Inscripciones del concurso §f" + id + "§a: " + estado + "§r."), true);
        ContestState.save(source.getServer());
        return 1;
    }

    // /concurso modo <id> <individual|grupos|mixto>
    private static int executeModo(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        String id   = StringArgumentType.getString(ctx, "id");
        // Lowercased so that, for example, "Grupos" becomes "grupos" and matches both
        // ContestState's check and the label switch below.
        String modo = StringArgumentType.getString(ctx, "modo").toLowerCase();

        // The result is a string code rather than a boolean, so the two failure cases can get
        // different messages.
        String result = ContestState.setContestMode(id, modo);
        return switch (result) {
            case "CONTEST_NOT_FOUND" -> {
                source.sendFailure(Component.literal("§c[Concurso] No existe ningún concurso con ID '" + id + "'."));
                yield 0;
            }
            case "INVALID_MODE" -> {
                source.sendFailure(Component.literal(
                        "§c[Concurso] Modo inválido. Usa §findividual§c, §fgrupos§c o §fmixto§c."));
                yield 0;
            }
            // Any code other than the two failure strings counts as success.
            default -> {
                // Anything other than grupos or mixto is labelled INDIVIDUAL.
                String modoStr = switch (modo) {
                    case "grupos" -> "§bGRUPOS";
                    case "mixto"  -> "§dMIXTO §7(individual + grupos)";
                    default       -> "§eINDIVIDUAL";
                };
                source.sendSuccess(() -> Component.literal(
                        "§a[Concurso] Modo del concurso §f" + id + "§a cambiado a " + modoStr
                        + "§a. Las inscripciones anteriores han sido borradas.§r"), true);
                ContestState.save(source.getServer());
                yield 1;
            }
        };
    }

    // /concurso limpiar <id>
    private static int executeLimpiar(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        String id = StringArgumentType.getString(ctx, "id");

        // A false return is treated as an unknown id.
        if (!ContestState.clearContest(id)) {
            source.sendFailure(Component.literal("§c[Concurso] No existe ningún concurso con ID '" + id + "'."));
            return 0;
        }

        source.sendSuccess(() -> Component.literal(
                "§a[Concurso] Lista de inscritos del concurso §f" + id + "§a vaciada.§r"), true);
        ContestState.save(source.getServer());
        return 1;
    }

    // /concurso expulsar <id> <jugador>
    private static int executeExpulsar(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        String id      = StringArgumentType.getString(ctx, "id");
        // Taken as a plain word, not an entity selector, so the name is matched as text against
        // the contest's entries and the player does not need to be online.
        String jugador = StringArgumentType.getString(ctx, "jugador");

        // One failure message covers both an unknown contest and a player who is not registered in
        // it.
        if (!ContestState.kickFromContest(id, jugador)) {
            source.sendFailure(Component.literal(
                    "§c[Concurso] No se encontró a §f" + jugador + "§c inscrito en §f" + id + "§c."));
            return 0;
        }

        source.sendSuccess(() -> Component.literal(
                "§a[Concurso] §f" + jugador + "§a ha sido eliminado del concurso §f" + id + "§a.§r"), true);
        ContestState.save(source.getServer());
        return 1;
    }

    // /concurso lista
    private static int executeLista(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // Read-only: no save call follows anywhere in this handler.
        var all = ContestState.getAllContests();

        // An empty list still returns 1, because having no contests is not a command failure.
        if (all.isEmpty()) {
            source.sendSuccess(() -> Component.literal(
                    "§e[Concurso] No hay ningún concurso creado.§r"), false);
            return 1;
        }

        StringBuilder sb = new StringBuilder("§e§l[Concursos]§r\n");
        // Each contest adds a header line with name, id, status and mode tag, followed by sections
        // for the registration kinds its mode allows.
        for (ContestState.ContestData c : all) {
            String estado = c.open ? "§a[ABIERTO]" : "§c[CERRADO]";
            // Like the other mode switches, any value other than grupos or mixto is tagged
            // INDIVIDUAL.
            String modoTag = switch (c.mode) {
                case "grupos" -> " §b[GRUPOS]";
                case "mixto"  -> " §d[MIXTO]";
                default       -> " §e[INDIVIDUAL]";
            };
            sb.append("§f").append(c.displayName).append(" §7(").append(c.id).append(")§r ")
              .append(estado).append(modoTag).append("§r\n");

            // The groups section appears only when the contest's mode allows groups; a mixto
            // contest can print both this section and the individual one.
            if (c.allowsGroups()) {
                if (c.registeredGroups.isEmpty()) {
                    sb.append("  §7Grupos: (ninguno)§r\n");
                } else {
                    sb.append("  §bGrupos §7(").append(c.registeredGroups.size()).append("):§r\n");
                    // Each entry maps a group name to its members, printed as a comma-joined list,
                    // for example "• Rojos [Ana, Luis]".
                    c.registeredGroups.forEach((gName, members) ->
                            sb.append("    §b• ").append(gName).append("§r §7[")
                              .append(String.join(", ", members)).append("]§r\n"));
                }
            }
            if (c.allowsIndividual()) {
                if (c.registeredPlayers.isEmpty()) {
                    sb.append("  §7Individuales: (ninguno)§r\n");
                } else {
                    sb.append("  §aIndividuales §7(").append(c.registeredPlayers.size()).append("):§r\n");
                    c.registeredPlayers.forEach(p -> sb.append("    §a• ").append(p).append("§r\n"));
                }
            }
        }

        // trim removes the trailing newline left by the last appended line.
        String msg = sb.toString().trim();
        // false keeps the listing visible only to the sender, without broadcasting it to other
        // operators.
        source.sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }

    // /concurso info <id>
    private static int executeInfo(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        String id = StringArgumentType.getString(ctx, "id");
        // A null result is the only not-found signal here, and it ends the command with 0.
        ContestState.ContestData c = ContestState.getContest(id);

        if (c == null) {
            source.sendFailure(Component.literal("§c[Concurso] No existe ningún concurso con ID '" + id + "'."));
            return 0;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("§e[Concurso] §f").append(c.displayName).append("§e (ID: ").append(c.id).append(")§r\n");
        // The same label mapping as in modo, so both commands show matching wording for each mode.
        String modoDisplay = switch (c.mode) {
            case "grupos" -> "§bGRUPOS";
            case "mixto"  -> "§dMIXTO §7(individual + grupos)";
            default       -> "§eINDIVIDUAL";
        };
        sb.append("  Estado: ").append(c.open ? "§aABIERTO" : "§cCERRADO").append("§r\n");
        sb.append("  Modo: ").append(modoDisplay).append("§r\n");

        // Unlike lista, info always prints the section header with its count, and shows
        // "(ninguno)" under it when the section is empty.
        if (c.allowsGroups()) {
            sb.append("  §bGrupos inscritos §7(").append(c.registeredGroups.size()).append("):§r\n");
            if (c.registeredGroups.isEmpty()) {
                sb.append("    §7(ninguno)§r\n");
            } else {
                c.registeredGroups.forEach((gName, members) ->
                        sb.append("    §b• ").append(gName).append("§r §7[")
                          .append(String.join(", ", members)).append("]§r\n"));
            }
        }
        if (c.allowsIndividual()) {
            sb.append("  §aJugadores individuales §7(").append(c.registeredPlayers.size()).append("):§r\n");
            if (c.registeredPlayers.isEmpty()) {
                sb.append("    §7(ninguno)§r\n");
            } else {
                c.registeredPlayers.forEach(p -> sb.append("    §a• ").append(p).append("§r\n"));
            }
        }

        // The message is built fully before the lambda, so the effectively final string can be
        // captured for sendSuccess.
        String msg = sb.toString().trim();
        source.sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }
}
