// Stand-in for the game's survival inventory screen: its panel, and the hotbar and main slots drawn as
// item icons.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
	public InventoryScreen(Player player) {
		super(new InventoryMenu(), player.getInventory(), Component.literal("Inventory"));
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
		for (int slot = 0; slot < 36; slot++) {
			// Main rows start at y 84; the hotbar (slots 0-8) sits below them at y 142.
			int x = leftPos + 8 + slot % 9 * 18;
			int y = topPos + (slot < 9 ? 142 : 84 + (slot / 9 - 1) * 18);
			guiGraphics.renderItem(playerInventory.items.get(slot), x, y);
			guiGraphics.renderItemDecorations(font, playerInventory.items.get(slot), x, y);
		}
	}
}
