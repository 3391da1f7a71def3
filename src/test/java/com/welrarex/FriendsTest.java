/*
 * Tests the friends feature from packets through to the client's screens, state and HUD. Alice
 * plays on the game's own client and sends her handshake on the first tick. Bob and Carol have no
 * client here, so their packets are delivered straight to the server. The helpers send a packet or
 * click the open screen and then return the lines from tick(0). Drawn text is captured by a
 * GuiGraphics subclass that records each drawString at 480x270. Assertions read both the printed
 * lines and the static fields of FriendClientState, and one test also reads the client config
 * file.
 */
package com.welrarex;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.welrarex.Game.assertLine;
import static com.welrarex.Game.assertNoLine;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The friends system end to end: Alice plays on this game's client, Bob and Carol on modded
 * clients of their own. Clicks use the screens' GUI coordinates at 480x270.
 */
class FriendsTest {

    @TempDir Path world;
    Game game;
    /**
     * The test class uses the same client instance as Game, which ticks this client in tick and
     * close.
     */
    final Minecraft mc = Minecraft.getInstance();

    @BeforeEach
    void start() throws Exception {
        game = new Game(world);
        game.joinClient("Alice", false);
        for (String name : List.of("Bob", "Carol")) {
            game.join(name, false);
            // Bob and Carol announce the mod as a client would, and the tick below lets the server
            // handle it.
            PayloadRegistrar.deliverToServer(game.player(name), new FriendPackets.C2SHandshakePacket());
        }
        game.tick(1);
    }

    @AfterEach
    void stop() {
        game.close();
    }

    /**
     * tick(0) runs no tick. It only drains queued work and the log, so the result holds just what
     * the packet caused.
     */
    private List<String> send(String player, String action, String param) {
        PayloadRegistrar.deliverToServer(game.player(player), new FriendPackets.C2SFriendActionPacket(action, param));
        return game.tick(0);
    }

    private List<String> click(int x, int y) {
        mc.screen.mouseClicked(x, y, 0);
        return game.tick(0);
    }

    private String uuid(String player) {
        return game.player(player).getUUID().toString();
    }

    /**
     * /amigos only asks for the screen, which opens on the next tick after the server replies.
     */
    private void openFriends() {
        game.as("Alice", "/amigos");
        assertLine(game.tick(1), "screen opened FriendScreen");
    }

    /**
     * The request is sent by name and accepted with the sender's UUID.
     */
    private void befriend(String other) {
        send(other, "SEND_REQUEST", "Alice");
        send("Alice", "ACCEPT_REQUEST", uuid(other));
    }

    /** The text the registered HUD layer draws this frame. */
    private List<String> hudText() {
        // The HUD layer is looked up by its registered id and drawn once, with DeltaTracker.ONE.
        return textDrawn(g -> mc.guiLayers.get(ResourceLocation.fromNamespaceAndPath("welrarex", "friend_hud")).render(g, DeltaTracker.ONE));
    }

    private List<String> textDrawn(Consumer<GuiGraphics> draw) {
        List<String> drawn = new ArrayList<>();
        // Only calls to this drawString signature are recorded. The returned width of 0 is what
        // callers get back.
        GuiGraphics recorder = new GuiGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics(), 480, 270) {
            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
                drawn.add(text);
                return 0;
            }
        };
        draw.accept(recorder);
        return drawn;
    }

    @Test
    void modLoadsWithItsMetadataKeyLayerAndConfig() throws Exception {
        assertTrue(ModList.get().isLoaded("welrarex"));
        // Game always loads with xaero false, so the minimap mod must not count as loaded.
        assertFalse(ModList.get().isLoaded("xaerominimap"));
        String toml = new String(getClass().getResourceAsStream("/META-INF/neoforge.mods.toml").readAllBytes());
        // The mods.toml is expected to declare the minimap as an optional dependency.
        assertTrue(toml.contains("modId=\"xaerominimap\"\ntype=\"optional\""));
        String lang = new String(getClass().getResourceAsStream("/assets/welrarex/lang/en_us.json").readAllBytes());
        assertTrue(lang.contains("\"key.welrarex.friends\""));
        assertTrue(mc.keyMappings.containsKey("key.welrarex.friends"));
        assertTrue(mc.guiLayers.containsKey(ResourceLocation.fromNamespaceAndPath("welrarex", "friend_hud")));
        // Loading the mod creates its config folder under the shared config directory.
        assertTrue(Files.isDirectory(Game.configDir.resolve("welrarex")));
    }

    @Test
    void handshakeOnTheFirstTickThenAmigosOpensTheScreen() throws Exception {
        // A fresh Game lets Alice join with no tick run yet, so her handshake has not been sent.
        game.close();
        game = new Game(world);
        game.joinClient("Alice", false);
        // Before the handshake arrives, /amigos replies that the mod is needed on the client.
        assertLine(game.as("Alice", "/amigos"), "Alice < [Amigos] Necesitas tener el mod instalado en el cliente");
        assertLine(game.tick(1), "Alice > payload C2SHandshakePacket[]");
        // The handshake goes out once, on the first tick only.
        assertNoLine(game.tick(1), "C2SHandshakePacket");
        openFriends();
        assertInstanceOf(FriendScreen.class, mc.screen);
        // The console has no client, so it is refused.
        assertLine(game.console("/amigos"), "[Amigos] Solo jugadores pueden usar este comando.");
    }

    @Test
    void friendsKeyOpensTheScreen() {
        mc.keyMappings.get("key.welrarex.friends").click();
        // The key sends a sync request on the first tick. The screen opens on the second tick,
        // after the reply.
        assertLine(game.tick(1), "Alice > payload C2SFriendActionPacket[action=REQUEST_SYNC, param=]");
        assertLine(game.tick(1), "screen opened FriendScreen");
    }

    @Test
    void requestFromTheAddBoxIsAcceptedByTheOtherPlayer() {
        openFriends();
        // At (70, 230) the friends screen's add button opens the add panel.
        click(70, 230);
        // Back from the requests screen the panel is closed again, and the add button opens it.
        click(200, 230);
        click(200, 235);
        click(70, 230);
        // Clicking at (265, 206) sends nothing by itself. The request goes out only after a name
        // is typed and Enter is pressed.
        assertNoLine(click(265, 206), "payload");
        "Bob".chars().forEach(c -> mc.screen.charTyped((char) c, 0));
        // 257 is the GLFW code for Enter.
        mc.screen.keyPressed(257, 0, 0);
        // The drained lines hold both Alice's packet and the notice the server sent Bob.
        List<String> sent = game.tick(0);
        assertLine(sent, "Alice > payload C2SFriendActionPacket[action=SEND_REQUEST, param=Bob]");
        assertLine(sent, "Bob < [Amigos] Alice te ha enviado una solicitud de amistad.");

        List<String> accepted = send("Bob", "ACCEPT_REQUEST", uuid("Alice"));
        assertLine(accepted, "Alice < [Amigos] Bob aceptó tu solicitud.");
        // The client's friend list is filled by the server's sync, with Bob marked online.
        assertEquals("Bob", FriendClientState.friends.get(0).name);
        assertTrue(FriendClientState.friends.get(0).online);
    }

    @Test
    void crossedRequestIsAcceptedAtOnce() {
        send("Bob", "SEND_REQUEST", "Alice");
        // The name "bob" is matched ignoring case. Because Bob had already asked, Alice's request
        // makes them friends at once.
        List<String> crossed = send("Alice", "SEND_REQUEST", "bob");
        assertLine(crossed, "Alice < [Amigos] ¡Bob ya te había enviado una solicitud! Ahora sois amigos.");
        assertLine(crossed, "Bob < [Amigos] ¡Alice ha aceptado tu solicitud! Ahora sois amigos.");
        assertLine(send("Alice", "SEND_REQUEST", "Bob"), "Alice < [Amigos] Ya sois amigos.");
    }

    @Test
    void requestsToOneselfOrToNobodyAreRefused() {
        // The self check ignores case too: "alice" is still Alice.
        assertLine(send("Alice", "SEND_REQUEST", "alice"), "Alice < [Amigos] No puedes añadirte a ti mismo.");
        assertLine(send("Alice", "SEND_REQUEST", "Zed"), "Alice < [Amigos] Jugador 'Zed' no encontrado.");
        send("Alice", "SEND_REQUEST", "Carol");
        // A second request to the same player is refused while the first is pending.
        assertLine(send("Alice", "SEND_REQUEST", "Carol"), "Alice < [Amigos] Ya enviaste una solicitud a este jugador.");
    }

    @Test
    void shareButtonStopsTheOtherPlayerGettingThisOnesPosition() {
        befriend("Bob");
        openFriends();
        // Only a changed position is sent again, so Alice goes where no other test puts her.
        game.player("Alice").teleportTo(7, 64, 7);
        // Within 20 ticks, Bob receives a positions packet whose JSON starts with Alice's UUID.
        assertLine(game.tick(20), "Bob < packet ClientboundCustomPayloadPacket[payload=S2CFriendPositionsPacket[json=[ { \"uuid\": \"" + uuid("Alice"));
        // The share toggle in the first friend row sends the param "uuid|false" for Bob.
        assertLine(click(180, 70), "Alice > payload C2SFriendActionPacket[action=SET_SHARE_LOCATION, param=" + uuid("Bob") + "|false]");
        // After sharing is turned off, Bob's next positions packet is an empty JSON array.
        assertLine(game.tick(20), "Bob < packet ClientboundCustomPayloadPacket[payload=S2CFriendPositionsPacket[json=[]]]");
        // Bob still shares with Alice.
        assertTrue(FriendClientState.friendPositions.containsKey(uuid("Bob")));
    }

    @Test
    void hideButtonIsKeptInTheClientConfig() throws Exception {
        befriend("Bob");
        openFriends();
        // Hiding is client-side only. No packet goes out, and Bob's UUID is written to the client
        // config file.
        assertNoLine(click(300, 70), "payload");
        Path config = Game.configDir.resolve("welrarex").resolve("welrarex_client.json");
        assertTrue(Files.readString(config).contains(uuid("Bob")));

        // Clearing the in-memory set and rereading the file shows the hidden state comes back from
        // disk.
        FriendClientState.hiddenInWorld.clear();
        FriendClientState.initConfig(Game.configDir.resolve("welrarex"));
        assertTrue(FriendClientState.isHiddenInWorld(uuid("Bob")));
        // A second click shows Bob again and rewrites the file without his UUID.
        click(300, 70);
        assertFalse(Files.readString(config).contains(uuid("Bob")));
    }

    @Test
    void removeGoesOutOnlyAfterTheConfirmDialog() {
        befriend("Bob");
        openFriends();
        // The remove button only opens a confirm dialog, and the click at (140, 155) cancels it
        // without sending.
        assertNoLine(click(405, 70), "payload");
        assertNoLine(click(140, 155), "payload");
        click(405, 70);
        // 256 is the GLFW code for Escape, which closes the dialog and leaves the friends screen
        // open.
        mc.screen.keyPressed(256, 0, 0);
        assertTrue(mc.screen instanceof FriendScreen);
        click(405, 70);
        // Only the confirm at (260, 155) sends REMOVE_FRIEND, and the server's reply then empties
        // the client's friend list.
        List<String> removed = click(260, 155);
        assertLine(removed, "Alice > payload C2SFriendActionPacket[action=REMOVE_FRIEND, param=" + uuid("Bob") + "]");
        assertLine(removed, "Alice < [Amigos] Has eliminado a Bob de tus amigos.");
        assertTrue(FriendClientState.friends.isEmpty());
    }

    @Test
    void requestsScreenAcceptsRejectsCancelsAndGoesBack() {
        send("Bob", "SEND_REQUEST", "Alice");
        send("Carol", "SEND_REQUEST", "Alice");
        game.join("Dave", false);
        // Dave has no handshake here. Alice's request to him is still sent and becomes her one
        // outgoing request.
        send("Alice", "SEND_REQUEST", "Dave");
        openFriends();
        // At (200, 230) the requests button opens the requests screen.
        assertLine(click(200, 230), "screen opened FriendRequestsScreen");

        // Each answer carries the other player's UUID as its param.
        assertLine(click(255, 70), "Alice > payload C2SFriendActionPacket[action=ACCEPT_REQUEST, param=" + uuid("Bob") + "]");
        assertLine(click(315, 70), "Alice > payload C2SFriendActionPacket[action=REJECT_REQUEST, param=" + uuid("Carol") + "]");
        // Cancelling the outgoing request to Dave uses a button lower on the screen, at y 120.
        assertLine(click(305, 120), "Alice > payload C2SFriendActionPacket[action=CANCEL_REQUEST, param=" + uuid("Dave") + "]");
        // Both client lists are empty once the server has handled the three answers.
        assertTrue(FriendClientState.pendingRequests.isEmpty());
        assertTrue(FriendClientState.sentRequests.isEmpty());
        assertEquals("Bob", FriendClientState.friends.get(0).name);
        // At (200, 235) the back button returns to the friends screen.
        assertLine(click(200, 235), "screen opened FriendScreen");

        // Back on the friends screen, the next sync updates its requests button.
        send("Dave", "SEND_REQUEST", "Alice");
        // The screen is rendered at mouse (0, 0) and must draw the updated count of 1 after Dave's
        // new request.
        assertTrue(textDrawn(g -> mc.screen.render(g, 0, 0, 0)).contains("Solicitudes (1)"));
    }

    @Test
    void positionsReachTheHudPanelAndAreClearedOnLogout() {
        befriend("Bob");
        befriend("Carol");
        // Bob is 40 blocks east and 30 north (negative z) of the origin. The expected "NE 50m"
        // below fits a viewer at the origin: the square root of 40² + 30² is 50.
        game.player("Bob").teleportTo(40, 64, -30);
        // Carol is in another dimension, so the HUD counts her in the last line instead of listing
        // her.
        game.travels("Carol", "minecraft:the_nether");
        // The 20 ticks give the positions time to reach Alice's client before the HUD is read.
        game.tick(20);
        assertEquals(List.of("§b§lAmigos:", "§fBob §7NE §850m", "§8+1 en otra dim."), hudText());

        // Disconnecting Alice clears her client's positions, and the HUD then draws nothing.
        game.server.disconnect(game.player("Alice"));
        assertTrue(FriendClientState.friendPositions.isEmpty());
        assertTrue(hudText().isEmpty());
    }
}
