/*
 * Checks that each kind of state the mod keeps is written to JSON files in the world folder and
 * read back when a new Game opens that folder. The first test fills every store in one game and
 * checks that the six files exist after it closes. It then opens an unrelated world to show
 * nothing carries over in memory, and reopens the first world to check each lock, vanish, the
 * contest, the group and the friend request. The second test starts on truncated files and expects
 * the start to go on with defaults.
 */
package com.welrarex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.welrarex.Game.assertLine;
import static com.welrarex.Game.assertNoLine;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Every kind of state is written to the world folder and read back on the next start. */
class PersistenceTest {

    @TempDir Path world;
    @TempDir Path otherWorld;

    @Test
    void stateSurvivesARestartOnTheSameWorld() throws Exception {
        try (Game game = new Game(world)) {
            game.join("Alice", true);
            ServerPlayer bob = game.join("Bob", false);
            game.console("/welrarex lock diamond");
            game.console("/blockmine lock block minecraft:stone");
            game.console("/blockuse lock anvil");
            game.console("/blockdim lock the_end");
            game.as("Alice", "/vanish");
            game.console("/concurso crear mina Mina");
            game.console("/concurso abrir mina");
            game.as("Bob", "/grupo crear rojos");
            // Packets are delivered straight to the server as if from Bob's client: a handshake,
            // then a friend request to Alice.
            PayloadRegistrar.deliverToServer(bob, new FriendPackets.C2SHandshakePacket());
            PayloadRegistrar.deliverToServer(bob, new FriendPackets.C2SFriendActionPacket("SEND_REQUEST", "Alice"));
            game.tick(0);
        }
        // The files are checked only after the game has closed.
        for (String file : List.of("welrarex_state.json", "welrarex_vanish.json", "welrarex_blockuse.json",
                "welrarex_custombreak.json", "welrarex_contests.json", "welrarex_friends.json")) {
            assertTrue(Files.exists(world.resolve(file)), file);
        }

        // Another world starts without this one's ore locks and vanish, so only the files can
        // bring them back.
        try (Game game = new Game(otherWorld)) {
            game.join("Alice", true);
            assertNoLine(game.tick(0), "modo vanish");
            game.console("/blockuse unlock all");
            // Diamond ore breaks in the other world, so the lock seen after the restart can only
            // come from the first world's file.
            assertTrue(game.breaks("Alice", "minecraft:diamond_ore"));
        }

        try (Game game = new Game(world)) {
            game.join("Bob", false);
            game.join("Alice", true);
            assertLine(game.tick(0), "Alice < [Vanish] Has entrado al servidor en modo vanish.");
            assertFalse(game.breaks("Bob", "minecraft:diamond_ore"));
            assertFalse(game.breaks("Bob", "minecraft:stone"));
            assertEquals(InteractionResult.FAIL, game.uses("Bob", "minecraft:anvil"));
            assertFalse(game.travels("Bob", "minecraft:the_end"));
            assertLine(game.console("/concurso info mina"), "Estado: ABIERTO");
            assertLine(game.as("Bob", "/grupo info"), "Tu grupo: rojos");
            PayloadRegistrar.deliverToServer(game.player("Alice"), new FriendPackets.C2SHandshakePacket());
            // Alice's handshake is answered with her friend data, where Bob's request is still
            // pending after the restart.
            assertLine(game.tick(0), "\"pendingRequests\": [ { \"uuid\": \"" + game.player("Bob").getUUID() + "\", \"name\": \"Bob\" } ]");
            game.as("Alice", "/vanish");
        }
    }

    @Test
    void filesLeftHalfWrittenNeitherStopTheStartNorAreLost() throws Exception {
        // Each file is cut off in the middle of a value, so none of them parses.
        Files.writeString(world.resolve("welrarex_state.json"), "{ \"diamond\": tr");
        Files.writeString(world.resolve("welrarex_vanish.json"), "[ \"");
        Files.writeString(world.resolve("welrarex_blockuse.json"), "{ \"lockedBlocks\": {");
        String friends = "[ { \"uuid\": \"00000000-0000-0000-0000-000000000001\", \"name\": \"Ana\" }, { \"uuid\": \"";
        Files.writeString(world.resolve("welrarex_friends.json"), friends);
        try (Game game = new Game(world)) {
            game.join("Bob", false);
            // With the state file unreadable, diamond stays unlocked, as if no lock were saved.
            assertTrue(game.breaks("Bob", "minecraft:diamond_ore"));
        }
        // The stop saved a new friends file; the unreadable one is kept beside it.
        assertEquals(friends, Files.readString(world.resolve("welrarex_friends.json.bak")));
    }
}
