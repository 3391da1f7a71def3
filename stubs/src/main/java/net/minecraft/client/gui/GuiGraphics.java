// Stand-in for Minecraft's GuiGraphics: fills and text drawn into an image, in GUI coordinates.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;

public class GuiGraphics {
    private final Graphics2D g;
    private final int width;
    private final int height;

    public GuiGraphics(Graphics2D g, int width, int height) {
        this.g = g;
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }

    /** An ARGB fill between two corners, in either order. */
    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return font.draw(g, text, x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }
}
