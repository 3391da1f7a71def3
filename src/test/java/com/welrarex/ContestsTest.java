/*
 * Tests the contest admin commands, player groups, individual and group registration, the help
 * text and the hourly announcement of open contests. Each test runs through a Game on a new world
 * with Alice and Bob as plain players and Admin as an operator. Each assertion checks the lines
 * the game printed during one call. assertLine matches substrings, so many expected strings are
 * only fragments of a line.
 */
package com.welrarex;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.welrarex.Game.assertLine;
import static com.welrarex.Game.assertNoLine;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** /concurso, /grupo, /inscribirse, /desinscribirse, /inscritos, /ayuda and the hourly notice. */
class ContestsTest {

    /**
     * JUnit gives each test a fresh folder, so contests and groups do not carry over between
     * tests.
     */
    @TempDir Path world;
    Game game;

    @BeforeEach
    void start() throws Exception {
        // The Game constructor drains the startup output, so the first command returns only its
        // own lines.
        game = new Game(world);
        game.join("Alice", false);
        game.join("Bob", false);
        // Lines from the console method run with the server's source. Only the players' own calls
        // go through these three accounts.
        game.join("Admin", true);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    @Test
    void adminRunsAContestThroughItsLife() {
        // The ID given as "Mina" is stored as "mina", and the remaining words become the display
        // name.
        assertLine(game.console("/concurso crear Mina Gran Concurso de Minería"),
                "[Concurso] Concurso Gran Concurso de Minería creado con ID mina.");
        // "MINA" finds the contest too, so the ID lookup here ignores case. The echo keeps the
        // casing as typed.
        assertLine(game.console("/concurso abrir MINA"), "Inscripciones del concurso MINA: ABIERTO.");
        // "Mixto" is accepted and is shown back in upper case with its meaning.
        assertLine(game.console("/concurso modo mina Mixto"), "cambiado a MIXTO (individual + grupos)");
        // Alice's registration is accepted because the contest is open and its mode is mixed.
        game.as("Alice", "/inscribirse mina");
        List<String> info = game.console("/concurso info mina");
        assertLine(info, "Estado: ABIERTO");
        // The group count of 0 and Alice's bullet both appear in the same info output.
        assertLine(info, "Grupos inscritos (0):");
        assertLine(info, "• Alice");
        assertLine(game.console("/concurso lista"), "Gran Concurso de Minería (mina) [ABIERTO] [MIXTO]");

        assertLine(game.console("/concurso expulsar mina Alice"), "Alice ha sido eliminado del concurso mina.");
        game.as("Bob", "/inscribirse mina");
        // Bob had just registered, so the count of 0 below shows that limpiar empties the list
        // rather than removing one player.
        assertLine(game.console("/concurso limpiar mina"), "Lista de inscritos del concurso mina vaciada.");
        assertLine(game.console("/concurso info mina"), "Jugadores individuales (0):");
        assertLine(game.console("/concurso cerrar mina"), "CERRADO");
        assertLine(game.console("/concurso borrar mina"), "Concurso mina eliminado.");
        // After borrar, no contest is left in the list.
        assertLine(game.console("/concurso lista"), "No hay ningún concurso creado.");
    }

    @Test
    void contestCommandsRefuseWhatDoesNotExist() {
        game.console("/concurso crear mina Mina");
        // A repeated ID is refused, and the first contest stays.
        assertLine(game.console("/concurso crear mina Otra"), "Ya existe un concurso con la ID 'mina'.");
        assertLine(game.console("/concurso abrir pesca"), "No existe ningún concurso con ID 'pesca'.");
        // "equipos" is not one of the accepted modes.
        assertLine(game.console("/concurso modo mina equipos"), "Modo inválido.");
        assertLine(game.console("/concurso info pesca"), "No existe ningún concurso con ID 'pesca'.");
        assertLine(game.console("/concurso expulsar mina Nadie"), "No se encontró a Nadie inscrito en mina.");
        // A non-operator gets the command parser's unknown command message on a line addressed to
        // her ("Alice < "). The subcommand is not available to her at all.
        assertLine(game.as("Alice", "/concurso borrar mina"), "Alice < Unknown or incomplete command");
    }

    @Test
    void playersFormAndLeaveGroups() {
        // The group name is stored in lower case, and the creator becomes its leader.
        assertLine(game.as("Alice", "/grupo crear Rojos"), "Has creado el grupo rojos. Eres el líder.");
        // Joining with "ROJOS" finds "rojos", so group lookup ignores case too.
        assertLine(game.as("Bob", "/grupo unirse ROJOS"), "Te has unido al grupo rojos.");
        List<String> info = game.as("Bob", "/grupo info");
        assertLine(info, "Líder: Alice");
        assertLine(info, "• Alice [Líder]");
        // The console can list groups, and the list shows the leader and the member count.
        assertLine(game.console("/grupo lista"), "rojos (líder: Alice, 2 miembros)");

        assertLine(game.as("Bob", "/grupo disolver"), "Solo el líder puede disolver el grupo.");
        assertLine(game.as("Bob", "/grupo expulsar Alice"), "Solo el líder puede expulsar miembros.");
        // The second expulsion of Bob below fails because he is no longer a member. The leader
        // cannot expel herself either.
        assertLine(game.as("Alice", "/grupo expulsar Bob"), "Has expulsado a Bob de tu grupo.");
        assertLine(game.as("Alice", "/grupo expulsar Bob"), "Bob no está en tu grupo.");
        assertLine(game.as("Alice", "/grupo expulsar Alice"), "No puedes expulsarte a ti mismo.");
        game.as("Bob", "/grupo unirse rojos");
        assertLine(game.as("Bob", "/grupo salir"), "Has salido del grupo rojos.");
        // When the leader leaves, the whole group is dissolved rather than passed to someone else.
        assertLine(game.as("Alice", "/grupo salir"), "Como líder, al salir el grupo rojos ha sido disuelto.");
        assertLine(game.as("Alice", "/grupo info"), "No perteneces a ningún grupo.");

        game.as("Alice", "/grupo crear azules");
        assertLine(game.as("Alice", "/grupo disolver"), "Has disuelto el grupo azules.");
    }

    @Test
    void groupCommandsRefuseBadRequests() {
        // The console has no player to put in a group.
        assertLine(game.console("/grupo crear rojos"), "[Grupo] Solo jugadores pueden usar este comando.");
        assertLine(game.as("Bob", "/grupo unirse verdes"), "No existe ningún grupo llamado 'verdes'.");
        game.as("Alice", "/grupo crear rojos");
        assertLine(game.as("Bob", "/grupo crear rojos"), "Ya existe un grupo llamado 'rojos'.");
        game.as("Bob", "/grupo unirse rojos");
        // A player belongs to at most one group, so Bob cannot create a second one.
        assertLine(game.as("Bob", "/grupo crear azules"), "Ya perteneces al grupo rojos.");
        assertLine(game.as("Admin", "/grupo salir"), "No perteneces a ningún grupo.");
    }

    @Test
    void playersRegisterAloneOrAsAGroup() {
        game.console("/concurso crear mina Mina");
        // A new contest starts with registration closed.
        assertLine(game.as("Bob", "/inscribirse mina"), "Las inscripciones de mina están cerradas.");
        game.console("/concurso abrir mina");
        // The message reports the running count, here 1 after Bob's registration.
        assertLine(game.as("Bob", "/inscribirse mina"), "¡Te has inscrito en Mina correctamente! Hay 1 jugadores inscritos.");
        assertLine(game.as("Bob", "/inscribirse mina"), "Ya estás inscrito individualmente en mina.");
        assertLine(game.as("Alice", "/inscritos mina"), "• Bob");
        assertLine(game.as("Bob", "/desinscribirse mina"), "Te has desinscrito de mina.");
        assertLine(game.as("Bob", "/desinscribirse mina"), "No estás inscrito individualmente en mina.");

        // Changing the mode wipes the registrations made under the old one.
        game.console("/concurso modo mina grupos");
        // In group mode, registering alone is refused.
        assertLine(game.as("Bob", "/inscribirse mina"), "Este concurso es solo por grupos.");
        // Registering as a group needs the player to be in a group.
        assertLine(game.as("Bob", "/inscribirse grupo mina"), "No perteneces a ningún grupo.");
        game.as("Alice", "/grupo crear rojos");
        game.as("Bob", "/grupo unirse rojos");
        // Any member can register the group, and the message counts its members: 2 here.
        assertLine(game.as("Bob", "/inscribirse grupo mina"), "¡El grupo rojos se ha inscrito en Mina con 2 miembro(s)!");
        // The same group cannot be registered twice, whoever asks.
        assertLine(game.as("Alice", "/inscribirse grupo mina"), "Tu grupo rojos ya está inscrito en mina.");
        // The listing shows the group with its members in brackets.
        assertLine(game.console("/inscritos mina"), "• rojos [Alice, Bob]");
        // Alice can unregister the group that Bob registered.
        assertLine(game.as("Alice", "/desinscribirse grupo mina"), "El grupo rojos se ha desinscrito de mina.");
        assertLine(game.as("Alice", "/desinscribirse grupo mina"), "Tu grupo no está inscrito en mina.");

        game.console("/concurso modo mina individual");
        assertLine(game.as("Bob", "/inscribirse grupo mina"), "Este concurso es solo individual.");
        assertLine(game.as("Bob", "/inscribirse pesca"), "No existe ningún concurso con ID 'pesca'.");
        // The console is refused because only players can register.
        assertLine(game.console("/inscribirse mina"), "[Concurso] Solo jugadores pueden inscribirse.");
    }

    @Test
    void ayudaListsTheGroupAndRegistrationCommands() {
        // Help lines are sent to the player, hence the "Bob < " prefix.
        List<String> help = game.as("Bob", "/ayuda");
        assertLine(help, "Bob < ══ Ayuda — Concursos y Grupos ══");
        assertLine(help, "/grupo crear <nombre>");
        assertLine(help, "/inscritos <id>");
    }

    @Test
    void openContestsAreAnnouncedEveryHour() {
        game.console("/concurso crear mina Mina");
        game.console("/concurso crear pesca Pesca");
        game.console("/concurso abrir mina");
        game.console("/concurso modo mina grupos");
        // 72000 ticks at 20 ticks a second is 3600 seconds. After 71999 ticks no announcement has
        // been made.
        assertNoLine(game.tick(72000 - 1), "[Concurso] ¡El concurso");
        List<String> hour = game.tick(1);
        // The 72000th tick announces the open contest to each player and names its group mode.
        // Pesca is still closed and is not mentioned.
        assertLine(hour, "Alice < [Concurso] ¡El concurso Mina (inscripción por grupos) tiene inscripciones abiertas! Usa /inscribirse mina para participar.");
        assertLine(hour, "Bob < [Concurso] ¡El concurso Mina");
        assertNoLine(hour, "Pesca");
    }

    @Test
    void contestAndGroupArgumentsAreSuggested() throws Exception {
        game.console("/concurso crear mina Mina");
        game.console("/concurso crear pesca Pesca");
        game.console("/concurso abrir pesca");
        game.as("Alice", "/grupo crear rojos");
        // Contest IDs are suggested for every contest, closed or open, in the order mina, pesca.
        assertEquals(List.of("mina", "pesca"), game.suggest("concurso info "));
        // inscribirse suggests only open contests. Its literal "grupo" subcommand is filtered out
        // here.
        assertEquals(List.of("pesca"), game.suggest("inscribirse ").stream().filter(s -> !s.equals("grupo")).toList());
        // Unregistering offers every contest, including the closed mina.
        assertEquals(List.of("mina", "pesca"), game.suggest("desinscribirse grupo "));
        // Suggestions are filtered by the typed prefix, so "g" leaves only "grupos".
        assertEquals(List.of("grupos"), game.suggest("concurso modo mina g"));
        assertEquals(List.of("rojos"), game.suggest("grupo unirse r"));
    }
}
