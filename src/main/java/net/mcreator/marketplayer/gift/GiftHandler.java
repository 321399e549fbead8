/*
 * Server-side logic for three configurable reward containers: a gift rolls one weighted reward, a
 * bundle hands out every item it holds, and a ticket lets the player pick one entry. Creative
 * players configure an empty container through an editor menu, and configureGift writes the result
 * onto the stack in the hand that was remembered when the editor opened. State that must outlive a
 * menu opening is kept in the player's persistent NBT: the last roll and its pool for the roll
 * screen, and the ticket config id and pool for the choice screen. Those values are copied into
 * client tags sent when each menu opens, and a tooltip listener lists the contents of configured
 * containers.
 */
package net.mcreator.marketplayer.gift;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.mcreator.marketplayer.world.inventory.GiftGuiMenu;
import net.mcreator.marketplayer.world.inventory.GiftRollMenu;
import net.mcreator.marketplayer.world.inventory.TicketChoiceMenu;
import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.items.ItemHandlerHelper;

@EventBusSubscriber(modid = "marketplayer")
public class GiftHandler {
   /**
    * One shared generator serves every weighted pick and every re-roll.
    */
   private static final Random RANDOM = new Random();
   /**
    * Keys for persistent player data; the first five hold the latest gift roll and are read back
    * by rollClientTag, the accessors and useAgain.
    */
   private static final String PD_REWARD_ITEM_ID = "MP_GIFT_REWARD_ITEM_ID";
   private static final String PD_REWARD_COUNT = "MP_GIFT_REWARD_COUNT";
   private static final String PD_SOURCE_CONFIG_ID = "MP_GIFT_SOURCE_CONFIG_ID";
   private static final String PD_CAN_USE_AGAIN = "MP_GIFT_CAN_USE_AGAIN";
   private static final String PD_POOL = "MP_GIFT_POOL";
   /**
    * Stored as 1 for the off hand and 0 otherwise; a missing key also reads as 0, which means the
    * main hand.
    */
   private static final String PD_EDITOR_HAND = "MP_GIFT_EDITOR_HAND";
   /**
    * The ticket keys form a separate session, so opening a ticket does not overwrite a pending
    * gift roll, and the reverse also holds.
    */
   private static final String PD_TICKET_SOURCE_CONFIG_ID = "MP_TICKET_SOURCE_CONFIG_ID";
   private static final String PD_TICKET_POOL = "MP_TICKET_POOL";

   /**
    * Creative players and operators may configure containers.
    */
   public static boolean canEdit(ServerPlayer player) {
      // Permission level 2 or higher also passes, so a non-creative operator is accepted here.
      return player != null && (player.isCreative() || player.hasPermissions(2));
   }

   public static void openEditor(ServerPlayer player, InteractionHand hand) {
      if (player != null && player.isCreative()) {
         CompoundTag data = player.getPersistentData();
         // The hand is recorded before the menu opens because configureGift later runs from the
         // menu and has no other way to know which hand holds the container.
         data.putInt(PD_EDITOR_HAND, hand == InteractionHand.OFF_HAND ? 1 : 0);
         player.openMenu(new SimpleMenuProvider((id, inv, p) -> new GiftGuiMenu(id, inv, null), Component.literal("Gift Editor")), buf -> buf.writeBlockPos(player.blockPosition()));
         player.level().playSound(null, player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.45F, 1.2F);
      }
   }

   public static boolean configureGift(ServerPlayer player, String name, int skin, List<GiftRewardData.GiftReward> rewards) {
      if (player == null || !player.isCreative()) {
         return false;
      } else {
         // Checks run in order: a container type must be held, its name must differ from the
         // default, and at least one reward must be given; the first failure shows a red message
         // and returns false without touching the stack.
         InteractionHand hand = player.getPersistentData().getInt(PD_EDITOR_HAND) == 1 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
         ItemStack stack = player.getItemInHand(hand);
         GiftRewardData.RewardContainerType type = GiftRewardData.typeOf(stack);
         if (type == null) {
            player.displayClientMessage(Component.literal("Hold Empty Gift, Empty Ticket, or Empty Bundle while saving.").withStyle(ChatFormatting.RED), true);
            return false;
         } else if (!GiftRewardData.isValidName(name, type)) {
            player.displayClientMessage(Component.literal(type.label() + " name must be changed from " + type.defaultName() + ".").withStyle(ChatFormatting.RED), true);
            return false;
         } else if (rewards != null && !rewards.isEmpty()) {
            // The held stack is changed in place and the inventory is marked changed so the new
            // config is saved and synced; the editor closes only on success.
            GiftRewardData.applyConfig(stack, name, skin, rewards, player.registryAccess());
            player.getInventory().setChanged();
            player.displayClientMessage(Component.literal(type.label() + " configured.").withStyle(ChatFormatting.GREEN), true);
            player.closeContainer();
            return true;
         } else {
            player.displayClientMessage(Component.literal(type.label() + " must contain at least one reward.").withStyle(ChatFormatting.RED), true);
            return false;
         }
      }
   }

   /**
    * Opens one gift: it reads the live rewards, consumes one gift, picks a weighted reward,
    * delivers it, records the roll in persistent data and opens the roll screen.
    */
   public static boolean useGift(ServerPlayer player, ItemStack stack, InteractionHand hand) {
      if (player != null && GiftRewardData.isConfiguredGift(stack)) {
         List<GiftRewardData.GiftReward> rewards = liveRewards(GiftRewardData.rewardsFromStack(stack, player.registryAccess()));
         if (rewards.isEmpty()) {
            player.displayClientMessage(Component.literal("This gift has no valid reward.").withStyle(ChatFormatting.RED), true);
            return false;
         } else {
            String configId = GiftRewardData.configId(stack);
            // The gift pool is serialized with no registry lookup, unlike the ticket pool, which
            // passes the player's registry access.
            CompoundTag poolTag = poolTag(rewards);
            // This has to be checked before shrink: a count of 1 becomes 0 afterwards, and that is
            // the only case where the reward may go straight into the hand.
            boolean consumedLastGiftInHand = stack.getCount() <= 1;
            stack.shrink(1);
            player.getInventory().setChanged();
            GiftRewardData.GiftReward reward = pickReward(rewards);
            ItemStack rewardStack = reward.stack(player.registryAccess());
            if (rewardStack.isEmpty()) {
               return false;
            } else {
               // When the last gift was used and the hand is now empty, the reward takes its slot;
               // otherwise giveItemToPlayer adds it to the inventory and drops whatever does not
               // fit.
               if (consumedLastGiftInHand && player.getItemInHand(hand).isEmpty()) {
                  player.setItemInHand(hand, rewardStack.copy());
               } else {
                  ItemHandlerHelper.giveItemToPlayer(player, rewardStack.copy());
               }

               // The search for another gift runs after this one was consumed, so "use again" is
               // offered only while a second gift with the same config id remains.
               prepareRollData(player, rewardStack, configId, poolTag, hasMatchingGift(player, configId));
               openRoll(player);
               player.level().playSound(null, player.blockPosition(), SoundEvents.CHEST_OPEN, SoundSource.PLAYERS, 1.0F, 1.15F);
               return true;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Consumes one bundle and gives every live reward at once, with no roll and no menu.
    */
   public static boolean useBundle(ServerPlayer player, ItemStack stack, InteractionHand hand) {
      if (player != null && GiftRewardData.isConfiguredBundle(stack)) {
         List<GiftRewardData.GiftReward> rewards = liveRewards(GiftRewardData.rewardsFromStack(stack, player.registryAccess()));
         if (rewards.isEmpty()) {
            player.displayClientMessage(Component.literal("This bundle has no valid item.").withStyle(ChatFormatting.RED), true);
            return false;
         } else {
            stack.shrink(1);
            player.getInventory().setChanged();
            int given = 0;

            for (GiftRewardData.GiftReward reward : rewards) {
               ItemStack rewardStack = reward.stack(player.registryAccess());
               if (!rewardStack.isEmpty()) {
                  ItemHandlerHelper.giveItemToPlayer(player, rewardStack.copy());
                  given++;
               }
            }

            // given counts only stacks that came out non-empty, so a bundle whose entries all
            // build empty stacks reports an error.
            if (given <= 0) {
               player.displayClientMessage(Component.literal("This bundle has no valid item.").withStyle(ChatFormatting.RED), true);
               return false;
            } else {
               player.level().playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.9F, 1.1F);
               return true;
            }
         }
      } else {
         return false;
      }
   }

   /**
    * Leaves the ticket in place and only records its config id and choice pool before opening the
    * choice screen; the ticket is consumed in chooseTicketReward.
    */
   public static boolean useTicket(ServerPlayer player, ItemStack stack, InteractionHand hand) {
      if (player != null && GiftRewardData.isConfiguredTicket(stack)) {
         List<GiftRewardData.GiftReward> rewards = liveRewards(GiftRewardData.rewardsFromStack(stack, player.registryAccess()));
         if (rewards.isEmpty()) {
            player.displayClientMessage(Component.literal("This ticket has no valid choice.").withStyle(ChatFormatting.RED), true);
            return false;
         } else {
            CompoundTag data = player.getPersistentData();
            data.putString(PD_TICKET_SOURCE_CONFIG_ID, GiftRewardData.configId(stack));
            // This pool is the list chooseTicketReward indexes into, so choice indexes stay tied
            // to the ticket that opened the screen.
            data.put(PD_TICKET_POOL, poolTag(rewards, player.registryAccess()));
            openTicketChoice(player);
            player.level().playSound(null, player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.PLAYERS, 0.45F, 1.2F);
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Completes a ticket choice from the pool saved in persistent data, taking one matching ticket
    * from anywhere in the inventory, so the ticket may have moved since the screen opened.
    */
   public static boolean chooseTicketReward(ServerPlayer player, int choiceIndex, TicketChoiceMenu menu) {
      if (player == null) {
         return false;
      } else {
         String configId = player.getPersistentData().getString(PD_TICKET_SOURCE_CONFIG_ID);
         if (configId != null && !configId.isBlank()) {
            List<GiftRewardData.GiftReward> rewards = ticketChoiceRewards(player);
            // For example, with three saved choices only indexes 0, 1 and 2 pass; 3 or -1 returns
            // false and consumes nothing.
            if (choiceIndex >= 0 && choiceIndex < rewards.size()) {
               ItemStack consumedTicket = consumeOneMatchingContainer(player, configId, GiftRewardData.RewardContainerType.TICKET);
               if (consumedTicket.isEmpty()) {
                  player.displayClientMessage(Component.literal("Ticket not found in inventory.").withStyle(ChatFormatting.RED), true);
                  return false;
               } else {
                  ItemStack rewardStack = rewards.get(choiceIndex).stack(player.registryAccess());
                  if (rewardStack.isEmpty()) {
                     return false;
                  } else {
                     ItemHandlerHelper.giveItemToPlayer(player, rewardStack.copy());
                     // Removing both ticket keys on success means a later call finds a blank
                     // config id and returns false until a new ticket is opened.
                     player.getPersistentData().remove(PD_TICKET_SOURCE_CONFIG_ID);
                     player.getPersistentData().remove(PD_TICKET_POOL);
                     player.closeContainer();
                     player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.PLAYERS, 0.75F, 1.55F);
                     return true;
                  }
               }
            } else {
               return false;
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Re-rolls from the remembered gift config: it consumes one matching gift from the inventory,
    * rolls from that stack's own rewards rather than the saved pool, and refreshes the open roll
    * menu from the rewritten data.
    */
   public static boolean useAgain(ServerPlayer player, GiftRollMenu menu) {
      if (player == null) {
         return false;
      } else {
         String configId = player.getPersistentData().getString(PD_SOURCE_CONFIG_ID);
         if (configId != null && !configId.isBlank()) {
            ItemStack consumedGift = consumeOneMatchingGift(player, configId);
            if (consumedGift.isEmpty()) {
               return false;
            } else {
               List<GiftRewardData.GiftReward> rewards = liveRewards(GiftRewardData.rewardsFromStack(consumedGift, player.registryAccess()));
               if (rewards.isEmpty()) {
                  return false;
               } else {
                  GiftRewardData.GiftReward reward = pickReward(rewards);
                  ItemStack rewardStack = reward.stack(player.registryAccess());
                  if (rewardStack.isEmpty()) {
                     return false;
                  } else {
                     // A re-roll always goes through giveItemToPlayer, since the consumed gift may
                     // sit in any slot, not the hand.
                     ItemHandlerHelper.giveItemToPlayer(player, rewardStack.copy());
                     prepareRollData(player, rewardStack, configId, poolTag(rewards), hasMatchingGift(player, configId));
                     if (menu != null) {
                        menu.refreshFromPlayerData();
                     }

                     player.level().playSound(null, player.blockPosition(), SoundEvents.CHEST_OPEN, SoundSource.PLAYERS, 0.75F, 1.25F);
                     return true;
                  }
               }
            }
         } else {
            return false;
         }
      }
   }

   /**
    * Always returns a new list, empty for null input, that keeps only entries with a non-null,
    * non-empty stack; every caller tests this result for emptiness before picking.
    */
   private static List<GiftRewardData.GiftReward> liveRewards(List<GiftRewardData.GiftReward> rewards) {
      List<GiftRewardData.GiftReward> live = new ArrayList<>();
      if (rewards == null) {
         return live;
      } else {
         for (GiftRewardData.GiftReward reward : rewards) {
            if (reward != null && reward.stack() != null && !reward.stack().isEmpty()) {
               live.add(reward);
            }
         }

         return live;
      }
   }

   // Weighted random pick; every reward weighs at least 1.
   private static GiftRewardData.GiftReward pickReward(List<GiftRewardData.GiftReward> rewards) {
      // The list must not be empty; callers ensure this by checking liveRewards first.
      int total = 0;

      for (GiftRewardData.GiftReward reward : rewards) {
         total += Math.max(1, reward.chance());
      }

      if (total <= 0) {
         return rewards.get(RANDOM.nextInt(rewards.size()));
      } else {
         // With chances 0, 3 and 6 the weights are 1, 3 and 6 and total is 10; roll is 1 to 10, so
         // 1 picks the first, 2 to 4 the second and 5 to 10 the third.
         int roll = RANDOM.nextInt(total) + 1;
         int cursor = 0;

         for (GiftRewardData.GiftReward reward : rewards) {
            cursor += Math.max(1, reward.chance());
            if (roll <= cursor) {
               return reward;
            }
         }

         return rewards.get(rewards.size() - 1);
      }
   }

   private static ItemStack consumeOneMatchingGift(ServerPlayer player, String configId) {
      return consumeOneMatchingContainer(player, configId, GiftRewardData.RewardContainerType.GIFT);
   }

   /**
    * Scans inventory slots in index order and shrinks the first stack whose type and config id
    * match; it returns a copy made before the shrink, so the caller can still read that stack's
    * rewards, and ItemStack.EMPTY when nothing matches or an argument is null or blank.
    */
   private static ItemStack consumeOneMatchingContainer(ServerPlayer player, String configId, GiftRewardData.RewardContainerType type) {
      if (player != null && configId != null && !configId.isBlank() && type != null) {
         for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (GiftRewardData.typeOf(stack) == type && GiftRewardData.sameConfig(stack, configId)) {
               ItemStack before = stack.copy();
               stack.shrink(1);
               player.getInventory().setChanged();
               return before;
            }
         }

         return ItemStack.EMPTY;
      } else {
         return ItemStack.EMPTY;
      }
   }

   /**
    * Uses the same match as consumeOneMatchingContainer, restricted to gifts, but never changes
    * the inventory.
    */
   private static boolean hasMatchingGift(ServerPlayer player, String configId) {
      if (player != null && configId != null && !configId.isBlank()) {
         for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (GiftRewardData.typeOf(stack) == GiftRewardData.RewardContainerType.GIFT && GiftRewardData.sameConfig(stack, configId)) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Writes all five roll keys together, so the client tag and accessors never combine values from
    * two different rolls.
    */
   private static void prepareRollData(ServerPlayer player, ItemStack rewardStack, String configId, CompoundTag poolTag, boolean canUseAgain) {
      CompoundTag data = player.getPersistentData();
      // The item is stored as its numeric id in the built-in item registry, not as a resource
      // name.
      data.putInt(PD_REWARD_ITEM_ID, BuiltInRegistries.ITEM.getId(rewardStack.getItem()));
      data.putInt(PD_REWARD_COUNT, Math.max(1, rewardStack.getCount()));
      // Null inputs are replaced with a blank string and an empty compound, so readers never find
      // those keys missing after a roll.
      data.putString(PD_SOURCE_CONFIG_ID, configId == null ? "" : configId);
      data.putInt(PD_CAN_USE_AGAIN, canUseAgain ? 1 : 0);
      data.put(PD_POOL, poolTag == null ? new CompoundTag() : poolTag);
   }

   private static void openRoll(ServerPlayer player) {
      // The client tag is built just before openMenu, after prepareRollData, so the buffer carries
      // this roll.
      CompoundTag clientTag = rollClientTag(player);
      MenuProvider provider = new SimpleMenuProvider((id, inv, p) -> new GiftRollMenu(id, inv, null), Component.literal("Gift Roll"));
      player.openMenu(provider, buf -> buf.writeNbt(clientTag));
   }

   private static void openTicketChoice(ServerPlayer player) {
      CompoundTag clientTag = ticketChoiceClientTag(player);
      MenuProvider provider = new SimpleMenuProvider((id, inv, p) -> new TicketChoiceMenu(id, inv, null), Component.literal("Ticket Choice"));
      player.openMenu(provider, buf -> buf.writeNbt(clientTag));
   }

   /**
    * Keys that were never written read as 0, and Pool is copied only when present, so a player
    * with no roll gets item id 0, count 0 and no pool.
    */
   public static CompoundTag rollClientTag(Player player) {
      CompoundTag data = player.getPersistentData();
      CompoundTag out = new CompoundTag();
      out.putInt("RewardItemId", data.getInt(PD_REWARD_ITEM_ID));
      out.putInt("RewardCount", data.getInt(PD_REWARD_COUNT));
      out.putInt("CanUseAgain", data.getInt(PD_CAN_USE_AGAIN));
      if (data.contains(PD_POOL)) {
         out.put("Pool", data.getCompound(PD_POOL));
      }

      return out;
   }

   public static int rewardItemId(Player player) {
      return player.getPersistentData().getInt(PD_REWARD_ITEM_ID);
   }

   public static int rewardCount(Player player) {
      // Never returns less than 1, matching the floor prepareRollData applies when writing.
      return Math.max(1, player.getPersistentData().getInt(PD_REWARD_COUNT));
   }

   public static int canUseAgain(Player player) {
      return player.getPersistentData().getInt(PD_CAN_USE_AGAIN);
   }

   public static CompoundTag ticketChoiceClientTag(Player player) {
      CompoundTag data = player.getPersistentData();
      CompoundTag out = new CompoundTag();
      if (data.contains(PD_TICKET_POOL)) {
         out.put("Pool", data.getCompound(PD_TICKET_POOL));
      }

      return out;
   }

   /**
    * Takes a Player rather than a ServerPlayer and reads the pool through ticketChoiceClientTag,
    * so its order matches the indexes the choice screen sends back.
    */
   public static List<GiftRewardData.GiftReward> ticketChoiceRewards(Player player) {
      CompoundTag tag = ticketChoiceClientTag(player);
      if (!tag.contains("Pool")) {
         return new ArrayList<>();
      } else {
         // Only compound entries of "Rewards" are read.
         return liveRewards(GiftRewardData.rewardsFromTag(tag.getCompound("Pool").getList("Rewards", Tag.TAG_COMPOUND), player.level().registryAccess()));
      }
   }

   private static CompoundTag poolTag(List<GiftRewardData.GiftReward> rewards) {
      return poolTag(rewards, null);
   }

   /**
    * The provider is handed straight to GiftRewardData.rewardsToTag; gift pools pass null and
    * ticket pools pass the player's registry access.
    */
   private static CompoundTag poolTag(List<GiftRewardData.GiftReward> rewards, HolderLookup.Provider provider) {
      CompoundTag tag = new CompoundTag();
      tag.put("Rewards", GiftRewardData.rewardsToTag(rewards, provider));
      return tag;
   }

   @SubscribeEvent
   public static void onGiftTooltip(ItemTooltipEvent event) {
      ItemStack stack = event.getItemStack();
      GiftRewardData.RewardContainerType type = GiftRewardData.typeOf(stack);
      if (type == null) {
         return;
      }

      if (!GiftRewardData.isConfigured(stack)) {
         event.getToolTip().add(Component.literal("Creative right click: edit " + type.label().toLowerCase() + ".").withStyle(ChatFormatting.GRAY));
         return;
      }

      // The tooltip reads rewards without a registry lookup and without the liveRewards filter, so
      // it lists stored entries even when they would build empty stacks.
      List<GiftRewardData.GiftReward> rewards = GiftRewardData.rewardsFromStack(stack);
      event.getToolTip().add(Component.literal(type == GiftRewardData.RewardContainerType.GIFT ? "Reward pool:" : "Contains:").withStyle(ChatFormatting.GOLD));
      int maxLines = 18;
      int start = 0;
      // Long lists scroll through a window of maxLines entries over time.
      if (rewards.size() > maxLines) {
         long tick = System.currentTimeMillis() / 850L;
         // With 25 rewards, span is 25 - 18 + 1 = 8, so start moves through 0 to 7, one step every
         // 850 ms, and then wraps; at start 7 the window shows entries 7 to 24.
         int span = Math.max(1, rewards.size() - maxLines + 1);
         start = (int)(tick % span);
         event.getToolTip().add(Component.literal("Auto scrolling item list...").withStyle(ChatFormatting.DARK_GRAY));
      }

      int end = Math.min(rewards.size(), start + maxLines);

      for (int i = start; i < end; i++) {
         GiftRewardData.GiftReward reward = rewards.get(i);
         String line = "\u2022 " + GiftRewardData.niceItemName(reward.itemId()) + " x" + reward.count();
         if (type == GiftRewardData.RewardContainerType.GIFT) {
            // The stored chance is shown with a percent sign as it stands, not divided by the pool
            // total, so a pool of weights 3 and 6 shows 3% and 6%.
            line = line + "  " + reward.chance() + "%";
         }

         event.getToolTip().add(Component.literal(line).withStyle(ChatFormatting.GRAY));
      }

      if (rewards.size() > maxLines) {
         // start + 1 gives a 1-based range, so start 7 with 25 rewards prints "8-25 / 25".
         event.getToolTip().add(Component.literal((start + 1) + "-" + end + " / " + rewards.size()).withStyle(ChatFormatting.DARK_GRAY));
      }
   }
}
