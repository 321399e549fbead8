// Stand-in for the game's GuiGraphics: instead of painting pixels it records each frame's texts, item
// icons, images and tooltips with their screen positions (after the pose), skipping what the scissor
// clips, so the stand-in game can print them.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
	private final Minecraft minecraft;
	private final PoseStack pose = new PoseStack();
	private final Deque<int[]> scissors = new ArrayDeque<>();
	/** What this frame drew, one line each: kind, content, then x,y. */
	public final List<String> drawn = new ArrayList<>();

	public GuiGraphics(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public PoseStack pose() {
		return pose;
	}

	private void record(String kind, String content, int x, int y) {
		int[] at = pose.apply(x, y);
		int[] clip = scissors.peek();
		// Clips by anchor point alone: a text or icon whose position lies inside the scissor is
		// kept whole and one outside is dropped whole, where the game clips pixel by pixel.
		if (clip == null || at[0] >= clip[0] && at[0] < clip[2] && at[1] >= clip[1] && at[1] < clip[3])
			drawn.add(kind + " " + content + " " + at[0] + "," + at[1]);
	}

	public void enableScissor(int x1, int y1, int x2, int y2) {
		int[] from = pose.apply(x1, y1);
		int[] to = pose.apply(x2, y2);
		// A nested scissor replaces the outer one instead of being intersected with it, as the
		// game's scissor stack does.
		scissors.push(new int[] {from[0], from[1], to[0], to[1]});
	}

	public void disableScissor() {
		scissors.pop();
	}

	/**
	 * Records nothing, where the game paints the rectangle.
	 */
	public void fill(int x1, int y1, int x2, int y2, int color) {
	}

	public int drawString(Font font, String text, int x, int y, int color) {
		return drawString(font, text, x, y, color, true);
	}

	public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
		if (text != null && !text.isEmpty())
			record("text", "\"" + text + "\"", x, y);
		return x + font.width(text);
	}

	public int drawString(Font font, Component text, int x, int y, int color) {
		return drawString(font, text.getString(), x, y, color, true);
	}

	public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
		return drawString(font, text.getString(), x, y, color, dropShadow);
	}

	public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
		drawString(font, text, centerX - font.width(text) / 2, y, color);
	}

	public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
		drawCenteredString(font, text.getString(), centerX, y, color);
	}

	public void renderItem(ItemStack stack, int x, int y) {
		if (!stack.isEmpty())
			record("item", BuiltInRegistries.ITEM.getKey(stack.getItem()) + " \"" + stack.getHoverName().getString() + "\"", x, y);
	}

	public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
		if (stack.getCount() > 1)
			drawString(font, String.valueOf(stack.getCount()), x + 17 - font.width(String.valueOf(stack.getCount())), y + 9, 0xFFFFFF, true);
	}

	public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
		record("image", texture.toString(), x, y);
	}

	public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
		record("image", sprite.toString(), x, y);
	}

	public void renderTooltip(Font font, Component text, int x, int y) {
		renderComponentTooltip(font, List.of(text), x, y);
	}

	public void renderTooltip(Font font, ItemStack stack, int x, int y) {
		renderComponentTooltip(font, Screen.getTooltipFromItem(minecraft, stack), x, y);
	}

	public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
		if (!lines.isEmpty())
			record("tooltip", lines.stream().map(line -> "\"" + line.getString() + "\"").collect(Collectors.joining(" | ")), x, y);
	}
}
