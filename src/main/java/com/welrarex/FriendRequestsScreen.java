/*
 * Lists the player's received and sent friend requests in a fixed popup over a parent screen, with
 * buttons on each row that send an ACCEPT_REQUEST, REJECT_REQUEST or CANCEL_REQUEST action packet
 * carrying that player's uuid. The constructor registers a callback on FriendClientState that
 * clears and rebuilds every widget from the current request lists, so init must lay out its button
 * rows exactly where render draws the matching names. Escape and the back button both reopen the
 * parent screen rather than closing the menu.
 */
package com.welrarex;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Popup secundario para aceptar/rechazar/cancelar solicitudes de amistad.
 */
@OnlyIn(Dist.CLIENT)
public class FriendRequestsScreen extends Screen {

    private static final int W = 280;
    private static final int H = 240;

    private final Screen parent;
    /**
     * Panel corner, set in init and read by render for all drawing.
     */
    private int px, py;

    public FriendRequestsScreen(Screen parent) {
        super(Component.literal("Solicitudes de amistad"));
        this.parent = parent;
        // Rebuilding replaces the button rows, so the screen ends up with one row per current
        // request after a sync; init also recomputes px and py from the current size.
        FriendClientState.onDataChanged = () -> { clearWidgets(); init(); };
    }

    @Override
    protected void init() {
        // Centers the 280x240 panel; every button bound and fill below is offset from px and py.
        px = (width - W) / 2;
        py = (height - H) / 2;

        int y = py + 50;

        // Solicitudes recibidas: Aceptar / Rechazar
        for (FriendClientState.SimplePlayerInfo info : FriendClientState.pendingRequests) {
            // Copied into a local on each pass so each button's lambda sends the uuid of its own
            // row.
            String uuid = info.uuid;
            // Accept spans px+W-130 to px+W-72 and Reject starts three pixels later at px+W-69,
            // ending seven pixels inside the right border.
            addRenderableWidget(Button.builder(
                    Component.literal("§aAceptar"),
                    b -> PacketDistributor.sendToServer(
                            new FriendPackets.C2SFriendActionPacket("ACCEPT_REQUEST", uuid))
            ).bounds(px + W - 130, y, 58, 16).build());

            addRenderableWidget(Button.builder(
                    Component.literal("§cRechazar"),
                    b -> PacketDistributor.sendToServer(
                            new FriendPackets.C2SFriendActionPacket("REJECT_REQUEST", uuid))
            ).bounds(px + W - 69, y, 62, 16).build());

            // Each received request takes a 20-pixel row; render steps its name rows by the same
            // amount.
            y += 20;
        }

        // Solicitudes enviadas: Cancelar
        int sentStart = py + 50 + Math.max(FriendClientState.pendingRequests.size(), 1) * 20 + 30;
        // The sent section starts below at least one row even when nothing is pending, the same
        // room render gives the '(ninguna)' placeholder; with 2 pending, sentStart is
        // py+50+2*20+30 = py+120, twenty pixels below the separator render draws at py+100,
        // leaving room for the 'Enviadas' label.
        y = sentStart;
        for (FriendClientState.SimplePlayerInfo info : FriendClientState.sentRequests) {
            String uuid = info.uuid;
            addRenderableWidget(Button.builder(
                    Component.literal("§7Cancelar"),
                    b -> PacketDistributor.sendToServer(
                            new FriendPackets.C2SFriendActionPacket("CANCEL_REQUEST", uuid))
            ).bounds(px + W - 80, y, 73, 16).build());
            y += 20;
        }

        // Botón volver
        addRenderableWidget(Button.builder(
                Component.literal("< Volver"),
                b -> minecraft.setScreen(parent)
        ).bounds(px + W / 2 - 45, py + H - 26, 90, 20).build());
    }

    /**
     * The fills at the top of render are this screen's background. The base one, which
     * super.render draws first, would cover them.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) { }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dim layer, panel, border and header bar go down before super.render so the buttons
        // appear over them.
        g.fill(0, 0, width, height, 0xAA000000);
        g.fill(px, py, px + W, py + H, 0xEE111111);
        drawBorder(g, px, py, W, H, 0xFF666666);

        g.fill(px, py, px + W, py + 22, 0xFF142A3E);
        g.fill(px + 5, py + 26, px + W - 5, py + 27, 0xFF334455);

        int y = py + 50;

        // Separador entre recibidas y enviadas
        int sentLabelY = y + (FriendClientState.pendingRequests.isEmpty() ? 20 :
                FriendClientState.pendingRequests.size() * 20) + 10;
        // Same one-row minimum as sentStart in init, so the separator stays 20 pixels above the
        // first Cancel button whether or not any request is pending.
        g.fill(px + 5, sentLabelY, px + W - 5, sentLabelY + 1, 0xFF334455);

        // Draws the buttons; the text drawn after this stays on top of them.
        super.render(g, mouseX, mouseY, partialTick);

        g.drawCenteredString(font, "§b§lSOLICITUDES DE AMISTAD", px + W / 2, py + 7, 0xFFFFFF);
        g.drawString(font, "§eRecibidas §8(" + FriendClientState.pendingRequests.size() + "):", px + 10, py + 30, 0xFFFFFF, false);

        // The placeholder fills the one row that init reserves through Math.max(size, 1).
        if (FriendClientState.pendingRequests.isEmpty()) {
            g.drawString(font, "§7(ninguna)", px + 15, y + 1, 0xFFFFFF, false);
        } else {
            for (FriendClientState.SimplePlayerInfo info : FriendClientState.pendingRequests) {
                g.drawString(font, "§f" + info.name, px + 15, y + 2, 0xFFFFFF, false);
                y += 20;
            }
        }

        g.drawString(font, "§7Enviadas §8(" + FriendClientState.sentRequests.size() + "):", px + 10, sentLabelY + 4, 0xFFFFFF, false);
        // Both lists are walked in the same order and step by 20, so each sent name shares a row
        // with the Cancel button init placed for that entry.
        y = sentLabelY + 22;

        if (FriendClientState.sentRequests.isEmpty()) {
            g.drawString(font, "§7(ninguna)", px + 15, y + 1, 0xFFFFFF, false);
        } else {
            for (FriendClientState.SimplePlayerInfo info : FriendClientState.sentRequests) {
                g.drawString(font, "§7" + info.name, px + 15, y + 2, 0xFFFFFF, false);
                y += 20;
            }
        }
    }

    /**
     * Draws one-pixel lines along the inside of the rectangle's top, bottom, left and right edges.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Escape returns to the parent screen instead of closing every screen.
        if (key == GLFW.GLFW_KEY_ESCAPE) { minecraft.setScreen(parent); return true; }
        return super.keyPressed(key, scan, mods);
    }

    /**
     * The game keeps running behind the popup in single player.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
