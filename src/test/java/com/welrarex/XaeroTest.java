/*
 * Runs the friends feature with the minimap integration loaded: Game.load(true) is called before
 * the Game is built, and the recorded lines show the marker calls. Bob and Alice become friends
 * through packets, Bob moves, and the test checks his marker position, its removal when Alice
 * hides him in the /amigos screen, and the marker reset when Alice logs out.
 */
package com.welrarex;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.welrarex.Game.assertLine;
import static com.welrarex.Game.assertNoLine;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** With Xaero's Minimap installed, friends are markers on its radar instead of the HUD panel. */
class XaeroTest {

    @TempDir Path world;

    @Test
    void friendPositionsBecomeMinimapMarkers() throws Exception {
        Game.load(true);
        try (Game game = new Game(world)) {
            game.joinClient("Alice", false);
            ServerPlayer bob = game.join("Bob", false);
            PayloadRegistrar.deliverToServer(bob, new FriendPackets.C2SHandshakePacket());
            PayloadRegistrar.deliverToServer(bob, new FriendPackets.C2SFriendActionPacket("SEND_REQUEST", "Alice"));
            game.tick(1);
            PayloadRegistrar.deliverToServer(game.player("Alice"),
                    new FriendPackets.C2SFriendActionPacket("ACCEPT_REQUEST", bob.getUUID().toString()));
            bob.teleportTo(40, 64, -30);

            String marker = "xaero marker " + bob.getUUID();
            // Bob was teleported to 40, 64, -30 and the marker is at 40.5, 64.0, -29.5, so x and z
            // each get 0.5 while y is unchanged.
            assertLine(game.tick(20), marker + " at 40.5 64.0 -29.5 minecraft:overworld");
            assertTrue(XaeroIntegration.isAvailable());

            // Hiding Bob on this client takes his marker off the map.
            game.as("Alice", "/amigos");
            game.tick(1);
            Minecraft.getInstance().screen.mouseClicked(300, 70, 0);
            assertLine(game.tick(0), marker + " removed");

            game.server.disconnect(game.player("Alice"));
            List<String> logout = game.tick(0);
            assertLine(logout, "xaero markers reset");
            assertNoLine(logout, marker + " at");
        }
    }
}
