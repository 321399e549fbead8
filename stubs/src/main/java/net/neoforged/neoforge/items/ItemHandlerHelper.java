// Stand-in for NeoForge's ItemHandlerHelper.giveItemToPlayer: into the inventory, the rest dropped.
package net.neoforged.neoforge.items;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
	private ItemHandlerHelper() {
	}

	public static void giveItemToPlayer(Player player, ItemStack stack) {
		player.getInventory().placeItemBackInInventory(stack.copy());
	}
}
