/*
 * Holds one market offer: the stack being sold, the stack asked in payment, who sells it, its
 * stock and timestamps, plus display, command and icon strings. save writes every field into one
 * CompoundTag and hands both stacks to MarketNbtUtil under the Sell and Price keys. load reverses
 * this, and keeps the field defaults for any missing string or UUID key. copyForClient builds a
 * separate object whose stacks can change without touching the stored listing.
 */
package net.mcreator.marketplayer.market;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class MarketListing {
    /**
     * Each new instance gets a fresh random id. load replaces it only when the tag has an Id, so a
     * tag without one gets a new id on every load.
     */
    public String id = UUID.randomUUID().toString();
    public String shopId = "";
    public UUID ownerUuid = new UUID(0L, 0L);
    public String ownerName = "Server";
    public boolean serverListing = false;
    public ItemStack sellStack = ItemStack.EMPTY;
    public ItemStack priceStack = ItemStack.EMPTY;
    public String displayName = "";
    public String command = "";
    public String iconValue = "";

    // Remaining number of purchases this listing allows.
    public int stock = 0;

    public long createdAt = System.currentTimeMillis();
    /**
     * Zero means no out-of-stock time is recorded. MarketSavedData.cleanupExpired deletes a
     * listing only when this is positive and stock is zero or less.
     */
    public long outOfStockAt = 0L;

    public MarketListing copyForClient() {
        MarketListing copy = new MarketListing();
        copy.id = this.id;
        copy.shopId = this.shopId;
        copy.ownerUuid = this.ownerUuid;
        copy.ownerName = this.ownerName;
        copy.serverListing = this.serverListing;
        // Only the stacks are copied, because ItemStack is mutable. The other fields are immutable
        // strings, a UUID or primitives.
        copy.sellStack = this.sellStack.copy();
        copy.priceStack = this.priceStack.copy();
        copy.displayName = this.displayName;
        copy.command = this.command;
        copy.iconValue = this.iconValue;
        copy.stock = this.stock;
        copy.createdAt = this.createdAt;
        copy.outOfStockAt = this.outOfStockAt;
        return copy;
    }

    public CompoundTag save(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Id", this.id);
        tag.putString("ShopId", this.shopId);
        tag.putUUID("OwnerUuid", this.ownerUuid);
        tag.putString("OwnerName", this.ownerName);
        tag.putBoolean("ServerListing", this.serverListing);
        tag.putInt("Stock", this.stock);
        tag.putString("DisplayName", this.displayName == null ? "" : this.displayName);
        tag.putString("Command", this.command == null ? "" : this.command);
        tag.putString("IconValue", this.iconValue == null ? "" : this.iconValue);
        tag.putLong("CreatedAt", this.createdAt);
        tag.putLong("OutOfStockAt", this.outOfStockAt);
        MarketNbtUtil.saveStack(tag, "Sell", this.sellStack, provider);
        MarketNbtUtil.saveStack(tag, "Price", this.priceStack, provider);
        return tag;
    }

    public static MarketListing load(CompoundTag tag, HolderLookup.Provider provider) {
        MarketListing listing = new MarketListing();
        if (tag.contains("Id")) listing.id = tag.getString("Id");
        if (tag.contains("ShopId")) listing.shopId = tag.getString("ShopId");
        if (tag.hasUUID("OwnerUuid")) listing.ownerUuid = tag.getUUID("OwnerUuid");
        if (tag.contains("OwnerName")) listing.ownerName = tag.getString("OwnerName");
        listing.serverListing = tag.getBoolean("ServerListing");
        // A negative stored stock is clamped to 0, and a missing Stock key also reads as 0.
        listing.stock = Math.max(0, tag.getInt("Stock"));
        if (tag.contains("DisplayName")) listing.displayName = tag.getString("DisplayName");
        if (tag.contains("Command")) listing.command = tag.getString("Command");
        if (tag.contains("IconValue")) listing.iconValue = tag.getString("IconValue");
        // Unlike the string fields, these overwrite the defaults even when the key is absent. A
        // tag without CreatedAt therefore loads with 0, not the current time.
        listing.createdAt = tag.getLong("CreatedAt");
        listing.outOfStockAt = tag.getLong("OutOfStockAt");
        listing.sellStack = MarketNbtUtil.loadStack(tag, "Sell", provider);
        listing.priceStack = MarketNbtUtil.loadStack(tag, "Price", provider);
        return listing;
    }
}
