// Stand-in for the game's EditBox: a one-line text field that really edits (typing at the cursor,
// backspace, delete, arrows, home and end, a maximum length) and takes focus when clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private int cursor;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public void setValue(String value) {
		this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
		this.cursor = this.value.length();
	}

	public String getValue() {
		return value;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		if (value.length() > maxLength)
			setValue(value);
	}

	/**
	 * Ignored here.
	 */
	public void setTextColor(int color) {
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		boolean inside = visible && mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width && mouseY < getY() + height;
		setFocused(inside);
		return inside;
	}

	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		// Accepts the section sign, which the game's box refuses, and has no selection for typing
		// to replace.
		if (!isFocused() || codePoint < ' ' || codePoint == 127 || value.length() >= maxLength)
			return false;
		value = value.substring(0, cursor) + codePoint + value.substring(cursor);
		cursor++;
		return true;
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (!isFocused())
			return false;
		// Modifiers are ignored: there is no Shift selection or Ctrl shortcut here, unlike the
		// game's box.
		switch (keyCode) {
			case 259 -> {
				if (cursor > 0) {
					value = value.substring(0, cursor - 1) + value.substring(cursor);
					cursor--;
				}
			}
			case 261 -> {
				if (cursor < value.length())
					value = value.substring(0, cursor) + value.substring(cursor + 1);
			}
			case 263 -> cursor = Math.max(0, cursor - 1);
			case 262 -> cursor = Math.min(value.length(), cursor + 1);
			case 268 -> cursor = 0;
			case 269 -> cursor = value.length();
			default -> {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		String shown = font.plainSubstrByWidth(value, width - 8);
		guiGraphics.drawString(font, isFocused() ? shown + "_" : shown, getX() + 4, getY() + (height - 8) / 2, 0xE0E0E0);
	}
}
