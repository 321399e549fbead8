/*
 * Lets the market charge and pay out a peso currency that belongs to another mod, with no
 * compile-time link to that mod. Each balance operation first checks that the mod is loaded and
 * that its peso item is registered; otherwise it reports 0 or false. The wallet is an int in the
 * player's persistent data under WALLET_TAG. After a server-side change, syncPeso calls the other
 * mod's sync method by reflection, and clientWalletPeso reads that mod's client copy of the wallet
 * the same way.
 */
package net.mcreator.marketplayer.market;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModList;

/**
 * Soft-compat layer for the Lost Saga Item peso currency.
 *
 * Buyers pay by consuming currency from the persistent peso wallet first and
 * then from peso items in their inventory.
 */
public final class LostSagaPesoCompat {
    public static final String LOST_SAGA_MODID = "lost_saga_item";
    public static final String PESO_ID = LOST_SAGA_MODID + ":peso";

    /**
     * Registry key of the peso item; it is used both to look the item up and to recognise peso
     * stacks.
     */
    private static final ResourceLocation PESO_LOCATION = ResourceLocation.fromNamespaceAndPath(LOST_SAGA_MODID, "peso");
    /**
     * Key of the wallet balance inside the player's persistent data tag, which carries over
     * between sessions.
     */
    private static final String WALLET_TAG = "LostSagaPeso";

    private LostSagaPesoCompat() {
    }

    /**
     * Any Throwable, for example from ModList not being ready yet, is treated as not loaded.
     */
    public static boolean isLostSagaLoaded() {
        try {
            return ModList.get().isLoaded(LOST_SAGA_MODID);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isPesoAvailable() {
        // The AIR comparison guards against a registry lookup that falls back to air, so a present
        // key that maps to air still counts as unavailable.
        return isLostSagaLoaded() && BuiltInRegistries.ITEM.containsKey(PESO_LOCATION) && BuiltInRegistries.ITEM.get(PESO_LOCATION) != Items.AIR;
    }

    /**
     * Returns a count-one stack that callers use as a matching template, or EMPTY when pesos are
     * unavailable.
     */
    public static ItemStack pesoItemStack() {
        if (!isPesoAvailable()) {
            return ItemStack.EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(PESO_LOCATION);
        return new ItemStack(item);
    }

    public static boolean isPesoStack(ItemStack stack) {
        if (stack == null || stack.isEmpty() || !isPesoAvailable()) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return PESO_LOCATION.equals(id);
    }

    public static int getWalletPeso(Player player) {
        if (player == null || !isPesoAvailable()) {
            return 0;
        }
        // A missing tag reads as 0, and a negative stored value is clamped to 0.
        return Math.max(0, player.getPersistentData().getInt(WALLET_TAG));
    }

    /**
     * Counts the actual peso item in the player's inventory.
     */
    public static int countInventoryPeso(Player player) {
        if (player == null || !isPesoAvailable()) {
            return 0;
        }
        // Uses MarketInventoryUtil.countMatching, so pesos in armor and offhand slots count as
        // well as those in main slots.
        return MarketInventoryUtil.countMatching(player, pesoItemStack());
    }

    /**
     * Total peso the player can spend right now: saved wallet + real peso item.
     * Saturates at Integer.MAX_VALUE.
     */
    public static int countSpendablePeso(Player player) {
        if (player == null || !isPesoAvailable()) {
            return 0;
        }
        // The sum is taken as a long so it cannot wrap; a wallet of 2,147,483,000 plus 1,000 pesos
        // in the inventory returns Integer.MAX_VALUE.
        long total = (long) getWalletPeso(player) + countInventoryPeso(player);
        return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
    }

    /**
     * Client-side total: the synced client wallet + peso items in the inventory.
     * Saturates at Integer.MAX_VALUE.
     */
    public static int countClientSpendablePeso(Player player) {
        if (player == null || !isPesoAvailable()) {
            return 0;
        }
        // Same saturation as the server total, but the wallet part comes from the other mod's
        // client field, which can be stale until its next sync.
        long total = (long) clientWalletPeso() + countInventoryPeso(player);
        return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
    }

    /**
     * Removes peso from wallet first, then from inventory item stacks.
     */
    public static boolean removeSpendablePeso(ServerPlayer player, int amount) {
        if (player == null || amount <= 0 || !isPesoAvailable()) {
            return false;
        }

        int wallet = getWalletPeso(player);
        int inventory = countInventoryPeso(player);
        // The total is checked before anything is written, so a short balance changes neither the
        // wallet nor the inventory.
        if ((long) wallet + inventory < amount) {
            return false;
        }

        // For example, with a wallet of 30 and an amount of 50, fromWallet is 30 and remaining is
        // 20: the wallet is written as 0 and 20 pesos are taken from the inventory.
        int fromWallet = Math.min(wallet, amount);
        int remaining = amount - fromWallet;
        if (fromWallet > 0) {
            player.getPersistentData().putInt(WALLET_TAG, wallet - fromWallet);
        }

        if (remaining > 0) {
            ItemStack peso = pesoItemStack();
            // removeMatching checks the count again, which catches an inventory that changed since
            // countInventoryPeso ran.
            if (peso.isEmpty() || !MarketInventoryUtil.removeMatching(player, peso, remaining)) {
                // Restore the wallet if the item part could not be removed.
                if (fromWallet > 0) {
                    player.getPersistentData().putInt(WALLET_TAG, wallet);
                }
                // Syncs even on failure so the client sees the restored wallet value.
                syncPeso(player);
                return false;
            }
        }

        syncPeso(player);
        return true;
    }

    /**
     * Credits only the wallet, never the inventory. A zero or negative amount returns false
     * without writing anything.
     */
    public static boolean addWalletPeso(ServerPlayer player, int amount) {
        if (player == null || amount <= 0 || !isPesoAvailable()) {
            return false;
        }
        int wallet = getWalletPeso(player);
        long next = (long) wallet + amount;
        // Saturates instead of wrapping: a wallet of Integer.MAX_VALUE - 5 credited with 10 stays
        // at Integer.MAX_VALUE.
        player.getPersistentData().putInt(WALLET_TAG, next > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) next);
        syncPeso(player);
        return true;
    }

    public static void syncPeso(ServerPlayer player) {
        // Checks only that the mod is loaded, not that the peso item is registered, so a sync is
        // still attempted when the item lookup fails.
        if (player == null || !isLostSagaLoaded()) {
            return;
        }
        try {
            Class<?> clazz = Class.forName("net.mcreator.lostsagaitem.PesoWalletSystem");
            java.lang.reflect.Method method = clazz.getMethod("syncPeso", ServerPlayer.class);
            method.invoke(null, player);
        } catch (Throwable ignored) {
            // Best-effort sync; the saved NBT is already updated.
        }
    }

    /**
     * Reads a public static int by reflection and clamps a negative value to 0. Any failure, such
     * as the class or field not existing on this side, yields 0.
     */
    public static int clientWalletPeso() {
        if (!isLostSagaLoaded()) {
            return 0;
        }
        try {
            Class<?> clazz = Class.forName("net.mcreator.lostsagaitem.client.PesoWalletClient");
            java.lang.reflect.Field field = clazz.getField("clientPeso");
            return Math.max(0, field.getInt(null));
        } catch (Throwable ignored) {
            return 0;
        }
    }
}
