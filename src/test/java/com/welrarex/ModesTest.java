/*
 * Checks what vanish and admin mode change for other players, each test opening its own Game on a
 * temporary world in try-with-resources so the server closes when it ends. Visibility is read from
 * the lines each player receives, such as fake join and leave messages, packets and tab-list
 * headers, each prefixed with that player's name. Ops and non-ops are told apart by the join flag.
 * Vanish is also checked in the world folder's welrarex_vanish.json and across a disconnect and
 * rejoin within one Game.
 */
package com.welrarex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.welrarex.Game.assertLine;
import static com.welrarex.Game.assertNoLine;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /vanish, /adminmode, /mymode and the tab list's player count. */
class ModesTest {

    @TempDir Path world;

    @Test
    void vanishHidesFromNonOpsOnlyAndLastsAcrossRejoins() throws Exception {
        try (Game game = new Game(world)) {
            game.join("Alice", true);
            game.join("Bob", false);
            game.join("Carol", true);
            String alice = game.player("Alice").getUUID().toString();

            List<String> on = game.as("Alice", "/vanish");
            // Only non-op Bob gets the fake leave message, the tab-list removal carrying Alice's
            // UUID and the entity removal; op Carol gets no leave message.
            assertLine(on, "Bob < Alice left the game");
            assertLine(on, "Bob < packet ClientboundPlayerInfoRemovePacket[profileIds=[" + alice + "]]");
            assertLine(on, "Bob < packet ClientboundRemoveEntitiesPacket");
            assertNoLine(on, "Carol < Alice left the game");
            assertLine(on, "Alice < [Vanish] Activado.");
            // Vanish also makes the player invisible on the server, and her UUID is already in the
            // vanish file before any stop.
            assertTrue(game.player("Alice").isInvisible());
            assertTrue(Files.readString(world.resolve("welrarex_vanish.json")).contains(alice));

            // Disconnecting and rejoining in the same Game shows vanish is kept: the rejoin lines
            // greet Alice in vanish mode and hide her again from Bob.
            game.server.disconnect(game.player("Alice"));
            game.tick(0);
            game.join("Alice", true);
            List<String> rejoin = game.tick(0);
            assertLine(rejoin, "Alice < [Vanish] Has entrado al servidor en modo vanish.");
            assertLine(rejoin, "Bob < packet ClientboundPlayerInfoRemovePacket[profileIds=[" + alice + "]]");
            // The mode line separates its two halves with two spaces.
            assertLine(game.as("Alice", "/mymode"), "Alice < [Modo] Vanish ON  |  Admin OFF");

            game.join("Dave", false);
            // Dave is in another dimension when Alice reappears: he gets the join message but no
            // AddEntity packet, while Bob gets both.
            game.travels("Dave", "minecraft:the_nether");
            List<String> off = game.as("Alice", "/vanish");
            assertLine(off, "Bob < packet ClientboundPlayerInfoUpdatePacket[action=ADD_PLAYER, entries=[Alice]]");
            assertLine(off, "Bob < Alice joined the game");
            assertLine(off, "Bob < packet ClientboundAddEntityPacket[id=" + game.player("Alice").getId());
            // Carol is an op, so Alice was never hidden from her and no entity packet is sent to
            // her.
            assertNoLine(off, "Carol < packet ClientboundAddEntityPacket");
            assertLine(off, "Dave < Alice joined the game");
            assertNoLine(off, "Dave < packet ClientboundAddEntityPacket");
            assertLine(off, "Alice < [Vanish] Desactivado. Eres visible.");
            // Turning vanish off takes Alice's UUID out of the file again.
            assertTrue(!Files.readString(world.resolve("welrarex_vanish.json")).contains(alice));
        }
    }

    @Test
    void nonOpJoiningDoesNotSeeVanishedPlayers() throws Exception {
        try (Game game = new Game(world)) {
            game.join("Alice", true);
            game.as("Alice", "/vanish");
            String alice = game.player("Alice").getUUID().toString();
            game.join("Dave", false);
            // A non-op who joins after the vanish gets the removal packet on the next tick, while
            // op Olga, joining the same way, gets none.
            assertLine(game.tick(0), "Dave < packet ClientboundPlayerInfoRemovePacket[profileIds=[" + alice + "]]");
            game.join("Olga", true);
            assertNoLine(game.tick(0), "Olga < packet ClientboundPlayerInfoRemovePacket");
            game.as("Alice", "/vanish");
        }
    }

    @Test
    void tabCountLeavesOutVanishedPlayers() throws Exception {
        try (Game game = new Game(world)) {
            game.join("Alice", true);
            game.join("Bob", false);
            // After 100 ticks the header counts both players; each /vanish toggle sends the new
            // count at once, 1 while Alice is hidden and 2 again after.
            assertLine(game.tick(100), "Bob < packet ClientboundTabListPacket[header=WelraRex Jugadores en línea: 2");
            assertLine(game.as("Alice", "/vanish"), "Bob < packet ClientboundTabListPacket[header=WelraRex Jugadores en línea: 1");
            assertLine(game.as("Alice", "/vanish"), "Bob < packet ClientboundTabListPacket[header=WelraRex Jugadores en línea: 2");
            game.server.disconnect(game.player("Bob"));
            // A disconnect lowers the count too, seen on the next tick.
            assertLine(game.tick(0), "Alice < packet ClientboundTabListPacket[header=WelraRex Jugadores en línea: 1");
        }
    }

    @Test
    void adminModeShowsTheModeratorPrefixUntilQuit() throws Exception {
        try (Game game = new Game(world)) {
            game.join("Alice", true);
            game.join("Bob", false);
            List<String> on = game.as("Alice", "/adminmode");
            // Admin mode adds Alice to the team welrarex_admin with the prefix "[Moderando] " and
            // sends Bob the team packet.
            assertLine(on, "Bob < packet ClientboundSetPlayerTeamPacket[team=welrarex_admin, prefix=[Moderando] , player=Alice, action=add]");
            assertLine(on, "Alice < [Admin] Activado.");
            PlayerTeam team = game.server.getScoreboard().getPlayersTeam("Alice");
            // The prefix string keeps its § colour codes, a gold code before the tag and a reset
            // after it.
            assertEquals("§6[Moderando] §r", team.getPlayerPrefix().getString());
            assertLine(game.as("Alice", "/mymode"), "Alice < [Modo] Vanish OFF  |  Admin ON");

            assertLine(game.as("Alice", "/adminmode"), "Alice < [Admin] Desactivado.");
            // Turning the mode off leaves her in no team at all.
            assertNull(game.server.getScoreboard().getPlayersTeam("Alice"));

            // Moved to another team, as /team does, the player can still turn the mode off.
            game.as("Alice", "/adminmode");
            Scoreboard scoreboard = game.server.getScoreboard();
            scoreboard.addPlayerToTeam("Alice", scoreboard.addPlayerTeam("rojos"));
            assertLine(game.as("Alice", "/adminmode"), "Alice < [Admin] Desactivado.");
            // Turning the mode off did not take her out of the team she had been moved to.
            assertEquals("rojos", scoreboard.getPlayersTeam("Alice").getName());
            // Removing her from rojos by hand leaves her teamless before admin mode is turned on
            // again.
            scoreboard.removePlayerFromTeam("Alice", scoreboard.getPlayerTeam("rojos"));

            game.as("Alice", "/adminmode");
            game.server.disconnect(game.player("Alice"));
            // Quitting while admin mode is on also leaves her in no team.
            assertNull(game.server.getScoreboard().getPlayersTeam("Alice"));
        }
    }

    @Test
    void modeCommandsNeedAnOpPlayer() throws Exception {
        try (Game game = new Game(world)) {
            game.join("Bob", false);
            // From the console both mode commands refuse with an in-game-only message; to non-op
            // Bob they do not exist at all.
            assertLine(game.console("/vanish"), "console < [WelraRex] Este comando solo puede usarse en el juego.");
            assertLine(game.console("/adminmode"), "solo puede usarse en el juego");
            assertLine(game.as("Bob", "/vanish"), "Bob < Unknown or incomplete command");
            assertLine(game.as("Bob", "/mymode"), "Bob < Unknown or incomplete command");
        }
    }
}
