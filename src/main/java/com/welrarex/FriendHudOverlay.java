/*
 * Draws a small top-right panel listing friends in the player's current dimension, each with a
 * compass direction and horizontal distance, plus a count of friends in other dimensions. It reads
 * FriendClientState.friendPositions every frame. It draws nothing while a screen is open, when no
 * world is loaded, or when the map integration reports itself available.
 */
package com.welrarex;

import java.util.Collection;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

// ─── HUD de posiciones de amigos ──────────────────────────────
@OnlyIn(Dist.CLIENT)
public class FriendHudOverlay {

    public static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) return; // no dibujar si hay menú abierto
        if (mc.level == null) return;
        if (XaeroIntegration.isAvailable()) return; // si Xaero está, los iconos están en el mapa

        Collection<FriendClientState.FriendPosition> positions =
            FriendClientState.friendPositions.values();
        if (positions.isEmpty()) return;

        String currentDim = mc.level.dimension().location().toString();
        // Without a player, distances are measured from the origin 0,0.
        double px = mc.player != null ? mc.player.getX() : 0;
        double pz = mc.player != null ? mc.player.getZ() : 0;

        // Panel en esquina superior derecha
        int panelW = 160;
        int panelX = g.guiWidth() - panelW - 4;
        int panelY = 4;
        int lineH = 10;

        long sameDimCount = positions.stream().filter(p -> p.dim.equals(currentDim)).count();
        long otherDimCount = positions.size() - sameDimCount;
        if (sameDimCount == 0 && otherDimCount == 0) return;

        // One header line, one line per same-dimension friend, and one summary line if any are
        // elsewhere. For example, 3 here and 2 elsewhere gives 5 lines, which is 56 pixels tall
        // with lineH 10 plus 6 of padding.
        int totalLines = (int) (sameDimCount + (otherDimCount > 0 ? 1 : 0) + 1);
        int panelH = totalLines * lineH + 6;

        // The ARGB colour uses alpha 0xAA over black for a translucent backdrop that extends 2
        // pixels left of the text.
        g.fill(panelX - 2, panelY, panelX + panelW, panelY + panelH, 0xAA_000000);
        g.drawString(mc.font, "§b§lAmigos:", panelX, panelY + 2, 0xFFFFFF, false);
        int y = panelY + 2 + lineH;

        for (FriendClientState.FriendPosition pos : positions) {
            if (!pos.dim.equals(currentDim)) continue;
            // Player coordinates are truncated toward zero before subtracting, and the distance
            // ignores height. For example, dx 30 and dz 40 give 50m.
            long dx   = pos.x - (long) px;
            long dz   = pos.z - (long) pz;
            long dist = (long) Math.sqrt(dx * dx + dz * dz);

            // Dirección cardinal
            String arrow = getArrow(dx, dz);
            String line  = "§f" + pos.name + " §7" + arrow + " §8" + dist + "m";
            g.drawString(mc.font, line, panelX, y, 0xFFFFFF, false);
            y += lineH;
        }

        if (otherDimCount > 0) {
            g.drawString(mc.font, "§8+" + otherDimCount + " en otra dim.", panelX, y, 0xFFFFFF, false);
        }
    }

    private static String getArrow(long dx, long dz) {
        // atan2 desde el este: 0°=E, +90°=S, -90°=N, 180°=W
        double angle = Math.toDegrees(Math.atan2(dz, dx));
        if (angle < 0) angle += 360; // normalizar a 0..360

        // The circle is split into eight 45-degree sectors centred on each direction. Since +z is
        // south, dx 0 and dz -10 give -90, which normalises to 270 and falls in N.
        if (angle < 22.5 || angle >= 337.5) return "E";
        if (angle < 67.5)                   return "SE";
        if (angle < 112.5)                  return "S";
        if (angle < 157.5)                  return "SW";
        if (angle < 202.5)                  return "W";
        if (angle < 247.5)                  return "NW";
        if (angle < 292.5)                  return "N";
        return "NE";
    }
}
