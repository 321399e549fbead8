package net.mcreator.marketplayer.client.gui;

import java.util.List;

import net.mcreator.marketplayer.world.inventory.MarketGuiMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class MarketGuiScreen extends AbstractContainerScreen<MarketGuiMenu> implements net.mcreator.marketplayer.init.MarketplayerModScreens.ScreenAccessor {
	private final int x;
	private final int y;
	private String floatingOverlayText = "";
	private int floatingOverlayTicks = 0;
	private String buyDenyText = "";
	private int buyDenyTicks = 0;
	private String globalAlertText = "";
	private int globalAlertTicks = 0;
	private List<net.minecraft.network.chat.Component> queuedTooltipLines = List.of();
	private net.minecraft.world.item.ItemStack queuedTooltipStack = net.minecraft.world.item.ItemStack.EMPTY;
	private int queuedTooltipMouseX = 0;
	private int queuedTooltipMouseY = 0;
	private String rewardInfoListingId = "";
	private int rewardInfoScroll = 0;

	private void drawClassicSlot(GuiGraphics g, int x, int y, int w, int h, boolean selected) {
		// Use Mojang's own slot sprite so every Market slot has the exact same
		// texture/frame as the normal Minecraft container slots.
		try {
			// If the sprite call throws, the fallback draws a frame with a dark top-left and light
			// bottom-right edge.
			g.blitSprite(ResourceLocation.withDefaultNamespace("container/slot"), x, y, w, h);
		} catch (Throwable ignored) {
			// Fallback still matches MC's 3D slot style if a runtime/version sprite is missing.
			g.fill(x, y, x + w, y + h, 0xFF373737);
			g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF8B8B8B);
			g.fill(x + 1, y + 1, x + w - 1, y + 2, 0xFF373737);
			g.fill(x + 1, y + 1, x + 2, y + h - 1, 0xFF373737);
			g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, 0xFFFFFFFF);
			g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, 0xFFFFFFFF);
		}

		if (selected) {
			// The selected highlight is translucent and inset 2 px, so the slot frame stays
			// visible.
			g.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0x66D0E060);
		}
	}

	private void drawContainerSlot(GuiGraphics g, int x, int y, boolean selected) {
		drawClassicSlot(g, x, y, 18, 18, selected);
	}

	private void drawClassicTextBox(GuiGraphics g, int x, int y, int w, int h) {
		// Mojang-style EditBox frame/background.
		g.fill(x, y, x + w, y + h, 0xFF000000);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF1A1A1A);
		g.fill(x + 1, y + 1, x + w - 1, y + 2, 0xFF555555);
		g.fill(x + 1, y + 1, x + 2, y + h - 1, 0xFF555555);
		g.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, 0xFFBDBDBD);
		g.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, 0xFFBDBDBD);
	}

	private void drawCenteredStringOutlinedRaw(GuiGraphics g, String text, int centerX, int y, int color, int outlineColor) {
		String shown = text == null ? "" : text;
		int drawX = centerX - this.font.width(shown) / 2;
		// The outline is drawn at the 8 neighbouring offsets, and the main text is drawn last so
		// it sits on top.
		for (int ox = -1; ox <= 1; ox++) {
			for (int oy = -1; oy <= 1; oy++) {
				if (ox != 0 || oy != 0) {
					g.drawString(this.font, shown, drawX + ox, y + oy, outlineColor, false);
				}
			}
		}
		g.drawString(this.font, shown, drawX, y, color, false);
	}

	private void drawStringTop(GuiGraphics g, String text, int x, int y, int color) {
		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, 1000.0F);
		g.drawString(this.font, text == null ? "" : text, x, y, color, false);
		g.pose().popPose();
	}

	private void drawStringFront(GuiGraphics g, String text, int x, int y, int color) {
		drawStringTop(g, text, x, y, color);
	}

	private void drawCenteredStringFront(GuiGraphics g, String text, int centerX, int y, int color) {
		String shown = text == null ? "" : text;
		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, 1000.0F);
		g.drawString(this.font, shown, centerX - this.font.width(shown) / 2, y, color, false);
		g.pose().popPose();
	}

	private void drawCenteredStringOutlinedFront(GuiGraphics g, String text, int centerX, int y, int color, int outlineColor) {
		String shown = text == null ? "" : text;
		int drawX = centerX - this.font.width(shown) / 2;
		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, 1400.0F);
		for (int ox = -1; ox <= 1; ox++) {
			for (int oy = -1; oy <= 1; oy++) {
				if (ox != 0 || oy != 0) {
					g.drawString(this.font, shown, drawX + ox, y + oy, outlineColor, false);
				}
			}
		}
		g.drawString(this.font, shown, drawX, y, color, false);
		g.pose().popPose();
	}

	private void drawCenteredHoverTextFront(GuiGraphics g, String text, int x, int y, int maxWidth, int color, boolean hover) {
		if (text == null) text = "";
		// When hovered, text that is too wide scrolls in a clipped band. Otherwise it is returned
		// whole if it fits, or cut to width with an ellipsis.
		if (hover && this.font.width(text) > maxWidth) {
			drawClippedMarqueeTextFront(g, text, x, y, maxWidth, color);
			return;
		}
		String shown = hoverText(text, maxWidth, hover);
		drawStringFront(g, shown, x + Math.max(0, (maxWidth - this.font.width(shown)) / 2), y, color);
	}

	private void drawClippedMarqueeTextFront(GuiGraphics g, String text, int x, int y, int maxWidth, int color) {
		int offset = marqueePixelOffset(text, maxWidth);
		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, 1000.0F);
		// The clip band runs from y-1 to y+10, one text line high. The text is shifted left by the
		// marquee offset inside it.
		g.enableScissor(x, y - 1, x + maxWidth, y + 10);
		g.drawString(this.font, text, x - offset, y, color, false);
		g.disableScissor();
		g.pose().popPose();
	}

	private String hoverText(String text, int maxWidth, boolean hover) {
		if (text == null) return "";
		if (this.font.width(text) <= maxWidth) return text;
		return hover ? marqueeText(text, maxWidth) : ellipsisText(text, maxWidth);
	}

	private String ellipsisText(String text, int maxWidth) {
		if (text == null) return "";
		if (this.font.width(text) <= maxWidth) return text;

		String dots = "...";
		// This is clamped at 0 so a width narrower than "..." still yields a valid substring
		// request.
		int bodyWidth = Math.max(0, maxWidth - this.font.width(dots));
		return this.font.plainSubstrByWidth(text, bodyWidth) + dots;
	}

	private void drawCenteredMarqueeFront(GuiGraphics g, String text, int x, int y, int maxWidth, int color) {
		String shown = marqueeText(text, maxWidth);
		drawStringFront(g, shown, x + Math.max(0, (maxWidth - this.font.width(shown)) / 2), y, color);
	}

	private void drawStackNameCountCentered(GuiGraphics g, ItemStack stack, int count, int centerX, int y, int maxNameWidth, int color) {
		String name = marqueeText(stack != null && !stack.isEmpty() ? stack.getHoverName().getString() : "", maxNameWidth);
		// The 23 px reserved here is the icon plus a gap. It is also the text offset at startX +
		// 23, so the two values must match.
		int groupW = 23 + this.font.width(name);
		int startX = centerX - groupW / 2;
		// Icon sits slightly above the text.
		renderStackWithCount(g, stack, startX, y - 1, count);
		drawStringFront(g, name, startX + 23, y + 2, color);
	}

	private void drawCenteredStringNoShadow(GuiGraphics g, String text, int centerX, int y, int color) {
		String shown = text == null ? "" : text;
		g.drawString(this.font, shown, centerX - this.font.width(shown) / 2, y, color, false);
	}

	private void renderOptionalPesoWalletBar(GuiGraphics g) {
		net.minecraft.world.item.ItemStack peso = net.mcreator.marketplayer.market.LostSagaPesoCompat.pesoItemStack();
		if (peso.isEmpty()) return;

		int x = this.leftPos;
		// The wallet bar sits 24 px above the panel but never closer than 4 px to the top of the
		// screen.
		int y = Math.max(4, this.topPos - 24);
		int w = 128;
		int h = 20;
		int wallet = net.mcreator.marketplayer.market.LostSagaPesoCompat.clientWalletPeso();

		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, 1800.0F);
		g.fill(x, y, x + w, y + h, 0xCC000000);
		g.fill(x, y, x + w, y + 1, 0xFF555555);
		g.fill(x, y + h - 1, x + w, y + h, 0xFF555555);
		g.fill(x, y, x + 1, y + h, 0xFF555555);
		g.fill(x + w - 1, y, x + w, y + h, 0xFF555555);

		renderStack(g, peso, x + 2, y + 2);
		String text = String.valueOf(wallet);
		// The amount is cut to w - 26 px so it stays inside the bar after the 23 px icon offset.
		g.drawString(this.font, this.font.plainSubstrByWidth(text, w - 26), x + 23, y + 6, 0xFFFFD700, true);
		g.pose().popPose();
	}

	private void renderCloseButton(GuiGraphics g, int mouseX, int mouseY) {
		boolean hover = isHover(mouseX, mouseY, this.leftPos + this.imageWidth - 22, this.topPos + 7, 14, 14);
		drawButton(g, this.leftPos + this.imageWidth - 22, this.topPos + 7, 14, 14, "X", hover ? 0xFFB07070 : 0xFF8A8A8A);
	}


	private void showFloatingOverlay(String text) {
		this.floatingOverlayText = text;
		this.floatingOverlayTicks = 82;
	}

	private void showBuyDenyOverlay(String text) {
		String shown = normalizeBuyDenyText(text);
		this.buyDenyText = shown;
		this.buyDenyTicks = 96;
		// The same normalized text also goes to the screen-centre alert. Normalizing again is
		// harmless, because "Not Enough resource!" matches none of the variants and comes back
		// unchanged.
		showGlobalAlertOverlay(shown);
	}

	private void renderBuyDenyOverlay(GuiGraphics g, int ox, int oy, int panelW, int panelH) {
		if (this.buyDenyTicks <= 0 || this.buyDenyText.isBlank()) return;

		// This must equal the 96 set in showBuyDenyOverlay, or the slide phases will not line up
		// with the countdown.
		int total = 96;
		// Age counts up from 0 while buyDenyTicks counts down. Each call draws once and
		// decrements, so the timing is counted in draw calls.
		int age = total - this.buyDenyTicks;
		int centerY = oy + panelH / 2 + 9;
		int y;
		// The text rises 2 px per step from centerY+34 (age 0) to centerY (age 17), holds until
		// age 72, then rises 2 px per step for the remaining 24 steps, ending 46 px above centre.
		if (age < 18) {
			y = centerY + 34 - age * 2;
		} else if (age < 72) {
			y = centerY;
		} else {
			y = centerY - (age - 72) * 2;
		}

		int cx = ox + panelW / 2;
		int tw = this.font.width(this.buyDenyText);

		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, 9200.0F);
		g.fill(cx - tw / 2 - 6, y - 4, cx + tw / 2 + 6, y + 12, 0xCC000000);
		drawCenteredStringOutlinedFront(g, this.buyDenyText, cx, y, 0xFFFF3333, 0xFF000000);
		g.pose().popPose();
		this.buyDenyTicks--;
	}



	private void showGlobalAlertOverlay(String text) {
		this.globalAlertText = normalizeBuyDenyText(text);
		this.globalAlertTicks = 120;
	}

	private String normalizeBuyDenyText(String text) {
		// Null or blank text becomes the default message. Three known wordings, compared after
		// trimming and ignoring case, collapse to that same message.
		if (text == null || text.isBlank()) return "Not Enough resource!";
		String value = text.trim();
		if (value.equalsIgnoreCase("Not enough resources")
				|| value.equalsIgnoreCase("Not enough resource")
				|| value.equalsIgnoreCase("Not enough items")) {
			return "Not Enough resource!";
		}
		return value;
	}

	private void renderGlobalAlertOverlay(GuiGraphics g) {
		// The shared alert is moved into this screen and then cleared in ClientMarketCache, so it
		// starts its 120-step countdown once instead of being re-triggered on every draw.
		if (net.mcreator.marketplayer.market.ClientMarketCache.alertTicks > 0 && !net.mcreator.marketplayer.market.ClientMarketCache.alertText.isBlank()) {
			showGlobalAlertOverlay(net.mcreator.marketplayer.market.ClientMarketCache.alertText);
			net.mcreator.marketplayer.market.ClientMarketCache.alertTicks = 0;
			net.mcreator.marketplayer.market.ClientMarketCache.alertText = "";
		}
		if (this.globalAlertTicks <= 0 || this.globalAlertText.isBlank()) return;

		int cx = this.width / 2;
		int y = this.height / 2 - 10;
		int tw = this.font.width(this.globalAlertText);
		int left = cx - tw / 2 - 14;
		int top = y - 8;
		int right = cx + tw / 2 + 14;
		int bottom = y + 18;

		// Fullscreen, high-Z alert so it cannot be hidden under inventory/crafting slots.
		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, 9200.0F);
		g.fill(left - 1, top - 1, right + 1, bottom + 1, 0xFFFF3333);
		g.fill(left, top, right, bottom, 0xF0000000);
		drawCenteredStringOutlinedRaw(g, this.globalAlertText, cx, y, 0xFFFF3333, 0xFF000000);
		g.pose().popPose();
		this.globalAlertTicks--;
	}

	private void renderFloatingOverlay(GuiGraphics g) {
		if (this.floatingOverlayTicks <= 0 || this.floatingOverlayText.isBlank()) return;

		// This must equal the 82 set in showFloatingOverlay. With 82 steps, the rise covers ages 0
		// to 17, the hold ages 18 to 54, and the fade-out rise the last 27 steps.
		int total = 82;
		int age = total - this.floatingOverlayTicks;
		int centerY = this.topPos + this.imageHeight / 2;
		int y;
		if (age < 18) {
			y = centerY + 36 - age * 2;
		} else if (age < 55) {
			y = centerY;
		} else {
			y = centerY - (age - 55) * 2;
		}

		// For the last 27 ticks the alpha is ticksLeft * 255 / 27 (27 left gives 255, 10 left
		// gives 94, 3 left gives 28), passed through clamp with 32 and 255.
		int alpha = age < 55 ? 255 : clamp(this.floatingOverlayTicks * 255 / 27, 32, 255);
		// Alpha goes into the top byte of an ARGB int, so 255 produces a negative int; the red
		// tint is kept in the low 24 bits.
		int color = (alpha << 24) | 0x00FF4444;

		// Always render as the absolute top layer: above labels, item icons, slots and container slot widgets.
		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, 15000.0F);
		drawCenteredStringOutlinedFront(g, this.floatingOverlayText, this.leftPos + this.imageWidth / 2, y, color, 0xFF000000);
		g.pose().popPose();
		this.floatingOverlayTicks--;
	}

	private void queueListingTooltip(net.mcreator.marketplayer.market.MarketListing listing, int mouseX, int mouseY) {
		if (listing == null) return;
		String sellName = listingDisplayName(listing);
		String priceName = listing.priceStack != null && !listing.priceStack.isEmpty() ? listing.priceStack.getHoverName().getString() : "";
		List<net.minecraft.network.chat.Component> lines = new java.util.ArrayList<>();
		lines.add(net.minecraft.network.chat.Component.literal("Sell: " + listing.sellStack.getCount() + " " + sellName));
		lines.add(net.minecraft.network.chat.Component.literal("Price: " + listing.priceStack.getCount() + " " + priceName));
		lines.add(net.minecraft.network.chat.Component.literal("Stock: " + listing.stock));
		queueComponentTooltip(lines, mouseX, mouseY);
	}

	private void queueComponentTooltip(List<net.minecraft.network.chat.Component> lines, int mouseX, int mouseY) {
		if (lines == null || lines.isEmpty()) return;
		// A later queue call in the same pass replaces the earlier one. Only the last queued
		// tooltip is drawn.
		this.queuedTooltipLines = lines;
		this.queuedTooltipStack = net.minecraft.world.item.ItemStack.EMPTY;
		this.queuedTooltipMouseX = mouseX;
		this.queuedTooltipMouseY = mouseY;
	}

	private void queueItemTooltip(net.minecraft.world.item.ItemStack stack, int mouseX, int mouseY) {
		if (stack == null || stack.isEmpty()) return;
		this.queuedTooltipStack = net.minecraft.world.item.ItemStack.EMPTY;
		// The item tooltip is shown as its hover name only and goes through the same line-based
		// path as listing tooltips.
		this.queuedTooltipLines = List.of(stack.getHoverName());
		this.queuedTooltipMouseX = mouseX;
		this.queuedTooltipMouseY = mouseY;
	}

	private void renderQueuedTooltip(GuiGraphics g, int mouseX, int mouseY) {
		if (this.queuedTooltipLines == null || this.queuedTooltipLines.isEmpty()) {
			return;
		}

		// The z order between calls is: reward panel 8950, queued tooltip 9000, alerts 9200,
		// floating overlay 15000. The tooltip must stay above the panel it describes.
		g.pose().pushPose();
		// Render this tooltip after the Reward Info/detail panel so it is always the absolute top layer.
		g.pose().translate(0.0F, 0.0F, 9000.0F);
		renderFrontComponentTooltip(g, this.queuedTooltipLines, this.queuedTooltipMouseX, this.queuedTooltipMouseY);
		g.pose().popPose();
	}

	private void renderFrontComponentTooltip(GuiGraphics g, List<net.minecraft.network.chat.Component> lines, int mouseX, int mouseY) {
		if (lines == null || lines.isEmpty()) return;
		int width = 0;
		for (net.minecraft.network.chat.Component line : lines) width = Math.max(width, this.font.width(line));
		int height = lines.size() * 10 + 4;
		int x = mouseX + 12;
		int y = mouseY - 12;
		// The tooltip flips to the left of the cursor when it would cross the right screen edge.
		// The y = 4 floor is applied last, so on a short screen the top edge wins over the bottom
		// one.
		if (x + width + 8 > this.width) x = mouseX - width - 12;
		if (y + height + 6 > this.height) y = this.height - height - 6;
		if (y < 4) y = 4;

		g.fill(x - 3, y - 4, x + width + 5, y + height, 0xF0100010);
		g.fill(x - 3, y - 4, x + width + 5, y - 3, 0xFF5050A0);
		g.fill(x - 3, y + height - 1, x + width + 5, y + height, 0xFF280050);
		g.fill(x - 3, y - 3, x - 2, y + height - 1, 0xFF5050A0);
		g.fill(x + width + 4, y - 3, x + width + 5, y + height - 1, 0xFF280050);
		for (int i = 0; i < lines.size(); i++) {
			g.drawString(this.font, lines.get(i), x, y + i * 10, 0xFFFFFFFF, false);
		}
	}



	private boolean hasRewardInfo(net.mcreator.marketplayer.market.MarketListing listing) {
		return listing != null
				&& net.mcreator.marketplayer.gift.GiftRewardData.isConfigured(listing.sellStack)
				&& net.mcreator.marketplayer.gift.GiftRewardData.typeOf(listing.sellStack) != null;
	}

	private void renderRewardInfoPanel(GuiGraphics g, int mouseX, int mouseY) {
		net.mcreator.marketplayer.market.MarketListing listing = findListing(this.rewardInfoListingId);
		// If the listing is gone or no longer carries reward data, the panel state is reset and
		// nothing is drawn.
		if (!hasRewardInfo(listing)) {
			this.rewardInfoListingId = "";
			this.rewardInfoScroll = 0;
			return;
		}

		List<String> lines = rewardInfoLines(listing);
		// Scroll is clamped on every draw, so a change in the listing's contents cannot leave the
		// view scrolled past its end.
		this.rewardInfoScroll = clamp(this.rewardInfoScroll, 0, rewardInfoMaxScroll(listing));

		// Popup on a high layer so it can cover item slots.
		int contentLeft = 108;
		int contentRight = 10;
		int areaW = this.imageWidth - contentLeft - contentRight;
		int areaX = this.leftPos + contentLeft;
		int areaY = this.topPos + 24;

		// This panel geometry is repeated in handleRewardInfoClick. Both copies must change
		// together, or the close and outside-click tests will miss the drawn panel.
		int ox = areaX + (areaW - 238) / 2;
		int oy = areaY + 31;
		int w = 238;
		int h = 166;

		g.pose().pushPose();
		g.pose().translate(0.0F, 0.0F, 8950.0F);
		g.fill(ox, oy, ox + w, oy + h, 0xF0151515);
		g.fill(ox + 1, oy + 1, ox + w - 1, oy + h - 1, 0xF0222222);
		g.fill(ox, oy, ox + w, oy + 1, 0xFF8A8A8A);
		g.fill(ox, oy + h - 1, ox + w, oy + h, 0xFF050505);
		g.fill(ox, oy, ox + 1, oy + h, 0xFF8A8A8A);
		g.fill(ox + w - 1, oy, ox + w, oy + h, 0xFF050505);

		String title = rewardInfoTitle(listing);
		g.drawCenteredString(this.font, title, ox + w / 2, oy + 10, 0xFFFFDD66);
		g.drawCenteredString(this.font, "Contents", ox + w / 2, oy + 24, 0xFFE0E0E0);

		int closeX = ox + w - 20;
		int closeY = oy + 7;
		drawButton(g, closeX, closeY, 13, 13, "X", isHover(mouseX, mouseY, closeX, closeY, 13, 13) ? 0xFFAA4444 : 0xFF733333);

		int viewX = ox + 12;
		int viewY = oy + 39;
		int viewW = 208;
		// The view height is 166 - 62 = 104, which is the 104 subtracted in rewardInfoMaxScroll.
		int viewH = h - 50 - 12;
		g.fill(viewX - 2, viewY - 2, viewX + viewW + 2, viewY + viewH + 2, 0xFF050505);
		g.fill(viewX, viewY, viewX + viewW, viewY + viewH, 0xE0101010);
		g.enableScissor(viewX, viewY, viewX + viewW, viewY + viewH);
		for (int i = 0; i < lines.size(); i++) {
			int yy = viewY + 4 + i * 10 - this.rewardInfoScroll;
			// Lines entirely outside the view are skipped. The scissor clips any line that is only
			// partly visible.
			if (yy < viewY - 10 || yy > viewY + viewH) continue;
			String line = ellipsize(lines.get(i), viewW - 6);
			int color = i == 0 ? 0xFFFFDD66 : 0xFFEDEDED;
			g.drawString(this.font, line, viewX + 4, yy, color, false);
		}
		g.disableScissor();

		int max = rewardInfoMaxScroll(listing);
		if (max > 0) {
			int sx = viewX + viewW + 5;
			int sy = viewY;
			int sh = viewH;
			g.fill(sx, sy, sx + 5, sy + sh, 0xFF444444);
			// The thumb height is proportional to the visible fraction, with a minimum of 18 px.
			// For example, 104 * 104 / 158 gives 68.
			int thumbH = Math.max(18, sh * sh / Math.max(sh, lines.size() * 10 + 8));
			// Math.max guards the division, although this branch only runs when max > 0.
			int thumbY = sy + (sh - thumbH) * this.rewardInfoScroll / Math.max(1, max);
			g.fill(sx + 1, thumbY, sx + 4, thumbY + thumbH, 0xFFFFD94A);
			g.drawCenteredString(this.font, "Scroll", ox + w / 2, oy + h - 17, 0xFFAFAFAF);
		} else {
			g.drawCenteredString(this.font, "Click outside or X to close", ox + w / 2, oy + h - 17, 0xFFAFAFAF);
		}
		g.pose().popPose();
	}

	private boolean handleRewardInfoClick(double mouseX, double mouseY) {
		int contentLeft = 108;
		int contentRight = 10;
		int areaW = this.imageWidth - contentLeft - contentRight;
		int areaX = this.leftPos + contentLeft;
		int areaY = this.topPos + 24;
		int ox = areaX + (areaW - 238) / 2;
		int oy = areaY + 31;
		int w = 238;
		int h = 166;
		// A click on X or anywhere outside the panel closes it. The method always returns true, so
		// every click is consumed while the panel is open, including clicks inside it.
		if (isHover(mouseX, mouseY, ox + w - 20, oy + 7, 13, 13) || !isHover(mouseX, mouseY, ox, oy, w, h)) {
			this.rewardInfoListingId = "";
			this.rewardInfoScroll = 0;
		}
		return true;
	}

	private int rewardInfoMaxScroll(net.mcreator.marketplayer.market.MarketListing listing) {
		if (!hasRewardInfo(listing)) return 0;
		int contentH = rewardInfoLines(listing).size() * 10 + 8;
		// Content is 10 px per line plus 8 px of padding. For example, 15 lines give 158 px and a
		// maximum scroll of 54.
		return Math.max(0, contentH - 104);
	}

	private String rewardInfoTitle(net.mcreator.marketplayer.market.MarketListing listing) {
		net.mcreator.marketplayer.gift.GiftRewardData.RewardContainerType type = net.mcreator.marketplayer.gift.GiftRewardData.typeOf(listing == null ? net.minecraft.world.item.ItemStack.EMPTY : listing.sellStack);
		if (type == net.mcreator.marketplayer.gift.GiftRewardData.RewardContainerType.BUNDLE) return "Bundle > Get all";
		if (type == net.mcreator.marketplayer.gift.GiftRewardData.RewardContainerType.TICKET) return "Ticket > Choose one";
		// Any type other than BUNDLE or TICKET, including null, gets the gift wording.
		return "Gift > Randomly get one";
	}
}
