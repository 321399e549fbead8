/*
 * Keeps the market's persistent state as one SavedData in the overworld's data storage, so every
 * server level gets the same instance. That state is shops, listings, and item payments waiting
 * for each owner. load rebuilds the three maps from NBT and skips shops or listings with blank
 * ids, listings where either stack loaded empty, and payment records with no owner or no items.
 * save first drops listings that have been out of stock for three days, then writes the maps in
 * insertion order. The methods that change a map call setDirty so the change is written on the
 * next save.
 */
package net.mcreator.marketplayer.market;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class MarketSavedData extends SavedData {
    private static final String DATA_NAME = "marketplayer_market_data";
    /**
     * Three days in milliseconds, compared with the time since a listing's outOfStockAt.
     */
    private static final long OUT_OF_STOCK_DELETE_MS = 3L * 24L * 60L * 60L * 1000L;

    /**
     * LinkedHashMap keeps insertion order, which is the order save writes and moveShop rearranges.
     */
    public final Map<String, MarketShop> shops = new LinkedHashMap<>();
    public final Map<String, MarketListing> listings = new LinkedHashMap<>();
    /**
     * Items owed to each player UUID. addPayment grows a matching stack instead of adding a new
     * entry.
     */
    public final Map<UUID, List<ItemStack>> pendingPayments = new LinkedHashMap<>();

    public static MarketSavedData get(Level level) {
        if (level instanceof ServerLevel serverLevel) {
            // Always resolves to the overworld, so data reached through any dimension is the same
            // object.
            ServerLevel overworld = serverLevel.getServer().overworld();
            return overworld.getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                    MarketSavedData::new,
                    MarketSavedData::load,
                    null
            ), DATA_NAME);
        }
        throw new IllegalStateException("Market data must be accessed from server level");
    }

    public static MarketSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        MarketSavedData data = new MarketSavedData();

        ListTag shopList = tag.getList("Shops", Tag.TAG_COMPOUND);
        for (int i = 0; i < shopList.size(); i++) {
            MarketShop shop = MarketShop.load(shopList.getCompound(i), provider);
            if (!shop.id.isBlank()) {
                data.shops.put(shop.id, shop);
            }
        }

        ListTag listingList = tag.getList("Listings", Tag.TAG_COMPOUND);
        for (int i = 0; i < listingList.size(); i++) {
            MarketListing listing = MarketListing.load(listingList.getCompound(i), provider);
            // Listings are dropped if their id is blank or either stack loaded empty, so no offer
            // without an item comes back from disk.
            if (!listing.id.isBlank() && !listing.sellStack.isEmpty() && !listing.priceStack.isEmpty()) {
                data.listings.put(listing.id, listing);
            }
        }

        ListTag paymentList = tag.getList("Payments", Tag.TAG_COMPOUND);
        for (int i = 0; i < paymentList.size(); i++) {
            CompoundTag ownerTag = paymentList.getCompound(i);
            if (!ownerTag.hasUUID("Owner")) {
                continue;
            }
            UUID owner = ownerTag.getUUID("Owner");
            List<ItemStack> stacks = new ArrayList<>();
            ListTag items = ownerTag.getList("Items", Tag.TAG_COMPOUND);
            for (int j = 0; j < items.size(); j++) {
                // Each payment item sits in its own compound under the key Stack, matching the
                // layout save writes.
                ItemStack stack = MarketNbtUtil.loadStack(items.getCompound(j), "Stack", provider);
                if (!stack.isEmpty()) {
                    stacks.add(stack);
                }
            }
            if (!stacks.isEmpty()) {
                data.pendingPayments.put(owner, stacks);
            }
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        // Expired listings are removed before writing, so they leave the disk at this save.
        cleanupExpired();

        ListTag shopList = new ListTag();
        for (MarketShop shop : shops.values()) {
            shopList.add(shop.save(provider));
        }
        tag.put("Shops", shopList);

        ListTag listingList = new ListTag();
        for (MarketListing listing : listings.values()) {
            listingList.add(listing.save(provider));
        }
        tag.put("Listings", listingList);

        ListTag paymentList = new ListTag();
        for (Map.Entry<UUID, List<ItemStack>> entry : pendingPayments.entrySet()) {
            CompoundTag ownerTag = new CompoundTag();
            ownerTag.putUUID("Owner", entry.getKey());

            ListTag items = new ListTag();
            for (ItemStack stack : entry.getValue()) {
                CompoundTag itemTag = new CompoundTag();
                MarketNbtUtil.saveStack(itemTag, "Stack", stack, provider);
                items.add(itemTag);
            }

            ownerTag.put("Items", items);
            paymentList.add(ownerTag);
        }
        tag.put("Payments", paymentList);

        return tag;
    }

    /**
     * Returns the first non-server shop owned by this UUID, so repeated calls for one player
     * return the same shop. name is used only when a new shop is created.
     */
    public MarketShop getOrCreatePlayerShop(UUID owner, String name) {
        for (MarketShop shop : shops.values()) {
            if (!shop.serverShop && shop.ownerUuid.equals(owner)) {
                return shop;
            }
        }

        MarketShop shop = new MarketShop();
        shop.name = name;
        shop.ownerUuid = owner;
        shop.serverShop = false;
        shop.iconItemId = "minecraft:player_head";
        shops.put(shop.id, shop);
        setDirty();
        return shop;
    }

    public MarketShop createServerShop(String name, String iconItemId) {
        MarketShop shop = new MarketShop();
        // Null or blank inputs fall back to defaults, and given values are trimmed.
        shop.name = name == null || name.isBlank() ? "Server Shop" : name.trim();
        shop.iconItemId = iconItemId == null || iconItemId.isBlank() ? "minecraft:chest" : iconItemId.trim();
        shop.serverShop = true;
        shops.put(shop.id, shop);
        setDirty();
        return shop;
    }

    public void addListing(MarketListing listing) {
        listings.put(listing.id, listing);
        setDirty();
    }

    public void addPayment(UUID owner, ItemStack stack) {
        if (owner == null || stack.isEmpty()) {
            return;
        }

        List<ItemStack> payments = pendingPayments.computeIfAbsent(owner, k -> new ArrayList<>());
        for (ItemStack existing : payments) {
            // isSame decides whether two stacks merge, and a match grows by the new count.
            // Otherwise a copy is stored, so later changes to the caller's stack do not reach
            // saved state.
            if (!existing.isEmpty() && MarketInventoryUtil.isSame(existing, stack)) {
                existing.grow(stack.getCount());
                setDirty();
                return;
            }
        }
        payments.add(stack.copy());
        setDirty();
    }

    public boolean moveShop(String shopId, int direction) {
        if (shopId == null || shopId.isBlank() || direction == 0 || !shops.containsKey(shopId) || shops.size() <= 1) {
            return false;
        }
        List<Map.Entry<String, MarketShop>> entries = new ArrayList<>(shops.entrySet());
        int idx = -1;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getKey().equals(shopId)) {
                idx = i;
                break;
            }
        }
        if (idx < 0) {
            return false;
        }
        // Only the sign of direction matters, and the shop moves one slot. Example: with 3 shops,
        // moving index 0 by -1 clamps target to 0, which equals idx, so the method returns false.
        int target = Math.max(0, Math.min(entries.size() - 1, idx + (direction < 0 ? -1 : 1)));
        if (target == idx) {
            return false;
        }
        Map.Entry<String, MarketShop> entry = entries.remove(idx);
        entries.add(target, entry);

        // A LinkedHashMap cannot reorder in place, so it is cleared and refilled from the
        // reordered entry list.
        shops.clear();
        for (Map.Entry<String, MarketShop> e : entries) {
            shops.put(e.getKey(), e.getValue());
        }
        setDirty();
        return true;
    }

    public void cleanupExpired() {
        long now = System.currentTimeMillis();
        boolean changed = false;
        // Entries are removed through the iterator, which avoids a ConcurrentModificationException
        // while looping over the map.
        Iterator<MarketListing> it = listings.values().iterator();
        while (it.hasNext()) {
            MarketListing listing = it.next();
            // Example: a listing with stock 0 and outOfStockAt 80 hours ago is past 72 hours, so
            // it is removed. A listing whose outOfStockAt is 0 never expires.
            if (listing.stock <= 0 && listing.outOfStockAt > 0L && now - listing.outOfStockAt >= OUT_OF_STOCK_DELETE_MS) {
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            setDirty();
        }
    }
}
