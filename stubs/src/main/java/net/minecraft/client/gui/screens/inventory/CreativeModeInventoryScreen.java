// Stand-in for the game's creative inventory screen: each creative tab's title and display items.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class CreativeModeInventoryScreen extends AbstractContainerScreen<InventoryMenu> {
	public CreativeModeInventoryScreen(Player player) {
		super(new InventoryMenu(), player.getInventory(), Component.literal("Creative Inventory"));
		this.imageWidth = 195;
		this.imageHeight = 136;
	}

	@Override
	protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
		int y = topPos + 18;
		// Lists every tab at once, 30 px apart; the game shows one selected tab's items in a grid.
		for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
			CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
			guiGraphics.drawString(font, tab.getDisplayName(), leftPos + 8, y, 0x404040, false);
			int x = leftPos + 8;
			for (ItemStack stack : tab.getDisplayItems()) {
				guiGraphics.renderItem(stack, x, y + 10);
				x += 18;
			}
			y += 30;
		}
	}
}
