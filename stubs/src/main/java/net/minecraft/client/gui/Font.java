// Stand-in for Minecraft's Font: draws text with its § colour and bold codes, using an AWT font
// in GUI units.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;

public class Font {
    private static final int[] PALETTE = {
            0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
            0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF};
    private static final java.awt.Font PLAIN = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private static final java.awt.Font BOLD = PLAIN.deriveFont(java.awt.Font.BOLD);
    private static final FontRenderContext CONTEXT = new FontRenderContext(null, true, true);

    public final int lineHeight = 9;

    /**
     * Widths come from an AWT sans-serif font, so they differ from Minecraft's own glyph widths.
     */
    public int width(String text) {
        return draw(null, text, 0, 0, 0, false);
    }

    /** Draws (or with no graphics only measures) the text; returns the x where it ends. */
    int draw(Graphics2D g, String text, int x, int y, int color, boolean shadow) {
        int base = (color & 0xFC000000) == 0 ? color | 0xFF000000 : color;
        int current = base;
        boolean bold = false;
        float pos = x;
        StringBuilder run = new StringBuilder();
        for (int i = 0; i <= text.length(); i++) {
            boolean code = i < text.length() - 1 && text.charAt(i) == '\u00a7';
            if (i < text.length() && !code) {
                run.append(text.charAt(i));
                continue;
            }
            java.awt.Font font = bold ? BOLD : PLAIN;
            if (run.length() > 0) {
                if (g != null) {
                    g.setFont(font);
                    if (shadow) {
                        g.setColor(new Color((current & 0xFCFCFC) >> 2 | (current & 0xFF000000), true));
                        g.drawString(run.toString(), pos + 1, y + 8);
                    }
                    g.setColor(new Color(current, true));
                    g.drawString(run.toString(), pos, y + 7);
                }
                pos += (float) font.getStringBounds(run.toString(), CONTEXT).getWidth();
                run.setLength(0);
            }
            if (!code) break;
            char c = Character.toLowerCase(text.charAt(++i));
            int index = "0123456789abcdef".indexOf(c);
            if (index >= 0) {
                current = PALETTE[index] | (base & 0xFF000000);
                bold = false;
            } else if (c == 'l') {
                bold = true;
            } else if (c == 'r') {
                current = base;
                bold = false;
            }
        }
        return Math.round(pos);
    }
}
