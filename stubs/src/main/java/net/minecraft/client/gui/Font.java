// Stand-in for the game's Font: fixed-width glyphs, 6 px a character, 9 px a line.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
	public static final int GLYPH_WIDTH = 6;
	public final int lineHeight = 9;

	public int width(String text) {
		return text == null ? 0 : text.length() * GLYPH_WIDTH;
	}

	public int width(Component text) {
		return width(text.getString());
	}

	/** The longest start of the text that fits in the width. */
	public String plainSubstrByWidth(String text, int maxWidth) {
		return text.substring(0, Math.max(0, Math.min(text.length(), maxWidth / GLYPH_WIDTH)));
	}
}
