/*
 * Converts item stacks to and from CompoundTags for the market's saved data, and keeps counts
 * above an item's normal stack limit. saveStack writes a clamped count through the item's own
 * serializer and stores the true count under MarketActualCount. loadStack parses the tag and puts
 * that count back. Both reach ItemStack's save and parse methods by reflection, and fall back to a
 * bare id-and-count tag when those calls fail.
 */
package net.mcreator.marketplayer.market;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class MarketNbtUtil {
    private MarketNbtUtil() {
    }

    public static void saveStack(CompoundTag parent, String key, ItemStack stack, HolderLookup.Provider provider) {
        // A null or empty stack is saved as an empty compound, which loadStack turns back into
        // ItemStack.EMPTY.
        if (stack == null || stack.isEmpty()) {
            parent.put(key, new CompoundTag());
            return;
        }

        int actualCount = Math.max(1, stack.getCount());
        ItemStack safeStack = stack.copy();
        // Example: 200 of an item whose max stack size is 64 gives actualCount 200, and 64 is the
        // count written.
        int vanillaSafeCount = Math.max(1, Math.min(99, Math.min(actualCount, Math.max(1, safeStack.getMaxStackSize()))));
        safeStack.setCount(vanillaSafeCount);

        try {
            // The method is looked up by name at runtime. Its result may be a CompoundTag or an
            // Optional holding one; any other result or thrown error drops to the fallback below.
            Method saveMethod = ItemStack.class.getMethod("save", HolderLookup.Provider.class);
            Object saved = saveMethod.invoke(safeStack, provider);
            if (saved instanceof CompoundTag compound) {
                compound.putInt("MarketActualCount", actualCount);
                parent.put(key, compound);
                return;
            }
            if (saved instanceof java.util.Optional<?> optional && optional.isPresent() && optional.get() instanceof CompoundTag optionalCompound) {
                optionalCompound.putInt("MarketActualCount", actualCount);
                parent.put(key, optionalCompound);
                return;
            }
        } catch (Throwable ignored) {
        }

        // The fallback records only the item's registry id and the counts, so no other data on the
        // stack is written.
        CompoundTag fallback = new CompoundTag();
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(safeStack.getItem());
        fallback.putString("id", itemId.toString());
        fallback.putInt("count", vanillaSafeCount);
        fallback.putInt("MarketActualCount", actualCount);
        parent.put(key, fallback);
    }

    public static ItemStack loadStack(CompoundTag parent, String key, HolderLookup.Provider provider) {
        if (!parent.contains(key)) {
            return ItemStack.EMPTY;
        }

        CompoundTag tag = parent.getCompound(key);
        if (tag.isEmpty()) {
            return ItemStack.EMPTY;
        }

        // Three parse routes are tried in order: a static parseOptional, then a static parse that
        // returns an Optional or a stack, then a manual rebuild from id and count.
        try {
            Method parseOptional = ItemStack.class.getMethod("parseOptional", HolderLookup.Provider.class, CompoundTag.class);
            Object parsed = parseOptional.invoke(null, provider, tag);
            if (parsed instanceof ItemStack parsedStack) {
                if (tag.contains("MarketActualCount")) {
                    // MarketActualCount replaces the clamped count written at save, and values
                    // below 1 become 1.
                    parsedStack.setCount(Math.max(1, tag.getInt("MarketActualCount")));
                }
                return parsedStack;
            }
        } catch (Throwable ignored) {
        }

        try {
            Method parse = ItemStack.class.getMethod("parse", HolderLookup.Provider.class, CompoundTag.class);
            Object parsed = parse.invoke(null, provider, tag);
            if (parsed instanceof java.util.Optional<?> optional && optional.isPresent() && optional.get() instanceof ItemStack optionalStack) {
                if (tag.contains("MarketActualCount")) {
                    optionalStack.setCount(Math.max(1, tag.getInt("MarketActualCount")));
                }
                return optionalStack;
            }
            if (parsed instanceof ItemStack directStack) {
                if (tag.contains("MarketActualCount")) {
                    directStack.setCount(Math.max(1, tag.getInt("MarketActualCount")));
                }
                return directStack;
            }
        } catch (Throwable ignored) {
        }

        String id = tag.getString("id");
        // Tags written by the fallback path also carry MarketActualCount, which wins over count
        // here too.
        int count = Math.max(1, tag.contains("MarketActualCount") ? tag.getInt("MarketActualCount") : tag.getInt("count"));
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        return new ItemStack(item, count);
    }
}
