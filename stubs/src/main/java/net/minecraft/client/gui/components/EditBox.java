// Stand-in for Minecraft 1.21.1 (a text field): only the members the mods call.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String getValue() {
        return value;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Control characters and the section sign are not typed, as in chat.
        if (!active || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        // Minecraft inserts at the cursor and only while the field is focused; this stub always
        // appends at the end.
        if (value.length() < maxLength) value += codePoint;
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Backspace removes the last character.
        if (keyCode != 259 || value.isEmpty()) return false;
        // Minecraft deletes before the cursor, and it reports a backspace on an empty field as
        // handled.
        value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        if (value.isEmpty() && hint != null) {
            guiGraphics.drawString(font, hint, getX() + 4, getY() + (height - 8) / 2, 0xFF707070);
        } else {
            guiGraphics.drawString(font, value, getX() + 4, getY() + (height - 8) / 2, 0xFFE0E0E0, true);
        }
    }
}
