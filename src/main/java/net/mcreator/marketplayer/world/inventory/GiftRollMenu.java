package net.mcreator.marketplayer.world.inventory;

import java.util.List;

import net.mcreator.marketplayer.gift.GiftHandler;
import net.mcreator.marketplayer.gift.GiftRewardData;
import net.mcreator.marketplayer.init.MarketplayerGiftRollRegistry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.ItemStack;

/**
 * Holds the rolled reward for GiftRollScreen. The reward id, count and use-again flag are data
 * slots, so after Use Again the server's new values reach the client menu before the reveal.
 */
public class GiftRollMenu extends AbstractContainerMenu {
	public final Player entity;
	private final DataSlot rewardItemId = addDataSlot(DataSlot.standalone());
	private final DataSlot rewardCount = addDataSlot(DataSlot.standalone());
	private final DataSlot canUseAgain = addDataSlot(DataSlot.standalone());
	private final List<GiftRewardData.GiftReward> pool;

	public GiftRollMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(MarketplayerGiftRollRegistry.GIFT_ROLL.get(), id);
		this.entity = inv.player;
		// The client starts from the tag the server wrote when opening (GiftHandler.rollClientTag);
		// the server, which passes null, from the player's persistent data.
		CompoundTag tag = extraData != null ? extraData.readNbt() : GiftHandler.rollClientTag(entity);
		if (tag == null)
			tag = new CompoundTag();
		setFrom(tag);
		this.pool = GiftRewardData.rewardsFromTag(tag.getCompound("Pool").getList("Rewards", Tag.TAG_COMPOUND));
	}

	private void setFrom(CompoundTag tag) {
		rewardItemId.set(tag.getInt("RewardItemId"));
		rewardCount.set(tag.getInt("RewardCount"));
		canUseAgain.set(tag.getInt("CanUseAgain"));
	}

	public void refreshFromPlayerData() {
		setFrom(GiftHandler.rollClientTag(entity));
	}

	public int getRewardItemId() {
		return rewardItemId.get();
	}

	public int getRewardCount() {
		return rewardCount.get();
	}

	public List<GiftRewardData.GiftReward> getPool() {
		return pool;
	}

	public boolean canUseAgain() {
		return canUseAgain.get() == 1;
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		// Button 99 is the screen's Use Again.
		return id == 99 && player instanceof ServerPlayer serverPlayer && GiftHandler.useAgain(serverPlayer, this);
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
