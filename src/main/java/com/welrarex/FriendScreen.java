/*
 * Shows the friend list with controls on each row, an inline add-friend box and a modal remove
 * confirmation, sending each server-side change as a C2SFriendActionPacket. Only the bottom
 * buttons, the name box and its Send button are real widgets; the friend rows and the dialog are
 * painted in render and hit-tested by hand in mouseClicked, which repeat the same coordinates
 * (buttonXs, ITEM_H, the 230x80 dialog box). Rows are read from FriendClientState on every frame,
 * so a data change only has to relabel the requests button. A non-null confirmRemoveUuid marks the
 * dialog as open, and while it is, keys, scrolling and clicks go only to it.
 */
package com.welrarex;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Pantalla de amigos.
 *
 * Por cada amigo muestra:
 *   - Nombre + estado online/offline
 *   - Botón "Compartir ubicación" / "Dejar de compartir" (controla si YO le comparto)
 *   - Botón "Ocultar" / "Ver ubicación" (control LOCAL, solo afecta tu cliente)
 *   - Botón eliminar "X" con diálogo de confirmación
 */
@OnlyIn(Dist.CLIENT)
public class FriendScreen extends Screen {

    private static final int W = 380;
    private static final int H = 240;
    /**
     * Row pitch; rows are filled one pixel shorter, and clicks on that one-pixel gap match no row.
     */
    private static final int ITEM_H = 24;

    // Ancho de los dos botones de toggle (compartir + ver) y del botón X
    private static final int BTN_SHARE_W = 110;
    private static final int BTN_VIEW_W  = 100;
    private static final int BTN_REMOVE_W = 22;

    private int px, py;
    /**
     * Index of the first friend shown; mouseScrolled keeps it between 0 and the friend count minus
     * visibleRows.
     */
    private int scroll = 0;

    // Panel "añadir amigo"
    private boolean addingFriend = false;
    private EditBox addBox;
    private Button btnAdd, btnSend, btnRequests;

    // Diálogo confirmación eliminación
    private String confirmRemoveUuid = null;
    /**
     * Used only in the dialog message; confirmRemoveUuid alone decides whether the dialog is open
     * and who is removed.
     */
    private String confirmRemoveName = null;

    public FriendScreen() {
        super(Component.literal("Amigos"));
    }

    @Override
    protected void init() {
        // Taken on each opening, so going back from the requests screen points syncs here again.
        FriendClientState.onDataChanged = this::refreshWidgets;
        // The widgets below are built with the add panel closed, so its flag starts closed too.
        addingFriend = false;
        // Centers the 380x240 panel; every drawn and hit-tested coordinate is offset from px and
        // py.
        px = (width - W) / 2;
        py = (height - H) / 2;

        // The add row at py+186 sits between the separator at py+182 and the bottom buttons at
        // py+210.
        int addY = py + H - 54;

        addBox = new EditBox(font, px + 10, addY, 250, 16, Component.literal(""));
        addBox.setHint(Component.literal("Nombre del jugador..."));
        // Hidden until toggleAddFriend shows it together with btnSend.
        addBox.setVisible(false);
        addRenderableWidget(addBox);

        btnSend = addRenderableWidget(Button.builder(
                Component.literal("Enviar"),
                b -> doSendRequest()
        ).bounds(px + 265, addY, 50, 16).build());
        btnSend.visible = false;

        int botY = py + H - 30;
        btnAdd = addRenderableWidget(Button.builder(
                Component.literal("+ Anadir amigo"),
                b -> toggleAddFriend()
        ).bounds(px + 10, botY, 120, 20).build());

        // Carries the pending count at creation; refreshWidgets rewrites it when the requests
        // change.
        btnRequests = addRenderableWidget(Button.builder(
                Component.literal(requestsLabel()),
                b -> openRequests()
        ).bounds(px + 140, botY, 110, 20).build());

        addRenderableWidget(Button.builder(
                Component.literal("Cerrar"),
                b -> onClose()
        ).bounds(px + W - 85, botY, 75, 20).build());
    }

    /**
     * With 3 pending requests this gives 'Solicitudes (3)'; with none the count is left out.
     */
    private String requestsLabel() {
        int n = FriendClientState.pendingRequests.size();
        return n > 0 ? "Solicitudes (" + n + ")" : "Solicitudes";
    }

    /**
     * Only the requests label depends on synced data outside render, since rows are redrawn from
     * FriendClientState each frame; btnRequests is null until init has run once.
     */
    private void refreshWidgets() {
        if (btnRequests != null)
            btnRequests.setMessage(Component.literal(requestsLabel()));
    }

    /**
     * Flips the panel, the box and the Send button together; opening clears old text and focuses
     * the box so typing goes straight into it.
     */
    private void toggleAddFriend() {
        addingFriend = !addingFriend;
        addBox.setVisible(addingFriend);
        btnSend.visible = addingFriend;
        if (addingFriend) { addBox.setValue(""); setFocused(addBox); }
        btnAdd.setMessage(Component.literal(addingFriend ? "Cancelar" : "+ Anadir amigo"));
    }

    /**
     * A blank or all-space name sends nothing and leaves the panel open; otherwise the trimmed
     * name is the SEND_REQUEST payload and the panel closes.
     */
    private void doSendRequest() {
        String name = addBox.getValue().trim();
        if (name.isEmpty()) return;
        PacketDistributor.sendToServer(new FriendPackets.C2SFriendActionPacket("SEND_REQUEST", name));
        toggleAddFriend();
    }

    private void openRequests() {
        // Passing this as parent lets the requests screen come back here; its constructor takes
        // over the data callback until init here takes it back.
        minecraft.setScreen(new FriendRequestsScreen(this));
    }

    @Override
    public void onClose() {
        // A closed screen takes no more syncs, and the callback no longer holds it.
        FriendClientState.onDataChanged = () -> {};
        super.onClose();
    }

    // ═══════════════════════════════════════════════════════
    //  INPUT
    // ═══════════════════════════════════════════════════════

    @Override
    public boolean keyPressed(int key, int sc, int mod) {
        // Con el diálogo abierto: Escape cancela, Enter confirma
        if (confirmRemoveUuid != null) {
            // While the dialog is open every key is consumed, so nothing reaches the EditBox or
            // other widgets.
            if (key == GLFW.GLFW_KEY_ESCAPE) { cancelConfirm(); return true; }
            if (key == GLFW.GLFW_KEY_ENTER) { doConfirmRemove(); return true; }
            return true;
        }
        // Enter submits the typed name only while the add panel is open.
        if (addingFriend && key == GLFW.GLFW_KEY_ENTER) { doSendRequest(); return true; }
        // Escape goes through onClose so the data callback is cleared as well.
        if (key == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }
        return super.keyPressed(key, sc, mod);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dX, double dY) {
        if (confirmRemoveUuid != null) return true; // bloquear scroll con diálogo abierto
        // The scroll zone runs from py+35 for listHeight (135) pixels, slightly larger than the
        // five drawn rows at py+48 to py+168.
        int listY = py + 35;
        if (mx >= px + 5 && mx <= px + W - 5 &&
                my >= listY && my <= listY + listHeight()) {
            // visibleRows is 135/24 = 5, so with 8 friends maxScroll is 3.
            int maxScroll = Math.max(0, FriendClientState.friends.size() - visibleRows());
            // Moves one row per wheel notch whatever the delta's size; a positive dY lowers scroll
            // toward the top, and the clamp holds it in 0..maxScroll, so scroll 3 with dY -1 stays
            // 3 for 8 friends.
            scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(dY)));
            return true;
        }
        return super.mouseScrolled(mx, my, dX, dY);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // Manejar diálogo de confirmación primero
        if (confirmRemoveUuid != null) {
            // Must match renderConfirmDialog's box and button rectangles; on a 427-pixel-wide
            // screen dx is (427-230)/2 = 98.
            int dW = 230, dH = 80;
            int dx = (width - dW) / 2;
            int dy = (height - dH) / 2;
            int byY = dy + dH - 26;
            // Botón Cancelar
            if (mx >= dx + 15 && mx < dx + 100 && my >= byY && my < byY + 18) {
                cancelConfirm(); return true;
            }
            // Botón Eliminar
            if (mx >= dx + 130 && mx < dx + 215 && my >= byY && my < byY + 18) {
                doConfirmRemove(); return true;
            }
            return true; // bloquear clics fuera del diálogo
        }

        // Row buttons react only while the add panel is closed; otherwise clicks pass to the
        // widgets.
        if (!addingFriend) {
            int listY = py + 48;
            List<FriendClientState.FriendInfo> friends = FriendClientState.friends;
            // Walks the same visible window as renderFriendList and stops at the end of the list.
            for (int i = 0; i < visibleRows(); i++) {
                int idx = i + scroll;
                if (idx >= friends.size()) break;
                FriendClientState.FriendInfo fi = friends.get(idx);
                int iy = listY + i * ITEM_H;
                // Skips rows the pointer is not on; inside a row the full 23-pixel height counts
                // for the buttons, not just their drawn 17-pixel body.
                if (my < iy || my >= iy + ITEM_H - 1) continue;

                int[] xs = buttonXs();
                int shareX  = xs[0];
                int viewX   = xs[1];
                int removeX = xs[2];

                // ── Botón compartir ubicación (control propio, server-side) ──
                if (mx >= shareX && mx < shareX + BTN_SHARE_W) {
                    // The payload is the uuid, a pipe, then 'true' or 'false' from concatenating
                    // the boolean.
                    boolean newShare = !fi.iShareWithThem;
                    PacketDistributor.sendToServer(
                            new FriendPackets.C2SFriendActionPacket("SET_SHARE_LOCATION",
                                    fi.uuid + "|" + newShare));
                    fi.iShareWithThem = newShare; // actualización optimista local
                    return true;
                }

                // ── Botón ocultar/ver ubicación (control local, solo en este cliente) ──
                if (mx >= viewX && mx < viewX + BTN_VIEW_W) {
                    // Flips a flag kept in FriendClientState on this client only; no packet is
                    // sent.
                    boolean nowHidden = !FriendClientState.isHiddenInWorld(fi.uuid);
                    FriendClientState.setHiddenInWorld(fi.uuid, nowHidden);
                    return true;
                }

                // ── Botón X → abrir diálogo de confirmación ──
                if (mx >= removeX && mx < removeX + BTN_REMOVE_W) {
                    // Opens the dialog; nothing is sent until it is confirmed.
                    confirmRemoveUuid = fi.uuid;
                    confirmRemoveName = fi.name;
                    return true;
                }
            }
        }
        return super.mouseClicked(mx, my, btn);
    }

    /** Devuelve [shareX, viewX, removeX] según el ancho del panel. */
    private int[] buttonXs() {
        // Laid out right to left with 6-pixel gaps: for W=380, removeX is px+350, viewX px+244 and
        // shareX px+128, leaving the names the space from px+19 to the share button.
        int removeX = px + W - BTN_REMOVE_W - 8;
        int viewX   = removeX - BTN_VIEW_W - 6;
        int shareX  = viewX  - BTN_SHARE_W - 6;
        return new int[]{shareX, viewX, removeX};
    }

    /**
     * Clearing the uuid is what closes the dialog.
     */
    private void cancelConfirm() {
        confirmRemoveUuid = null;
        confirmRemoveName = null;
    }

    private void doConfirmRemove() {
        // With no dialog open nothing is sent; in both cases the dialog state is cleared
        // afterwards.
        if (confirmRemoveUuid != null) {
            PacketDistributor.sendToServer(
                    new FriendPackets.C2SFriendActionPacket("REMOVE_FRIEND", confirmRemoveUuid));
        }
        cancelConfirm();
    }

    // ═══════════════════════════════════════════════════════
    //  RENDER
    // ═══════════════════════════════════════════════════════

    /**
     * The fills at the top of render are this screen's background. The base one, which
     * super.render draws first, would cover them.
     */
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) { }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Dim layer, panel, border, header bar and two separators (under the list header at py+44
        // and above the add row at py+182) are drawn before the widgets.
        g.fill(0, 0, width, height, 0xAA000000);
        g.fill(px, py, px + W, py + H, 0xEE111111);
        drawBorder(g, px, py, W, H, 0xFF666666);
        g.fill(px, py, px + W, py + 22, 0xFF142A3E);
        g.fill(px + 5, py + 44, px + W - 5, py + 45, 0xFF334455);
        g.fill(px + 5, py + H - 58, px + W - 5, py + H - 57, 0xFF334455);

        // Widgets are drawn here, so the text and painted rows below sit on top of them.
        super.render(g, mouseX, mouseY, partialTick);

        g.drawCenteredString(font, "§b§lAMIGOS", px + W / 2, py + 7, 0xFFFFFF);

        int listStartY = py + 30;
        g.drawString(font, "§7Amigos §8(" + FriendClientState.friends.size() + ")",
                px + 10, listStartY, 0xFFFFFF, false);

        if (FriendClientState.friends.isEmpty()) {
            g.drawCenteredString(font, "§7No tienes amigos todavia.",
                    px + W / 2, listStartY + 40, 0xFFFFFF);
            g.drawCenteredString(font, "§8Usa '+ Anadir amigo' para empezar.",
                    px + W / 2, listStartY + 54, 0xFFFFFF);
        } else {
            // Rows start at py+48, the same listY that mouseClicked tests against.
            renderFriendList(g, mouseX, mouseY, listStartY + 18);
        }

        // Diálogo de confirmación de eliminación (encima de todo)
        if (confirmRemoveUuid != null) {
            // Drawn last so its dimming covers the panel, the rows and the widgets.
            renderConfirmDialog(g, mouseX, mouseY);
        }
    }

    private void renderFriendList(GuiGraphics g, int mouseX, int mouseY, int listY) {
        List<FriendClientState.FriendInfo> friends = FriendClientState.friends;
        int rows = visibleRows();
        int[] xs = buttonXs();
        int shareX  = xs[0];
        int viewX   = xs[1];
        int removeX = xs[2];

        for (int i = 0; i < rows; i++) {
            int idx = i + scroll;
            if (idx >= friends.size()) break;
            FriendClientState.FriendInfo fi = friends.get(idx);
            int iy = listY + i * ITEM_H;

            // The stripe follows the on-screen index i, not the friend index, so stripes stay in
            // place while scrolling.
            g.fill(px + 5, iy, px + W - 5, iy + ITEM_H - 1,
                    i % 2 == 0 ? 0x1AFFFFFF : 0x0DFFFFFF);

            // Punto de estado online/offline
            g.fill(px + 9, iy + 9, px + 14, iy + 14,
                    fi.online ? 0xFF44FF44 : 0xFF666666);

            // Nombre con color según estado
            String nameColor = fi.online ? "§f" : "§7";
            g.drawString(font, nameColor + fi.name, px + 19, iy + 8, 0xFFFFFF, false);

            // Button bodies span iy+3 to iy+20, while hover and clicks use the whole row.
            int btnTop = iy + 3;
            int btnBot = iy + ITEM_H - 4;

            // ── Botón compartir ubicación ────────────────────────────────
            boolean sharing = fi.iShareWithThem;
            boolean hoverShare = mouseX >= shareX && mouseX < shareX + BTN_SHARE_W
                    && mouseY >= iy && mouseY < iy + ITEM_H - 1;
            // Red when sharing, since a click would stop it, and green when a click would start
            // it; each turns brighter under the pointer.
            int shareBg = sharing
                    ? (hoverShare ? 0xFFB52424 : 0xFF8B1A1A)
                    : (hoverShare ? 0xFF1F9F1F : 0xFF1B7A1B);
            String shareLabel = sharing ? "§fDejar de compartir" : "§fCompartir ubicacion";
            g.fill(shareX, btnTop, shareX + BTN_SHARE_W, btnBot, shareBg);
            g.drawCenteredString(font, shareLabel, shareX + BTN_SHARE_W / 2, iy + 8, 0xFFFFFF);

            // ── Botón ocultar/ver ubicación ──────────────────────────────
            boolean hidden = FriendClientState.isHiddenInWorld(fi.uuid);
            boolean hoverView = mouseX >= viewX && mouseX < viewX + BTN_VIEW_W
                    && mouseY >= iy && mouseY < iy + ITEM_H - 1;
            int viewBg = hoverView ? 0xFF606060 : 0xFF404040;
            // The label names what a click does, so a hidden friend offers 'Ver ubicacion'.
            String viewLabel = hidden ? "§fVer ubicacion" : "§fOcultar ubicacion";
            g.fill(viewX, btnTop, viewX + BTN_VIEW_W, btnBot, viewBg);
            g.drawCenteredString(font, viewLabel, viewX + BTN_VIEW_W / 2, iy + 8, 0xFFFFFF);

            // ── Botón X (eliminar) ───────────────────────────────────────
            boolean hoverRemove = mouseX >= removeX && mouseX < removeX + BTN_REMOVE_W
                    && mouseY >= iy && mouseY < iy + ITEM_H - 1;
            g.fill(removeX, btnTop, removeX + BTN_REMOVE_W, btnBot,
                    hoverRemove ? 0xFF8B0000 : 0xFF550000);
            g.drawCenteredString(font, "§cX", removeX + BTN_REMOVE_W / 2, iy + 8, 0xFFFFFF);
        }

        // Shown only when the list is longer than five rows; it gives the first visible position
        // over the total, so scroll 3 with 8 friends reads '4/8'.
        if (FriendClientState.friends.size() > rows)
            g.drawString(font, "§8" + (scroll + 1) + "/" + FriendClientState.friends.size(),
                    px + W - 35, listY - 12, 0xFFFFFF, false);
    }

    /** Diálogo modal de confirmación para eliminar amigo. */
    private void renderConfirmDialog(GuiGraphics g, int mouseX, int mouseY) {
        // Oscurecer pantalla
        g.fill(0, 0, width, height, 0xCC000000);

        // Same box as the click test in mouseClicked; both must change together.
        int dW = 230, dH = 80;
        int dx = (width - dW) / 2;
        int dy = (height - dH) / 2;

        g.fill(dx, dy, dx + dW, dy + dH, 0xFF1A1A1A);
        drawBorder(g, dx, dy, dW, dH, 0xFF888888);

        // Cabecera del diálogo
        g.fill(dx, dy, dx + dW, dy + 18, 0xFF8B1A1A);
        g.drawCenteredString(font, "§f§lEliminar amigo", dx + dW / 2, dy + 5, 0xFFFFFF);

        // Mensaje
        g.drawCenteredString(font, "§f¿Eliminar a §e" + confirmRemoveName + "§f de tus amigos?",
                dx + dW / 2, dy + 28, 0xFFFFFF);

        // Botón Cancelar
        int byY = dy + dH - 26;
        // Buttons are 85 wide at dx+15 and dx+130 and 18 high from dy+54; hover uses the same
        // bounds as the clicks.
        boolean hoverCancel = mouseX >= dx + 15 && mouseX < dx + 100
                && mouseY >= byY && mouseY < byY + 18;
        g.fill(dx + 15, byY, dx + 100, byY + 18,
                hoverCancel ? 0xFF606060 : 0xFF404040);
        // dx+15+42 is the middle of the 85-pixel Cancel button.
        g.drawCenteredString(font, "§fCancelar", dx + 15 + 42, byY + 5, 0xFFFFFF);

        // Botón Eliminar
        boolean hoverDel = mouseX >= dx + 130 && mouseX < dx + 215
                && mouseY >= byY && mouseY < byY + 18;
        g.fill(dx + 130, byY, dx + 215, byY + 18,
                hoverDel ? 0xFFB52424 : 0xFF8B1A1A);
        g.drawCenteredString(font, "§fEliminar", dx + 130 + 42, byY + 5, 0xFFFFFF);
    }

    /**
     * Draws one-pixel lines along the inside of the rectangle's four edges, like the helper in
     * FriendRequestsScreen.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x+w, y+1, color);
        g.fill(x, y+h-1, x+w, y+h, color);
        g.fill(x, y, x+1, y+h, color);
        g.fill(x+w-1, y, x+w, y+h, color);
    }

    /**
     * Height of the scroll zone; divided by ITEM_H it sets how many rows are drawn and clickable.
     */
    private int listHeight() { return 135; }
    private int visibleRows()  { return listHeight() / ITEM_H; }

    /**
     * The game keeps running behind the screen in single player.
     */
    @Override public boolean isPauseScreen() { return false; }
}
