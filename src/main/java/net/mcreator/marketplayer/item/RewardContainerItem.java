/*
 * Base for items that either open an editor or run a subclass-defined action when used. Only the
 * server acts: an unconfigured stack opens the GiftHandler editor for players canEdit accepts and
 * otherwise shows a red action-bar message, while a configured stack is handed to useConfigured.
 */
package net.mcreator.marketplayer.item;

import net.mcreator.marketplayer.gift.GiftHandler;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class RewardContainerItem extends Item {
	protected RewardContainerItem() {
		super(new Item.Properties());
	}

	protected abstract boolean isConfigured(ItemStack stack);

	protected abstract boolean useConfigured(ServerPlayer player, ItemStack stack, InteractionHand hand);

	protected abstract String containerLabel();

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// The client reports success without acting so the hand swing shows; the server decides
		// the real outcome.
		if (level.isClientSide())
			return InteractionResultHolder.sidedSuccess(stack, true);
		if (player instanceof ServerPlayer serverPlayer) {
			if (isConfigured(stack)) {
				// Sneaking lets permitted editors reopen the editor on a configured stack instead
				// of triggering useConfigured.
				if (serverPlayer.isShiftKeyDown() && GiftHandler.canEdit(serverPlayer)) {
					GiftHandler.openEditor(serverPlayer, hand);
					return InteractionResultHolder.sidedSuccess(stack, false);
				}
				// A false result from the subclass becomes a fail.
				return useConfigured(serverPlayer, stack, hand)
						? InteractionResultHolder.sidedSuccess(stack, false)
						: InteractionResultHolder.fail(stack);
			}
			if (GiftHandler.canEdit(serverPlayer)) {
				GiftHandler.openEditor(serverPlayer, hand);
				return InteractionResultHolder.sidedSuccess(stack, false);
			}
			serverPlayer.displayClientMessage(
					Component.literal("This " + containerLabel() + " must be configured by a creative player or operator first.")
							.withStyle(ChatFormatting.RED), true);
			return InteractionResultHolder.fail(stack);
		}
		// A non-ServerPlayer on the server side passes.
		return InteractionResultHolder.pass(stack);
	}
}
