/*
 * Registers the /grupo command tree with Brigadier and turns each subcommand into a call on
 * ContestState, then maps the string code that call returns to a coloured chat reply. Every
 * executor except the list one first requires the source to be a server player, and passes the
 * player's profile name to ContestState as the caller's identity. Codes are either plain words
 * such as OK or NOT_LEADER, or a prefix followed by a name, such as ALREADY_IN_GROUP:rojos, which
 * the default branches strip to get the name. Executors that change groups call ContestState.save
 * with the server only on success, and return 1 for success and 0 for failure as the Brigadier
 * result.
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

public class GrupoCommand {

    /**
     * Tab completion for /grupo unirse reads the current groups from ContestState each time
     * suggestions are requested, so newly created groups appear without re-registering the
     * command.
     */
    private static final SuggestionProvider<CommandSourceStack> GROUP_SUGGESTIONS = (ctx, builder) -> {
        ContestState.getAllGroups().forEach(g -> builder.suggest(g.name));
        return builder.buildFuture();
    };

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Each subcommand is a literal child of the root. Those taking a name use
        // StringArgumentType.word(), so the argument is one token with no spaces, limited to the
        // characters Brigadier accepts unquoted.
        dispatcher.register(Commands.literal("grupo")

                // /grupo crear <nombre>
                .then(Commands.literal("crear")
                    .then(Commands.argument("nombre", StringArgumentType.word())
                        .executes(GrupoCommand::executeCrear)))

                // /grupo unirse <nombre>
                .then(Commands.literal("unirse")
                    .then(Commands.argument("nombre", StringArgumentType.word())
                        .suggests(GROUP_SUGGESTIONS)
                        .executes(GrupoCommand::executeUnirse)))

                // /grupo expulsar <jugador>  (solo líder)
                .then(Commands.literal("expulsar")
                    .then(Commands.argument("jugador", StringArgumentType.word())
                        .executes(GrupoCommand::executeExpulsar)))

                // /grupo salir
                .then(Commands.literal("salir")
                    .executes(GrupoCommand::executeSalir))

                // /grupo disolver  (solo líder)
                .then(Commands.literal("disolver")
                    .executes(GrupoCommand::executeDisolver))

                // /grupo info
                .then(Commands.literal("info")
                    .executes(GrupoCommand::executeInfo))

                // /grupo lista
                .then(Commands.literal("lista")
                    .executes(GrupoCommand::executeLista))
        );
    }

    // ─── Ejecutores ───────────────────────────────────────────────────────────

    private static int executeCrear(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // Console and command-block sources have no ServerPlayer entity, so they get a failure and
        // result 0 before any state is touched. The pattern variable player is only in scope past
        // this check, and the other executors repeat the same guard.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("§c[Grupo] Solo jugadores pueden usar este comando."));
            return 0;
        }
        // The name is lowercased before both creating and joining, so 'Rojos' and 'rojos' refer to
        // the same group. The lowercase form is what ContestState receives and what the reply
        // shows.
        String nombre = StringArgumentType.getString(ctx, "nombre").toLowerCase();
        String result = ContestState.createGroup(nombre, player.getGameProfile().getName());

        // Any code other than OK and EXISTS falls to the default branch, which reads it as the
        // ALREADY_IN_GROUP:<group> form.
        return switch (result) {
            case "OK" -> {
                // The false flag keeps this feedback from being broadcast to server operators, so
                // only the source sees it.
                source.sendSuccess(() -> Component.literal(
                    "§a[Grupo] Has creado el grupo §b" + nombre + "§a. Eres el líder.§r"), false);
                // Saving is done only on the success path; the failure branches change nothing
                // here and skip it.
                ContestState.save(source.getServer());
                yield 1;
            }
            case "EXISTS" -> {
                source.sendFailure(Component.literal("§c[Grupo] Ya existe un grupo llamado '§f" + nombre + "§c'."));
                yield 0;
            }
            default -> {
                // Formato: ALREADY_IN_GROUP:<nombre_grupo>
                String groupName = result.replace("ALREADY_IN_GROUP:", "");
                source.sendFailure(Component.literal(
                    "§c[Grupo] Ya perteneces al grupo §b" + groupName + "§c. Sal primero con §f/grupo salir§c."));
                yield 0;
            }
        };
    }

    private static int executeUnirse(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("§c[Grupo] Solo jugadores pueden usar este comando."));
            return 0;
        }
        // The name is lowercased exactly as in executeCrear, so the lookup matches the name the
        // group was created with.
        String nombre = StringArgumentType.getString(ctx, "nombre").toLowerCase();
        String result = ContestState.joinGroup(nombre, player.getGameProfile().getName());

        return switch (result) {
            case "OK" -> {
                source.sendSuccess(() -> Component.literal(
                    "§a[Grupo] Te has unido al grupo §b" + nombre + "§a.§r"), false);
                ContestState.save(source.getServer());
                yield 1;
            }
            case "NOT_FOUND" -> {
                source.sendFailure(Component.literal(
                    "§c[Grupo] No existe ningún grupo llamado '§f" + nombre + "§c'. Consulta §f/grupo lista§c."));
                yield 0;
            }
            // The default branch covers ALREADY_IN_GROUP:<group> and names the group the player is
            // already in. Suggestions do not stop a player from typing an unknown name;
            // ContestState reports that case as NOT_FOUND.
            default -> {
                String groupName = result.replace("ALREADY_IN_GROUP:", "");
                source.sendFailure(Component.literal(
                    "§c[Grupo] Ya perteneces al grupo §b" + groupName + "§c. Sal primero con §f/grupo salir§c."));
                yield 0;
            }
        };
    }

    private static int executeExpulsar(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("§c[Grupo] Solo jugadores pueden usar este comando."));
            return 0;
        }
        // The caller's name is sent as the would-be leader, and ContestState decides leadership
        // and membership, reporting them through the codes handled below. The target name is
        // passed exactly as typed, without lowercasing.
        String leaderName = player.getGameProfile().getName();
        String targetName = StringArgumentType.getString(ctx, "jugador");
        String result = ContestState.kickFromGroup(leaderName, targetName);

        return switch (result) {
            case "NOT_IN_GROUP" -> {
                source.sendFailure(Component.literal("§c[Grupo] No perteneces a ningún grupo."));
                yield 0;
            }
            case "NOT_LEADER" -> {
                source.sendFailure(Component.literal("§c[Grupo] Solo el líder puede expulsar miembros."));
                yield 0;
            }
            case "CANT_KICK_SELF" -> {
                source.sendFailure(Component.literal("§c[Grupo] No puedes expulsarte a ti mismo. Usa §f/grupo salir§c."));
                yield 0;
            }
            case "NOT_IN_YOUR_GROUP" -> {
                source.sendFailure(Component.literal("§c[Grupo] §f" + targetName + "§c no está en tu grupo."));
                yield 0;
            }
            // The success code has the form OK:<name>. For example, OK:ana yields ana, so the
            // reply shows the name ContestState reports as removed rather than the typed argument.
            default -> {
                // Formato: OK:<nombre_expulsado>
                String kicked = result.replace("OK:", "");
                source.sendSuccess(() -> Component.literal(
                    "§a[Grupo] Has expulsado a §f" + kicked + "§a de tu grupo.§r"), false);
                ContestState.save(source.getServer());
                yield 1;
            }
        };
    }

    private static int executeSalir(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("§c[Grupo] Solo jugadores pueden usar este comando."));
            return 0;
        }
        String result = ContestState.leaveGroup(player.getGameProfile().getName());

        // NOT_IN_GROUP is the only failure. Any other code counts as success and is saved, and the
        // message depends on its prefix.
        return switch (result) {
            case "NOT_IN_GROUP" -> {
                source.sendFailure(Component.literal("§c[Grupo] No perteneces a ningún grupo."));
                yield 0;
            }
            default -> {
                // DISSOLVED:<group> is shown as the leader's exit dissolving the group; for
                // example, DISSOLVED:rojos shows rojos. Any other code is read as OK:<group>.
                if (result.startsWith("DISSOLVED:")) {
                    String nombre = result.replace("DISSOLVED:", "");
                    source.sendSuccess(() -> Component.literal(
                        "§e[Grupo] Como líder, al salir el grupo §b" + nombre + "§e ha sido disuelto.§r"), false);
                } else {
                    String nombre = result.replace("OK:", "");
                    source.sendSuccess(() -> Component.literal(
                        "§a[Grupo] Has salido del grupo §b" + nombre + "§a.§r"), false);
                }
                ContestState.save(source.getServer());
                yield 1;
            }
        };
    }

    private static int executeDisolver(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("§c[Grupo] Solo jugadores pueden usar este comando."));
            return 0;
        }
        // Leadership is checked by ContestState, not here. NOT_IN_GROUP and NOT_LEADER are the
        // only failures; any other code is taken as OK:<group>.
        String result = ContestState.dissolveGroup(player.getGameProfile().getName());

        return switch (result) {
            case "NOT_IN_GROUP" -> {
                source.sendFailure(Component.literal("§c[Grupo] No perteneces a ningún grupo."));
                yield 0;
            }
            case "NOT_LEADER" -> {
                source.sendFailure(Component.literal("§c[Grupo] Solo el líder puede disolver el grupo."));
                yield 0;
            }
            default -> {
                String nombre = result.replace("OK:", "");
                source.sendSuccess(() -> Component.literal(
                    "§a[Grupo] Has disuelto el grupo §b" + nombre + "§a.§r"), false);
                ContestState.save(source.getServer());
                yield 1;
            }
        };
    }

    private static int executeInfo(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("§c[Grupo] Solo jugadores pueden usar este comando."));
            return 0;
        }
        // Looks up the group by the caller's name, where null means the player is in none. This
        // command only reads state, so it never saves.
        ContestState.GroupData g = ContestState.getPlayerGroup(player.getGameProfile().getName());
        if (g == null) {
            source.sendFailure(Component.literal(
                "§c[Grupo] No perteneces a ningún grupo. Crea uno con §f/grupo crear <nombre>§c."));
            return 0;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("§e[Grupo] §fTu grupo: §b").append(g.name).append("§r\n");
        sb.append("  Líder: §6").append(g.leader).append("§r\n");
        // The count is taken from members.size(). In the loop below, each member line is tagged
        // [Líder] when its name equals g.leader; for example, leader ana with members ana and luis
        // gives '• ana [Líder]' and '• luis'.
        sb.append("  Miembros §7(").append(g.members.size()).append("):§r\n");
        g.members.forEach(m -> {
            String role = m.equals(g.leader) ? " §6[Líder]" : "";
            sb.append("    §a• ").append(m).append(role).append("§r\n");
        });
        // trim drops the trailing newline left by the last member line, so the chat message does
        // not end in a blank line.
        String msg = sb.toString().trim();
        source.sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }

    private static int executeLista(CommandContext<CommandSourceStack> ctx) {
        // Unlike the other executors, this one has no player check, so the console and command
        // blocks can list groups too. An empty list still counts as success and returns 1.
        CommandSourceStack source = ctx.getSource();
        var all = ContestState.getAllGroups();
        if (all.isEmpty()) {
            source.sendSuccess(() -> Component.literal("§e[Grupo] No hay ningún grupo creado.§r"), false);
            return 1;
        }
        StringBuilder sb = new StringBuilder("§e[Grupo] Grupos existentes:§r\n");
        for (ContestState.GroupData g : all) {
            // Each group gets one line with its name, leader and member count; for example, 'rojos
            // (líder: ana, 2 miembros)'.
            sb.append("  §b").append(g.name)
              .append("§r §7(líder: §6").append(g.leader)
              .append("§7, ").append(g.members.size()).append(" miembros)§r\n");
        }
        String msg = sb.toString().trim();
        source.sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }
}
