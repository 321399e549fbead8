/*
 * Counts, removes, checks space for and hands out item stacks in a player's inventory, treating
 * stacks as equal when their item and components match. Counting and removal cover main, armor and
 * offhand slots through one lazy iterator. The *Main variants, the space checks and both give
 * methods use main slots only. Removal checks the total first, so it takes the whole amount or
 * nothing. Giving splits a stack into max-size chunks before calling Inventory.add.
 */
package net.mcreator.marketplayer.market;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class MarketInventoryUtil {
    private MarketInventoryUtil() {
    }

    /**
     * Empty stacks never match, even each other. If the component comparison throws, it falls back
     * to comparing the item alone.
     */
    public static boolean isSame(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return false;
        }
        try {
            return ItemStack.isSameItemSameComponents(a, b);
        } catch (Throwable ignored) {
            return ItemStack.isSameItem(a, b);
        }
    }

    /**
     * Walks main, armor and offhand slots, so a matching item worn as armor is counted too.
     */
    public static int countMatching(Player player, ItemStack template) {
        if (template.isEmpty()) {
            return 0;
        }
        int total = 0;
        for (ItemStack stack : allPlayerLists(player)) {
            if (!stack.isEmpty() && isSame(stack, template)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * Only the main inventory list is scanned; armor and offhand are ignored.
     */
    public static int countMatchingMain(Player player, ItemStack template) {
        if (template.isEmpty()) {
            return 0;
        }
        int total = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (!stack.isEmpty() && isSame(stack, template)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * The total is checked first, so a short supply returns false with nothing removed. Stacks are
     * drained in iteration order: main slots, then armor, then offhand. For example, taking 70
     * from stacks of 64 and 10 empties the first and leaves 4 in the second.
     */
    public static boolean removeMatching(Player player, ItemStack template, int amount) {
        if (template.isEmpty() || amount <= 0) {
            return false;
        }
        if (countMatching(player, template) < amount) {
            return false;
        }

        int remaining = amount;
        for (ItemStack stack : allPlayerLists(player)) {
            if (remaining <= 0) {
                break;
            }
            if (stack.isEmpty() || !isSame(stack, template)) {
                continue;
            }
            int take = Math.min(remaining, stack.getCount());
            // allPlayerLists yields the live inventory stacks, so shrink changes the player's
            // inventory directly.
            stack.shrink(take);
            remaining -= take;
        }
        player.getInventory().setChanged();
        return remaining <= 0;
    }

    /**
     * Same all-or-nothing removal as removeMatching, but restricted to main inventory slots.
     */
    public static boolean removeMatchingMain(Player player, ItemStack template, int amount) {
        if (template.isEmpty() || amount <= 0) {
            return false;
        }
        if (countMatchingMain(player, template) < amount) {
            return false;
        }

        int remaining = amount;
        for (ItemStack stack : player.getInventory().items) {
            if (remaining <= 0) {
                break;
            }
            if (stack.isEmpty() || !isSame(stack, template)) {
                continue;
            }
            int take = Math.min(remaining, stack.getCount());
            stack.shrink(take);
            remaining -= take;
        }
        player.getInventory().setChanged();
        return remaining <= 0;
    }

    /**
     * Estimates space for one stack over main slots only: each empty slot counts as a full stack,
     * and each matching slot counts its free room. For example, 100 items with a 64 limit next to
     * a matching slot holding 50 take 14 there, then 64 from an empty slot, and still need a
     * second empty slot.
     */
    public static boolean canFit(Player player, ItemStack stack) {
        if (stack.isEmpty()) {
            return true;
        }
        int remaining = stack.getCount();
        int max = Math.max(1, stack.getMaxStackSize());
        for (ItemStack inv : player.getInventory().items) {
            if (inv.isEmpty()) {
                remaining -= max;
            } else if (isSame(inv, stack)) {
                remaining -= Math.max(0, inv.getMaxStackSize() - inv.getCount());
            }
            if (remaining <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * ตรวจล่วงหน้าว่าของทุกอย่างใส่กระเป๋า main inventory ได้ทั้งหมดจริงหรือไม่ โดยจำลองบนสำเนาของช่องกระเป๋า
     */
    public static boolean canFitAll(Player player, java.util.List<ItemStack> stacks) {
        if (stacks == null || stacks.isEmpty()) {
            return true;
        }

        // Copies of the slots are mutated, so the real inventory is unchanged, and each stack sees
        // the space used by the stacks before it.
        java.util.List<ItemStack> simulated = new java.util.ArrayList<>();
        for (ItemStack slot : player.getInventory().items) {
            simulated.add(slot.copy());
        }

        for (ItemStack stack : stacks) {
            if (stack == null || stack.isEmpty()) {
                continue;
            }
            // Stops at the first stack that does not fit; null and empty entries are skipped.
            if (!simulateAdd(simulated, stack.copy())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Mutates simulated in place. It first tops up matching partial stacks in slot order, then
     * fills empty slots with up to one max-size stack each. For example, 70 items with a 64 limit
     * beside a matching slot holding 60 put 4 there, then 64 into an empty slot, then the last 2
     * into the next empty slot.
     */
    private static boolean simulateAdd(java.util.List<ItemStack> simulated, ItemStack stack) {
        if (stack.isEmpty()) {
            return true;
        }

        int remaining = stack.getCount();

        for (ItemStack slot : simulated) {
            if (remaining <= 0) {
                return true;
            }
            if (slot.isEmpty() || !isSame(slot, stack)) {
                continue;
            }

            // Free space follows the slot's own limit, which is zero when the slot is already
            // full.
            int space = Math.max(0, slot.getMaxStackSize() - slot.getCount());
            int add = Math.min(space, remaining);
            if (add > 0) {
                slot.grow(add);
                remaining -= add;
            }
        }

        int max = Math.max(1, stack.getMaxStackSize());
        for (int i = 0; i < simulated.size(); i++) {
            if (remaining <= 0) {
                return true;
            }

            ItemStack slot = simulated.get(i);
            if (!slot.isEmpty()) {
                continue;
            }

            int add = Math.min(max, remaining);
            // Each new slot gets its own copy, so later growth in one simulated slot cannot alter
            // another.
            ItemStack part = stack.copy();
            part.setCount(add);
            simulated.set(i, part);
            remaining -= add;
        }

        return remaining <= 0;
    }

    /**
     * พยายามใส่เข้ากระเป๋าทั้งหมด ถ้ากระเป๋าไม่พอจะคืน false โดยไม่ drop
     */
    public static boolean give(Player player, ItemStack stack) {
        if (stack.isEmpty()) {
            return true;
        }

        int remaining = stack.getCount();
        int max = Math.max(1, stack.getMaxStackSize());

        while (remaining > 0) {
            int amount = Math.min(max, remaining);
            ItemStack part = stack.copy();
            part.setCount(amount);

            // Inventory.add shrinks part by the amount it stored, which is what the isEmpty check
            // reads.
            boolean added = player.getInventory().add(part);
            if (!added && !part.isEmpty()) {
                player.getInventory().setChanged();
                return false;
            }
            remaining -= amount;
        }

        player.getInventory().setChanged();
        return true;
    }

    /**
     * ใส่เข้ากระเป๋า ส่วนที่ใส่ไม่ได้จะหล่นเป็น entity; คืน true ถ้ามีของถูก drop
     */
    public static boolean giveOrDrop(Player player, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        boolean dropped = false;
        int remaining = stack.getCount();
        int max = Math.max(1, stack.getMaxStackSize());

        while (remaining > 0) {
            int amount = Math.min(max, remaining);
            ItemStack part = stack.copy();
            part.setCount(amount);

            player.getInventory().add(part);
            if (!part.isEmpty()) {
                player.drop(part.copy(), false);
                dropped = true;
            }
            remaining -= amount;
        }

        player.getInventory().setChanged();
        return dropped;
    }

    /**
     * Returns the live slot stack, not a copy, so changes to it change the inventory; an index
     * outside the main list gives EMPTY.
     */
    public static ItemStack getMainInventorySlot(Player player, int slot) {
        if (slot < 0 || slot >= player.getInventory().items.size()) {
            return ItemStack.EMPTY;
        }
        return player.getInventory().items.get(slot);
    }

    /**
     * Builds a fresh iterator on each call that visits main, then armor, then offhand. hasNext
     * moves past finished or empty sections, so next relies on hasNext having been called first,
     * as a for-each loop does.
     */
    private static Iterable<ItemStack> allPlayerLists(Player player) {
        return () -> new java.util.Iterator<>() {
            private int section = 0;
            private int index = 0;
            private final java.util.List<ItemStack> main = player.getInventory().items;
            private final java.util.List<ItemStack> armor = player.getInventory().armor;
            private final java.util.List<ItemStack> offhand = player.getInventory().offhand;

            @Override
            public boolean hasNext() {
                while (section < 3) {
                    java.util.List<ItemStack> list = section == 0 ? main : section == 1 ? armor : offhand;
                    if (index < list.size()) {
                        return true;
                    }
                    section++;
                    index = 0;
                }
                return false;
            }

            @Override
            public ItemStack next() {
                java.util.List<ItemStack> list = section == 0 ? main : section == 1 ? armor : offhand;
                return list.get(index++);
            }
        };
    }
}
