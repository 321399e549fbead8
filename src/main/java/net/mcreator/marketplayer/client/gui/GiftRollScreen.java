/*
 * Client screen for a gift roll. For REVEAL_TICKS ticks it cycles random items from the menu's
 * reward pool with question-mark text and click sounds. On the reveal tick it builds the real
 * reward from the menu's item id and count and shows it with a rotating sunburst. Closing by
 * button, Escape or the inventory key is refused until the reveal. Afterwards, if the menu allows
 * it, Use Again sends button id 99 to the menu and restarts the animation locally. localTicks
 * decides the phase in ticking, rendering and input alike.
 */
package net.mcreator.marketplayer.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.Random;

import net.mcreator.marketplayer.gift.GiftRewardData;
import net.mcreator.marketplayer.init.MarketplayerModScreens;
import net.mcreator.marketplayer.world.inventory.GiftRollMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class GiftRollScreen extends AbstractContainerScreen<GiftRollMenu> implements MarketplayerModScreens.ScreenAccessor {
	/**
	 * The reward appears on tick 44, about 2.2 seconds at 20 ticks per second.
	 */
	private static final int REVEAL_TICKS = 44;
	/**
	 * The rolling item and text change on every second tick, which gives 21 changes before the
	 * reveal (ticks 2 to 42).
	 */
	private static final int ROLL_INTERVAL = 2;
	private static final int CLOSE_SIZE = 14;
	private static final int USE_AGAIN_W = 86;
	private static final int USE_AGAIN_H = 16;
	private static final Random RANDOM = new Random();
	private final Player entity;
	/**
	 * Ticks since init or the last Use Again; resetRollAnimation sets it back to 0.
	 */
	private int localTicks = 0;
	private ItemStack rollingStack = ItemStack.EMPTY;
	/**
	 * Stays EMPTY until the reveal tick, and stays EMPTY after it if the menu's id maps to null or
	 * air.
	 */
	private ItemStack rewardStack = ItemStack.EMPTY;
	private String rollingText = "???";

	public GiftRollScreen(GiftRollMenu container, Inventory inventory, Component text) {
		super(container, inventory, text);
		this.entity = container.entity;
		this.imageWidth = 220;
		this.imageHeight = 160;
	}

	@Override
	public void updateMenuState(int elementType, String name, Object elementState) {
		
	}

	@Override
	public void init() {
		super.init();
		// This runs after super.init, so these values replace the base positioning; the panel is
		// centred horizontally and lifted 22 pixels above the vertical centre.
		this.leftPos = (this.width - this.imageWidth) / 2;
		this.topPos = (this.height - this.imageHeight) / 2 - 22;
		// Every init call restarts the roll from tick 0.
		resetRollAnimation();
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		localTicks++;
		
		if (localTicks < REVEAL_TICKS) {
			if (localTicks % ROLL_INTERVAL == 0) {
				rollingStack = randomPoolStack();
				rollingText = randomQuestionText();
				// The pitch varies randomly between 1.3 and 1.65 for each roll.
				if (entity != null)
					entity.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.16F, 1.3F + RANDOM.nextFloat() * 0.35F);
			}
		} else if (localTicks == REVEAL_TICKS) {
			// This runs once, when the counter equals REVEAL_TICKS, so the reward is read from the
			// menu only at that moment.
			rewardStack = buildRewardStackFromMenu();
			if (entity != null) {
				entity.playSound(SoundEvents.PLAYER_LEVELUP, 0.7F, 1.1F);
				entity.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.6F, 1.7F);
			}
		}
	}

	private ItemStack buildRewardStackFromMenu() {
		// A count below 1 is shown as 1; for example, a valid id with count 0 gives a stack of
		// one.
		int id = menu.getRewardItemId();
		Item item = BuiltInRegistries.ITEM.byId(id);
		// With no real item, the display keeps the last rolling stack and the text "Reward Ready".
		if (item == null || item == Items.AIR)
			return ItemStack.EMPTY;
		return new ItemStack(item, Math.max(1, menu.getRewardCount()));
	}

	private ItemStack randomPoolStack() {
		List<GiftRewardData.GiftReward> pool = menu.getPool();
		// If the pool is null or empty, or the chosen entry's stack is empty, one of five fallback
		// items is used instead.
		if (pool != null && !pool.isEmpty()) {
			GiftRewardData.GiftReward reward = pool.get(RANDOM.nextInt(pool.size()));
			ItemStack stack = reward.stack();
			if (!stack.isEmpty())
				return stack;
		}
		Item[] fallback = {Items.DIAMOND, Items.EMERALD, Items.GOLD_INGOT, Items.IRON_INGOT, Items.AMETHYST_SHARD};
		return new ItemStack(fallback[RANDOM.nextInt(fallback.length)]);
	}

	private String randomQuestionText() {
		StringBuilder builder = new StringBuilder();
		// Produces one or two groups of 3 to 7 question marks; for example, two groups of 4 and 6
		// give "???? ??????".
		int groups = 1 + RANDOM.nextInt(2);
		for (int i = 0; i < groups; i++) {
			if (i > 0)
				builder.append(' ');
			int q = 3 + RANDOM.nextInt(5);
			for (int j = 0; j < q; j++)
				builder.append('?');
		}
		return builder.toString();
	}

	private void resetRollAnimation() {
		this.localTicks = 0;
		this.rewardStack = ItemStack.EMPTY;
		this.rollingStack = randomPoolStack();
		this.rollingText = randomQuestionText();
	}

	private ItemStack displayedStack() {
		if (localTicks >= REVEAL_TICKS && !rewardStack.isEmpty())
			return rewardStack;
		return rollingStack;
	}

	private String displayedText() {
		if (localTicks < REVEAL_TICKS)
			return rollingText;
		if (!rewardStack.isEmpty())
			return rewardStack.getHoverName().getString();
		return "Reward Ready";
	}

	private int closeX() {
		// With leftPos 100, leftPos + 220 - 14 - 8 places the close button from x 298 to 312, 8
		// pixels in from the right edge.
		return leftPos + imageWidth - CLOSE_SIZE - 8;
	}

	private int closeY() {
		return topPos + 8;
	}

	private int useAgainX() {
		// Centres Use Again horizontally: (220 - 86) / 2 = 67 pixels from the left edge.
		return leftPos + ((imageWidth - USE_AGAIN_W) / 2);
	}

	private int useAgainY() {
		return topPos + 122;
	}

	private boolean showUseAgainButton() {
		// Shown only after the reveal, and only when the menu reports that another use is allowed.
		return localTicks >= REVEAL_TICKS && menu.canUseAgain();
	}

	private boolean isMouseOverClose(double mouseX, double mouseY) {
		int x = closeX();
		int y = closeY();
		return mouseX >= x && mouseX < x + CLOSE_SIZE && mouseY >= y && mouseY < y + CLOSE_SIZE;
	}

	private boolean isMouseOverUseAgain(double mouseX, double mouseY) {
		int x = useAgainX();
		int y = useAgainY();
		return showUseAgainButton() && mouseX >= x && mouseX < x + USE_AGAIN_W && mouseY >= y && mouseY < y + USE_AGAIN_H;
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
		// Buttons and tooltips are drawn after super.render, so they sit on top of the background,
		// the item and the text.
		super.render(graphics, mouseX, mouseY, partialTicks);
		renderCloseButton(graphics, mouseX, mouseY);
		renderUseAgainButton(graphics, mouseX, mouseY);
		this.renderTooltip(graphics, mouseX, mouseY);
		
		if (isMouseOverClose(mouseX, mouseY)) {
			graphics.renderTooltip(this.font, Component.literal(localTicks < REVEAL_TICKS ? "Please wait..." : "Close"), mouseX, mouseY);
		} else if (isMouseOverUseAgain(mouseX, mouseY)) {
			graphics.renderTooltip(this.font, Component.literal("Use Again"), mouseX, mouseY);
		}
	}

	@Override
	protected void renderBg(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		
		int screenW = minecraft.getWindow().getGuiScaledWidth();
		int screenH = minecraft.getWindow().getGuiScaledHeight();
		graphics.fill(0, 0, screenW, screenH, 0x33000000);
		
		ItemStack stack = displayedStack();
		// While rolling, the scale pulses between 2.8 and 3.2 as a sine of time; after the reveal
		// it stays at 3.45.
		float scale = localTicks < REVEAL_TICKS ? (3.0f + (float) Math.sin((localTicks + partialTicks) * 0.75f) * 0.2f) : 3.45f;
		float centerX = leftPos + imageWidth / 2.0f;
		float centerY = topPos + 54.0f;
		
		if (localTicks >= REVEAL_TICKS && !rewardStack.isEmpty()) {
			renderSunburstEffect(graphics, centerX, centerY, partialTicks);
		}
		
		// Item sprites are 16 pixels wide, so subtracting 8 times the scale centres the scaled
		// item on (centerX, centerY).
		float renderX = centerX - 8.0f * scale;
		float renderY = centerY - 8.0f * scale;
		graphics.pose().pushPose();
		graphics.pose().translate(renderX, renderY, 100.0f);
		graphics.pose().scale(scale, scale, scale);
		graphics.renderItem(stack, 0, 0);
		graphics.pose().popPose();
		
		// The count is drawn separately because renderItem draws no count; it appears only after
		// the reveal and only when the count is above 1.
		if (localTicks >= REVEAL_TICKS && stack.getCount() > 1)
			drawCountTextAt(graphics, stack.getCount(), Math.round(centerX + 30.0f), Math.round(centerY + 22.0f));
		
		String title = localTicks < REVEAL_TICKS ? "Rolling Gift..." : "Reward Obtained";
		int titleColor = localTicks < REVEAL_TICKS ? 0xFFD7D7D7 : 0xFFFFDD66;
		graphics.drawString(this.font, Component.literal(title), leftPos + (imageWidth - this.font.width(title)) / 2, topPos + 16, titleColor, false);
		
		String text = displayedText();
		graphics.drawString(this.font, Component.literal(text), leftPos + (imageWidth - this.font.width(text)) / 2, topPos + 100,
				localTicks < REVEAL_TICKS ? 0xFFF6F16A : 0xFFFFD45A, false);
		
		String sub = localTicks < REVEAL_TICKS ? "Please wait..." : "Press X or ESC to close";
		graphics.drawString(this.font, Component.literal(sub), leftPos + (imageWidth - this.font.width(sub)) / 2, topPos + 149, 0xFFCCCCCC, false);
		
		RenderSystem.disableBlend();
	}

	private void renderSunburstEffect(GuiGraphics graphics, float centerX, float centerY, float partialTicks) {
		int rays = 16;
		// The rays turn 6 degrees per tick, one full turn every 60 ticks, and the 16 rays are 22.5
		// degrees apart.
		float rotation = (localTicks + partialTicks) * 6.0f;
		for (int i = 0; i < rays; i++) {
			double angle = Math.toRadians(rotation + (360.0 / rays * i));
			int inner = 18;
			// Each ray is a row of 2x2 dots every 5 pixels from radius 18; odd rays reach 48
			// instead of 44, and the y radius is 3 less, which flattens the burst slightly.
			int outer = 44 + (i % 2 * 4);
			for (int d = inner; d <= outer; d += 5) {
				int px = (int) (centerX + Math.cos(angle) * d);
				int py = (int) (centerY + Math.sin(angle) * (d - 3));
				graphics.fill(px, py, px + 2, py + 2, 0xCCF1CC4A);
			}
		}
	}

	private void renderUseAgainButton(GuiGraphics graphics, int mouseX, int mouseY) {
		if (!showUseAgainButton())
			return;
		int x = useAgainX();
		int y = useAgainY();
		boolean hovered = isMouseOverUseAgain(mouseX, mouseY);
		drawButton(graphics, x, y, USE_AGAIN_W, USE_AGAIN_H, "Use Again", hovered ? 0xFF3FA34F : 0xFF287337);
	}

	private void renderCloseButton(GuiGraphics graphics, int mouseX, int mouseY) {
		int x = closeX();
		int y = closeY();
		boolean hovered = isMouseOverClose(mouseX, mouseY);
		boolean unlocked = localTicks >= REVEAL_TICKS;
		drawButton(graphics, x, y, CLOSE_SIZE, CLOSE_SIZE, "X", unlocked ? (hovered ? 0xFFB33A3A : 0xFF7A2A2A) : 0xFF4A4A4A);
	}

	/**
	 * Draws a one-pixel black border around the fill, trims the label to w - 4 pixels and centres
	 * it vertically for an 8-pixel text line.
	 */
	private void drawButton(GuiGraphics graphics, int x, int y, int w, int h, String text, int color) {
		graphics.fill(x, y, x + w, y + h, 0xFF000000);
		graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, color);
		if (!text.isBlank())
			graphics.drawCenteredString(this.font, this.font.plainSubstrByWidth(text, w - 4), x + w / 2, y + (h - 8) / 2, 0xFFFFFFFF);
	}

	private void drawCountTextAt(GuiGraphics graphics, int count, int rightX, int y) {
		String text = String.valueOf(count);
		graphics.pose().pushPose();
		// The large Z offset keeps the right-aligned count in front of the scaled item.
		graphics.pose().translate(0.0f, 0.0f, 1100.0f);
		graphics.drawString(this.font, text, rightX - this.font.width(text), y, 0xFFFFFF, true);
		graphics.pose().popPose();
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Use Again is checked first; id 99 goes to the open menu through the game mode, and the
		// animation restarts at once without waiting for a reply.
		if (button == 0 && isMouseOverUseAgain(mouseX, mouseY)) {
			minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 99);
			resetRollAnimation();
			if (entity != null)
				entity.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.45F, 1.45F);
			return true;
		}
		if (button == 0 && isMouseOverClose(mouseX, mouseY)) {
			// Before the reveal, a click on close is consumed with a low click sound instead of
			// closing the screen.
			if (localTicks >= REVEAL_TICKS)
				minecraft.player.closeContainer();
			else if (entity != null)
				entity.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.15F, 0.8F);
			return true;
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// 256 is the GLFW escape key; it and the inventory key are consumed without closing while
		// rolling.
		if (keyCode == 256 || minecraft.options.keyInventory.matches(keyCode, scanCode)) {
			if (localTicks >= REVEAL_TICKS) {
				minecraft.player.closeContainer();
			} else {
				if (entity != null)
					entity.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.15F, 0.8F);
			}
			return true;
		}
		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	@Override
	protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
		
	}
}
