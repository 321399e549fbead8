/*
 * Data holder for one market shop, either a player's or a server shop, which saves and loads its
 * fields under fixed NBT keys.
 */
package net.mcreator.marketplayer.market;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public class MarketShop {
    /**
     * Each new shop starts with a random UUID string as its id; load replaces it when the tag
     * stores an Id.
     */
    public String id = UUID.randomUUID().toString();
    public String name = "Shop";
    public String iconItemId = "minecraft:chest";
    public UUID ownerUuid = new UUID(0L, 0L);
    public boolean serverShop = false;
    public long createdAt = System.currentTimeMillis();

    /**
     * Server shops have no owner, so this is false for them whatever UUID is passed.
     */
    public boolean isOwner(UUID uuid) {
        return !serverShop && ownerUuid.equals(uuid);
    }

    public CompoundTag save(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Id", id);
        tag.putString("Name", name);
        tag.putString("Icon", iconItemId);
        tag.putUUID("OwnerUuid", ownerUuid);
        tag.putBoolean("ServerShop", serverShop);
        tag.putLong("CreatedAt", createdAt);
        return tag;
    }

    public static MarketShop load(CompoundTag tag, HolderLookup.Provider provider) {
        MarketShop shop = new MarketShop();
        // Keys that are missing keep the defaults set above, while ServerShop and CreatedAt read
        // as false and 0 when absent.
        if (tag.contains("Id")) shop.id = tag.getString("Id");
        if (tag.contains("Name")) shop.name = tag.getString("Name");
        if (tag.contains("Icon")) shop.iconItemId = tag.getString("Icon");
        if (tag.hasUUID("OwnerUuid")) shop.ownerUuid = tag.getUUID("OwnerUuid");
        shop.serverShop = tag.getBoolean("ServerShop");
        shop.createdAt = tag.getLong("CreatedAt");
        return shop;
    }
}
