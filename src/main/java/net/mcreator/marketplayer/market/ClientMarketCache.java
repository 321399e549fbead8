/*
 * Keeps the client's copy of market state in static fields that a server-sent tag replaces
 * wholesale, and offers lookups over it. loadFromTag rebuilds the shop and listing lists and sets
 * the admin flag and pending payment count. alertText and alertTicks are not touched by it, so
 * they keep their values across reloads.
 */
package net.mcreator.marketplayer.market;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class ClientMarketCache {
    private ClientMarketCache() {
    }

    public static boolean isAdmin = false;
    public static int pendingPaymentCount = 0;
    public static String alertText = "";
    public static int alertTicks = 0;
    public static final List<MarketShop> shops = new ArrayList<>();
    public static final List<MarketListing> listings = new ArrayList<>();

    public static void loadFromTag(CompoundTag tag, HolderLookup.Provider provider) {
        // Both lists are cleared first, so a tag without Shops or Listings leaves them empty; a
        // missing Admin or PendingCount reads as false or 0.
        shops.clear();
        listings.clear();

        isAdmin = tag.getBoolean("Admin");
        pendingPaymentCount = tag.getInt("PendingCount");

        ListTag shopList = tag.getList("Shops", Tag.TAG_COMPOUND);
        for (int i = 0; i < shopList.size(); i++) {
            shops.add(MarketShop.load(shopList.getCompound(i), provider));
        }

        ListTag listingList = tag.getList("Listings", Tag.TAG_COMPOUND);
        for (int i = 0; i < listingList.size(); i++) {
            listings.add(MarketListing.load(listingList.getCompound(i), provider));
        }
    }

    /**
     * Returns a new list on each call, so callers can modify it without affecting the cache.
     * listing.shopId must be non-null; a null argument matches nothing.
     */
    public static List<MarketListing> listingsForShop(String shopId) {
        List<MarketListing> out = new ArrayList<>();
        for (MarketListing listing : listings) {
            if (listing.shopId.equals(shopId)) {
                out.add(listing);
            }
        }
        return out;
    }

    /**
     * Returns the first shop whose id matches, or null when none does; with duplicate ids, later
     * shops are never returned.
     */
    public static MarketShop findShop(String shopId) {
        for (MarketShop shop : shops) {
            if (shop.id.equals(shopId)) {
                return shop;
            }
        }
        return null;
    }
}
