// Stand-in for Minecraft's client: the local player and level while in a world, the open screen,
// the font, key mappings, GUI layers and the main-thread queue. The host logs it in and out, ticks
// it and takes screenshots (GUI layers, then the open screen, at GUI size 480x270).
package net.minecraft.client;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.HostLog;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;
    /** Image pixels per GUI pixel in screenshots. */
    private static final int SCALE = 2;
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    public final Map<String, KeyMapping> keyMappings = new LinkedHashMap<>();
    public final Map<ResourceLocation, LayeredDraw.Layer> guiLayers = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public static Minecraft getInstance() { return INSTANCE; }

    public void setScreen(Screen newScreen) {
        if (screen != null) HostLog.print("screen", "closed " + screen.getClass().getSimpleName());
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, GUI_WIDTH, GUI_HEIGHT);
            HostLog.print("screen", "opened " + newScreen.getClass().getSimpleName());
        }
    }

    public void execute(Runnable task) { tasks.add(task); }

    // ── The host's part ──────────────────────────────────────────────────────

    public boolean hasPendingTasks() { return !tasks.isEmpty(); }

    public void runPendingTasks() {
        while (!tasks.isEmpty()) tasks.poll().run();
    }

    public void logIn(ServerPlayer serverCopy) {
        level = new ClientLevel(serverCopy.level().dimension());
        player = new LocalPlayer(level, serverCopy);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    public void logOut() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        setScreen(null);
        player = null;
        level = null;
    }

    public void tick() {
        // The client follows its player into another dimension with a new level.
        if (player != null && player.serverCopy().level().dimension() != level.dimension()) {
            level = new ClientLevel(player.serverCopy().level().dimension());
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        runPendingTasks();
    }

    /** Draws one frame, GUI layers under the open screen, and saves it as a PNG. */
    public void screenshot(Path file, int mouseX, int mouseY) throws IOException {
        BufferedImage image = new BufferedImage(GUI_WIDTH * SCALE, GUI_HEIGHT * SCALE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // A plain backdrop stands for the world, dark when no world is loaded.
        g.setColor(level != null ? new Color(0x6E9A4C) : new Color(0x202020));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.scale(SCALE, SCALE);
        GuiGraphics graphics = new GuiGraphics(g, GUI_WIDTH, GUI_HEIGHT);
        for (LayeredDraw.Layer layer : guiLayers.values()) layer.render(graphics, DeltaTracker.ONE);
        if (screen != null) screen.render(graphics, mouseX, mouseY, 0);
        g.dispose();
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }
}
