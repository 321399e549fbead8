package net.mcreator.marketplayer.world.inventory;

import net.mcreator.marketplayer.init.MarketplayerModMenus;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class MarketGuiMenu extends AbstractContainerMenu {
	public final Level world;
	public final Player entity;
	public int x, y, z;

	public MarketGuiMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(MarketplayerModMenus.MARKET_GUI.get(), id);
		this.entity = inv.player;
		this.world = inv.player.level();
		// The server builds its menu with null extra data; the client reads the block position
		// the server wrote when it opened the menu.
		if (extraData != null) {
			BlockPos pos = extraData.readBlockPos();
			this.x = pos.getX();
			this.y = pos.getY();
			this.z = pos.getZ();
		}
	}

	@Override
	public boolean stillValid(Player player) {
		return true;
	}

	@Override
	public ItemStack quickMoveStack(Player playerIn, int index) {
		return ItemStack.EMPTY;
	}
}
