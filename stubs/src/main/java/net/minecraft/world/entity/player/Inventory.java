// Stand-in for the game's Inventory: 36 main slots (0-8 the hotbar), 4 armor, 1 offhand and the
// selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
	public final List<ItemStack> items = emptyList(36);
	public final List<ItemStack> armor = emptyList(4);
	public final List<ItemStack> offhand = emptyList(1);
	public int selected;
	public final Player player;

	public Inventory(Player player) {
		this.player = player;
	}

	private static List<ItemStack> emptyList(int size) {
		ItemStack[] stacks = new ItemStack[size];
		Arrays.fill(stacks, ItemStack.EMPTY);
		return Arrays.asList(stacks);
	}

	public int getContainerSize() {
		return items.size() + armor.size() + offhand.size();
	}

	private List<ItemStack> listFor(int slot) {
		return slot < items.size() ? items : slot < items.size() + armor.size() ? armor : offhand;
	}

	private int indexFor(int slot) {
		return slot < items.size() ? slot : slot < items.size() + armor.size() ? slot - items.size() : slot - items.size() - armor.size();
	}

	public ItemStack getItem(int slot) {
		return slot < 0 || slot >= getContainerSize() ? ItemStack.EMPTY : listFor(slot).get(indexFor(slot));
	}

	public void setItem(int slot, ItemStack stack) {
		listFor(slot).set(indexFor(slot), stack);
	}

	public ItemStack getSelected() {
		return items.get(selected);
	}

	/**
	 * Fills stacks of the same item and components first (the selected slot, the offhand, then the
	 * main slots), then empty main slots, shrinking the given stack by what fits; true when any of it
	 * fit. A creative player's stack that nothing took is deleted, as in the game.
	 */
	public boolean add(ItemStack stack) {
		if (stack.isEmpty())
			return false;
		int before = stack.getCount();
		fill(stack);
		if (stack.getCount() == before && player.getAbilities().instabuild) {
			stack.setCount(0);
			return true;
		}
		return stack.getCount() < before;
	}

	/** Adds what fits and drops the rest, creative or not. */
	public void placeItemBackInInventory(ItemStack stack) {
		fill(stack);
		if (!stack.isEmpty())
			player.drop(stack, false);
	}

	private void fill(ItemStack stack) {
		List<ItemStack> matching = new ArrayList<>(List.of(items.get(selected), offhand.get(0)));
		matching.addAll(items);
		for (ItemStack slot : matching) {
			if (!slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < slot.getMaxStackSize()) {
				int moved = Math.min(slot.getMaxStackSize() - slot.getCount(), stack.getCount());
				slot.grow(moved);
				stack.shrink(moved);
			}
		}
		for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
			if (items.get(i).isEmpty()) {
				int moved = Math.min(stack.getMaxStackSize(), stack.getCount());
				items.set(i, stack.copyWithCount(moved));
				stack.shrink(moved);
			}
		}
	}

	public void setChanged() {
	}

	/** Copies every slot of another inventory (the server's, onto the client player's). */
	public void replaceWith(Inventory other) {
		for (int i = 0; i < getContainerSize(); i++)
			setItem(i, other.getItem(i).copy());
		selected = other.selected;
	}
}
