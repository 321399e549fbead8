// Stand-in for the game's ItemStack: an item, a count and data components, saved to and parsed from NBT
// as {id, count, components}.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

	private final Item item;
	private int count;
	private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

	public ItemStack(Item item) {
		this(item, 1);
	}

	public ItemStack(Item item, int count) {
		this.item = item == null ? Items.AIR : item;
		this.count = count;
	}

	public boolean isEmpty() {
		return this == EMPTY || item == Items.AIR || count <= 0;
	}

	public Item getItem() {
		return isEmpty() ? Items.AIR : item;
	}

	public int getCount() {
		return isEmpty() ? 0 : count;
	}

	public void setCount(int count) {
		if (this != EMPTY)
			this.count = count;
	}

	public void grow(int amount) {
		setCount(count + amount);
	}

	public void shrink(int amount) {
		grow(-amount);
	}

	/**
	 * This stub reads only the item's default size, while the game's stack reads its max stack
	 * size component, which can differ per stack.
	 */
	public int getMaxStackSize() {
		return item.getDefaultMaxStackSize();
	}

	public ItemStack copy() {
		if (isEmpty())
			return EMPTY;
		ItemStack copy = new ItemStack(item, count);
		copy.components.putAll(components);
		return copy;
	}

	public ItemStack copyWithCount(int count) {
		ItemStack copy = copy();
		copy.setCount(count);
		return copy;
	}

	public boolean has(DataComponentType<?> type) {
		return components.containsKey(type);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<? extends T> type) {
		return (T) components.get(type);
	}

	public <T> T set(DataComponentType<? super T> type, T value) {
		@SuppressWarnings("unchecked")
		T old = (T) (value == null ? components.remove(type) : components.put(type, value));
		return old;
	}

	/**
	 * Only components set on this stack are shown here, while the game's map also holds the item's
	 * default components.
	 */
	public Map<DataComponentType<?>, Object> getComponents() {
		return java.util.Collections.unmodifiableMap(components);
	}

	public Component getHoverName() {
		Component name = get(DataComponents.CUSTOM_NAME);
		return name != null ? name : item.getName(this);
	}

	public static boolean isSameItem(ItemStack a, ItemStack b) {
		return a.getItem() == b.getItem();
	}

	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
		return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
	}

	public static boolean matches(ItemStack a, ItemStack b) {
		return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
	}

	/** Like the game, an empty stack cannot be encoded. */
	public Tag save(HolderLookup.Provider registries) {
		if (isEmpty())
			throw new IllegalStateException("Cannot encode empty ItemStack");
		CompoundTag tag = new CompoundTag();
		tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
		tag.putInt("count", count);
		if (!components.isEmpty()) {
			CompoundTag saved = new CompoundTag();
			for (Map.Entry<DataComponentType<?>, Object> entry : components.entrySet())
				saved.put(entry.getKey().name(), entry.getKey().save(entry.getValue()));
			tag.put("components", saved);
		}
		return tag;
	}

	/** An empty tag, an unknown item or a count outside 1..99 (the game's codec range) gives EMPTY. */
	public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
		if (tag.isEmpty())
			return EMPTY;
		ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
		int count = tag.contains("count") ? tag.getInt("count") : 1;
		if (id == null || !BuiltInRegistries.ITEM.containsKey(id) || count < 1 || count > 99)
			return EMPTY;
		ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), count);
		CompoundTag saved = tag.getCompound("components");
		for (DataComponentType<?> type : DataComponents.ALL) {
			if (saved.contains(type.name()))
				stack.components.put(type, type.load(saved.get(type.name())));
		}
		return stack;
	}

	@Override
	public String toString() {
		return getCount() + " " + getItem();
	}
}
