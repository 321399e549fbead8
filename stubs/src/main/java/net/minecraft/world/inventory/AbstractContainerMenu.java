// Stand-in for the game's AbstractContainerMenu: a menu with its type and id, button clicks and data
// slots, which broadcastChanges sends to the client menu when they change.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
	private final MenuType<?> menuType;
	public final int containerId;
	private final List<DataSlot> dataSlots = new ArrayList<>();
	private final List<Integer> remoteDataSlots = new ArrayList<>();
	private ContainerSynchronizer synchronizer;

	protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
		this.menuType = menuType;
		this.containerId = containerId;
	}

	public MenuType<?> getType() {
		if (menuType == null)
			throw new UnsupportedOperationException("Unable to construct this menu by type");
		return menuType;
	}

	public abstract boolean stillValid(Player player);

	public abstract ItemStack quickMoveStack(Player player, int index);

	public boolean clickMenuButton(Player player, int id) {
		return false;
	}

	public void removed(Player player) {
	}

	protected DataSlot addDataSlot(DataSlot slot) {
		dataSlots.add(slot);
		remoteDataSlots.add(null);
		return slot;
	}

	public void setData(int id, int value) {
		dataSlots.get(id).set(value);
	}

	public void setSynchronizer(ContainerSynchronizer synchronizer) {
		this.synchronizer = synchronizer;
	}

	/**
	 * Only data slots are compared and sent here, while the game's method also sends changed item
	 * slots and the carried stack to the client.
	 */
	public void broadcastChanges() {
		for (int i = 0; i < dataSlots.size(); i++) {
			int value = dataSlots.get(i).get();
			if (synchronizer != null && !Integer.valueOf(value).equals(remoteDataSlots.get(i))) {
				remoteDataSlots.set(i, value);
				synchronizer.sendDataChange(this, i, value);
			}
		}
	}
}
