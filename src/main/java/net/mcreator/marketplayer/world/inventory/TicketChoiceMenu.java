package net.mcreator.marketplayer.world.inventory;

import java.util.List;

import net.mcreator.marketplayer.gift.GiftHandler;
import net.mcreator.marketplayer.gift.GiftRewardData;
import net.mcreator.marketplayer.init.MarketplayerTicketChoiceRegistry;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class TicketChoiceMenu extends AbstractContainerMenu {
	public final Player entity;
	private final List<GiftRewardData.GiftReward> choices;

	public TicketChoiceMenu(int id, Inventory inv, FriendlyByteBuf extraData) {
		super(MarketplayerTicketChoiceRegistry.TICKET_CHOICE.get(), id);
		this.entity = inv.player;
		if (extraData == null) {
			this.choices = GiftHandler.ticketChoiceRewards(entity);
		} else {
			// The chosen index travels as the button id, so the client lists the opening tag's pool
			// the way ticketChoiceRewards does: rewardsFromTag keeps only rewards whose item
			// resolves, the same ones its live filter keeps, in the same order.
			CompoundTag tag = extraData.readNbt();
			CompoundTag pool = tag == null ? new CompoundTag() : tag.getCompound("Pool");
			this.choices = GiftRewardData.rewardsFromTag(pool.getList("Rewards", Tag.TAG_COMPOUND), entity.level().registryAccess());
		}
	}

	public List<GiftRewardData.GiftReward> getChoices() {
		return choices;
	}

	@Override
	public boolean clickMenuButton(Player player, int id) {
		return player instanceof ServerPlayer serverPlayer && GiftHandler.chooseTicketReward(serverPlayer, id, this);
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
