// Stand-in for NeoForge's ItemHandlerHelper.giveItemToPlayer: into the inventory, the rest dropped.
package net.neoforged.neoforge.items;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ItemHandlerHelper {
	private ItemHandlerHelper() {
	}

	public static void giveItemToPlayer(Player player, ItemStack stack) {
		ItemStack rest = stack.copy();
		while (!rest.isEmpty()) {
			// The inventory takes at most one max-size stack at a time, like a stack entity picked up.
			ItemStack part = rest.copyWithCount(Math.min(rest.getCount(), rest.getMaxStackSize()));
			rest.shrink(part.getCount());
			player.getInventory().add(part);
			if (!part.isEmpty())
				player.drop(part, false);
		}
	}
}
