/*
 * Registers /inscribirse, /desinscribirse and /inscritos, which sign a player or the player's
 * group up for a contest, remove that signup, and print a contest's registrations. Each signup
 * executor calls one ContestState method with the contest id and the caller's profile name, maps
 * the returned code to a chat reply, and yields 1 on success and 0 otherwise. Signing up and
 * signing off call ContestState.save with the server only on success. Group results carry the
 * group name after a prefix such as OK_GROUP:, which the executors strip before display.
 * Suggestions are read from ContestState at completion time: open contests for signing up, all
 * contests elsewhere.
 */
package com.welrarex;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class InscripcionCommand {

    /**
     * Offers only contests whose open flag is set, because signing up for a closed contest comes
     * back as CLOSED. Typing any other id is still accepted by the parser.
     */
    private static final SuggestionProvider<CommandSourceStack> OPEN_CONTEST_SUGGESTIONS = (ctx, builder) -> {
        ContestState.getAllContests().stream()
            .filter(c -> c.open)
            .forEach(c -> builder.suggest(c.id));
        return builder.buildFuture();
    };

    /**
     * Offers every contest id regardless of the open flag.
     */
    private static final SuggestionProvider<CommandSourceStack> ALL_CONTEST_SUGGESTIONS = (ctx, builder) -> {
        ContestState.getAllContests()
            .forEach(c -> builder.suggest(c.id));
        return builder.buildFuture();
    };

    /**
     * Under /inscribirse, the literal grupo and the id argument are siblings. Brigadier prefers a
     * matching literal, so '/inscribirse grupo X' takes the group path and '/inscribirse X' the
     * individual one. /desinscribirse is laid out the same way, and /inscritos takes only an id.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // ── /inscribirse ──────────────────────────────────────────────────────
        dispatcher.register(Commands.literal("inscribirse")
                // /inscribirse grupo <id>
                .then(Commands.literal("grupo")
                    .then(Commands.argument("id", StringArgumentType.word())
                        .suggests(OPEN_CONTEST_SUGGESTIONS)
                        .executes(InscripcionCommand::executeInscribirseGrupo)))
                // /inscribirse <id>
                .then(Commands.argument("id", StringArgumentType.word())
                    .suggests(OPEN_CONTEST_SUGGESTIONS)
                    .executes(InscripcionCommand::executeInscribirseIndividual))
        );

        // ── /desinscribirse ───────────────────────────────────────────────────
        dispatcher.register(Commands.literal("desinscribirse")
                .then(Commands.literal("grupo")
                    .then(Commands.argument("id", StringArgumentType.word())
                        .suggests(ALL_CONTEST_SUGGESTIONS)
                        .executes(InscripcionCommand::executeDesinscribirseGrupo)))
                .then(Commands.argument("id", StringArgumentType.word())
                    .suggests(ALL_CONTEST_SUGGESTIONS)
                    .executes(InscripcionCommand::executeDesinscribirseIndividual))
        );

        // ── /inscritos <id> ───────────────────────────────────────────────────
        dispatcher.register(Commands.literal("inscritos")
                .then(Commands.argument("id", StringArgumentType.word())
                    .suggests(ALL_CONTEST_SUGGESTIONS)
                    .executes(InscripcionCommand::executeInscritos))
        );
    }

    // ─── Ejecutores ───────────────────────────────────────────────────────────

    private static int executeInscribirseIndividual(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // Only players may sign up; the console gets a failure here before ContestState is called.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("§c[Concurso] Solo jugadores pueden inscribirse."));
            return 0;
        }
        String id = StringArgumentType.getString(ctx, "id");
        String playerName = player.getGameProfile().getName();
        // The result code decides the reply. WRONG_MODE means the contest does not take individual
        // signups, and the reply points the player to the group form.
        String result = ContestState.registerPlayerIndividual(id, playerName);

        return switch (result) {
            case "OK" -> {
                // The contest is looked up again after signing up to show its display name and the
                // new player count. If the lookup returns null, the reply falls back to the raw id
                // and '?'.
                ContestState.ContestData c = ContestState.getContest(id);
                source.sendSuccess(() -> Component.literal(
                    "§a[Concurso] ¡Te has inscrito en §f" + (c != null ? c.displayName : id) +
                    "§a correctamente! Hay §f" + (c != null ? c.registeredPlayers.size() : "?") +
                    "§a jugadores inscritos.§r"), false);
                ContestState.save(source.getServer());
                yield 1;
            }
            case "CONTEST_NOT_FOUND" -> {
                source.sendFailure(Component.literal("§c[Concurso] No existe ningún concurso con ID '" + id + "'."));
                yield 0;
            }
            case "CLOSED" -> {
                source.sendFailure(Component.literal("§c[Concurso] Las inscripciones de §f" + id + "§c están cerradas."));
                yield 0;
            }
            case "ALREADY_REGISTERED" -> {
                source.sendFailure(Component.literal("§c[Concurso] Ya estás inscrito individualmente en §f" + id + "§c."));
                yield 0;
            }
            case "WRONG_MODE" -> {
                source.sendFailure(Component.literal(
                    "§c[Concurso] Este concurso es solo por grupos. Usa §f/inscribirse grupo " + id + "§c."));
                yield 0;
            }
            // Any unrecognised code returns 0 without sending a message.
            default -> 0;
        };
    }

    private static int executeInscribirseGrupo(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("§c[Concurso] Solo jugadores pueden inscribirse."));
            return 0;
        }
        String id = StringArgumentType.getString(ctx, "id");
        String playerName = player.getGameProfile().getName();
        // The group is resolved from the caller's name inside ContestState; NO_GROUP means the
        // caller belongs to none.
        String result = ContestState.registerPlayerGroup(id, playerName);

        return switch (result) {
            case "CONTEST_NOT_FOUND" -> {
                source.sendFailure(Component.literal("§c[Concurso] No existe ningún concurso con ID '" + id + "'."));
                yield 0;
            }
            case "CLOSED" -> {
                source.sendFailure(Component.literal("§c[Concurso] Las inscripciones de §f" + id + "§c están cerradas."));
                yield 0;
            }
            case "WRONG_MODE" -> {
                source.sendFailure(Component.literal(
                    "§c[Concurso] Este concurso es solo individual. Usa §f/inscribirse " + id + "§c."));
                yield 0;
            }
            case "NO_GROUP" -> {
                source.sendFailure(Component.literal(
                    "§c[Concurso] No perteneces a ningún grupo. Crea uno con §f/grupo crear <nombre>§c."));
                yield 0;
            }
            // Prefixed codes land here. OK_GROUP:<group> is the only success (for example,
            // OK_GROUP:rojos yields rojos), ALREADY_REGISTERED_GROUP:<group> names the group that
            // is already signed up, and anything else yields 0 with no message.
            default -> {
                if (result.startsWith("OK_GROUP:")) {
                    String groupName = result.replace("OK_GROUP:", "");
                    ContestState.ContestData c = ContestState.getContest(id);
                    ContestState.GroupData g = ContestState.getGroup(groupName);
                    // The member count comes from the group's current members and falls back to 0
                    // if the group lookup returns null.
                    int memberCount = g != null ? g.members.size() : 0;
                    source.sendSuccess(() -> Component.literal(
                        "§a[Concurso] ¡El grupo §b" + groupName + "§a se ha inscrito en §f" +
                        (c != null ? c.displayName : id) + "§a con §f" + memberCount + "§a miembro(s)!§r"), false);
                    ContestState.save(source.getServer());
                    yield 1;
                } else if (result.startsWith("ALREADY_REGISTERED_GROUP:")) {
                    String groupName = result.replace("ALREADY_REGISTERED_GROUP:", "");
                    source.sendFailure(Component.literal(
                        "§c[Concurso] Tu grupo §b" + groupName + "§c ya está inscrito en §f" + id + "§c."));
                    yield 0;
                }
                yield 0;
            }
        };
    }

    private static int executeDesinscribirseIndividual(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("§c[Concurso] Solo jugadores pueden usar este comando."));
            return 0;
        }
        String id = StringArgumentType.getString(ctx, "id");
        // Only the caller's own name is passed, so this path handles an individual entry; group
        // entries go through executeDesinscribirseGrupo.
        String result = ContestState.unregisterPlayerIndividual(id, player.getGameProfile().getName());

        return switch (result) {
            case "OK" -> {
                source.sendSuccess(() -> Component.literal(
                    "§a[Concurso] Te has desinscrito de §f" + id + "§a.§r"), false);
                ContestState.save(source.getServer());
                yield 1;
            }
            case "CONTEST_NOT_FOUND" -> {
                source.sendFailure(Component.literal("§c[Concurso] No existe ningún concurso con ID '" + id + "'."));
                yield 0;
            }
            case "NOT_REGISTERED" -> {
                source.sendFailure(Component.literal("§c[Concurso] No estás inscrito individualmente en §f" + id + "§c."));
                yield 0;
            }
            default -> 0;
        };
    }

    private static int executeDesinscribirseGrupo(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("§c[Concurso] Solo jugadores pueden usar este comando."));
            return 0;
        }
        String id = StringArgumentType.getString(ctx, "id");
        // ContestState finds the caller's group, and success arrives as OK_GROUP:<group>. Any code
        // other than the two failures and that prefix returns 0 with no message.
        String result = ContestState.unregisterPlayerGroup(id, player.getGameProfile().getName());

        return switch (result) {
            case "CONTEST_NOT_FOUND" -> {
                source.sendFailure(Component.literal("§c[Concurso] No existe ningún concurso con ID '" + id + "'."));
                yield 0;
            }
            case "NOT_REGISTERED" -> {
                source.sendFailure(Component.literal("§c[Concurso] Tu grupo no está inscrito en §f" + id + "§c."));
                yield 0;
            }
            default -> {
                if (result.startsWith("OK_GROUP:")) {
                    String groupName = result.replace("OK_GROUP:", "");
                    source.sendSuccess(() -> Component.literal(
                        "§a[Concurso] El grupo §b" + groupName + "§a se ha desinscrito de §f" + id + "§a.§r"), false);
                    ContestState.save(source.getServer());
                    yield 1;
                }
                yield 0;
            }
        };
    }

    private static int executeInscritos(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // This listing is read-only and usable from any source, including the console, and it
        // never saves.
        String id = StringArgumentType.getString(ctx, "id");
        ContestState.ContestData c = ContestState.getContest(id);
        if (c == null) {
            source.sendFailure(Component.literal("§c[Concurso] No existe ningún concurso con ID '" + id + "'."));
            return 0;
        }

        StringBuilder sb = new StringBuilder();
        // The header line shows the display name, ABIERTO or CERRADO from the open flag, and the
        // mode uppercased.
        sb.append("§e[Concurso] §f").append(c.displayName).append("§e — ")
          .append(c.open ? "§aABIERTO" : "§cCERRADO")
          .append("§e — Modo: §f").append(c.mode.toUpperCase()).append("§r\n");

        // allowsGroups and allowsIndividual are checked separately, so a contest that allows both
        // prints both sections, groups first, and each section shows its count and '(ninguno aún)'
        // when empty.
        if (c.allowsGroups()) {
            sb.append("  §bGrupos §7(").append(c.registeredGroups.size()).append("):§r\n");
            if (c.registeredGroups.isEmpty()) {
                sb.append("    §7(ninguno aún)§r\n");
            } else {
                // registeredGroups maps a group name to its members, which are printed
                // comma-separated; for example, rojos with ana and luis gives '• rojos [ana,
                // luis]'.
                c.registeredGroups.forEach((gName, members) ->
                    sb.append("    §b• ").append(gName).append("§r §7[")
                      .append(String.join(", ", members)).append("]§r\n"));
            }
        }
        if (c.allowsIndividual()) {
            sb.append("  §aIndividuales §7(").append(c.registeredPlayers.size()).append("):§r\n");
            if (c.registeredPlayers.isEmpty()) {
                sb.append("    §7(ninguno aún)§r\n");
            } else {
                c.registeredPlayers.forEach(p ->
                    sb.append("    §a• ").append(p).append("§r\n"));
            }
        }

        // trim removes the newline after the last line, so the message does not end in a blank
        // line.
        String msg = sb.toString().trim();
        source.sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }
}
