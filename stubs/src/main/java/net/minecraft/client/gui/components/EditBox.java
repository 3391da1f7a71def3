// Stand-in for Minecraft's EditBox: a one-line text field with a hint; typed characters append and
// backspace (259) deletes the last one.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int MAX_LENGTH = 32;
    private final Font font;
    private String value = "";
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setHint(Component hint) { this.hint = hint; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value.length() > MAX_LENGTH ? value.substring(0, MAX_LENGTH) : value; }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // Minecraft also requires focus and rejects DEL (127); here any visible box takes the
        // character, appended with no cursor.
        if (!visible || c < ' ' || c == '\u00a7') return false;
        setValue(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Backspace removes the last character; Minecraft's deletes before the cursor.
        if (!visible || key != 259 || value.isEmpty()) return false;
        value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        g.fill(x, y, x + width, y + height, 0xFF000000);
        int textY = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null) {
            g.drawString(font, hint.getString(), x + 4, textY, 0x808080, false);
        } else {
            g.drawString(font, value + (isFocused() ? "_" : ""), x + 4, textY, 0xE0E0E0, false);
        }
    }
}
