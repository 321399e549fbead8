/*
 * Server-side market logic: the request methods check a player's rights, change the shops,
 * listings and pending payments held in MarketSavedData, and then push a fresh sync to the online
 * players. Server shops and their listings can only be changed by admins, while players list,
 * restock and withdraw their own items, with goods, diamond fees and refunds moved through
 * MarketInventoryUtil. A purchase takes the price, hands over the item or runs a command, lowers
 * stock and, for player listings, queues the payment until the seller claims it. Sell and price
 * stacks are resolved from an encoded SNBT value first, then an inventory slot, then a bare
 * registry id.
 */
package net.mcreator.marketplayer.market;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.mcreator.marketplayer.network.MarketAlertMessage;
import net.mcreator.marketplayer.network.MarketSyncMessage;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MarketService {

    /**
     * Number of listings a player shop may hold before each new listing starts costing diamonds.
     */
    private static final int FREE_PLAYER_LISTING_SLOTS = 8;
    /**
     * Fee step in diamonds: every listing past the free ones adds this much to the cost of the
     * next.
     */
    private static final int SLOT_UNLOCK_STEP_DIAMONDS = 5;
    /**
     * Upper bound used by positiveCount; at Integer.MAX_VALUE it leaves any positive count
     * unchanged.
     */
    private static final int MAX_MARKET_COUNT = Integer.MAX_VALUE;

    private MarketService() {
    }

    /**
     * Admin rights take both the creative-mode instabuild flag and operator permission level 2, the
     * level that command listings run at. Every admin-only action below depends on this check.
     */
    public static boolean isAdmin(ServerPlayer player) {
        return player.getAbilities().instabuild && player.hasPermissions(2);
    }

    /**
     * Makes sure the player has a shop and purges expired listings, so callers such as sendSync
     * work on current data.
     */
    public static void ensurePlayerShop(ServerPlayer player) {
        MarketSavedData data = MarketSavedData.get(player.level());
        data.getOrCreatePlayerShop(player.getUUID(), player.getGameProfile().getName());
        data.cleanupExpired();
        data.setDirty();
    }

    public static void sendSync(ServerPlayer player) {
        ensurePlayerShop(player);
        MarketSavedData data = MarketSavedData.get(player.level());
        MarketSyncMessage.send(player, data, isAdmin(player));
    }

    /**
     * Syncs every player on the server of the given context player. A failure for one player is
     * swallowed so the rest still receive their update.
     */
    public static void sendSyncToAll(ServerPlayer context) {
        if (context == null || context.server == null) {
            return;
        }
        for (ServerPlayer online : context.server.getPlayerList().getPlayers()) {
            try {
                sendSync(online);
            } catch (Exception ignored) {
            }
        }
    }

    public static void moveShop(ServerPlayer player, String shopId, int direction) {
        if (!isAdmin(player)) {
            return;
        }

        MarketSavedData data = MarketSavedData.get(player.level());
        // Any negative direction moves by -1 and zero or positive by +1, so the shop shifts one
        // place per call. Players are synced only if the move actually happened.
        if (data.moveShop(shopId, direction < 0 ? -1 : 1)) {
            sendSyncToAll(player);
        }
    }

    public static void deleteShop(ServerPlayer player, String shopId) {
        if (!isAdmin(player)) {
            return;
        }

        MarketSavedData data = MarketSavedData.get(player.level());
        MarketShop shop = data.shops.get(shopId);
        // Only server shops can be removed here; player shops are rejected with an alert.
        if (shop == null || !shop.serverShop) {
            alert(player, "Cannot delete player shop");
            return;
        }

        data.shops.remove(shopId);
        // Listings that point at the removed shop are dropped as well, so none is left referring
        // to a missing shop.
        data.listings.values().removeIf(listing -> listing.shopId.equals(shopId));
        data.setDirty();
        sendSyncToAll(player);
    }

    public static void createServerShop(ServerPlayer player, String name, String iconItemId) {
        if (!isAdmin(player)) {
            return;
        }

        // An unknown or blank icon id falls back to a chest, and the name is trimmed and cut to 32
        // characters.
        if (!isValidItemId(iconItemId)) {
            iconItemId = "minecraft:chest";
        }

        MarketSavedData data = MarketSavedData.get(player.level());
        data.createServerShop(limit(name, 32), iconItemId);
        data.setDirty();
        sendSyncToAll(player);
    }

    public static void addServerListing(ServerPlayer player, String shopId, String sellItemId, int sellAmount, String priceItemId, int priceAmount,
                                        int stock) {
        // Shorthand with no command, display name or icon; it delegates to the full overload.
        addServerListing(player, shopId, sellItemId, sellAmount, priceItemId, priceAmount, stock, "", "", "");
    }

    public static void addServerListing(ServerPlayer player, String shopId, String sellItemId, int sellAmount, String priceItemId, int priceAmount,
                                        int stock, String command, String displayName, String iconValue) {
        // A source slot of -1 means no inventory slot is consulted, because stackFromInventoryOrId
        // only reads slots at index 0 or above.
        addServerListing(player, shopId, sellItemId, sellAmount, priceItemId, priceAmount, stock, command, displayName, iconValue, -1, "", "");
    }

    public static void addServerListing(ServerPlayer player, String shopId, String sellItemId, int sellAmount, String priceItemId, int priceAmount,
                                        int stock, String command, String displayName, String iconValue, int sourceSlot) {
        addServerListing(player, shopId, sellItemId, sellAmount, priceItemId, priceAmount, stock, command, displayName, iconValue, sourceSlot, "", "");
    }

    public static void addServerListing(ServerPlayer player, String shopId, String sellItemId, int sellAmount, String priceItemId, int priceAmount,
                                        int stock, String command, String displayName, String iconValue, int sourceSlot, String sellStackValue, String priceStackValue) {
        if (!isAdmin(player)) {
            return;
        }

        MarketSavedData data = MarketSavedData.get(player.level());
        MarketShop shop = data.shops.get(shopId);
        // Listings are only added to server shops; a missing shop or a player shop makes the call
        // do nothing.
        if (shop == null || !shop.serverShop) {
            return;
        }

        // A command listing may have no valid sell item, so a command block stands in as its
        // displayed stack; without it the sell stack would be empty and the listing rejected.
        if (!isValidItemId(sellItemId) && command != null && !command.isBlank()) {
            sellItemId = "minecraft:command_block";
        }

        ItemStack sell = stackFromEncodedOrInventoryOrId(player, sourceSlot, sellItemId, positiveCount(sellAmount), sellStackValue);
        ItemStack price = stackFromEncodedOrId(player, priceItemId, positiveCount(priceAmount), priceStackValue);
        if (sell.isEmpty() || price.isEmpty()) {
            return;
        }

        MarketListing listing = new MarketListing();
        listing.shopId = shop.id;
        listing.ownerUuid = shop.ownerUuid;
        listing.ownerName = shop.name;
        listing.serverListing = true;
        listing.sellStack = sell;
        listing.priceStack = price;
        listing.displayName = limit(displayName, 48);
        listing.command = limitCommand(command);
        listing.iconValue = limit(iconValue, 256);
        // Stock of 0 or less becomes 1, so a new server listing is never created sold out.
        listing.stock = positiveCount(stock);

        data.addListing(listing);
        sendSyncToAll(player);
    }

    /**
     * Lists one stack from the player's main inventory slot in their own shop, which is created if
     * needed. The steps are ordered as check fee, take fee, take goods; if taking goods fails
     * after the fee was paid, the diamonds are given back.
     */
    public static void addPlayerListing(ServerPlayer player, int slot, int sellAmount, String priceItemId, int priceAmount) {
        if (!isValidItemId(priceItemId)) {
            return;
        }

        MarketSavedData data = MarketSavedData.get(player.level());
        MarketShop shop = data.getOrCreatePlayerShop(player.getUUID(), player.getGameProfile().getName());

        ItemStack source = MarketInventoryUtil.getMainInventorySlot(player, slot);
        if (source.isEmpty()) {
            player.displayClientMessage(Component.literal("No item selected."), true);
            return;
        }

        ItemStack template = source.copy();
        template.setCount(1);
        int total = MarketInventoryUtil.countMatchingMain(player, template);
        boolean admin = isAdmin(player);
        // Admins may list any positive amount without owning it; others are clamped to what they
        // hold, e.g. asking for 20 while holding 12 matching items lists 12, and asking for 0
        // lists 1.
        int amount = admin ? positiveCount(sellAmount) : clamp(sellAmount, 1, total);
        ItemStack sellCopy = template.copy();
        sellCopy.setCount(amount);

        ItemStack price = stackFromId(priceItemId, positiveCount(priceAmount));
        if (price.isEmpty()) {
            return;
        }

        int slotFee = nextPlayerListingDiamondCost(data, shop);
        // The count is at least 1 so the fee stack is not empty when used as a matching template;
        // it is only charged when slotFee is above 0.
        ItemStack diamondFee = new ItemStack(Items.DIAMOND, Math.max(1, slotFee));
        if (slotFee > 0 && MarketInventoryUtil.countMatching(player, diamondFee) < slotFee) {
            alert(player, "Need Diamond");
            player.displayClientMessage(Component.literal("Need Diamond"), true);
            return;
        }

        if (slotFee > 0 && !MarketInventoryUtil.removeMatching(player, diamondFee, slotFee)) {
            alert(player, "Need Diamond");
            player.displayClientMessage(Component.literal("Need Diamond"), true);
            return;
        }

        if (!admin && !MarketInventoryUtil.removeMatchingMain(player, template, amount)) {
            if (slotFee > 0) {
                MarketInventoryUtil.give(player, diamondFee.copy());
            }
            alert(player, "Not Enough resource!");
            player.displayClientMessage(Component.literal("Not Enough resource!"), true);
            return;
        }

        MarketListing listing = new MarketListing();
        listing.shopId = shop.id;
        listing.ownerUuid = player.getUUID();
        listing.ownerName = player.getGameProfile().getName();
        listing.serverListing = false;
        listing.sellStack = sellCopy;
        listing.priceStack = price;
        // Player listings hold a single unit; each restock adds one more and removes another sell
        // stack from the owner.
        listing.stock = 1;

        data.addListing(listing);
        sendSyncToAll(player);
    }

    public static void buy(ServerPlayer buyer, String listingId) {
        MarketSavedData data = MarketSavedData.get(buyer.level());
        data.cleanupExpired();

        MarketListing listing = data.listings.get(listingId);
        if (listing == null) {
            buyer.displayClientMessage(Component.literal("Listing not found."), true);
            return;
        }

        // Players cannot buy their own listings, but anyone may buy from a server listing.
        if (!listing.serverListing && listing.ownerUuid != null && listing.ownerUuid.equals(buyer.getUUID())) {
            alert(buyer, "Can't buy your own listing");
            buyer.displayClientMessage(Component.literal("Can't buy your own listing."), true);
            return;
        }

        if (listing.stock <= 0) {
            alert(buyer, "Out of stock");
            buyer.displayClientMessage(Component.literal("Out of stock."), true);
            return;
        }

        boolean commandReward = listing.command != null && !listing.command.isBlank();
        // The required price count is at least 1. When LostSagaPesoCompat recognizes the price
        // stack, the buyer's balance is counted and charged through it instead of by matching
        // inventory items.
        int need = Math.max(1, listing.priceStack.getCount());
        boolean pesoPayment = LostSagaPesoCompat.isPesoStack(listing.priceStack);
        int have = pesoPayment ? LostSagaPesoCompat.countSpendablePeso(buyer) : MarketInventoryUtil.countMatching(buyer, listing.priceStack);

        if (listing.priceStack.isEmpty() || have < need) {
            alert(buyer, "Not Enough resource!");
            buyer.displayClientMessage(Component.literal("Need " + need + " " + listing.priceStack.getHoverName().getString()), true);
            return;
        }

        // Space is checked before payment is taken; the result is combined with giveOrDrop's
        // return value below, so the drop message appears if either one reports a drop.
        boolean rewardWillDrop = !commandReward && !MarketInventoryUtil.canFit(buyer, listing.sellStack);

        if (pesoPayment) {
            if (!LostSagaPesoCompat.removeSpendablePeso(buyer, need)) {
                return;
            }
        } else if (!MarketInventoryUtil.removeMatching(buyer, listing.priceStack, need)) {
            return;
        }

        boolean rewardDropped = false;
        if (commandReward) {
            executeListingCommand(buyer, listing.command);
        } else {
            rewardDropped = MarketInventoryUtil.giveOrDrop(buyer, listing.sellStack.copy()) || rewardWillDrop;
        }

        listing.stock--;

        // The out-of-stock time is recorded only once, when stock first reaches zero; restock
        // resets it to 0.
        if (listing.stock <= 0 && listing.outOfStockAt <= 0L) {
            listing.outOfStockAt = System.currentTimeMillis();
        }

        if (!listing.serverListing) {
            // The seller's payment is a copy of the price stack with exactly the amount charged,
            // queued in pending payments until they claim it. Server listings pay no one.
            ItemStack payment = listing.priceStack.copy();
            payment.setCount(need);
            data.addPayment(listing.ownerUuid, payment);
        }

        data.setDirty();

        if (rewardDropped) {
            alert(buyer, "Inventory full. Item dropped near you.");
            buyer.displayClientMessage(Component.literal("Purchased. Inventory full, item dropped near you."), true);
        } else {
            buyer.displayClientMessage(Component.literal("Purchased."), true);
        }

        sendSyncToAll(buyer);
    }

    /**
     * Server listings are restocked by admins only, one unit per call and at no item cost. Player
     * listings are restocked by their owner or an admin, who must give up one full sell stack from
     * their own inventory for each unit.
     */
    public static void restock(ServerPlayer player, String listingId) {
        MarketSavedData data = MarketSavedData.get(player.level());
        MarketListing listing = data.listings.get(listingId);

        if (listing == null) {
            return;
        }

        boolean admin = isAdmin(player);

        if (listing.serverListing) {
            if (!admin) {
                return;
            }
            listing.stock++;
            listing.outOfStockAt = 0L;
            data.setDirty();
            sendSyncToAll(player);
            return;
        }

        if (!listing.ownerUuid.equals(player.getUUID()) && !admin) {
            return;
        }

        // Restocking a listing whose sell stack is 3 items takes 3 matching items, and the call
        // stops with a message if the player lacks them.
        if (!MarketInventoryUtil.removeMatching(player, listing.sellStack, listing.sellStack.getCount())) {
            player.displayClientMessage(Component.literal("Need " + listing.sellStack.getCount() + " " + listing.sellStack.getHoverName().getString()), true);
            return;
        }

        listing.stock++;
        listing.outOfStockAt = 0L;
        data.setDirty();
        sendSyncToAll(player);
    }

    public static void deleteListing(ServerPlayer player, String listingId) {
        MarketSavedData data = MarketSavedData.get(player.level());
        MarketListing listing = data.listings.get(listingId);

        if (listing == null) {
            return;
        }

        boolean admin = isAdmin(player);

        if (listing.serverListing) {
            if (!admin) {
                return;
            }
            data.listings.remove(listingId);
            data.setDirty();
            sendSyncToAll(player);
            return;
        }

        if (!listing.ownerUuid.equals(player.getUUID()) && !admin) {
            return;
        }

        // The refund is the whole unsold stock, e.g. a 4-item sell stack with stock 3 returns 12
        // items. Items are handed back only when the owner deletes their own listing; if the
        // inventory cannot take them the deletion is refused, so nothing is lost.
        if (listing.stock > 0 && !listing.sellStack.isEmpty()) {
            ItemStack refund = listing.sellStack.copy();
            refund.setCount(listing.sellStack.getCount() * listing.stock);

            if (listing.ownerUuid.equals(player.getUUID())) {
                if (!MarketInventoryUtil.canFit(player, refund)) {
                    player.displayClientMessage(Component.literal("Inventory full."), true);
                    return;
                }
                MarketInventoryUtil.give(player, refund);
            }
        }

        data.listings.remove(listingId);
        data.setDirty();
        sendSyncToAll(player);
    }

    public static void claimPayments(ServerPlayer player) {
        MarketSavedData data = MarketSavedData.get(player.level());
        // The default empty list lets a player with no entry fall into the same "no pending
        // payments" path.
        List<ItemStack> payments = data.pendingPayments.getOrDefault(player.getUUID(), new ArrayList<>());

        if (payments.isEmpty()) {
            player.displayClientMessage(Component.literal("No pending payments."), true);
            return;
        }

        boolean dropped = false;
        int claimedStacks = 0;
        for (ItemStack stack : payments) {
            if (stack == null || stack.isEmpty()) {
                continue;
            }
            claimedStacks++;
            // Peso payments go straight into the wallet by count, and item payments go to the
            // inventory or are dropped. Null or empty entries are skipped and not counted.
            if (LostSagaPesoCompat.isPesoStack(stack)) {
                LostSagaPesoCompat.addWalletPeso(player, stack.getCount());
            } else {
                dropped = MarketInventoryUtil.giveOrDrop(player, stack.copy()) || dropped;
            }
        }

        // The whole entry is removed after the loop, so even a list holding only empty stacks is
        // cleared.
        data.pendingPayments.remove(player.getUUID());
        data.setDirty();

        if (claimedStacks <= 0) {
            player.displayClientMessage(Component.literal("No pending payments."), true);
            return;
        }

        if (dropped) {
            alert(player, "Inventory full. Payment dropped near you.");
            player.displayClientMessage(Component.literal("Payment claimed. Inventory full, some payment dropped near you."), true);
        } else {
            player.displayClientMessage(Component.literal("Payment claimed."), true);
        }

        LostSagaPesoCompat.syncPeso(player);
        sendSyncToAll(player);
    }

    /**
     * Counts the shop's current listings to price the next one: below 8 it is free, at 8 the next
     * costs (8-8+1)*5 = 5 diamonds, and at 10 it costs 15. Server shops are never charged.
     */
    private static int nextPlayerListingDiamondCost(MarketSavedData data, MarketShop shop) {
        if (data == null || shop == null || shop.serverShop) {
            return 0;
        }
        int current = 0;
        for (MarketListing listing : data.listings.values()) {
            if (listing != null && shop.id.equals(listing.shopId)) {
                current++;
            }
        }
        if (current < FREE_PLAYER_LISTING_SLOTS) {
            return 0;
        }
        return (current - FREE_PLAYER_LISTING_SLOTS + 1) * SLOT_UNLOCK_STEP_DIAMONDS;
    }

    /**
     * Sums item counts across all of a player's pending payment stacks, e.g. stacks of 3 and 5
     * give 8.
     */
    public static int pendingCount(MarketSavedData data, UUID playerId) {
        int total = 0;
        for (ItemStack stack : data.pendingPayments.getOrDefault(playerId, List.of())) {
            total += stack.getCount();
        }
        return total;
    }

    private static void alert(ServerPlayer player, String text) {
        // Sends an alert packet to this one player only, alongside the action-bar messages used
        // elsewhere.
        PacketDistributor.sendToPlayer(player, new MarketAlertMessage(text));
    }

    /**
     * Prefers the encoded stack so that item data survives; otherwise it tries the given inventory
     * slot and finally the plain item id.
     */
    private static ItemStack stackFromEncodedOrInventoryOrId(ServerPlayer player, int sourceSlot, String itemId, int count, String stackValue) {
        ItemStack encoded = stackFromEncoded(player, stackValue, count);
        if (!encoded.isEmpty()) {
            return encoded;
        }
        return stackFromInventoryOrId(player, sourceSlot, itemId, count);
    }

    private static ItemStack stackFromEncodedOrId(ServerPlayer player, String itemId, int count, String stackValue) {
        ItemStack encoded = stackFromEncoded(player, stackValue, count);
        if (!encoded.isEmpty()) {
            return encoded;
        }
        return stackFromId(itemId, count);
    }

    // Value is "stack:" followed by SNBT that holds the item under the "Stack" key.
    private static ItemStack stackFromEncoded(ServerPlayer player, String stackValue, int count) {
        if (player == null || stackValue == null || !stackValue.startsWith("stack:")) {
            return ItemStack.EMPTY;
        }

        try {
            // The first 6 characters are the "stack:" prefix. A parse or load failure yields an
            // empty stack, which makes the callers fall back to the next source.
            CompoundTag parent = TagParser.parseTag(stackValue.substring(6));
            ItemStack stack = MarketNbtUtil.loadStack(parent, "Stack", player.registryAccess());
            if (!stack.isEmpty()) {
                // The requested count overrides whatever count was encoded.
                stack.setCount(Math.max(1, count));
            }
            return stack;
        } catch (Exception ignored) {
            return ItemStack.EMPTY;
        }
    }

    private static ItemStack stackFromInventoryOrId(ServerPlayer player, int sourceSlot, String itemId, int count) {
        ItemStack source = sourceSlot >= 0 ? MarketInventoryUtil.getMainInventorySlot(player, sourceSlot) : ItemStack.EMPTY;
        // The slot's item is used, keeping its data, only if it matches the requested item id;
        // otherwise a plain stack is built from the id.
        if (!source.isEmpty() && itemIdMatches(source, itemId)) {
            ItemStack copy = source.copy();
            copy.setCount(Math.max(1, count));
            return copy;
        }
        return stackFromId(itemId, count);
    }

    private static boolean itemIdMatches(ItemStack stack, String itemId) {
        if (stack.isEmpty() || !isValidItemId(itemId)) {
            return false;
        }
        ResourceLocation stackId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Compares the registry key of the stack's item with the parsed id, e.g. a stone stack
        // matches "minecraft:stone".
        return stackId != null && stackId.equals(ResourceLocation.parse(itemId));
    }

    private static ItemStack stackFromId(String itemId, int count) {
        if (!isValidItemId(itemId)) {
            return ItemStack.EMPTY;
        }

        // isValidItemId has already confirmed that the registry holds this key, so the lookup
        // returns a registered item.
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        return new ItemStack(item, count);
    }

    private static boolean isValidItemId(String id) {
        if (id == null || id.isBlank()) {
            return false;
        }

        try {
            // ResourceLocation.parse throws on malformed ids, and such ids are treated as invalid
            // rather than allowed to propagate.
            return BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(id));
        } catch (Exception ignored) {
            return false;
        }
    }

    private static void executeListingCommand(ServerPlayer buyer, String command) {
        if (command == null || command.isBlank()) {
            return;
        }
        // Strips one leading slash and replaces the "@buyer" and "@s" placeholders with the
        // buyer's name before running the command.
        String clean = command.trim();
        if (clean.startsWith("/")) {
            clean = clean.substring(1);
        }
        clean = clean.replace("@buyer", buyer.getGameProfile().getName()).replace("@s", buyer.getGameProfile().getName());
        try {
            // The command runs as the buyer at permission level 2 with its output suppressed. An
            // exception only produces a failure message, and the purchase already made is not
            // undone.
            buyer.server.getCommands().performPrefixedCommand(buyer.createCommandSourceStack().withPermission(2).withSuppressedOutput(), clean);
        } catch (Exception ignored) {
            buyer.displayClientMessage(Component.literal("Command reward failed."), true);
        }
    }

    private static String limitCommand(String value) {
        return limit(value, 512);
    }

    /**
     * Null becomes an empty string. Other values are trimmed and then cut, e.g. a 40-character
     * name limited to 32 keeps its first 32 characters.
     */
    private static String limit(String value, int max) {
        if (value == null) {
            return "";
        }
        value = value.trim();
        return value.length() > max ? value.substring(0, max) : value;
    }

    private static int positiveCount(int value) {
        // Zero or negative values become 1, so counts and stock are never empty; e.g. -3 becomes
        // 1.
        return value <= 0 ? 1 : Math.min(value, MAX_MARKET_COUNT);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
