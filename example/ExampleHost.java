// The one short example: it does the host's part and no more. It starts the stand-in game with
// the mod loaded (client and integrated server in this JVM) and runs a script from standard input,
// one action a line, '#' for comments. At the end of input the server stops.
//
//   --world DIR   the world folder (default run/world)
//   --config DIR  the client's config folder (default run/config)
//   --xaero       Xaero's Minimap counts as installed

import com.welrarex.FriendPackets;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Starts a server on the world folder after the loader has run, then plays a script read from
 * standard input. Each script line is echoed and passed to run, which chooses an action by the
 * first word: a server command, a player action, a friends packet, client input, or a screenshot.
 * After every line, tasks the server has queued are drained. Exceptions thrown by run, player,
 * place or screen are caught in main, printed as "error: " plus the message, and the script goes
 * on. The server reference and the stopped flag are shared by main and run, and mouseX and mouseY
 * carry the last click position over to screenshot.
 */
public class ExampleHost {
    private static MinecraftServer server;
    /**
     * Only the stop action sets this. Once it is set, main refuses every later line and skips its
     * own final stop.
     */
    private static boolean stopped;
    /**
     * Both values are 0 until the first click. They are passed to screenshot as the last clicked
     * position.
     */
    private static int mouseX, mouseY;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Path world = Path.of("run", "world");
        boolean xaero = false;
        // An option that takes a value reads the next argument through ++i. A trailing "--world"
        // with no value therefore throws out of main before the server starts.
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--world" -> world = Path.of(args[++i]);
                // The folder is set here, before ModLoader.load below runs.
                case "--config" -> FMLPaths.CONFIGDIR.set(Path.of(args[++i]));
                case "--xaero" -> xaero = true;
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        ModLoader.load(xaero);
        server = new MinecraftServer(world);
        server.start();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // readLine returns null at end of input, which ends the loop and leads to the stop that
        // follows it.
        for (String line; (line = in.readLine()) != null; ) {
            // A trailing space is kept for suggest, where it starts the next word.
            line = line.startsWith("suggest ") ? line.stripLeading() : line.strip();
            // Blank lines and '#' lines are skipped without an echo.
            if (line.isEmpty() || line.startsWith("#")) continue;
            // The echo comes before the stopped check, so every script line shows in the output,
            // even after stop.
            System.out.println("> " + line);
            if (stopped) {
                System.out.println("error: the server has stopped");
                continue;
            }
            // One failing action is reported and does not end the script. An exception with no
            // message prints as "error: null".
            try {
                run(line);
            } catch (Exception e) {
                System.out.println("error: " + e.getMessage());
            }
            // This runs after failed lines as well, so work queued by a command or a packet is
            // done before the next line is read.
            server.runPendingTasks();
        }
        if (!stopped) server.stop();
    }

    /**
     * Lines starting with '/' run with the server's own command source. Any other line is split on
     * single spaces, so a missing word throws ArrayIndexOutOfBoundsException and the error is
     * reported by main.
     */
    private static void run(String line) throws Exception {
        Minecraft client = Minecraft.getInstance();
        if (line.startsWith("/")) {
            server.runCommand(server.createCommandSourceStack(), line);
            return;
        }
        String[] w = line.split(" ");
        switch (w[0]) {
            case "join" -> {
                // The flags are whatever follows the name, in any order. For example, "join Bob op
                // client" gives op and client both true.
                var flags = Arrays.asList(w).subList(2, w.length);
                ServerPlayer p = server.connect(w[1], flags.contains("op"), flags.contains("client"));
                System.out.println("joined " + w[1] + " uuid=" + p.getUUID());
            }
            case "quit" -> server.disconnect(player(w[1]));
            case "break" -> player(w[1]).destroyBlock(place(player(w[1]), w[2]));
            case "use" -> System.out.println("result " + player(w[1]).useBlock(place(player(w[1]), w[2])));
            case "travel" -> {
                // w[2] must be a resource location such as minecraft:the_nether. An unknown key
                // makes getLevel return null, and that null becomes the error below.
                ServerLevel to = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(w[2])));
                if (to == null) throw new IllegalArgumentException("No dimension " + w[2]);
                player(w[1]).changeDimension(to);
                System.out.println(w[1] + " is in " + player(w[1]).level().dimension().location());
            }
            case "move" -> player(w[1]).teleportTo(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "tick" -> {
                // With no count, one tick runs. Each round ticks the server, then the client, then
                // drains queued tasks, so "tick 20" runs 20 such rounds.
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) {
                    server.tickServer();
                    client.tick();
                    server.runPendingTasks();
                }
            }
            case "suggest" -> {
                // The text is taken raw from the line, so the trailing space kept above survives,
                // and one leading slash is dropped. For example, "suggest /concurso info " asks
                // for the next argument of "concurso info ".
                String typed = line.substring("suggest ".length()).replaceFirst("^/", "");
                System.out.println("suggestions " + server.getCommands().getDispatcher()
                        .getCompletionSuggestions(typed, server.createCommandSourceStack()));
            }
            case "handshake" -> PayloadRegistrar.deliverToServer(player(w[1]), new FriendPackets.C2SHandshakePacket());
            case "send" -> PayloadRegistrar.deliverToServer(player(w[1]),
                    new FriendPackets.C2SFriendActionPacket(w[2], w.length > 3 ? line.split(" ", 4)[3] : ""));
            case "key" -> client.keyMappings.get("key.welrarex.friends").click();
            case "click" -> {
                mouseX = Integer.parseInt(w[1]);
                mouseY = Integer.parseInt(w[2]);
                // Button 0 is the left mouse button.
                screen().mouseClicked(mouseX, mouseY, 0);
            }
            // The words are the x and y position and the vertical amount; the horizontal amount is
            // fixed at 0.
            case "scroll" -> screen().mouseScrolled(Double.parseDouble(w[1]), Double.parseDouble(w[2]), 0, Double.parseDouble(w[3]));
            // Each UTF-16 unit is typed on its own, so a character outside the Basic Multilingual
            // Plane arrives as two surrogate chars.
            case "type" -> line.substring("type ".length()).chars().forEach(c -> screen().charTyped((char) c, 0));
            // The key code is a GLFW code, such as 257 for Enter or 256 for Escape. The scancode
            // and modifiers are 0.
            case "press" -> screen().keyPressed(Integer.parseInt(w[1]), 0, 0);
            case "screenshot" -> {
                client.screenshot(Path.of(w[1]), mouseX, mouseY);
                System.out.println("saved " + w[1]);
            }
            case "stop" -> {
                server.stop();
                stopped = true;
            }
            default -> {
                // For example, "Alice /grupo crear rojos" runs "/grupo crear rojos" as Alice. The
                // substring skips the name and one space and keeps the slash.
                if (w.length > 1 && w[1].startsWith("/")) {
                    server.runCommand(player(w[0]).createCommandSourceStack(), line.substring(w[0].length() + 1));
                } else {
                    throw new IllegalArgumentException("Unknown action: " + line);
                }
            }
        }
    }

    private static ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException("No player " + name + " online");
        return p;
    }

    /** Puts a block of that id under the player, where the player then breaks or uses it. */
    private static BlockPos place(ServerPlayer p, String id) {
        // ResourceLocation.parse throws on an id it cannot parse, so only a parsed id reaches the
        // null check.
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
        if (block == null) throw new IllegalArgumentException("No block " + id);
        BlockPos feet = p.blockPosition();
        // The block goes one below the block the player's feet are in.
        BlockPos pos = new BlockPos(feet.getX(), feet.getY() - 1, feet.getZ());
        // Flag 3 is 1 | 2: neighbours are updated and the change is sent to clients.
        p.level().setBlock(pos, block.defaultBlockState(), 3);
        return pos;
    }

    private static Screen screen() {
        var screen = Minecraft.getInstance().screen;
        // Screen actions fail until something opens a screen, for example the key action or
        // /amigos.
        if (screen == null) throw new IllegalStateException("No screen open");
        return screen;
    }
}
