/*
 * Defines a bundle item, stackable to 64, whose right-click either spends its configured reward
 * data or lets a creative player set that data up. On the server, an unconfigured stack opens
 * GiftHandler's editor for creative players and passes for anyone else. A configured stack goes to
 * GiftHandler.useBundle. The client predicts success whenever the stack is configured or the
 * player is creative.
 */
package net.mcreator.marketplayer.item;

import net.mcreator.marketplayer.gift.GiftHandler;
import net.mcreator.marketplayer.gift.GiftRewardData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class EmptyBundleItem extends Item {

    public EmptyBundleItem() {
        super(new Item.Properties().stacksTo(64));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        if (level.isClientSide()) {
            return GiftRewardData.isConfigured(stack) || player.isCreative()
                    ? InteractionResultHolder.success(stack)
                    : InteractionResultHolder.pass(stack);
        }

        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.pass(stack);
        }

        if (!GiftRewardData.isConfigured(stack)) {
            if (sp.isCreative()) {
                GiftHandler.openEditor(sp, hand);
                return InteractionResultHolder.success(stack);
            }
            return InteractionResultHolder.pass(stack);
        }

        boolean used = GiftHandler.useBundle(sp, stack, hand);
        // The hand is read again so the success result carries whatever stack is held after
        // useBundle returns; on failure the original stack is reported.
        return used
                ? InteractionResultHolder.success(player.getItemInHand(hand))
                : InteractionResultHolder.fail(stack);
    }
}
